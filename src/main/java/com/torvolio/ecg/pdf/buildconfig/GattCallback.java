package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * The GATT results a BleDevice hands to the profile layer above it.
 */
public interface GattCallback {
    void onNotificationSet(BleQuery query, ErrorCode result);

    void onMtuChanged(int mtu, ErrorCode result);

    /** A characteristic read or notified/indicated. */
    void onCharacteristicChanged(BleQuery query, byte[] value, ErrorCode result);

    void onDescriptorChanged(BleCommand command, byte[] value, ErrorCode result);

    void onCharacteristicWrite(BleQuery query, ErrorCode result);

    void onDescriptorWrite(BleCommand command, ErrorCode result);
}
