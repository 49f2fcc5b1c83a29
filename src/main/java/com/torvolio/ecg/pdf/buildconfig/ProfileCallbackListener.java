package com.torvolio.ecg.pdf.buildconfig;

/**
 * Told of each glucose record the device sends for a request (GLS): the record and its context
 * packet, and of the session's end.
 */
public interface ProfileCallbackListener {
    void onMeasurement(GlucoseFeature feature, PacketHeader record, MeasurementContext context);

    void onFinish(boolean success);
}
