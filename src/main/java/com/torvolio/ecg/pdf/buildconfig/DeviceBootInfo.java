package com.torvolio.ecg.pdf.buildconfig;

import com.torvolio.ecgpatch.connector.model.BootReason;

/**
 * What the patch reports about its last start: how often it has started, why (a {@link BootReason}
 * code) and how many flash pages it has written.
 */
public class DeviceBootInfo {

    private final int bootCount;
    private final BootReason bootReason;
    private final int flashPages;

    public DeviceBootInfo(int bootCount, int bootReason, int flashPages) {
        this.bootCount = bootCount;
        this.bootReason = BootReason.fromCode(bootReason);
        this.flashPages = flashPages;
    }

    @Override
    public String toString() {
        return "DeviceBootInfo{bootCount=" + bootCount + ", bootReason=" + bootReason
                + ", flashPages=" + flashPages + '}';
    }
}
