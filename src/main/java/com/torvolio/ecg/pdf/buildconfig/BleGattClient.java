/*
 * Wraps one Android BluetoothDevice and its BluetoothGatt connection. It forwards most framework
 * GATT events to a BleGattClientCallback and offers synchronized methods for connecting, service
 * discovery, reads, descriptor writes, MTU and priority requests, and bonding. The caller must run
 * connectGatt first. Until then, and after close, the gatt field is null, so the GATT-based
 * methods return false or null or do nothing. Connection state is cached from callbacks, but
 * getConnectionState asks the system first. Several pairing and cache operations reach non-public
 * platform methods by name through ReflectionUtils, and they turn any reflection failure into
 * false.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public final class BleGattClient {
    public final Context context;
    public final BluetoothDevice device;
    public final BleGattClientCallback callback;
    public final String clientName;
    /**
     * Holds the last state reported through onConnectionStateChange. It is forced to 0 after any
     * callback with a non-zero status, starts at 0, and is the fallback value in
     * getConnectionState.
     */
    public int connectionState;
    /**
     * Set by connectGatt and cleared by close. The GATT methods check it for null before calling
     * into the framework.
     */
    public BluetoothGatt gatt;
    public BluetoothHelper helper;
    /**
     * Passed to device.connectGatt so the framework reports GATT events here. Each handler
     * collects the address and UUID where present and then hands the event on to callback.
     */
    public final BluetoothGattCallback gattCallback;

    /**
     * Builds the framework callback first, then throws IllegalArgumentException if device or
     * context is null. The name built from the device address tags the log lines of the public
     * methods.
     */
    public BleGattClient(BluetoothDevice device, Context context, BleGattClientCallback callback) {
        this.helper = new BluetoothHelper();
        this.connectionState = 0;
        this.gatt = null;
        this.gattCallback = new BluetoothGattCallback() {
            @Override
            public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                String address = null;
                if (gatt != null) {
                    address = gatt.getDevice().getAddress();
                }

                DebugLog.logVerbose("[BLE]", "BLEGattClient", "mBleCallback:onConnectionStateChange", DebugLog.eLogKind.S, address, ",", status, ",", newState);
                // Status 0 is GATT_SUCCESS. Any other status sets the cached state to 0
                // (disconnected) whatever newState says, so a failed connection is reported to the
                // callback as disconnected.
                if (status != 0) {
                    BleGattClient.this.connectionState = 0;
                } else {
                    BleGattClient.this.connectionState = newState;
                }

                // Locks the client so that forwarding the state change cannot interleave with a
                // synchronized public method running on another thread, such as close.
                synchronized (BleGattClient.this) {
                    BleGattClient.this.callback.onConnectionStateChange(gatt, BleGattClient.this.device, status, BleGattClient.this.connectionState);
                }

            }

            @Override
            public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
                String address = null;
                if (gatt != null) {
                    address = gatt.getDevice().getAddress();
                }

                DebugLog.logVerbose("[BLE]", "BLEGattClient", "mBleCallback:onServicesDiscovered", DebugLog.eLogKind.S, address, ",", status);
                // Only the status is forwarded; the discovered services are read back with
                // getServices.
                BleGattClient.this.callback.onServicesDiscovered(status);
            }

            @Override
            public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                String address = null;
                UUID uuid = null;
                byte[] value = null;
                if (gatt != null) {
                    address = gatt.getDevice().getAddress();
                }

                if (characteristic != null) {
                    uuid = characteristic.getUuid();
                }

                if (characteristic != null) {
                    value = characteristic.getValue();
                }

                DebugLog.eLogKind kind = DebugLog.eLogKind.S;
                kind = DebugLog.eLogKind.M;
                // Forwarded without the gatt object: the receiver gets the characteristic, which
                // may be null, and the status.
                BleGattClient.this.callback.onCharacteristicRead(characteristic, status);
                kind = DebugLog.eLogKind.E;
            }

            @Override
            public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                String address = null;
                UUID uuid = null;
                if (gatt != null) {
                    address = gatt.getDevice().getAddress();
                }

                if (characteristic != null) {
                    uuid = characteristic.getUuid();
                }

                DebugLog.eLogKind kind = DebugLog.eLogKind.S;
                kind = DebugLog.eLogKind.M;
                BleGattClient.this.callback.onCharacteristicWrite(characteristic, status);
                kind = DebugLog.eLogKind.E;
            }

            @Override
            public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                String address = null;
                UUID uuid = null;
                byte[] value = null;
                DebugLog.eLogKind kind = DebugLog.eLogKind.S;
                if (gatt != null) {
                    address = gatt.getDevice().getAddress();
                }

                if (characteristic != null) {
                    uuid = characteristic.getUuid();
                }

                if (characteristic != null) {
                    value = characteristic.getValue();
                }

                kind = DebugLog.eLogKind.M;
                // Notifications and indications arrive here, and the characteristic is forwarded
                // with no status.
                BleGattClient.this.callback.onCharacteristicChanged(characteristic);
                kind = DebugLog.eLogKind.E;
            }

            @Override
            public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                String address = null;
                DebugLog.eLogKind kind = DebugLog.eLogKind.S;
                if (gatt != null) {
                    address = gatt.getDevice().getAddress();
                }

                DebugLog.logVerbose("[BLE]", "BLEGattClient", "mBleCallback:onMtuChanged", DebugLog.eLogKind.M, address, ",", status, ",", mtu);
                // The framework reports the full ATT MTU. Subtracting the 3-byte ATT header gives
                // the usable payload, which reverses requestMtu: a reported 247 is forwarded as
                // 244.
                BleGattClient.this.callback.onMtuChanged(mtu - 3, status);
                kind = DebugLog.eLogKind.E;
            }

            @Override
            public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                String address = null;
                UUID uuid = null;
                byte[] value = null;
                DebugLog.eLogKind kind = DebugLog.eLogKind.S;
                if (gatt != null) {
                    address = gatt.getDevice().getAddress();
                }

                if (descriptor != null) {
                    uuid = descriptor.getUuid();
                }

                if (descriptor != null) {
                    value = descriptor.getValue();
                }

                DebugLog.logVerbose("[BLE]", "BLEGattClient", "mBleCallback:onDescriptorRead", DebugLog.eLogKind.M, address, ",", uuid, ",", status, ",", value);
                BleGattClient.this.callback.onDescriptorRead(descriptor, status);
                kind = DebugLog.eLogKind.E;
            }

            @Override
            public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                String address = null;
                UUID uuid = null;
                DebugLog.eLogKind kind = DebugLog.eLogKind.S;
                if (gatt != null) {
                    address = gatt.getDevice().getAddress();
                }

                if (descriptor != null) {
                    uuid = descriptor.getUuid();
                }

                DebugLog.logVerbose("[BLE]", "BLEGattClient", "mBleCallback:onDescriptorWrite", DebugLog.eLogKind.M, address, ",", uuid, ",", status);
                // Completion of writeDescriptor arrives here and is forwarded with its status.
                BleGattClient.this.callback.onDescriptorWrite(descriptor, status);
                kind = DebugLog.eLogKind.E;
            }

            @Override
            public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                String address = null;
                DebugLog.eLogKind kind = DebugLog.eLogKind.S;
                if (gatt != null) {
                    address = gatt.getDevice().getAddress();
                }

                kind = DebugLog.eLogKind.M;
                kind = DebugLog.eLogKind.E;
            }
        };
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        if (device != null && context != null) {
            this.clientName = "BLEGattClient(" + device.getAddress() + ")";
            this.context = context;
            this.device = device;
            this.callback = callback;
            kind = DebugLog.eLogKind.E;
        } else {
            throw new IllegalArgumentException("BluetoothDevice:" + device + ", Context:" + context + "BLEGattClient" + "Callback:" + callback);
        }
    }

    /**
     * Opens a new GATT connection with autoConnect false, which makes a direct attempt. The
     * outcome arrives later through onConnectionStateChange. If connectGatt throws
     * IllegalArgumentException, gatt keeps its previous value and the error is only logged.
     */
    public final synchronized void connectGatt() {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;

        try {
            this.gatt = this.device.connectGatt(this.context, false, this.gattCallback);
            DebugLog.logVerbose("[BLE]", this.clientName, "connectGatt", DebugLog.eLogKind.M, this.gatt);
        } catch (IllegalArgumentException e) {
            DebugLog.logDebug("[BLE]", this.clientName, "connectGatt", DebugLog.eLogKind.E, e.getMessage());
        }

        kind = DebugLog.eLogKind.E;
    }

    /**
     * Releases the framework GATT object and drops the reference. After that, the GATT methods
     * return false or null until connectGatt runs again.
     */
    public final synchronized void close() {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        if (this.gatt != null) {
            this.gatt.close();
            DebugLog.logVerbose("[BLE]", this.clientName, "close", DebugLog.eLogKind.M, this.gatt);
        }

        this.gatt = null;
        kind = DebugLog.eLogKind.E;
    }

    /**
     * Asks the framework to drop the link but keeps gatt, so close is still needed to release it.
     * The result comes through onConnectionStateChange.
     */
    public final synchronized void disconnect() {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        if (this.gatt != null) {
            this.gatt.disconnect();
            DebugLog.logVerbose("[BLE]", this.clientName, "disconnect", DebugLog.eLogKind.M, this.gatt);
        }

        kind = DebugLog.eLogKind.E;
    }

    /**
     * Returns the framework's service list from the last discovery, or null when there is no
     * connection object.
     */
    public final synchronized List<BluetoothGattService> getServices() {
        List<BluetoothGattService> ret = null;
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        if (this.gatt != null) {
            ret = this.gatt.getServices();
        }

        DebugLog.logVerbose("[BLE]", this.clientName, "getServices", DebugLog.eLogKind.M, this.gatt);
        kind = DebugLog.eLogKind.E;
        return ret;
    }

    /**
     * A true result only means the request was started; the services arrive later via
     * onServicesDiscovered.
     */
    public final synchronized boolean discoverServices() {
        boolean ret = false;
        if (this.gatt != null) {
            ret = this.gatt.discoverServices();
        }

        DebugLog.logVerbose("[BLE]", this.clientName, "discoverServices", DebugLog.eLogKind.E, ret);
        return ret;
    }

    /**
     * Invokes BluetoothGatt's non-public refresh method by name, which clears the cached service
     * table. Any reflection failure is logged and yields false; a null result fails on unboxing as
     * a NullPointerException, which is caught.
     */
    public final synchronized boolean refreshGatt() {
        boolean ret = false;
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        if (this.gatt != null) {
            try {
                ret = (Boolean) ReflectionUtils.invokeMethod(this.gatt, "refresh", (Class[]) null, (Object[]) null);
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException | NullPointerException e) {
                DebugLog.logErrorThrowable("[BLE]", this.clientName, "refreshGatt", DebugLog.eLogKind.M, e, "refreshGatt exception. ", e.getMessage());
                this.helper.getClass();
                ret = false;
            }
        }

        DebugLog.logVerbose("[BLE]", this.clientName, "refreshGatt", DebugLog.eLogKind.M, ret);
        kind = DebugLog.eLogKind.E;
        return ret;
    }

    /**
     * A null characteristic throws on getUuid before the gatt check. The value arrives
     * asynchronously through onCharacteristicRead.
     */
    public final synchronized boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean ret = false;
        characteristic.getUuid();
        if (this.gatt != null) {
            ret = this.gatt.readCharacteristic(characteristic);
        }

        return ret;
    }

    /**
     * The descriptor must be non-null because its UUID is logged first. The value comes back later
     * in onDescriptorRead.
     */
    public final synchronized boolean readDescriptor(BluetoothGattDescriptor descriptor) {
        boolean ret = false;
        DebugLog.logVerbose("[BLE]", this.clientName, "readDescriptor", DebugLog.eLogKind.M, descriptor.getUuid());
        if (this.gatt != null) {
            ret = this.gatt.readDescriptor(descriptor);
        }

        return ret;
    }

    /**
     * Sends whatever value the caller has already stored on the descriptor. Completion is reported
     * via onDescriptorWrite.
     */
    public final synchronized boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        boolean ret = false;
        DebugLog.logVerbose("[BLE]", this.clientName, "writeDescriptor", DebugLog.eLogKind.M, descriptor.getUuid(), ",", descriptor.getValue());
        if (this.gatt != null) {
            ret = this.gatt.writeDescriptor(descriptor);
        }

        return ret;
    }

    /**
     * Parses the passkey as a decimal int and packs it into 4 bytes in the platform's native byte
     * order; for example, "123456" becomes the int 123456 in a 4-byte array. The log masks the
     * value.
     */
    public final synchronized boolean setPasskey(String passkey) {
        boolean ret = false;
        DebugLog.logVerbose("[BLE]", this.clientName, "setPasskey", DebugLog.eLogKind.S, "****");
        Class clazzBluetoothDevice = BluetoothDevice.class;

        try {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.nativeOrder());
            // A non-numeric passkey throws NumberFormatException. That is a subclass of
            // IllegalArgumentException, so it is caught below and the method returns false.
            buffer.putInt(Integer.parseInt(passkey));
            byte[] data = buffer.array();
            // Gets the service object through BluetoothDevice's static getService, then calls its
            // setPasskey with the device, true, the length 4 and the bytes.
            Object instance = ReflectionUtils.invokeStaticMethod(clazzBluetoothDevice, "getService", (Class[]) null, (Object[]) null);
            ret = (Boolean) ReflectionUtils.invokeMethod(instance, "setPasskey", new Class[]{BluetoothDevice.class, Boolean.TYPE, Integer.TYPE, byte[].class}, new Object[]{this.device, true, data.length, data});
        } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException | NullPointerException e) {
            DebugLog.logErrorThrowable("[BLE]", this.clientName, "setPasskey", DebugLog.eLogKind.M, e, "setPasskey exception. ", e.getMessage());
            this.helper.getClass();
            ret = false;
        }

        DebugLog.logVerbose("[BLE]", this.clientName, "setPasskey", DebugLog.eLogKind.E, ret);
        return ret;
    }

    public final synchronized boolean setAlias(String alias) {
        boolean ret = false;
        DebugLog.logVerbose("[BLE]", this.clientName, "setAlias", DebugLog.eLogKind.S, alias);
        if (this.device == null) {
            DebugLog.logDebug("[BLE]", this.clientName, "setAlias", DebugLog.eLogKind.M, "device is not available");
            return false;
        }

        try {
            Class[] types = new Class[]{String.class};
            Object[] args = new Object[]{alias};
            // Below API 31 setAlias is called by name. From 31 on, the public setAlias returns a
            // status code and 0 counts as success. SecurityException is also caught in this
            // method.
            if (Build.VERSION.SDK_INT < 31) {
                ret = (Boolean) ReflectionUtils.invokeMethod(this.device, "setAlias", types, args);
            } else {
                int result = this.device.setAlias(alias);
                ret = result == 0;
            }
        } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException | NullPointerException | SecurityException e) {
            DebugLog.logErrorThrowable("[BLE]", this.clientName, "setAlias", DebugLog.eLogKind.M, e, "setAlias exception. ", e.getMessage());
            this.helper.getClass();
            ret = false;
        }

        DebugLog.logVerbose("[BLE]", this.clientName, "setAlias", DebugLog.eLogKind.E, ret);
        return ret;
    }

    @SuppressLint("NewApi")
    public final synchronized boolean setPin(String pinCode) {
        boolean ret = false;
        DebugLog.logVerbose("[BLE]", this.clientName, "setPin", DebugLog.eLogKind.S, "****");
        if (this.device == null) {
            DebugLog.logVerbose("[BLE]", this.clientName, "setPin", DebugLog.eLogKind.M, "device is not available");
            ret = false;
        } else {
            byte[] pinByte = null;

            try {
                pinByte = (byte[]) ReflectionUtils.invokeMethod(this.device, "convertPinToBytes", new Class[]{String.class}, new Object[]{pinCode});
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException | NullPointerException e) {
                DebugLog.logErrorThrowable("[BLE]", this.clientName, "convertPinToBytes", DebugLog.eLogKind.M, e, "convertPinToBytes exception. ", e.getMessage());
                this.helper.getClass();
            }

            if (pinByte != null) {
                ret = this.device.setPin(pinByte);
            } else {
                DebugLog.logInfo("[BLE]", this.clientName, "setPin", DebugLog.eLogKind.M, "pinCode is illegal.");
                ret = false;
            }
        }

        DebugLog.logVerbose("[BLE]", this.clientName, "setPin", DebugLog.eLogKind.E, ret);
        return ret;
    }

    @SuppressLint("NewApi")
    public final synchronized boolean setPairingConfirmation() {
        boolean ret = false;
        if (this.device == null) {
            DebugLog.logVerbose("[BLE]", this.clientName, "setPairingConfirmation", DebugLog.eLogKind.M, "device is not available");
        } else {
            ret = this.device.setPairingConfirmation(true);
        }

        DebugLog.logVerbose("[BLE]", this.clientName, "setPairingConfirmation", DebugLog.eLogKind.E, ret);
        return ret;
    }

    /**
     * Calls the non-public cancelBondProcess by name to stop a bonding in progress; any reflection
     * failure returns false.
     */
    public final synchronized boolean cancelBond() {
        String TAG = this.clientName;
        boolean ret = false;
        if (this.device == null) {
            DebugLog.logVerbose("[BLE]", TAG, "cancelBond", DebugLog.eLogKind.M, "device is not available");
        } else {
            try {
                ret = (Boolean) ReflectionUtils.invokeMethod(this.device, "cancelBondProcess", (Class[]) null, (Object[]) null);
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException | NullPointerException e) {
                DebugLog.logErrorThrowable("[BLE]", this.clientName, "cancelBond", DebugLog.eLogKind.M, e, "cancelBondProcess exception. ", e.getMessage());
                this.helper.getClass();
                ret = false;
            }
        }

        DebugLog.logVerbose("[BLE]", this.clientName, "cancelBond", DebugLog.eLogKind.E, ret);
        return ret;
    }

    @SuppressLint("NewApi")
    public final synchronized boolean createBond() {
        String TAG = this.clientName;
        boolean ret = false;
        if (this.device == null) {
            DebugLog.logVerbose("[BLE]", TAG, "createBond", DebugLog.eLogKind.M, "device is not available");
        } else {
            ret = this.device.createBond();
        }

        DebugLog.logVerbose("[BLE]", this.clientName, "createBond", DebugLog.eLogKind.E, ret);
        return ret;
    }

    /**
     * Calls the non-public removeBond by name. Unlike the other reflective calls, a failure is
     * logged at debug level without the throwable.
     */
    public final synchronized boolean removeBond() {
        String TAG = this.clientName;
        boolean ret = false;
        if (this.device == null) {
            DebugLog.logVerbose("[BLE]", TAG, "removeBond", DebugLog.eLogKind.M, "device is not available");
        } else {
            try {
                ret = (Boolean) ReflectionUtils.invokeMethod(this.device, "removeBond", (Class[]) null, (Object[]) null);
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException | NullPointerException e) {
                DebugLog.logDebug("[BLE]", this.clientName, "removeBond", DebugLog.eLogKind.M, "removeBond exception. ", e.getMessage());
                this.helper.getClass();
                ret = false;
            }
        }

        DebugLog.logVerbose("[BLE]", this.clientName, "removeBond", DebugLog.eLogKind.E, ret);
        return ret;
    }

    /**
     * Reads the bond state straight from the device; the constructor has already rejected a null
     * device.
     */
    public final synchronized int getBondState() {
        int result;
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        result = this.device.getBondState();
        kind = DebugLog.eLogKind.M;
        kind = DebugLog.eLogKind.E;
        return result;
    }

    /**
     * True only for BOND_BONDED, so a bond still in progress (BOND_BONDING) counts as not bonded.
     */
    public final synchronized boolean isBonded() {
        DebugLog.eLogKind kind = DebugLog.eLogKind.S;
        boolean isBonded = this.getBondState() == BluetoothDevice.BOND_BONDED;
        kind = DebugLog.eLogKind.M;
        kind = DebugLog.eLogKind.E;
        return isBonded;
    }

    @SuppressLint("NewApi")
    public final synchronized boolean requestConnectionPriority(int priority) {
        boolean ret = false;
        DebugLog.logVerbose("[BLE]", this.clientName, "requestConnectionPriority", DebugLog.eLogKind.S, priority);
        if (this.gatt != null) {
            ret = this.gatt.requestConnectionPriority(priority);
        }

        DebugLog.logVerbose("[BLE]", this.clientName, "requestConnectionPriority", DebugLog.eLogKind.E, ret);
        return ret;
    }

    @SuppressLint("NewApi")
    public final synchronized boolean requestMtu(int mtu) {
        boolean ret = false;
        DebugLog.logVerbose("[BLE]", this.clientName, "requestMtu", DebugLog.eLogKind.S, mtu);
        if (this.gatt != null) {
            ret = this.gatt.requestMtu(mtu + 3);
        }

        DebugLog.logVerbose("[BLE]", this.clientName, "requestMtu", DebugLog.eLogKind.E, ret);
        return ret;
    }

    /**
     * Returns 0 when there is no Bluetooth manager or adapter, 1 when the adapter is off and 2
     * when it is on.
     */
    public final synchronized int getBluetoothState() {
        int result;
        DebugLog.eLogKind stepKind = DebugLog.eLogKind.SE;
        // The literal "bluetooth" is the value of Context.BLUETOOTH_SERVICE.
        BluetoothManager btManager = (BluetoothManager) this.context.getSystemService("bluetooth");
        BluetoothAdapter btAdapter = null;
        stepKind = DebugLog.eLogKind.E;
        if (btManager != null) {
            btAdapter = btManager.getAdapter();
        }

        if (btAdapter == null) {
            result = 0;
            DebugLog.logVerbose("[BLE]", this.clientName, "getBluetoothState", DebugLog.eLogKind.M, "bluetooth is not available");
        } else {
            result = btAdapter.isEnabled() ? 2 : 1;
        }

        return result;
    }

    /**
     * Prefers the system's current connection state for this device and uses the cached
     * connectionState only when no BluetoothManager is available.
     */
    public final synchronized int getConnectionState() {
        int result = this.connectionState;
        DebugLog.eLogKind stepKind = DebugLog.eLogKind.SE;
        BluetoothManager btManager = (BluetoothManager) this.context.getSystemService("bluetooth");
        if (btManager != null && this.device != null) {
            // 7 is BluetoothProfile.GATT, so this reports the GATT link state rather than any
            // other profile.
            result = btManager.getConnectionState(this.device, 7);
        }

        stepKind = DebugLog.eLogKind.M;
        stepKind = DebugLog.eLogKind.E;
        return result;
    }
}
