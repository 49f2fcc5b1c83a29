package com.torvolio.ecgcard.connector.callback;

import java.util.List;

/**
 * 心电数据监听器
 */
public abstract class DataListener {

    /**
     * 返回未解析过的原始心电数据回调
     *
     * @param ecgData    实际的原始心电数据
     */
    public void receiveEcgRawData(byte[] ecgData){

    }

    /**
     * 返回解析过的心电数据回调
     *
     * @param ecgData    解析之后的实际心电数据
     */
    public void receiveChoiceEcgRawData(List<Float> ecgData){

    }


    /**
     * 包数回调
     */
    public void receivePackageNum(int packageNum){

    }

    /**
     * 功耗回调
     */
    public void receiveBFR(Integer bfr){

    }

    /**
     * 电量回调
     */
    public void receiveBattery(Integer battery){

    }

    /**
     * 是否丢包回调
     */
    public void isChoiceCardLostPackage(boolean isHasPackage){

    }

    /**
     * 串号回调
     */
    public void receiveSerial(String serial){

    }

    /**
     * 硬件版本回调
     */
    public void receiveHardVersion(String hardVersion){

    }

    /**
     * 设备单双击改变回调
     */
    public void receiveTouchMode(int touchMode){

    }

    /**
     * 固件版本回调
     */
    public void receiveDeviceFw(String deviceFw){

    }

    /**
     * 设备型号回调
     */
    public void receiveDeviceModel(String deviceModel){

    }
}
