package com.ixlevia.ble.callback;

/**
 * Given the value read from a characteristic, or told that the read failed. Both are empty
 * defaults: EcgPatchManager's readers override them and call super.
 */
public abstract class OnReadCharacterListener {
    public void onSuccess(byte[] value) {
    }

    public void onFail() {
    }
}
