/*
 * Keeps one BluetoothGatt per MAC address and counts a device as connected only after service
 * discovery succeeds. MTU, subscribe, write and read requests go into a single queue shared by all
 * devices. next starts them one by one, and the matching GATT callback ends each one through
 * finish. GATT callbacks arrive off the main thread and post their work to the main handler, where
 * all shared state is changed. release drops everything tied to a MAC and restarts the queue. init
 * must run before connect or openBluetooth, which read appContext.
 */
package com.ixlevia.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixlevia.ble.callback.OnConnectListener;
import com.ixlevia.ble.callback.OnReadCharacterListener;
import com.ixlevia.ble.callback.OnSubscribeListener;
import com.ixlevia.ble.callback.OnWriteCharacterListener;
import com.ixlevia.ble.operator.IBleOperator;
import com.ixlevia.logger.Logger;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

/**
 * The app's BLE client over Android's GATT API. Operations on a device run one at a time, in the
 * order asked; every listener is called on the main thread.
 */
@SuppressLint("MissingPermission")
public final class BleOperatorManager implements IBleOperator {
    /**
     * The descriptor subscribeNotification writes with ENABLE_NOTIFICATION_VALUE to turn
     * notifications on.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static BleOperatorManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A callback or timeout acts only if gatts still holds its BluetoothGatt. This ignores a GATT
     * that a later connect replaced.
     */
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    /**
     * A MAC is added only when services are discovered. Queued operations run only for MACs in
     * this set.
     */
    private final Set<String> connected = new HashSet<>();
    /**
     * Never cleared, so onConnectSuccess gets true only on a MAC's first connection in the
     * process.
     */
    private final Set<String> everConnected = new HashSet<>();
    /**
     * Marks disConnect calls so the disconnect callback reports manual = true. connect and that
     * callback both clear the mark.
     */
    private final Set<String> manualDisconnect = new HashSet<>();
    /**
     * Keyed by MAC plus the lowercased characteristic UUID string. release removes keys by MAC
     * prefix.
     */
    private final Map<String, OnSubscribeListener> subscribers = new HashMap<>();
    private final Queue<Op> ops = new ArrayDeque<>();
    /**
     * The operation waiting for its GATT callback. While it is set, next starts nothing else.
     */
    private Op current;
    private OnConnectListener connectListener;
    /**
     * Milliseconds allowed from connect through service discovery.
     */
    private long connectTimeout = 15000;

    /** One GATT request; done is told its outcome. */
    private abstract static class Op {
        final String mac;

        Op(String mac) {
            this.mac = mac;
        }

        /**
         * True means the request went out and its outcome will come through finish. False makes
         * next call done(false, null) at once.
         */
        abstract boolean start(BluetoothGatt gatt);

        abstract void done(boolean ok, byte[] value);
    }

    private BleOperatorManager() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized BleOperatorManager getInstance() {
        if (instance == null) {
            instance = new BleOperatorManager();
        }
        return instance;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    @Override
    public void setConnectListener(OnConnectListener listener) {
        connectListener = listener;
    }

    @Override
    public void setConnectTimeoutTime(long millis) {
        connectTimeout = millis;
    }

    @Override
    public void openBluetooth() {
        BluetoothAdapter adapter = adapter();
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    @Override
    public void connect(final String macAddress) {
        BluetoothAdapter adapter = adapter();
        // The failure is posted, so the listener hears it after connect returns, on the main
        // thread.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            main.post(this::notifyConnectFailed);
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(macAddress);
        // Clears an earlier disConnect mark so this new connection's disconnect is not reported as
        // manual.
        manualDisconnect.remove(macAddress);
        BluetoothGatt old = gatts.get(macAddress);
        // An existing GATT for the MAC is disconnected and released: closed, its queued operations
        // discarded. Its later callbacks then fail the gatts check.
        if (old != null) {
            old.disconnect();
            release(macAddress);
        }
        // autoConnect false with LE transport. The one shared callback tells devices apart by
        // address.
        BluetoothGatt gatt = device.connectGatt(appContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        gatts.put(macAddress, gatt);
        main.postDelayed(() -> {
            // Fires only if discovery has not finished and this GATT is still the current one. A
            // newer connect or a release in the meantime cancels it.
            if (!connected.contains(macAddress) && gatts.get(macAddress) == gatt) {
                Logger.R("连接超时:", macAddress);
                release(macAddress);
                notifyConnectFailed();
            }
        }, connectTimeout);
    }

    private void notifyConnectFailed() {
        if (connectListener != null) {
            connectListener.onConnectFaild();
        }
    }

    @Override
    public void disConnect(String macAddress) {
        BluetoothGatt gatt = gatts.get(macAddress);
        if (gatt == null) {
            return;
        }
        // Disconnect is asynchronous. The GATT is released only when the disconnected state
        // arrives.
        manualDisconnect.add(macAddress);
        gatt.disconnect();
    }

    @Override
    public boolean isConnected(String macAddress) {
        return connected.contains(macAddress);
    }

    /**
     * Also clears current if it belongs to this MAC, without calling its done. next then resumes
     * queued work for other devices.
     */
    private void release(String mac) {
        BluetoothGatt gatt = gatts.remove(mac);
        connected.remove(mac);
        subscribers.keySet().removeIf(key -> key.startsWith(mac));
        ops.removeIf(op -> op.mac.equals(mac));
        if (current != null && current.mac.equals(mac)) {
            current = null;
        }
        if (gatt != null) {
            gatt.close();
        }
        next();
    }

    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, String service, String characteristic) {
        // Null if either the service or the characteristic is absent. A malformed UUID string
        // makes UUID.fromString throw.
        BluetoothGattService s = gatt.getService(UUID.fromString(service));
        return s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
    }

    private void enqueue(Op op) {
        ops.add(op);
        next();
    }

    private void next() {
        // Keeps taking operations until one starts. Each one for a MAC that is not connected, or
        // whose start returns false, gets done(false, null). With [write to unconnected A, read
        // from connected B], the write fails and the read starts.
        while (current == null && !ops.isEmpty()) {
            Op op = ops.poll();
            BluetoothGatt gatt = gatts.get(op.mac);
            if (gatt != null && connected.contains(op.mac)) {
                current = op;
                if (op.start(gatt)) {
                    return;
                }
                current = null;
            }
            op.done(false, null);
        }
    }

    private void finish(boolean ok, byte[] value) {
        // Posted, so it runs on the main thread after start has returned and current is set. It
        // finishes whatever is current when it runs, then starts the next operation.
        main.post(() -> {
            Op op = current;
            current = null;
            if (op != null) {
                op.done(ok, value);
            }
            next();
        });
    }

    @Override
    public void setMTU(String macAddress, int mtu) {
        enqueue(new Op(macAddress) {
            @Override
            boolean start(BluetoothGatt gatt) {
                // The outcome arrives in onMtuChanged, and done ignores it.
                return gatt.requestMtu(mtu);
            }

            @Override
            void done(boolean ok, byte[] value) {
            }
        });
    }

    @Override
    public void subscribeNotification(String macAddress, String serviceUuid, String characteristicUuid,
            OnSubscribeListener listener) {
        enqueue(new Op(macAddress) {
            @Override
            boolean start(BluetoothGatt gatt) {
                BluetoothGattCharacteristic c = find(gatt, serviceUuid, characteristicUuid);
                if (c == null || !gatt.setCharacteristicNotification(c, true)) {
                    return false;
                }
                // Registered before the descriptor write, so notifications that arrive right after
                // it are delivered. The key is lowercased to match UUID.toString in
                // onCharacteristicChanged.
                subscribers.put(macAddress + characteristicUuid.toLowerCase(), listener);
                BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
                // With no descriptor, the subscribe counts as successful. finish is posted, so
                // returning true still sets current first.
                if (d == null) {
                    finish(true, null);
                    return true;
                }
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(d);
            }

            @Override
            void done(boolean ok, byte[] value) {
                if (ok) {
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            }
        });
    }

    @Override
    public void write(String macAddress, String serviceUuid, String characteristicUuid, byte[] value,
            OnWriteCharacterListener listener) {
        enqueue(new Op(macAddress) {
            @Override
            boolean start(BluetoothGatt gatt) {
                BluetoothGattCharacteristic c = find(gatt, serviceUuid, characteristicUuid);
                if (c == null) {
                    return false;
                }
                // The value is stored on the characteristic, and writeCharacteristic sends it with
                // the characteristic's write type.
                c.setValue(value);
                return gatt.writeCharacteristic(c);
            }

            @Override
            void done(boolean ok, byte[] result) {
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            }
        });
    }

    @Override
    public void read(String macAddress, String serviceUuid, String characteristicUuid,
            OnReadCharacterListener listener) {
        enqueue(new Op(macAddress) {
            @Override
            boolean start(BluetoothGatt gatt) {
                BluetoothGattCharacteristic c = find(gatt, serviceUuid, characteristicUuid);
                // The read value comes back through onCharacteristicRead.
                return c != null && gatt.readCharacteristic(c);
            }

            @Override
            void done(boolean ok, byte[] value) {
                if (ok) {
                    listener.onSuccess(value);
                } else {
                    listener.onFail();
                }
            }
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String mac = gatt.getDevice().getAddress();
            main.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Being linked is not yet connected. The device counts only after
                    // onServicesDiscovered succeeds.
                    gatt.discoverServices();
                    return;
                }
                // Only a disconnect of the current GATT matters. Other states, and GATTs already
                // replaced, are ignored.
                if (newState != BluetoothProfile.STATE_DISCONNECTED || gatts.get(mac) != gatt) {
                    return;
                }
                // Read before release clears them. A device that was connected, or was
                // disconnected on request, reports onDisconnect. One that dropped before discovery
                // finished reports onConnectFaild.
                boolean wasConnected = connected.contains(mac);
                boolean manual = manualDisconnect.remove(mac);
                release(mac);
                if (connectListener == null) {
                    return;
                }
                if (wasConnected || manual) {
                    connectListener.onDisconnect(manual);
                } else {
                    connectListener.onConnectFaild();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String mac = gatt.getDevice().getAddress();
            main.post(() -> {
                // Skips a stale GATT or a repeated discovery on a device already connected.
                if (gatts.get(mac) != gatt || connected.contains(mac)) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    release(mac);
                    notifyConnectFailed();
                    return;
                }
                connected.add(mac);
                boolean firstConnect = everConnected.add(mac);
                if (connectListener != null) {
                    connectListener.onConnectSuccess(firstConnect);
                }
                // Starts operations queued while the device was connecting.
                next();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String mac = gatt.getDevice().getAddress();
            String uuid = characteristic.getUuid().toString();
            byte[] value = characteristic.getValue();
            // Copied before posting, so a later notification cannot change this value before the
            // main thread reads it. Null becomes an empty array.
            byte[] copy = value == null ? new byte[0] : value.clone();
            main.post(() -> {
                OnSubscribeListener listener = subscribers.get(mac + uuid.toLowerCase());
                if (listener != null) {
                    listener.onNotify(uuid, copy);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            // Copied for the same reason. A status other than GATT_SUCCESS makes the operation
            // fail.
            finish(status == BluetoothGatt.GATT_SUCCESS, value == null ? null : value.clone());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            finish(status == BluetoothGatt.GATT_SUCCESS, null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Write, descriptor, MTU and read completions all end the current operation through
            // finish.
            finish(status == BluetoothGatt.GATT_SUCCESS, null);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            finish(status == BluetoothGatt.GATT_SUCCESS, null);
        }
    };
}
