package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

/**
 * The breakpoint file of the acceleration (axis) history, kept like the ECG one by
 * LostPacketFileManager but in a file of its own per device.
 */
public class BreakpointStore extends LostPacketFileManager {

    private static final String KEY_PREFIX = "axis_";

    public BreakpointStore(Context context) {
        super(context);
    }

    @Override
    public boolean deleteRecord(String macAddress) {
        return super.deleteRecord(KEY_PREFIX + macAddress);
    }

    @Override
    public LostPacketRecord loadRecord(String macAddress) {
        return super.loadRecord(KEY_PREFIX + macAddress);
    }

    @Override
    public boolean saveRecord(String macAddress, LostPacketRecord record) {
        return super.saveRecord(KEY_PREFIX + macAddress, record);
    }
}
