package com.torvolio.ecgcard.connector.data.parse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ECG card's notifications. Every notification of the data characteristic starts with
 * its type: ECG (TYPE_ECG, packet number as 2 bytes big-endian, then the samples as signed 16-bit
 * big-endian microvolts), battery (TYPE_BATTERY, percent) or touch (TYPE_TOUCH, 1 while both
 * fingers touch the electrodes). Device information characteristics hold plain text.
 */
public class EcgCardDataParser implements IBleDataParse {
    public static final int TYPE_ECG = 0xA1;
    public static final int TYPE_BATTERY = 0xA2;
    public static final int TYPE_TOUCH = 0xA3;
    /** Commands written to the card: start or stop streaming, history, sync status. */
    public static final byte CMD_STREAM = (byte) 0xB1;
    public static final byte CMD_HISTORY = (byte) 0xB2;
    public static final byte CMD_SYNC_STATUS = (byte) 0xB3;

    public static int type(byte[] array) {
        return array == null || array.length == 0 ? -1 : array[0] & 0xff;
    }

    public static int packageNum(byte[] array) {
        return ((array[1] & 0xff) << 8) | (array[2] & 0xff);
    }

    @Override
    public List<Float> parseEcgData(byte[] array) {
        List<Float> samples = new ArrayList<>();
        for (int i = 3; i + 1 < array.length; i += 2) {
            short microvolts = (short) (((array[i] & 0xff) << 8) | (array[i + 1] & 0xff));
            samples.add(microvolts / 1000f);
        }
        return samples;
    }

    @Override
    public List<Float> parseChoiceEcgData(byte[] array) {
        return parseEcgData(array);
    }

    @Override
    public int parseBFRData(byte[] array) {
        return 0;
    }

    @Override
    public int parseBattery(byte[] array) {
        return array[1] & 0xff;
    }

    @Override
    public String parseHardVersion(byte[] array) {
        return new String(array, StandardCharsets.UTF_8);
    }

    @Override
    public String parseSerial(byte[] array) {
        return new String(array, StandardCharsets.UTF_8);
    }

    @Override
    public int parseDoubleTouchData(byte[] array) {
        return array[1] & 0xff;
    }
}
