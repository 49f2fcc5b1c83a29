package com.torvolio.ecg.pdf.buildconfig;

/**
 * UUIDs of the patches that keep the older UUID set: a 16-bit data service (fff0, notify fff1,
 * write fff2; stand-in values, the code base doesn't hold them) and the same device information
 * service as {@link DefaultUuidStrategy}.
 */
public class AlternateUuidStrategy extends DefaultUuidStrategy {

    @Override
    public String getServiceUUID() {
        return "0000fff0-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getNotifyUUID() {
        return "0000fff1-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getWriteUUID() {
        return "0000fff2-0000-1000-8000-00805f9b34fb";
    }
}
