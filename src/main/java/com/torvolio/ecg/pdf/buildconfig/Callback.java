package com.torvolio.ecg.pdf.buildconfig;

/**
 * Told when the image disk cache has been cleared.
 */
public interface Callback {
    void onFinished();
}
