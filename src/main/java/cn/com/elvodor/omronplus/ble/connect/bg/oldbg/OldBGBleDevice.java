/*
 * Adds no behaviour: bonding before connect and the glucose read come from its superclasses.
 */
package cn.com.elvodor.omronplus.ble.connect.bg.oldbg;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * 旧型号血糖仪（124/125）
 */
public class OldBGBleDevice extends OMRONBLEOldDevice {
    public OldBGBleDevice(BluetoothDevice device, Context context) {
        super(device, context);
    }
}
