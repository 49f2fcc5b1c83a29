package com.torvolio.ecg.pdf.buildconfig;

/**
 * Callback that reports a source's progress as an index out of a maximum.
 */
public interface ProgressListener {
    void onProgress(ProgressSource progressSource, int index, int max);
}
