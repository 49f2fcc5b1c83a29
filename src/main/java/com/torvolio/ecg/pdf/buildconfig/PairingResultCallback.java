package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Told how a custom pairing (OHQCustomPairing) ended: the long-term key on success, and the result.
 */
public interface PairingResultCallback {
    void onPairingResult(byte[] ltk, ErrorCode result);
}
