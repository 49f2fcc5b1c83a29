package com.ixlevia.ble.callback;

/**
 * Told whether notifications of a characteristic were turned on, then given each notified value.
 */
public interface OnSubscribeListener {
    void onNotify(String uuid, byte[] value);

    void onSuccess();

    void onFail();
}
