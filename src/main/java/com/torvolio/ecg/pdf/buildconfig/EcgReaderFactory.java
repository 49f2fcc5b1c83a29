/*
 * Picks an ECG reader from the third byte: 8 gives Format8EcgReader; any other value, or data
 * shorter than three bytes, gives MsdPacket.
 */
package com.torvolio.ecg.pdf.buildconfig;

public class EcgReaderFactory {

    public static EcgReader create(final byte[] data) {
        int version;

        if (data.length >= 3) {
            version = data[2];
        } else {
            version = -1;
        }

        if (version == 8) {
            return new Format8EcgReader(data);
        }else {
            return new MsdPacket(data);
        }
    }
}
