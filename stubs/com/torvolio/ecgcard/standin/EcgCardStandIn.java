/*
 * Stand-in for the ECG card (a BLE device that can't be had here). It speaks the card's side of
 * the protocol EcgCardManager uses: it advertises the card's ECG service, answers the device
 * information reads, and once notifications are on (or, for a choice card, once the start command
 * is written) it streams the ECG samples it is given (250 Hz, 25 samples per packet, signed 16-bit
 * microvolts, numbered packets), after a battery packet and a touch packet. Whatever links it to
 * the phone's Bluetooth (a test, through Robolectric's shadows) moves the bytes.
 */
package com.torvolio.ecgcard.standin;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class EcgCardStandIn {
    public static final String SERVICE = "0000FEE9-0000-1000-8000-00805F9B34FB";
    public static final String DATA = "D44BC439-ABFD-45A2-B575-925416129601";
    public static final String WRITE = "D44BC439-ABFD-45A2-B575-925416129600";
    public static final String INFO_SERVICE = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String SERIAL = "00002a25-0000-1000-8000-00805f9b34fb";
    public static final String FIRMWARE = "00002a26-0000-1000-8000-00805f9b34fb";
    public static final String MODEL = "00002a24-0000-1000-8000-00805f9b34fb";
    public static final int SAMPLE_RATE = 250;
    public static final int SAMPLES_PER_PACKET = 25;

    private final String name;
    private final List<Float> samples;
    private final int batteryPercent;
    private final boolean choiceCard;
    private boolean notifying;
    private boolean started;
    private int sent;
    private int packageNum;
    private int position;

    public EcgCardStandIn(String name, List<Float> samplesMillivolts, int batteryPercent, boolean choiceCard) {
        this.name = name;
        this.samples = samplesMillivolts;
        this.batteryPercent = batteryPercent;
        this.choiceCard = choiceCard;
    }

    /** The advertisement: flags, the ECG service's 16-bit UUID and the card's name. */
    public byte[] advertisement() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[3 + 4 + 2 + n.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 3;
        record[4] = 0x03;
        record[5] = (byte) 0xE9;
        record[6] = (byte) 0xFE;
        record[7] = (byte) (n.length + 1);
        record[8] = 0x09;
        System.arraycopy(n, 0, record, 9, n.length);
        return record;
    }

    public void onNotificationsEnabled() {
        notifying = true;
    }

    /** A command written by the phone: 0xB1 1 starts streaming, 0xB1 0 stops it. */
    public void onWrite(byte[] command) {
        if (command.length >= 2 && command[0] == (byte) 0xB1) {
            started = command[1] == 1;
        }
    }

    public byte[] read(String characteristic) {
        String value = SERIAL.equalsIgnoreCase(characteristic) ? "EC" + name.hashCode()
                : FIRMWARE.equalsIgnoreCase(characteristic) ? "1.0.0" : "ECG-CARD";
        return value.getBytes(StandardCharsets.UTF_8);
    }

    public boolean isStreaming() {
        return notifying && (!choiceCard || started);
    }

    /** Leaves out the next count packet numbers, as a card whose packets got lost. */
    public void losePackets(int count) {
        packageNum += count;
    }

    /** The next notification: battery, then touch, then ECG packets (the samples repeat). */
    public byte[] nextPacket() {
        if (!isStreaming() || samples.isEmpty()) {
            return null;
        }
        int index = sent++;
        if (index == 0) {
            return new byte[]{(byte) 0xA2, (byte) batteryPercent};
        }
        if (index == 1) {
            return new byte[]{(byte) 0xA3, 1};
        }
        byte[] packet = new byte[3 + 2 * SAMPLES_PER_PACKET];
        packageNum = (packageNum + 1) & 0xffff;
        packet[0] = (byte) 0xA1;
        packet[1] = (byte) (packageNum >> 8);
        packet[2] = (byte) packageNum;
        for (int i = 0; i < SAMPLES_PER_PACKET; i++) {
            int microvolts = Math.round(samples.get(position) * 1000f);
            position = (position + 1) % samples.size();
            microvolts = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, microvolts));
            packet[3 + 2 * i] = (byte) (microvolts >> 8);
            packet[4 + 2 * i] = (byte) microvolts;
        }
        return packet;
    }
}
