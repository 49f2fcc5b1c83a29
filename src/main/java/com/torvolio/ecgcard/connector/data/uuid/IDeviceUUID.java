package com.torvolio.ecgcard.connector.data.uuid;

/**
 * 设备的UUID
 */

public interface IDeviceUUID {
    /**
     * 获取设备心电数据服务UUID
     */
    String getEcgServiceUUID();
    /**
     * 获取设备串号UUID
     */
    String getCharacterSearialUUID();
    /**
     * 获取设备双击UUID
     */
    String getCharacterDoubleTouchUUID();
    /**
     * 获取设备的写UUID
     */
    String getWriteCharacterUUID();
    /**
     * 获取硬件版本号UUID
     */
    String getCharacterVersionUUID();

    /**
     * 获取设备心电数据UUID
     */
    String getCharacterDataEcgUUID();

    /**
     * 获取功耗UUID
     */
    String getCharacterBfrUUID();

    /**
     * 获取电量UUID
     */
    String getCharacterBatteryUUID();

    /**
     * 获取设备信息服务UUID
     */
    String getDeviceInfoServiceUUID();

    /**
     * 获取固件版本的UUID
     */
    String getCharacterFwUUID();
}
