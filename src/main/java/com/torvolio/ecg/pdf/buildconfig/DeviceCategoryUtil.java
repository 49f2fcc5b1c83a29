package com.torvolio.ecg.pdf.buildconfig;

import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceType;

/**
 * Device kinds the glucose sync and bind tell apart: I-Sens 631 and GH83 have their own paths, a
 * catalogued glucose meter beyond them reads over the standard glucose profile, and a meter the
 * catalogue doesn't name takes the legacy path.
 */
public final class DeviceCategoryUtil {
    private DeviceCategoryUtil() {
    }

    public static boolean isModernGlucoseDevice(IxdadexDeviceInfo deviceInfo) {
        return deviceInfo != null && deviceInfo.getIxdadexDeviceType() == IxdadexDeviceType.BG
                && deviceInfo != IxdadexDeviceInfo.I_Sens_631 && deviceInfo != IxdadexDeviceInfo.GH83;
    }
}
