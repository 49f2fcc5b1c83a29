package com.torvolio.ecg.pdf.buildconfig;

/**
 * The outcome of a one-key login request: code "200" with the carrier's token, or the carrier's
 * failure code and message with an empty token.
 */
public interface PhoneAuthCallback {
    void onResult(String code, String message, String token);
}
