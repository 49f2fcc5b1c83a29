/*
 * Runs a Bluetooth LE session with a measuring device: it works out which UUID set the device
 * answers to, then uses the header, data and control-point characteristics to download stored
 * measurement records over RACP. The public state field gates the work: connect,
 * requestRecordCount and abortTransfer each start only from idle (1) and go back to idle if their
 * first GATT call fails. Data-characteristic notifications collect and deduplicate records and
 * mark the end of the stream. Control-point notifications handle counts, stored-record reports
 * with retries, and abort replies. A transfer ends through finish only once both finished and
 * reportComplete are set, and every listener and entry method locks on the session object.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import com.torvolio.ecg.pdf.buildconfig.BaseBleHandler;
import com.torvolio.ecg.pdf.buildconfig.GattClient;
import com.torvolio.ecg.pdf.buildconfig.BleUuids;
import com.torvolio.ecg.pdf.buildconfig.ByteDataListener;
import com.torvolio.ecg.pdf.buildconfig.CodeIndex;
import com.torvolio.ecg.pdf.buildconfig.DataReceiver;
import com.torvolio.ecg.pdf.buildconfig.DeleteRecordsListener;
import com.torvolio.ecg.pdf.buildconfig.MeasurementListener;
import com.torvolio.ecg.pdf.buildconfig.NumberOfRecordsListener;
import com.torvolio.ecg.pdf.buildconfig.VitalDataBody;
import com.torvolio.ecg.pdf.buildconfig.VitalDataHeader;

import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public class OhqSession extends BaseBleHandler {
    public final int mode;

    /**
     * Chooses the UUID set in mapUuidForVersion: 1 swaps in the V2 UUIDs and any other value keeps
     * the base ones; the constructor leaves it at 0 or 1.
     */
    public int protocolVersion;

    public OhqSession(final GattClient connection, int mode) {
        super(connection);
        this.mode = mode;
        // Probe which UUID set the device answers to
        for (int version = 0; version < 3; ++version) {
            protocolVersion = version;
            // Each try calls setIndicationEnabled(false), which maps UUIDs using the
            // protocolVersion just set, so version 0 tries the base UUIDs and version 1 the V2
            // ones. Version 2 makes no call and only records that both tries failed. Example: the
            // base set fails and the V2 set succeeds, so the loop breaks with protocolVersion 1.
            if (version < 2 && setIndicationEnabled(false)) {
                break;
            }
        }
        // If neither set answered, the loop stops at 2; resetting it keeps the field at 0 or 1,
        // which means the base UUIDs.
        if (protocolVersion == 2) {
            protocolVersion = 0;
        }
    }

    /**
     * UUIDs are compared through their string forms, ignoring case. Only four base UUIDs are
     * swapped, and only when protocolVersion is 1; any other input, including null, is returned
     * unchanged.
     */
    public final UUID mapUuidForVersion(final UUID uuid) {
        if (protocolVersion == 1) {
            if (String.valueOf(uuid).compareToIgnoreCase(String.valueOf(BleUuids.ServiceUuids.PLXS_SPOT)) == 0) {
                return BleUuids.ServiceUuids.OHQ_SERVICE_V2;
            } else if (String.valueOf(uuid).compareToIgnoreCase(String.valueOf(BleUuids.CharacteristicUuids.HEADER_CHAR)) == 0) {
                return BleUuids.CharacteristicUuids.HEADER_CHAR_V2;
            } else if (String.valueOf(uuid).compareToIgnoreCase(String.valueOf(BleUuids.CharacteristicUuids.DATA_CHAR)) == 0) {
                return BleUuids.CharacteristicUuids.DATA_CHAR_V2;
            } else if (String.valueOf(uuid).compareToIgnoreCase(String.valueOf(BleUuids.CharacteristicUuids.CONTROL_POINT)) == 0) {
                return BleUuids.CharacteristicUuids.CONTROL_CHAR_V2;
            }
        }
        return uuid;
    }

    /**
     * Clearing connectCallback makes onFinish fire at most once per connect. Setting state
     * to 1 returns to idle so a new connect, count or abort can start.
     */
    public final void finish(final boolean succeeded) {
        if (connectCallback != null) {
            connectCallback.onFinish(succeeded);
            connectCallback = null;
        }
        state = 1;
    }

    /**
     * With false this passes a null listener, so the constructor's probe depends only on the
     * boolean that setNotification returns. With true, each data notification is handled as one
     * measurement record while holding the session lock.
     */
    public final boolean setIndicationEnabled(@SuppressWarnings("SameParameterValue") final boolean enable) {
        final ByteDataListener listener = enable ? new ByteDataListener() {
            @Override
            public final void onDataReceived(final byte[] receivedData, final boolean isSuccessful) {
                synchronized (OhqSession.this) {
                    // Records are ignored while idle, counting records or aborting
                    if (state != 1 && state != 6 && state != 7) {
                        final VitalDataBody body = VitalDataBody.parse(receivedData);
                        final VitalDataHeader header;
                        // A failed notification, an unparsable body or a missing peer header fails
                        // the whole transfer, and reportComplete is forced so that finish runs at
                        // once.
                        if (isSuccessful && body != null && (header = peerInfo) != null) {
                            // The cast requires this session to be an OhqStoredRecordSession,
                            // because storedRecords exists only there.
                            final OhqStoredRecordSession recordSession = (OhqStoredRecordSession) OhqSession.this;
                            boolean notify = true;
                            // Deduplication and end-marker handling apply only when the record
                            // header type and the peer info kind are both 1; any other record is
                            // always passed to onMeasurement.
                            if (body.header.type == 1 && header.info.kind == 1) {
                                // A non-zero status code is a data record. Status 0 marks the end:
                                // the first one sets finished and is reported, and any later one
                                // is dropped.
                                if (body.status.code != 0) {
                                    boolean duplicated = false;
                                    // Records are compared by byte content, not by reference, so a
                                    // record the device sends again after a retry request is
                                    // neither stored nor reported twice.
                                    final Iterator<byte[]> iterator = recordSession.storedRecords.iterator();
                                    while (iterator.hasNext()) {
                                        if (Arrays.equals(iterator.next(), receivedData)) {
                                            duplicated = true;
                                            break;
                                        }
                                    }
                                    if (duplicated) {
                                        notify = false;
                                    } else {
                                        // The size of storedRecords is what the control-point
                                        // listener compares with recordCount to decide whether to
                                        // retry.
                                        recordSession.storedRecords.add(receivedData);
                                        recordSession.receivedCount++;
                                    }
                                } else if (!recordSession.finished) {
                                    recordSession.finished = true;
                                } else {
                                    notify = false;
                                }
                            }
                            if (notify) {
                                if (connectCallback != null) {
                                    connectCallback.onMeasurement(peerInfo, body);
                                }
                            }
                        } else {
                            succeeded = false;
                            finished = true;
                            reportComplete = true;
                        }
                        // Whichever arrives second, the end marker here (finished) or the end of
                        // the control-point report (reportComplete), triggers finish.
                        if (finished && reportComplete) {
                            finish(succeeded);
                        }
                    }
                }
            }
        } : null;
        final boolean rc = ((GattClient) connection).setNotification(
                mapUuidForVersion(BleUuids.ServiceUuids.PLXS_SPOT),
                mapUuidForVersion(BleUuids.CharacteristicUuids.DATA_CHAR),
                enable, null, listener);
        return rc;
    }

    /**
     * Works only from idle. It moves to state 2 and subscribes to the header characteristic with a
     * DataReceiver bound to this session. If setNotification fails, the callback is dropped and
     * the state returns to 1, so another operation can start.
     */
    public final synchronized boolean connect(final MeasurementListener callback) {
        if (state != 1) {
            return false;
        }
        state = 2;
        connectCallback = callback;
        final DataReceiver dataReceiver = new DataReceiver(this);
        final boolean rc = ((GattClient) connection).setNotification(
                mapUuidForVersion(BleUuids.ServiceUuids.PLXS_SPOT),
                mapUuidForVersion(BleUuids.CharacteristicUuids.HEADER_CHAR),
                true, null, dataReceiver);
        if (!rc) {
            connectCallback = null;
            state = 1;
        }
        return rc;
    }

    /**
     * Each call builds a new control-point listener and registers it before a request is written,
     * so a reply is handled by the state at the moment it arrives. The switch works on the index
     * that CodeIndex gives for the state, not on the raw state value.
     */
    public final boolean enableNotification() {
        final ByteDataListener listener = new ByteDataListener() {
            @Override
            public final void onDataReceived(final byte[] receivedData, final boolean isSuccessful) {
                synchronized (OhqSession.this) {
                    RacpCodec.RacpResponse response = RacpCodec.parse(receivedData);
                    switch (CodeIndex.indexOf(state)) {
                        case 4: {
                            final OhqStoredRecordSession ohqStoredRecordSession = (OhqStoredRecordSession) OhqSession.this;
                            // Success means a reply to request opcode 2, the opcode that
                            // sendReportStoredRecordsRequest writes. Example: recordCount is 5 but
                            // only 3 distinct records are stored, so the request is sent again and
                            // reportComplete stays false.
                            if (isSuccessful &&
                                    response != null &&
                                    response.opCode == 6 &&
                                    response.requestOpCode == 2 &&
                                    response.responseValue == 2) {
                                if (ohqStoredRecordSession.storedRecords.size() < ohqStoredRecordSession.recordCount) {
                                    DebugLog.logDebug("[OHQ]", "OHQSigPlxsEx", "onReportStoredRecord", DebugLog.eLogKind.M,
                                            "retry request Stored Record.");
                                    if (!ohqStoredRecordSession.sendReportStoredRecordsRequest()) {
                                        ohqStoredRecordSession.finish(false);
                                    }
                                    // Leaving here skips setting reportComplete, so the session
                                    // waits for the reply to the retried request.
                                    break;
                                }
                            } else {
                                // A failed or unexpected reply still ends the report phase, but as
                                // a failure.
                                ohqStoredRecordSession.succeeded = false;
                            }
                            ohqStoredRecordSession.reportComplete = true;
                            if (ohqStoredRecordSession.finished) {
                                ohqStoredRecordSession.finish(ohqStoredRecordSession.succeeded);
                            }
                            break;
                        }
                        case 6: {
                            boolean result_ack = false;
                            // requestOpCode 3 matches the opcode of the request that abortTransfer
                            // writes.
                            if (isSuccessful &&
                                    response != null &&
                                    response.opCode == 6 &&
                                    response.requestOpCode == 3 &&
                                    response.responseValue == 2) {
                                result_ack = true;
                            }
                            // The callback runs at most once. The state returns to idle whether or
                            // not the device acknowledged.
                            if (abortCallback != null) {
                                abortCallback.onDelete(result_ack);
                                abortCallback = null;
                            }
                            state = 1;
                            break;
                        }
                        case 3:
                        case 5: {
                            boolean received;
                            // On failure recordCount keeps its previous value, so a count callback
                            // receives that old value with received set to false.
                            if (isSuccessful && response != null && response.opCode == 5) {
                                recordCount = response.numberOfRecords;
                                received = true;
                            } else {
                                succeeded = false;
                                received = false;
                            }
                            // State 6 is set only by requestRecordCount. On that path the count is
                            // reported and the state goes back to idle without touching the
                            // transfer flags.
                            if (state == 6) {
                                if (recordCountCallback != null) {
                                    recordCountCallback.onNumberOfRecords(recordCount, received);
                                    recordCountCallback = null;
                                }
                                state = 1;
                            } else if (recordCount > 0) {
                                state = 5;
                                if (!sendReportStoredRecordsRequest()) {
                                    finish(false);
                                }
                            } else {
                                reportComplete = true;
                                if (finished) {
                                    finish(succeeded);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        };
        final boolean res = ((GattClient) connection).setNotification(
                mapUuidForVersion(BleUuids.ServiceUuids.PLXS_SPOT),
                mapUuidForVersion(BleUuids.CharacteristicUuids.CONTROL_POINT),
                true, null, listener);
        return res;
    }

    /**
     * Follows the same pattern as connect: it starts only from idle, and it drops the callback and
     * returns to idle if the request cannot be sent.
     */
    public final synchronized boolean requestRecordCount(final NumberOfRecordsListener callback) {
        if (state != 1) {
            return false;
        }
        state = 6;
        recordCountCallback = callback;
        final boolean rc = sendRecordCountRequest();
        if (!rc) {
            recordCountCallback = null;
            state = 1;
        }
        return rc;
    }

    /**
     * Returns true only when a peer header is held whose info.mode is 1. A null header or a null
     * info gives false instead of throwing.
     */
    public final boolean isReady() {
        return peerInfo != null && peerInfo.info != null && peerInfo.info.mode == 1;
    }

    /**
     * The control-point listener is registered before the write so the device's reply is caught.
     * If either step fails, the callback is cleared and the session returns to idle.
     */
    public final synchronized boolean abortTransfer(final DeleteRecordsListener callback) {
        boolean rc = false;
        if (state != 1) {
            return false;
        }
        state = 7;
        abortCallback = callback;
        if (enableNotification()) {
            rc = ((GattClient) connection).writeCharacteristic(
                    mapUuidForVersion(BleUuids.ServiceUuids.PLXS_SPOT),
                    mapUuidForVersion(BleUuids.CharacteristicUuids.CONTROL_POINT),
                    new RacpCodec.RacpRequest(3, 2, 0, null).toBytes(),
                    null);
        }
        if (!rc) {
            abortCallback = null;
            state = 1;
        }
        return rc;
    }

    /**
     * Not synchronized itself; the callers shown here run inside the control-point listener, which
     * already holds the session lock. Returns false without writing if the listener cannot be
     * registered.
     */
    public final boolean sendReportStoredRecordsRequest() {
        if (!enableNotification()) {
            return false;
        }
        final boolean rc = ((GattClient) connection).writeCharacteristic(
                mapUuidForVersion(BleUuids.ServiceUuids.PLXS_SPOT),
                mapUuidForVersion(BleUuids.CharacteristicUuids.CONTROL_POINT),
                new RacpCodec.RacpRequest(
                        2,
                        2,
                        0,
                        null).toBytes(),
                null);
        return rc;
    }

    /**
     * Same order as sendReportStoredRecordsRequest: listener first, then the write.
     */
    public final boolean sendRecordCountRequest() {
        if (!enableNotification()) {
            return false;
        }
        // Returns false when either the subscription or the write fails; requestRecordCount relies
        // on this to roll back its state.
        final boolean rc = ((GattClient) connection).writeCharacteristic(
                mapUuidForVersion(BleUuids.ServiceUuids.PLXS_SPOT),
                mapUuidForVersion(BleUuids.CharacteristicUuids.CONTROL_POINT),
                new RacpCodec.RacpRequest(
                        4,
                        2,
                        0,
                        null).toBytes(), null);
        return rc;
    }

    /**
     * Cleared by finish after one onFinish, so later notifications no longer reach it.
     */
    public MeasurementListener connectCallback = null;
    public NumberOfRecordsListener recordCountCallback = null;
    public DeleteRecordsListener abortCallback = null;
    public VitalDataHeader peerInfo = null;
    /**
     * Set from a count reply and compared with the number of stored records to decide whether to
     * request the records again.
     */
    public int recordCount = 0;
    public int receivedCount = 0;
    /**
     * Set by the data listener on the end marker or on a bad record; together with reportComplete
     * it decides when finish runs.
     */
    public boolean finished = false;
    /**
     * Starts true and is only ever cleared in this code, by a failed notification or reply; its
     * value is what finish receives.
     */
    public boolean succeeded = true;
    // Session state; 1 means idle
    public int state = 1;
    /**
     * Set when the control-point report phase ends, or forced by a bad data record.
     */
    public boolean reportComplete = false;
}
