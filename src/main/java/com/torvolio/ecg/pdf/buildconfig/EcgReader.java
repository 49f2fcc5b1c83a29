/*
 * Base class for decoding advertising manufacturer-specific data. Subclasses parse the bytes into
 * up to four per-user sequence-number slots and supply the flag set, and this class answers
 * questions from them. The flags decide whether the data ends after one or two entries and whether
 * the device is in pairing mode. getSequenceNumber and needSync compare a slot with a stored value
 * to decide whether a sync is needed.
 */
package com.torvolio.ecg.pdf.buildconfig;

import cn.com.elvodor.omronplus.ble.msd.MSDFlag;

import java.util.EnumSet;

/**
 * 广播MSD的读取：标志字节和每个用户位的测量序列号（用户1到4）及其附加字节。
 * Subclasses fill the entries from the bytes of their format.
 */
public abstract class EcgReader {
    /**
     * The raw advertising bytes as given; subclasses read their slots from this array.
     */
    protected final byte[] data;
    /**
     * Each value field holds a slot's sequence number and each byte field holds that slot's extra
     * byte; any slot left unfilled stays 0.
     */
    protected int firstValue;
    protected int firstByte;
    protected int secondValue;
    protected int secondByte;
    protected int thirdValue;
    protected int thirdByte;
    protected int fourthValue;
    protected int fourthByte;

    protected EcgReader(byte[] data) {
        this.data = data;
    }

    protected abstract EnumSet<MSDFlag> getFlags();

    /**
     * 只登录一个用户的设备，MSD只带第一个用户位
     */
    protected boolean endsAfterFirstEntry() {
        return getFlags().contains(MSDFlag.CanRegisterOneUser);
    }

    protected boolean endsAfterSecondEntry() {
        return getFlags().contains(MSDFlag.CanRegisterTwoUser);
    }

    public boolean isPairingMode() {
        return getFlags().contains(MSDFlag.PairingMode);
    }

    /**
     * 用户位（1-4）的测量序列号；没有该用户位时为0
     */
    public int getSequenceNumber(int userIndex) {
        switch (userIndex) {
            case 1:
                return firstValue;
            case 2:
                return secondValue;
            case 3:
                return thirdValue;
            case 4:
                return fourthValue;
            default:
                return 0;
        }
    }

    /**
     * 设备上该用户位的测量序列号与上次同步保存的不同，说明有新数据需要同步
     */
    public boolean needSync(int savedSequenceNumber, int userIndex) {
        // Example: a saved value of 12 and a device slot of 13 give true. An unknown index reads
        // 0, so it reports a sync need unless the saved value is also 0.
        return getSequenceNumber(userIndex) != savedSequenceNumber;
    }

    @Override
    public String toString() {
        // Prints all four slots, including those the flags mark as absent.
        return getClass().getSimpleName() + "{flags=" + getFlags() + ", sequenceNumbers=[" + firstValue + ", "
                + secondValue + ", " + thirdValue + ", " + fourthValue + "]}";
    }
}
