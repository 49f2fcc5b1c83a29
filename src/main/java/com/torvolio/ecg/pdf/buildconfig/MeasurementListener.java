package com.torvolio.ecg.pdf.buildconfig;

/**
 * Told of each pulse-oximeter record the device sends for a request (PLXS), with the header it
 * announced, and of the transfer's end.
 */
public interface MeasurementListener {
    void onMeasurement(VitalDataHeader header, VitalDataBody body);

    void onFinish(boolean success);
}
