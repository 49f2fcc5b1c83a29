package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OhqSession;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OhqStoredRecordSession;

/**
 * Parses a received header and advances the session held in device. That session must be an
 * OhqStoredRecordSession, or the cast below fails.
 */
public final class DataReceiver implements ByteDataListener {

    /**
     * 接收数据的会话
     */
    public final OhqSession device;

    public DataReceiver(OhqSession session) {
        this.device = session;
    }

    @Override
    public final void onDataReceived(byte[] data, boolean success) {
        VitalDataHeader header = VitalDataHeader.parse(data);
        OhqStoredRecordSession ohqStoredRecordSession = (OhqStoredRecordSession) this.device;
        synchronized (ohqStoredRecordSession) {
            synchronized (ohqStoredRecordSession) {
                ohqStoredRecordSession.connectCallback.getClass();
                boolean result = true;
                // The header is applied only while state is 2. A failed read or an unparsable header
                // makes this step fail and ends in finish(false).
                if (ohqStoredRecordSession.state == 2) {
                    if (!success || header == null) {
                        result = false;
                    } else {
                        ohqStoredRecordSession.peerInfo = header;
                        ohqStoredRecordSession.recordCount = 0;
                        ohqStoredRecordSession.receivedCount = 0;
                        ohqStoredRecordSession.succeeded = true;
                        ohqStoredRecordSession.finished = false;
                        ohqStoredRecordSession.reportComplete = !ohqStoredRecordSession.isReady();
                        // With mode nonzero, state becomes 3 and setIndicationEnabled(true) decides the
                        // result; otherwise reportComplete picks the branch.
                        if (ohqStoredRecordSession.mode != 0) {
                            ohqStoredRecordSession.state = 3;
                            result = ohqStoredRecordSession.setIndicationEnabled(true);
                        } else {
                            ohqStoredRecordSession.finished = true;
                            if (ohqStoredRecordSession.reportComplete) {
                                ohqStoredRecordSession.finish(true);
                            } else {
                                ohqStoredRecordSession.state = 4;
                                if (!ohqStoredRecordSession.setIndicationEnabled(true) || !ohqStoredRecordSession.sendReportStoredRecordsRequest()) {
                                    result = false;
                                }
                            }
                        }
                    }
                    if (!result) {
                        ohqStoredRecordSession.finish(false);
                    }
                }
            }
            // This runs outside the state == 2 check and acts only on state 3, set above for a nonzero
            // mode. With reportComplete false it moves state to 4 and clears storedRecords before
            // calling sendReportStoredRecordsRequest().
            if (ohqStoredRecordSession.state == 3 && !ohqStoredRecordSession.reportComplete) {
                ohqStoredRecordSession.state = 4;
                ohqStoredRecordSession.storedRecords.clear();
                if (!ohqStoredRecordSession.sendReportStoredRecordsRequest()) {
                    ohqStoredRecordSession.finish(false);
                }
            }
        }
    }
}
