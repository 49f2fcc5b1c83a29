package com.torvolio.ecg.pdf.buildconfig;

/**
 * The flags byte of a Glucose Measurement record (Bluetooth GLS): bit 0 time offset present,
 * bit 1 concentration and type/sample location present, bit 2 concentration in mol/L (else kg/L),
 * bit 3 sensor status annunciation present, bit 4 context information follows. Each field is 0 or 1.
 */
public class PacketFlags {
    public final int timeOffsetPresent;
    public final int concentrationPresent;
    public final int unitsMolPerLiter;
    public final int sensorStatusPresent;
    public final int contextValuePresent;

    public PacketFlags(final int flags) {
        timeOffsetPresent = flags & 1;
        concentrationPresent = (flags >> 1) & 1;
        unitsMolPerLiter = (flags >> 2) & 1;
        sensorStatusPresent = (flags >> 3) & 1;
        contextValuePresent = (flags >> 4) & 1;
    }
}
