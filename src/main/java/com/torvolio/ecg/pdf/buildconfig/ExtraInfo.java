package com.torvolio.ecg.pdf.buildconfig;

/**
 * The first byte of a Blood Pressure Measurement Status: bit 0 body movement, bit 1 cuff fit,
 * bit 2 irregular pulse, bits 3-4 pulse rate range, bit 5 measurement position.
 */
public class ExtraInfo {
    public final int status;

    public ExtraInfo(final int status) {
        this.status = status;
    }
}
