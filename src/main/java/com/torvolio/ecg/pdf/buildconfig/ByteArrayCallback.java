/*
 * Callback interface through which a byte array is delivered to whoever implements it.
 */
package com.torvolio.ecg.pdf.buildconfig;

public interface ByteArrayCallback {
    void onBytesReceived(byte[] byteArray);
}
