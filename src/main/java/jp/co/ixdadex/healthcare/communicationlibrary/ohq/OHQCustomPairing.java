/*
 * Runs a device-specific key exchange over BLE as an event-driven state machine, then encrypts or
 * decrypts payloads on the WL services with the resulting key. GATT callbacks and the public start
 * and cancel calls become events posted to a StateMachine that is built on first use. On the
 * pairing path, each sending state asks Omsec for the next request, prefixes it with opcode 0x70
 * and writes it to the WL command characteristic, moving on when a 0xf0 notification arrives.
 * Failures from writes, notifications or Omsec go back to IDLE and report lastResult. Success
 * enters ENCRYPTED, stores the key in ltk and sets encrypted, and results reach the caller's
 * PairingResultCallback on a dedicated handler thread.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.os.Handler;
import android.os.HandlerThread;

import com.torvolio.ecg.pdf.buildconfig.BleCommand;
import com.torvolio.ecg.pdf.buildconfig.BleDevice;
import com.torvolio.ecg.pdf.buildconfig.BleQuery;
import com.torvolio.ecg.pdf.buildconfig.BleService;
import com.torvolio.ecg.pdf.buildconfig.BleUuids;
import com.torvolio.ecg.pdf.buildconfig.BranchState;
import com.torvolio.ecg.pdf.buildconfig.CompositeState;
import com.torvolio.ecg.pdf.buildconfig.ConditionGuard;
import com.torvolio.ecg.pdf.buildconfig.EndState;
import com.torvolio.ecg.pdf.buildconfig.EventListener;
import com.torvolio.ecg.pdf.buildconfig.GattCallback;
import com.torvolio.ecg.pdf.buildconfig.MessageSink;
import com.torvolio.ecg.pdf.buildconfig.PairingResultCallback;
import com.torvolio.ecg.pdf.buildconfig.PayloadCipher;
import com.torvolio.ecg.pdf.buildconfig.EventHandler;
import com.torvolio.ecg.pdf.buildconfig.ResponseResultFactory;
import com.torvolio.ecg.pdf.buildconfig.StateMachine;
import com.torvolio.ecg.pdf.buildconfig.StateMachine2;

import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Also serves as the PayloadCipher for the link: encrypt delegates to encryptPayload, which only
 * transforms data once pairing has set encrypted.
 */
public class OHQCustomPairing implements PayloadCipher {

    //--------------------------------------------------------------------------------
    //Definition
    //--------------------------------------------------------------------------------
    private static final String TAG = "[OHQ]";

    private static final String EVENT_CHARCTERISTIC_WRITE = "EVT_ON_WRITE_CHARACTERISTIC";     //extras : <BleQuery, ErrorCode>
    private static final String EVENT_CHARCTERISTIC_NOTIFY = "EVT_ON_SET_NOTIFICATION";         //extras : <BleQuery, ErrorCode>
    private static final String EVENT_CHARCTERISTIC_CHANGED = "EVT_ON_CHARACTERISTIC_CHANGED";  //extras : <BleQuery, byte[], ErrorCode>

    private static final String EVENT_START_ENCRYPTION = "CMD_START_ENCRYPTION";              //extras : <PairingResultCallback>
    private static final String EVENT_CANCEL_ENCRYPTION = "CMD_CANCEL_ENCRYPTION";
    /**
     * Posted internally with a single ErrorCode extra whenever an Omsec call or a command write
     * fails; CUSTOM_PAIRING and ENCRYPTED both map it to IDLE and report the error.
     */
    private static final String EVENT_CRYPTIG_ERROR = "EVT_CRYPTO_ERROR";
    public String logTag;

    //--------------------------------------------------------------------------------
    //Variables
    //--------------------------------------------------------------------------------
    public BleDevice device;

    /**
     * Forwards the three GATT callbacks that pairing uses into the state machine, passing their
     * arguments unchanged so guards can match on argument types; MTU and descriptor callbacks are
     * ignored. Installed on entry to CUSTOM_PAIRING and removed when pairing ends.
     */
    public final GattCallback characteristicCallback = new GattCallback() {
        @Override
        public void onCharacteristicChanged(BleQuery query, byte[] data, ErrorCode error) {
            //Event : EVT_ON_CHARACTERISTIC_CHANGED
            sendEvent(EVENT_CHARCTERISTIC_CHANGED, query, data, error);
        }

        @Override
        public void onCharacteristicWrite(BleQuery query, ErrorCode error) {
            //Event : EVT_ON_WRITE_CHARACTERISTIC
            sendEvent(EVENT_CHARCTERISTIC_WRITE, query, error);
        }

        @Override
        public void onNotificationSet(BleQuery query, ErrorCode error) {
            //Event : EVT_ON_SET_NOTIFICATION
            sendEvent(EVENT_CHARCTERISTIC_NOTIFY, query, error);
        }

        @Override
        public void onMtuChanged(int mtu, ErrorCode error) {

        }

        @Override
        public void onDescriptorChanged(BleCommand command, byte[] descriptorValue, ErrorCode error) {

        }

        @Override
        public void onDescriptorWrite(BleCommand command, ErrorCode error) {

        }
    };

    /**
     * Set by the action on the START transition and read by deliverResult; while it is null,
     * results are dropped.
     */
    public PairingResultCallback pairingCallback = null;

    // omsec handle
    public long nativeHandle;

    /**
     * Gates encryptPayload and decryptPayload; only endEncryptionState sets it true, and entering
     * IDLE or calling setDevice clears it.
     */
    public boolean encrypted = false;
    /**
     * Despite its name, holds the WL service UUID chosen on entering CUSTOM_PAIRING and is passed
     * as the service argument of every command write; it stays as it was if no single WL service
     * was found.
     */
    public UUID commandCharacteristic = null;
    /**
     * Code reported by endPairingHandler; 0 means success, and writeResultHandler or
     * pairingErrorHandler overwrite it before a failed pairing is reported.
     */
    public ErrorCode lastResult = ResponseResultFactory.create(0);

    //--------------------------------------------------------------------------------
    //StateMachine
    //--------------------------------------------------------------------------------
    public Handler callbackHandler;
    /**
     * Created only inside getStateMachine, which also sets up the callback thread and every
     * transition.
     */
    public StateMachine stateMachine = null;
    /**
     * Entry action of IDLE: resets the result, releases any Omsec session and turns payload
     * encryption off, so after a cancel or a failure later payloads pass through unencrypted.
     */
    public final EventHandler idleState = new EventHandler() {
        @Override
        public void handle(Object event, Object... extras) {
            // initialize
            lastResult = ResponseResultFactory.create(0);

            // release
            if (nativeHandle != 0) {
                // Zero marks "no open session", so resetting the handle after shutdown keeps a
                // repeated entry into IDLE from shutting the same handle twice.
                nativeOmsecShutdown(nativeHandle);
                nativeHandle = 0;
            }

            // disable encrypted
            encrypted = false;
        }
    };

    /**
     * Entry action of CUSTOM_PAIRING: opens an Omsec session seeded with the stored key (null when
     * none is held), picks which WL service variant the device exposes and starts taking GATT
     * events.
     */
    public final EventHandler customPairingState = new EventHandler() {
        @Override
        public void handle(Object event, Object... extras) {
            DataConvert.bytesToHex(ltk);
            nativeHandle = nativeOmsecInitialize(ltk);

            // extract write characteristic
            BleService[] wlGatt = device.getServices(new UUID[]{
                    BleUuids.ServiceUuids.WL_SERVICE,
                    BleUuids.ServiceUuids.WL_SERVICE_ALT});

            // Exactly one of the two WL services must be present; with none or both,
            // commandCharacteristic keeps its previous value and only an error is logged.
            if (wlGatt == null || wlGatt.length != 1) {
                DebugLog.logError(TAG, logTag, "selectWLCommandCharacteristic", DebugLog.eLogKind.M, "no wl services");
            } else {
                if (wlGatt[0].getUuidString().compareToIgnoreCase(BleUuids.ServiceUuids.WL_SERVICE.toString()) == 0) {
                    commandCharacteristic = BleUuids.ServiceUuids.WL_SERVICE;
                } else {
                    commandCharacteristic = BleUuids.ServiceUuids.WL_SERVICE_ALT;
                }
            }
            // Comes after service selection; from here on, GATT events drive the pairing
            // sub-states.
            device.setGattCallback(characteristicCallback);
        }
    };

    /**
     * Action on the IDLE to CUSTOM_PAIRING transition; an event whose single extra is not a
     * PairingResultCallback is ignored and the previous callback stays.
     */
    public final EventHandler startEncryptionState = new EventHandler() {
        @Override
        public void handle(Object event, Object... extras) {
            if (!StateMachine.matchesTypes(new Class<?>[]{PairingResultCallback.class}, extras))
                return;

            pairingCallback = (PairingResultCallback)extras[0];
        }
    };

    /**
     * Entry action of SENDING_PAIRING_REQ, the branch taken when no key is stored; the device's
     * 0xf0 reply, not this handler, advances the region.
     */
    public final EventHandler pairingRequestState = new EventHandler() {
        @Override
        public void handle(Object event, Object... extras) {
            //only send request.
            byte[] pairingReq;
            ErrorCode result;
            pairingReq = nativeOmsecGetPairingReq(nativeHandle);
            if (pairingReq == null) {
                result = ResponseResultFactory.create(39, "NativeOmsecGetPairingReqError OHQCustomPairing.sendPairingRequest.callback");
                // Errors go out as an event rather than a return value, so the CRYPTO_ERROR
                // transition records them and ends pairing.
                sendEventWithError(EVENT_CRYPTIG_ERROR, (Object) result);
                return;
            }

            // opcode(1byte) + pairingReq
            byte[] tmpByte = new byte[pairingReq.length + 1];
            // Every command written by the pairing states uses this 0x70 prefix: a request of n
            // bytes becomes an n+1-byte write with the request starting at index 1.
            tmpByte[0] = (byte) 0x70;
            System.arraycopy(pairingReq, 0, tmpByte, 1, pairingReq.length);
            result = device.writeCharacteristic(
                    commandCharacteristic,
                    BleUuids.CharacteristicUuids.WL_COMMAND_CHARACTERISTIC,
                    tmpByte,
                    0);
            // A nonzero status from starting the write becomes CRYPTO_ERROR; a write that starts
            // but fails later arrives as a WRITE event checked by writeCondition.
            if (!result.isZero()) {
                sendEventWithError(EVENT_CRYPTIG_ERROR, (Object) result);
            }
        }
    };

    /**
     * Entry action of SENDING_START_ENCRYPTION_REQ, reached two ways: from the branch when a key
     * is stored, carrying the START event's PairingResultCallback extra, or after a
     * pairing-request reply, carrying notification extras.
     */
    public final EventHandler startEncryptionRequestState = new EventHandler() {
        @Override
        public void handle(Object event, Object... extras) {
            byte[] startEncryptionReq;
            ErrorCode result;
            byte[] responseValue;
            // On the notification path, the leading 0xf0 byte that notifyCondition required is
            // stripped, so {0xf0, a, b} passes {a, b} to Omsec.
            if (StateMachine.matchesTypes(new Class<?>[]{BleQuery.class, byte[].class, ErrorCode.class}, extras)) {
                byte[] writeValue = (byte[])extras[1];

                responseValue = new byte[writeValue.length - 1];
                // remove first char.
                System.arraycopy(writeValue, 1, responseValue, 0, responseValue.length);
            } else if (StateMachine.matchesTypes(new Class<?>[]{PairingResultCallback.class}, extras)) {
                // Direct entry from the branch has no device reply to pass, so Omsec gets null.
                responseValue = null;
            } else {
                // Any other argument shape ends pairing with code 45.
                result = ResponseResultFactory.create(45, "EventArgsError OHQCustomPairing.sendStartEncRequest.callback");
                sendEventWithError(EVENT_CRYPTIG_ERROR, (Object) result);
                return;
            }


            // Omsec returns null on failure, which becomes code 40 through CRYPTO_ERROR.
            startEncryptionReq = nativeOmsecGetStartEncReq(nativeHandle, responseValue);
            if (startEncryptionReq == null) {
                result = ResponseResultFactory.create(40, "NativeOmsecGetStartEncReqError OHQCustomPairing.sendStartEncRequest.callback");
                sendEventWithError(EVENT_CRYPTIG_ERROR, (Object) result);
                return;
            }

            // opcode(1byte) + StartEncReq
            byte[] tmpByte = new byte[startEncryptionReq.length + 1];
            tmpByte[0] = (byte) 0x70;
            System.arraycopy(startEncryptionReq, 0, tmpByte, 1, startEncryptionReq.length);
            // send response
            result = device.writeCharacteristic(
                    commandCharacteristic,
                    BleUuids.CharacteristicUuids.WL_COMMAND_CHARACTERISTIC,
                    tmpByte,
                    0);
            if (!result.isZero()) {
                sendEventWithError(EVENT_CRYPTIG_ERROR, (Object) result);
            }
        }
    };

    /**
     * Entry action of SENDING_CHALLENGE_REQ: feeds the start-encryption reply to Omsec and writes
     * the resulting challenge request with the same 0x70 prefix.
     */
    public final EventHandler challengeRequestState = new EventHandler() {
        @Override
        public void handle(Object event, Object... extras) {
            byte[] challengeReq;
            ErrorCode result;
            if (!StateMachine.matchesTypes(new Class<?>[]{BleQuery.class, byte[].class, ErrorCode.class}, extras)) {
                result = ResponseResultFactory.create(45, "EventArgsError OHQCustomPairing.sendChallengeRequest.callback");
                sendEventWithError(EVENT_CRYPTIG_ERROR, (Object) result);
                return;
            }
            byte[] writeValue = (byte[])extras[1];

            // Drops the leading status byte; notifyCondition has already required at least one
            // byte before this state is entered.
            byte[] responseValue = new byte[writeValue.length - 1];
            System.arraycopy(writeValue, 1, responseValue, 0, responseValue.length);


            challengeReq = nativeOmsecGetChallengeReq(nativeHandle, responseValue);
            if (challengeReq == null) {
                result = ResponseResultFactory.create(41, "NativeOmsecGetChallengeReqError OHQCustomPairing.sendChallengeRequest.callback");
                sendEventWithError(EVENT_CRYPTIG_ERROR, (Object) result);
                return;
            }

            // opcode(1byte) + ChallengeReq
            byte[] tmpByte = new byte[challengeReq.length + 1];
            tmpByte[0] = (byte) 0x70;
            System.arraycopy(challengeReq, 0, tmpByte, 1, challengeReq.length);
            // send response
            result = device.writeCharacteristic(
                    commandCharacteristic,
                    BleUuids.CharacteristicUuids.WL_COMMAND_CHARACTERISTIC,
                    tmpByte,
                    0);
            if (!result.isZero()) {
                sendEventWithError(EVENT_CRYPTIG_ERROR, (Object) result);
            }
        }
    };

    /**
     * Entry action of ENCRYPTED, reached when the CUSTOM_PAIRING region completes after the
     * challenge reply: derives the key from that reply, enables payload encryption and reports
     * success together with the key.
     */
    public final EventHandler endEncryptionState = new EventHandler() {
        @Override
        public void handle(Object event, Object... extras) {
            byte[] endEncryptionReq;
            ErrorCode result = ResponseResultFactory.create(0);
            if (!StateMachine.matchesTypes(new Class<?>[]{BleQuery.class, byte[].class, ErrorCode.class}, extras)) {
                result = ResponseResultFactory.create(45, "EventArgsError OHQCustomPairing.endEncryption.callback");
                sendEventWithError(EVENT_CRYPTIG_ERROR, (Object) result);
                return;
            }
            byte[] writeValue = (byte[])extras[1];

            byte[] responseValue = new byte[writeValue.length - 1];
            System.arraycopy(writeValue, 1, responseValue, 0, responseValue.length);

            // A null result from Omsec is reported as code 42 through CRYPTO_ERROR, which
            // ENCRYPTED maps back to IDLE.
            endEncryptionReq = nativeOmsecGetLtk(nativeHandle, responseValue);
            if (endEncryptionReq == null) {
                result = ResponseResultFactory.create(42, "NativeOmsecGetLtkError OHQCustomPairing.endEncryption.callback");
                sendEventWithError(EVENT_CRYPTIG_ERROR, (Object) result);
                return;
            }

            // get ltk
            if (endEncryptionReq.length > 0) {
                // An empty result keeps the key already held; a non-empty one replaces it with a
                // private copy.
                ltk = new byte[endEncryptionReq.length];
                System.arraycopy(endEncryptionReq, 0, ltk, 0, endEncryptionReq.length);
            }
            // Set before the result is posted, so a caller reacting to the callback already finds
            // encryption on.
            encrypted = true;

            DataConvert.bytesToHex(ltk);
            // Detaches this object from GATT events, so later notifications no longer reach the
            // pairing states.
            device.setGattCallback(null);
            notifyResult(ltk, result);
        }
    };

    /**
     * Action on the failure transitions out of CUSTOM_PAIRING and ENCRYPTED: stores the failing
     * ErrorCode in lastResult before endPairingHandler reports it.
     */
    public final EventHandler writeResultHandler = new EventHandler() {
        @Override
        public void handle(Object event, Object... extras) {
            ErrorCode result = null;

            // A failed write carries BleQuery plus ErrorCode, a crypto error its ErrorCode alone;
            // events of other shapes leave lastResult unchanged.
            if (StateMachine.matchesTypes(new Class<?>[]{ErrorCode.class}, extras))
                result = (ErrorCode)extras[0];
            else if (StateMachine.matchesTypes(new Class<?>[]{BleQuery.class, ErrorCode.class}, extras))
                result = (ErrorCode)extras[1];
            if (result != null) {
                lastResult = result;
            }
        }
    };

    /**
     * Handles failed notifications and error packets during CUSTOM_PAIRING. A failed
     * notification's own error is used as is. For a successful 0xff packet, the second byte picks
     * the code: {0xff, 38} gives 49, and {0xff, 5} gives 48 with "CustomPairingFault(5)" in its
     * message.
     */
    public final EventHandler pairingErrorHandler = new EventHandler() {
        @Override
        public void handle(Object event, Object... extras) {
            ErrorCode result = null;
            byte[] responseValue = null;

            if (!StateMachine.matchesTypes(new Class<?>[]{BleQuery.class, byte[].class, ErrorCode.class}, extras))
                return;

            responseValue =      (byte[])extras[1];
            result =      (ErrorCode)extras[2];
            if (result != null) {
                if (result.isZero() == true) {
                    if (responseValue[1] == 38) {
                        lastResult = ResponseResultFactory.create(49, "AlreadyJustWorks OHQCustomPairing.setPairingError.callback");
                    } else {
                        lastResult = ResponseResultFactory.create(48, "CustomPairingFault(" + responseValue[1] + ") OHQCustomPairing.setPairingError.callback");
                    }
                } else {
                    lastResult = result;
                }

            }
        }
    };

    /**
     * Last action of every failure transition: detaches the GATT callback and posts lastResult
     * with no key.
     */
    public final EventHandler endPairingHandler = new EventHandler() {
        @Override
        public void handle(Object event, Object... extras) {
            device.setGattCallback(null);
            notifyResult(null, lastResult);
        }
    };

    /**
     * Guard for WRITE events in CUSTOM_PAIRING, true only for a failed write (null or nonzero
     * error); successful writes are ignored and the state keeps waiting for the notification.
     */
    public final ConditionGuard writeCondition = new ConditionGuard() {
        @Override
        public boolean check(Object event, Object... extras) {
            boolean result;

            if (!StateMachine.matchesTypes(new Class<?>[]{BleQuery.class, ErrorCode.class}, extras))
                return false;
            ErrorCode errorCode = (ErrorCode)extras[1];
            result = (errorCode == null) || (!errorCode.isZero());
            return result;
        }
    };

    /**
     * Guard that advances each sending sub-state. The notification must succeed, come from the WL
     * command characteristic (UUID compared ignoring case) and start with 0xf0. A 0xff packet, or
     * one from another characteristic, leaves the state unchanged.
     */
    public final ConditionGuard notifyCondition = new ConditionGuard() {
        @Override
        public boolean check(Object event, Object... extras) {
            boolean result;

            if (!StateMachine.matchesTypes(new Class<?>[]{BleQuery.class, byte[].class, ErrorCode.class}, extras))
                return false;

            BleQuery query = (BleQuery)extras[0];
            byte[] responseValue =      (byte[])extras[1];
            ErrorCode errorCode =    (ErrorCode)extras[2];

            boolean isSuccess = false;
            if (errorCode != null) {
                isSuccess = errorCode.isZero();
            }

            if (isSuccess) {
                if (query.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.WL_COMMAND_CHARACTERISTIC.toString()) != 0) {
                    isSuccess = false;
                } else {
                    if (responseValue.length == 0) {
                        isSuccess = false;
                    } else if (((byte) 0xf0) != responseValue[0]) {
                        isSuccess = false;
                    }
                }
            }

            result = isSuccess;
            return result;
        }
    };

    /**
     * Guard for the error transition out of CUSTOM_PAIRING. A null error counts as failed, because
     * matched starts true and only a zero error clears it. A successful {0xf0, ...} on the command
     * characteristic yields false and is left to notifyCondition, while a successful {0xff, ...}
     * yields true.
     */
    public final ConditionGuard changedCondition = new ConditionGuard() {
        @Override
        public boolean check(Object event, Object... extras) {
            boolean result;

            if (!StateMachine.matchesTypes(new Class<?>[]{BleQuery.class, byte[].class, ErrorCode.class}, extras))
                return false;

            BleQuery query = (BleQuery)extras[0];
            byte[] responseValue =      (byte[])extras[1];
            ErrorCode errorCode =    (ErrorCode)extras[2];

            // matches failed notifications and 0xff error packets on the command characteristic
            boolean matched = true;
            if (errorCode != null && errorCode.isZero()) {
                matched = false;
            }
            if (!matched && query.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.WL_COMMAND_CHARACTERISTIC.toString()) == 0) {
                if (responseValue.length > 0) {
                    if (responseValue[0] == (byte) 0xff) {
                        matched = true;
                    }
                }
            }
            result = matched;
            return result;
        }
    };

    /**
     * Branch guard on entering CUSTOM_PAIRING: with a stored key, the region skips the pairing
     * request and goes straight to the start-encryption request.
     */
    public final ConditionGuard ltkCondition = new ConditionGuard() {
        @Override
        public boolean check(Object event, Object... extras) {
            boolean result;
            result = (ltk != null);
            return result;
        }
    };

    /**
     * Supplies the interval of the timed retry on SENDING_PAIRING_REQ.
     */
    public final TimeoutProvider timeoutProvider = new TimeoutProvider();
    /**
     * Receives issue results from posted events and from sendEventChecked but acts on none of
     * them, so a refused event shows only in sendEventChecked's return value.
     */
    public EventListener errorHandler = new EventListener() {
        @Override
        public void onResult(Object event, EIssueEventResult result) {
            // issue results are not acted upon
        }
    };
    public MessageSink eventIssuer = new MessageSink();

    // long term key
    public byte[] ltk;

    static {
        try {
            // A failed load is only logged; the security calls below are served by Omsec.
            System.loadLibrary("nativeOmsec");
        } catch (UnsatisfiedLinkError e) {
            DebugLog.logErrorAuto(TAG, "OHQCustomPairing", DebugLog.eLogKind.M, "Omsec System.loadLibrary error" + e);
        }
    }

    /**
     * Builds the machine once, under the object's lock, on the first event sent; device must
     * already be set because its address names the machine. Also starts the OHQ_DEVICE_CALLBACK
     * thread whose handler notifyResult posts to, so notifyResult depends on this having run.
     */
    public final synchronized StateMachine getStateMachine() {
        if (stateMachine == null) {
            HandlerThread thread = new HandlerThread("OHQ_DEVICE_CALLBACK");
            thread.start();
            callbackHandler = new Handler(thread.getLooper());
            stateMachine = new StateMachine("OHQP:" + device.getAddress(), -4);

            CompositeState idle = new CompositeState(stateMachine, idleState, null, null, "IDLE");
            CompositeState customPairing = new CompositeState(stateMachine, customPairingState, null, null, "CUSTOM_PAIRING");
            CompositeState encryptedState = new CompositeState(stateMachine, endEncryptionState, null, null, "ENCRYPTED");

            // sub-states of CUSTOM_PAIRING
            StateMachine2 customPairingEngine = customPairing.addRegion();
            // The sub-state entered first is picked by ltkCondition: SENDING_START_ENCRYPTION_REQ
            // when a key is stored, SENDING_PAIRING_REQ when none is.
            BranchState hasLtk = new BranchState(customPairingEngine, "BRANCH_HAS_LTK");
            CompositeState sendPairingRequestState = new CompositeState(customPairingEngine, pairingRequestState, null, null, "SENDING_PAIRING_REQ");
            CompositeState sendStartEncryptionRequestState = new CompositeState(customPairingEngine, startEncryptionRequestState, null, null, "SENDING_START_ENCRYPTION_REQ");
            CompositeState sendChallengeRequest = new CompositeState(customPairingEngine, challengeRequestState, null, null, "SENDING_CHALLENGE_REQ");
            EndState endCustomPairing = new EndState(customPairingEngine, "END_CUSTOM_PAIRING");

            // IDLE
            idle.createKeyedTransaction(EVENT_START_ENCRYPTION, null, customPairing, startEncryptionState, null);

            // CUSTOM PAIRING
            customPairing.createKeyedTransaction(EVENT_CANCEL_ENCRYPTION, null, idle, null, null);
            // A failed write, a failing or 0xff notification and a crypto error all lead back to
            // IDLE, first recording the error and then reporting it through endPairingHandler.
            customPairing.createKeyedTransaction(EVENT_CHARCTERISTIC_WRITE, writeCondition, idle, writeResultHandler, null).addAction(endPairingHandler);
            customPairing.createKeyedTransaction(EVENT_CHARCTERISTIC_CHANGED, changedCondition, idle, pairingErrorHandler, null).addAction(endPairingHandler);
            customPairing.createKeyedTransaction(EVENT_CRYPTIG_ERROR, null, idle, writeResultHandler, null).addAction(endPairingHandler);
            // Completion transition with no event key: taken when the region reaches
            // END_CUSTOM_PAIRING, and it enters ENCRYPTED.
            customPairing.createTransaction(null, encryptedState, null, null);

            // ENCRYPTED
            encryptedState.createKeyedTransaction(EVENT_CANCEL_ENCRYPTION, null, idle, null, null);
            // A key fetch that fails on entry ends the pairing with its error, as in CUSTOM_PAIRING.
            encryptedState.createKeyedTransaction(EVENT_CRYPTIG_ERROR, null, idle, writeResultHandler, null).addAction(endPairingHandler);

            // CUSTOM PAIRING START ENCRYPTION
            hasLtk.addBranch(ltkCondition, sendStartEncryptionRequestState, null, null, sendPairingRequestState, null, null);
            // Each 0xf0 reply on the command characteristic moves one step: pairing request, then
            // start-encryption request, then challenge request, then end.
            sendPairingRequestState.createKeyedTransaction(EVENT_CHARCTERISTIC_CHANGED, notifyCondition, sendStartEncryptionRequestState, null, null);
            sendStartEncryptionRequestState.createKeyedTransaction(EVENT_CHARCTERISTIC_CHANGED, notifyCondition, sendChallengeRequest, null, null);
            sendChallengeRequest.createKeyedTransaction(EVENT_CHARCTERISTIC_CHANGED, notifyCondition, endCustomPairing, null, null);

            // 对于状态 SendPairingRequest，5秒钟后迁移回来
            sendPairingRequestState.createTimedActionTransaction(null, sendPairingRequestState, null, timeoutProvider, null, errorHandler, "TIMEOUT_PAIRING_REQUEST");

            // 启动状态机
            stateMachine.start();
        }
        return stateMachine;
    }

    //--------------------------------------------------------------------------------
    //Function
    //--------------------------------------------------------------------------------
    public OHQCustomPairing(BleDevice device) {
        setDevice(device);
    }

    /**
     * Copies the caller's key so later changes to their array do not reach pairing; the copy comes
     * after setDevice because setDevice clears ltk.
     */
    public OHQCustomPairing(BleDevice device, byte[] ltk) {
        setDevice(device);


        // replication localkey
        if (null == ltk) {
            this.ltk = null;
        } else {
            this.ltk = new byte[ltk.length];
            System.arraycopy(ltk, 0, this.ltk, 0, ltk.length);
        }
    }

    /**
     * Rebinds to a device and clears the key, the session handle and the encryption flag; device
     * must be non-null because its address is read here.
     */
    public final void setDevice(BleDevice device) {
        this.device = device;
        this.logTag = "OHQCustomPairing(" + device.getAddress() + ")";

        this.nativeHandle = 0;
        this.ltk = null;
        this.encrypted = false;
    }

    /**
     * Only IDLE has a START transition, so calling this while pairing or encrypted returns code
     * 12, and a null callback returns code 8 without touching the state machine. The returned code
     * covers only issuing the event; the pairing outcome arrives through the callback.
     */
    public ErrorCode startEncryption(PairingResultCallback callback) {
        ErrorCode result = ResponseResultFactory.create(0);
        if (callback == null) {
            result = ResponseResultFactory.create(8, "CallbackIsNull OHQCustomPairing.startEncryption");
            return result;
        }


        Boolean isSuccess = sendEventChecked(EVENT_START_ENCRYPTION, callback);
        if (!isSuccess) {
            DebugLog.logWarnAuto(TAG, logTag, DebugLog.eLogKind.M, "can not call");
            result = ResponseResultFactory.create(12, "EventCannotCall OHQCustomPairing.startEncryption");
        }
        return result;
    }

    /**
     * Accepted in CUSTOM_PAIRING and ENCRYPTED, both of which go to IDLE, shutting the Omsec
     * session and disabling encryption; in IDLE it returns code 12. The cancel transitions send
     * nothing to the pairing callback.
     */
    public ErrorCode cancelEncryption() {
        ErrorCode result = ResponseResultFactory.create(0);

        Boolean isSuccess = sendEventChecked(EVENT_CANCEL_ENCRYPTION);
        if (!isSuccess) {
            DebugLog.logWarnAuto(TAG, logTag, DebugLog.eLogKind.M, "can not call");
            result = ResponseResultFactory.create(12, "EventCannotCall OHQCustomPairing.cancelEncryption");
        }
        return result;
    }

    /**
     * Runs the callback on the OHQ_DEVICE_CALLBACK thread rather than inside the state handler;
     * ltk and result are captured as passed.
     */
    public final void notifyResult(final byte[] ltk, final ErrorCode result) {
        //run handler
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverResult(ltk, result);
            }
        });
    }

//    ////////////////////////////////////////////////////////////////////////////////
//    // public for others
//    ////////////////////////////////////////////////////////////////////////////////
    public static int getMaxCommandSize() {
        // The three size getters read Omsec constants and need no open session.
        int result = nativeOmsecGetMaxCommandSize();
        return result;
    }

    public static int getMaxDataSize() {
        int result = nativeOmsecGetMaxDataSize();
        return result;
    }

    public static int getPacketHeaderSize() {
        int result = nativeOmsecGetPacketHeaderSize();
        return result;
    }

    /**
     * Decrypts only after pairing has completed and only for a query whose service is either WL
     * variant; otherwise the input array is returned as is.
     */
    public byte[] decryptPayload(BleQuery query, byte[] input) {
        byte[] output = input;

        BleService service = query.getService();
        if (encrypted &&
                (service.getUuidString().equalsIgnoreCase(BleUuids.ServiceUuids.WL_SERVICE.toString()) ||
                        service.getUuidString().equalsIgnoreCase(BleUuids.ServiceUuids.WL_SERVICE_ALT.toString()))) {
            output = nativeOmsecAesDecrypt(nativeHandle, input);
            DataConvert.bytesToHex(output);
        }

        return output;
    }

    /**
     * Mirrors decryptPayload: encrypts with the session under the same conditions, and otherwise
     * returns the input unchanged.
     */
    public byte[] encryptPayload(BleQuery query, byte[] input) {
        byte[] output = input;

        BleService service = query.getService();
        if (encrypted &&
                (service.getUuidString().equalsIgnoreCase(BleUuids.ServiceUuids.WL_SERVICE.toString()) ||
                        service.getUuidString().equalsIgnoreCase(BleUuids.ServiceUuids.WL_SERVICE_ALT.toString()))) {
            DataConvert.bytesToHex(output);
            output = nativeOmsecAesEncrypt(nativeHandle, input);
        }

        return output;
    }

    /**
     * Queues the event with no result listener and does not wait for it to be accepted; the GATT
     * callbacks use this path.
     */
    public void sendEvent(Object event, Object... arguments) {
        getStateMachine().postEvent(event, null, arguments);
    }

    /**
     * Same queueing, but with errorHandler attached; used for internal Omsec and write failures.
     */
    public void sendEventWithError(Object event, Object... arguments) {
        getStateMachine().postEvent(event, errorHandler, arguments);
    }

    /**
     * Unlike the post methods, issueEvent reports whether the current state accepted the event,
     * and SUCCESS maps to true.
     */
    public Boolean trySendEvent(Object event, Object... arguments) {
        Boolean result = getStateMachine().issueEvent(event, arguments) == EIssueEventResult.SUCCESS;
        return result;
    }

    /**
     * Like trySendEvent, but also hands the outcome to errorHandler; startEncryption and
     * cancelEncryption rely on its return value.
     */
    public Boolean sendEventChecked(Object event, Object... arguments) {
        EIssueEventResult eIssueEventResult = getStateMachine().issueEvent(event, arguments);
        Boolean result = eIssueEventResult == EIssueEventResult.SUCCESS;
        errorHandler.onResult(event, eIssueEventResult);
        return result;
    }

    //--------------------------------------------------------------------------------
    //Native Function: For APP
    //--------------------------------------------------------------------------------
    private long nativeOmsecInitialize(byte[] localKey) { return Omsec.initialize(localKey); }

    /**
     * Thin wrappers over Omsec; the session calls take the handle opened in customPairingState,
     * and the request getters return null on failure, which the pairing states check.
     */
    private byte[] nativeOmsecGetPairingReq(long handle) { return Omsec.getPairingReq(handle); }

    private byte[] nativeOmsecGetStartEncReq(long handle, byte[] responseValue) { return Omsec.getStartEncReq(handle, responseValue); }

    private byte[] nativeOmsecGetChallengeReq(long handle, byte[] responseValue) { return Omsec.getChallengeReq(handle, responseValue); }

    private byte[] nativeOmsecGetLtk(long handle, byte[] responseValue) { return Omsec.getLtk(handle, responseValue); }

    private void nativeOmsecShutdown(long handle) { Omsec.shutdown(handle); }

    private byte[] nativeOmsecAesEncrypt(long handle, byte[] messageData) { return Omsec.aesEncrypt(handle, messageData); }

    private byte[] nativeOmsecAesDecrypt(long handle, byte[] encryptData) { return Omsec.aesDecrypt(handle, encryptData); }

    ////////////////////////////////////////////////////////////////////////////////
    // public for app : native function
    ////////////////////////////////////////////////////////////////////////////////
    private static int nativeOmsecGetMaxCommandSize() { return Omsec.MAX_COMMAND_SIZE; }

    private static int nativeOmsecGetMaxDataSize() { return Omsec.MAX_DATA_SIZE; }

    private static int nativeOmsecGetPacketHeaderSize() { return Omsec.PACKET_HEADER_SIZE; }

    /**
     * With no callback registered, the result is dropped without notice.
     */
    private void deliverResult(byte[] ltk, ErrorCode result) {
        if (pairingCallback != null)
            pairingCallback.onPairingResult(ltk, result);
    }

    /**
     * PayloadCipher hook for outgoing data; it delegates so that the encrypted-flag and service
     * checks apply.
     */
    @Override
    public byte[] encrypt(BleQuery query, byte[] input) {
        return this.encryptPayload(query, input);
    }
}
