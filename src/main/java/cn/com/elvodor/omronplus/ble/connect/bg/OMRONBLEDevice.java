/*
 * Owns one direct GATT connection and turns Android's GATT callbacks into calls on the abstract
 * hooks. connect reports STATE_CONNECTING and opens the GATT. On a drop, C runs, the GATT is
 * closed unless y keeps it, and STATE_DISCONNECTED is reported at most once. Subclasses share e_3,
 * d and f, and read f to tell whether they are connected.
 */
package cn.com.elvodor.omronplus.ble.connect.bg;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import cn.com.elvodor.omronplus.enums.ble.OMRONBLEDeviceState;
import cn.com.elvodor.omronplus.enums.ble.OMRONBLEErrMsg;
import cn.com.elvodor.omronplus.model.business.BGData;

import com.torvolio.ecg.pdf.buildconfig.AppLogger;

import java.util.List;

/**
 * 血糖设备的GATT直连基类：连接、断开，并把GATT回调交给子类（B 连接后发现服务，H 服务发现，D 特征值通知，
 * E 读，F 写，G 描述符写）。A subclass reports STATE_CONNECTED itself once its own setup is done;
 * the base reports connecting and disconnected.
 */
@SuppressLint("MissingPermission")
public abstract class OMRONBLEDevice {
    /**
     * Log tag taken from the runtime subclass, for example BGBleDevice.
     */
    protected final String s = getClass().getSimpleName();
    protected final BluetoothDevice device;
    protected final Context context;
    /**
     * Null before connect and after a close; both the disconnect path and the GATT callback clear
     * it.
     */
    protected BluetoothGatt e_3;
    protected ConnectionCallback d;
    /**
     * connect sets CONNECTING, disconnect and the GATT callback set DISCONNECTED, and subclasses
     * set CONNECTED.
     */
    protected OMRONBLEDeviceState f = OMRONBLEDeviceState.STATE_DISCONNECTED;
    /**
     * 读取中断标志，子类开始读取时清除
     */
    protected boolean h;
    /**
     * connected follows the link, closed marks a disconnect started through disconnect(), and
     * connect resets closed and disconnectRequested.
     */
    public boolean connected;
    public boolean closed;
    public boolean disconnectRequested;

    public interface ConnectionCallback {
        void onConnectionStateChange(OMRONBLEDeviceState status);

        void onFailure(OMRONBLEErrMsg error);
    }

    public interface ReadCallback {
        void onProgress(int dataCount, int currentCount);

        void onDataReadComplete(List<BGData> list);

        void onFailure(OMRONBLEErrMsg error);
    }

    protected OMRONBLEDevice(BluetoothDevice device, Context context) {
        this.device = device;
        this.context = context;
    }

    /** 连接成功后：发现服务 */
    protected abstract void B();

    /** 连接断开后 */
    protected abstract void C();

    /** 断开后是否保留GATT以便自动重连 */
    protected abstract boolean y();

    protected abstract void D(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    protected abstract void E(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    protected abstract void F(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    protected abstract void G(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    protected abstract void H(BluetoothGatt gatt, int status);

    public void connect(ConnectionCallback callback, boolean autoConnect) {
        this.d = callback;
        this.closed = false;
        this.disconnectRequested = false;
        // CONNECTING is reported before connectGatt is called, so the callback sees it ahead of
        // any GATT event.
        this.f = OMRONBLEDeviceState.STATE_CONNECTING;
        callback.onConnectionStateChange(f);
        AppLogger.i(s, "connect", "connectGatt " + device.getAddress());
        // autoConnect goes straight to Android: true waits for the device instead of making one
        // direct attempt.
        e_3 = device.connectGatt(context, autoConnect, gattCallback);
    }

    /**
     * 主动断开并关闭连接
     */
    public void disconnect() {
        disconnectRequested = true;
        if (e_3 != null) {
            e_3.disconnect();
        }
        // M runs before close, so closed is already true if a disconnect event still arrives, and
        // that event is not reported.
        M();
        if (e_3 != null) {
            e_3.close();
            e_3 = null;
        }
    }

    /**
     * 主动断开，之后由子类把断开状态通知给callback
     */
    public void disconnect(ConnectionCallback callback) {
        disconnectRequested = true;
    }

    /**
     * 连接结束：不再接收回调
     */
    protected void M() {
        connected = false;
        closed = true;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            AppLogger.i(s, "onConnectionStateChange", "status: " + status + " newState: " + newState);
            // A connected state with a failure status matches neither branch and is ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                connected = true;
                B();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Captured first, so a disconnect set up by M is not reported as a drop.
                boolean wasClosed = closed;
                connected = false;
                C();
                if (!y()) {
                    gatt.close();
                    // Only the GATT still held is cleared, so an event from an older GATT leaves a
                    // newer connection alone.
                    if (e_3 == gatt) {
                        e_3 = null;
                    }
                }
                // A drop or a failed connect notifies d once; a repeated event or one after
                // disconnect() does not.
                if (!wasClosed && f != OMRONBLEDeviceState.STATE_DISCONNECTED) {
                    f = OMRONBLEDeviceState.STATE_DISCONNECTED;
                    if (d != null) {
                        d.onConnectionStateChange(f);
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            H(gatt, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            D(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            E(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            F(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            G(gatt, descriptor, status);
        }
    };
}
