/*
 * Turns Bluetooth adapter state broadcasts into app events. STATE_ON posts a
 * BluetoothStateChangeEvent of true and STATE_OFF posts one of false, both through the shared
 * EventBusManager.
 */
package com.ixlevia.baseapp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlevia.baseapp.manager.EventBusManager;

/**
 * Posts a BluetoothStateChangeEvent when Bluetooth is turned on or off.
 */
public class BluetoothStateChangedBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // ERROR is the default when the extra is missing. ERROR and the in-between states match
        // neither branch, so nothing is posted.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            EventBusManager.getInstance().post(new BluetoothStateChangeEvent(true));
        } else if (state == BluetoothAdapter.STATE_OFF) {
            EventBusManager.getInstance().post(new BluetoothStateChangeEvent(false));
        }
    }
}
