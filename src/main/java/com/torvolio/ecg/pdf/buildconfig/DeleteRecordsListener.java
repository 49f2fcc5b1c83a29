package com.torvolio.ecg.pdf.buildconfig;

/**
 * Told whether the device acknowledged a RACP request that ends its stored-record transfer (PLXS).
 */
public interface DeleteRecordsListener {
    void onDelete(boolean success);
}
