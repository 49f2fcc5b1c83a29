/*
 * Adds the list of received record bytes that OhqSession's data listener uses for deduplication
 * and that its control-point listener uses for the retry check.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import com.torvolio.ecg.pdf.buildconfig.GattClient;

import java.util.ArrayList;

public final class OhqStoredRecordSession extends OhqSession {
    public OhqStoredRecordSession(GattClient connection, int mode) {
        super(connection, mode);
    }

    public final ArrayList<byte[]> storedRecords = new ArrayList<>();
}
