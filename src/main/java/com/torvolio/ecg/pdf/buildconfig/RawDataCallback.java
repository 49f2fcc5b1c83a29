package com.torvolio.ecg.pdf.buildconfig;

/**
 * Receives raw data that a connected device sends on its own (OgscDevice.connect with a raw-data
 * callback).
 */
public interface RawDataCallback {
    void onDataReceived(RawDataResult result);
}
