/*
 * Callback that receives a DialogBuilder through its one method, onResult.
 */
package com.torvolio.ecg.pdf.buildconfig;

public interface ResultListener {
    void onResult(DialogBuilder dialogBuilder);
}
