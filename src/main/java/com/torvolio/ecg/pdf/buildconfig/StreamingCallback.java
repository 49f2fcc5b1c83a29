package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Told of each frame the device streams on its WL notification characteristic.
 */
public interface StreamingCallback {
    void onStreamingData(byte[] data, ErrorCode result);
}
