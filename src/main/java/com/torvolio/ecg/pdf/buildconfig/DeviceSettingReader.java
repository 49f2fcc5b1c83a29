package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import cn.com.elvodor.omronplus.enums.ble.bp.BpDeviceSetInfoId;

/**
 * Reads values from a device-setting Bundle: each setting id maps to a Bundle holding its value
 * as a decimal string under "data".
 */
public class DeviceSettingReader {
    /**
     * 电池电量；设定中没有该项或不是数字时为0
     */
    public static long readBatteryLevel(Bundle setting) {
        if (setting == null || !setting.containsKey(BpDeviceSetInfoId.BATTERY_LEVEL.getId())) {
            return 0;
        }
        Bundle item = setting.getBundle(BpDeviceSetInfoId.BATTERY_LEVEL.getId());
        try {
            return item == null ? 0 : Long.parseLong(item.getString("data", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
