/*
 * Parses a byte-array packet. Byte 3 gives the MSDFlag set returned by getFlags. Up to four
 * entries follow, each a ByteUtil.readInt value at offset 4, 7, 10 or 13 plus a byte two positions
 * later. Each field is set only if the array reaches it, and parsing stops early when
 * endsAfterFirstEntry or endsAfterSecondEntry is true.
 */
package com.torvolio.ecg.pdf.buildconfig;

import cn.com.elvodor.omronplus.ble.msd.MSDFlag;

import java.util.EnumSet;

public class MsdPacket extends EcgReader {

    private final EnumSet<MSDFlag> flags;

    public MsdPacket(byte[] data) {
        super(data);

        // At least four bytes are required; a shorter array throws ArrayIndexOutOfBoundsException
        // here.
        flags = MSDFlag.parse(data[3]);//取值为第四个字节

        if (5 <= data.length) {
            firstValue = ByteUtil.readInt(data, 4, true);
        }
        if (7 <= data.length) {
            firstByte = data[6];
        }

        if (endsAfterFirstEntry()) return;

        if (8 <= data.length) {
            secondValue = ByteUtil.readInt(data, 7, true);
        }
        if (10 <= data.length) {
            secondByte = data[9];
        }
        if (endsAfterSecondEntry())
            return;

        if (11 <= data.length) {
            thirdValue = ByteUtil.readInt(data, 10, true);
        }
        if (13 <= data.length) {
            thirdByte = data[12];
        }
        if (14 <= data.length) {
            fourthValue = ByteUtil.readInt(data, 13, true);
        }
        if (16 <= data.length) {
            fourthByte = data[15];
        }
    }


    @Override
    protected EnumSet<MSDFlag> getFlags() {
        return flags;
    }
}
