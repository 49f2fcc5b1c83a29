package com.torvolio.ecg.pdf.buildconfig;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * The platform's hidden BluetoothDevice.removeBond, called by reflection on the class given.
 */
public final class BluetoothBondUtil {
    private BluetoothBondUtil() {
    }

    public static boolean removeBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method removeBondMethod = btClass.getMethod("removeBond");
        return (Boolean) removeBondMethod.invoke(device);
    }
}
