package cn.com.elvodor.omronplus.ble.connect.bg.oldbg;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import cn.com.elvodor.omronplus.ble.connect.bg.BGBleDevice;

/**
 * 旧型号血糖仪：连接前需要配对（设备从手机的时间服务读取时间）。A device that is not bonded yet
 * is asked to bond first; the connection then proceeds as for the standard glucose meter.
 */
@SuppressLint("MissingPermission")
public abstract class OMRONBLEOldDevice extends BGBleDevice {
    protected OMRONBLEOldDevice(BluetoothDevice device, Context context) {
        super(device, context);
    }

    public void connect(ConnectionCallback callback, boolean bonded, boolean autoConnect) {
        if (!bonded && device.getBondState() == BluetoothDevice.BOND_NONE) {
            device.createBond();
        }
        connect(callback, autoConnect);
    }
}
