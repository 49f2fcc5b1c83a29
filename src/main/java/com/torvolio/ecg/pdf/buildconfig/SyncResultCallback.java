package com.torvolio.ecg.pdf.buildconfig;

/**
 * Told when the user adds symptoms (label) and a note (memo) to a CarePatch report.
 */
public interface SyncResultCallback {
    void onComplaintSubmitted(String label, String memo);
}
