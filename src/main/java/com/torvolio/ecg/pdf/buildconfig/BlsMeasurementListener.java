package com.torvolio.ecg.pdf.buildconfig;

/**
 * Told of each blood-pressure record the device sends for a request (BLS), and of the transfer's
 * end.
 */
public interface BlsMeasurementListener {
    void onMeasurement(BlsData data, ResultPacket packetData);

    void onFinish(boolean success);
}
