/*
 * Runs a session with the GLS service over a GATT connection as a small state machine, using the
 * instance lock. startSession subscribes to the record header, record data and control point
 * characteristics, then reads the session start characteristic. requestMeasurement writes a
 * request to the control point, and the record count comes back in a control point notification.
 * Header and data notifications are held in two bundles under a shared key and passed to the
 * result callback once both halves are present. Both request methods need the idle state;
 * finishSession and the control point listener set it back.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.os.Bundle;

import com.torvolio.ecg.pdf.buildconfig.BaseBleHandler;
import com.torvolio.ecg.pdf.buildconfig.GattClient;
import com.torvolio.ecg.pdf.buildconfig.BleUuids;
import com.torvolio.ecg.pdf.buildconfig.ByteDataListener;
import com.torvolio.ecg.pdf.buildconfig.GlucoseFeature;
import com.torvolio.ecg.pdf.buildconfig.MeasurementContext;
import com.torvolio.ecg.pdf.buildconfig.CodeIndex;
import com.torvolio.ecg.pdf.buildconfig.NumberOfRecordsListener;
import com.torvolio.ecg.pdf.buildconfig.PacketHeader;
import com.torvolio.ecg.pdf.buildconfig.ProfileCallbackListener;
import com.torvolio.ecg.pdf.buildconfig.SessionStartHandler;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public final class OHQSession extends BaseBleHandler {
    /**
     * Header packets waiting for their data packet, keyed by the decimal string of the length
     * parsed from the packet; a second header with the same key overwrites the first.
     */
    public final Bundle headerPackets = new Bundle();
    public final Bundle dataPackets = new Bundle();

    // 1: idle, 2: starting session, 3: receiving packets, 4: counting records
    public int state = 1;
    /**
     * Receives measurements and the finish notice for the session begun by startSession; cleared
     * when the session ends or fails to start.
     */
    public ProfileCallbackListener resultCallback = null;
    public int pendingId = 0;

    /**
     * Receives the record count for requestMeasurement; the control point listener calls it at
     * most once and then clears it.
     */
    public NumberOfRecordsListener measurementCallback = null;

    public GlucoseFeature device = null;

    /**
     * Turns both record notifications off with a null listener, so they stay off until
     * startSession subscribes again.
     */
    public OHQSession(GattClient connection) {
        super(connection);

        subscribeHeaderChannel(false);
        subscribeDataChannel(false);

    }

    /**
     * Returns false with no side effects unless idle. State 2 rejects later calls until the
     * session ends. The do/while(false) lets the first failing step skip the rest; on failure the
     * callback is cleared and state goes back to 1, while subscriptions that succeeded stay as
     * they are.
     */
    public final synchronized boolean startSession(int pendingId, ProfileCallbackListener resultCallback) {

        if (state != 1) {
            return false;
        }

        boolean success = true;

        state = 2;
        this.resultCallback = resultCallback;
        this.pendingId = pendingId;

        do {
            if (!subscribeHeaderChannel(true)) {
                success = false;
                break;
            }
            if (!subscribeDataChannel(true)) {
                success = false;
                break;
            }
            if (!enableNotifications()) {
                success = false;
                break;
            }

            SessionStartHandler responseListener = new SessionStartHandler(this);
            GattClient client = (GattClient) connection;

            if (!client.readCharacteristic(BleUuids.ServiceUuids.GLS, BleUuids.CharacteristicUuids.SESSION_START,
                    responseListener)) {
                success = false;
            }

        } while (false);

        if (!success) {
            this.resultCallback = null;
            state = 1;
        }

        return success;
    }

    /**
     * Needs the idle state and moves to 4 while the count is pending. The write has a null
     * listener, so the count arrives through the control point listener in enableNotifications,
     * which calls the callback and resets the state.
     */
    public final synchronized boolean requestMeasurement(int sequenceNumber,
                                                         NumberOfRecordsListener callback) {

        if (state != 1) {
            return false;
        }

        boolean success = true;

        state = 4;
        measurementCallback = callback;

        do {
            if (!enableNotifications()) {
                success = false;
                break;
            }

            byte[] command = new RacpCodec.RacpRequest(
                    4,
                    3,
                    2,
                    sequenceNumber
            ).toBytes();

            GattClient client = (GattClient) connection;

            if (!client.writeCharacteristic(BleUuids.ServiceUuids.GLS, BleUuids.CharacteristicUuids.CONTROL_POINT,
                    command, null)) {
                success = false;
            }

        } while (false);

        if (!success) {
            measurementCallback = null;
            state = 1;
        }

        return success;
    }

    /**
     * Not synchronized itself; the listeners call it while holding this session's lock. Clearing
     * resultCallback after onFinish means a repeated call reports nothing. Unpaired packets are
     * dropped.
     */
    public final void finishSession(boolean forceStop_) {

        if (resultCallback != null) {
            resultCallback.onFinish(forceStop_);
            resultCallback = null;
        }
        headerPackets.clear();
        dataPackets.clear();
        state = 1;

    }

    /**
     * True registers a listener that buffers header notifications; false turns them off with a
     * null listener. Returns false when setNotification fails.
     */
    public final boolean subscribeHeaderChannel(boolean enableNotification) {

        boolean result = true;

        ByteDataListener dataNotificationListener = null;
        if (enableNotification) {
            dataNotificationListener = new ByteDataListener() {
                @Override
                public final void onDataReceived(byte[] data,
                                                 boolean success) {
                    // The key is parsed before taking the lock; -1 means no key was read and the
                    // packet is dropped.
                    int dataLength = PacketHeader.parseDataLength(data);

                    synchronized (OHQSession.this) {

                        // Packets outside state 3 are ignored, so nothing is buffered before a
                        // session or after finishSession.
                        if (state != 3) {
                            return;
                        }
                        if (!success) {
                            finishSession(false);
                            return;
                        }
                        if (dataLength != -1) {
                            headerPackets.putByteArray(Integer.toString(dataLength), data);
                            deliverResponse(dataLength);
                        }

                    }
                }
            };
        }
        GattClient client = (GattClient) connection;
        if (!client.setNotification(BleUuids.ServiceUuids.GLS, BleUuids.CharacteristicUuids.RECORD_HEADER,
                enableNotification, null,
                dataNotificationListener)) {
            result = false;
        }

        return result;
    }

    /**
     * Mirrors subscribeHeaderChannel for record data, storing into dataPackets under the same
     * state, failure and key rules, so whichever half arrives second triggers delivery.
     */
    public final boolean subscribeDataChannel(boolean enableNotification) {

        boolean result = true;

        ByteDataListener dataNotificationListener = null;
        if (enableNotification) {
            dataNotificationListener = new ByteDataListener() {
                @Override
                public final void onDataReceived(byte[] data,
                                                 boolean success) {
                    int dataLength = PacketHeader.parseDataLength(data);

                    synchronized (OHQSession.this) {

                        if (state != 3) {
                            return;
                        }
                        if (!success) {
                            finishSession(false);
                            return;
                        }
                        if (dataLength != -1) {
                            dataPackets.putByteArray(Integer.toString(dataLength), data);
                            deliverResponse(dataLength);
                        }

                    }
                }
            };
        }
        GattClient client = (GattClient) connection;
        if (!client.setNotification(BleUuids.ServiceUuids.GLS, BleUuids.CharacteristicUuids.RECORD_DATA, enableNotification, null,
                dataNotificationListener)) {
            result = false;
        }

        return result;
    }

    /**
     * One listener serves both the session and the count request by switching on the current
     * state.
     */
    public final boolean enableNotifications() {

        boolean result = true;

        ByteDataListener dataNotificationListener = new ByteDataListener() {
            @Override
            public final void onDataReceived(byte[] data,
                                             boolean success) {
                synchronized (OHQSession.this) {

                    RacpCodec.RacpResponse racpResponse = RacpCodec.parse(data);

                    // The cases compare against CodeIndex.indexOf(state), not against the raw
                    // state numbers.
                    switch (CodeIndex.indexOf(state)) {
                        case 2:
                            // finishSession gets true only when the response matches all these
                            // codes; a failed or different response finishes with false.
                            boolean canceled = (success
                                    && (racpResponse != null)
                                    && (racpResponse.opCode == 6)
                                    && (racpResponse.requestOpCode == 2)
                                    && ((racpResponse.responseValue == 2)
                                    || (racpResponse.responseValue == 7)));
                            finishSession(canceled);
                            break;

                        case 3:
                            boolean success2 = false;
                            int numberOfRecords = 0;
                            // A failed or different response still ends the request: the callback
                            // gets 0 with success2 false, and the state returns to idle.
                            if (success
                                    && (racpResponse != null)
                                    && (racpResponse.opCode == 5)) {
                                success2 = true;
                                numberOfRecords = racpResponse.numberOfRecords;
                            }

                            NumberOfRecordsListener callback = measurementCallback;
                            if (callback != null) {
                                callback.onNumberOfRecords(numberOfRecords, success2);
                                measurementCallback = null;
                            }
                            state = 1;

                            break;
                    }

                }
            }
        };

        GattClient client = (GattClient) connection;
        if (!client.setNotification(BleUuids.ServiceUuids.GLS, BleUuids.CharacteristicUuids.CONTROL_POINT,
                true, null, dataNotificationListener)) {
            result = false;
        }

        return result;
    }

    /**
     * Both halves are removed before parsing, so a pair that fails to parse is dropped, not
     * retried. Example: with only a header under "5", nothing happens; once data for "5" arrives,
     * both are removed, parsed and passed to onMeasurement with device.
     */
    public final void deliverResponse(int dataLength) {

        String key = Integer.toString(dataLength);
        byte[] headerData = headerPackets.getByteArray(key);
        byte[] payloadData = dataPackets.getByteArray(key);

        if ((headerData != null) && (payloadData != null)) {
            headerPackets.remove(key);
            dataPackets.remove(key);

            PacketHeader headerPacket = PacketHeader.parse(headerData);
            MeasurementContext dataPacket = MeasurementContext.parse(payloadData);

            if ((headerPacket != null) && (dataPacket != null)) {
                GlucoseFeature device = this.device;
                ProfileCallbackListener callback = resultCallback;
                if (callback != null) {
                    callback.onMeasurement(device, headerPacket, dataPacket);
                }

            }
        }

    }
}
