// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): the permission checks of the
// SDK's error screens.
package com.evdabex.ecg.record;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import androidx.fragment.app.Fragment;

final class PermissionsUtil {
    private PermissionsUtil() {
    }

    static boolean isBleEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null && manager.getAdapter() != null && manager.getAdapter().isEnabled();
    }

    static void askForFineLocation(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }
}
