package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.os.Bundle;

/**
 * Told when OgscManager has finished initializing and of each Bluetooth state change (0 unknown,
 * 1 off, 2 on).
 */
public interface OgscManagerCallback {
    void onInitialized(Context context, Bundle info);

    void onBluetoothStateChanged(int state);
}
