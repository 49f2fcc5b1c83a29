package com.torvolio.ecg.pdf.buildconfig;

/**
 * The glucose meter's features (GLS Glucose Feature bits), passed with each record of a session.
 */
public final class GlucoseFeature {
    public int features;
    /** 1 when the meter reports any sensor status annunciation (feature bits 0-9). */
    public int sensorStatusSupported;
}
