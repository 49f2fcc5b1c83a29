package com.torvolio.ecg.pdf.buildconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A history sync's breakpoint: how many packets the patch has in all, how many were written so
 * far and which of those were lost, for the device with the given MAC address.
 * LostPacketFileManager stores it as a fixed header followed by the lost packet numbers.
 */
public class LostPacketRecord {

    public static final int CURRENT_VERSION = 1;

    public long magic;
    public int version;
    public byte[] macBytes;
    public long timestamp;
    public int writtenPacks;
    public int totalPacks;
    public int lostCount;
    public List<Integer> lostPackets;

    public LostPacketRecord() {
    }

    public LostPacketRecord(String macAddress, int totalPacks, int writtenPacks, List<Integer> lostPackets) {
        this.version = CURRENT_VERSION;
        this.macBytes = BleUtils.hexToBytes(macAddress.replace(":", ""));
        this.timestamp = System.currentTimeMillis();
        this.totalPacks = totalPacks;
        this.writtenPacks = writtenPacks;
        this.lostPackets = new ArrayList<>(lostPackets);
        this.lostCount = this.lostPackets.size();
    }

    @Override
    public String toString() {
        return "LostPacketRecord{version=" + version + ", mac=" + BleUtils.toHexString(macBytes)
                + ", timestamp=" + timestamp + ", writtenPacks=" + writtenPacks
                + ", totalPacks=" + totalPacks + ", lostCount=" + lostCount
                + ", lostPackets=" + lostPackets + '}';
    }
}
