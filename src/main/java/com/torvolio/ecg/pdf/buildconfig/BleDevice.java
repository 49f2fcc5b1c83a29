/*
 * Represents one remote BLE peripheral and drives its connection through a hierarchical state
 * machine that getStateMachine() builds on first use. Public calls such as connect(),
 * readCharacteristic() and writeDescriptor() become events issued on that machine, and the
 * returned ErrorCode depends on whether the machine accepts them. Platform callbacks from
 * gattCallback and from the two broadcast receivers arrive as posted events. The anonymous
 * EventHandler, TimedEventHandler, ConditionGuard and IntProvider fields are the entry and exit
 * actions, do-activities, guards and timeouts those transitions use. Results reach the app on a
 * per-device HandlerThread through deviceStateCallback and gattListener. Most guards and timeouts
 * read the settings bundle, which is copied from DEFAULT_SETTINGS and reset to it each time the
 * device returns to DISCONNECTED, while the static bond counters are shared by every instance.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.PriorityQueue;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * 投影单个外设(Remote BLE Device)
 */
public class BleDevice {
    /**
     * Keyed by Bluetooth address and consulted by createBleDevice() before it builds an instance,
     * so repeated calls for one address return the object already cached; 20 is passed as its size
     * argument.
     */
    public static final jp.co.ixdadex.healthcare.communicationlibrary.utility.WeakReferenceCache<String, BleDevice> DEVICE_CACHE = new jp.co.ixdadex.healthcare.communicationlibrary.utility.WeakReferenceCache<>(20);
    /**
     * Filled once by the static block and changed afterwards only through setDefaultSettings(),
     * which keeps its key set fixed. Every instance starts from a copy, and
     * disconnectCleanupAction takes a fresh copy at the end of each session, so a change here
     * reaches later sessions of all devices.
     */
    public static final Bundle DEFAULT_SETTINGS;
    /**
     * Set by bondCountAction when sBondAttemptCount exceeds bleCallCreateBondLimit. Once it is
     * true, bondWaitCondition lets CALL_CONNECT_API go on to CONNECT_GATT without waiting for
     * EVT_BONDED. Because the field is static, one device's failed attempts also change how every
     * other device connects.
     */
    public static boolean sBondRequested;
    /**
     * Counts how many times BRANCH_CREATE_BOND took the create-bond path, across all devices.
     * createBondCountAction increments it and resetBondCountAction clears it on
     * EVT_GATT_CONNECTED. With the default limit 5, six entries without a GATT connection bring it
     * to 6, and the seventh CALL_CONNECT_API entry finds 6 > 5 and sets sBondRequested.
     */
    public static int sBondAttemptCount;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis(), used only to time how long after
     * the GATT connect a disconnect happens. notifyState sets it back to 0 each time it handles
     * DISCONNECTED.
     */
    public static long sLastAttemptMillis;
    // Gatt 通信の各種 Callback 通知用ハンドラ
    public Handler callbackHandler;
    /**
     * Replays the most recent GATT request with its original arguments. setRetryAction() stores it
     * after each request, and retryGattAction runs it on TIMEOUT_GATT_CALLBACK or
     * EVT_INSUFFICIENT_ENC_AUTH. Entering WAIT_REQUEST clears it, so a request that has completed
     * is not replayed.
     */
    public Runnable retryAction;
    /**
     * Guarded by callbackLock. Null or empty means checkServices() accepts any discovered service
     * set. disconnectCleanupAction sets it to null, so only the three-argument connect() supplies
     * checkers, and they last for one session.
     */
    public ArrayList<UuidFilter> serviceCheckers = new ArrayList<>();  // connect()時に設定された Service Validator
    /**
     * Serializes serviceCheckers between connect() on the caller's thread and checkServices()
     * during service checking.
     */
    public final Object callbackLock = new Object();
    /**
     * connectStartAction replaces it with a new BleTrackingData on every CMD_CONNECT. It is null
     * until the first connect, so the receivers, gattCallback and the tracking actions all expect
     * a session to have started.
     */
    public BleTrackingData statistics = null;
    /**
     * Copied into the tracking peripheral info when DISCONNECTED is reported. createBleDevice()
     * sets it only on a newly built instance, and only when its startTime argument is non-zero.
     */
    public long startTime = 0L;
    /**
     * Moved into the tracking record when DISCONNECTED is reported and then set to null, so each
     * value is reported at most once.
     */
    public String pendingPin = null;
    /**
     * Counts successful scan hits for this address during one connect. connectStartAction resets
     * it, and it is copied into each trial and into the final connect result.
     */
    public long advertiseCount = 0L;
    /**
     * Receives state changes from notifyState on callbackHandler. Reads and writes go through
     * stateLock, so setOnDeviceStateChangeCallback() can swap it while a report is pending.
     */
    public BleEventAdapter deviceStateCallback = null;
    /**
     * Guards deviceStateCallback only. It is separate from listenerLock, so a slow state callback
     * does not block data callbacks.
     */
    public final Object stateLock = new Object();
    // 外部に対する各種 Callback の実装
    public GattCallback gattListener = null;
    /**
     * Guards gattListener. Every listener call is made while holding it, so a listener that blocks
     * also delays setGattCallback().
     */
    public final Object listenerLock = new Object();
    /**
     * The mode passed to connect(); connectStartAction overwrites it on each CMD_CONNECT. Modes 0
     * and 1 change how removeBondCondition, servicesReadyCondition and refreshGattAction decide,
     * and the value is copied into the tracking result.
     */
    public int connectMode = 1;
    /**
     * The connect timeout from connect(), already converted to milliseconds. For example,
     * connect(mode, 20) stores 20000. connectRetryProvider turns 0 into -1 for
     * TIMEOUT_GATT_CONNECT.
     */
    public int connectRetryLimit = 0;
    /**
     * Services from the latest discovery, wrapped as BleService. The synchronized wrapper covers
     * only single calls, so iteration and check-then-act sequences lock the list object itself, as
     * getServices() and servicesReadyCondition do.
     */
    public final List<BleService> gattServices = Collections.synchronizedList(new ArrayList<>());
    /**
     * Matches only the adapter STATE_CHANGED action added in the constructor. connectStartAction
     * registers it and disconnectCleanupAction unregisters it.
     */
    public final IntentFilter stateFilter = new IntentFilter();
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            // Integer.MIN_VALUE is the value when the extra is missing; it matches neither branch,
            // so such a broadcast is ignored.
            int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
            BleDevice device = BleDevice.this;
            DebugLog.logVerbose("[BLE]", device.tag, "mBluetoothStateReceiver:onReceive", DebugLog.eLogKind.M, device.address, ",", state);
            // Adapter states 10 and 13 are BluetoothAdapter.STATE_OFF and STATE_TURNING_OFF, and
            // both end the session. aclState is cleared before the event is posted, so
            // connectWaitCondition and the disconnect loop in bondingConditionAction both see the
            // link as down.
            if (state == 10 || state == 13) {
                BleDevice target = BleDevice.this;
                target.aclState = 0;
                BleDevice.postEvent(target, "EVT_BLUETOOTH_OFF",
                        new Object[]{ResultFactory2.error(2, "CBManagerStatePowerOff BLEDevice.mBluetoothStateReceiver:onReceive")});
            }
        }
    };
    public final IntentFilter deviceFilter = new IntentFilter();
    public final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // The filter receives these actions for every remote device, so the broadcast is acted
            // on only when its device address equals this instance's address, compared without
            // regard to case.
            if (device != null && device.getAddress() != null
                    && device.getAddress().equalsIgnoreCase(BleDevice.this.address)) {
                String action = intent.getAction();
                String messageTag = BleDevice.this.tag;
                DebugLog.eLogKind msgKind = DebugLog.eLogKind.M;
                DebugLog.logVerbose("[BLE]", messageTag, "mDeviceStateReceiver:onReceive", msgKind, action);
                // Bond states 10, 11 and 12 are BluetoothDevice.BOND_NONE, BOND_BONDING and
                // BOND_BONDED. Each is counted on the current trial when one exists and becomes
                // the event that the bonding sub-states in getStateMachine() wait for. Any other
                // value is ignored.
                if (action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                    int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE);
                    DebugLog.logVerbose("[BLE]", BleDevice.this.tag, "mDeviceStateReceiver:onReceive", msgKind, "bondState=", bondState);
                    switch (bondState) {
                        case 10: {
                            BleTrackingData.Trial trial = BleDevice.this.statistics.currentTrial;
                            if (trial != null) {
                                trial.notifications.bondStateNone += 1L;
                            }
                            BleDevice.postEvent(BleDevice.this, "EVT_BONDED_NONE", new Object[0]);
                            break;
                        }
                        case 11: {
                            BleTrackingData.Trial trial = BleDevice.this.statistics.currentTrial;
                            if (trial != null) {
                                trial.notifications.bonding += 1L;
                            }
                            BleDevice.postEvent(BleDevice.this, "EVT_BONDING", new Object[0]);
                            break;
                        }
                        case 12: {
                            BleTrackingData.Trial trial = BleDevice.this.statistics.currentTrial;
                            if (trial != null) {
                                trial.notifications.bonded += 1L;
                            }
                            BleDevice.postEvent(BleDevice.this, "EVT_BONDED", new Object[0]);
                            break;
                        }
                        default:
                            break;
                    }
                } else if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                    BleTrackingData.Trial trial = BleDevice.this.statistics.currentTrial;
                    if (trial != null) {
                        trial.notifications.aclConnected += 1L;
                    }
                    // 2 marks the ACL link as up. connectWaitCondition and the disconnect loop in
                    // bondingConditionAction only test whether the value is 0.
                    BleDevice.this.aclState = 2;
                    BleDevice.postEvent(BleDevice.this, "EVT_ACL_CONNECTED", new Object[0]);
                } else if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                    BleTrackingData.Trial trial = BleDevice.this.statistics.currentTrial;
                    if (trial != null) {
                        trial.notifications.aclDisconnected += 1L;
                    }
                    // Cleared before the event is posted, so the disconnect loop in
                    // bondingConditionAction stops at its next 500 ms check.
                    BleDevice.this.aclState = 0;
                    BleDevice.postEvent(BleDevice.this, "EVT_ACL_DISCONNECTED",
                            new Object[]{ResultFactory2.error(6, "ConnectError BLEDevice.mDeviceStateReceiver:onReceive")});
                } else if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
                    BleTrackingData.Trial trial = BleDevice.this.statistics.currentTrial;
                    if (trial != null) {
                        trial.notifications.pairingRequest += 1L;
                    }
                    // Posted before the request is answered. In CREATE_BOND this event sets
                    // bondingStarted, which holds the bonded timeout back.
                    BleDevice.postEvent(BleDevice.this, "EVT_SHOW_PAIRING_DIALOG", new Object[0]);
                    // -1 is returned when the extra is missing; it takes neither the PIN branch
                    // nor the passkey branch and falls into the confirmation branch.
                    int pairingVariant = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT", -1);
                    DebugLog.logVerbose("[BLE]", BleDevice.this.tag, "mDeviceStateReceiver:onReceive", msgKind,
                            "EXTRA_PAIRING_VARIANT=", pairingVariant);
                    boolean autoPairFlag;
                    boolean autoSetPinFlag;
                    String blePinCode;
                    // Both flags and the PIN are read together under settingsLock, so a
                    // CMD_SET_DEVICE_PARAMETER applied at the same moment cannot mix old and new
                    // values.
                    synchronized (BleDevice.this.settingsLock) {
                        autoPairFlag = BleDevice.this.settings.getBoolean("bleAutoPairFlag");
                        autoSetPinFlag = BleDevice.this.settings.getBoolean("bleAutoSetPinFlag");
                        blePinCode = BleDevice.this.settings.getString("blePinCode");
                    }
                    // Variant 0 (PAIRING_VARIANT_PIN) is answered with setPin, variant 1
                    // (PAIRING_VARIANT_PASSKEY) with setPasskey, and every other variant with
                    // setPairingConfirmation when bleAutoPairFlag is set. A null or empty PIN, or
                    // bleAutoSetPinFlag false, leaves the PIN and passkey cases unanswered by this
                    // code.
                    if (pairingVariant != 0) {
                        if (pairingVariant != 1) {
                            if (autoPairFlag) {
                                try {
                                    BleDevice.this.gattManager.setPairingConfirmation();
                                    BleTrackingData.Trial current = BleDevice.this.statistics.currentTrial;
                                    if (current != null) {
                                        current.apiCalls.setPairingConfirmation += 1L;
                                    }
                                } catch (SecurityException e) {
                                    // A SecurityException from a pairing call is logged and
                                    // swallowed, so the receiver returns normally and the state
                                    // machine carries on waiting for bond broadcasts.
                                    DebugLog.logErrorThrowable("[BLE]", BleDevice.this.tag, "mDeviceStateReceiver:onReceive",
                                            DebugLog.eLogKind.SE, e, e.getMessage());
                                }
                            }
                        } else {
                            try {
                                if (autoSetPinFlag && blePinCode != null && !blePinCode.equals("")) {
                                    BleDevice.this.gattManager.setPasskey(blePinCode);
                                    BleTrackingData.Trial current = BleDevice.this.statistics.currentTrial;
                                    if (current != null) {
                                        current.apiCalls.setPasskey += 1L;
                                    }
                                }
                            } catch (SecurityException e) {
                                DebugLog.logErrorThrowable("[BLE]", BleDevice.this.tag, "mDeviceStateReceiver:onReceive",
                                        DebugLog.eLogKind.SE, e, e.getMessage());
                            }
                        }
                    } else {
                        try {
                            if (autoSetPinFlag && blePinCode != null && !blePinCode.equals("")) {
                                BleDevice.this.gattManager.setPin(blePinCode);
                                BleTrackingData.Trial current = BleDevice.this.statistics.currentTrial;
                                if (current != null) {
                                    current.apiCalls.setPin += 1L;
                                }
                            }
                        } catch (SecurityException e) {
                            DebugLog.logErrorThrowable("[BLE]", BleDevice.this.tag, "mDeviceStateReceiver:onReceive",
                                    DebugLog.eLogKind.SE, e, e.getMessage());
                        }
                    }
                }
            }
        }
    };
    /**
     * Turns GATT client callbacks into state machine events. Connection and discovery callbacks
     * use postEvent(), which logs the outcome, while data callbacks use sendEvent(). Every data
     * callback first maps the platform object back to this device's BleQuery or BleCommand wrapper
     * by service and UUID.
     */
    public final BleGattClientCallback gattCallback = new BleGattClientCallback() {
        @Override
        public final void onConnectionStateChange(BluetoothGatt gatt, BluetoothDevice device, int status, int newState) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Any non-zero status is treated as a disconnect, whatever newState says. The status
            // is kept both in the trial's list and as the result's gattStatusCode, so the final
            // record shows the last failing status.
            if (status != 0) {
                BleTrackingData.Trial trial = owner.statistics.currentTrial;
                if (trial != null) {
                    trial.error.gattStatusCodes.add(Integer.valueOf(status));
                }
                BleDevice target = BleDevice.this;
                target.statistics.result.gattStatusCode = status;
                BleDevice.postEvent(target, "EVT_GATT_DISCONNECTED",
                        new Object[]{ResultFactory2.error(6, "ConnectError BLEDevice.mDrvCallbacks:onConnectionStateChange")});
                return;
            }
            // With status 0, only newState 2 (STATE_CONNECTED) and 0 (STATE_DISCONNECTED) raise
            // events, so the intermediate connecting and disconnecting states are ignored.
            if (newState != 0) {
                if (newState == 2) {
                    BleDevice.postEvent(owner, "EVT_GATT_CONNECTED", new Object[]{ResultFactory2.result(0)});
                }
            } else {
                BleDevice.postEvent(owner, "EVT_GATT_DISCONNECTED",
                        new Object[]{ResultFactory2.error(6,
                        "CBPeripheralStateDisconnected BLEDevice.mDrvCallbacks:onConnectionStateChange")});
            }
        }

        @Override
        public final void onServicesDiscovered(int status) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // The services are not copied here. EVT_DISCOVERED_SERVICES moves DISCOVER_SERVICES to
            // WAIT_AFTER_DISCOVER_SERVICES, and that state's entry action reads them from the
            // client.
            if (status == 0) {
                BleDevice.postEvent(owner, "EVT_DISCOVERED_SERVICES", new Object[0]);
            } else {
                DebugLog.logInfo("[BLE]", logTag, "mDrvCallbacks:onServicesDiscovered", DebugLog.eLogKind.M, "0x",
                        Integer.toHexString(status));
                BleDevice target = BleDevice.this;
                BleDevice.postEvent(target, "EVT_GATT_ERROR", new Object[]{target.gattErrorResult(status, "ServicesDiscoveredResult")});
            }
        }

        @Override
        public final void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
            // A write whose characteristic cannot be matched cancels the connection with error 35.
            // Statuses 15 and 5 are BluetoothGatt's insufficient-encryption and
            // insufficient-authentication codes; they become EVT_INSUFFICIENT_ENC_AUTH with no
            // payload, which retryGattAction answers by replaying the stored request. Every other
            // status, failures included, is delivered as a normal write result through
            // gattErrorResult().
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            BleQuery query = BleDevice.findCharacteristic(owner, characteristic);
            if (query == null) {
                DebugLog.logDebug("[BLE]", BleDevice.this.tag, "mDrvCallbacks:onCharacteristicWrite", DebugLog.eLogKind.M, query);
                BleDevice.sendEvent(BleDevice.this, "CMD_CONNECT_CANCEL",
                        new Object[]{ResultFactory2.error(35, "BleCharacteristicIsNULL BLEDevice.mDrvCallbacks:onCharacteristicWrite")});
            } else if (status != 15 && status != 5) {
                BleDevice target = BleDevice.this;
                BleDevice.sendEvent(target, "EVT_ON_WRITE_CHARACTERISTIC", new Object[]{query, target.gattErrorResult(status, "CharacteristicWriteResult")});
            } else {
                DebugLog.logInfo("[BLE]", BleDevice.this.tag, "mDrvCallbacks:onCharacteristicWrite", DebugLog.eLogKind.M,
                        "INSUFFICIENT Error:", status);
                BleDevice.sendEvent(BleDevice.this, "EVT_INSUFFICIENT_ENC_AUTH", new Object[0]);
            }
        }

        @Override
        public final void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            BleQuery query = BleDevice.findCharacteristic(owner, characteristic);
            byte[] value;
            // The value comes from the wrapper's getValue(), not from the callback arguments. A
            // missing wrapper or a null value cancels the connection instead of reporting an empty
            // read.
            if (query != null) {
                value = query.getValue();
            } else {
                value = null;
            }
            if (query != null && value != null) {
                // 15 and 5 are the insufficient-encryption and insufficient-authentication
                // statuses. As in onCharacteristicWrite, they are turned into a replay request
                // rather than a read result.
                if (status != 15 && status != 5) {
                    BleDevice target = BleDevice.this;
                    BleDevice.sendEvent(target, "EVT_ON_READ_CHARACTERISTIC",
                            new Object[]{query, value, target.gattErrorResult(status, "CharacteristicReadResult")});
                } else {
                    DebugLog.logInfo("[BLE]", BleDevice.this.tag, "mDrvCallbacks:onCharacteristicRead", DebugLog.eLogKind.M,
                            "INSUFFICIENT Error:", status);
                    BleDevice.sendEvent(BleDevice.this, "EVT_INSUFFICIENT_ENC_AUTH", new Object[0]);
                }
            } else {
                DebugLog.logDebug("[BLE]", BleDevice.this.tag, "mDrvCallbacks:onCharacteristicRead", DebugLog.eLogKind.M, query, ",", value);
                BleDevice.sendEvent(BleDevice.this, "CMD_CONNECT_CANCEL",
                        new Object[]{ResultFactory2.error(35,
                        "BleCharacteristicIsNULLOrError BLEDevice.mDrvCallbacks:onCharacteristicRead")});
            }
        }

        @Override
        public final void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            BleQuery query = BleDevice.findCharacteristic(owner, characteristic);
            byte[] value;
            if (query != null) {
                value = query.getValue();
            } else {
                value = null;
            }
            if (query != null && value != null) {
                BleDevice target = BleDevice.this;
                // Notifications always carry the success result that gattErrorResult() gives for
                // status 0, so nothing is added to the tracking error lists.
                BleDevice.sendEvent(target, "EVT_ON_CHARACTERISTIC_CHANGED",
                        new Object[]{query, value, target.gattErrorResult(0, "CharacteristicChangedResult")});
            } else {
                DebugLog.logDebug("[BLE]", BleDevice.this.tag, "mDrvCallbacks:onCharacteristicChanged", DebugLog.eLogKind.M, query, ",",
                        value);
                BleDevice.sendEvent(BleDevice.this, "CMD_CONNECT_CANCEL",
                        new Object[]{ResultFactory2.error(35,
                        "BleCharacteristicIsNULLOrError BLEDevice.mDrvCallbacks:onCharacteristicChanged")});
            }
        }

        @Override
        public final void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Descriptors are matched by service, characteristic and descriptor UUID together, and
            // the value again comes from the wrapper. A failed match or a null value cancels the
            // connection, as for characteristic reads.
            BleCommand command = BleDevice.findDescriptor(owner, descriptor);
            byte[] value;
            if (command != null) {
                value = command.getValue();
            } else {
                value = null;
            }
            if (command != null && value != null) {
                if (status != 15 && status != 5) {
                    BleDevice target = BleDevice.this;
                    BleDevice.sendEvent(target, "EVT_ON_READ_DESCRIPTOR", new Object[]{command, value, target.gattErrorResult(status, "DescriptorReadResult")});
                } else {
                    DebugLog.logInfo("[BLE]", BleDevice.this.tag, "mDrvCallbacks:onDescriptorRead", DebugLog.eLogKind.M,
                            "INSUFFICIENT Error:", status);
                    BleDevice.sendEvent(BleDevice.this, "EVT_INSUFFICIENT_ENC_AUTH", new Object[0]);
                }
            } else {
                DebugLog.logDebug("[BLE]", BleDevice.this.tag, "mDrvCallbacks:onDescriptorRead", DebugLog.eLogKind.M, command, ", ", value);
                BleDevice.sendEvent(BleDevice.this, "CMD_CONNECT_CANCEL",
                        new Object[]{ResultFactory2.error(35, "BleDescriptorIsNULLOrError BLEDevice.mDrvCallbacks:onDescriptorRead")});
            }
        }

        @Override
        public final void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            BleCommand command = BleDevice.findDescriptor(owner, descriptor);
            // Unlike reads, a write needs only the wrapper; its value is not checked.
            if (command == null) {
                DebugLog.logDebug("[BLE]", BleDevice.this.tag, "mDrvCallbacks:onDescriptorWrite", DebugLog.eLogKind.M, command);
                BleDevice.sendEvent(BleDevice.this, "CMD_CONNECT_CANCEL",
                        new Object[]{ResultFactory2.error(35, "BleDescriptorIsNULL BLEDevice.mDrvCallbacks:onDescriptorWrite")});
            } else if (status != 15 && status != 5) {
                BleDevice target = BleDevice.this;
                BleDevice.sendEvent(target, "EVT_ON_WRITE_DESCRIPTOR", new Object[]{command, target.gattErrorResult(status, "DescriptorWriteResult")});
            } else {
                DebugLog.logInfo("[BLE]", BleDevice.this.tag, "mDrvCallbacks:onDescriptorWrite", DebugLog.eLogKind.M,
                        "INSUFFICIENT Error:", status);
                BleDevice.sendEvent(BleDevice.this, "EVT_INSUFFICIENT_ENC_AUTH", new Object[0]);
            }
        }

        @Override
        public final void onMtuChanged(int mtu, int status) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // MTU results skip the wrapper lookup, so they never cancel the connection. A non-zero
            // status still goes into the tracking data through gattErrorResult().
            BleDevice.sendEvent(owner, "EVT_ON_MTU_CHANGED", new Object[]{mtu, BleDevice.this.gattErrorResult(status, "MTUChangedResult")});
        }
    };
    /**
     * This device's copy of DEFAULT_SETTINGS. updateSettingsAction writes into it under
     * settingsLock, and disconnectCleanupAction replaces it with a fresh copy when a session ends.
     */
    public Bundle settings = BundleUtil.copy(BleDevice.DEFAULT_SETTINGS);
    public final Object settingsLock = new Object();
    /**
     * Counts the failed bond rounds in the current WAIT_CREATE_BOND; entering that state resets
     * it. retryBondCondition compares it with bleCallCreateBondLimitRetry.
     */
    public int bondAttempts = 0;
    /**
     * True once EVT_BONDING or EVT_SHOW_PAIRING_DIALOG is seen after the latest createBond call.
     * disconnectAction clears it before each call, and notConnectingCondition lets the bonded
     * timeout proceed only while it is false.
     */
    public boolean bondingStarted = false;
    /**
     * Public state code returned by getState(): 16 disconnected, 32 connecting, 48 connected and
     * 64 disconnecting. Only stateNotifyAction changes it.
     */
    public int stateCode = 16;
    /**
     * The most recent failure recorded by postEventMessage, each one chained to the one before it.
     * notifyState reports it when DISCONNECTED is reached, and connectStartAction clears it.
     */
    public ErrorCode lastResult = null;
    /**
     * HIGH for the first manager queue request of a connect and LOW for the requests of later
     * retries. addDeviceAction lowers it after dispatching, and connectStartAction raises it
     * again.
     */
    public PriorityQueue.Priority connectPriority = PriorityQueue.Priority.HIGH;
    /**
     * Connect retries in this session, incremented on entry to DISCONNECTING_FOR_RETRY.
     * unstableRetryCondition allows another retry while the count is below
     * bleUnstableConnectionRetryCount.
     */
    public int unstableRetryCount = 0;
    /**
     * 0 when the ACL link is down and 2 after ACL_CONNECTED or on entry to GATT_CONNECTED. No
     * other value is assigned.
     */
    public int aclState = 0;
    /**
     * Discovery failures that led to a retry in this session. From 1 upward the discover timeout
     * doubles, and at exactly 1 in mode 1 removeBondCondition removes the bond before the next
     * attempt.
     */
    public int discoverRetryCount = 0;
    /**
     * True only until DISCONNECTED is first handled, so the machine's initial entry sends no
     * ACTION_DEVICE_DISCONNECTED broadcast and writes no end time. Every DISCONNECTED handling
     * clears it, so later sessions do broadcast.
     */
    public boolean disconnectFlag = true;
    public StateMachine stateMachine = null;
    public CompositeState stateDisconnected = null;
    public CompositeState stateConnecting = null;
    public CompositeState stateConnected = null;
    public CompositeState stateDisconnecting = null;
    /**
     * The last top-level state seen by stateNotifyAction. A change is reported only when both the
     * old and the new state are known and differ, so the first entry after the machine starts is
     * never reported.
     */
    public CompositeState currentState = null;
    public final EventHandler stateNotifyAction = new EventHandler() {
        // Runs on callbackHandler. It holds stateLock while calling out, and a null callback only
        // logs.
        private void notifyState(int oldStateCode, int newStateCode, ErrorCode result) {
            synchronized (BleDevice.this.stateLock) {
                BleDevice owner = BleDevice.this;
                BleEventAdapter callback = owner.deviceStateCallback;
                if (callback != null) {
                    callback.onStateChanged(oldStateCode, newStateCode, -1, result);
                } else {
                    DebugLog.logInfo("[BLE]", owner.tag, "notifyState", DebugLog.eLogKind.M,
                            "mOnDeviceStateChangeCallback is null");
                }
            }
        }

        @Override
        public final void handle(Object event, Object... extras) {
            // Runs as the entry action of all four top-level states. It finds which one is active,
            // updates stateCode and the timing fields, sends a local broadcast, and posts the old
            // and new codes to deviceStateCallback when the state actually changed.
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            int oldStateCode = owner.stateCode;
            // Only DISCONNECTED replaces this success result, using lastResult. That may be null
            // for a session that ended with no recorded failure, in which case the report carries
            // null.
            ErrorCode result = ResultFactory2.result(0);
            CompositeState newState;
            if (BleDevice.this.stateDisconnected.isActive()) {
                BleDevice device = BleDevice.this;
                newState = device.stateDisconnected;
                device.stateCode = 16;
                if (!device.disconnectFlag) {
                    LocalBroadcastManager.getInstance(device.context).sendBroadcast(new Intent("ACTION_DEVICE_DISCONNECTED"));
                    BleDevice.this.statistics.timing.endMs = System.nanoTime() / 1000000L;
                }
                BleDevice target = BleDevice.this;
                target.disconnectFlag = false;
                ErrorCode previous = target.lastResult;
                // Reclassifies a drop that comes 25 to 35 whole seconds after GATT connected. This
                // applies when previous.getCode() equals ResultFactory2.result(6).getCode(), and the result
                // then becomes error 37. sLastAttemptMillis is set on EVT_GATT_CONNECTED. A
                // disconnect 29900 ms later gives 29900 / 1000 = 29, inside the window. 35999 ms
                // still gives 35, while 36000 ms falls outside. If sLastAttemptMillis is 0,
                // elapsed is the whole epoch in seconds and never matches.
                if (previous != null && previous.getCode() == ResultFactory2.result(6).getCode()) {
                    long elapsedSec = (System.currentTimeMillis() - BleDevice.sLastAttemptMillis) / 1000L;
                    if (25L <= elapsedSec && elapsedSec <= 35L) {
                        BleDevice.this.lastResult = ResultFactory2.error(37, "BLEDevice.notifyState.callback disconnectAfter25-35sec");
                    }
                }
                // Cleared so the next session's disconnect is timed only from its own GATT
                // connect.
                BleDevice.sLastAttemptMillis = 0L;
                result = BleDevice.this.lastResult;
            } else if (BleDevice.this.stateConnecting.isActive()) {
                // Timing fields use System.nanoTime() divided by 1,000,000: a monotonic
                // millisecond clock that compares only with other values from the same clock, not
                // with wall-clock time.
                BleDevice.this.statistics.timing.connectingMs = System.nanoTime() / 1000000L;
                BleDevice device = BleDevice.this;
                newState = device.stateConnecting;
                device.stateCode = 32;
                LocalBroadcastManager.getInstance(device.context).sendBroadcast(new Intent("ACTION_DEVICE_CONNECTING"));
            } else if (BleDevice.this.stateConnected.isActive()) {
                BleDevice.this.statistics.timing.connectedMs = System.nanoTime() / 1000000L;
                BleDevice device = BleDevice.this;
                newState = device.stateConnected;
                device.stateCode = 48;
                LocalBroadcastManager.getInstance(device.context).sendBroadcast(new Intent("ACTION_DEVICE_CONNECTED"));
            } else if (BleDevice.this.stateDisconnecting.isActive()) {
                BleDevice.this.statistics.timing.endMs = System.nanoTime() / 1000000L;
                BleDevice device = BleDevice.this;
                newState = device.stateDisconnecting;
                device.stateCode = 64;
                LocalBroadcastManager.getInstance(device.context).sendBroadcast(new Intent("ACTION_DEVICE_DISCONNECTING"));
            } else {
                newState = null;
            }
            BleDevice device = BleDevice.this;
            CompositeState previousState = device.currentState;
            // Re-entering the same top-level state updates stateCode and sends the broadcast again
            // but makes no callback.
            if (previousState != null && newState != null && previousState != newState) {
                DebugLog.logVerbose("[BLE]", device.tag, "notifyState", DebugLog.eLogKind.M, device.stateCode, " <- ", oldStateCode);
                BleDevice target = BleDevice.this;
                int newStateCode = target.stateCode;
                // Only the report of a finished session carries the tracking record. The result
                // receives the context and a record built from this session's statistics, and
                // pendingPin is cleared at the same time so it is reported once.
                if (target.stateDisconnected.isActive() && result != null) {
                    result.setContext(BleDevice.this.context);
                    BleDevice holder = BleDevice.this;
                    BleTrackingData tracking = holder.statistics;
                    BleTrackingData.ConnectResult trackingResult = tracking.result;
                    trackingResult.connectionResult = result;
                    trackingResult.mode = holder.connectMode;
                    BleTrackingData.PeripheralInfo peripheral = tracking.peripheral;
                    peripheral.startTime = holder.startTime;
                    peripheral.pendingPin = holder.pendingPin;
                    holder.pendingPin = null;
                    trackingResult.advertise = holder.advertiseCount;
                    result.setCallback(tracking.buildRecord(), "ble");
                }
                ErrorCode finalResult = result;
                // The old and new codes and the result are captured now because the callback runs
                // later on callbackHandler, when stateCode may already hold another value.
                BleDevice.this.callbackHandler.post(() -> notifyState(oldStateCode, newStateCode, finalResult));
            }
            // Updated even when newState is null, so an unrecognized state also resets the
            // comparison used on the next entry.
            BleDevice.this.currentState = newState;
        }
    };
    public final EventHandler updateSettingsAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class[]{Bundle.class}, extras)) {
                return;
            }
            Bundle params = (Bundle) extras[0];
            // The merge works on a copy, and only keys already present in settings are copied
            // back, so unknown keys are dropped. For example, a bundle holding blePinCode and
            // bleEnableTracking changes only blePinCode here. A bundle that does not match the
            // expected extras is ignored.
            Bundle merged = jp.co.ixdadex.healthcare.communicationlibrary.utility.BundleUtils.merge(BundleUtil.copy(BleDevice.this.settings), params,
                    Boolean.FALSE, Boolean.TRUE);
            synchronized (BleDevice.this.settingsLock) {
                Bundle current = BleDevice.this.settings;
                current.putAll(BundleUtil.extract(merged, current.keySet()));
            }
        }
    };
    public final EventHandler addDeviceAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            BleManager manager = BleManager.getInstance(owner.context);
            BleDevice device = BleDevice.this;
            PriorityQueue.Priority priority = device.connectPriority;
            // Entry of WAITING_TURN. The manager queues this device at the current priority and
            // calls execute() when its turn comes; that posts EVT_START_TURN, which moves the
            // machine to CALL_CONNECT_API.
            BleManager.ConnectTask turnCallback = new BleManager.ConnectTask() {
                @Override
                public final void execute() {
                    BleDevice.postEvent(BleDevice.this, "EVT_START_TURN", new Object[0]);
                }
            };
            device.getAddress();
            manager.dispatchEvent("CMD_ADD_DEVICE", device, priority, turnCallback);
            // Retries in the same session queue at LOW priority until connectStartAction sets HIGH
            // again.
            BleDevice.this.connectPriority = PriorityQueue.Priority.LOW;
        }
    };
    public final EventHandler removeDeviceAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            BleManager manager = BleManager.getInstance(owner.context);
            // Entry action of STOPPING_TURN, DISCONNECTING_FOR_RETRY and GATT_DISCONNECTING, so
            // the device leaves the manager's queue before the disconnect activity starts.
            manager.dispatchEvent("CMD_REMOVE_DEVICE", BleDevice.this);
        }
    };
    public final EventHandler connectApiAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Runs on EVT_BONDED while CONNECTED and on TIMEOUT_CONFIRMED_CONNECTED; both hand the
            // device to the manager.
            BleManager.getInstance(owner.context).transitDevice(BleDevice.this);
        }
    };
    public final EventHandler connectedAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Entry of CONNECT_GATT. The outcome arrives later from gattCallback as
            // EVT_GATT_CONNECTED or EVT_GATT_DISCONNECTED.
            owner.gattManager.connectGatt();
            BleTrackingData.Trial trial = BleDevice.this.statistics.currentTrial;
            if (trial != null) {
                trial.apiCalls.connectGatt += 1L;
            }
        }
    };
    public final EventHandler disconnectAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Entry of CREATE_BOND. bondingStarted is cleared before createBond() so that
            // notConnectingCondition reflects only events from this attempt.
            BleDevice.setBondingStarted(owner, false);
            BleDevice.this.gattManager.createBond();
            BleTrackingData.Trial trial = BleDevice.this.statistics.currentTrial;
            if (trial != null) {
                trial.apiCalls.createBond += 1L;
            }
        }
    };
    public final EventHandler forceRemoveBondAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            // Fires on TIMEOUT_ACL_DISCONNECT. The bond is removed only when
            // bleForcedRemovebondForDisconnectTimeout is set and the API level is below 34.
            if (BleDevice.this.settings.getBoolean("bleForcedRemovebondForDisconnectTimeout") && Build.VERSION.SDK_INT < 34) {
                BleDevice owner = BleDevice.this;
                String logTag = owner.tag;
                owner.gattManager.removeBond();
            }
        }
    };
    public final EventHandler refreshGattAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Runs on the failed branch of BRANCH_CHECK_SERVICES, before shortageServiceAction
            // records error 34. The cache refresh always happens; the bond is also removed in mode
            // 0 once at least one unstable-connection retry has taken place.
            owner.gattManager.refreshGatt();
            BleDevice device = BleDevice.this;
            if (device.connectMode == 0 & device.unstableRetryCount >= 1) {
                DebugLog.logVerbose("[BLE]", device.tag, "callRefreshGatt", DebugLog.eLogKind.M, "call removeBond");
                BleDevice.this.gattManager.removeBond();
            }
        }
    };
    public final EventHandler createBondCountAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            // Runs on the create-bond branch of BRANCH_CREATE_BOND, inside CALL_CONNECT_API after
            // that state's entry action, so bondCountAction on the next entry sees this increment.
            BleDevice.sBondAttemptCount++;
        }
    };
    public final EventHandler bondRetryCountAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Runs on EVT_BONDED_NONE in CREATE_BOND, which then waits in WAIT_RETRY_CREATE_BOND.
            owner.bondAttempts++;
        }
    };
    public final EventHandler resetBondCountAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            // Runs when CONNECT_GATT receives EVT_GATT_CONNECTED, so the shared count only grows
            // across attempts that never reach a GATT connection.
            BleDevice.sBondAttemptCount = 0;
        }
    };
    public final EventHandler resetRetryAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Entry of WAIT_CREATE_BOND, so each bonding phase starts its retry count at zero.
            owner.bondAttempts = 0;
        }
    };
    public final EventHandler setBondingStartedAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Runs on EVT_BONDING and EVT_SHOW_PAIRING_DIALOG while in CREATE_BOND, without
            // leaving the state.
            BleDevice.setBondingStarted(owner, true);
        }
    };
    public final EventHandler markConnectStartAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            // Added to the same EVT_GATT_CONNECTED transition as resetBondCountAction.
            BleDevice.sLastAttemptMillis = System.currentTimeMillis();
        }
    };
    public final EventHandler updateGattTimeAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Entry of DISCOVER_SERVICES and also the periodic action of
            // TIMEOUT_RETRY_DISCOVER_SERVICES, so discoverServices() is called again every
            // bleDiscoverServicesRetryInterval until EVT_DISCOVERED_SERVICES or the discover
            // timeout. The recorded request time is that of the latest call.
            owner.gattManager.discoverServices();
            BleTrackingData.Trial trial = BleDevice.this.statistics.currentTrial;
            if (trial != null) {
                trial.times.servicesRequestedMs = System.nanoTime() / 1000000L;
            }
        }
    };
    public final EventHandler unstableCountAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Runs only on the retry branch of BRANCH_ERROR_SERVICES, so the count covers
            // discovery-related retries and not disconnect retries.
            owner.discoverRetryCount++;
        }
    };
    public final EventHandler requestMtuAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class[]{Integer.class}, extras)) {
                return;
            }
            int mtu = (Integer) extras[0];
            // The transition has already moved to WAIT_RESPONSE, and EVT_ON_MTU_CHANGED completes
            // it. No retry action is stored for MTU, so a false return is only logged and
            // TIMEOUT_GATT_COMMUNICATION ends the wait.
            if (!BleDevice.this.gattManager.requestMtu(mtu)) {
                DebugLog.logDebug("[BLE]", BleDevice.this.tag, "callRequestMtu", DebugLog.eLogKind.M, "error");
            }
        }
    };
    public final EventHandler requestConnectPriorityAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class[]{Integer.class}, extras)) {
                return;
            }
            int priority = (Integer) extras[0];
            // Handled in WAIT_REQUEST without a state change, because no callback answers a
            // priority request.
            if (!BleDevice.this.gattManager.requestConnectionPriority(priority)) {
                DebugLog.logDebug("[BLE]", BleDevice.this.tag, "callRequestConnectPriority", DebugLog.eLogKind.M, "error");
            }
        }
    };
    public final EventHandler clearServicesAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Entry of WAIT_BEFORE_DISCOVER_SERVICES, so every discovery round starts from an
            // empty list.
            synchronized (owner.gattServices) {
                BleDevice.this.gattServices.clear();
            }
        }
    };
    public final EventHandler discoverServicesAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            BleTrackingData.Trial trial = owner.statistics.currentTrial;
            if (trial != null) {
                trial.times.servicesDiscoveredMs = System.nanoTime() / 1000000L;
            }
            // Entry of WAIT_AFTER_DISCOVER_SERVICES. A null or empty list from the client leaves
            // gattServices empty, and servicesReadyCondition then fails.
            List<BluetoothGattService> list = BleDevice.this.gattManager.getServices();
            if (list != null && list.size() != 0) {
                synchronized (BleDevice.this.gattServices) {
                    for (BluetoothGattService currentService : list) {
                        if (currentService == null) {
                            DebugLog.logInfo("[BLE]", "BLEDevice", "getServices", DebugLog.eLogKind.M, "service is null.");
                        }
                        BleService service = new BleService(currentService);
                        BleDevice.this.gattServices.add(service);
                    }
                    BleDevice device = BleDevice.this;
                    String messageTag = device.tag;
                    device.gattServices.size();
                }
            }
        }
    };
    public final EventHandler refreshIfEnabledAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Runs when STOPPING_TURN, DELAY_CLOSE_GATT and DELAY_CLOSE_GATT2 time out. The
            // refresh depends on bleCallRefreshFlag, which is false by default, and close() runs
            // in both cases.
            if (owner.settings.getBoolean("bleCallRefreshFlag")) {
                owner.gattManager.refreshGatt();
            }
            BleDevice.this.gattManager.close();
        }
    };
    public final EventHandler incrementRetryAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Entry action of DISCONNECTING_FOR_RETRY, added after removeDeviceAction.
            owner.unstableRetryCount++;
        }
    };
    public final EventHandler clearRetryActionAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Entry of WAIT_REQUEST, so a late TIMEOUT_GATT_CALLBACK or EVT_INSUFFICIENT_ENC_AUTH
            // finds nothing to replay once a request has finished.
            owner.retryAction = null;
        }
    };
    public final EventHandler readDescriptorAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class[]{BleCommand.class}, extras)) {
                return;
            }
            BleCommand command = (BleCommand) extras[0];
            // The descriptor is recorded in serviceCache before the request is made.
            // servicesReadyCondition later compares that cache with the discovered services on
            // reconnects outside mode 0. The action then stores itself and its extras as
            // retryAction.
            BleDevice.this.serviceCache.addDescriptor(command);
            BleDevice.this.gattManager.readDescriptor(command.getDescriptor());
            BleDevice.this.setRetryAction(this, extras);
        }
    };
    public final EventHandler writeDescriptorAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class[]{BleCommand.class, byte[].class}, extras)) {
                return;
            }
            BleCommand command = (BleCommand) extras[0];
            BleDevice.this.serviceCache.addDescriptor(command);
            command.getDescriptor().setValue((byte[]) extras[1]);
            // The parent characteristic's write type is forced to 2 (WRITE_TYPE_DEFAULT) before
            // the descriptor is written.
            command.getCharacteristic().getCharacteristic().setWriteType(2);
            BleDevice.this.gattManager.writeDescriptor(command.getDescriptor());
            BleDevice.this.setRetryAction(this, extras);
        }
    };
    public final EventHandler readCharacteristicAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class}, extras)) {
                return;
            }
            BleQuery query = (BleQuery) extras[0];
            // Same pattern as the descriptor read: record in serviceCache, issue the read, then
            // store itself as retryAction with the same extras.
            BleDevice.this.serviceCache.addCharacteristic(query);
            BleDevice.this.gattManager.readCharacteristic(query.getCharacteristic());
            BleDevice.this.setRetryAction(this, extras);
        }
    };
    public final EventHandler writeCharacteristicAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, Integer.class, PayloadCipher.class}, extras)) {
                return;
            }
            BleQuery query = (BleQuery) extras[0];
            BleDevice.this.serviceCache.addCharacteristic(query);
            PayloadCipher extractor = (PayloadCipher) extras[3];
            // With an PayloadCipher, the bytes written are its conversion of the payload, not
            // the caller's array.
            byte[] data = extractor != null ? extractor.encrypt(query, (byte[]) extras[1]) : (byte[]) extras[1];
            // The converted bytes are stored on the platform characteristic itself. A replay
            // through retryAction calls handle() with the original extras, so the cipher is
            // applied to the caller's payload again rather than reusing these bytes.
            query.getCharacteristic().setValue(data);
            query.getCharacteristic().setWriteType((Integer) extras[2]);
            BleGattClient gattManager = BleDevice.this.gattManager;
            BluetoothGattCharacteristic characteristic = query.getCharacteristic();
            synchronized (gattManager) {
                characteristic.getUuid();
                characteristic.getWriteType();
                characteristic.getValue();
                // The write goes straight to the client's BluetoothGatt under the client's lock.
                // With no gatt object nothing is sent, and only the retry interval and the
                // communication timeout end WAIT_RESPONSE.
                BluetoothGatt gatt = gattManager.gatt;
                if (gatt != null) {
                    gatt.writeCharacteristic(characteristic);
                }
            }
            BleDevice.this.setRetryAction(this, extras);
        }
    };
    public final EventHandler setNotificationAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, Boolean.class}, extras)) {
                return;
            }
            BleQuery query = (BleQuery) extras[0];
            // Only the first Client Characteristic Configuration descriptor is used.
            // setNotificationValue() has already rejected characteristics without one, or without
            // notify and indicate properties, before this event is issued.
            BleCommand[] bleDescriptors = query.getDescriptors(new UUID[]{BleUuids.DescriptorUuids.CLIENT_CHARACTERISTIC_CONFIG});
            boolean enabled = (Boolean) extras[1];
            if (bleDescriptors != null && bleDescriptors.length != 0) {
                BleGattClient gattManager = BleDevice.this.gattManager;
                BluetoothGattCharacteristic characteristic = query.getCharacteristic();
                synchronized (gattManager) {
                    DebugLog.logVerbose("[BLE]", gattManager.clientName, "setNotification", DebugLog.eLogKind.M, characteristic.getUuid(), ",",
                            enabled);
                    BluetoothGatt gatt = gattManager.gatt;
                    if (gatt != null) {
                        gatt.setCharacteristicNotification(characteristic, enabled);
                    }
                }
                BleCommand targetDescriptor = bleDescriptors[0];
                BleDevice.this.serviceCache.addDescriptor(targetDescriptor);
                int props = query.getCharacteristic().getProperties();
                // 0x20 is PROPERTY_INDICATE and 0x10 PROPERTY_NOTIFY. Indication wins when both
                // are set, and disabling writes DISABLE_NOTIFICATION_VALUE in either case.
                if ((props & 0x20) != 0) {
                    byte[] value = enabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                            : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                    targetDescriptor.getDescriptor().setValue(value);
                } else if ((props & 0x10) != 0) {
                    byte[] value = enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                    targetDescriptor.getDescriptor().setValue(value);
                }
                query.getCharacteristic().setWriteType(2);
                // The descriptor write's callback, EVT_ON_WRITE_DESCRIPTOR, completes the request.
                // notifyWriteDescriptorAction then reports both the descriptor write and
                // onNotificationSet for the characteristic.
                BleDevice.this.gattManager.writeDescriptor(targetDescriptor.getDescriptor());
                BleDevice.this.setRetryAction(this, extras);
                return;
            }
            DebugLog.logDebug("[BLE]", BleDevice.this.tag, "callSetNotification", DebugLog.eLogKind.M, "no bleDescriptors");
        }
    };
    public final EventHandler retryGattAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Each replay is counted in result.gattRetry. With no stored action, as right after
            // entry to WAIT_REQUEST, only a log line is written.
            if (owner.retryAction != null) {
                DebugLog.logInfo("[BLE]", logTag, "retryGattCommunication", DebugLog.eLogKind.M, "run");
                BleDevice.this.retryAction.run();
                BleDevice.this.statistics.result.gattRetry += 1L;
            } else {
                DebugLog.logDebug("[BLE]", logTag, "retryGattCommunication", DebugLog.eLogKind.M, "mReCallGattAction is null");
            }
        }
    };
    public final EventHandler gattTimeoutAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // TIMEOUT_GATT_COMMUNICATION also moves to DISCONNECTING, so this error 35 becomes the
            // result reported when DISCONNECTED is reached.
            BleDevice.postEventMessage(owner, ResultFactory2.error(35, "GattCommunicationTimeout BLEDevice.createActions.setGattCommunicationTimeout"));
        }
    };
    public final EventHandler notifyReadDescriptorAction = new EventHandler() {
        private void notifyDescriptorRead(BleCommand command, byte[] data, ErrorCode result) {
            synchronized (BleDevice.this.listenerLock) {
                GattCallback listener = BleDevice.this.gattListener;
                if (listener != null) {
                    listener.onDescriptorChanged(command, data, result);
                }
            }
        }

        @Override
        public final void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class[]{BleCommand.class, byte[].class, ErrorCode.class}, extras)) {
                return;
            }
            BleCommand command = (BleCommand) extras[0];
            byte[] data = (byte[]) extras[1];
            ErrorCode result = (ErrorCode) extras[2];
            // Listener calls run on the per-device callback thread created in getStateMachine(),
            // not on the thread handling events, so a slow listener does not hold up the state
            // machine.
            BleDevice.this.callbackHandler.post(() -> notifyDescriptorRead(command, data, result));
        }
    };
    public final EventHandler notifyWriteDescriptorAction = new EventHandler() {
        private void notifyCharacteristicWritten(BleQuery query, ErrorCode result) {
            synchronized (BleDevice.this.listenerLock) {
                GattCallback listener = BleDevice.this.gattListener;
                if (listener != null) {
                    listener.onNotificationSet(query, result);
                }
            }
        }

        private void notifyDescriptorWritten(BleCommand command, ErrorCode result) {
            synchronized (BleDevice.this.listenerLock) {
                GattCallback listener = BleDevice.this.gattListener;
                if (listener != null) {
                    listener.onDescriptorWrite(command, result);
                }
            }
        }

        @Override
        public final void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class[]{BleCommand.class, ErrorCode.class}, extras)) {
                return;
            }
            BleCommand descId = (BleCommand) extras[0];
            ErrorCode result = (ErrorCode) extras[1];
            BleDevice.this.callbackHandler.post(() -> notifyDescriptorWritten(descId, result));
            // A written notification descriptor also completes the characteristic's setNotification request
            if (descId != null && descId.getUuidString().equalsIgnoreCase(BleUuids.DescriptorUuids.CLIENT_CHARACTERISTIC_CONFIG.toString())) {
                BleQuery charId = descId.getCharacteristic();
                BleDevice.this.callbackHandler.post(() -> notifyCharacteristicWritten(charId, result));
            }
        }
    };
    public final EventHandler notifyReadCharacteristicAction = new EventHandler() {
        private void notifyCharacteristicRead(BleQuery query, byte[] data, ErrorCode result) {
            synchronized (BleDevice.this.listenerLock) {
                GattCallback listener = BleDevice.this.gattListener;
                if (listener != null) {
                    // Read results are delivered through onCharacteristicChanged, the same
                    // listener method used for notifications, with the read's status result.
                    listener.onCharacteristicChanged(query, data, result);
                }
            }
        }

        @Override
        public final void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, ErrorCode.class}, extras)) {
                return;
            }
            BleQuery query = (BleQuery) extras[0];
            byte[] data = (byte[]) extras[1];
            ErrorCode result = (ErrorCode) extras[2];
            BleDevice.this.callbackHandler.post(() -> notifyCharacteristicRead(query, data, result));
        }
    };
    public final EventHandler notifyWriteCharacteristicAction = new EventHandler() {
        private void notifyCharacteristicWriteResult(BleQuery query, ErrorCode result) {
            synchronized (BleDevice.this.listenerLock) {
                GattCallback listener = BleDevice.this.gattListener;
                if (listener != null) {
                    listener.onCharacteristicWrite(query, result);
                }
            }
        }

        @Override
        public final void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, ErrorCode.class}, extras)) {
                return;
            }
            BleQuery query = (BleQuery) extras[0];
            ErrorCode result = (ErrorCode) extras[1];
            BleDevice.this.callbackHandler.post(() -> notifyCharacteristicWriteResult(query, result));
        }
    };
    public final EventHandler notifyChangedAction = new EventHandler() {
        private void notifyCharacteristicChanged(BleQuery query, byte[] data, ErrorCode result) {
            synchronized (BleDevice.this.listenerLock) {
                GattCallback listener = BleDevice.this.gattListener;
                if (listener != null) {
                    listener.onCharacteristicChanged(query, data, result);
                }
            }
        }

        @Override
        public final void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, ErrorCode.class}, extras)) {
                return;
            }
            BleQuery query = (BleQuery) extras[0];
            byte[] data = (byte[]) extras[1];
            ErrorCode result = (ErrorCode) extras[2];
            BleDevice.this.callbackHandler.post(() -> notifyCharacteristicChanged(query, data, result));
        }
    };
    public final EventHandler notifyMtuChangedAction = new EventHandler() {
        private void notifyMtuChanged(int mtu, ErrorCode result) {
            synchronized (BleDevice.this.listenerLock) {
                GattCallback listener = BleDevice.this.gattListener;
                if (listener != null) {
                    listener.onMtuChanged(mtu, result);
                }
            }
        }

        @Override
        public final void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class[]{Integer.class, ErrorCode.class}, extras)) {
                return;
            }
            int mtu = (Integer) extras[0];
            ErrorCode result = (ErrorCode) extras[1];
            BleDevice.this.callbackHandler.post(() -> notifyMtuChanged(mtu, result));
        }
    };
    /**
     * FIFO of requests that arrived while WAIT_RESPONSE was waiting. connectStartAction clears it
     * on each CMD_CONNECT, so requests do not carry over between sessions.
     */
    public final ArrayList<Runnable> pendingGattActions = new ArrayList<>();
    public final EventHandler cacheGattAction = new EventHandler() {
        private void runReadDescriptor(Object[] extras) {
            BleDevice.this.readDescriptorAction.handle(null, extras);
        }

        private void runWriteDescriptor(Object[] extras) {
            BleDevice.this.writeDescriptorAction.handle(null, extras);
        }

        private void runReadCharacteristic(Object[] extras) {
            BleDevice.this.readCharacteristicAction.handle(null, extras);
        }

        private void runWriteCharacteristic(Object[] extras) {
            BleDevice.this.writeCharacteristicAction.handle(null, extras);
        }

        private void runSetNotification(Object[] extras) {
            BleDevice.this.setNotificationAction.handle(null, extras);
        }

        @Override
        public final void handle(Object event, Object... extras) {
            String logTag = BleDevice.this.tag;
            Runnable runnable;
            // Events are compared by reference, so they must be the same string constants used in
            // getStateMachine(). The extras array is captured as it is and replayed later through
            // the matching action with a null event. Any other event is logged and dropped.
            if (event == "EVT_READ_DESCRIPTOR") {
                runnable = () -> runReadDescriptor(extras);
            } else if (event == "EVT_WRITE_DESCRIPTOR") {
                runnable = () -> runWriteDescriptor(extras);
            } else if (event == "EVT_READ_CHARACTERISTIC") {
                runnable = () -> runReadCharacteristic(extras);
            } else if (event == "EVT_WRITE_CHARACTERISTIC") {
                runnable = () -> runWriteCharacteristic(extras);
            } else if (event == "EVT_SET_NOTIFICATION") {
                runnable = () -> runSetNotification(extras);
            } else {
                DebugLog.logDebug("[BLE]", logTag, "cacheGattAction", DebugLog.eLogKind.M, "unknown event : " + event);
                runnable = null;
            }
            if (runnable != null) {
                Objects.toString(event);
                BleDevice.this.pendingGattActions.add(runnable);
            }
        }
    };
    public final EventHandler runCachedGattAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Takes the oldest entry. It is reached only through WAIT_REQUEST's completion
            // transition, guarded by hasPendingActionCondition, so the list is not empty here, and
            // the transition moves to WAIT_RESPONSE before the replayed request runs.
            owner.pendingGattActions.remove(0).run();
        }
    };
    public final EventHandler connectFailAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class[]{ErrorCode.class}, extras)) {
                return;
            }
            // Used on each failing transition out of CONNECTING, CONNECTED and GATT_CONNECTED. The
            // ErrorCode carried by the event becomes lastResult, so connectCancel(null) ends the
            // session with the success-coded result it built.
            BleDevice.postEventMessage(BleDevice.this, (ErrorCode) extras[0]);
        }
    };
    public final EventHandler connectTimeoutAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Action of TIMEOUT_GATT_CONNECT, which leaves GATT_CONNECTING through
            // JUNC_FOR_SET_TRACKING to DISCONNECTING after connectRetryLimit milliseconds.
            BleDevice.postEventMessage(owner, ResultFactory2.error(18, "ConnectTimeout BLEDevice.createActions.setErrConnectTimeout"));
        }
    };
    public final EventHandler discoverTimeoutAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Action of TIMEOUT_DISCOVER_SERVICES before BRANCH_ERROR_SERVICES decides between
            // another retry and DISCONNECTING. On a retry this error 33 stays as lastResult unless
            // a later failure is chained on top of it.
            BleDevice.postEventMessage(owner, ResultFactory2.error(33, "DiscoverServiceTimeout BLEDevice.createActions.setErrDiscoverServicesTimeout"));
        }
    };
    public final EventHandler shortageServiceAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Added after refreshGattAction on the failing branch of BRANCH_CHECK_SERVICES.
            BleDevice.postEventMessage(owner, ResultFactory2.error(34, "ShortageServiceError BLEDevice.setErrShortageServices.callback"));
        }
    };
    public final EventHandler encryptionCancelAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Runs when WAIT_PAIRCONFIRM receives EVT_BONDED_NONE, that is, when bonding ended
            // without a bond while pairing confirmation was awaited.
            BleDevice.postEventMessage(owner, ResultFactory2.error(11, "BLEDevice.setErrEncryptionUserCancel.callback FailedEncryptionByUserCancelled"));
        }
    };
    public final EventHandler connectStartAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class[]{Integer.class, Integer.class}, extras)) {
                return;
            }
            BleDevice owner = BleDevice.this;
            // Action of CMD_CONNECT from DISCONNECTED. extras[0] is the mode and extras[1] the
            // timeout in milliseconds, as issued by connect(). All per-session counters start
            // again from zero here.
            owner.aclState = 0;
            owner.connectPriority = PriorityQueue.Priority.HIGH;
            owner.unstableRetryCount = 0;
            owner.lastResult = null;
            owner.discoverRetryCount = 0;
            owner.connectMode = (Integer) extras[0];
            BleDevice.this.connectRetryLimit = (Integer) extras[1];
            // Requests queued in an earlier session are discarded so they cannot be replayed on
            // the new connection.
            BleDevice.this.pendingGattActions.clear();
            BleDevice device = BleDevice.this;
            device.advertiseCount = 0L;
            // With bleSelfAdvScanFlag, which is true by default, a scan filtered to this address
            // runs for the whole session. Each hit increments advertiseCount and sends
            // EVT_FIND_ADVERTISE, which ends DISCONNECTING_FOR_RETRY and GATT_DISCONNECTING early.
            if (device.settings.getBoolean("bleSelfAdvScanFlag")) {
                BleManager.getInstance(BleDevice.this.context).startScan(new String[]{BleDevice.this.bluetoothDevice.getAddress()}, null, 0, BleDevice.this.connectCallback);
            }
            BleDevice receiverOwner = BleDevice.this;
            // CMD_CONNECT is accepted only in DISCONNECTED, and the only way back there runs
            // disconnectCleanupAction, so each registration here is matched by one unregistration.
            receiverOwner.context.registerReceiver(receiverOwner.stateReceiver, receiverOwner.stateFilter);
            receiverOwner.context.registerReceiver(receiverOwner.deviceReceiver, receiverOwner.deviceFilter);
            BleDevice trackingOwner = BleDevice.this;
            (trackingOwner.statistics = new BleTrackingData()).baseParams = trackingOwner.settings;
            BleTrackingData tracking;
            synchronized (BleManager.class) {
                tracking = trackingOwner.statistics;
                tracking.bootMs = 0L;
            }
            BleManager manager = BleManager.peekInstance();
            // bootMs becomes the time since the manager's createdAt, measured on the same
            // nanoTime-based millisecond clock.
            tracking.bootMs = System.nanoTime() / 1000000L - manager.createdAt;
            BleTrackingData current = trackingOwner.statistics;
            BleManager currentManager = BleManager.peekInstance();
            current.connectCount = currentManager.connectedCount;
            trackingOwner.statistics.peripheral.connectionStateCode = trackingOwner.gattManager.getConnectionState();
            trackingOwner.statistics.peripheral.bondStateCode = trackingOwner.gattManager.getBondState();
            trackingOwner.statistics.timing.timestamp = Calendar.getInstance();
        }
    };
    public final EventHandler disconnectCleanupAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Runs on the DISCONNECTING to DISCONNECTED transition. It stops the receivers and the
            // scan, optionally removes the bond, restores default settings and clears
            // serviceCheckers, so parameters and service checks last for one session only.
            owner.context.unregisterReceiver(owner.deviceReceiver);
            owner.context.unregisterReceiver(owner.stateReceiver);
            BleDevice device = BleDevice.this;
            if (device.settings.getBoolean("bleCallRemoveBondFlag")) {
                device.gattManager.removeBond();
            }
            BleManager.getInstance(BleDevice.this.context).stopScan(BleDevice.this.connectCallback);
            synchronized (this) {
                BleDevice.this.settings = BundleUtil.copy(BleDevice.DEFAULT_SETTINGS);
            }
            synchronized (BleDevice.this.callbackLock) {
                BleDevice.this.serviceCheckers = null;
            }
        }
    };
    public final EventHandler resetGattStatsAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            // Entry of GATT_CONNECTING. Every connect attempt, retries included, gets its own
            // trial appended to trials, and the receivers count into whichever trial is current.
            BleDevice.this.statistics.currentTrial = new BleTrackingData.Trial();
            BleTrackingData tracking = BleDevice.this.statistics;
            tracking.trials.add(tracking.currentTrial);
        }
    };
    public final EventHandler gattConnectingExitAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            // Exit of GATT_CONNECTING, so connectedMs is the end of the connecting phase, whether
            // it ended by success or by timeout.
            BleDevice.this.statistics.currentTrial.times.connectedMs = System.nanoTime() / 1000000L;
        }
    };
    public final EventHandler aclConnectedAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            // Entry of GATT_CONNECTED marks the link as up even if no ACL_CONNECTED broadcast was
            // seen.
            BleDevice.this.aclState = 2;
        }
    };
    public final EventHandler setAddressAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            // Exit action of CONNECTING, run after collectStatsAction.
            owner.statistics.peripheral.address = owner.bluetoothDevice.getAddress();
            BleDevice device = BleDevice.this;
            device.statistics.peripheral.context = device.context;
        }
    };
    public final EventHandler collectStatsAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            // Runs on exit from CONNECTING and on the retry junction. It stores paired and
            // connected counts on the trial, where profile 7 is BluetoothProfile.GATT.
            BluetoothManager bluetoothMgr = (BluetoothManager) BleDevice.this.context.getSystemService("bluetooth");
            BluetoothAdapter adapter = bluetoothMgr.getAdapter();
            if (adapter != null && adapter.getBondedDevices() != null) {
                BleDevice.this.statistics.currentTrial.device.paired = adapter.getBondedDevices().size();
            }
            BleDevice.this.statistics.currentTrial.device.connected = bluetoothMgr.getConnectedDevices(7).size();
            BleDevice owner = BleDevice.this;
            BleTrackingData tracking = owner.statistics;
            tracking.currentTrial.notifications.advertising = owner.advertiseCount;
            // With the trial closed, receiver counters and gattErrorResult() skip trial updates
            // until resetGattStatsAction opens the next one.
            tracking.currentTrial = null;
        }
    };
    public final EventHandler acquireWakeLockAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            // Entry of CONNECTING and DISCONNECTING. With the default 300000 the lock is held for
            // at most that long; 0 or less holds it until releaseWakeLockAction on exit.
            if (BleDevice.this.settings.getBoolean("wakeLockForConnect")) {
                int timeout = BleDevice.this.settings.getInt("wakeLockForConnectTimeout");
                if (timeout > 0) {
                    BleDevice.this.wakeLock.acquire(timeout);
                } else {
                    BleDevice.this.wakeLock.acquire();
                }
            }
        }
    };
    public final EventHandler releaseWakeLockAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            // Checked first because a timed acquire may already have expired, or
            // wakeLockForConnect may have been false at entry.
            if (BleDevice.this.wakeLock.isHeld()) {
                BleDevice.this.wakeLock.release();
            }
        }
    };
    public final TimedEventHandler bondingConditionAction = new TimedEventHandler() {
        @Override
        public final void handle(TimedEventHandler.TimerHandle timer, Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Do-activity of STOPPING_TURN, DISCONNECTING_FOR_RETRY and GATT_DISCONNECTING. An
            // unfinished bond is cancelled first when bleCallCreateBondFlag is set and the client
            // is not bonded, then a disconnect is requested and counted.
            if (owner.settings.getBoolean("bleCallCreateBondFlag") && !owner.gattManager.isBonded()) {
                owner.gattManager.cancelBond();
                BleTrackingData.Trial trial = owner.statistics.currentTrial;
                if (trial != null) {
                    trial.apiCalls.cancelBond += 1L;
                }
            }
            BleDevice.this.gattManager.disconnect();
            BleTrackingData.Trial trial = BleDevice.this.statistics.currentTrial;
            if (trial != null) {
                trial.apiCalls.disconnect += 1L;
            }
            // When the state was entered on EVT_ACL_DISCONNECTED the link is already down, so the
            // single disconnect above is enough and the loop is skipped.
            if (event != null && event.equals("EVT_ACL_DISCONNECTED")) {
                return;
            }
            // Keep requesting a disconnect every 500 ms until the ACL link is gone or the timer is cancelled
            while (true) {
                timer.waitMillis(500L);
                if (timer.isCancelled()) {
                    break;
                }
                BleDevice device = BleDevice.this;
                // aclState reaches 0 through ACL_DISCONNECTED or the adapter turning off, so the
                // loop ends once the link is gone.
                if (device.aclState == 0) {
                    break;
                }
                device.gattManager.disconnect();
                BleTrackingData.Trial current = BleDevice.this.statistics.currentTrial;
                if (current != null) {
                    current.apiCalls.disconnect += 1L;
                }
            }
        }
    };
    public final TimedEventHandler checkBondedAction = new TimedEventHandler() {
        @Override
        public final void handle(TimedEventHandler.TimerHandle timer, Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Do-activity of GET_DEVICE_INFO. It picks the first of three characteristics that was
            // found but has no value yet, reads it and waits up to 10000 ms.
            // EVT_ON_READ_CHARACTERISTIC re-enters this state, so each read result leads to the
            // next unread one.
            UUID serviceUuid = BleUuids.ServiceUuids.PERIPHERAL_INFO_SERVICE;
            BleQuery query = owner.searchCharacteristic(serviceUuid, BleUuids.CharacteristicUuids.PERIPHERAL_INFO);
            if (query == null || query.getValue() != null) {
                query = BleDevice.this.searchCharacteristic(serviceUuid, BleUuids.CharacteristicUuids.PERIPHERAL_SUB_INFO);
                if (query == null || query.getValue() != null) {
                    query = BleDevice.this.searchCharacteristic(BleUuids.ServiceUuids.PERIPHERAL_EXTRA_SERVICE, BleUuids.CharacteristicUuids.PERIPHERAL_EXTRA_INFO);
                }
            }
            // When all three have values or none was found, nothing is read, the activity ends and
            // the completion transition moves on to SET_DEVICE_INFO.
            if (query != null && query.getValue() == null) {
                BleDevice.this.gattManager.readCharacteristic(query.getCharacteristic());
                timer.waitMillis(10000L);
            }
        }
    };
    public final TimedEventHandler readDeviceInfoAction = new TimedEventHandler() {
        @Override
        public final void handle(TimedEventHandler.TimerHandle timer, Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            UUID serviceUuid = BleUuids.ServiceUuids.PERIPHERAL_INFO_SERVICE;
            BleQuery infoQuery = owner.searchCharacteristic(serviceUuid, BleUuids.CharacteristicUuids.PERIPHERAL_INFO);
            byte[] data = infoQuery != null ? infoQuery.getValue() : null;
            // Do-activity of SET_DEVICE_INFO. Each characteristic's value is decoded as UTF-8 on
            // its own, so a missing one leaves only its own tracking field unset.
            if (data != null) {
                BleDevice.this.statistics.peripheral.firmwareRevision = DataConvert.bytesToUtf8String(data);
            }
            BleQuery subQuery = BleDevice.this.searchCharacteristic(serviceUuid, BleUuids.CharacteristicUuids.PERIPHERAL_SUB_INFO);
            byte[] subData = subQuery != null ? subQuery.getValue() : null;
            if (subData != null) {
                BleDevice.this.statistics.peripheral.softwareRevision = DataConvert.bytesToUtf8String(subData);
            }
            BleQuery extraQuery = BleDevice.this.searchCharacteristic(BleUuids.ServiceUuids.PERIPHERAL_EXTRA_SERVICE, BleUuids.CharacteristicUuids.PERIPHERAL_EXTRA_INFO);
            byte[] extraData = extraQuery != null ? extraQuery.getValue() : null;
            if (extraData != null) {
                BleDevice.this.statistics.peripheral.deviceName = DataConvert.bytesToUtf8String(extraData);
            }
        }
    };
    public final TimedEventHandler removeBondLoopAction = new TimedEventHandler() {
        @Override
        public final void handle(TimedEventHandler.TimerHandle timer, Object event, Object... extras) {
            // Do-activity of REMOVE_BOND. removeBond() repeats every 100 ms while the bond remains
            // and stops when unbonded or when the timer is cancelled, for example by
            // TIMEOUT_DO_REMOVE_BOND after bleDoneRemoveBondTimeout, 1000 by default.
            while (BleDevice.this.gattManager.isBonded()) {
                BleDevice.this.gattManager.removeBond();
                BleTrackingData.Trial trial = BleDevice.this.statistics.currentTrial;
                if (trial != null) {
                    trial.apiCalls.removeBond += 1L;
                }
                timer.waitMillis(100L);
                if (timer.isCancelled()) {
                    break;
                }
            }
        }
    };
    public final ConditionGuard connectWaitCondition = new ConditionGuard() {
        @Override
        public final boolean check(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Guard of TIMEOUT_CALL_CONNECT_API: the attempt is abandoned for STOPPING_TURN on
            // timeout only while no ACL link is up.
            return owner.aclState == 0;
        }
    };
    public final ConditionGuard bondStateCondition = new ConditionGuard() {
        @Override
        public final boolean check(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            BleGattClient client = owner.gattManager;
            boolean connected;
            // Guard of TIMEOUT_WAIT_RETRY_CREATE_BOND. CREATE_BOND is retried only while the
            // client reports connectionState 2 (STATE_CONNECTED); the client's lock keeps the read
            // consistent with its own updates.
            synchronized (client) {
                connected = client.connectionState == 2;
            }
            return connected;
        }
    };
    public final EventHandler bondCountAction = new EventHandler() {
        @Override
        public final void handle(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Entry of CALL_CONNECT_API. It sets sBondRequested from the shared count, so the flag
            // reflects the attempts made before this entry.
            BleDevice.setBondRequested(BleDevice.sBondAttemptCount > owner.settings.getInt("bleCallCreateBondLimit"));
            boolean bondRequested = BleDevice.sBondRequested;
            int attemptCount = BleDevice.sBondAttemptCount;
        }
    };
    public final ConditionGuard bondWaitCondition = new ConditionGuard() {
        @Override
        public final boolean check(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Guard from WAITING_BONDED to CONNECT_GATT. With the defaults, wait and create-bond
            // both true, it holds only once the device is bonded, sBondRequested is set or
            // bleThroughBonding is true; otherwise WAITING_BONDED waits for EVT_BONDED.
            return !owner.settings.getBoolean("bleWaitBondedFlag") || !BleDevice.this.settings.getBoolean("bleCallCreateBondFlag")
                    || BleDevice.this.gattManager.isBonded() || BleDevice.sBondRequested || BleDevice.this.settings.getBoolean("bleThroughBonding");
        }
    };
    public final ConditionGuard pairConfirmCondition = new ConditionGuard() {
        @Override
        public final boolean check(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Guard of BRANCH_WAIT_PAIRCONFIRM. bleWaitPairConfirmFlag is false by default, so the
            // branch goes straight to END_CREATE_BOND unless the flag is set and the device is
            // unbonded.
            return owner.settings.getBoolean("bleWaitPairConfirmFlag") && !BleDevice.this.gattManager.isBonded()
                    && !BleDevice.this.settings.getBoolean("bleThroughBonding");
        }
    };
    public final ConditionGuard createBondCondition = new ConditionGuard() {
        @Override
        public final boolean check(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Guard of BRANCH_CREATE_BOND. An existing bond or bleThroughBonding skips bonding;
            // otherwise bleCallCreateBondFlag, true by default, decides.
            boolean createBond = owner.gattManager.isBonded() || BleDevice.this.settings.getBoolean("bleThroughBonding") ? false
                    : BleDevice.this.settings.getBoolean("bleCallCreateBondFlag");
            return createBond;
        }
    };
    public final ConditionGuard retryBondCondition = new ConditionGuard() {
        @Override
        public final boolean check(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Guard that leaves WAIT_CREATE_BOND for BRANCH_WAIT_PAIRCONFIRM. With the default 3
            // it holds from the fourth EVT_BONDED_NONE in this phase, when bondAttempts reaches 4.
            return owner.bondAttempts > owner.settings.getInt("bleCallCreateBondLimitRetry");
        }
    };
    public final ConditionGuard notConnectingCondition = new ConditionGuard() {
        @Override
        public final boolean check(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Guard of TIMEOUT_BONDED from BOND_CONNECTED. Bonding activity seen since the last
            // createBond holds the timeout back, and an unstarted bond lets it proceed.
            if (!owner.bondingStarted) {
                DebugLog.logInfo("[BLE]", logTag, "isNotStartBonding", DebugLog.eLogKind.M, "bonding not started.");
            }
            return !BleDevice.this.bondingStarted;
        }
    };
    public final ConditionGuard unstableRetryCondition = new ConditionGuard() {
        @Override
        public final boolean check(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Guards the retry branches. With the default 3, counts 0, 1 and 2 allow a retry, and
            // entering DISCONNECTING_FOR_RETRY raises the count, so the fourth failure finds 3 and
            // goes to DISCONNECTING after three retries.
            return owner.unstableRetryCount < owner.settings.getInt("bleUnstableConnectionRetryCount");
        }
    };
    public final ConditionGuard removeBondCondition = new ConditionGuard() {
        @Override
        public final boolean check(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            boolean removeBond = owner.settings.getBoolean("bleCallRemoveBondFlag") && BleDevice.this.unstableRetryCount == 0;
            BleDevice device = BleDevice.this;
            int mode = device.connectMode;
            // Any of three cases removes the bond: bleCallRemoveBondFlag on the first attempt,
            // mode 0 on the first attempt, or mode 1 after exactly one discovery retry. For
            // example, mode 1 with the defaults gives false at first and true on the attempt after
            // the first discovery failure.
            return removeBond | (mode == 0 && device.unstableRetryCount == 0) | (mode == 1 && device.discoverRetryCount == 1);
        }
    };
    public final ConditionGuard notNoneCondition = new ConditionGuard() {
        @Override
        public final boolean check(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // 11 is BOND_BONDING. The confirmed-connected timeout hands the device to the manager
            // only while bonding is not in progress.
            return owner.gattManager.getBondState() != 11;
        }
    };
    public final ConditionGuard servicesReadyCondition = new ConditionGuard() {
        @Override
        public final boolean check(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Runs as the guard of BRANCH_CHECK_SERVICES. An empty list always fails; mode 0
            // resets serviceCache and relies on the checkers alone, while other modes need both a
            // serviceCache match and a checker match.
            synchronized (owner.gattServices) {
                boolean empty = BleDevice.this.gattServices.isEmpty();
                boolean ready = false;
                if (empty) {
                    return false;
                }
                BleDevice device = BleDevice.this;
                if (device.connectMode == 0) {
                    device.serviceCache.reset();
                    BleDevice target = BleDevice.this;
                    return BleDevice.checkServices(target, target.gattServices);
                }
                if (device.serviceCache.matches(device.gattServices)) {
                    BleDevice target = BleDevice.this;
                    if (BleDevice.checkServices(target, target.gattServices)) {
                        ready = true;
                    }
                }
                return ready;
            }
        }
    };
    public final ConditionGuard hasPendingActionCondition = new ConditionGuard() {
        @Override
        public final boolean check(Object event, Object... extras) {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Guard of WAIT_REQUEST's completion transition, so a queued request is replayed once
            // the previous response has arrived.
            return owner.pendingGattActions.size() != 0;
        }
    };
    /**
     * Used only for the random margin in connectionTimeoutProvider.
     */
    public final Random random = new Random();
    public final IntProvider connectionTimeoutProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // The setting is in seconds and is scaled to milliseconds, with a random margin added.
            // Defaults give 6000 plus a value from 0 to 999, so 6000 to 6999 ms; a setting of 0 or
            // less returns -1 whatever the margin.
            int timeout = owner.settings.getInt("bleConnectionOptimizationTimeOut") * 1000;
            int margin = BleDevice.this.settings.getInt("bleConnectionOptimizationTimeOutMargin");
            int randomMargin = margin > 0 ? BleDevice.this.random.nextInt(margin) : 0;
            return timeout <= 0 ? -1 : timeout + randomMargin;
        }
    };
    public final IntProvider waitConnectGattProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Negative settings are clamped to 0. The default 0 moves DELAY_CONNECT_GATT on as
            // soon as its timer runs.
            return Math.max(owner.settings.getInt("bleWaitConnectGattInterval"), 0);
        }
    };
    public final IntProvider createBondRetryProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            int retryTimeout = owner.settings.getInt("bleCallCreateBondRetryTimeout");
            // Period for the retry of WAIT_RETRY_CREATE_BOND, also passed as the repeat interval;
            // non-positive values become -1.
            return retryTimeout <= 0 ? -1 : retryTimeout;
        }
    };
    public final IntProvider bondedTimeoutProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // One second longer than the connect timeout. Defaults give 7000 to 7999 ms, while -1
            // is passed through unchanged.
            int timeout = owner.connectionTimeoutProvider.get();
            if (timeout <= 0) {
                timeout = -1;
            } else {
                timeout += 1000;
            }
            return timeout;
        }
    };
    public final IntProvider removeBondTimeoutProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Negative values are clamped to 0; the default is 1000.
            return Math.max(owner.settings.getInt("bleDoneRemoveBondTimeout"), 0);
        }
    };
    public final IntProvider connectRetryProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            int limit = owner.connectRetryLimit;
            // connectRetryLimit already holds milliseconds from connect(), so connect(mode, 20)
            // gives 20000, and 0 gives -1.
            return limit <= 0 ? -1 : limit;
        }
    };
    public final IntProvider firstConnectWaitProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Wait before the first discovery request, clamped at 0; the default is 500.
            return Math.max(owner.settings.getInt("bleFirstConnectionWaitTimeOut"), 0);
        }
    };
    public final IntProvider discoverTimeoutProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            int timeout = owner.settings.getInt("bleDiscoverServiceTimeout");
            if (timeout <= 0) {
                timeout = -1;
            }
            // Doubled once any discovery retry has happened. The default gives 15000 on the first
            // attempt and 30000 after, while a non-positive setting returns -1 without doubling.
            return timeout > 0 && BleDevice.this.discoverRetryCount >= 1 ? timeout * 2 : timeout;
        }
    };
    public final IntProvider discoverRetryIntervalProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            int retryTimeout = owner.settings.getInt("bleDiscoverServicesRetryInterval");
            // Interval for re-issuing discoverServices() while DISCOVER_SERVICES waits. The
            // default is 2000, and non-positive values become -1.
            return retryTimeout <= 0 ? -1 : retryTimeout;
        }
    };
    public final IntProvider afterDiscoverProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Settle time after discovery before services are checked, clamped at 0; the default
            // is 500.
            return Math.max(owner.settings.getInt("bleAfterDiscoverServicesTimeout"), 0);
        }
    };
    public final IntProvider unstableTimeoutProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // The larger of the two settings, clamped at 0, so defaults 1000 and 0 give 1000.
            return Math.max(Math.max(owner.settings.getInt("bleUnstableConnectionTimeout"),
                    BleDevice.this.settings.getInt("keyConfigurationWaitMs")), 0);
        }
    };
    public final IntProvider confirmedConnectedProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Delay in CONNECTED before the confirmed-connected timeout hands the device over,
            // clamped at 0.
            return Math.max(owner.settings.getInt("bleConfirmedConnectedTimeout"), 0);
        }
    };
    public final IntProvider disconnectTimeoutProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            int timeout = owner.settings.getInt("bleDoneDisconnectTimeout");
            // Time allowed for the ACL disconnect before TIMEOUT_ACL_DISCONNECT; the default is
            // 30000, and non-positive values become -1.
            return timeout <= 0 ? -1 : timeout;
        }
    };
    public final IntProvider closeGattTimeoutProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            // Shared by every close-delay timeout; the default is 1000, and negatives become 0.
            return Math.max(owner.settings.getInt("bleCloseGattTimeout"), 0);
        }
    };
    public final IntProvider retryDisconnectTimeoutProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            int timeout = owner.settings.getInt("bleDoneDisconnectForRetryTimeout");
            // Time DISCONNECTING_FOR_RETRY waits for the link to drop before closing anyway;
            // non-positive values become -1.
            return timeout <= 0 ? -1 : timeout;
        }
    };
    public final IntProvider commRetryIntervalProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            int retryTimeout = owner.settings.getInt("bleGattCommunicationRetryInterval");
            // Period of TIMEOUT_GATT_CALLBACK, which replays the pending request while
            // WAIT_RESPONSE waits; the default is 3000.
            return retryTimeout <= 0 ? -1 : retryTimeout;
        }
    };
    public final IntProvider commTimeoutProvider = new IntProvider() {
        @Override
        public final int get() {
            BleDevice owner = BleDevice.this;
            String logTag = owner.tag;
            int timeout = owner.settings.getInt("bleGattCommunicationTimeout");
            // Overall limit for one GATT request; the default is 30000, after which the session
            // ends with error 35.
            return timeout <= 0 ? -1 : timeout;
        }
    };
    public final EventListener eventResultCallback = new EventListener() {
        @Override
        public final void onResult(Object event, EIssueEventResult result) {
            // Only logs whether the machine changed state for the event; it does not affect
            // control flow.
            if (result == EIssueEventResult.SUCCESS) {
                DebugLog.logVerbose("[BLE]", "BLEDevice", "eventCallback", DebugLog.eLogKind.M, "change:", BleDevice.this.stateMachine, "/", event);
            } else {
                DebugLog.logVerbose("[BLE]", "BLEDevice", "eventCallback", DebugLog.eLogKind.M, "keep:", BleDevice.this.stateMachine, "/", event);
            }
        }
    };
    public BluetoothHelper eventLogger = new BluetoothHelper();
    public final String tag;  //Log 用 Tag
    public final BluetoothDevice bluetoothDevice;  //本外设对应的 BluetoothDevice
    public final Context context;
    public final String deviceName;
    public final String address;  //本外设的 Address(Bluetooth Address)
    public final BleGattClient gattManager;  //外设に対するアクセスの実装を隠蔽するクラス(Gatt Callback 含む)
    /**
     * Built for this address and given every characteristic and descriptor used in a request.
     * servicesReadyCondition compares it with newly discovered services outside mode 0 and resets
     * it in mode 0.
     */
    public final UuidFilter serviceCache;
    /**
     * Scan listener created in the constructor; connectStartAction starts a scan with it and
     * disconnectCleanupAction stops that scan.
     */
    public ScanListener connectCallback;
    /**
     * Partial wake lock tagged with the device's log tag, held across the connecting and
     * disconnecting phases.
     */
    public PowerManager.WakeLock wakeLock;

    static {
        // Every key a device can use is defined here, because both updateSettingsAction and
        // setDefaultSettings() keep only keys already present. bleConnectionOptimizationTimeOut is
        // given in seconds and scaled by 1000; the other timeouts are used as they are.
        Bundle bundle = new Bundle();
        bundle.putInt("bleConnectionOptimizationTimeOut", 6);
        bundle.putInt("bleConnectionOptimizationTimeOutMargin", 1000);
        bundle.putInt("bleUnstableConnectionTimeout", 1000);
        bundle.putInt("bleFirstConnectionWaitTimeOut", 500);
        bundle.putInt("bleDiscoverServiceTimeout", 15000);
        bundle.putInt("bleDiscoverServicesRetryInterval", 2000);
        bundle.putInt("bleWaitConnectGattInterval", 0);
        bundle.putInt("keyConfigurationWaitMs", 0);
        bundle.putInt("bleCallCreateBondRetryTimeout", 1000);
        bundle.putInt("bleDoneRemoveBondTimeout", 1000);
        bundle.putInt("bleAfterDiscoverServicesTimeout", 500);
        bundle.putInt("bleConfirmedConnectedTimeout", 1000);
        bundle.putInt("bleDoneDisconnectTimeout", 30000);
        bundle.putInt("bleCloseGattTimeout", 1000);
        bundle.putInt("bleDoneDisconnectForRetryTimeout", 1000);
        bundle.putInt("bleGattCommunicationRetryInterval", 3000);
        bundle.putInt("wakeLockForConnectTimeout", 300000);
        bundle.putInt("bleGattCommunicationTimeout", 30000);
        bundle.putInt("bleUnstableConnectionRetryCount", 3);
        bundle.putInt("bleCallCreateBondLimit", 5);
        bundle.putInt("bleCallCreateBondLimitRetry", 3);
        bundle.putBoolean("bleDuplicateConnection", false);
        bundle.putBoolean("bleCallCreateBondFlag", true);
        bundle.putBoolean("bleCallRefreshFlag", false);
        bundle.putBoolean("bleCallRemoveBondFlag", false);
        bundle.putBoolean("bleAutoSetPinFlag", true);
        bundle.putBoolean("bleAutoPairFlag", true);
        bundle.putBoolean("bleOsMessageFromBluetooth", false);
        bundle.putBoolean("bleWaitBondedFlag", true);
        bundle.putBoolean("bleSelfAdvScanFlag", true);
        bundle.putBoolean("wakeLockForConnect", true);
        bundle.putBoolean("bleForcedRemovebondForDisconnectTimeout", true);
        bundle.putBoolean("bleWaitPairConfirmFlag", false);
        bundle.putBoolean("bleThroughBonding", false);
        // Stored as a null string so that the key exists and a PIN passed in a parameter bundle is
        // kept.
        bundle.putString("blePinCode", null);
        DEFAULT_SETTINGS = bundle;
        sBondRequested = false;
        sBondAttemptCount = 0;
        sLastAttemptMillis = 0L;
    }

    /**
     * Returns null for a null device. An address already cached returns the existing instance and
     * ignores name, startTime and context.
     */
    public static synchronized BleDevice createBleDevice(BluetoothDevice device, String name, long startTime, Context context) {
        if (device == null) {
            DebugLog.logInfo("[BLE]", "BLEDevice", "createBLEDevice", DebugLog.eLogKind.M, "bluetoothDevice is null.");
            return null;
        }
        jp.co.ixdadex.healthcare.communicationlibrary.utility.WeakReferenceCache<String, BleDevice> cache = DEVICE_CACHE;
        BleDevice existing = cache.get(device.getAddress());
        if (existing != null) {
            device.getAddress();
            return existing;
        }
        DebugLog.logVerbose("[BLE]", "BLEDevice", "createBLEDevice", DebugLog.eLogKind.M, "new(", device.getAddress(), ", ", name,
                ")");
        BleDevice created = new BleDevice(device, name, context);
        cache.put(device.getAddress(), created);
        // A startTime of 0 leaves the field at its default of 0.
        if (startTime != 0L) {
            created.startTime = startTime;
        }
        return created;
    }

    /**
     * Replays with a null event and the captured extras, so a replayed request passes through the
     * same type checks and stores itself again as retryAction.
     */
    private void reCallGattAction(EventHandler action, Object[] extras) {
        DebugLog.logInfo("[BLE]", tag, "mReCallGattAction.run", DebugLog.eLogKind.M, "retry gatt communication.");
        action.handle(null, extras);
    }

    /**
     * The checkers are alternatives: the first one matching the services gives true. Null or empty
     * checkers also give true, and only a list where none matches logs and gives false.
     */
    public static boolean checkServices(BleDevice device, List<BleService> services) {
        synchronized (device.callbackLock) {
            ArrayList<UuidFilter> checkers = device.serviceCheckers;
            if (checkers == null || checkers.isEmpty()) {
                return true;
            }
            Iterator<UuidFilter> iterator = device.serviceCheckers.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().matches(services)) {
                    return true;
                }
            }
        }
        DebugLog.logDebug("[BLE]", device.tag, "orCheckDiscoverService", DebugLog.eLogKind.E,
                "or service check error because expected service list cannot be found.");
        return false;
    }

    public synchronized ErrorCode readCharacteristic(BleQuery query) {
        if (query == null) {
            DebugLog.logInfo("[BLE]", tag, "readCharacteristic", DebugLog.eLogKind.M, "bleCharacteristic is null");
            return ResultFactory2.error(4, "CharacteristicIsNULL BLEDevice.readCharacteristic");
        }
        // Bit 2 is PROPERTY_READ. A missing bit is only logged, and the read is still issued.
        if ((query.getProperties() & 2) == 0) {
            DebugLog.logDebug("[BLE]", tag, "readCharacteristic", DebugLog.eLogKind.M, "PROPERTY_READ not support.");
        }
        ErrorCode result;
        // Accepted in WAIT_REQUEST and queued in WAIT_RESPONSE; in any other state the event is
        // refused and error 3 is returned.
        if (issueEvent("EVT_READ_CHARACTERISTIC", query)) {
            result = ResultFactory2.result(0);
        } else {
            DebugLog.logInfo("[BLE]", tag, "readCharacteristic", DebugLog.eLogKind.M, "illegal call");
            result = ResultFactory2.error(3, "CannotCallEvent BLEDevice.readCharacteristics");
        }
        return result;
    }

    public synchronized ErrorCode readDescriptor(BleCommand command) {
        ErrorCode result;
        if (command == null) {
            DebugLog.logInfo("[BLE]", tag, "readDescriptor", DebugLog.eLogKind.M, "bleDescriptor is null");
            result = ResultFactory2.error(4, "BleDescriptorIsNULL BLEDevice.readDescriptor");
        } else if (issueEvent("EVT_READ_DESCRIPTOR", command)) {
            result = ResultFactory2.result(0);
        } else {
            DebugLog.logInfo("[BLE]", tag, "readDescriptor", DebugLog.eLogKind.M, "illegal call");
            result = ResultFactory2.error(3, "CannotCallEvent BLEDevice.readDescripter");
        }
        return result;
    }

    public synchronized ErrorCode requestConnectionPriority(int priority) {
        ErrorCode result;
        // Accepted only in WAIT_REQUEST, where it is handled without a state change.
        if (issueEvent("CMD_REQUEST_CON_PRIORITY", priority)) {
            result = ResultFactory2.result(0);
        } else {
            DebugLog.logInfo("[BLE]", tag, "requestConnectionPriority", DebugLog.eLogKind.M, "illegal call");
            result = ResultFactory2.error(3, "IllegalCall BLEDevice.requestConnectionPriority");
        }
        return result;
    }

    public synchronized ErrorCode requestMtu(int mtu) {
        ErrorCode result;
        // Accepted only in WAIT_REQUEST; in WAIT_RESPONSE the request is refused rather than
        // queued.
        if (issueEvent("CMD_REQUEST_MTU", mtu)) {
            result = ResultFactory2.result(0);
        } else {
            DebugLog.logInfo("[BLE]", tag, "requestMtu", DebugLog.eLogKind.M, "illegal call");
            result = ResultFactory2.error(3, "IllegalCall BLEDevice.requestMtu");
        }
        return result;
    }

    public BleQuery searchCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        if (serviceUuid != null && characteristicUuid != null) {
            // Only the first service matching the UUID and its first matching characteristic are
            // used, so a duplicate UUID later in the list is never returned.
            BleService[] services = getServices(new UUID[]{serviceUuid});
            if (services != null && services.length != 0) {
                UUID[] uuids = {characteristicUuid};
                BleQuery[] queries = services[0].getCharacteristics(uuids);
                if (queries != null && queries.length != 0) {
                    return queries[0];
                }
                DebugLog.logInfo("[BLE]", tag, "searchBLECharacteristic", DebugLog.eLogKind.M, "Service dose not have " + characteristicUuid);
                return null;
            }
            DebugLog.logInfo("[BLE]", tag, "searchBLECharacteristic", DebugLog.eLogKind.M, "Device dose not have " + serviceUuid);
            return null;
        }
        DebugLog.logInfo("[BLE]", tag, "searchBLECharacteristic", DebugLog.eLogKind.M, "Illegal argument");
        return null;
    }

    public BleCommand searchDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
        BleQuery query = searchCharacteristic(serviceUuid, characteristicUuid);
        if (query == null) {
            DebugLog.logInfo("[BLE]", tag, "searchBLEDescriptor", DebugLog.eLogKind.M, "Illegal argument");
            return null;
        }
        // Null when the characteristic has no descriptor with this UUID; otherwise the first match
        // is returned.
        BleCommand[] commands = query.getDescriptors(new UUID[]{descriptorUuid});
        if (commands == null) {
            DebugLog.logInfo("[BLE]", tag, "searchBLEDescriptor", DebugLog.eLogKind.M,
                    "Characteristic does not have descriptor.");
            return null;
        }
        if (commands.length > 0) {
            return commands[0];
        }
        return null;
    }

    public ErrorCode setNotificationValue(BleQuery query, boolean enabled) {
        if (query == null) {
            DebugLog.logInfo("[BLE]", tag, "setNotificationValue", DebugLog.eLogKind.M, "bleCharacteristic is null.");
            return ResultFactory2.error(15, "CharacteristicIsNULL BLEDevice.setNotificationValue");
        }
        BleCommand[] commands = query.getDescriptors(new UUID[]{BleUuids.DescriptorUuids.CLIENT_CHARACTERISTIC_CONFIG});
        // Checks are made here, before the event, so setNotificationAction never sees a
        // characteristic without a CCCD or without notify and indicate properties.
        if (commands != null && commands.length != 0) {
            int properties = query.getCharacteristic().getProperties();
            // 0x20 is PROPERTY_INDICATE and 0x10 PROPERTY_NOTIFY; lacking both gives error 36.
            if ((properties & 0x20) == 0 && (properties & 0x10) == 0) {
                DebugLog.logInfo("[BLE]", tag, "setNotificationValue", DebugLog.eLogKind.M,
                        "bleCharacteristic can not enable notification. " + query.getUuidString());
                return ResultFactory2.error(36, "NotSupportNotificationOrIndication BLEDevice.setNotificationValue");
            }
            ErrorCode result;
            if (issueEvent("EVT_SET_NOTIFICATION", query, enabled)) {
                result = ResultFactory2.result(0);
            } else {
                DebugLog.logInfo("[BLE]", tag, "setNotificationValue", DebugLog.eLogKind.M, "illegal call");
                result = ResultFactory2.error(3, "CannotCallEvent BLEDevice.setNotificationValue");
            }
            return result;
        }
        DebugLog.logInfo("[BLE]", tag, "setNotificationValue", DebugLog.eLogKind.M,
                "bleCharacteristic has no descriptor. " + query.getUuidString());
        return ResultFactory2.error(15, "CharacteristicHasNoDescriptor BLEDevice.setNotificationValu");
    }

    public synchronized ErrorCode writeCharacteristic(BleQuery query, byte[] data, int writeType, PayloadCipher extractor) {
        if (query == null) {
            DebugLog.logInfo("[BLE]", tag, "writeCharacteristic", DebugLog.eLogKind.M, "bleCharacteristic is null");
            return ResultFactory2.error(4, "CharacteristicIsNULL writeCharacteristicWithServiceUuid");
        }
        if (data == null) {
            DebugLog.logInfo("[BLE]", tag, "writeCharacteristic", DebugLog.eLogKind.M, "writeData is null, " + query.getUuidString());
            return ResultFactory2.error(4, "WriteDataIsNULL BLEDevice.writeCharacteristic");
        }
        int gattWriteType;
        // Only 1 selects write-without-response; any other value selects WRITE_TYPE_DEFAULT (2).
        // For example, writeType 0 is sent as 2 and checked against PROPERTY_WRITE (bit 8), while
        // 1 is checked against bit 4. Missing bits are only logged.
        if (1 == writeType) {
            if ((query.getProperties() & 4) == 0) {
                DebugLog.logDebug("[BLE]", tag, "writeCharacteristic", DebugLog.eLogKind.M,
                        "PROPERTY_WRITE_NO_RESPONSE not support.");
            }
            gattWriteType = 1;
        } else {
            if ((query.getProperties() & 8) == 0) {
                DebugLog.logDebug("[BLE]", tag, "writeCharacteristic", DebugLog.eLogKind.M, "PROPERTY_WRITE not support.");
            }
            gattWriteType = 2;
        }
        ErrorCode result;
        // Null and non-null ciphers both go through the event; writeCharacteristicAction writes
        // the data as it is when no cipher is given.
        if (issueEvent("EVT_WRITE_CHARACTERISTIC", query, data, gattWriteType, extractor)) {
            result = ResultFactory2.result(0);
        } else {
            DebugLog.logInfo("[BLE]", tag, "writeCharacteristic", DebugLog.eLogKind.M, "illegal call, " + query.getUuidString());
            result = ResultFactory2.error(3, "CannotCallEvent BLEDevice.writeCharacteristic");
        }
        return result;
    }

    public synchronized ErrorCode writeDescriptor(BleCommand command, byte[] data) {
        if (command == null) {
            DebugLog.logInfo("[BLE]", tag, "writeDescriptor", DebugLog.eLogKind.M, "bleDescriptor is null");
            return ResultFactory2.error(4, "BleDescriptorIsNULL BLEDevice.writeDescriptor");
        }
        if (data == null) {
            DebugLog.logInfo("[BLE]", tag, "writeDescriptor", DebugLog.eLogKind.M, "writeData is null, " + command.getUuidString());
            return ResultFactory2.error(4, "WriteDataIsNULL BLEDevice.writeDescriptor");
        }
        ErrorCode result;
        // Same states as the other requests: handled in WAIT_REQUEST, queued in WAIT_RESPONSE and
        // refused elsewhere with error 3.
        if (issueEvent("EVT_WRITE_DESCRIPTOR", command, data)) {
            result = ResultFactory2.result(0);
        } else {
            DebugLog.logInfo("[BLE]", tag, "writeDescriptor", DebugLog.eLogKind.M, "illegal call, " + command.getUuidString());
            result = ResultFactory2.error(3, "CannotCallEvent BLEDevice.writeDescripter");
        }
        return result;
    }

    /**
     * Lazily builds the connection state machine: its states, transitions and timers.
     */
    public final synchronized StateMachine getStateMachine() {
        if (stateMachine == null) {
            // Callbacks get their own thread, named after the address, so listener code never runs
            // on the caller's thread or inside a transition. Building it here means
            // callbackHandler exists before any notify action can post to it.
            HandlerThread thread = new HandlerThread("BLE_DEVICE_CALLBACK_" + address);
            thread.start();
            callbackHandler = new Handler(thread.getLooper());
            // -8 is passed to the StateMachine constructor as it stands.
            StateMachine machine = stateMachine = new StateMachine("BLE:" + address, -8);
            stateDisconnected = new CompositeState(machine, stateNotifyAction, null, null, "DISCONNECTED");
            // CONNECTING takes the wake lock on entry and on exit releases it, closes the trial
            // statistics and records the address.
            stateConnecting = new CompositeState(stateMachine, stateNotifyAction, null, releaseWakeLockAction, "CONNECTING").addEntryAction(acquireWakeLockAction).addExitAction(collectStatsAction).addExitAction(setAddressAction);
            stateConnected = new CompositeState(stateMachine, stateNotifyAction, null, null, "CONNECTED");
            stateDisconnecting = new CompositeState(stateMachine, stateNotifyAction, null, releaseWakeLockAction, "DISCONNECTING").addEntryAction(acquireWakeLockAction);
            // CONNECTING has one region: GATT_CONNECTING, then GATT_CONNECTED, then
            // GET_PERIPHERAL_DATA, and reaching END_CONNECTING completes it into CONNECTED. The
            // retry branch and junctions live in the same region.
            StateMachine2 connectingRegion = stateConnecting.addRegion();
            CompositeState gattConnecting = new CompositeState(connectingRegion, resetGattStatsAction, null, gattConnectingExitAction, "GATT_CONNECTING");
            CompositeState gattConnected = new CompositeState(connectingRegion, aclConnectedAction, null, null, "GATT_CONNECTED");
            CompositeState getPeripheralData = new CompositeState(connectingRegion, null, null, null, "GET_PERIPHERAL_DATA");
            EndState endConnecting = new EndState(connectingRegion, "END_CONNECTING");
            BranchState branchDisconnectRetry = new BranchState(connectingRegion, "BRANCH_DISCONNECT_RETRY");
            StateNode juncForSetTracking = new Junction(connectingRegion, "JUNC_FOR_SET_TRACKING");
            Junction juncForSetRetryTracking = new Junction(connectingRegion, "JUNC_FOR_SET_RETRY_TRACKING");
            StateMachine2 peripheralDataRegion = getPeripheralData.addRegion();
            // GET_PERIPHERAL_DATA reads device info in GET_DEVICE_INFO and stores it in
            // SET_DEVICE_INFO, both as do-activities.
            CompositeState getDeviceInfo = new CompositeState(peripheralDataRegion, null, checkBondedAction, null, "GET_DEVICE_INFO");
            StateNode setDeviceInfo = new CompositeState(peripheralDataRegion, null, readDeviceInfoAction, null, "SET_DEVICE_INFO");
            EndState endGetPeripheralData = new EndState(peripheralDataRegion, "END_GET_PERIPHERAL_DATA");
            StateMachine2 gattConnectingRegion = gattConnecting.addRegion();
            // GATT_CONNECTING runs BRANCH_REMOVE_BOND, optional REMOVE_BOND, WAITING_TURN,
            // CALL_CONNECT_API and, for retries, STOPPING_TURN, DISCONNECTING_FOR_RETRY and
            // DELAY_CLOSE_GATT, which loop back to BRANCH_REMOVE_BOND.
            BranchState branchRemoveBond = new BranchState(gattConnectingRegion, "BRANCH_REMOVE_BOND");
            CompositeState removeBond = new CompositeState(gattConnectingRegion, null, removeBondLoopAction, null, "REMOVE_BOND");
            CompositeState waitingTurn = new CompositeState(gattConnectingRegion, addDeviceAction, null, null, "WAITING_TURN");
            CompositeState callConnectApi = new CompositeState(gattConnectingRegion, bondCountAction, null, null, "CALL_CONNECT_API");
            CompositeState stoppingTurn = new CompositeState(gattConnectingRegion, removeDeviceAction, bondingConditionAction, null, "STOPPING_TURN");
            CompositeState disconnectingForRetry = new CompositeState(gattConnectingRegion, removeDeviceAction, bondingConditionAction, null, "DISCONNECTING_FOR_RETRY").addEntryAction(incrementRetryAction);
            CompositeState delayCloseGatt = new CompositeState(gattConnectingRegion, null, null, null, "DELAY_CLOSE_GATT");
            EndState endGattConnecting = new EndState(gattConnectingRegion, "END_GATT_CONNECTING");
            StateMachine2 callConnectApiRegion = callConnectApi.addRegion();
            // CALL_CONNECT_API has two regions: one waits for a bond and then connects GATT, the
            // other decides on and performs createBond. It completes only when both reach their
            // end states.
            CompositeState waitingBonded = new CompositeState(callConnectApiRegion, null, null, null, "WAITING_BONDED");
            CompositeState delayConnectGatt = new CompositeState(callConnectApiRegion, null, null, null, "DELAY_CONNECT_GATT");
            CompositeState connectGatt = new CompositeState(callConnectApiRegion, connectedAction, null, null, "CONNECT_GATT");
            EndState endConnectGatt = new EndState(callConnectApiRegion, "END_CONNECT_GATT");
            StateMachine2 waitingBondedRegion = waitingBonded.addRegion();
            CompositeState bonding = new CompositeState(waitingBondedRegion, null, null, null, "BONDING");
            CompositeState bondedNone = new CompositeState(waitingBondedRegion, null, null, null, "BONDED_NONE");
            StateMachine2 createBondRegion = callConnectApi.addRegion();
            // Bonding region: BRANCH_CREATE_BOND either bonds in WAIT_CREATE_BOND or goes to
            // BRANCH_WAIT_PAIRCONFIRM, and optional WAIT_PAIRCONFIRM waits for the outcome.
            BranchState branchCreateBond = new BranchState(createBondRegion, "BRANCH_CREATE_BOND");
            BranchState branchWaitPairConfirm = new BranchState(createBondRegion, "BRANCH_WAIT_PAIRCONFIRM");
            CompositeState waitCreateBond = new CompositeState(createBondRegion, resetRetryAction, null, null, "WAIT_CREATE_BOND");
            CompositeState waitPairConfirm = new CompositeState(createBondRegion, null, null, null, "WAIT_PAIRCONFIRM");
            EndState endCreateBond = new EndState(createBondRegion, "END_CREATE_BOND");
            StateMachine2 waitCreateBondRegion = waitCreateBond.addRegion();
            CompositeState createBond = new CompositeState(waitCreateBondRegion, disconnectAction, null, null, "CREATE_BOND");
            CompositeState waitRetryCreateBond = new CompositeState(waitCreateBondRegion, null, null, null, "WAIT_RETRY_CREATE_BOND");
            StateMachine2 createBondSubRegion = createBond.addRegion();
            CompositeState bondDisconnected = new CompositeState(createBondSubRegion, null, null, null, "BOND_DISCONNECTED");
            CompositeState bondConnected = new CompositeState(createBondSubRegion, null, null, null, "BOND_CONNECTED");
            // GATT_CONNECTED has two regions: a settle timer and service discovery, and both must
            // end for it to complete.
            StateMachine2 transferRegion = gattConnected.addRegion();
            CompositeState waitTransferConnected = new CompositeState(transferRegion, null, null, null, "WAIT_TRANSFER_CONNECTED");
            EndState endWaitTransferConnected = new EndState(transferRegion, "END_WAIT_TRANSFER_CONNECTED");
            StateMachine2 discoverRegion = gattConnected.addRegion();
            // Discovery runs in sequence: wait, discover with periodic re-requests, wait again,
            // then check services. Failure goes to BRANCH_ERROR_SERVICES.
            CompositeState waitBeforeDiscoverServices = new CompositeState(discoverRegion, clearServicesAction, null, null, "WAIT_BEFORE_DISCOVER_SERVICES");
            CompositeState discoverServices = new CompositeState(discoverRegion, updateGattTimeAction, null, null, "DISCOVER_SERVICES");
            CompositeState waitAfterDiscoverServices = new CompositeState(discoverRegion, discoverServicesAction, null, null, "WAIT_AFTER_DISCOVER_SERVICES");
            BranchState branchCheckServices = new BranchState(discoverRegion, "BRANCH_CHECK_SERVICES");
            BranchState branchErrorServices = new BranchState(discoverRegion, "BRANCH_ERROR_SERVICES");
            EndState endDiscoverServices = new EndState(discoverRegion, "END_DISCOVER_SERVICES");
            StateMachine2 connectedRegion = stateConnected.addRegion();
            // CONNECTED alternates between WAIT_REQUEST and WAIT_RESPONSE, so only one GATT
            // request is outstanding at a time.
            CompositeState waitRequest = new CompositeState(connectedRegion, clearRetryActionAction, null, null, "WAIT_REQUEST");
            CompositeState waitResponse = new CompositeState(connectedRegion, null, null, null, "WAIT_RESPONSE");
            StateMachine2 disconnectingRegion = stateDisconnecting.addRegion();
            // DISCONNECTING stops the turn and disconnects, then waits in DELAY_CLOSE_GATT2 before
            // closing the client.
            CompositeState gattDisconnecting = new CompositeState(disconnectingRegion, removeDeviceAction, bondingConditionAction, null, "GATT_DISCONNECTING");
            CompositeState delayCloseGatt2 = new CompositeState(disconnectingRegion, null, null, null, "DELAY_CLOSE_GATT2");
            EndState endDisconnecting = new EndState(disconnectingRegion, "END_DISCONNECTING");
            // Parameter changes are accepted only in DISCONNECTED and CONNECTED. A change made
            // while DISCONNECTED applies to the next connect, because the cleanup has already run.
            stateDisconnected.createKeyedTransaction("CMD_SET_DEVICE_PARAMETER", null, null, updateSettingsAction, null);
            stateDisconnected.createKeyedTransaction("CMD_CONNECT", null, stateConnecting, connectStartAction, null);
            // Completion transition: CONNECTING becomes CONNECTED once its region reaches
            // END_CONNECTING.
            stateConnecting.createTransaction(null, stateConnected, null, null);
            stateConnecting.createKeyedTransaction("EVT_BLUETOOTH_OFF", null, stateDisconnecting, connectFailAction, null);
            stateConnecting.createKeyedTransaction("CMD_CONNECT_CANCEL", null, stateDisconnecting, connectFailAction, null);
            stateConnected.createKeyedTransaction("EVT_GATT_DISCONNECTED", null, stateDisconnecting, connectFailAction, null);
            stateConnected.createKeyedTransaction("EVT_ACL_DISCONNECTED", null, stateDisconnecting, connectFailAction, null);
            stateConnected.createKeyedTransaction("EVT_BLUETOOTH_OFF", null, stateDisconnecting, connectFailAction, null);
            stateConnected.createKeyedTransaction("CMD_CONNECT_CANCEL", null, stateDisconnecting, connectFailAction, null);
            stateConnected.createKeyedTransaction("CMD_SET_DEVICE_PARAMETER", null, null, updateSettingsAction, null);
            // The only way back to DISCONNECTED, so disconnectCleanupAction runs at the end of
            // every session.
            stateDisconnecting.createTransaction(null, stateDisconnected, disconnectCleanupAction, null);
            gattConnecting.createTransaction(null, gattConnected, null, null);
            gattConnected.createTransaction(null, getPeripheralData, null, null);
            // A drop after GATT connected goes to BRANCH_DISCONNECT_RETRY, which retries while
            // unstableRetryCondition holds and otherwise ends in DISCONNECTING.
            gattConnected.createKeyedTransaction("EVT_GATT_DISCONNECTED", null, branchDisconnectRetry, connectFailAction, null);
            gattConnected.createKeyedTransaction("EVT_ACL_DISCONNECTED", null, branchDisconnectRetry, connectFailAction, null);
            getPeripheralData.createTransaction(null, endConnecting, null, null);
            juncForSetRetryTracking.createTransaction(null, disconnectingForRetry, collectStatsAction, null);
            // The retry path passes JUNC_FOR_SET_RETRY_TRACKING, whose collectStatsAction closes
            // the current trial before DISCONNECTING_FOR_RETRY.
            branchDisconnectRetry.addBranch(unstableRetryCondition, juncForSetRetryTracking, null, null, stateDisconnecting, null, null);
            juncForSetTracking.createTransaction(null, stateDisconnecting, null, null);
            getDeviceInfo.createTransaction(null, setDeviceInfo, null, null);
            getDeviceInfo.createKeyedTransaction("EVT_ON_READ_CHARACTERISTIC", null, getDeviceInfo, null, null);
            setDeviceInfo.createTransaction(null, endGetPeripheralData, null, null);
            // REMOVE_BOND completes when its loop ends; TIMEOUT_DO_REMOVE_BOND caps the time spent
            // there.
            branchRemoveBond.addBranch(removeBondCondition, removeBond, null, null, waitingTurn, null, null);
            removeBond.createTransaction(null, waitingTurn, null, null);
            // EVT_START_TURN comes from the manager through addDeviceAction's callback.
            waitingTurn.createKeyedTransaction("EVT_START_TURN", null, callConnectApi, null, null);
            callConnectApi.createTransaction(null, endGattConnecting, null, null);
            callConnectApi.createKeyedTransaction("EVT_ACL_DISCONNECTED", null, stoppingTurn, null, null);
            callConnectApi.createKeyedTransaction("EVT_GATT_DISCONNECTED", null, stoppingTurn, null, null);
            // EVT_BONDED skips the wait and goes through DELAY_CONNECT_GATT; otherwise
            // bondWaitCondition lets the machine go straight to CONNECT_GATT.
            waitingBonded.createKeyedTransaction("EVT_BONDED", null, delayConnectGatt, null, null);
            waitingBonded.createTransaction(bondWaitCondition, connectGatt, null, null);
            // Both actions run on this transition: the shared bond counter resets and the
            // disconnect timing starts.
            connectGatt.createKeyedTransaction("EVT_GATT_CONNECTED", null, endConnectGatt, resetBondCountAction, null).addAction(markConnectStartAction);
            bonding.createKeyedTransaction("EVT_BONDED_NONE", null, bondedNone, null, null);
            // The create path also counts toward sBondAttemptCount through createBondCountAction.
            branchCreateBond.addBranch(createBondCondition, waitCreateBond, createBondCountAction, null, branchWaitPairConfirm, null, null);
            waitCreateBond.createKeyedTransaction("EVT_BONDED", null, endCreateBond, null, null);
            waitCreateBond.createTransaction(retryBondCondition, branchWaitPairConfirm, null, null);
            branchWaitPairConfirm.addBranch(pairConfirmCondition, waitPairConfirm, null, null, endCreateBond, null, null);
            waitPairConfirm.createKeyedTransaction("EVT_BONDED", null, endCreateBond, null, null);
            waitPairConfirm.createKeyedTransaction("EVT_BONDED_NONE", null, juncForSetTracking, encryptionCancelAction, null);
            createBond.createKeyedTransaction("EVT_BONDING", null, null, setBondingStartedAction, null);
            createBond.createKeyedTransaction("EVT_SHOW_PAIRING_DIALOG", null, null, setBondingStartedAction, null);
            // A failed bond waits in WAIT_RETRY_CREATE_BOND, whose timer re-enters CREATE_BOND
            // while the client is connected.
            createBond.createKeyedTransaction("EVT_BONDED_NONE", null, waitRetryCreateBond, bondRetryCountAction, null);
            bondDisconnected.createKeyedTransaction("EVT_ACL_CONNECTED", null, bondConnected, null, null);
            discoverServices.createKeyedTransaction("EVT_DISCOVERED_SERVICES", null, waitAfterDiscoverServices, null, null);
            // The else branch of the check runs refreshGattAction and then shortageServiceAction
            // before BRANCH_ERROR_SERVICES.
            branchCheckServices.addBranch(servicesReadyCondition, endDiscoverServices, null, null, branchErrorServices, refreshGattAction, null)[1].addAction(shortageServiceAction);
            // A discovery failure retries through the same junction as a dropped connection and
            // also counts discoverRetryCount.
            branchErrorServices.addBranch(unstableRetryCondition, juncForSetRetryTracking, unstableCountAction, null, stateDisconnecting, null, null);
            disconnectingForRetry.createTransaction(null, delayCloseGatt, null, null);
            // DISCONNECTING_FOR_RETRY leaves on completion, ACL disconnect, a fresh advertisement
            // or its timeout, whichever comes first.
            disconnectingForRetry.createKeyedTransaction("EVT_ACL_DISCONNECTED", null, delayCloseGatt, null, null);
            disconnectingForRetry.createKeyedTransaction("EVT_FIND_ADVERTISE", null, delayCloseGatt, null, null);
            // Both this event and the confirmed-connected timeout hand a connected device to the
            // manager.
            stateConnected.createKeyedTransaction("EVT_BONDED", null, null, connectApiAction, null);
            waitRequest.createKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", null, null, notifyChangedAction, null);
            waitRequest.createKeyedTransaction("EVT_READ_DESCRIPTOR", null, waitResponse, readDescriptorAction, null);
            waitRequest.createKeyedTransaction("EVT_WRITE_DESCRIPTOR", null, waitResponse, writeDescriptorAction, null);
            waitRequest.createKeyedTransaction("EVT_READ_CHARACTERISTIC", null, waitResponse, readCharacteristicAction, null);
            waitRequest.createKeyedTransaction("EVT_WRITE_CHARACTERISTIC", null, waitResponse, writeCharacteristicAction, null);
            waitRequest.createKeyedTransaction("EVT_SET_NOTIFICATION", null, waitResponse, setNotificationAction, null);
            waitRequest.createKeyedTransaction("CMD_REQUEST_MTU", null, waitResponse, requestMtuAction, null);
            waitRequest.createKeyedTransaction("CMD_REQUEST_CON_PRIORITY", null, null, requestConnectPriorityAction, null);
            waitRequest.createKeyedTransaction("EVT_INSUFFICIENT_ENC_AUTH", null, null, retryGattAction, null);
            ConditionGuard pendingCondition = hasPendingActionCondition;
            EventHandler runCached = runCachedGattAction;
            StateNode waitRequestVertex = waitRequest;
            // Completion transition taken when WAIT_REQUEST is entered with queued requests: the
            // oldest one is replayed, moving to WAIT_RESPONSE.
            waitRequestVertex.createTransaction(pendingCondition, waitResponse, runCached, null);
            waitResponse.createKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", null, null, notifyChangedAction, null);
            waitResponse.createKeyedTransaction("EVT_ON_WRITE_DESCRIPTOR", null, waitRequestVertex, notifyWriteDescriptorAction, null);
            waitResponse.createKeyedTransaction("EVT_ON_READ_DESCRIPTOR", null, waitRequestVertex, notifyReadDescriptorAction, null);
            waitResponse.createKeyedTransaction("EVT_ON_WRITE_CHARACTERISTIC", null, waitRequestVertex, notifyWriteCharacteristicAction, null);
            waitResponse.createKeyedTransaction("EVT_ON_READ_CHARACTERISTIC", null, waitRequestVertex, notifyReadCharacteristicAction, null);
            waitResponse.createKeyedTransaction("EVT_ON_MTU_CHANGED", null, waitRequestVertex, notifyMtuChangedAction, null);
            // Requests arriving while a response is pending are queued and replayed later
            waitResponse.createKeyedTransaction("EVT_READ_DESCRIPTOR", null, null, cacheGattAction, null);
            waitResponse.createKeyedTransaction("EVT_WRITE_DESCRIPTOR", null, null, cacheGattAction, null);
            waitResponse.createKeyedTransaction("EVT_READ_CHARACTERISTIC", null, null, cacheGattAction, null);
            waitResponse.createKeyedTransaction("EVT_WRITE_CHARACTERISTIC", null, null, cacheGattAction, null);
            waitResponse.createKeyedTransaction("EVT_SET_NOTIFICATION", null, null, cacheGattAction, null);
            gattDisconnecting.createTransaction(null, delayCloseGatt2, null, null);
            gattDisconnecting.createKeyedTransaction("EVT_FIND_ADVERTISE", null, delayCloseGatt2, null, null);
            // Timed transitions use the providers above, evaluated when the timer is set up, so
            // settings changed during a session affect timers started afterwards.
            removeBond.createTimedActionTransaction(null, waitingTurn, null, removeBondTimeoutProvider, null, eventResultCallback, "TIMEOUT_DO_REMOVE_BOND");
            // Connect timeout for the whole GATT_CONNECTING phase, retries included, measured from
            // connectRetryLimit.
            gattConnecting.createTimedActionTransaction(null, juncForSetTracking, connectTimeoutAction, connectRetryProvider, null, eventResultCallback, "TIMEOUT_GATT_CONNECT");
            // Per-attempt timeout, defaulting to 6000 to 6999 ms, abandoned to STOPPING_TURN only
            // while no ACL link is up.
            callConnectApi.createTimedActionTransaction(connectWaitCondition, stoppingTurn, null, connectionTimeoutProvider, null, eventResultCallback, "TIMEOUT_CALL_CONNECT_API");
            stoppingTurn.createTimedActionTransaction(null, waitingTurn, refreshIfEnabledAction, closeGattTimeoutProvider, null, eventResultCallback, "TIMEOUT_STOPPING_TURN");
            bondedNone.createTimedActionTransaction(null, delayConnectGatt, null, connectionTimeoutProvider, null, eventResultCallback, "TIMEOUT_BONDED_NONE");
            delayConnectGatt.createTimedActionTransaction(null, connectGatt, null, waitConnectGattProvider, null, eventResultCallback, "TIMEOUT_DELAY_CONNECT_GATT");
            // The bonded timeout gives bonding one second more than the connect optimization
            // timeout before the machine moves on to BRANCH_WAIT_PAIRCONFIRM.
            bondConnected.createTimedActionTransaction(notConnectingCondition, branchWaitPairConfirm, null, bondedTimeoutProvider, null, eventResultCallback, "TIMEOUT_BONDED");
            ConditionGuard bondCondition = bondStateCondition;
            IntProvider bondRetryProvider = createBondRetryProvider;
            // The provider is passed twice, as delay and repeat interval, so the guard is tested
            // every period until the client is connected.
            waitRetryCreateBond.createTimedActionTransaction(bondCondition, createBond, null, bondRetryProvider, bondRetryProvider, eventResultCallback, "TIMEOUT_WAIT_RETRY_CREATE_BOND");
            waitBeforeDiscoverServices.createTimedActionTransaction(null, discoverServices, null, firstConnectWaitProvider, null, eventResultCallback, "TIMEOUT_BEFORE_DISCOVER_SERVICE");
            waitAfterDiscoverServices.createTimedActionTransaction(null, branchCheckServices, null, afterDiscoverProvider, null, eventResultCallback, "TIMEOUT_AFTER_DISCOVER_SERVICES");
            EventHandler discoverAction = updateGattTimeAction;
            IntProvider discoverInterval = discoverRetryIntervalProvider;
            // Repeating timer with no target state, so the action re-requests discovery without
            // leaving DISCOVER_SERVICES.
            discoverServices.createTimedActionTransactionNoCallback(null, null, discoverAction, discoverInterval, discoverInterval, "TIMEOUT_RETRY_DISCOVER_SERVICES");
            // Overall discovery limit; doubles after the first discovery retry.
            discoverServices.createTimedActionTransaction(null, branchErrorServices, discoverTimeoutAction, discoverTimeoutProvider, null, eventResultCallback, "TIMEOUT_DISCOVER_SERVICES");
            waitTransferConnected.createTimedActionTransaction(null, endWaitTransferConnected, null, unstableTimeoutProvider, null, eventResultCallback, "TIMEOUT_WAIT_TRANSFER_CONNECTED");
            disconnectingForRetry.createTimedActionTransaction(null, delayCloseGatt, null, retryDisconnectTimeoutProvider, null, eventResultCallback, "TIMEOUT_DISCONNECTING_FOR_RETRY");
            delayCloseGatt.createTimedActionTransaction(null, branchRemoveBond, refreshIfEnabledAction, closeGattTimeoutProvider, null, eventResultCallback, "TIMEOUT_DELAY_CLOSE_GATT");
            // No target state: after the delay the device is handed to the manager unless bonding
            // is in progress.
            stateConnected.createTimedActionTransaction(notNoneCondition, null, connectApiAction, confirmedConnectedProvider, null, eventResultCallback, "TIMEOUT_CONFIRMED_CONNECTED");
            EventHandler retryAction = retryGattAction;
            IntProvider retryInterval = commRetryIntervalProvider;
            // Repeats every bleGattCommunicationRetryInterval, replaying the stored request while
            // the response is missing.
            waitResponse.createTimedActionTransaction(null, null, retryAction, retryInterval, retryInterval, eventResultCallback, "TIMEOUT_GATT_CALLBACK");
            // Hard limit on a response: the session ends with error 35 recorded.
            waitResponse.createTimedActionTransaction(null, stateDisconnecting, gattTimeoutAction, commTimeoutProvider, null, eventResultCallback, "TIMEOUT_GATT_COMMUNICATION");
            // If the ACL link never drops, the timeout still moves on and may remove the bond.
            gattDisconnecting.createTimedActionTransaction(null, delayCloseGatt2, forceRemoveBondAction, disconnectTimeoutProvider, null, eventResultCallback, "TIMEOUT_ACL_DISCONNECT");
            delayCloseGatt2.createTimedActionTransaction(null, endDisconnecting, refreshIfEnabledAction, closeGattTimeoutProvider, null, eventResultCallback, "TIMEOUT_DELAY_CLOSE_GATT2");
            // Started only after every state and transition exists, so events posted during
            // construction cannot reach a partial machine.
            stateMachine.start();
        }
        return stateMachine;
    }

    @Override
    public final void finalize() throws Throwable {
        String logTag = tag;
        DebugLog.logVerbose("[BLE]", logTag, "finalize", DebugLog.eLogKind.M, bluetoothDevice.getAddress());
        try {
            BleGattClient client = gattManager;
            // Disconnects and closes the client when the instance is finalized, in case a session
            // was still open.
            if (client != null) {
                client.disconnect();
                gattManager.close();
            }
        } finally {
            super.finalize();
        }
    }

    public final void setRetryAction(EventHandler action, Object... extras) {
        if (action == null) {
            DebugLog.logInfo("[BLE]", tag, "setReCallGattAction", DebugLog.eLogKind.M, "action is null");
            return;
        }
        // The extras array is captured by reference, so a replay sees the same objects as the
        // original request.
        retryAction = () -> reCallGattAction(action, extras);
    }

    // The PIN code is left out of logged settings
    private Bundle settingsForLog() {
        Bundle copy = new Bundle(settings);
        copy.remove("blePinCode");
        return copy;
    }

    public ErrorCode connect(int mode, int timeoutSeconds) {
        DebugLog.logVerbose("[BLE]", tag, "connect", DebugLog.eLogKind.S, mode, ",", timeoutSeconds);
        String logTag = tag;
        DebugLog.eLogKind kind = DebugLog.eLogKind.M;
        DebugLog.logVerbose("[BLE]", logTag, "connect", kind, "Param:", settingsForLog());
        boolean osMessageFromBluetooth;
        boolean duplicateConnection;
        synchronized (settingsLock) {
            osMessageFromBluetooth = settings.getBoolean("bleOsMessageFromBluetooth");
            duplicateConnection = settings.getBoolean("bleDuplicateConnection");
        }
        ErrorCode result;
        // 2 is BluetoothAdapter.STATE_ON. With the adapter off, bleOsMessageFromBluetooth decides
        // whether to ask the user to enable it, and error 2 is returned either way.
        if (2 != gattManager.getBluetoothState()) {
            DebugLog.logInfo("[BLE]", tag, "connect", kind, "Bluetooth state is off");
            if (osMessageFromBluetooth) {
                jp.co.ixdadex.healthcare.communicationlibrary.utility.UiUtils.enableBluetooth(context);
            }
            result = ResultFactory2.error(2, "BluetoothStateIsOFF BLEDevice.connect");
        } else if (!duplicateConnection && (2 == gattManager.getConnectionState() || 1 == gattManager.getConnectionState())) {
            DebugLog.logInfo("[BLE]", tag, "connect", kind, "Device is already connected. " + bluetoothDevice.getAddress());
            result = ResultFactory2.error(7, "DeviceIsAlreadyConnected BLEDevice.connect");
        } else {
            // Negative timeouts become 0, and seconds are scaled to milliseconds; for example, 20
            // becomes 20000 and -5 becomes 0, which connectRetryProvider then turns into -1.
            int timeout = timeoutSeconds < 0 ? 0 : timeoutSeconds;
            if (issueEventWithCallback("CMD_CONNECT", mode, timeout * 1000)) {
                result = ResultFactory2.result(0);
            } else {
                DebugLog.logInfo("[BLE]", tag, "connect", kind, "connect can not call");
                result = ResultFactory2.error(3, "CannotCallEvent BLEDevice.connect");
            }
        }
        DebugLog.logVerbose("[BLE]", tag, "connect", DebugLog.eLogKind.E, result);
        return result;
    }

    public ErrorCode connect(int mode, int timeoutSeconds, ArrayList<UuidFilter> checkers) {
        DebugLog.logVerbose("[BLE]", tag, "connect", DebugLog.eLogKind.S, mode, ",", timeoutSeconds);
        DebugLog.logVerbose("[BLE]", tag, "connect", DebugLog.eLogKind.M, "Param:", settingsForLog());
        synchronized (callbackLock) {
            // The checkers are stored before connect() runs and stay set even if the connect is
            // refused, until disconnectCleanupAction clears them.
            serviceCheckers = checkers;
        }
        ErrorCode result = connect(mode, timeoutSeconds);
        DebugLog.logVerbose("[BLE]", tag, "connect", DebugLog.eLogKind.E, result);
        return result;
    }

    public ErrorCode connectCancel(ErrorCode reason) {
        DebugLog.logVerbose("[BLE]", tag, "connectCancel", DebugLog.eLogKind.S, reason);
        ErrorCode cancelResult;
        // A null reason cancels with a plain success result; otherwise a fresh result takes the
        // reason's values through setCodeAndMessage(). CMD_CONNECT_CANCEL is handled only in CONNECTING and
        // CONNECTED.
        if (reason == null) {
            cancelResult = ResultFactory2.result(0);
        } else {
            cancelResult = ResultFactory2.result(0);
            cancelResult.setCodeAndMessage(reason.getCode(), reason.getMessage());
        }
        ErrorCode result;
        // Accepted only in CONNECTING and CONNECTED; elsewhere error 3 is returned and nothing
        // changes.
        if (issueEventWithCallback("CMD_CONNECT_CANCEL", cancelResult)) {
            result = ResultFactory2.result(0);
        } else {
            result = ResultFactory2.error(3, "CannotCallEvent BLEDevice.connectCancel");
        }
        DebugLog.logVerbose("[BLE]", tag, "connectCancel", DebugLog.eLogKind.E, result);
        return result;
    }

    public String getAlias() {
        BleGattClient client = gattManager;
        String alias;
        synchronized (client) {
            String clientTag = client.clientName;
            BluetoothDevice device = client.device;
            alias = null;
            if (device == null) {
                DebugLog.logVerbose("[BLE]", clientTag, "getAlias", DebugLog.eLogKind.M, "device is not available");
            } else {
                try {
                    // Called through reflection on the platform device under the client's lock.
                    // Any listed exception is logged and the alias stays null.
                    alias = (String) ReflectionUtils.invokeMethod(device, "getAlias", null, null);
                } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException
                        | InvocationTargetException | NullPointerException e) {
                    DebugLog.logErrorThrowable("[BLE]", client.clientName, "getAlias", DebugLog.eLogKind.M, e, "getAlias exception. ",
                            e.getMessage());
                }
                DebugLog.logVerbose("[BLE]", client.clientName, "getAlias", DebugLog.eLogKind.E, alias);
            }
        }
        return alias;
    }

    public BleDevice(BluetoothDevice device, String name, Context context) {
        // Both arguments are required. A null name falls back to the platform device name.
        if (device == null || context == null) {
            throw new IllegalArgumentException("device = " + device + "context = " + context);
        }
        device.getAddress();
        tag = "BLEDevice(" + device.getAddress() + ")";
        this.bluetoothDevice = device;
        this.context = context;
        deviceName = name == null ? device.getName() : name;
        address = device.getAddress();
        gattManager = new BleGattClient(device, context, gattCallback);
        serviceCache = new UuidFilter(context, device.getAddress());
        stateFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        deviceFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        deviceFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        deviceFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        deviceFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        pendingPin = null;
        connectCallback = new ScanListener() {
            @Override
            public final void onScanResult(BleDevice scanned, int code, Bundle bundle, ErrorCode result) {
                // Only results whose ErrorCode is zero count as advertisements; each one is
                // counted and sent to the state machine.
                if (result.isZero()) {
                    BleDevice owner = BleDevice.this;
                    owner.advertiseCount += 1L;
                    BleDevice.sendEvent(owner, "EVT_FIND_ADVERTISE", new Object[0]);
                }
            }
        };
        // Level 1 is PowerManager.PARTIAL_WAKE_LOCK.
        wakeLock = ((PowerManager) context.getSystemService("power")).newWakeLock(1, tag);
    }

    public static synchronized void setDefaultSettings(Bundle bundle) {
        Bundle defaults = DEFAULT_SETTINGS;
        Bundle merged = jp.co.ixdadex.healthcare.communicationlibrary.utility.BundleUtils.merge(BundleUtil.copy(defaults), bundle, Boolean.FALSE,
                Boolean.TRUE);
        // Like updateSettingsAction, only keys already in the defaults are updated, so the key set
        // never grows.
        defaults.putAll(BundleUtil.extract(merged, defaults.keySet()));
        // bleEnableTracking is not a DEFAULT_SETTINGS key, so it is applied to BigQueryLogger directly
        // and not stored.
        if (merged.containsKey("bleEnableTracking")) {
            BigQueryLogger.setEnabled(merged.getBoolean("bleEnableTracking"));
        }
    }

    public static BleQuery findCharacteristic(BleDevice device, BluetoothGattCharacteristic characteristic) {
        BleQuery notFound = null;
        BluetoothGattService service;
        // A characteristic with no service, or a null characteristic, cannot be matched, and null
        // is returned.
        if (characteristic != null) {
            service = characteristic.getService();
        } else {
            service = null;
        }
        return service != null ? device.searchCharacteristic(service.getUuid(), characteristic.getUuid()) : notFound;
    }

    public static BleCommand findDescriptor(BleDevice device, BluetoothGattDescriptor descriptor) {
        BleCommand notFound = null;
        BluetoothGattCharacteristic characteristic;
        if (descriptor != null) {
            characteristic = descriptor.getCharacteristic();
        } else {
            characteristic = null;
        }
        BluetoothGattService service;
        if (characteristic != null) {
            service = characteristic.getService();
        } else {
            service = null;
        }
        // The descriptor's characteristic and service give the UUID path; a missing link anywhere
        // gives null.
        return service != null ? device.searchDescriptor(service.getUuid(), characteristic.getUuid(), descriptor.getUuid()) : notFound;
    }

    public static void sendEvent(BleDevice device, Object event, Object[] extras) {
        String.valueOf(event);
        // Posts without a result callback. gattCallback's data callbacks use this path, so their
        // outcomes are not logged by eventResultCallback.
        device.getStateMachine().postEvent(event, null, extras);
    }

    public static void postEventMessage(BleDevice device, ErrorCode result) {
        // The new result keeps the previous one as its parent, so the final report carries the
        // whole chain of failures. The state description is read under the machine's lock, which
        // requires the machine to exist.
        result.setParent(device.lastResult);
        BleTrackingData tracking;
        String stateName;
        synchronized (device.stateMachine) {
            tracking = device.statistics;
            stateName = tracking.result.errorState = device.stateMachine.describeState();
        }
        BleTrackingData.Trial trial = tracking.currentTrial;
        if (trial != null) {
            BleTrackingData.Trial.ErrorInfo error = trial.error;
            error.state = stateName;
            error.errorCode = result.getCode();
        }
        device.lastResult = result;
    }

    public static boolean setBondingStarted(BleDevice device, boolean started) {
        device.bondingStarted = started;
        return started;
    }

    public static boolean setBondRequested(boolean requested) {
        sBondRequested = requested;
        return requested;
    }

    public static void postEvent(BleDevice device, Object event, Object[] extras) {
        String.valueOf(event);
        // Same as sendEvent() but logs whether the machine changed state for the event.
        device.getStateMachine().postEvent(event, device.eventResultCallback, extras);
    }

    public static synchronized Bundle getDefaultSettings(Collection<String> keys) {
        Bundle bundle = DEFAULT_SETTINGS;
        // A null key collection returns every default key.
        return BundleUtil.extract(bundle, keys == null ? bundle.keySet() : keys);
    }

    public BleService[] getServices(UUID[] uuids) {
        ArrayList<BleService> list = new ArrayList<>();
        int index = 0;
        BleService[] services;
        // With UUIDs, at most one service per UUID is returned, in the order of the UUIDs, and
        // unknown UUIDs are skipped, so the array may be shorter. Without UUIDs, a snapshot of all
        // services is returned.
        if (uuids != null && uuids.length != 0) {
            for (UUID uuid : uuids) {
                synchronized (gattServices) {
                    for (BleService service : gattServices) {
                        if (uuid.toString().equalsIgnoreCase(service.getUuidString())) {
                            list.add(service);
                            break;
                        }
                    }
                }
            }
            services = list.toArray(new BleService[0]);
        } else {
            synchronized (gattServices) {
                services = new BleService[gattServices.size()];
                Iterator<BleService> iterator = gattServices.iterator();
                while (iterator.hasNext()) {
                    services[index] = iterator.next();
                    index++;
                }
            }
        }
        return services;
    }

    public ErrorCode readCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        return readCharacteristic(searchCharacteristic(serviceUuid, characteristicUuid));
    }

    public ErrorCode readDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
        return readDescriptor(searchDescriptor(serviceUuid, characteristicUuid, descriptorUuid));
    }

    public void setAliasName(String alias) {
        if (!gattManager.setAlias(alias)) {
            DebugLog.logDebug("[BLE]", tag, "setAliasName", DebugLog.eLogKind.M, "can not change alias:", alias);
        }
    }

    public ErrorCode setDeviceParameter(Bundle bundle) {
        // Accepted only in DISCONNECTED and CONNECTED, otherwise error 3. Parameters set before
        // connect() apply to that session and are reset when it ends.
        ErrorCode result = issueEventWithCallback("CMD_SET_DEVICE_PARAMETER", bundle)
                .booleanValue() ? ResultFactory2.result(0) : ResultFactory2.error(3, "CannotCallEvent BLEDevice.setDeviceParameter");
        return result;
    }

    public synchronized ErrorCode setNotificationValue(UUID serviceUuid, UUID characteristicUuid, boolean enabled) {
        return setNotificationValue(searchCharacteristic(serviceUuid, characteristicUuid), enabled);
    }

    public void setOnDeviceStateChangeCallback(BleEventAdapter callback) {
        synchronized (stateLock) {
            deviceStateCallback = callback;
        }
    }

    public void setGattCallback(GattCallback listener) {
        synchronized (listenerLock) {
            gattListener = listener;
        }
    }

    public synchronized ErrorCode writeCharacteristic(BleQuery query, byte[] data, int writeType) {
        return writeCharacteristic(query, data, writeType, null);
    }

    public ErrorCode writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] data, int writeType) {
        return writeCharacteristic(searchCharacteristic(serviceUuid, characteristicUuid), data, writeType, null);
    }

    public ErrorCode writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] data, int writeType, PayloadCipher extractor) {
        return writeCharacteristic(searchCharacteristic(serviceUuid, characteristicUuid), data, writeType, extractor);
    }

    public ErrorCode writeDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, byte[] data) {
        return writeDescriptor(searchDescriptor(serviceUuid, characteristicUuid, descriptorUuid), data);
    }

    public final Boolean issueEvent(Object event, Object... extras) {
        // Issued directly on the machine; only SUCCESS counts as accepted.
        return getStateMachine().issueEvent(event, extras) == EIssueEventResult.SUCCESS;
    }

    public final ErrorCode gattErrorResult(int status, String message) {
        // Status 0 gives success without tracking; any other status is recorded and wrapped in a
        // BigQueryLogger.
        if (status == 0) {
            return ResultFactory2.result(0);
        }
        BleTrackingData.Trial trial = statistics.currentTrial;
        if (trial != null) {
            trial.error.gattStatusCodes.add(Integer.valueOf(status));
        }
        // Each non-zero status overwrites gattStatusCode, so the record keeps the latest failing
        // status, while the trial keeps every one.
        statistics.result.gattStatusCode = status;
        return new BigQueryLogger(68719476736L, status, message);
    }

    public final Boolean issueEventWithCallback(Object event, Object... extras) {
        EIssueEventResult result = getStateMachine().issueEvent(event, extras);
        boolean success = result == EIssueEventResult.SUCCESS;
        // Logs the outcome through eventResultCallback before returning it.
        eventResultCallback.onResult(event, result);
        return success;
    }

    public String getAddress() {
        return address;
    }

    @Override
    @NonNull
    public String toString() {
        return "<" + deviceName + "/" + address + ">";
    }

    public int getConnectMode() {
        return connectMode;
    }

    public Bundle getDeviceParameter(Collection<String> keys) {
        synchronized (settingsLock) {
            // Copied under settingsLock, so the caller gets a consistent snapshot that later
            // changes do not touch.
            return BundleUtil.extract(settings, keys);
        }
    }

    public int getState() {
        return stateCode;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
