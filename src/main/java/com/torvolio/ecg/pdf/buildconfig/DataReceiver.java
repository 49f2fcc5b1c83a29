package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OhqSession;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OhqStoredRecordSession;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * Parses a received header and advances the session held in device. That session must be a c, or
 * the cast below fails.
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
        OhqSession session = this.device;
        VitalDataHeader header = VitalDataHeader.parse(data);
        OhqStoredRecordSession ohqStoredRecordSession = (OhqStoredRecordSession) session;
        synchronized (ohqStoredRecordSession) {
            DebugLog.eLogKind eLogKind = DebugLog.eLogKind.S;
            synchronized (ohqStoredRecordSession) {
                ohqStoredRecordSession.b.getClass();
                boolean result = true;
                // The header is applied only while n is 2. A failed read or an unparsable header
                // makes this step fail and ends in b(false).
                if (ohqStoredRecordSession.n == 2) {
                    if (!success || header == null) {
                        result = false;
                    } else {
                        ohqStoredRecordSession.g = header;
                        ohqStoredRecordSession.h = 0;
                        ohqStoredRecordSession.i = 0;
                        ohqStoredRecordSession.l = true;
                        ohqStoredRecordSession.j = false;
                        ohqStoredRecordSession.k = !ohqStoredRecordSession.g();
                        // With m nonzero, n becomes 3 and h(true) decides the result; otherwise k
                        // picks the branch.
                        if (ohqStoredRecordSession.m != 0) {
                            DebugLog.eLogKind eLogKind2 = DebugLog.eLogKind.M;
                            ohqStoredRecordSession.n = 3;
                            result = ohqStoredRecordSession.h(true);
                        } else {
                            DebugLog.eLogKind eLogKind3 = DebugLog.eLogKind.M;
                            ohqStoredRecordSession.j = true;
                            if (ohqStoredRecordSession.k) {
                                ohqStoredRecordSession.b(true);
                            } else {
                                ohqStoredRecordSession.n = 4;
                                if (!ohqStoredRecordSession.h(true) || !ohqStoredRecordSession.i()) {
                                    result = false;
                                }
                            }
                        }
                    }
                    if (!result) {
                        ohqStoredRecordSession.b(false);
                    }
                    DebugLog.eLogKind eLogKind4 = DebugLog.eLogKind.E;
                }
            }
            // This runs outside the n == 2 check. Any call with k false and n not 4 moves n to 4
            // and clears o before calling i().
            if (!ohqStoredRecordSession.k && ohqStoredRecordSession.n != 4) {
                ohqStoredRecordSession.n = 4;
                ohqStoredRecordSession.o.clear();
                if (!ohqStoredRecordSession.i()) {
                    ohqStoredRecordSession.b(false);
                }
            }
            DebugLog.eLogKind eLogKind5 = DebugLog.eLogKind.E;
        }
    }
}
