/*
 * Runs up to two Bluetooth LE GATT servers, one that serves a current-time characteristic and one
 * with a notify-only characteristic, and pushes notifications through the second. start reads a
 * bit mask, builds each service with makeCtsService or makeCansService, opens it with startServer,
 * and stores it in ctsServer or cansServer under that server's own lock. The callbacks answer
 * client requests: the time server builds a 10-byte time value on each read, and the notify server
 * stores descriptor writes and records devices that enable notifications. sendNotification uses
 * that state to notify one device or all recorded connected devices, and stopServer disconnects
 * clients and closes a given server.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.format.Time;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public final class GattServerManager {

    private static final String TAG = "[BLE]";
    private static final String CLASS_NAME = "BLEGattServer";

    public final Context context;
    public MessageSink gattHelper = new MessageSink();

    /**
     * The time server stays null until start opens it, and stays null if opening fails. It is
     * assigned under ctsLock, and the read callback takes the same lock before calling
     * sendResponse.
     */
    public BluetoothGattServer ctsServer = null;
    public final Object ctsLock = new Object();
    public BluetoothGattServer cansServer = null;
    public final Object cansLock = new Object();

    /**
     * This set holds the devices that wrote the exact enable-notification bytes to the notify
     * descriptor. Entries are added in onDescriptorWriteRequest and are not removed in this class;
     * sendNotification filters them by current connection state instead. All access synchronizes
     * on the set itself.
     */
    public final HashSet<BluetoothDevice> subscribedDevices = new HashSet<>();
    /**
     * These counters record start attempts per server. An attempt is counted even when startServer
     * returns null.
     */
    public int ctsStartCount = 0;
    public int cansStartCount = 0;
    /**
     * These counters are bumped by each onServiceAdded callback, whatever its status, and are
     * updated without a lock.
     */
    public int ctsServiceAddedCount = 0;
    public int cansServiceAddedCount = 0;

    public GattServerManager(Context context) {
        this.context = context;
    }

    /**
     * A server that is already open is left alone. A repeated call therefore opens only the
     * servers that are still null, including one whose earlier attempt failed. For example,
     * connMode 3 opens both servers, 1 only the time server, 2 only the notify server, and 0
     * neither.
     */
    public final void start(int connMode) {

        // ctsLock is held across creation and assignment, so two concurrent start calls cannot
        // both see null and open two time servers.
        synchronized (ctsLock) {
            if (ctsServer == null) {
                // bit 0: CTS server
                if ((connMode & 1) != 0) {
                    ctsStartCount++;
                    ctsServer = startServer(makeCtsService(), ctsCallback);
                }
            }
        }

        synchronized (cansLock) {
            if (cansServer == null) {
                // bit 1: CANS server
                if ((connMode & 2) != 0) {
                    cansStartCount++;
                    cansServer = startServer(makeCansService(), cansCallback);
                }
            }
        }
    }

    /**
     * Builds a primary service with one characteristic that clients may read and subscribe to; no
     * descriptor is attached here. It returns null if the characteristic cannot be added, and
     * startServer logs that null as a failure and opens nothing.
     */
    public final BluetoothGattService makeCtsService() {

        final String METHOD_NAME = "makeCTSService";

        BluetoothGattService service =
                new BluetoothGattService(BleUuids.ServiceUuids.CTS,
                        BluetoothGattService.SERVICE_TYPE_PRIMARY);

        final BluetoothGattCharacteristic characteristic =
                new BluetoothGattCharacteristic(
                        BleUuids.CharacteristicUuids.CURRENT_TIME,
                        BluetoothGattCharacteristic.PROPERTY_READ
                                | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ
                                | BluetoothGattCharacteristic.PERMISSION_WRITE);

        if (!service.addCharacteristic(characteristic)) {
            DebugLog.logDebug(TAG, CLASS_NAME, METHOD_NAME, DebugLog.eLogKind.M,
                    "BluetoothGattService.addCharacteristic failed");
            service = null;
        }

        return service;
    }

    /**
     * Builds a primary service whose notify-only characteristic carries the client configuration
     * descriptor that sendNotification checks later. The descriptor is attached to the
     * characteristic before the characteristic is added to the service, and a failure at either
     * step returns null.
     */
    public final BluetoothGattService makeCansService() {

        final String METHOD_NAME = "makeCANSService";

        BluetoothGattService service =
                new BluetoothGattService(BleUuids.ServiceUuids.CANS,
                        BluetoothGattService.SERVICE_TYPE_PRIMARY);

        final BluetoothGattDescriptor descriptor =
                new BluetoothGattDescriptor(BleUuids.DescriptorUuids.CLIENT_CHARACTERISTIC_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ
                                | BluetoothGattDescriptor.PERMISSION_WRITE);

        final BluetoothGattCharacteristic characteristic =
                new BluetoothGattCharacteristic(BleUuids.CharacteristicUuids.CANS_NOTIFY,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ
                                | BluetoothGattCharacteristic.PERMISSION_WRITE);

        if (!characteristic.addDescriptor(descriptor)) {
            DebugLog.logDebug(TAG, CLASS_NAME, METHOD_NAME, DebugLog.eLogKind.M,
                    "BluetoothGattCharacteristic.addDescriptor failed");
            service = null;
        } else if (!service.addCharacteristic(characteristic)) {
            DebugLog.logDebug(TAG, CLASS_NAME, METHOD_NAME, DebugLog.eLogKind.M,
                    "BluetoothGattService.addCharacteristic failed");
            service = null;
        }

        return service;
    }

    /**
     * Returns an open server that hosts the given service. It returns null when the service or
     * callback is null, when the system BluetoothManager is unavailable, when openGattServer
     * fails, or when addService reports false. start stores the result directly, so a null field
     * means that server is not running.
     */
    public final BluetoothGattServer startServer(BluetoothGattService service,
                                                 BluetoothGattServerCallback callback) {

        final String METHOD_NAME = "startServer";

        BluetoothGattServer server = null;

        if (service == null) {
            DebugLog.logDebug(TAG, CLASS_NAME, METHOD_NAME, DebugLog.eLogKind.M,
                    "BluetoothGattService is null");
        } else if (callback == null) {
            DebugLog.logDebug(TAG, CLASS_NAME, METHOD_NAME, DebugLog.eLogKind.M,
                    "BluetoothGattServerCallback is null");
        } else {
            final BluetoothManager manager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null) {
                DebugLog.logDebug(TAG, CLASS_NAME, METHOD_NAME, DebugLog.eLogKind.M,
                        "BluetoothManager is null");
            } else {
                server = manager.openGattServer(context, callback);
                if (server == null) {
                    DebugLog.logDebug(TAG, CLASS_NAME, METHOD_NAME, DebugLog.eLogKind.M,
                            "BluetoothManager.openGattServer failed");
                } else {
                    // If addService throws, the exception is logged and the server that was
                    // already opened is still returned.
                    try {
                        if (!server.addService(service)) {
                            DebugLog.logDebug(TAG, CLASS_NAME, METHOD_NAME, DebugLog.eLogKind.M,
                                    "BluetoothGattServer.addService failed");
                            server = null;
                        }
                    } catch (Exception e) {
                        DebugLog.logErrorThrowable(TAG, CLASS_NAME, METHOD_NAME, DebugLog.eLogKind.M, e, e.getMessage());
                    }
                }
            }
        }

        return server;
    }

    /**
     * Only read requests get a response here. The other handlers log the request and otherwise
     * leave it to the base class.
     */
    public final BluetoothGattServerCallback ctsCallback =
            new BluetoothGattServerCallback() {

                @Override
                public void onCharacteristicReadRequest(BluetoothDevice device,
                                                        int requestId,
                                                        int offset,
                                                        BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicReadRequest(device, requestId, offset, characteristic);

                    final String METHOD_NAME = "bluetoothGattServerCallbackCTS";
                    DebugLog.logVerbose(TAG, METHOD_NAME,
                            METHOD_NAME + ":onCharacteristicReadRequest",
                            DebugLog.eLogKind.M,
                            device.getAddress(), ",", requestId, ",", offset,
                            ",", characteristic.getUuid());

                    // android.text.format.Time gives a zero-based month and weekDay 0 for Sunday,
                    // which is why the code below adds 1 to month and remaps weekDay.
                    final Time time = new Time();
                    time.setToNow();
                    // Current time value: year (little endian), month, day, hour, minute, second,
                    // day of week (Sunday = 7), fractions, adjust reason
                    final byte[] response = new byte[10];
                    final int year = time.year;
                    // The year is split into a low byte and a high byte. For example, a year value
                    // of 300 gives 44 and 1, since 300 = 1 * 256 + 44.
                    response[0] = (byte) (year % 256);
                    response[1] = (byte) (year / 256);
                    response[2] = (byte) (time.month + 1);
                    response[3] = (byte) time.monthDay;
                    response[4] = (byte) time.hour;
                    response[5] = (byte) time.minute;
                    response[6] = (byte) time.second;
                    response[7] = (byte) time.weekDay;
                    // Time already gives Monday to Saturday as 1 to 6, so only Sunday (0) changes,
                    // to 7, which yields the 1-to-7 range.
                    if (response[7] == 0) {
                        response[7] = 7;
                    }
                    response[8] = 0;
                    response[9] = 0;

                    DebugLog.logVerbose(TAG, METHOD_NAME,
                            METHOD_NAME + ":onCharacteristicReadRequest",
                            DebugLog.eLogKind.M,
                            "response:", response);
                    // The full 10 bytes are sent whatever the offset is. ctsServer is read under
                    // the same lock that start uses to assign it.
                    synchronized (ctsLock) {
                        if (!ctsServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS,
                                offset, response)) {
                            DebugLog.logDebug(TAG, METHOD_NAME,
                                    METHOD_NAME + ":onCharacteristicReadRequest",
                                    DebugLog.eLogKind.M,
                                    "sendResponse failed");
                        }
                    }
                }

                // Writes to the time characteristic are only logged. The value is not stored, and
                // no response is sent from this handler.
                @Override
                public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                         BluetoothGattCharacteristic characteristic,
                                                         boolean preparedWrite,
                                                         boolean responseNeeded, int offset,
                                                         byte[] value) {

                    super.onCharacteristicWriteRequest(device, requestId, characteristic,
                            preparedWrite, responseNeeded, offset, value);

                    final String METHOD_NAME = "bluetoothGattServerCallbackCTS";
                    DebugLog.logVerbose(TAG, METHOD_NAME,
                            METHOD_NAME + ":onCharacteristicWriteRequest",
                            DebugLog.eLogKind.M,
                            device.getAddress(), ",", characteristic.getUuid(), ",",
                            Arrays.toString(value));
                }

                @Override
                public void onDescriptorReadRequest(BluetoothDevice device, int requestId,
                                                    int offset,
                                                    BluetoothGattDescriptor descriptor) {
                    super.onDescriptorReadRequest(device, requestId, offset, descriptor);

                    final String METHOD_NAME = "bluetoothGattServerCallbackCTS";
                    DebugLog.logVerbose(TAG, METHOD_NAME,
                            METHOD_NAME + ":onDescriptorReadRequest",
                            DebugLog.eLogKind.M,
                            device.getAddress(), ",", requestId, ",", offset, ",", descriptor.getUuid());
                }

                @Override
                public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                                     BluetoothGattDescriptor descriptor,
                                                     boolean preparedWrite, boolean responseNeeded,
                                                     int offset, byte[] value) {

                    super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite,
                            responseNeeded, offset, value);

                    final String METHOD_NAME = "bluetoothGattServerCallbackCTS";
                    DebugLog.logVerbose(TAG, METHOD_NAME,
                            METHOD_NAME + ":onDescriptorWriteRequest",
                            DebugLog.eLogKind.M,
                            device.getAddress(), ",", descriptor.getUuid());
                }

                @Override
                public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
                    super.onExecuteWrite(device, requestId, execute);

                    final String METHOD_NAME = "bluetoothGattServerCallbackCTS";
                    DebugLog.logVerbose(TAG, METHOD_NAME,
                            METHOD_NAME + ":onExecuteWrite",
                            DebugLog.eLogKind.M,
                            device.getAddress(), ",", requestId, ",", Boolean.TRUE);
                }

                @Override
                public void onMtuChanged(BluetoothDevice device, int mtu) {
                    super.onMtuChanged(device, mtu);

                    final String METHOD_NAME = "bluetoothGattServerCallbackCTS";
                    DebugLog.logVerbose(TAG, METHOD_NAME, METHOD_NAME + ":onMtuChanged",
                            DebugLog.eLogKind.M,
                            device.getAddress(), ",", mtu);
                }

                @Override
                public void onNotificationSent(BluetoothDevice device, int status) {
                    super.onNotificationSent(device, status);

                    final String METHOD_NAME = "bluetoothGattServerCallbackCTS";
                    DebugLog.logVerbose(TAG, METHOD_NAME, METHOD_NAME + ":onNotificationSent",
                            DebugLog.eLogKind.M,
                            device.getAddress(), ",", status);
                }

                @Override
                public void onServiceAdded(int status, BluetoothGattService service) {
                    super.onServiceAdded(status, service);

                    ctsServiceAddedCount += 1;
                    DebugLog.logVerbose(TAG, "bluetoothGattServerCallbackCTS",
                            "bluetoothGattServerCallbackCTS:onServiceAdded",
                            DebugLog.eLogKind.M,
                            service.getUuid(), ",", status);
                }

                @Override
                public void onConnectionStateChange(BluetoothDevice device, int status,
                                                    int newState) {
                    super.onConnectionStateChange(device, status, newState);
                }
            };

    /**
     * This callback answers descriptor reads and writes on the notify server and keeps
     * subscribedDevices up to date.
     */
    public final BluetoothGattServerCallback cansCallback =
            new BluetoothGattServerCallback() {

                @Override
                public void onConnectionStateChange(BluetoothDevice device, int status,
                                                    int newState) {
                    super.onConnectionStateChange(device, status, newState);

                    final String METHOD_NAME = "bluetoothGattServerCallbackCANS";
                    DebugLog.logVerbose(TAG, METHOD_NAME,
                            METHOD_NAME + ":onConnectionStateChange",
                            DebugLog.eLogKind.M,
                            device, ",", status, ",", newState);
                }

                @Override
                public void onDescriptorReadRequest(BluetoothDevice device, int requestId,
                                                    int offset,
                                                    BluetoothGattDescriptor descriptor) {
                    super.onDescriptorReadRequest(device, requestId, offset, descriptor);

                    final String METHOD_NAME = "bluetoothGattServerCallbackCANS";
                    DebugLog.logVerbose(TAG, METHOD_NAME,
                            METHOD_NAME + ":onDescriptorReadRequest",
                            DebugLog.eLogKind.M,
                            device.getAddress(), ",", requestId, ",", offset, ",", descriptor.getUuid());
                    // The reply carries the descriptor's stored value, which is whatever a client
                    // last wrote through onDescriptorWriteRequest. The descriptor is a single
                    // shared object, so every client reads the same value.
                    synchronized (cansLock) {
                        if (!cansServer.sendResponse(device, requestId,
                                BluetoothGatt.GATT_SUCCESS, offset, descriptor.getValue())) {
                            DebugLog.logDebug(TAG, METHOD_NAME,
                                    METHOD_NAME + ":onDescriptorReadRequest",
                                    DebugLog.eLogKind.M,
                                    "sendResponse failed");
                        }
                    }
                }

                @Override
                public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                                     BluetoothGattDescriptor descriptor,
                                                     boolean preparedWrite, boolean responseNeeded,
                                                     int offset, byte[] value) {

                    super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite,
                            responseNeeded, offset, value);

                    final String METHOD_NAME = "bluetoothGattServerCallbackCANS";
                    DebugLog.logVerbose(TAG, METHOD_NAME,
                            METHOD_NAME + ":onDescriptorWriteRequest",
                            DebugLog.eLogKind.M,
                            device.getAddress(), ",", descriptor.getUuid());

                    // A device is recorded only on an exact match with the enable-notification
                    // bytes. Writing the disable value or any other bytes neither adds the device
                    // nor removes one already recorded.
                    if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                        synchronized (subscribedDevices) {
                            subscribedDevices.add(device);
                        }
                    }

                    // The value is stored on the single shared descriptor. The latest write from
                    // any client therefore decides whether sendNotification proceeds for all
                    // devices.
                    descriptor.setValue(value);
                    // A response is sent only when the client asked for one, and it echoes the
                    // written bytes back with success status.
                    if (responseNeeded) {
                        synchronized (cansLock) {
                            if (!cansServer.sendResponse(device, requestId,
                                    BluetoothGatt.GATT_SUCCESS, offset, value)) {
                                DebugLog.logDebug(TAG, METHOD_NAME,
                                        METHOD_NAME + ":onDescriptorWriteRequest",
                                        DebugLog.eLogKind.M,
                                        "sendResponse failed");
                            }
                        }
                    }
                }

                @Override
                public void onNotificationSent(BluetoothDevice device, int status) {
                    super.onNotificationSent(device, status);

                    final String METHOD_NAME = "bluetoothGattServerCallbackCANS";
                    DebugLog.logVerbose(TAG, METHOD_NAME, METHOD_NAME + ":onNotificationSent",
                            DebugLog.eLogKind.M,
                            device.getAddress(), ",", status);
                }

                @Override
                public void onServiceAdded(int status, BluetoothGattService service) {
                    super.onServiceAdded(status, service);

                    cansServiceAddedCount += 1;
                    DebugLog.logVerbose(TAG, "bluetoothGattServerCallbackCANS",
                            "bluetoothGattServerCallbackCANS:onServiceAdded",
                            DebugLog.eLogKind.M,
                            service.getUuid(), ",", status);
                }
            };

    /**
     * Disconnects every device the system reports as connected over the GATT server profile, then
     * removes the services from the given server and closes it. A null argument does nothing. The
     * ctsServer and cansServer fields are not cleared here, and start opens a server only while
     * its field is null.
     */
    public final void stopServer(BluetoothGattServer server) {

        final String METHOD_NAME = "stopServer";

        if (server != null) {
            // cancel every connection to this GATT server
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

            if (bluetoothManager == null) {
                DebugLog.logDebug(TAG, CLASS_NAME, "cancelGattServerConnections", DebugLog.eLogKind.M,
                        "bluetoothManager is null");
            } else {

                // This list comes from the system and covers all GATT server connections, not only
                // the clients of the server passed in.
                final List<BluetoothDevice> devices =
                        bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);

                for (final BluetoothDevice d : devices) {
                    server.cancelConnection(d);
                }
            }
            // A NullPointerException from clearServices or close is logged and not rethrown to the
            // caller.
            try {
                server.clearServices();
                server.close();
            } catch (NullPointerException e) {
                DebugLog.logErrorThrowable(TAG, CLASS_NAME, METHOD_NAME, DebugLog.eLogKind.M, e, e.getMessage());
            }
        }
    }

    /**
     * Sets the given bytes on the notify characteristic, then notifies either the given device or
     * every subscribed device that is currently connected. The lookup runs from cansServer to the
     * service, then the characteristic, then the client configuration descriptor, and any missing
     * link is logged and nothing is sent. A null serviceUuid, charUuid or value is only logged.
     */
    public final void sendNotification(UUID serviceUuid, UUID charUuid, byte[] value,
                                       BluetoothDevice device) {
        final String METHOD_NAME = "sendNotification";

        if (serviceUuid == null || charUuid == null || value == null) {
            DebugLog.logDebug(TAG, CLASS_NAME, METHOD_NAME, DebugLog.eLogKind.M, "argument is null");
        } else {
            BluetoothGattCharacteristic characteristic = null;
            BluetoothGattService service = null;
            // cansLock is held only for this lookup and again around each notify call, never
            // across the whole method.
            synchronized (cansLock) {
                if (cansServer == null) {
                    DebugLog.logDebug(TAG, CLASS_NAME, "getNotifyCharacteristic", DebugLog.eLogKind.M,
                            "GattServer is stopped");
                } else {
                    service = cansServer.getService(serviceUuid);
                }
            }
            if (service != null) {
                characteristic = service.getCharacteristic(charUuid);
            }

            if (characteristic == null) {
                DebugLog.logDebug(TAG, CLASS_NAME, METHOD_NAME, DebugLog.eLogKind.M,
                        "BluetoothGattCharacteristic is null");
            } else {
                final BluetoothGattDescriptor descriptor =
                        characteristic.getDescriptor(BleUuids.DescriptorUuids.CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor == null) {
                    DebugLog.logDebug(TAG, CLASS_NAME, METHOD_NAME, DebugLog.eLogKind.M,
                            "BluetoothGattDescriptor is null");
                } else {

                    final byte[] desc = descriptor.getValue();
                    // Sending goes ahead unless the descriptor holds exactly the disable bytes. A
                    // descriptor value of null, or the enable value, both let the notification
                    // through.
                    if (!Arrays.equals(desc, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {

                        final BluetoothManager manager = (BluetoothManager)
                                context.getSystemService(Context.BLUETOOTH_SERVICE);

                        if (manager == null) {
                            DebugLog.logDebug(TAG, CLASS_NAME, METHOD_NAME, DebugLog.eLogKind.M,
                                    "bluetoothManager is null");
                        } else {
                            // The value is set before any notify call because
                            // notifyCharacteristicChanged sends the characteristic's current
                            // value. The false argument in those calls asks for a notification
                            // rather than an indication.
                            characteristic.setValue(value);

                            // A non-null device is notified directly, without checking whether it
                            // is subscribed or connected.
                            if (device != null) {
                                try {

                                    synchronized (cansLock) {
                                        cansServer.notifyCharacteristicChanged(device, characteristic, false);
                                    }

                                } catch (IllegalArgumentException | NullPointerException e) {
                                    DebugLog.logErrorThrowable(TAG, CLASS_NAME, METHOD_NAME, DebugLog.eLogKind.M, e,
                                            e.getMessage());
                                }
                            } else {
                                // subscribedDevices is held while cansLock is taken inside it. Any
                                // other code that nests these two locks needs the same order.
                                synchronized (subscribedDevices) {
                                    if (!subscribedDevices.isEmpty()) {
                                        for (final BluetoothDevice target : subscribedDevices) {
                                            final int status = manager.getConnectionState(target,
                                                    BluetoothProfile.GATT_SERVER);

                                            // Subscribed devices that are no longer connected are
                                            // skipped but stay in the set, so they are notified
                                            // again once they reconnect.
                                            if (status == BluetoothProfile.STATE_CONNECTED) {
                                                // A failure for one device is logged, and the loop
                                                // goes on to the remaining devices.
                                                try {

                                                    synchronized (cansLock) {
                                                        cansServer.notifyCharacteristicChanged(target, characteristic, false);
                                                    }

                                                } catch (IllegalArgumentException
                                                        | NullPointerException e) {
                                                    DebugLog.logErrorThrowable(TAG, CLASS_NAME, METHOD_NAME,
                                                            DebugLog.eLogKind.M, e,
                                                            e.getMessage());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
