package com.torvolio.ecg.pdf.buildconfig;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.crypto.Cipher;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQCustomPairing;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQProtocol;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * BLE device implementation for the OHQLIB_PROTOCOL_WLP1COM and OHQLIB_PROTOCOL_WLP1COM_PAIR protocols.
 */
public class OhqBleWlpDevice implements DeviceManagerApi {

    /** Device detail keys still to be read. */
    public ArrayList<String> pendingInfoKeys;
    /**
     * Start result of the last detail read issued by selectInfoCharacteristic; setResultCallback
     * resets it to code 0 and isInfoReadFailed tests it. It records only whether the read could be
     * issued, not the value that came back.
     */
    public ErrorCode infoReadResult;
    /**
     * Collects the detail strings stored by storeDeviceInformation; setResultCallback makes a
     * fresh Bundle for each request, and postResultCallback hands this same object to the detail
     * callback.
     */
    public Bundle deviceInfoBundle;
    /**
     * Plain long-term key in memory. startEncryption sets it to null when gattController state is
     * 0 and otherwise decrypts it from the file named by the device address plus LTK.
     * afterEncryption replaces it with the key the pairing reports, and storeLtk writes it back
     * encrypted.
     */
    public byte[] ltkKey;
    /**
     * Created by startEncryption and passed to every WL block write, to writeSysCommand and to the
     * mode write in bleCancelOtherAppWl; afterEncryption and isPostCheck both require it to be
     * set.
     */
    public OHQCustomPairing customPairing;

    /** Registered listeners. */
    public ArrayList<NotificationSettingItem> streamCallbacks = null;

    public String phoneState = "";
    /**
     * The constructor fills it with the phone state and SMS received actions, and initialize
     * registers it with phoneReceiver.
     */
    public final IntentFilter phoneStateFilter = new IntentFilter();
    /** Phone call / SMS receiver. */
    public final PhoneSmsReceiver phoneReceiver = new PhoneSmsReceiver(this);
    /**
     * The constructor fills it with one action; initialize registers it through
     * LocalBroadcastManager, so it only sees broadcasts sent inside this app process.
     */
    public final IntentFilter notificationFilter = new IntentFilter();
    /** Notification receiver. */
    public final NotificationReceiver notificationReceiver = new NotificationReceiver(this);

    /** WL command result callback. */
    public WlResultCallback wlCallback = null;
    /**
     * Guards wlCallback: setOnWlCallback swaps the callback under this lock and every WL delivery
     * checks and calls it under the same lock, so a swap and a delivery cannot interleave.
     */
    public final Object wlCallbackLock = new Object();
    /** SYS command result callback. */
    public SysResultCallback sysCallback = null;
    /**
     * Same role for sysCallback, shared by setOnSysCallback and the SYS delivery helpers.
     */
    public final Object sysCallbackLock = new Object();
    /** Streaming data callback. */
    public StreamingCallback streamingCallback = null;
    /** Device detail query result callback. */
    public ResultCallback2 infoCallback = null;
    /** Encryption result listener. */
    public PairingResultCallback encryptionCallback = new PairingResultCallback() {
        @Override
        public final void onPairingResult(byte[] a_info, ErrorCode a_) {
            // The pairing result is not handled here. It is raised as the EVT_ON_START_ENCRYPTION
            // event so the owning device's state machine decides what follows, and startEncryption
            // sends its early failures down the same path.
            bleContext.postEventWithListener("EVT_ON_START_ENCRYPTION", a_info, a_);
        }
    };

    /** Queued SYS commands. */
    public final ArrayList<OhqSysCommand> sysCommandQueue = new ArrayList<OhqSysCommand>();
    /** SYS command in progress. */
    public OhqSysCommand currentSysCommand = null;
    /**
     * Counts SYS attempts. The send handlers compare it with the bleSystemCommunicationRetryCount
     * parameter and hasSysRetryLeft compares it with the command's sub kind; resetSysState and
     * resetSysRetry set it back to 0.
     */
    public int sysRetryCount = 0;

    /** Queued WL commands. */
    public final ArrayList<SendCommand> wlCommandQueue = new ArrayList<SendCommand>();
    /** WL command in progress. */
    public SendCommand currentWlCommand = null;
    /**
     * resetBlockIndex increments it at the start of each send or resend of the current command,
     * hasWlRetryLeft compares it with the command's retryLimit, and resetWlState sets it back to
     * zero.
     */
    public int wlRetryCount = 0;
    /** Blocks to write, keyed by characteristic UUID. */
    public final HashMap wlBlockMap = new HashMap();
    /** Blocks read back, keyed by characteristic UUID. */
    public final HashMap wlResponseBlockMap = new HashMap();
    /**
     * Extended response blocks in arrival order. Unlike wlResponseBlockMap they are not keyed by
     * characteristic, so joinWlExCommand relies on the sequence number inside each block for
     * ordering.
     */
    public final ArrayList<byte[]> wlExBlocks = new ArrayList<byte[]>();
    /** Block size; 16 by default, updated from the MTU. */
    public int blockLength = 16;
    /**
     * Four random bytes sent by prepareRegistration; isAuthResponse requires the device to echo
     * them in bytes 2 to 5 of its SYS_COMMAND answer.
     */
    public byte[] registrationRandom = null;
    /**
     * Three bytes sent by sendUseCheckCommand and expected back by isPairingResponse. That guard
     * clears this field at the first matching echo, so a repeated answer is not accepted twice.
     */
    public byte[] authRandom = null;
    /**
     * Starts at code 0. bleCancelOtherAppWl sets it to code 25 the first time it writes the mode
     * command, and while it holds 25 later triggers return before writing it again.
     */
    public ErrorCode wlpLastResult = ResponseResultFactory.create(0);
    /** Index of the next block to write. */
    public int wlBlockIndex = 0;
    /** Discovered WL service. */
    public UUID serviceUuid = null;

    /**
     * Command characteristics found by selectWlCharacteristic, in the fixed candidate order. The
     * list position is the block index, so block 0 goes to the first characteristic found.
     */
    public final ArrayList<UUID> wlCommandUuids = new ArrayList<UUID>();
    /**
     * Response characteristics found by selectWlCharacteristic, in candidate order. Position i
     * holds block i of a normal response, and the list size caps calcBlockCount.
     */
    public final ArrayList<UUID> wlExResponseUuids = new ArrayList<UUID>();
    /**
     * Notify characteristic for streaming. When both candidates exist, the later one in the search
     * order is kept. setStreamingCallback switches its notifications on or off.
     */
    public UUID wlNotifyUuid = null;
    /** Frames carry a CRC32. */
    public boolean useCrc32 = false;

    /**
     * Consulted only by sendSysCommand and sendWlCommand, after their event has been refused, to
     * choose between the CommunicationBusy and EventCannotCall messages.
     */
    public CompositeState transactionMachine = null;

    /**
     * Sets the current WL command's status to 0. Through getCommandStatus the API sees these
     * status numbers: 0 here, 1 once dequeued, 2 when no further block is written and 3 when a
     * response block arrives. It does nothing when no command is current.
     */
    public final EventHandler ohqStartTransactionAction = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (currentWlCommand != null) {
                currentWlCommand.status = 0;
            }
        }
    };

    /**
     * Drops the current WL command and every block buffer so the next dequeue starts clean; queued
     * commands stay queued.
     */
    public final EventHandler resetWlState = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            currentWlCommand = null;
            wlRetryCount = 0;
            wlBlockMap.clear();
            wlResponseBlockMap.clear();
            wlExBlocks.clear();
        }
    };

    /**
     * Forgets the SYS command in progress and its attempt count; sysCommandQueue is left as it is.
     */
    public final EventHandler resetSysState = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            currentSysCommand = null;
            sysRetryCount = 0;
        }
    };

    /**
     * Appends the command carried by the event. Arguments that are not a single SendCommand are
     * ignored, not reported.
     */
    public final EventHandler addWlCommand = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (!StateMachine.matchesTypes(new Class[]{SendCommand.class}, a_args)) {
                return;
            }

            wlCommandQueue.add((SendCommand) a_args[0]);
        }
    };

    /**
     * Empties both the WL and SYS queues; the command in progress, if any, is untouched.
     */
    public final EventHandler clearWlQueues = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            wlCommandQueue.clear();
            sysCommandQueue.clear();
        }
    };

    /**
     * Stores the streaming callback, then switches notifications of wlNotifyUuid on when that
     * callback is non-null and off otherwise, so clearing the callback also stops the device's
     * notifications.
     */
    public final EventHandler setStreamingCallback = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (!StateMachine.matchesTypes(new Class[]{StreamingCallback.class}, a_args)) {
                return;
            }

            streamingCallback = (StreamingCallback) a_args[0];

            gattController.setNotificationValue(
                    serviceUuid, wlNotifyUuid,
                    streamingCallback != null);
        }
    };

    /**
     * Appends the SYS command carried by the event; arguments of any other shape are ignored.
     */
    public final EventHandler addSysCommand = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (!StateMachine.matchesTypes(new Class[]{OhqSysCommand.class}, a_args)) {
                return;
            }

            sysCommandQueue.add((OhqSysCommand) a_args[0]);
        }
    };

    /**
     * Takes the oldest WL command, frames it and splits it into blocks keyed by command
     * characteristic, ready for sendNextWlBlock. ArrayList.remove(0) needs a non-empty queue,
     * which hasWlQueued tests, so the null check below only covers a null entry stored in the
     * queue.
     */
    public final EventHandler dequeueWlCommand = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            currentWlCommand = wlCommandQueue.remove(0);

            if (currentWlCommand == null) {
                return;
            }

            // Status 1: the command has left the queue, but no block has been written yet.
            currentWlCommand.status = 1;

            byte[] wlSendData = currentWlCommand.getRequest();
            byte[] wlFrameData;

            // Wrap the request in a length/type header and a trailing CRC32.
            if (useCrc32 && wlSendData != null) {
                // Worked example: a 10-byte request gives a 16-byte frame. Byte 0 holds 16, bytes
                // 2 to 11 hold the request, and bytes 12 to 15 hold the CRC32 of bytes 0 to 11.
                // Byte 0 is a plain cast, so only frame lengths up to 255 are represented.
                wlFrameData = new byte[wlSendData.length + 6];
                wlFrameData[0] = (byte) wlFrameData.length;
                wlFrameData[1] = (byte) 0xD0;
                System.arraycopy(wlSendData, 0, wlFrameData, 2, wlSendData.length);

                // The checksum covers the length and type bytes as well as the request: everything
                // except the four bytes it is written into. removeCrc32 checks incoming frames in
                // the same way.
                CRC32 mCRC32 = new CRC32();
                mCRC32.update(wlFrameData, 0, wlFrameData.length - 4);
                long checkSum = mCRC32.getValue();
                byte[] tempCheckSum = new byte[4];
                // Writes the CRC low byte first: the value 0x1A2B3C4D is stored as 4D 3C 2B 1A.
                for (int i = 0; i < tempCheckSum.length; ++i) {
                    tempCheckSum[i] = (byte) (0xFFL & checkSum);
                    checkSum = checkSum >> 8;
                }

                System.arraycopy(tempCheckSum, 0, wlFrameData, wlFrameData.length - 4, tempCheckSum.length);

                wlSendData = wlFrameData;
            }

            // A command without request bytes leaves this method without preparing blocks and
            // without being counted as a request.
            if (wlSendData == null) {
                DebugLog.logDebug("[OHQ]", deviceTag, "parseWLCommand", DebugLog.eLogKind.M, "wlSendData is null");
                return;
            }

            // The first byte holds the frame length.
            int remaining = (wlSendData[0] & 0xFF);
            // Without CRC32 framing, the request's own first byte is taken as the total length.
            // index counts blocks, and block i is copied from offset i * blockLength.
            int index = 0;

            // Example: a 40-byte frame with blockLength 16 stores 16, 16 and 8 bytes under the
            // first three command characteristics. The number of blocks has to stay within
            // wlCommandUuids.size(); sendWlCommand bounds requests with getMaxPayloadLength for
            // that reason.
            while (remaining != 0) {
                int len = Math.min(remaining, blockLength);
                byte[] temp = new byte[len];

                System.arraycopy(wlSendData, index * blockLength, temp, 0, len);

                remaining -= len;

                wlBlockMap.put(wlCommandUuids.get(index), temp);

                index++;
            }

            // Counted once per dequeued command. A resend after resetBlockIndex reuses the
            // prepared blocks and does not pass through here.
            bleContext.trackingData.wlCommand.requestCount += 1L;
        }
    };

    /**
     * Starts a send or resend of the current command. Block writes restart at index 0 and the
     * attempt is counted for hasWlRetryLeft. Responses from an earlier attempt are dropped so they
     * cannot be joined with new ones. wlBlockMap is kept, so the same blocks go out again.
     */
    public final EventHandler resetBlockIndex = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            wlBlockIndex = 0;
            wlRetryCount++;
            wlResponseBlockMap.clear();
            wlExBlocks.clear();
        }
    };

    /**
     * Writes one block per call and advances wlBlockIndex; the next block needs another call. When
     * no block remains, it sets status 2 and writes nothing.
     */
    public final EventHandler sendNextWlBlock = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            // The bound here is the number of response characteristics, while the block itself is
            // looked up by command characteristic at the same index.
            if (wlBlockIndex >= wlExResponseUuids.size()) {
                setCommandStatus(OhqBleWlpDevice.this, 2);
                return;
            }

            byte[] block = (byte[]) wlBlockMap.get(wlCommandUuids.get(wlBlockIndex));

            if (block == null) {
                setCommandStatus(OhqBleWlpDevice.this, 2);
                return;
            }

            // The block at index wlBlockMap.size() - 1 is written with mode argument 1, and every
            // earlier block is written with 2.
            if (wlBlockIndex == wlBlockMap.size() - 1) {  // last block
                gattController.writeCharacteristic(
                        serviceUuid, wlCommandUuids.get(wlBlockIndex), block, 1, customPairing);
            } else {
                gattController.writeCharacteristic(
                        serviceUuid, wlCommandUuids.get(wlBlockIndex), block, 2, customPairing);
            }

            wlBlockIndex++;
        }
    };

    /**
     * Reads response block 0 unless a notification has already delivered it; storeWlBlock stores
     * the value when the read completes.
     */
    public final EventHandler readFirstBlock = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (null == wlResponseBlockMap.get(wlExResponseUuids.get(0))) {
                gattController.readCharacteristic(serviceUuid, wlExResponseUuids.get(0));
            }
        }
    };

    /**
     * Counts one response loss, then reads only the first response characteristic that still has
     * no block. Later gaps are left for further calls, one read each.
     */
    public final EventHandler readMissingBlock = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            bleContext.trackingData.wlCommand.responseLossCount += 1L;

            for (int i = 0; i < wlExResponseUuids.size(); i++) {
                if (null == wlResponseBlockMap.get(wlExResponseUuids.get(i))) {
                    DebugLog.logInfo("[OHQ]", deviceTag, "readMissComIn", DebugLog.eLogKind.M, "re-read miss blockComIn[",
                            i, "]");
                    gattController.readCharacteristic(serviceUuid, wlExResponseUuids.get(i));
                    break;
                }
            }
        }
    };

    /**
     * Stores a normal response block keyed by the characteristic it arrived on, so a repeated
     * value for the same characteristic replaces the earlier one instead of adding a block. Status
     * becomes 3 even when the value is null and nothing is stored.
     */
    public final EventHandler storeWlBlock = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, ErrorCode.class}, a_args)) {
                return;
            }

            BleQuery serviceInformation =
                (BleQuery) a_args[0];
            byte[] value =
                (byte[]) a_args[1];

            setCommandStatus(OhqBleWlpDevice.this, 3);

            if (serviceInformation != null && value != null) {
                wlResponseBlockMap.put(serviceInformation.getCharacteristic().getUuid(), value);
            } else {
                DebugLog.logInfo("[OHQ]", deviceTag, "storeBlock", DebugLog.eLogKind.M, "read miss");
            }
        }
    };

    /**
     * Appends an extended response block to wlExBlocks in arrival order. Duplicates are kept here;
     * joinWlExCommand later rejects them through its sequence number check. Status 3 is set
     * whether or not a value arrived.
     */
    public final EventHandler storeWlExBlock = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, ErrorCode.class}, a_args)) {
                return;
            }

            BleQuery serviceInformation =
                (BleQuery) a_args[0];
            byte[] value =
                (byte[]) a_args[1];

            setCommandStatus(OhqBleWlpDevice.this, 3);

            if (serviceInformation != null && value != null) {
                wlExBlocks.add(value);
            } else {
                DebugLog.logInfo("[OHQ]", deviceTag, "storeWlExBlock", DebugLog.eLogKind.M, "read miss");
            }
        }
    };

    /**
     * Derives blockLength from the length of response block 0, with 16 as the floor: a 20-byte
     * first block gives 20, and a 12-byte block or no block gives 16. getMaxPayloadLength and the
     * splitting in dequeueWlCommand both use this value.
     */
    public final EventHandler updateBlockLength = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            byte[] firstBlock = (byte[]) wlResponseBlockMap.get(wlExResponseUuids.get(0));

            if (null == firstBlock) {
                blockLength = 16;
            } else {
                blockLength = Math.max(firstBlock.length, 16);
            }
        }
    };

    /**
     * Builds the answer of a normal WL command from the response blocks. It checks length, CRC32,
     * BCC and header in that order and leaves the outcome in currentWlCommand.result, where
     * hasWlError and the result callbacks read it. A CRC or BCC failure nulls the data so the
     * later checks are skipped.
     */
    public final EventHandler joinWlCommand = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            ErrorCode error = ResponseResultFactory.create(0);
            byte[] firstBlock = (byte[]) wlResponseBlockMap.get(wlExResponseUuids.get(0));
            byte[] wlCommand = null;

            if (firstBlock == null || firstBlock.length == 0) {
                // The packet size cannot be taken from the first block.
                DebugLog.logDebug("[OHQ]", deviceTag, "joinWLCommand", DebugLog.eLogKind.M, "Data Error");
                error = ResponseResultFactory.createWithMessage(4, "CannotGetPacketSize OHQBleWlpDevice.joinWLCommand:callback");
            } else {
                // Byte 0 of the first block is the expected response length, read unsigned, so
                // values up to 255 are usable.
                int expectedLength = DataConvert.byteToUnsignedInt(firstBlock[0]);
                // The join buffer is sized by getMaxPayloadLength. Blocks totalling more than that
                // make arraycopy throw, and the catch turns that into code 4.
                byte[] tempWLData = new byte[getMaxPayloadLength()];
                int index = 0;

                // Join the received blocks in response UUID order, stopping at the first missing one.
                for (int i = 0; i < wlExResponseUuids.size(); i++) {
                    byte[] value = (byte[]) wlResponseBlockMap.get(wlExResponseUuids.get(i));

                    if (value == null) {
                        break;
                    }

                    try {
                        System.arraycopy(value, 0, tempWLData, index, value.length);

                        index += value.length;
                    } catch (Exception e) {
                        DebugLog.logDebug("[OHQ]", deviceTag, "joinWLCommand", DebugLog.eLogKind.M,
                                "command size error ", e.getMessage());
                        error = ResponseResultFactory.createWithMessage(4, "WlCommandSizeError OHQBleWlpDevice.joinWLCommand:callback");
                        tempWLData = null;
                        break;
                    }
                }

                if (tempWLData != null) {
                    // Cut the joined data to the length given by the first block.
                    tempWLData = Arrays.copyOfRange(tempWLData, 0, Math.min(expectedLength, index));

                    // Worked example: expected length 40 with blocks of 16, 16 and 16 gives index
                    // 48, so the data is cut to 40 bytes. With only two blocks of 16, index 32 is
                    // below 40 and the frame is rejected with code 4.
                    if (index < expectedLength) {
                        DebugLog.logDebug("[OHQ]", deviceTag, "joinWLCommand", DebugLog.eLogKind.M,
                                "frame length check error");
                        error = ResponseResultFactory.createWithMessage(4, "FrameLenghtCheckError OHQBleWlpDevice.joinWLCommand:callback");
                        tempWLData = null;
                    }
                }

                wlCommand = tempWLData;
            }

            if (wlCommand != null) {
                // With CRC32 in use, removeCrc32 checks the trailer and drops the two header bytes
                // and the four CRC bytes; without it the data passes unchanged. A CRC failure
                // nulls wlCommand, which skips the BCC and header checks.
                wlCommand = removeCrc32(OhqBleWlpDevice.this, wlCommand);

                if (wlCommand == null) {
                    DebugLog.logInfo("[OHQ]", deviceTag, "joinWLCommand", DebugLog.eLogKind.M, "wlCommand CRC32 check error");
                    error = ResponseResultFactory.createWithMessage(11, "CRC32Error OHQBleWlpDevice.joinWLCommand:callback");
                } else if (!SendCommand.isBccValid(wlCommand)) {
                    DebugLog.logInfo("[OHQ]", deviceTag, "joinWLCommand", DebugLog.eLogKind.M, "wlCommand bcc check error");
                    error = ResponseResultFactory.createWithMessage(2, "WlCommandBccCheckError OHQBleWlpDevice.joinWLCommand:callback");
                    wlCommand = null;
                }

                DataConvert.bytesToHex(wlCommand);

                // matchesHeader compares the answer against the command that was sent. On a
                // mismatch the data is kept and only the error code changes.
                if (wlCommand != null && !currentWlCommand.matchesHeader(wlCommand)) {
                    // The received data does not answer the command that was sent.
                    error = ResponseResultFactory.createWithMessage(26, "NotMatchWLCommandHeader OHQBleWlpDevice.joinWLCommand:callback");
                }
            }

            // The outcome is stored on the current command rather than returned; currentWlCommand
            // has to be non-null here.
            currentWlCommand.result = error;
        }
    };

    /**
     * Joins the extended response blocks into one frame and validates it in steps: first-block
     * header, per-block checksum, sequence numbers, total length, BCC, header match and the
     * device's result code. A failure leaves code 30, 31, 32, 34, 35, 36 or 37 in
     * currentWlCommand.result; success leaves code 0.
     */
    public final EventHandler joinWlExCommand = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            ErrorCode error = ResponseResultFactory.create(0);
            byte[] wlCommand;
            int frameLength;
            int index;
            byte[] wlExCommand = null;

            if (wlExBlocks.size() != 0) {
                wlExCommand = wlExBlocks.get(0);
            }

            // Block 0 must be at least 11 bytes long, start with 0xFE 0x01 and have a non-negative
            // byte 7. Bytes 7 to 10 carry the frame length, and byte 7 is its top byte.
            if (wlExCommand == null || wlExCommand.length < 11 || wlExCommand[0] != (byte) 0xFE || wlExCommand[1] != 0x01 || wlExCommand[7] < 0) {
                DebugLog.logDebug("[OHQ]", deviceTag, "joinWlExCommand", DebugLog.eLogKind.M,
                        "wlExCommand(block0) frame length check error");
                error = ResponseResultFactory.createWithMessage(30, "WLExCommandFrameLengthOverError OHQBleWlpDevice.joinWlExCommand:callback");
                wlCommand = null;
                frameLength = 0;
                index = 0;
            } else {
                // Big-endian 31-bit frame length from bytes 7 to 10 of block 0: the bytes 00 00 01
                // 2C give 300. The 0x7F mask drops the sign bit, which the check above already
                // requires to be clear.
                frameLength = ((wlExCommand[7] << 24) & 0x7F000000) + ((wlExCommand[8] << 16) & 0x00FF0000) + ((wlExCommand[9] << 8) & 0x0000FF00) + ((wlExCommand[10]) & 0x000000FF);

                // The joined frame can never be longer than the payload the blocks carry.
                long receivedPayload = 0;
                // Each block of at least 9 bytes contributes its length minus 9: seven header
                // bytes and two checksum bytes. The buffer takes the smaller of this sum and the
                // declared length, so a large declared length cannot allocate more than the blocks
                // can fill. A shortfall is caught after the loop.
                for (byte[] value : wlExBlocks) {
                    if (value != null && value.length >= 9) {
                        receivedPayload += value.length - 9;
                    }
                }

                wlCommand = new byte[(int) Math.min((long) frameLength, receivedPayload)];

                index = 0;
                int count = 0;
                // Every block is checked in arrival order, block 0 included, and copying starts at
                // offset 7 in each block. Block 0's payload therefore begins with the four
                // frame-length bytes themselves.
                for (byte[] value : wlExBlocks) {
                    if (value.length < 9) {
                        DebugLog.logDebug("[OHQ]", deviceTag, "joinWlExCommand", DebugLog.eLogKind.M,
                                "wlExCommand(block) frame length check error");
                        error = ResponseResultFactory.createWithMessage(30, "WLExCommandFrameLangthCheckSmallError OHQBleWlpDevice.joinWlExCommand:callback");
                        wlCommand = null;
                        break;
                    }

                    // The last two bytes hold the sum of all preceding bytes.
                    int checkSumResult;
                    // Uses the same SendCommand.class lock as sendUseCheckCommand and
                    // isPairingResponse.
                    synchronized (SendCommand.class) {
                        if (value.length < 2) {
                            DebugLog.logDebug("[OHQ]", "OHQWlCommand", "verifyCheckSum", DebugLog.eLogKind.M,
                                    "data size error");
                            checkSumResult = 0;
                        } else {
                            int length = value.length;
                            // The checksum is the unsigned sum of all preceding bytes, stored
                            // big-endian in the last two bytes. For example, preceding bytes that
                            // sum to 0x0312 must be followed by 03 12.
                            int received = (value[value.length - 2] << 8 & 0xff00) + (value[value.length - 1] & 0xff);
                            int sum = 0;
                            for (int i = 0; i < length - 2; i++) {
                                sum += value[i] & 0xff;
                            }
                            Integer.toHexString(sum);
                            Integer.toHexString(received);
                            checkSumResult = sum == received ? 1 : 0;
                        }
                    }

                    if (checkSumResult == 0) {
                        DebugLog.logInfo("[OHQ]", deviceTag, "joinWlExCommand", DebugLog.eLogKind.M,
                                "wlExCommand(block) checkSum error");
                        error = ResponseResultFactory.createWithMessage(31, "WLExCommandCheckSumError OHQBleWlpDevice.joinWlExCommand:callback");
                        wlCommand = null;
                        break;
                    }

                    // Bytes 5 and 6 hold a big-endian sequence number that must count 0, 1, 2 and
                    // so on in arrival order. A repeated, lost or reordered block stops the join
                    // with code 32.
                    int no = ((value[5] << 8) & 0x0000FF00) + ((value[6]) & 0x000000FF);
                    if (count != no) {
                        DebugLog.logDebug("[OHQ]", deviceTag, "joinWlExCommand", DebugLog.eLogKind.M,
                                "wlExCommand(block) sequence number check error");
                        error = ResponseResultFactory.createWithMessage(32, "WLExCommandSequenceNumberCheckError OHQBleWlpDevice.joinWlExCommand:callback");
                        wlCommand = null;
                        break;
                    }
                    count++;

                    // A declared length of 0 ends the loop once block 0 has passed its checks,
                    // leaving an empty frame for the checks that follow.
                    if (frameLength == 0) {
                        DebugLog.logDebug("[OHQ]", deviceTag, "joinWlExCommand", DebugLog.eLogKind.M,
                                "frame length error");
                        break;
                    }

                    try {
                        // Skip the 7-byte header and the 2-byte checksum.
                        int payloadLength = value.length - 9;
                        // Copies at most the bytes still missing from the declared length, but
                        // index grows by the full payload, so index can pass frameLength. Example:
                        // frameLength 20 with payloads of 11 and 11 copies 11 and then 9 bytes and
                        // ends with index 22. A third block would request a negative length,
                        // arraycopy would throw, and the catch sets code 34.
                        System.arraycopy(value, 7, wlCommand, index, Math.min(frameLength - index, payloadLength));

                        index += payloadLength;
                    } catch (Exception e) {
                        DebugLog.logDebug("[OHQ]", deviceTag, "joinWlExCommand", DebugLog.eLogKind.M,
                                "command size error ", e.getMessage());
                        error = ResponseResultFactory.createWithMessage(34, "WLExFrameLengthError OHQBleWlpDevice.joinWlExCommand:callback");
                        wlCommand = null;
                        break;
                    }
                }
            }

            // Applies when the blocks carried less than the declared length. With frameLength 300
            // and 250 payload bytes received, the buffer has 250 bytes, index ends at 250, and
            // code 34 is set.
            if (wlCommand != null && index < frameLength) {
                DebugLog.logDebug("[OHQ]", deviceTag, "joinWlExCommand", DebugLog.eLogKind.M,
                        "wlExCommand frame length check error");
                error = ResponseResultFactory.createWithMessage(34, "WLExCommandFrameLengthCheckError OHQBleWlpDevice.joinWlExCommand:callback");
                wlCommand = null;
            }

            // BCC check on the joined frame; it runs only if no earlier step has nulled the frame.
            if (wlCommand != null && !SendCommand.isBccValid(wlCommand)) {
                DebugLog.logInfo("[OHQ]", deviceTag, "joinWlExCommand", DebugLog.eLogKind.M, "wlExCommand bcc check error");
                error = ResponseResultFactory.createWithMessage(35, "WLExCommandBCCCheckError OHQBleWlpDevice.joinWlExCommand:callback");
                wlCommand = null;
            }

            // The header must answer the command that was sent. If it does, any non-zero
            // getResultCode on the current command gives code 37. In both error cases the data is
            // kept and only the error is set.
            if (wlCommand != null) {
                if (!currentWlCommand.matchesHeader(wlCommand)) {
                    // The received data does not answer the command that was sent.
                    DebugLog.logDebug("[OHQ]", deviceTag, "joinWlExCommand", DebugLog.eLogKind.M,
                            "wlExCommand header check error");
                    error = ResponseResultFactory.createWithMessage(36, "NotMatchWLExCommandHeader OHQBleWlpDevice.joinWlExCommand:callback");
                } else if (currentWlCommand.getResultCode() != 0) {
                    DebugLog.logDebug("[OHQ]", deviceTag, "joinWlExCommand", DebugLog.eLogKind.M, "wlExCommand result error:0x",
                            DataConvert.byteToHex((byte) currentWlCommand.getResultCode()));
                    error = ResponseResultFactory.createWithMessage(37, "WLExCommandResultError OHQBleWlpDevice.joinWlExCommand:callback");
                }
            }

            // As in joinWlCommand, the outcome stays on the current command for the guards and
            // callbacks.
            currentWlCommand.result = error;
        }
    };

    /**
     * Counts a response and delivers the current command with its result to wlCallback on
     * bleContext.callbackHandler. Both values are captured before posting, so the callback sees
     * this outcome even if the fields change before the post runs. The queues are kept, so further
     * commands can follow.
     */
    public final EventHandler wlResultCallback = new EventHandler() {
        private void postWlResult(SendCommand om, ErrorCode b_) {
            // The null check and the call happen under wlCallbackLock, the lock setOnWlCallback
            // also takes. A callback that is null at delivery time drops the result.
            synchronized (wlCallbackLock) {
                if (wlCallback != null) {
                    wlCallback.onWlResult(om, b_);
                }
            }
        }

        @Override
        public final void handle(Object a_src, Object... a_args) {
            bleContext.trackingData.wlCommand.responseCount += 1L;

            final SendCommand om = currentWlCommand;
            final ErrorCode b_ = om.result;

            bleContext.callbackHandler.post(() -> postWlResult(om, b_));
        }
    };

    /**
     * Delivers like wlResultCallback, but first empties both queues and does not count a response,
     * so nothing that was queued runs after this result.
     */
    public final EventHandler wlResultWithClear = new EventHandler() {
        private void postWlResult(SendCommand om, ErrorCode b_) {
            synchronized (wlCallbackLock) {
                if (wlCallback != null) {
                    wlCallback.onWlResult(om, b_);
                }
            }
        }

        @Override
        public final void handle(Object a_src, Object... a_args) {
            wlCommandQueue.clear();
            sysCommandQueue.clear();

            final SendCommand om = currentWlCommand;
            final ErrorCode b_ = om.result;

            bleContext.callbackHandler.post(() -> postWlResult(om, b_));
        }
    };

    /**
     * Only records timeout code 9 on the current command; it posts nothing itself.
     */
    public final EventHandler wlExResponseTimeout = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            currentWlCommand.result = ResponseResultFactory.createWithMessage(
                    9, "WlExResponseTimeout OHQBleWlpDevice.wlExResponseTimeout:callback");
        }
    };

    /**
     * Reports a WL send timeout as code 9 after emptying both queues. The error object is built
     * inside the posted delivery, on the callback handler's thread.
     */
    public final EventHandler wlTimeoutCallback = new EventHandler() {
        private void postWlTimeout(SendCommand om) {
            synchronized (wlCallbackLock) {
                if (wlCallback != null) {
                    wlCallback.onWlResult(om,
                            ResponseResultFactory.createWithMessage(9, "CallbackIsNoResponse OHQBleWlpDevice.callbackWLTimeout:callback"));
                }
            }
        }

        @Override
        public final void handle(Object a_src, Object... a_args) {
            DebugLog.logVerbose("[OHQ]", deviceTag, "callbackWLTimeout", DebugLog.eLogKind.M, "WL command send timeout.");

            wlCommandQueue.clear();
            sysCommandQueue.clear();

            final SendCommand om = currentWlCommand;

            bleContext.callbackHandler.post(() -> postWlTimeout(om));
        }
    };

    /**
     * Reports a failed WL write using the error in the event's second argument and empties both
     * queues. Events whose arguments are not a BleQuery and an ErrorCode return before the queues
     * are touched.
     */
    public final EventHandler wlFailCallback = new EventHandler() {
        private void postWlFail(SendCommand om, ErrorCode b_) {
            synchronized (wlCallbackLock) {
                if (wlCallback != null) {
                    wlCallback.onWlResult(om, b_);
                }
            }
        }

        @Override
        public final void handle(Object a_src, Object... a_args) {
            DebugLog.logVerbose("[OHQ]", deviceTag, "callbackWLFail", DebugLog.eLogKind.M, "WL command send fail.");

            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, ErrorCode.class}, a_args)) {
                return;
            }

            wlCommandQueue.clear();
            sysCommandQueue.clear();

            final ErrorCode b_ = (ErrorCode) a_args[1];
            final SendCommand om = currentWlCommand;

            bleContext.callbackHandler.post(() -> postWlFail(om, b_));
        }
    };

    /**
     * Reports code 27 for the current command after emptying both queues; it reads no block sizes
     * itself.
     */
    public final EventHandler wlBlockSizeCallback = new EventHandler() {
        private void postWlBlockChanged(SendCommand om) {
            synchronized (wlCallbackLock) {
                if (wlCallback != null) {
                    wlCallback.onWlResult(om,
                            ResponseResultFactory.createWithMessage(27, "OHQBleWlpDevice.callbackWLBlockSizeChanged:callback BlockLengthChangedError"));
                }
            }
        }

        @Override
        public final void handle(Object a_src, Object... a_args) {
            DebugLog.logVerbose("[OHQ]", deviceTag, "callbackWLBlockSizeChanged", DebugLog.eLogKind.M,
                    "WLBlockSize was changed default.");

            wlCommandQueue.clear();
            sysCommandQueue.clear();

            final SendCommand om = currentWlCommand;

            bleContext.callbackHandler.post(() -> postWlBlockChanged(om));
        }
    };

    /**
     * Takes the oldest SYS command. Like dequeueWlCommand, it needs a non-empty queue, which
     * hasSysQueued tests.
     */
    public final EventHandler dequeueSysCommand = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            currentSysCommand = sysCommandQueue.remove(0);

            if (currentSysCommand == null) {
                return;
            }
        }
    };

    /**
     * Enables SYS_COMMAND notifications when its client configuration descriptor is unset or reads
     * as disabled, then blocks this timer thread in one-second waits until the timer is cancelled.
     * An already enabled descriptor returns at once, and a descriptor that cannot be found changes
     * nothing.
     */
    public final TimedEventHandler waitNotificationEnabled = new TimedEventHandler() {
        @Override
        public final void handle(TimedEventHandler.TimerHandle a_, Object a_src, Object... a_args) {
            BleCommand ag =
                    gattController.searchDescriptor(serviceUuid, BleUuids.CharacteristicUuids.SYS_COMMAND, BleUuids.DescriptorUuids.CLIENT_CHARACTERISTIC_CONFIG);

            if (ag == null) {
                return;
            }

            byte[] v = ag.getValue();

            if (v == null || Arrays.equals(v, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                gattController.setNotificationValue(serviceUuid, BleUuids.CharacteristicUuids.SYS_COMMAND, true);
                while (!a_.isCancelled()) {
                    a_.waitMillis(1000L);
                }
            }
        }
    };

    /**
     * Counts one SYS attempt for hasSysRetryLeft.
     */
    public final EventHandler countSysRetry = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            sysRetryCount++;
        }
    };

    /**
     * Writes the current SYS command to SYS_COMMAND with mode argument 0 and the pairing object. A
     * write that cannot be started cancels the whole connection with that error; there is no retry
     * here.
     */
    public final EventHandler writeSysCommand = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            byte[] cmd = currentSysCommand.getCommandData();

            ErrorCode result = gattController.writeCharacteristic(
                    serviceUuid, BleUuids.CharacteristicUuids.SYS_COMMAND, cmd, 0, customPairing);

            if (!result.isZero()) {
                gattController.connectCancel(result);
            }
        }
    };

    /**
     * Handles the SYS_COMMAND answer. On status 0 the bytes become the command's result data;
     * otherwise both queues are emptied. In both cases the command and the status are posted to
     * sysCallback, so a failure reaches the callback with its non-zero code.
     */
    public final EventHandler onSysResponse = new EventHandler() {
        private void postSysResult(OhqSysCommand s, ErrorCode b) {
            synchronized (sysCallbackLock) {
                if (sysCallback != null) {
                    sysCallback.onSysResult(s, b);
                }
            }
        }

        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, ErrorCode.class}, a_args)) {
                return;
            }

            byte[] value = (byte[]) a_args[1];
            final ErrorCode status =
                (ErrorCode) a_args[2];
            if (status.isZero()) {
                DataConvert.bytesToHex(value);
                currentSysCommand.setResultData(value);
            } else {
                wlCommandQueue.clear();
                sysCommandQueue.clear();
            }

            final OhqSysCommand s = currentSysCommand;

            bleContext.callbackHandler.post(() -> postSysResult(s, status));
        }
    };

    /**
     * Reports a SYS timeout as code 9 after emptying both queues.
     */
    public final EventHandler sysTimeoutCallback = new EventHandler() {
        private void postSysTimeout(OhqSysCommand as) {
            synchronized (sysCallbackLock) {
                if (sysCallback != null) {
                    sysCallback.onSysResult(as,
                            ResponseResultFactory.createWithMessage(9, "CallbackIsNoResponse OHQBleWlpDevice.callbackSysTimeout:callback"));
                }
            }
        }

        @Override
        public final void handle(Object a_src, Object... a_args) {
            DebugLog.logVerbose("[OHQ]", deviceTag, "callbackSysTimeout", DebugLog.eLogKind.M, "SYS command send timeout.");

            wlCommandQueue.clear();
            sysCommandQueue.clear();

            final OhqSysCommand as = currentSysCommand;
            bleContext.callbackHandler.post(() -> postSysTimeout(as));
        }
    };

    /**
     * Reports a failed SYS write with the event's error after emptying both queues; events of any
     * other argument shape return without effect.
     */
    public final EventHandler sysFailCallback = new EventHandler() {
        private void postSysFail(OhqSysCommand as, ErrorCode b_) {
            synchronized (sysCallbackLock) {
                if (sysCallback != null) {
                    sysCallback.onSysResult(as, b_);
                }
            }
        }

        @Override
        public final void handle(Object a_src, Object... a_args) {
            DebugLog.logVerbose("[OHQ]", deviceTag, "callbackSysFail", DebugLog.eLogKind.M, "SYS command send fail.");

            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, ErrorCode.class}, a_args)) {
                return;
            }

            wlCommandQueue.clear();
            sysCommandQueue.clear();

            final ErrorCode b_ = (ErrorCode) a_args[1];
            final OhqSysCommand as = currentSysCommand;

            bleContext.callbackHandler.post(() -> postSysFail(as, b_));
        }
    };

    /** Cancels the connection when another app holds the device. */
    public final EventHandler bleCancelOtherApp = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            bleContext.trackingData.interferenceCount += 1L;

            // Sets the same two device parameters as cancelByTransaction before cancelling with
            // code 25.
            Bundle data = new Bundle();
            data.putBoolean("bleForcedRemovebondForDisconnectTimeout", false);
            data.putInt("bleDoneDisconnectTimeout", 1);
            gattController.setDeviceParameter(data);

            ErrorCode b = ResponseResultFactory.createWithMessage(25, "ConnectingOtherAppError OHQBleWlpDevice.bleConnectCancelForOtherApp:callback");

            gattController.connectCancel(b);
        }
    };

    /**
     * Cancels with the ErrorCode taken from the second argument. The arguments are not
     * type-checked first, so the event must carry an ErrorCode in that position.
     */
    public final EventHandler cancelConnect = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            ErrorCode b = (ErrorCode) a_args[1];
            gattController.connectCancel(b);
        }
    };

    /**
     * Delivers notified streaming data after CRC32 removal. Frames that fail the check are counted
     * as broken and dropped before reaching the callback.
     */
    public final EventHandler onStreamingResponse = new EventHandler() {
        private void postStreamingResult(byte[] sd, ErrorCode b) {
            // Checked on the callback thread at delivery time: data is discarded if a WL command
            // is current by then, or if the streaming callback has been cleared.
            if (streamingCallback != null && currentWlCommand == null) {
                streamingCallback.onStreamingData(sd, b);
            }
        }

        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, ErrorCode.class}, a_args)) {
                return;
            }
            byte[] streamingData =
                    (byte[]) a_args[1];
            final ErrorCode b = (ErrorCode) a_args[2];

            if (streamingData != null) {
                final byte[] sd = removeCrc32(OhqBleWlpDevice.this, streamingData);
                if (sd == null) {
                    DebugLog.logInfo("[OHQ]", deviceTag, "onStreaming", DebugLog.eLogKind.M,
                            "stream response CRC32 check error");
                    bleContext.trackingData.wlCommand.responseBrokenCount += 1L;
                    return;
                }
                bleContext.callbackHandler.post(() -> postStreamingResult(sd, b));
            }
        }
    };

    /**
     * Reacts to unexpected WL traffic by counting interference and writing the mode command to the
     * first command characteristic. An ACK on WL_RESPONSE_1 is counted but causes no write, and
     * the write is made only once while wlpLastResult stays at code 25.
     */
    public final EventHandler bleCancelOtherAppWl = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            bleContext.trackingData.interferenceCount += 1L;

            BleQuery s = (BleQuery) a_args[0];
            byte[] value = (byte[]) a_args[1];

            if (s.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.WL_RESPONSE_1.toString()) == 0 &&
                    SendCommand.isAck(value)) {
                return;
            }

            ErrorCode b = ResponseResultFactory.createWithMessage(25, "ConnectingOtherAppError OHQBleWlpDevice.bleConnectCancelForOtherAppInWlpMode:callback");

            if (wlpLastResult.getCode() == b.getCode()) {
                return;
            }

            wlpLastResult = b;
            gattController.writeCharacteristic(
                    serviceUuid,
                    wlCommandUuids.get(0), SendCommand.createModeCommand(true),
                    1, customPairing);
        }
    };

    /**
     * Asks the platform for high connection priority; the result of the request is not checked.
     */
    public final EventHandler setConnectPriority = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            gattController.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }
    };

    /**
     * Requests the MTU given by the ohqMtuSize parameter unless that equals 16, then keeps the
     * timer waiting up to 30 seconds so the MTU change can arrive. updateBlockLengthOnMtu takes
     * the result.
     */
    public final TimedEventHandler ensureMtu = new TimedEventHandler() {
        @Override
        public final void handle(TimedEventHandler.TimerHandle a_, Object a_src, Object... a_args) {
            if (16 != bleContext.getIntParameter("ohqMtuSize")) {
                int requestLength = bleContext.getIntParameter("ohqMtuSize");
                gattController.requestMtu(requestLength);
                a_.waitMillis(30000L);
            }
        }
    };

    /**
     * After a successful MTU change, blockLength becomes the MTU value itself, so the next split
     * in dequeueWlCommand uses blocks of that size. A failed change keeps the previous length.
     */
    public final EventHandler updateBlockLengthOnMtu = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (!StateMachine.matchesTypes(new Class[]{Integer.class, ErrorCode.class}, a_args)) {
                return;
            }

            int mtu = (Integer) a_args[0];
            ErrorCode status = (ErrorCode) a_args[1];

            if (status.isZero()) {
                blockLength = mtu;
            } else {
                DebugLog.logDebug("[OHQ]", deviceTag, "updateBlockLength", DebugLog.eLogKind.M, "error onMtuChanged:", status);
            }
        }
    };

    /**
     * Stores a detail read from the device information service under its key and removes that key
     * from pendingInfoKeys, which moves selectInfoCharacteristic on to the next key.
     * Characteristics that map to no key are logged and leave the list unchanged.
     */
    public final EventHandler storeDeviceInformation = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, ErrorCode.class}, a_args)) {
                return;
            }

            BleQuery serviceInformation =
                    (BleQuery) a_args[0];
            byte[] value =
                    (byte[]) a_args[1];

            if (serviceInformation != null && value != null) {
                String key = null;

                UUID targetUuid = serviceInformation.getCharacteristic().getUuid();
                if (targetUuid.equals(BleUuids.CharacteristicUuids.MODEL_NUMBER) ||
                    targetUuid.equals(BleUuids.CharacteristicUuids.HARDWARE_REVISION)) {
                    // ignored
                } else if (targetUuid.equals(BleUuids.CharacteristicUuids.SERIAL_NUMBER)) {
                    deviceInfoBundle.putString(FirmwareKeys.DEVICE_ID_DEFAULT, DataConvert.bytesToUtf8String(value));
                    key = FirmwareKeys.DEVICE_ID_DEFAULT;
                } else if (targetUuid.equals(BleUuids.CharacteristicUuids.MANUFACTURER_NAME)) {
                    // ignored
                } else if (targetUuid.equals(BleUuids.CharacteristicUuids.PERIPHERAL_INFO)) {
                    deviceInfoBundle.putString(FirmwareKeys.FIRMWARE_REVISION, DataConvert.bytesToUtf8String(value));
                    key = FirmwareKeys.FIRMWARE_REVISION;
                } else if (targetUuid.equals(BleUuids.CharacteristicUuids.PERIPHERAL_SUB_INFO)) {
                    deviceInfoBundle.putString(FirmwareKeys.SOFTWARE_REVISION, DataConvert.bytesToUtf8String(value));
                    key = FirmwareKeys.SOFTWARE_REVISION;
                } else if (targetUuid.equals(BleUuids.CharacteristicUuids.SYSTEM_ID)) {
                    // The system ID is stored as hex text; the other details are decoded as UTF-8.
                    deviceInfoBundle.putString(FirmwareKeys.DEVICE_ID_WLP4COM, DataConvert.bytesToHex(value));
                    key = FirmwareKeys.DEVICE_ID_WLP4COM;
                } else if (targetUuid.equals(BleUuids.CharacteristicUuids.REGULATORY_DATA)) {
                    // ignored
                } else if (targetUuid.equals(BleUuids.CharacteristicUuids.PNP_ID)) {
                    // ignored
                }

                if (key != null) {
                    DebugLog.logVerbose("[OHQ]", deviceTag, "storeDeviceInformation", DebugLog.eLogKind.M, "got ", key, " : ",
                            DataConvert.bytesToHex(value));
                    pendingInfoKeys.remove(key);
                } else {
                    DebugLog.logInfo("[OHQ]", deviceTag, "storeDeviceInformation", DebugLog.eLogKind.M, "ignore ", targetUuid);
                }
            }
        }
    };

    /**
     * Starts the transaction check: four SecureRandom bytes are wrapped by
     * createTransactionCommand and written to SYS_COMMAND. registrationRandom is set only after
     * the write is accepted; a refused write cancels the connection instead.
     */
    public final EventHandler prepareRegistration = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            SecureRandom random = new SecureRandom();
            byte[] value = new byte[4];
            random.nextBytes(value);
            byte[] tx = OhqSysCommand.createTransactionCommand(value);

            ErrorCode sendResult = gattController.writeCharacteristic(
                    serviceUuid, BleUuids.CharacteristicUuids.SYS_COMMAND, tx, 1);

            if (!sendResult.isZero()) {
                gattController.connectCancel(sendResult);
                return;
            }

            registrationRandom = value;
        }
    };

    /**
     * Runs when the SYS_COMMAND answer fails isAuthResponse. Malformed arguments or null values
     * cancel with code 11, and a non-zero status cancels with that status. A well-formed but wrong
     * answer goes through cancelByTransaction with code 46.
     */
    public final EventHandler cancelByTransactionFailed = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, ErrorCode.class}, a_args)) {
                gattController.connectCancel(ResponseResultFactory.createWithMessage(11, "CheckEventError OHQBleWlpDevice.cancelByTransactionFailed:callback"));
                return;
            }

            byte[] value = (byte[]) a_args[1];
            ErrorCode status = (ErrorCode) a_args[2];

            if (status == null || value == null) {
                gattController.connectCancel(ResponseResultFactory.createWithMessage(11, "errInfoOrValueIsNULL OHQBleWlpDevice.cancelByTransactionFailed:callback"));
            } else if (!status.isZero()) {
                gattController.connectCancel(status);
            } else {
                cancelByTransaction(OhqBleWlpDevice.this);
            }
        }
    };

    /**
     * Timeout path of the transaction check; it cancels through cancelByTransaction without
     * reading any event data.
     */
    public final EventHandler cancelByTransactionAction = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            cancelByTransaction(OhqBleWlpDevice.this);
        }
    };

    /**
     * Sends the use-check command with three random bytes to the first command characteristic,
     * records the bytes in authRandom for isPairingResponse, then keeps the timer waiting up to 30
     * seconds. With ohqUseCheckFlag false (the default is true), it sends nothing and returns at
     * once.
     */
    public final TimedEventHandler sendUseCheckCommand = new TimedEventHandler() {
        @Override
        public final void handle(TimedEventHandler.TimerHandle a_, Object a_src, Object... a_args) {
            boolean useCheckFlag;
            synchronized (bleContext.paramLock) {
                useCheckFlag = bleContext.parameters.getBoolean("ohqUseCheckFlag", true);
            }

            if (useCheckFlag) {
                long currentTimeMillis = System.currentTimeMillis();
                long freeMemory = Runtime.getRuntime().freeMemory();

                // Seeded from free memory plus the current time. This is java.util.Random, not the
                // SecureRandom used for registration.
                Random random = new Random(freeMemory + currentTimeMillis);
                DateFormat dtf = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss.SSS");
                Date date = new Date(currentTimeMillis);
                dtf.format(date);

                // nextInt(1048575) returns 0 to 1048574, at most 20 bits, written as three
                // big-endian bytes. Byte 0 is therefore at most 0x0F, which fits the low nibble
                // ORed into cmd[2]. For example, 0x0ABCDE gives 0A BC DE.
                byte[] data = DataConvert.longToBytes(random.nextInt(1048575), DataConvert.DataConvertByteOrder.BIG_ENDIAN, 3);
                if (data == null) {
                    DebugLog.logDebug("[OHQ]", deviceTag, "sendUseCheckCommand", DebugLog.eLogKind.E,
                            "Failed to create an array containing random numbers");
                    return;
                }

                // Build the use-check command around the 3 random bytes and close it with the BCC.
                byte[] cmd;
                synchronized (SendCommand.class) {
                    if (data.length != 3) {
                        DebugLog.logDebug("[OHQ]", "OHQWlCommand", "createUseCheckCommand", DebugLog.eLogKind.E,
                                "Argument data was shorter or longer than expected");
                    }
                    // The 8-byte command takes bytes 0, 1 and 5 from USE_CHECK_COMMAND_BASE,
                    // merges the random value into bytes 2 to 4 and sets byte 6 to 0. Byte 7 is
                    // zeroed and then replaced by computeBcc(cmd, 7).
                    cmd = new byte[8];
                    byte[] base = SendCommand.USE_CHECK_COMMAND_BASE;
                    cmd[0] = base[0];
                    cmd[1] = base[1];
                    cmd[2] = (byte) (base[2] | data[0]);
                    cmd[3] = data[1];
                    cmd[4] = data[2];
                    cmd[5] = base[5];
                    cmd[6] = 0;
                    cmd[7] = 0;
                    cmd[7] = SendCommand.computeBcc(cmd, 7);
                }

                ErrorCode result = gattController.writeCharacteristic(
                        serviceUuid, wlCommandUuids.get(0), cmd, 1);

                if (!result.isZero()) {
                    gattController.connectCancel(result);
                    return;
                }

                // authRandom is stored only after the write is accepted; a refused write cancels
                // the connection and keeps the previous value.
                authRandom = data;
                a_.waitMillis(30000L);
            }
        }
    };

    /**
     * Each of the four enableExNotify handlers switches on notifications for one response
     * characteristic by list position, so each needs wlExResponseUuids to hold an entry at its
     * index.
     */
    public final EventHandler enableExNotify0 = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            gattController.setNotificationValue(serviceUuid, wlExResponseUuids.get(0), true);
        }
    };

    public final EventHandler enableExNotify1 = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            gattController.setNotificationValue(serviceUuid, wlExResponseUuids.get(1), true);
        }
    };

    public final EventHandler enableExNotify2 = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            gattController.setNotificationValue(serviceUuid, wlExResponseUuids.get(2), true);
        }
    };

    public final EventHandler enableExNotify3 = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            gattController.setNotificationValue(serviceUuid, wlExResponseUuids.get(3), true);
        }
    };

    /**
     * enableCommandNotify and disableCommandNotify switch SYS_COMMAND notifications on the
     * selected WL service on and off.
     */
    public final EventHandler enableCommandNotify = new EventHandler() {
        @Override
        public final void handle(Object source, Object... a_args) {
            gattController.setNotificationValue(serviceUuid, BleUuids.CharacteristicUuids.SYS_COMMAND, true);
        }
    };

    public final EventHandler disableCommandNotify = new EventHandler() {
        @Override
        public final void handle(Object source, Object... a_args) {
            gattController.setNotificationValue(serviceUuid, BleUuids.CharacteristicUuids.SYS_COMMAND, false);
        }
    };

    public final EventHandler resetSysRetry = new EventHandler() {
        @Override
        public final void handle(Object source, Object... a_args) {
            sysRetryCount = 0;
        }
    };

    /**
     * Sends the encryption confirmation, a 17-byte SYS_COMMAND body whose first byte is 2 and
     * whose other bytes are zero, counting each attempt. Once sysRetryCount reaches
     * bleSystemCommunicationRetryCount, it cancels with code 20 instead. With a limit of 3, writes
     * happen at counts 0, 1 and 2, and the fourth call cancels.
     */
    public final TimedEventHandler sendConfirmEncryption = new TimedEventHandler() {
        @Override
        public final void handle(TimedEventHandler.TimerHandle a_, Object a_src, Object... a_args) {
            int retryCountMax = bleContext.getIntParameter("bleSystemCommunicationRetryCount");

            if (sysRetryCount < retryCountMax) {
                byte[] body = new byte[]{2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

                ErrorCode result = gattController.writeCharacteristic(
                        serviceUuid, BleUuids.CharacteristicUuids.SYS_COMMAND, body, 1);

                incrementSysRetry(OhqBleWlpDevice.this);

                // A write that cannot be started cancels the connection; the attempt has already
                // been counted by then.
                if (!result.isZero()) {
                    gattController.connectCancel(result);
                }
            } else {
                ErrorCode b = ResultFactory2.createWithMessage(20, "SendConfirmEncryptionRetryMax OHQBleWlpDevice.sendConfirmEncryption:callback");
                gattController.connectCancel(b);
            }
        }
    };

    /**
     * Sends user registration: byte 0 is 0 and bleContext.msdData follows from byte 1, so msdData
     * can hold at most 16 bytes and unused bytes stay zero. Retry counting and the code 20 cancel
     * work as in sendConfirmEncryption.
     */
    public final TimedEventHandler sendRegisterUser = new TimedEventHandler() {
        @Override
        public final void handle(TimedEventHandler.TimerHandle a_, Object a_src, Object... a_args) {
            int retryCountMax = bleContext.getIntParameter("bleSystemCommunicationRetryCount");

            if (sysRetryCount < retryCountMax) {
                byte[] body = new byte[17];
                body[0] = 0;
                System.arraycopy(bleContext.msdData, 0, body, 1, bleContext.msdData.length);

                // Only the first attempt waits for ohqUserRegistrationDelayTime (50 ms by
                // default), read under paramLock. If the timer is cancelled during that wait,
                // nothing is written and the attempt is not counted.
                if (sysRetryCount == 0) {
                    // Delay before the first attempt.
                    int delay;
                    synchronized (bleContext.paramLock) {
                        delay = bleContext.parameters.getInt("ohqUserRegistrationDelayTime", 50);
                    }
                    a_.waitMillis(delay);
                    if (a_.isCancelled()) {
                        return;
                    }
                }

                ErrorCode result = gattController.writeCharacteristic(
                        serviceUuid, BleUuids.CharacteristicUuids.SYS_COMMAND, body, 1);

                incrementSysRetry(OhqBleWlpDevice.this);

                if (!result.isZero()) {
                    gattController.connectCancel(result);
                }
            } else {
                ErrorCode b = ResultFactory2.createWithMessage(
                        20,
                        "SendRegisterUserRetryMax OHQBleWlpDevice.sendRegisterUser:callback");
                gattController.connectCancel(b);
            }
        }
    };

    /**
     * Turns a failed registration answer into a connection cancel. Malformed or null input gives
     * code 11 and a non-zero status is passed on. Otherwise byte 1 selects the code: 1 gives 9, 2
     * gives 10, 4 gives 13, and anything else gives 38. Codes 9, 10 and 13 come from
     * ResultFactory2; 11 and 38 come from ResponseResultFactory.
     */
    public final EventHandler cancelByRegisterFailed = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, ErrorCode.class}, a_args)) {
                gattController.connectCancel(ResponseResultFactory.createWithMessage(11, "CheckEventError OHQBleWlpDevice.cancelByRegisterFailed:callback"));
                return;
            }

            byte[] value = (byte[]) a_args[1];
            ErrorCode status = (ErrorCode) a_args[2];

            if (status == null || value == null) {
                gattController.connectCancel(ResponseResultFactory.createWithMessage(11, "errInfoOrValueIsNULL OHQBleWlpDevice.cancelByRegisterFailed:callback"));
            } else if (!status.isZero()) {
                gattController.connectCancel(status);
            } else {
                switch (value[1]) {
                    case 0x01:
                        DebugLog.logInfo("[OHQ]", deviceTag, "cancelByRegisterFailed", DebugLog.eLogKind.M,
                                "Failure By Com mode");
                        gattController.connectCancel(ResultFactory2.createWithMessage(9, "ComModeError OHQBleWlpDevice.cancelByRegisterFailed:callback"));
                        break;

                    case 0x02:
                        DebugLog.logInfo("[OHQ]", deviceTag, "cancelByRegisterFailed", DebugLog.eLogKind.M,
                                "Failure By HardWare");
                        gattController.connectCancel(ResultFactory2.createWithMessage(10, "HardWareError OHQBleWlpDevice.cancelByRegisterFailed:callback"));
                        break;

                    case 0x04:
                        DebugLog.logInfo("[OHQ]", deviceTag, "cancelByRegisterFailed", DebugLog.eLogKind.M,
                                "Failure By Encryption Unfinished");
                        gattController.connectCancel(ResultFactory2.createWithMessage(13,
                                "EncryptionUnfinishedError OHQBleWlpDevice.cancelByRegisterFailed:callback"));
                        break;

                    default:
                        DebugLog.logDebug("[OHQ]", deviceTag, "cancelByRegisterFailed", DebugLog.eLogKind.M,
                                "Failure By Other : ", DataConvert.bytesToHex(value));
                        gattController.connectCancel(ResponseResultFactory.createWithMessage(38, "OtherError OHQBleWlpDevice.cancelByRegisterFailed:callback"));
                        break;
                }
            }
        }
    };

    /**
     * Same pattern as sendRegisterUser, with byte 0 set to 1 and the first-attempt delay taken
     * from ohqUserAuthenticationDelayTime. Both share sysRetryCount, so the count carries over
     * unless resetSysRetry or resetSysState runs between them.
     */
    public final TimedEventHandler sendAuthenticateUser = new TimedEventHandler() {
        @Override
        public final void handle(TimedEventHandler.TimerHandle a_, Object a_src, Object... a_args) {
            int retryCountMax = bleContext.getIntParameter("bleSystemCommunicationRetryCount");

            if (sysRetryCount < retryCountMax) {
                byte[] body = new byte[17];
                body[0] = 1;
                System.arraycopy(bleContext.msdData, 0, body, 1, bleContext.msdData.length);

                if (sysRetryCount == 0) {
                    // Delay before the first attempt.
                    int delay;
                    synchronized (bleContext.paramLock) {
                        delay = bleContext.parameters.getInt("ohqUserAuthenticationDelayTime", 50);
                    }
                    a_.waitMillis(delay);
                    if (a_.isCancelled()) {
                        return;
                    }
                }

                ErrorCode result = gattController.writeCharacteristic(
                        serviceUuid, BleUuids.CharacteristicUuids.SYS_COMMAND, body, 1);

                incrementSysRetry(OhqBleWlpDevice.this);

                if (!result.isZero()) {
                    gattController.connectCancel(result);
                }
            } else {
                ErrorCode b = ResultFactory2.createWithMessage(20, "SendAuthenticateUserRetryMax OHQBleWlpDevice.sendAuthenticateUser:callback");
                gattController.connectCancel(b);
            }
        }
    };

    /**
     * Maps a failed authentication answer to a cancel code from byte 1: 1 gives 8, 3 gives 10, 4
     * gives 13, and anything else gives 15. Malformed input gives 11, and a non-zero status is
     * passed on unchanged.
     */
    public final EventHandler cancelByAuthenticateFailed = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, ErrorCode.class}, a_args)) {
                gattController.connectCancel(ResponseResultFactory.createWithMessage(11, "CheckEventError OHQBleWlpDevice.cancelByAuthenticateFailed:callback"));
                return;
            }

            byte[] value = (byte[]) a_args[1];
            ErrorCode status = (ErrorCode) a_args[2];

            if (status == null || value == null) {
                gattController.connectCancel(ResponseResultFactory.createWithMessage(11, "errInfoOrValueIsNULL OHQBleWlpDevice.cancelByAuthenticateFailed:callback"));
            } else if (!status.isZero()) {
                gattController.connectCancel(status);
            } else {
                switch (value[1]) {
                    case 0x01:
                        DebugLog.logDebug("[OHQ]", deviceTag, "cancelByAuthenticateFailed", DebugLog.eLogKind.M,
                                "Failure By Registration");
                        gattController.connectCancel(ResultFactory2.createWithMessage(8,
                                "AuthenticationRegistrationUnfinished OHQBleWlpDevice.cancelByAuthenticateFailed:callback"));
                        break;

                    case 0x03:
                        DebugLog.logDebug("[OHQ]", deviceTag, "cancelByAuthenticateFailed", DebugLog.eLogKind.M,
                                "Failure By HardWare");
                        gattController.connectCancel(ResultFactory2.createWithMessage(10, "HardWareError OHQBleWlpDevice.cancelByAuthenticateFailed:callback"));
                        break;

                    case 0x04:
                        DebugLog.logDebug("[OHQ]", deviceTag, "cancelByAuthenticateFailed", DebugLog.eLogKind.M,
                                "Failure By Encryption Unfinished");
                        gattController.connectCancel(ResultFactory2.createWithMessage(13,
                                "EncryptionUnfinishedError OHQBleWlpDevice.cancelByAuthenticateFailed:callback"));
                        break;

                    default:
                        DebugLog.logDebug("[OHQ]", deviceTag, "cancelByAuthenticateFailed", DebugLog.eLogKind.M,
                                "Failure By Other : " + DataConvert.bytesToHex(value));
                        gattController.connectCancel(ResultFactory2.createWithMessage(15,
                                "OtherError OHQBleWlpDevice.cancelByAuthenticateFailed:callback"));
                        break;
                }
            }
        }
    };

    /**
     * Cancels the connection with code 19; nothing is retried or posted to the WL callback.
     */
    public final EventHandler settingWlTimeout = new EventHandler() {
        @Override
        public final void handle(Object source, Object... a_args) {
            ErrorCode b = ResultFactory2.createWithMessage(19, "settingWLTimeout OHQBleWlpDevice.settingWLTimeout:callback");
            gattController.connectCancel(b);
        }
    };

    /**
     * countEvent and countError only increment tracking counters (timeouts and broken responses);
     * they change no command state.
     */
    public final EventHandler countEvent = new EventHandler() {
        @Override
        public final void handle(Object source, Object... a_args) {
            bleContext.trackingData.wlCommand.timeoutCount += 1L;
        }
    };

    public final EventHandler countError = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            bleContext.trackingData.wlCommand.responseBrokenCount += 1L;
        }
    };

    /**
     * Takes a callback and a key list, resets the bundle and the read result, and keeps the
     * caller's list object itself as pendingInfoKeys. Keys are therefore removed from that same
     * list as details arrive.
     */
    public final EventHandler setResultCallback = new EventHandler() {
        @Override
        public final void handle(Object source, Object... a_args) {
            if (!StateMachine.matchesTypes(new Class[]{ResultCallback2.class, ArrayList.class}, a_args)) {
                return;
            }

            infoCallback = (ResultCallback2) a_args[0];
            deviceInfoBundle = new Bundle();
            infoReadResult = ResponseResultFactory.create(0);
            pendingInfoKeys = (ArrayList<String>) a_args[1];
        }
    };

    /**
     * Starts the read for the first pending key in the order system ID, firmware revision,
     * software revision, serial number, and stores only whether the read started. When none of
     * these four keys is pending, the list is cleared so isInfoKeysEmpty ends the loop; any other
     * key is dropped that way.
     */
    public final EventHandler selectInfoCharacteristic = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (pendingInfoKeys.contains(FirmwareKeys.DEVICE_ID_WLP4COM)) {
                infoReadResult =
                        gattController.readCharacteristic(BleUuids.ServiceUuids.DIS,
                                BleUuids.CharacteristicUuids.SYSTEM_ID);
            } else if (pendingInfoKeys.contains(FirmwareKeys.FIRMWARE_REVISION)) {
                infoReadResult =
                        gattController.readCharacteristic(BleUuids.ServiceUuids.DIS,
                                BleUuids.CharacteristicUuids.PERIPHERAL_INFO);
            } else if (pendingInfoKeys.contains(FirmwareKeys.SOFTWARE_REVISION)) {
                infoReadResult =
                        gattController.readCharacteristic(BleUuids.ServiceUuids.DIS,
                                BleUuids.CharacteristicUuids.PERIPHERAL_SUB_INFO);
            } else if (pendingInfoKeys.contains(FirmwareKeys.DEVICE_ID_DEFAULT)) {
                infoReadResult =
                        gattController.readCharacteristic(BleUuids.ServiceUuids.DIS,
                                BleUuids.CharacteristicUuids.SERIAL_NUMBER);
            } else {
                pendingInfoKeys.clear();
            }
        }
    };

    /**
     * Posts the collected bundle and read result to infoCallback. Both are captured before
     * posting, and a callback that is null at delivery time drops the result.
     */
    public final EventHandler postResultCallback = new EventHandler() {
        private void postResult(Bundle b, ErrorCode e) {
            if (infoCallback != null) {
                infoCallback.onResult(b, e);
            }
        }

        @Override
        public final void handle(Object a_src, Object... a_args) {
            final Bundle b = deviceInfoBundle;
            final ErrorCode e = infoReadResult;
            bleContext.callbackHandler.post(() -> postResult(b, e));
        }
    };

    /**
     * Finds the WL service and its characteristics. Exactly one of the two service candidates must
     * be present, otherwise the connection is cancelled with code 11. The lists filled here decide
     * which characteristic carries which block, and the presence of WL_RESPONSE_HIGH_RELIABILITY
     * switches on CRC32 framing.
     */
    public final EventHandler selectWlCharacteristic = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            UUID[] targets = {BleUuids.ServiceUuids.WL_SERVICE, BleUuids.ServiceUuids.WL_SERVICE_ALT};

            BleService[] found = gattController.getServices(targets);

            if (found == null || found.length != 1) {
                DebugLog.logDebug("[OHQ]", deviceTag, "selectWLCommandCharacteristic", DebugLog.eLogKind.M, "no wl services");
                gattController.connectCancel(ResponseResultFactory.createWithMessage(11, "NoWlServices OHQBleWlpDevice.selectWLCommandCharacteristic:callback"));
                return;
            }

            // getServices returned exactly one entry; its UUID string is compared
            // case-insensitively to pick the matching constant.
            serviceUuid =
                    (found[0].getUuidString().compareToIgnoreCase(BleUuids.ServiceUuids.WL_SERVICE
                                    .toString()) == 0) ?
                            BleUuids.ServiceUuids.WL_SERVICE :
                            BleUuids.ServiceUuids.WL_SERVICE_ALT;

            UUID[] exUuids = {BleUuids.CharacteristicUuids.WL_RESPONSE_1, BleUuids.CharacteristicUuids.WL_RESPONSE_2,
                    BleUuids.CharacteristicUuids.WL_RESPONSE_3, BleUuids.CharacteristicUuids.WL_RESPONSE_4,
                    BleUuids.CharacteristicUuids.WL_RESPONSE_HIGH_RELIABILITY};

            // Candidates are tried in a fixed order and only the ones found are added. If
            // WL_RESPONSE_2 is absent, for example, the next characteristic found moves up to
            // index 1. The lists are appended to, not replaced.
            for (int i = 0; i < exUuids.length; i++) {
                BleQuery result = gattController.searchCharacteristic(serviceUuid, exUuids[i]);
                if (result != null) {
                    wlExResponseUuids.add(UUID.fromString(result.getUuidString()));
                }
            }

            UUID[] commandUuids = {BleUuids.CharacteristicUuids.WL_COMMAND_CHARACTERISTIC, BleUuids.CharacteristicUuids.WL_COMMAND_2,
                    BleUuids.CharacteristicUuids.WL_COMMAND_3, BleUuids.CharacteristicUuids.WL_COMMAND_4,
                    BleUuids.CharacteristicUuids.WL_COMMAND_HIGH_RELIABILITY};

            for (int i = 0; i < commandUuids.length; i++) {
                BleQuery result = gattController.searchCharacteristic(serviceUuid, commandUuids[i]);
                if (result != null) {
                    wlCommandUuids.add(UUID.fromString(result.getUuidString()));
                }
            }

            UUID[] notifyUuids = {BleUuids.CharacteristicUuids.WL_NOTIFY, BleUuids.CharacteristicUuids.WL_NOTIFY_HIGH_RELIABILITY};

            for (int i = 0; i < notifyUuids.length; i++) {
                BleQuery result = gattController.searchCharacteristic(serviceUuid, notifyUuids[i]);
                if (result != null) {
                    wlNotifyUuid = UUID.fromString(result.getUuidString());
                }
            }

            // Both a response and a command characteristic are required; the notify characteristic
            // is optional and stays null when absent.
            if (wlExResponseUuids.isEmpty() || wlCommandUuids.isEmpty()) {
                DebugLog.logDebug("[OHQ]", deviceTag, "selectWLCommandCharacteristic", DebugLog.eLogKind.M,
                        "no wl characteristic");
                gattController.connectCancel(ResponseResultFactory.createWithMessage(11, "oWlCharacteristic OHQBleWlpDevice.selectWLCommandCharacteristic:callback"));
                return;
            }

            // CRC32 mode is chosen by the response side alone. It changes the framing in
            // dequeueWlCommand, the checking in removeCrc32, and the capacity in
            // getMaxPayloadLength by six bytes.
            if (wlExResponseUuids.contains(BleUuids.CharacteristicUuids.WL_RESPONSE_HIGH_RELIABILITY)) {
                useCrc32 = true;
            }
        }
    };

    /**
     * Keeps the timer waiting for the ohqWaitWakeupDeviceTime parameter, passed as milliseconds to
     * waitMillis.
     */
    public final TimedEventHandler waitWakeupDevice = new TimedEventHandler() {
        @Override
        public final void handle(TimedEventHandler.TimerHandle a_, Object a_src, Object... a_args) {
            a_.waitMillis(bleContext.getIntParameter("ohqWaitWakeupDeviceTime"));
        }
    };

    /**
     * Cancels with code 47 when the pairing header size plus the usable payload is below the
     * largest pairing command size plus one, then waits 30 seconds on the timer. With a header of
     * 4, a payload of 60 and a maximum command of 70, the check compares 64 with 71 and cancels.
     */
    public final TimedEventHandler checkPairingTimeout = new TimedEventHandler() {
        @Override
        public final void handle(TimedEventHandler.TimerHandle a_, Object a_src, Object... a_args) {
            // Cancel when the payload cannot hold a pairing command.
            int usable = getMaxPayloadLength();
            if (OHQCustomPairing.getPacketHeaderSize() + usable < OHQCustomPairing.getMaxCommandSize() + 1) {
                gattController.connectCancel(ResponseResultFactory.create(47));
                a_.waitMillis(30000L);
            }
        }
    };

    /**
     * Prepares and starts encryption. With gattController state 0 it starts without a stored key;
     * otherwise it loads and decrypts the key saved by storeLtk. Failures at either step are
     * reported through encryptionCallback with code 50 or 51; this handler does not cancel the
     * connection.
     */
    public final EventHandler startEncryption = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (gattController.getState() == 0) {
                ltkKey = null;
            } else {
                // The key file name is the device address followed by LTK, the same name storeLtk
                // writes and hasStoredLtk reads.
                String filename = gattController.getAddress() + "LTK";
                byte[] enc = loadDataFromInnerStorage(filename);
                if (enc == null) {
                    DebugLog.logDebug("[OHQ]", deviceTag, "startEncryption", DebugLog.eLogKind.M, "cannot load LTK.");
                    encryptionCallback.onPairingResult(null, ResponseResultFactory.createWithMessage(50, "CannotLoadLTK OHQBleWlpDevice.startEncryption:callback"));
                    return;
                }

                // Decrypt the stored LTK with the key store's private key.
                byte[] decryptedLtk = null;
                // Decryption runs under the KeyStoreHelper.class lock with RSA/ECB/PKCS1Padding
                // and the private key stored under the alias OHQKeyStore. Any exception leaves
                // decryptedLtk null, which becomes code 51 below.
                synchronized (KeyStoreHelper.class) {
                    DataConvert.bytesToHex(enc);
                    KeyStore store = KeyStoreHelper.loadKeyStore();
                    PrivateKey key;
                    if (store == null) {
                        DebugLog.logDebug("[OHQ]", "OHQKeyStore", "getPrivateKey", DebugLog.eLogKind.E,
                                "cannot make RSA key");
                        key = null;
                    } else {
                        try {
                            key = (PrivateKey) store.getKey("OHQKeyStore", null);
                        } catch (Exception e) {
                            DebugLog.logDebug("[OHQ]", "OHQKeyStore", "getPrivateKey", DebugLog.eLogKind.E,
                                    e.toString());
                            key = null;
                        }
                    }
                    if (key != null) {
                        try {
                            Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                            instance.init(Cipher.DECRYPT_MODE, key);
                            decryptedLtk = instance.doFinal(enc);
                        } catch (Exception e) {
                            DebugLog.logDebug("[OHQ]", "OHQKeyStore", "decrypt", DebugLog.eLogKind.E, e.toString());
                        }
                        if (decryptedLtk != null) {
                            DataConvert.bytesToHex(decryptedLtk);
                        }
                    }
                }
                ltkKey = decryptedLtk;

                if (ltkKey == null) {
                    DebugLog.logDebug("[OHQ]", deviceTag, "startEncryption", DebugLog.eLogKind.M, "cannot decrypt LTK.");
                    encryptionCallback.onPairingResult(null, ResponseResultFactory.createWithMessage(51, "CannotDecryptLTK OHQBleWlpDevice.startEncryption:callback"));
                    return;
                }
            }

            customPairing = new OHQCustomPairing(gattController, ltkKey);

            if (customPairing == null) {
                DebugLog.logDebug("[OHQ]", deviceTag, "startEncryption", DebugLog.eLogKind.M, "mOhqCustomPairing is null.");
                encryptionCallback.onPairingResult(null, ResponseResultFactory.createWithMessage(14, "mOhqCustomPairingIsNull OHQBleWlpDevice.startEncryption:callback"));
            } else {
                // A non-zero start result is reported through encryptionCallback at once; with a
                // zero result, the pairing object reports the outcome later through the same
                // callback.
                ErrorCode result = customPairing.startEncryption(encryptionCallback);
                if (!result.isZero()) {
                    encryptionCallback.onPairingResult(null, result);
                }
            }
        }
    };

    /**
     * Takes the pairing outcome when customPairing is set. A null result or a null key cancels
     * with code 40, a non-zero result cancels with that code, and success stores the reported key
     * in ltkKey. The GATT callback is handed back to bleContext.gattListener in every case,
     * including when the arguments are malformed.
     */
    public final EventHandler afterEncryption = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (StateMachine.matchesTypes(new Class[]{byte[].class, ErrorCode.class}, a_args) &&
                    customPairing != null) {
                byte[] ltk =
                        (byte[]) a_args[0];
                ErrorCode result =
                    (ErrorCode) a_args[1];

                if (result == null) {
                    ErrorCode b_ = ResponseResultFactory.createWithMessage(40, "ErrorInfoIsNull OHQBleWlpDevice.afterEncryption:callback");
                    gattController.connectCancel(b_);
                } else if (!result.isZero()) {
                    gattController.connectCancel(result);
                } else if (ltk != null) {
                    ltkKey = (byte[]) a_args[0];
                } else {
                    ErrorCode b_ = ResponseResultFactory.createWithMessage(40, "LTKIsNull OHQBleWlpDevice.afterEncryption:callback");
                    gattController.connectCancel(b_);
                }
            }

            gattController.setGattCallback(bleContext.gattListener);
        }
    };

    /**
     * Encrypts ltkKey with the public key of the OHQKeyStore certificate and writes it to private
     * internal storage under the address-based name. An encryption failure cancels with code 51
     * and a write failure with code 50; a null key is only logged.
     */
    public final EventHandler storeLtk = new EventHandler() {
        @Override
        public final void handle(Object a_src, Object... a_args) {
            if (ltkKey != null) {
                // Encrypt the LTK with the key store's public key.
                byte[] encryptedLtk = null;
                synchronized (KeyStoreHelper.class) {
                    DataConvert.bytesToHex(ltkKey);
                    KeyStore store = KeyStoreHelper.loadKeyStore();
                    PublicKey key;
                    if (store == null) {
                        DebugLog.logDebug("[OHQ]", "OHQKeyStore", "getPublicKey", DebugLog.eLogKind.E,
                                "cannot make RSA key");
                        key = null;
                    } else {
                        try {
                            key = store.getCertificate("OHQKeyStore").getPublicKey();
                        } catch (Exception e) {
                            DebugLog.logDebug("[OHQ]", "OHQKeyStore", "getPublicKey", DebugLog.eLogKind.E, e.toString());
                            key = null;
                        }
                    }
                    if (key != null) {
                        try {
                            Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                            instance.init(Cipher.ENCRYPT_MODE, key);
                            encryptedLtk = instance.doFinal(ltkKey);
                        } catch (Exception e) {
                            DebugLog.logDebug("[OHQ]", "OHQKeyStore", "encrypt", DebugLog.eLogKind.E, e.toString());
                        }
                        if (encryptedLtk != null) {
                            DataConvert.bytesToHex(encryptedLtk);
                        }
                    }
                }

                if (encryptedLtk == null) {
                    DebugLog.logDebug("[OHQ]", deviceTag, "storeLtk", DebugLog.eLogKind.M, "cannot encrypt LTK.");
                    gattController.connectCancel(ResponseResultFactory.createWithMessage(51, "CannotEncryptLTK OHQBleWlpDevice.storeLtk:callback"));
                } else {
                    String filename = gattController.getAddress() + "LTK";
                    DataConvert.bytesToHex(encryptedLtk);
                    ErrorCode result = ResponseResultFactory.create(0);
                    if (filename == null) {
                        DebugLog.logDebug("[OHQ]", deviceTag, "storeDataToInnerStorage", DebugLog.eLogKind.M, "file name is null.");
                        result = ResponseResultFactory.createWithMessage(50, "FileNameIsNull OHQBleWlpDevice.storeDataToInnerStorage");
                    } else {
                        Context context = bleContext.context;
                        if (context != null) {
                            try {
                                // MODE_PRIVATE replaces any earlier file of the same name, and the
                                // finally block closes the stream even when the write throws.
                                FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                                if (fos != null) {
                                    try {
                                        fos.write(encryptedLtk);
                                    } finally {
                                        fos.close();
                                    }
                                } else {
                                    DebugLog.logDebug("[OHQ]", deviceTag, "storeDataToInnerStorage", DebugLog.eLogKind.M,
                                            "fos is null.");
                                    result = ResponseResultFactory.createWithMessage(50, "FosIsNull OHQBleWlpDevice.storeDataToInnerStorage");
                                }
                            } catch (Exception e) {
                                DebugLog.logDebug("[OHQ]", deviceTag, "storeDataToInnerStorage", DebugLog.eLogKind.M,
                                        "openFileOutput error ", e.getMessage());
                                result = ResponseResultFactory.createWithMessage(50, "OpenFileOutputError OHQBleWlpDevice.storeDataToInnerStorage");
                            }
                        } else {
                            DebugLog.logDebug("[OHQ]", deviceTag, "storeDataToInnerStorage", DebugLog.eLogKind.M,
                                    "context is null.");
                            result = ResponseResultFactory.createWithMessage(50, "ContextIsNull OHQBleWlpDevice.storeDataToInnerStorage");
                        }
                    }
                    if (!result.isZero()) {
                        DebugLog.logDebug("[OHQ]", deviceTag, "storeLtk", DebugLog.eLogKind.M, "cannot store LTK.");
                        gattController.connectCancel(result);
                    }
                }
            } else {
                DebugLog.logInfo("[OHQ]", deviceTag, "storeLtk", DebugLog.eLogKind.M, "LTK is none.");
            }
        }
    };

    /**
     * Accepts an encryption answer when the status is 0 and byte 1 is 0x00, 0x08 or 0x17. The
     * values 0x01 and 0x0F, and any other value, are logged and give false. Malformed arguments
     * also give false.
     */
    public final ConditionGuard isEncrypted = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            boolean result = false;

            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, ErrorCode.class}, a_args)) {
                return false;
            }

            byte[] value =
                    (byte[]) a_args[1];
            ErrorCode b = (ErrorCode) a_args[2];
            if (b != null && b.isZero() && value != null) {
                switch (value[1]) {
                    case 0x00:
                        result = true;
                        break;

                    case 0x01:
                        DebugLog.logInfo("[OHQ]", deviceTag, "isEncrypted", DebugLog.eLogKind.M,
                                "Encryption Failure By Cancel");
                        break;

                    case 0x08:
                        DebugLog.logInfo("[OHQ]", deviceTag, "isEncrypted", DebugLog.eLogKind.M,
                                "Encryption Failure By Loss Info iPhone5");
                        result = true;
                        break;

                    case 0x0F:
                        DebugLog.logInfo("[OHQ]", deviceTag, "isEncrypted", DebugLog.eLogKind.M,
                                "Encryption Failure By Time Out");
                        break;

                    case 0x17:
                        DebugLog.logInfo("[OHQ]", deviceTag, "isEncrypted", DebugLog.eLogKind.M,
                                "Encryption Failure By Loss Info iPhone4S");
                        result = true;
                        break;

                    default:
                        DebugLog.logDebug("[OHQ]", deviceTag, "isEncrypted", DebugLog.eLogKind.M,
                                "Encryption Failure By Other : " + DataConvert.bytesToHex(value));
                        break;
                }
            }

            return result;
        }
    };

    /**
     * Registration counts as successful only for status 0 with byte 1 equal to 0; anything else
     * logs byte 1 and gives false.
     */
    public final ConditionGuard isRegistered = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            boolean success = false;

            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, ErrorCode.class}, a_args)) {
                return false;
            }

            byte[] value =
                    (byte[]) a_args[1];
            ErrorCode b = (ErrorCode) a_args[2];
            if (b != null && b.isZero() && value != null) {
                if (value[1] == 0x00) {
                    success = true;
                } else {
                    DebugLog.logInfo("[OHQ]", deviceTag, "isRegistered", DebugLog.eLogKind.M, "result = ", value[1]);
                }
            }

            return success;
        }
    };

    /**
     * Same rule as isRegistered, applied to the authentication answer.
     */
    public final ConditionGuard isAuthenticated = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            boolean success = false;

            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, ErrorCode.class}, a_args)) {
                return false;
            }

            byte[] value =
                    (byte[]) a_args[1];
            ErrorCode b = (ErrorCode) a_args[2];
            if (b != null && b.isZero() && value != null) {
                if (value[1] == 0x00) {
                    success = true;
                } else {
                    DebugLog.logInfo("[OHQ]", deviceTag, "isAuthenticated", DebugLog.eLogKind.M, "result = ", value[1]);
                }
            }

            return success;
        }
    };

    /**
     * Compares the attempts counted by resetBlockIndex with the command's retryLimit. With a limit
     * of 3, it is true after the first and second attempts and false after the third.
     */
    public final ConditionGuard hasWlRetryLeft = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            return wlRetryCount < currentWlCommand.retryLimit;
        }
    };

    public final ConditionGuard hasWlError = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            return !currentWlCommand.result.isZero();
        }
    };

    /**
     * Compares the SYS attempt count with getPacketSubKind of the current command, which serves as
     * the retry limit here.
     */
    public final ConditionGuard hasSysRetryLeft = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            return sysRetryCount < currentSysCommand.getPacketSubKind();
        }
    };

    public final ConditionGuard hasWlQueued = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            return !wlCommandQueue.isEmpty();
        }
    };

    public final ConditionGuard hasSysQueued = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            return !sysCommandQueue.isEmpty();
        }
    };

    /**
     * True for SYS_COMMAND, compared case-insensitively; buildTransactionStates uses it to let the
     * transaction answer through.
     */
    public final ConditionGuard isInfoCharacteristic = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            BleQuery s = (BleQuery) a_args[0];

            return s.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.SYS_COMMAND.toString()) == 0;
        }
    };

    /**
     * Matches any of the five response characteristics; isWlCharacteristic below leaves out
     * WL_RESPONSE_HIGH_RELIABILITY.
     */
    public final ConditionGuard isWlCommandUuid = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            BleQuery s = (BleQuery) a_args[0];

            return (s.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.WL_RESPONSE_1.toString()) == 0) ||
                    (s.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.WL_RESPONSE_2.toString()) == 0) ||
                    (s.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.WL_RESPONSE_3.toString()) == 0) ||
                    (s.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.WL_RESPONSE_4.toString()) == 0) ||
                    (s.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.WL_RESPONSE_HIGH_RELIABILITY.toString()) == 0);
        }
    };

    /**
     * Matches either notify characteristic candidate, whichever of them selectWlCharacteristic
     * kept.
     */
    public final ConditionGuard isWlNotifyUuid = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            BleQuery s = (BleQuery) a_args[0];

            boolean flag = (s.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.WL_NOTIFY.toString()) == 0)
                    || (s.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.WL_NOTIFY_HIGH_RELIABILITY.toString()) == 0);

            return flag;
        }
    };

    /**
     * isErrorResult and isOkResult read the ErrorCode of a BleQuery and ErrorCode pair. A null
     * code or any other argument shape makes both false.
     */
    public final ConditionGuard isErrorResult = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            boolean isError = false;

            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, ErrorCode.class}, a_args)) {
                return false;
            }

            ErrorCode status = (ErrorCode) a_args[1];

            if ((status != null) && (!status.isZero())) {
                isError = true;
            }

            return isError;
        }
    };

    public final ConditionGuard isOkResult = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            boolean isOk = false;

            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, ErrorCode.class}, a_args)) {
                return false;
            }

            ErrorCode status =
                (ErrorCode) a_args[1];

            if ((status != null) && (status.isZero())) {
                isOk = true;
            }

            return isOk;
        }
    };

    /**
     * True when every block calcBlockCount expects has arrived: a 16-byte first block declaring 40
     * needs blocks 0, 1 and 2.
     */
    public final ConditionGuard allBlocksRead = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            int blockCount = calcBlockCount(OhqBleWlpDevice.this);
            for (int i = 0; i < blockCount; i++) {
                if (null == wlResponseBlockMap.get(wlExResponseUuids.get(i))) {
                    return false;
                }
            }

            return true;
        }
    };

    /**
     * Checks only the block at index calcBlockCount - 1; gaps before it are not examined.
     */
    public final ConditionGuard lastBlockPresent = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            final byte[] lastBlock =
                (byte[]) wlResponseBlockMap.get(wlExResponseUuids.get(calcBlockCount(OhqBleWlpDevice.this) - 1));

            return lastBlock != null;
        }
    };

    /**
     * True when the current command's type is EX_READ_MEMORY.
     */
    public final ConditionGuard isStage3 = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            return currentWlCommand.getCommandType() == SendCommand.EX_READ_MEMORY;
        }
    };

    /**
     * True when the newest extended block ends the sequence: it does not start with 0xFE 0x01, or
     * its byte 4 is 0x20. At least one block must be stored.
     */
    public final ConditionGuard isWlExEnd = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            byte[] wlCommand = wlExBlocks.get(wlExBlocks.size() - 1);

            return wlCommand[0] != (byte) 0xFE || wlCommand[1] != 0x01 || wlCommand[4] == 0x20;
        }
    };

    /**
     * Checks that the response blocks cover the length declared in byte 0 of block 0. A declared
     * length above getMaxPayloadLength also returns true, and joinWlCommand then ends with code 4,
     * because its buffer either overflows or falls short of the declared length.
     */
    public final ConditionGuard isResponseLengthOk = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            boolean ok = false;
            int expectedLength =
                ((byte[]) wlResponseBlockMap.get(wlExResponseUuids.get(0)))[0] & 0xFF;

            if (expectedLength > getMaxPayloadLength()) {
                DebugLog.logInfo("[OHQ]", deviceTag, "checkResponseLength", DebugLog.eLogKind.M,
                        "wl request size is too long");
                ok = true;
            } else {
                int actualLength = 0;
                int blockCount = calcBlockCount(OhqBleWlpDevice.this);

                for (int i = 0; i < blockCount; i++) {
                    actualLength += ((byte[]) wlResponseBlockMap.get(wlExResponseUuids.get(i))).length;
                }

                // Example: declared length 40 with three 16-byte blocks sums to 48, which is at
                // least 40, so the result is true. With only two response characteristics,
                // blockCount is capped at 2, the sum is 32, and the result is false.
                if (expectedLength <= actualLength) {
                    ok = true;
                }
            }

            return ok;
        }
    };

    /**
     * Decides whether a WL_RESPONSE_1 value is accepted. ACKs and values that arrive with no
     * current command are accepted. For an extended request, the value needs an extended header,
     * whose first seven bytes are stripped before comparing. Anything that mismatches the sent
     * request is refused, and other characteristics always give false.
     */
    public final ConditionGuard isOtherResponse = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            BleQuery query =
                (BleQuery) a_args[0];
            byte[] value =
                (byte[]) a_args[1];

            if (query.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.WL_RESPONSE_1.toString()) != 0) {
                return false;
            }

            if (SendCommand.isAck(value)) {
                return true;
            }

            SendCommand current = currentWlCommand;
            if (current == null) {
                return true;
            }

            byte[] request = current.getRequest();

            if (SendCommand.isExtended(request)) {
                if (!SendCommand.hasExtendedHeader(value)) {
                    return false;
                }

                value = Arrays.copyOfRange(value, 7, value.length);
            }

            if (SendCommand.isMismatch(request, value)) {
                return false;
            }

            return true;
        }
    };

    /**
     * Accepts the use-check answer on WL_RESPONSE_1, compared case-sensitively here. It requires
     * byte 0 to be at least the header's first byte (a signed comparison), byte 2's low nibble and
     * bytes 3 and 4 to echo authRandom, and byte 6 to equal -25 (0xE7 unsigned). The first
     * matching echo consumes authRandom even if byte 6 then fails.
     */
    public final ConditionGuard isPairingResponse = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            BleQuery query =
                    (BleQuery) a_args[0];
            byte[] value =
                    (byte[]) a_args[1];

            if (query.getUuidString().compareTo(BleUuids.CharacteristicUuids.WL_RESPONSE_1.toString()) != 0) {
                return false;
            }

            byte header;
            synchronized (SendCommand.class) {
                header = SendCommand.USE_CHECK_RESPONSE_HEADER[0];
            }

            if (value[0] < header) {
                return false;
            }

            if (authRandom == null) {
                return false;
            }

            if ((value[2] & 0x0F) != authRandom[0] || value[3] != authRandom[1] || value[4] != authRandom[2]) {
                return false;
            }

            authRandom = null;

            return -25 == value[6];
        }
    };

    public final ConditionGuard isWlCharacteristic = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            BleQuery s = (BleQuery) a_args[0];

            boolean flag = (s.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.WL_RESPONSE_1.toString()) == 0) ||
                    (s.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.WL_RESPONSE_2.toString()) == 0) ||
                    (s.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.WL_RESPONSE_3.toString()) == 0) ||
                    (s.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.WL_RESPONSE_4.toString()) == 0);

            return flag;
        }
    };

    /**
     * Accepts the transaction answer when the status is 0, the characteristic is SYS_COMMAND, byte
     * 0 is -111 (0x91 unsigned), byte 1 is zero, bytes 2 to 5 echo registrationRandom and byte 6
     * is zero. registrationRandom has to be set, which prepareRegistration does only after a
     * successful write.
     */
    public final ConditionGuard isAuthResponse = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, ErrorCode.class}, a_args)) {
                return false;
            }

            BleQuery query =
                    (BleQuery) a_args[0];
            byte[] value =
                    (byte[]) a_args[1];
            ErrorCode result =
                    (ErrorCode) a_args[2];

            if (result.isZero()
                    && query.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.SYS_COMMAND.toString()) == 0
                    && value.length > 0 && -111 == value[0]) {
                if (value[1] != 0) {
                    return false;
                }

                if (value[2] != registrationRandom[0] || value[3] != registrationRandom[1] || value[4] != registrationRandom[2] || value[5] != registrationRandom[3]) {
                    return false;
                }

                return value[6] == 0;
            }

            return false;
        }
    };

    /**
     * Also true when no key list was set, so a detail request without keys finishes at once.
     */
    public final ConditionGuard isInfoKeysEmpty = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            return (pendingInfoKeys == null) || (pendingInfoKeys.size() == 0);
        }
    };

    /**
     * True when the last detail read could not be started; a read that started and failed later is
     * not seen here.
     */
    public final ConditionGuard isInfoReadFailed = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            return !infoReadResult.isZero();
        }
    };

    /**
     * True for any characteristic of the device information service, whichever characteristic it
     * is.
     */
    public final ConditionGuard isCommandCharacteristic = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            if (!StateMachine.matchesTypes(new Class[]{BleQuery.class, byte[].class, ErrorCode.class}, a_args)) {
                return false;
            }

            BleQuery bleQuery =
                (BleQuery) a_args[0];

            return (bleQuery != null && bleQuery.getService().getUuidString()
                    .equalsIgnoreCase(BleUuids.ServiceUuids.DIS.toString()));
        }
    };

    public final ConditionGuard isWlp1Protocol = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            return bleContext.protocol == OHQProtocol.OHQLIB_PROTOCOL_WLP1COM;
        }
    };

    public final ConditionGuard isWlp1PairProtocol = new ConditionGuard() {
        @Override
        public final boolean check(Object a_src, Object... a_args) {
            return bleContext.protocol == OHQProtocol.OHQLIB_PROTOCOL_WLP1COM_PAIR;
        }
    };

    /**
     * Tests gattController.getState() == 0, the same condition under which startEncryption skips
     * loading a stored key.
     */
    public final ConditionGuard isCommandStatusZero = new ConditionGuard() {
        @Override
        public final boolean check(Object source, Object... a_args) {
            return gattController.getState() == 0;
        }
    };

    public final EnabledFilter enabledFilter = new EnabledFilter();

    public final DisabledFilter disabledFilter = new DisabledFilter();

    /**
     * Stops at the first ErrorCode among the arguments. It accepts only when that code is zero,
     * the characteristic is SYS_COMMAND and byte 0 is -126 (0x82 unsigned). isPairResponse128 and
     * isPairResponse127 below do the same for -128 (0x80) and -127 (0x81).
     */
    public final ConditionGuard isPairReadyResponse = new ConditionGuard() {
        @Override
        public final boolean check(Object source, Object... a_args) {
            if (a_args == null) {
                return false;
            }

            BleQuery query =
                (BleQuery) a_args[0];
            byte[] value =
                (byte[]) a_args[1];

            for (Object o : a_args) {
                if (o instanceof ErrorCode) {
                    if (((ErrorCode) o).isZero()
                            && query.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.SYS_COMMAND.toString()) == 0
                            && value.length > 0 && -126 == value[0]) {
                        return true;
                    }
                    break;
                }
            }

            return false;
        }
    };

    public final ConditionGuard isPairResponse128 = new ConditionGuard() {
        @Override
        public final boolean check(Object source, Object... a_args) {
            if (a_args == null) {
                return false;
            }

            BleQuery query =
                (BleQuery) a_args[0];
            byte[] value =
                (byte[]) a_args[1];

            for (Object o : a_args) {
                if (o instanceof ErrorCode) {
                    if (((ErrorCode) o).isZero()
                            && query.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.SYS_COMMAND.toString()) == 0
                            && value.length > 0 && -128 == value[0]) {
                        return true;
                    }
                    break;
                }
            }

            return false;
        }
    };

    public final ConditionGuard isPairResponse127 = new ConditionGuard() {
        @Override
        public final boolean check(Object source, Object... a_args) {
            if (a_args == null) {
                return false;
            }

            BleQuery query =
                (BleQuery) a_args[0];
            byte[] value =
                (byte[]) a_args[1];

            for (Object o : a_args) {
                if (o instanceof ErrorCode) {
                    if (((ErrorCode) o).isZero()
                            && query.getUuidString().compareToIgnoreCase(BleUuids.CharacteristicUuids.SYS_COMMAND.toString()) == 0
                            && value.length > 0 && -127 == value[0]) {
                        return true;
                    }
                    break;
                }
            }

            return false;
        }
    };

    /**
     * True after a WL exchange when pairing exists, the command's response code is 143, its result
     * code is 0 and gattController state is 0.
     */
    public final ConditionGuard isPostCheck = new ConditionGuard() {
        @Override
        public final boolean check(Object source, Object... a_args) {
            boolean a_ = customPairing != null && currentWlCommand.responseCode == 143 && currentWlCommand.getResultCode() == 0
                    && gattController.getState() == 0;
            return a_;
        }
    };

    /**
     * The parameter-based timeouts convert seconds to milliseconds and map zero or negative values
     * to -1: 5 gives 5000 and 0 gives -1. bleCommPrepTimeout and wlReceiveTimeout below follow the
     * same rule.
     */
    public final IntProvider bleSysTimeout = new IntProvider() {
        @Override
        public final int get() {
            int a_ = bleContext.getIntParameter("bleSystemCommunicationTimeOut") * 1000;
            return a_ <= 0 ? -1 : a_;
        }
    };

    public final IntProvider bleCommPrepTimeout = new IntProvider() {
        @Override
        public final int get() {
            int d = bleContext.getIntParameter("bleCommunicationPreparationTimeOut") * 1000;
            return d <= 0 ? -1 : d;
        }
    };

    public final IntProvider wlReceiveTimeout = new IntProvider() {
        @Override
        public final int get() {
            int a_ = bleContext.getIntParameter("ohqWlCommandReceivingTimeout") * 1000;
            return a_ <= 0 ? -1 : a_;
        }
    };

    /**
     * Per-command WL timeout in milliseconds, without the -1 mapping: a command with
     * timeoutSeconds 0 yields 0.
     */
    public final IntProvider wlTimeoutFromVal = new IntProvider() {
        @Override
        public final int get() {
            return currentWlCommand.timeoutSeconds * 1000;
        }
    };

    /**
     * SYS timeout in milliseconds, taken from the current command's getPacketKind value.
     */
    public final IntProvider sysTimeoutFromStatus = new IntProvider() {
        @Override
        public final int get() {
            return currentSysCommand.getPacketKind() * 1000;
        }
    };

    public final RetryLimitSupplier retryLimitSupplier = new RetryLimitSupplier();

    public final TimeoutSupplier timeoutSupplier = new TimeoutSupplier();

    /** Tag of this device. */
    public final String deviceTag;
    /** Owning device. */
    public OhqBleDevice bleContext;
    /**
     * GATT-level device taken from the owner at construction; every read, write, notification
     * switch and cancel in this class goes through it.
     */
    public BleDevice gattController;

    /**
     * Only stores references and prepares the filters. The receivers are registered in initialize,
     * and the characteristic lists stay empty until selectWlCharacteristic runs.
     */
    public OhqBleWlpDevice(OhqBleDevice providerContext) {
        deviceTag = "OHQBleWlpDevice(" + providerContext.getAddress() + ")";

        this.bleContext = providerContext;
        this.gattController = providerContext.device;

        phoneStateFilter.addAction("android.intent.action.PHONE_STATE");
        phoneStateFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        notificationFilter.addAction("ACTION_NOTIFICATION_POSTED");
    }

    /**
     * Checks and strips the frame header and CRC32 when CRC32 is in use.
     *
     * @return the payload, or null on a CRC32 mismatch
     */
    public static byte[] removeCrc32(OhqBleWlpDevice device, byte[] a_data) {
        byte[] data = a_data;

        // Without CRC32 the same array is returned. With it, the last four bytes must equal the
        // CRC32 of everything before them, low byte first, as dequeueWlCommand writes it.
        if (device.useCrc32) {
            byte[] crc32 = Arrays.copyOfRange(data, 0, data.length - 4);

            CRC32 crc32Check = new CRC32();
            crc32Check.update(crc32);
            long checkSum = crc32Check.getValue();
            byte[] crc32Bytes = new byte[4];

            for (int i = 0; i < crc32Bytes.length; i++) {
                crc32Bytes[i] = (byte) (checkSum & 0xFF);
                checkSum >>= 8;
            }

            byte[] receiveCrc32 = Arrays.copyOfRange(data, data.length - 4, data.length);
            if (Arrays.equals(receiveCrc32, crc32Bytes)) {
                Arrays.toString(crc32Bytes);
                Arrays.toString(receiveCrc32);

                // Keeps bytes 2 to length - 5, dropping the length and type bytes and the CRC: a
                // 16-byte frame yields its 10 middle bytes.
                data = Arrays.copyOfRange(data, 2, data.length - 4);
            } else {
                Arrays.toString(crc32Bytes);
                Arrays.toString(receiveCrc32);
                DebugLog.logDebug("[OHQ]", device.deviceTag, "removeCRC32ForHighReliability", DebugLog.eLogKind.M, "CRC32 Error");

                data = null;
            }
        }

        return data;
    }

    /**
     * Checks the SYS command before raising CMD_SEND_SYS_COMMAND: a null command or null data
     * gives code 8, and data longer than 20 bytes gives code 1. A refused event returns code 12,
     * with the busy message when transactionMachine is active.
     */
    @Override
    public ErrorCode sendSysCommand(final OhqSysCommand a_sysCommand) {
        if (a_sysCommand == null || a_sysCommand.getCommandData() == null) {
            DebugLog.logInfo("[OHQ]", deviceTag, "sendSysCommand", DebugLog.eLogKind.M, "argument is null");
            return ResponseResultFactory.createWithMessage(8, "OhqSysCommandIsNULL OHQBleWlpDevice.sendSysCommand");
        }

        if (a_sysCommand.getCommandData().length > 20) {
            DebugLog.logDebug("[OHQ]", deviceTag, "sendSysCommand", DebugLog.eLogKind.M, "ohqSysCommand request size is too long");
            return ResponseResultFactory.createWithMessage(1, "OhqSysCommandRequestIsTooLong OHQBleWlpDevice.sendSysCommand");
        }

        DataConvert.bytesToHex(a_sysCommand.getCommandData());

        ErrorCode result;
        if (bleContext.sendEvent("CMD_SEND_SYS_COMMAND", a_sysCommand)) {
            result = ResponseResultFactory.create(0);
        } else if (transactionMachine.isActive()) {
            DebugLog.logInfo("[OHQ]", deviceTag, "sendSysCommand", DebugLog.eLogKind.M, "communication busy");
            result = ResponseResultFactory.createWithMessage(12, "CommunicationBusy OHQBleWlpDevice.sendSysCommand");
        } else {
            DebugLog.logInfo("[OHQ]", deviceTag, "sendSysCommand", DebugLog.eLogKind.M, "illegal mode");
            result = ResponseResultFactory.createWithMessage(12, "EventCannotCall OHQBleWlpDevice.sendSysCommand");
        }

        return result;
    }

    /**
     * Returns private preferences under the given name, or null for a null name or when the owner
     * has no context.
     */
    @Override
    public SharedPreferences getSharedPreferences(final String a_name) {
        if (a_name == null) {
            return null;
        }
        Context context = bleContext.context;
        return context != null ? context.getSharedPreferences(a_name, Context.MODE_PRIVATE) : null;
    }

    /**
     * Passes the callback to the state machine as CMD_OPEN_STREAMING; code 12 means the current
     * state refused the event.
     */
    @Override
    public ErrorCode setOnStreamingCallback(
            final StreamingCallback a_streamingCallback) {
        ErrorCode result;

        if (bleContext.sendEvent("CMD_OPEN_STREAMING", a_streamingCallback)) {
            result = ResponseResultFactory.create(0);
        } else {
            DebugLog.logInfo("[OHQ]", deviceTag, "setOnStreamingCallback", DebugLog.eLogKind.M, "illegal call");
            result = ResponseResultFactory.createWithMessage(12, "EventCannotCall OHQBleWlpDevice.setOnStreamingCallback");
        }

        return result;
    }

    /**
     * Stores the listener list under this object's monitor, then registers both receivers:
     * phoneReceiver with bleContext.context and notificationReceiver only with
     * LocalBroadcastManager.
     */
    @Override
    public void initialize(final ArrayList<NotificationSettingItem> a_listeners) {
        synchronized (this) {
            streamCallbacks = a_listeners;
        }

        bleContext.context.registerReceiver(phoneReceiver, phoneStateFilter);
        LocalBroadcastManager.getInstance(bleContext.context).registerReceiver(notificationReceiver, notificationFilter);
    }

    /**
     * Raises CMD_CLEAR_COMMAND_LIST and returns code 12 when the current state refuses it.
     */
    @Override
    public ErrorCode clearReqCommandList() {
        ErrorCode error;

        if (bleContext.sendEvent("CMD_CLEAR_COMMAND_LIST")) {
            error = ResponseResultFactory.create(0);
        } else {
            DebugLog.logDebug("[OHQ]", deviceTag, "clearReqCommandList", DebugLog.eLogKind.M, "illegal call");
            error = ResponseResultFactory.createWithMessage(12, "EventCannotCall OHQBleWlpDevice.clearReqCommandList");
        }

        return error;
    }

    /**
     * Passes the callback and the key list as the pair that setResultCallback type-checks for.
     */
    @Override
    public ErrorCode getDeviceDetailsWithKey(final ResultCallback2 a_resultCallback,
                                       final ArrayList<String> a_key) {
        ErrorCode result;

        if (bleContext.sendEvent("CMD_GET_DEVICE_DETAILS", a_resultCallback, a_key)) {
            result = ResponseResultFactory.create(0);
        } else {
            DebugLog.logInfo("[OHQ]", deviceTag, "getDeviceDetailsWithKey", DebugLog.eLogKind.M, "illegal call");
            result = ResponseResultFactory.createWithMessage(12, "EventCannotCall OHQBleWlpDevice.getDeviceDetailsWithKey");
        }

        return result;
    }

    /**
     * Checks the WL command before raising CMD_SEND_WL_COMMAND. A null command or null request
     * gives code 8. A request longer than getMaxPayloadLength gives code 1, which keeps
     * dequeueWlCommand within the available command characteristics.
     */
    @Override
    public ErrorCode sendWlCommand(final SendCommand a_command) {
        if (a_command == null) {
            DebugLog.logInfo("[OHQ]", deviceTag, "sendWlCommand", DebugLog.eLogKind.M, "ohqWlCommand is null");
            return ResponseResultFactory.createWithMessage(8, "OhqWlCommandIsNULL OHQBleWlpDevice.sendWlCommand");
        }

        if (a_command.getRequest() == null) {
            DebugLog.logInfo("[OHQ]", deviceTag, "sendWlCommand", DebugLog.eLogKind.M, "ohqWlCommand request is null");
            return ResponseResultFactory.createWithMessage(8, "OhqWlCommandRequestIsNULL OHQBleWlpDevice.sendWlCommand");
        }

        if (a_command.getRequest().length > getMaxPayloadLength()) {
            DebugLog.logDebug("[OHQ]", deviceTag, "sendWlCommand", DebugLog.eLogKind.M,
                    "ohqWlCommand request is long " + a_command.getRequest().length);
            return ResponseResultFactory.createWithMessage(1, "OhqWlCommandRequestIsTooLong OHQBleWlpDevice.sendWlCommand");
        }

        DataConvert.bytesToHex(a_command.getRequest());

        ErrorCode result;
        if (bleContext.sendEvent("CMD_SEND_WL_COMMAND", a_command)) {
            result = ResponseResultFactory.create(0);
        } else if (transactionMachine.isActive()) {
            DebugLog.logInfo("[OHQ]", deviceTag, "sendWlCommand", DebugLog.eLogKind.M, "communication busy");
            result = ResponseResultFactory.createWithMessage(12, "CommunicationBusy OHQBleWlpDevice.sendWlCommand");
        } else {
            DebugLog.logInfo("[OHQ]", deviceTag, "sendWlCommand", DebugLog.eLogKind.M, "illegal mode");
            result = ResponseResultFactory.createWithMessage(12, "EventCannotCall OHQBleWlpDevice.sendWlCommand");
        }

        return result;
    }

    /**
     * Raises CMD_GET_DEVICE_DETAILS with only the callback, through sendEventWithListener; code 12
     * when the event is refused.
     */
    @Override
    public ErrorCode getDeviceDetails(final ResultCallback2 a_resultCallback) {
        ErrorCode result;

        if (bleContext.sendEventWithListener("CMD_GET_DEVICE_DETAILS", a_resultCallback)) {
            result = ResponseResultFactory.create(0);
        } else {
            DebugLog.logInfo("[OHQ]", deviceTag, "getDeviceDetails", DebugLog.eLogKind.M, "illegal call");
            result = ResponseResultFactory.createWithMessage(12, "EventCannotCall OHQBleWlpDevice.getDeviceDetails");
        }

        return result;
    }

    /**
     * Reads a file from the app's internal storage.
     *
     * @return the file content, or null when it cannot be read
     */
    public final byte[] loadDataFromInnerStorage(final String a_filename) {
        byte[] data = null;
        if (a_filename == null) {
            DebugLog.logDebug("[OHQ]", deviceTag, "loadDataFromInnerStorage", DebugLog.eLogKind.M, "file name is null.");
            return null;
        }

        Context context = bleContext.context;
        if (context != null) {
            try {
                FileInputStream fis = context.openFileInput(a_filename);
                if (fis != null) {
                    // The buffer is sized by available() and filled by a single read call. An
                    // empty file, or a read returning 0 bytes, yields null, which startEncryption
                    // and hasStoredLtk treat as no stored key.
                    byte[] read = new byte[fis.available()];

                    if (fis.read(read) <= 0) {
                        DebugLog.logDebug("[OHQ]", deviceTag, "loadDataFromInnerStorage", DebugLog.eLogKind.M,
                                "read result no data.");
                        read = null;
                    }
                    fis.close();
                    data = read;
                } else {
                    DebugLog.logDebug("[OHQ]", deviceTag, "loadDataFromInnerStorage", DebugLog.eLogKind.M,
                            "fis is null.");
                }
            } catch (Exception e) {
                DebugLog.logDebug("[OHQ]", deviceTag, "loadDataFromInnerStorage", DebugLog.eLogKind.M,
                        "openFileInput error ", e.getMessage());
            }
        } else {
            DebugLog.logDebug("[OHQ]", deviceTag, "loadDataFromInnerStorage", DebugLog.eLogKind.M, "context is null.");
        }

        DataConvert.bytesToHex(data);

        return data;
    }

    /**
     * Returns the count from before the increment; the callers in this file ignore the returned
     * value.
     */
    public static int incrementSysRetry(OhqBleWlpDevice device) {
        return device.sysRetryCount++;
    }

    /**
     * Does nothing when no WL command is current, so handlers can set status numbers without a
     * null check of their own.
     */
    public static void setCommandStatus(OhqBleWlpDevice device, final int a_status) {
        SendCommand command = device.currentWlCommand;
        if (command != null) {
            command.status = a_status;
        }
    }

    /**
     * Sets the same two device parameters as bleCancelOtherApp, then cancels with code 46.
     */
    public static void cancelByTransaction(OhqBleWlpDevice device) {
        Bundle data = new Bundle();
        data.putBoolean("bleForcedRemovebondForDisconnectTimeout", false);
        data.putInt("bleDoneDisconnectTimeout", 1);
        device.gattController.setDeviceParameter(data);

        device.gattController.connectCancel(ResponseResultFactory.createWithMessage(46, "TransactionError OHQBleWlpDevice.cancelByTransaction"));
    }

    /**
     * Number of response blocks to expect, estimated from the first block and capped by the
     * number of response characteristics.
     */
    public static int calcBlockCount(OhqBleWlpDevice device) {
        // Worked example: a 16-byte first block declaring 40 gives (39 / 16) + 1 = 3 blocks,
        // capped by the number of response characteristics. With no first block the count is 1. A
        // declared length of 0 also gives 1, because -1 / 16 truncates to 0.
        int count = 1;
        byte[] firstBlock = (byte[]) device.wlResponseBlockMap.get(device.wlExResponseUuids.get(0));

        if (firstBlock != null && firstBlock.length != 0) {
            int totalLength = DataConvert.byteToUnsignedInt(firstBlock[0]);
            count = Math.min(((totalLength - 1) / firstBlock.length) + 1,
                    device.wlExResponseUuids.size());
        }

        return count;
    }

    /**
     * Returns the status number of the current WL command, or 0 when no command is current.
     */
    @Override
    public int getCommandStatus() {
        SendCommand command = currentWlCommand;
        return command != null ? command.status : 0;
    }

    /**
     * Swaps the SYS callback under the lock the SYS delivery helpers hold; null stops delivery.
     */
    @Override
    public void setOnSysCallback(final SysResultCallback a_callback) {
        synchronized (sysCallbackLock) {
            sysCallback = a_callback;
        }
    }

    /**
     * Swaps the WL callback under wlCallbackLock, so no delivery is in progress during the swap;
     * null stops delivery.
     */
    @Override
    public void setOnWlCallback(final WlResultCallback a_callback) {
        synchronized (wlCallbackLock) {
            wlCallback = a_callback;
        }
    }

    /**
     * Usable request size is blockLength times the number of command characteristics. CRC32 mode
     * subtracts 6; the pairing protocol further subtracts the pairing header and caps the result
     * at the pairing maximum data size. Example: blockLength 16 with five characteristics gives
     * 80, or 74 with CRC32.
     */
    @Override
    public int getMaxPayloadLength() {
        int maxLength = blockLength * wlCommandUuids.size();

        if (useCrc32) {
            maxLength -= 6;  // length byte + type byte + CRC32
        }

        if (bleContext.protocol == OHQProtocol.OHQLIB_PROTOCOL_WLP1COM_PAIR) {
            maxLength -= OHQCustomPairing.getPacketHeaderSize();
            if (maxLength > OHQCustomPairing.getMaxDataSize()) {
                maxLength = OHQCustomPairing.getMaxDataSize();
            }
        }

        return maxLength;
    }

    /**
     * True when the address-based key file exists and yields at least one byte; the key is not
     * decrypted here.
     */
    public final Boolean hasStoredLtk() {
        return loadDataFromInnerStorage(gattController.getAddress() + "LTK") != null;
    }

    /**
     * Adds a region to the parent for the transaction check. WAITING_TRANSACTION is built with
     * prepareRegistration. A SYS_COMMAND change leads to BRANCH_TRANSACTION_RESULT, and a timeout
     * leads to TRANSACTION_FAILED with cancelByTransactionAction.
     */
    public final void buildTransactionStates(CompositeState a_parent) {
        StateMachine2 part = a_parent.addRegion();

        CompositeState waitRegistration =
                new CompositeState(part, prepareRegistration, null, null, "WAITING_TRANSACTION");
        BranchState branchResult =
            new BranchState(part, "BRANCH_TRANSACTION_RESULT");

        CompositeState waitTimeoutTransition =
                new CompositeState(part, null, null, null, "TRANSACTION_FAILED");

        EndState endTransaction = new EndState(part, "END_TRANSACTION");

        waitRegistration.createKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED",
                isInfoCharacteristic, branchResult, null, null);
        // isAuthResponse selects END_TRANSACTION; the other target is TRANSACTION_FAILED with
        // cancelByTransactionFailed.
        branchResult.addBranch(isAuthResponse, endTransaction, null, null,
                waitTimeoutTransition, cancelByTransactionFailed, null);

        // The timeout length comes from timeoutSupplier, and the transition is given
        // bleContext.issueEventListener and the name TIMEOUT_TRANSACTION.
        waitRegistration.createTimedActionTransaction(null, waitTimeoutTransition,
                cancelByTransactionAction, timeoutSupplier, null, bleContext.issueEventListener,
                "TIMEOUT_TRANSACTION");
    }
}
