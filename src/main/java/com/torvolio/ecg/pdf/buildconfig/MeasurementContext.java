package com.torvolio.ecg.pdf.buildconfig;

/**
 * The context packet sent with a glucose record: its flags (byte 0), the record's sequence number
 * (bytes 1-2, which pairs it with its record) and, when flagged, the context value (byte 3).
 */
public final class MeasurementContext {
    public static final class Flags {
        public int contextValuePresent;
    }

    public final Flags flags = new Flags();
    public int sequenceNumber;
    public int contextValue;

    /** Null when the packet is shorter than its flags say. */
    public static MeasurementContext parse(byte[] data) {
        if (data == null || data.length < 3) {
            return null;
        }
        MeasurementContext context = new MeasurementContext();
        context.flags.contextValuePresent = data[0] & 0x01;
        context.sequenceNumber = (data[1] & 0xFF) | ((data[2] & 0xFF) << 8);
        if (context.flags.contextValuePresent != 0) {
            if (data.length < 4) {
                return null;
            }
            context.contextValue = data[3] & 0xFF;
        }
        return context;
    }
}
