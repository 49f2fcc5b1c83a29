package standin.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Test glue: puts StandInBleDevice on the air of Robolectric's Bluetooth shadows. The adapter is
 * switched on; advertise() hands the device's advertisement to every running LE scan; a
 * connectGatt to the device's address gets its services and its answers, and the platform's ACL
 * broadcasts follow the link.
 */
public final class StandInRadio {
    public final Context context;
    public final BluetoothAdapter adapter;

    public StandInRadio(final Context context) {
        this.context = context;
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
    }

    /** Makes the device reachable at its address; returns the platform's BluetoothDevice for it. */
    public BluetoothDevice add(final StandInBleDevice standIn) {
        final BluetoothDevice device = adapter.getRemoteDevice(standIn.address);
        final ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(standIn.name);
        // The monitor has been paired with this phone before (as a bound device is).
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setGattConnectionInterceptor(gatt -> {
            final ShadowBluetoothGatt g = shadowOf(gatt);
            for (BluetoothGattService s : standIn.gattServices()) {
                g.addDiscoverableService(s);
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    if ((c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                        g.allowCharacteristicNotification(c);
                    }
                }
            }
            g.setGattCallback(standIn.attach(gatt, g.getGattCallback()));
            if (!standIn.refuseConnection) {
                final Intent acl = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED);
                acl.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                context.sendBroadcast(acl);
            }
        });
        return device;
    }

    /** Delivers one advertisement of the device to every running scan. */
    public void advertise(final StandInBleDevice standIn, final int rssi) {
        final BluetoothDevice device = adapter.getRemoteDevice(standIn.address);
        final ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(standIn.advertisement()), rssi, System.nanoTime());
        for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            try { cb.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result); } catch (Throwable t) { t.printStackTrace(System.out); }
        }
    }
}
