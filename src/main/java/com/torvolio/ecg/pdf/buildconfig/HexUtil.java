package com.torvolio.ecg.pdf.buildconfig;

import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.model.aio.AIOCompensation;

/**
 * 十六进制解析与AIO设备判断
 */
public class HexUtil {
    /**
     * Signed value of the hex digits, two's complement over their width: "FFFE" is -2.
     */
    public static int hexToInt(String hex) {
        long value = Long.parseLong(hex, 16);
        int bits = hex.length() * 4;
        if (bits < 64 && bits > 0 && (value & (1L << (bits - 1))) != 0) {
            value -= 1L << bits;
        }
        return (int) value;
    }

    public static boolean isAIODevice(String localName) {
        try {
            return IxdadexDeviceInfo.getDeviceByLocalName(localName).isAIO();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isCompensationSupported(IxdadexDeviceInfo deviceInfo) {
        return deviceInfo != null && deviceInfo.isAIO();
    }

    /**
     * The first commit holds no command that reads the compensation from a device: the load
     * fails, and the caller handles it as it handles a device error.
     */
    public static void loadCompensation(OgscDevice device, ApplicationBuilderImpl listener) {
        AppLogger.e("HexUtil", "loadCompensation", "no compensation command for " + device);
        listener.onFail();
    }

    public interface ApplicationBuilderImpl {
        void onLoaded(AIOCompensation aioCompensation);

        void onFail();
    }
}
