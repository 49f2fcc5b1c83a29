package com.ixlevia.ble.callback;

/**
 * Told whether a write to a characteristic went through.
 */
public interface OnWriteCharacterListener {
    void onSuccess();

    void onFail();
}
