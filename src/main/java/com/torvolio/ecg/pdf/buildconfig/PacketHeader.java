package com.torvolio.ecg.pdf.buildconfig;

import java.util.Arrays;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQStpUtilities;

/**
 * Fields stay at -1 or null unless parse fills them. After parsing, that marks an optional part
 * the flags left out.
 */
public class PacketHeader {

    public PacketFlags flags = null;
    public int dataLength = -1;
    public DateTimeData timestamp = null;
    public int measurementIndex = -1;
    public OHQStpUtilities.Sfloat deviceType;
    public int lowNibble = -1;
    public int highNibble = -1;
    public PacketExtraInfo extraInfo = null;

    /**
     * Parses the given values into a new instance of the PacketHeader object.
     *
     * @return The new instance of PacketHeader object, or null if the data is too short.
     */
    public static PacketHeader parse(byte[] data) {
        if (data == null) {
            return null;
        }

        PacketHeader header = new PacketHeader();
        int curPos = 0;

        // data flags
        if (data.length < 1) {
            return null;
        }
        header.flags = new PacketFlags(OHQStpUtilities.readUnsignedByte(data[curPos++]));

        // data length
        if (data.length < 3) {
            return null;
        }
        // Bytes 1 and 2, the same ones parseDataLength reads.
        header.dataLength = OHQStpUtilities.readUnsigned16(Arrays.copyOfRange(data, curPos, curPos + 2), OHQStpUtilities.OHQStpByteOrder.LITTLE_ENDIAN);
        curPos += 2;

        // timestamp
        if (data.length < (curPos + 7)) {
            return null;
        }
        header.timestamp = DateTimeData.fromBytes(Arrays.copyOfRange(data, curPos, curPos + 7));
        curPos += 7;

        // measurement index
        if (header.flags.timeOffsetPresent != 0) {
            if (data.length < (curPos + 2)) {
                return null;
            }
            header.measurementIndex = OHQStpUtilities.readUnsigned16(Arrays.copyOfRange(data, curPos, curPos + 2), OHQStpUtilities.OHQStpByteOrder.LITTLE_ENDIAN);
            curPos += 2;
        }

        // The device type takes two bytes and is followed by a nibble byte, so 3 bytes in all.
        if (header.flags.concentrationPresent != 0) {
            if (data.length < (curPos + 2)) {
                return null;
            }
            header.deviceType = OHQStpUtilities.readSfloat(Arrays.copyOfRange(data, curPos, curPos + 2), OHQStpUtilities.OHQStpByteOrder.LITTLE_ENDIAN);
            curPos += 2;

            // one byte split into low and high nibble
            if (data.length < (curPos + 1)) {
                return null;
            }
            // Masking avoids sign extension. For example, byte 0xA3 gives low 3 and high 10.
            header.lowNibble = data[curPos] & 0x0F;
            header.highNibble = (data[curPos] & 0xF0) >> 4;
            curPos++;
        }

        if (header.flags.sensorStatusPresent != 0) {
            if (data.length < (curPos + 2)) {
                return null;
            }
            header.extraInfo = new PacketExtraInfo(OHQStpUtilities.readUnsigned16(Arrays.copyOfRange(data, curPos, curPos + 2), OHQStpUtilities.OHQStpByteOrder.LITTLE_ENDIAN));
            curPos += 2;
        }
        return header;
    }

    /**
     * Parses the data length from the given packet data.
     *
     * @param data The packet data to be parsed.
     * @return The parsed data length.
     */
    public static int parseDataLength(byte[] data) {
        // Reads only the length without checking the rest. Returns -1 for null or fewer than 3
        // bytes.
        if (data != null && data.length >= 3) {
            return OHQStpUtilities.readUnsigned16(Arrays.copyOfRange(data, 1, 3), OHQStpUtilities.OHQStpByteOrder.LITTLE_ENDIAN);
        }

        return -1;
    }
}
