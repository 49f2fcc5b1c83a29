package com.torvolio.ecg.pdf.buildconfig;

/**
 * Told the number of records a RACP "report number of stored records" request returned (GLS,
 * PLXS), and whether the device answered.
 */
public interface NumberOfRecordsListener {
    void onNumberOfRecords(int numberOfRecords, boolean success);
}
