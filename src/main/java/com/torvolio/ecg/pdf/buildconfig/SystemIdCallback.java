package com.torvolio.ecg.pdf.buildconfig;

/**
 * Told the device's System ID (DIS), as a hex string, and whether it was read.
 */
public interface SystemIdCallback {
    void onSystemId(StringPayload payload, boolean success);
}
