package com.torvolio.ecg.pdf.buildconfig;

/**
 * Sensor Status Annunciation of a Glucose Measurement record (16 bits, little-endian): the low
 * byte (device battery, sensor malfunction, sample size, strip insertion, strip type, result
 * high/low) and the high byte (temperature, read interrupted, general fault, time fault).
 */
public class PacketExtraInfo {
    public final int value;
    public final int primaryStatus;
    public final int secondaryStatus;

    public PacketExtraInfo(final int value) {
        this.value = value;
        this.primaryStatus = value & 0xFF;
        this.secondaryStatus = (value >> 8) & 0xFF;
    }
}
