package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/** Told when a WL command has its answer (or failed: the result says why). */
public interface WlResultCallback {
    void onWlResult(SendCommand command, ErrorCode result);
}
