package com.torvolio.ecg.pdf.buildconfig;

/**
 * Told how a BigQuery insert ended.
 */
public interface InsertCallback {
    void onError(int errorCode);

    void onSuccess();
}
