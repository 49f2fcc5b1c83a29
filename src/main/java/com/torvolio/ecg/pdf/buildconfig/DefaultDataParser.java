package com.torvolio.ecg.pdf.buildconfig;

import com.torvolio.ecgpatch.connector.bean.Gain;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Samples are signed 16-bit little-endian values, one channel, converted to mV with the patch's
 * gain (raw * K + B); the device information characteristics are UTF-8 strings, padded with NULs.
 */
public class DefaultDataParser implements DataParser {

    @Override
    public List<Float> parseEcgValues(byte[] ecgData, Gain gain) {
        List<Float> values = new ArrayList<>(ecgData.length / 2);
        for (int i = 0; i + 1 < ecgData.length; i += 2) {
            short raw = (short) ((ecgData[i] & 0xFF) | (ecgData[i + 1] << 8));
            values.add(raw * gain.getGainK() + gain.getGainB());
        }
        return values;
    }

    @Override
    public String parseSerial(byte[] data) {
        return text(data);
    }

    @Override
    public String parseFirmwareVersion(byte[] data) {
        return text(data);
    }

    @Override
    public String parseSoftVersion(byte[] data) {
        return text(data);
    }

    private static String text(byte[] data) {
        if (data == null) {
            return "";
        }
        return new String(data, StandardCharsets.UTF_8).replace("\u0000", "").trim();
    }
}
