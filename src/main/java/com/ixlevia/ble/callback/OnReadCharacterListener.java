package com.ixlevia.ble.callback;

/**
 * Given the value read from a characteristic, or told that the read failed.
 */
public interface OnReadCharacterListener {
    void onSuccess(byte[] value);

    void onFail();
}
