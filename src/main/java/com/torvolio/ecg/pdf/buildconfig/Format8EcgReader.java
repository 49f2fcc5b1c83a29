package com.torvolio.ecg.pdf.buildconfig;

/**
 * MSD whose third byte is 8. The first commit gives no other layout for this format, so its
 * entries are read as MsdPacket reads them.
 */
public class Format8EcgReader extends MsdPacket {
    public Format8EcgReader(byte[] data) {
        super(data);
    }
}
