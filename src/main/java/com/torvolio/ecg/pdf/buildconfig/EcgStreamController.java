/*
 * Drives the current-time characteristic of the CTS service over a GATT connection: startSync
 * writes a time value, and startDataRead turns on notifications and forwards each parsed
 * notification. Both start methods are synchronized and share one state field, so a call made
 * while another operation is pending returns false at once. Each start stores the caller's
 * listener, issues the request, and leaves completion to an anonymous ByteDataListener that
 * reports the outcome and sets the state back to ready. If the connection rejects the request
 * immediately, the start method itself clears the listener and resets the state.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.text.format.Time;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * Writes the current time to the device and subscribes to current time notifications.
 */

public final class EcgStreamController extends BaseBleHandler {

    /**
     * Distinct power-of-two values (1, 2, 4); state holds one of them at a time and is only
     * compared by equality.
     */
    private static final int STATE_READY = 1;
    private static final int STATE_SYNCHRONIZE_TIME = 1 << 1;
    private static final int STATE_SUBSCRIPTION_STARTING = 1 << 2;

    /**
     * Set by startSync, then cleared after the write outcome is delivered or when the write cannot
     * be issued.
     */
    public TimeWriteListener pendingSyncCallback = null;
    /**
     * Stays set after notifications are enabled so that every later notification reaches it; only
     * a failed setNotification call clears it.
     */
    public CtsNotifyListener pendingDataCallback = null;

    /**
     * Guarded by this object's lock, both in the synchronized start methods and in the listeners.
     */
    public int state = STATE_READY;
    /***************************************************
     * Constructor
     ****************************************************/
    public EcgStreamController(GattClient connection) {
        super(connection);
        // Start with notifications disabled.
        this.connection.setNotification(
                BleUuids.ServiceUuids.CTS,
                BleUuids.CharacteristicUuids.CURRENT_TIME,
                false,
                null,
                null);
    }

    /**
     * Returns false with no side effects when busy; otherwise returns whether the write was
     * accepted, and the real write outcome arrives later through onTimeWritten.
     */
    public final synchronized boolean startSync(Time time,
                                                TimeWriteListener callback) {
        DebugLog.eLogKind startKind = DebugLog.eLogKind.S;
        boolean result = false;

        if (state != STATE_READY) {
            return false;
        }

        // Marked busy before the write is issued, so a concurrent start call sees the controller
        // as occupied.
        state = STATE_SYNCHRONIZE_TIME;
        pendingSyncCallback = callback;

        ByteDataListener char_write_callback = new ByteDataListener() {
            @Override
            public final void onDataReceived(byte[] data, boolean isSuccess) {
                // The result is delivered outside startSync, so it takes the same lock; the state
                // check drops a result that arrives after the state has already left
                // STATE_SYNCHRONIZE_TIME.
                synchronized (EcgStreamController.this) {

                    stateHolder.getClass();
                    if (state == STATE_SYNCHRONIZE_TIME) {
                        if (pendingSyncCallback != null) {
                            pendingSyncCallback.onTimeWritten(isSuccess);
                            // Cleared so the write outcome is reported once.
                            pendingSyncCallback = null;
                        }

                        state = STATE_READY;
                    }

                }
            }
        };

        result = connection.writeCharacteristic(
                BleUuids.ServiceUuids.CTS,
                BleUuids.CharacteristicUuids.CURRENT_TIME,
                CurrentTimeInfo.fromTime(time),
                char_write_callback);

        // On immediate rejection the state is reset here; without this the controller would stay
        // in STATE_SYNCHRONIZE_TIME and refuse every later start call.
        if (!result) {
            pendingSyncCallback = null;
            state = STATE_READY;
        }

        return result;
    }
    /***************************************************
     * Starts the subscription to current time notifications.
     *
     * @param callback Callback object
     ****************************************************/
    public final synchronized boolean startDataRead(CtsNotifyListener callback)
    {
        DebugLog.eLogKind startKind = DebugLog.eLogKind.S;
        boolean result = false;

        if (state != STATE_READY) {
            return false;
        }

        // While in this state, startSync and a second startDataRead are both refused until the
        // enable result comes back.
        state = STATE_SUBSCRIPTION_STARTING;
        pendingDataCallback = callback;

        ByteDataListener char_write_callback = new ByteDataListener() {
            @Override
            public final void onDataReceived(byte[] data, boolean isSuccess) {
                synchronized (EcgStreamController.this) {

                    stateHolder.getClass();
                    // Reports whether enabling succeeded but keeps pendingDataCallback, because
                    // the notify listener below goes on using it.
                    if (state == STATE_SUBSCRIPTION_STARTING) {
                        if (pendingDataCallback != null) {
                            pendingDataCallback.onNotifyEnable(isSuccess);
                        }

                        state = STATE_READY;
                    }

                }
            }
        };

        ByteDataListener char_notify_callback = new ByteDataListener() {
            @Override
            public final void onDataReceived(byte[] data, boolean isSuccess) {

                // Parsing runs before the lock is taken, so the lock is held only while the
                // listener is called.
                final CurrentTimeInfo cts_data = CurrentTimeInfo.parse(data);

                synchronized (EcgStreamController.this) {

                    stateHolder.getClass();
                    // A notification whose data cannot be parsed is reported as failed: with
                    // isSuccess true and cts_data null, the listener gets (null, false).
                    isSuccess = isSuccess && cts_data != null;
                    // This listener does not check state, so notifications are forwarded even
                    // while another operation is pending.
                    if (pendingDataCallback != null) {
                        pendingDataCallback.onTimeNotify(cts_data, isSuccess);
                    }

                }
            }
        };

        result = connection.setNotification(
                BleUuids.ServiceUuids.CTS,
                BleUuids.CharacteristicUuids.CURRENT_TIME,
                true,
                char_write_callback,
                char_notify_callback);

        // Same reset as in startSync, so a rejected subscription leaves the controller ready.
        if (!result) {
            pendingDataCallback = null;
            state = STATE_READY;
        }

        return result;
    }
}
