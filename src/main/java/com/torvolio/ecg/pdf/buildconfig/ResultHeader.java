package com.torvolio.ecg.pdf.buildconfig;

/**
 * The flags byte of a Blood Pressure Measurement record (Bluetooth BLS): bit 0 units kPa (else
 * mmHg), bit 1 time stamp present, bit 2 pulse rate present, bit 3 user ID present, bit 4
 * measurement status present. Each field is 0 or 1.
 */
public class ResultHeader {
    public final int unitsKpa;
    public final int timestampPresent;
    public final int extraValuePresent;
    public final int flagsPresent;
    public final int extraInfoPresent;

    public ResultHeader(final int flags) {
        unitsKpa = flags & 1;
        timestampPresent = (flags >> 1) & 1;
        extraValuePresent = (flags >> 2) & 1;
        flagsPresent = (flags >> 3) & 1;
        extraInfoPresent = (flags >> 4) & 1;
    }
}
