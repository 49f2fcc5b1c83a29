package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/** Receives the data a device streams while connected. */
public interface StreamingCallback {
    void onStreamingData(byte[] data, ErrorCode result);
}
