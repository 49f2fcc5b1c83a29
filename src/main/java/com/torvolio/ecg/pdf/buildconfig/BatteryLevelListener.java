package com.torvolio.ecg.pdf.buildconfig;

/**
 * Told the device's battery level (BAS), read or notified, and whether it was received.
 */
public interface BatteryLevelListener {
    void onBatteryLevel(BatteryLevel level, boolean success);
}
