package com.torvolio.ecg.pdf.buildconfig;

import java.util.Calendar;

/**
 * One piece of raw data from a device: a status, the bytes, when the communication started and
 * when the data arrived.
 */
public final class RawDataResult {
    public final int status;
    public final byte[] data;
    public final Calendar communicationStartTime;
    public final Calendar receivedTime;

    public RawDataResult(int status, byte[] data, Calendar communicationStartTime, Calendar receivedTime) {
        this.status = status;
        this.data = data;
        this.communicationStartTime = communicationStartTime;
        this.receivedTime = receivedTime;
    }
}
