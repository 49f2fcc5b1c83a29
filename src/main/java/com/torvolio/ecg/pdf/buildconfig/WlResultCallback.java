package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Told how a WL command sent with sendWlCommand ended; the command holds the device's response.
 */
public interface WlResultCallback {
    void onWlResult(SendCommand command, ErrorCode result);
}
