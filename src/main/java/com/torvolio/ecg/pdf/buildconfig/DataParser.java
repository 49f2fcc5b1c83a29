package com.torvolio.ecg.pdf.buildconfig;

import com.torvolio.ecgpatch.connector.bean.Gain;

import java.util.List;

/**
 * Turns the ECG patch's bytes into values: the samples of a real-time packet and the strings of
 * the device information characteristics.
 */
public interface DataParser {

    List<Float> parseEcgValues(byte[] ecgData, Gain gain);

    String parseSerial(byte[] data);

    String parseFirmwareVersion(byte[] data);

    String parseSoftVersion(byte[] data);
}
