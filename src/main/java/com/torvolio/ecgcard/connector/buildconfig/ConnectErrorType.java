/*
 * Names the ways a device connection can fail, from disconnection or Bluetooth being off to failed
 * subscribing, firmware writing, resetting or configuring; constants carry no data.
 */
package com.torvolio.ecgcard.connector.buildconfig;

public enum ConnectErrorType {

    /**
     * 断开连接
     */
    DISCONNECT,

    /**
     * 固件不存在
     */
    FIREWARE_NOT_EXIST,

    /**
     * 蓝牙未打开
     */
    BLUETOOTH_NOT_OPEN,

    /**
     * 连接失败
     */
    CONNECT_FAIL,

    /**
     * 订阅失败
     */
    SUBSCRIBE_FAIL,

    /**
     * 固件写入失败
     */
    FIREWARE_WRITE_FAIL,

    /**
     * 复位失败
     */
    RESET_FAIL,

    /**
     * 配置失败
     */
    CONFIG_FAIL
}
