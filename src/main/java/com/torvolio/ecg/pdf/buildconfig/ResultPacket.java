/*
 * Parses a little-endian result packet into public fields: one header byte decoded by
 * ResultHeader, three mandatory 2-byte SFLOAT values, and then optional sections whose presence
 * flags come from the header. Any buffer too short for the next expected section makes parseBytes
 * return null rather than a partial packet.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.Arrays;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQStpUtilities;

public class ResultPacket {
    public ResultHeader header = null;
    public OHQStpUtilities.Sfloat firstValue = null;
    public OHQStpUtilities.Sfloat secondValue = null;
    public OHQStpUtilities.Sfloat thirdValue = null;
    public DateTimeData timestamp = null;
    public OHQStpUtilities.Sfloat extraValue = null;
    /**
     * -1 means the packet carried no flags byte.
     */
    public int flags = -1;
    public ExtraInfo extraInfo = null;

    /**
     * offset tracks the read position, and each section checks the remaining length before
     * copying. Example: with no optional flags in the header, 7 bytes are needed (1 + 2 + 2 + 2);
     * adding the timestamp, extra value and flags raises that to 7 + 7 + 2 + 1 = 17, and extra
     * info requires two more.
     */
    public static ResultPacket parseBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ResultPacket packet = new ResultPacket();
        int offset = 0;
        if (bytes.length < 1) {
            return null;
        }
        int headerByte = OHQStpUtilities.readUnsignedByte(bytes[offset]);
        packet.header = new ResultHeader(headerByte);
        offset++;

        if (bytes.length < (2 + offset)) {
            return null;
        }
        int endIndex = offset + 2;
        byte[] valueBytes = Arrays.copyOfRange(bytes, offset, endIndex);
        OHQStpUtilities.OHQStpByteOrder byteOrder = OHQStpUtilities.OHQStpByteOrder.LITTLE_ENDIAN;
        packet.firstValue = OHQStpUtilities.readSfloat(valueBytes, byteOrder);
        offset = endIndex;

        if (bytes.length < (2 + offset)) {
            return null;
        }
        packet.secondValue = OHQStpUtilities.readSfloat(Arrays.copyOfRange(bytes, offset, offset + 2), byteOrder);
        offset += 2;

        if (bytes.length < (2 + offset)) {
            return null;
        }
        packet.thirdValue = OHQStpUtilities.readSfloat(Arrays.copyOfRange(bytes, offset, offset + 2), byteOrder);
        offset += 2;

        // Read only when the header's timestampPresent equals 1; the 7 bytes go to
        // DateTimeData.fromBytes.
        if (packet.header.timestampPresent == 1) {
            if (bytes.length < (7 + offset)) {
                return null;
            }
            packet.timestamp = DateTimeData.fromBytes(Arrays.copyOfRange(bytes, offset, offset + 7));
            offset += 7;
        }

        if (packet.header.extraValuePresent == 1) {
            if (bytes.length < (2 + offset)) {
                return null;
            }
            endIndex = offset + 2;
            packet.extraValue = OHQStpUtilities.readSfloat(Arrays.copyOfRange(bytes, offset, endIndex), byteOrder);
            offset = endIndex;
        }

        if (packet.header.flagsPresent == 1) {
            if (bytes.length < (offset + 1)) {
                return null;
            }
            packet.flags = OHQStpUtilities.readUnsignedByte(bytes[offset]);
            offset++;
        }

        // offset is not advanced here because nothing is read after this last section.
        if (packet.header.extraInfoPresent == 1) {
            if (bytes.length < (offset + 2)) {
                return null;
            }
            int extraInfoByte = OHQStpUtilities.readUnsignedByte(bytes[offset]);
            packet.extraInfo = new ExtraInfo(extraInfoByte);
        }

        return packet;
    }
}
