/*
 * Callback contract receiving bytes and whether they form a complete frame.
 */
package com.torvolio.ecg.pdf.buildconfig;

public interface ByteDataListener {
    
    void onDataReceived(byte[] data, boolean isCompleteFrame);
    
}
