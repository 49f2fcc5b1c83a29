package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

/**
 * What one OHQ connection counts for the tracking record (the "ohq" entry finalize attaches to the
 * connection's result): the parameters it ran with, the WL command counters, the peripheral's
 * broadcasts and how often another app was found on the device.
 */
public final class TrackingData {
    public static final class WlCommandCounter {
        public int requestCount;
        public int responseCount;
        public int timeoutCount;
        public int responseBrokenCount;
        public int responseLossCount;
        public int mtu;
    }

    public static final class PeripheralCounter {
        public int aclConnectedCount;
        public int actionUuidCount;
    }

    public Bundle sessionParameters;
    public Bundle deviceParameters;
    public final WlCommandCounter wlCommand = new WlCommandCounter();
    public final PeripheralCounter peripheral = new PeripheralCounter();
    public int interferenceCount;
}
