/*
 * Parses one pulse-oximeter record notification into nested holder objects. parse reads the type
 * and status bytes and returns early when the status ends the transfer. It then reads the flags,
 * SpO2 and pulse rate at fixed offsets and walks an offset through the optional fields in flag
 * order; Value.parse decodes each two-byte SFLOAT.
 */
package com.torvolio.ecg.pdf.buildconfig;

/**
 * One pulse-oximeter record from the data characteristic: its type (byte 0; 1 = stored record)
 * and status (byte 1; 0 ends the transfer), then a PLX Spot-check Measurement: flags, SpO2 and
 * pulse rate (SFLOAT), and when flagged a timestamp, the measurement status (uint16), the device
 * and sensor status (uint24) and the pulse amplitude index (SFLOAT). Little endian.
 */
public final class VitalDataBody {
    public static final class Header {
        public int type;
    }

    public static final class Status {
        public int code;
    }

    public static final class Flags {
        public int timestampPresent;
        public int measurementStatusPresent;
        public int deviceAndSensorStatusPresent;
        public int pulseAmplitudeIndexPresent;
        public int deviceClockNotSet;
    }

    /** An SFLOAT: value x 10^exponent. */
    public static final class Value {
        public long value;
        public int exponent;

        static Value parse(byte[] data, int offset) {
            int raw = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
            Value v = new Value();
            // The low 12 bits are a two's-complement mantissa: 0xFFF, with bit 11 set, gives 4095
            // - 4096 = -1.
            v.value = (raw & 0x0800) != 0 ? (raw & 0x0FFF) - 0x1000 : (raw & 0x0FFF);
            // The top 4 bits are a signed exponent; raw 0xF03D gives mantissa 61 and nibble 15, so
            // 61 x 10^-1 = 6.1.
            v.exponent = (raw >> 12) >= 8 ? (raw >> 12) - 16 : (raw >> 12);
            return v;
        }
    }

    public static final class MeasurementStatus {
        public int value;
        public int pulseDetected;
    }

    public final Header header = new Header();
    public final Status status = new Status();
    public final Flags flags = new Flags();
    public Value spo2;
    public Value pulseRate;
    public DateTimeData timestamp;
    public final MeasurementStatus measurementStatus = new MeasurementStatus();
    public int deviceAndSensorStatus;
    public Value pulseAmplitudeIndex;

    /** Null when the data is shorter than its flags say. */
    public static VitalDataBody parse(byte[] data) {
        // The type and status bytes are required even for a closing record.
        if (data == null || data.length < 2) {
            return null;
        }
        VitalDataBody body = new VitalDataBody();
        body.header.type = data[0] & 0xFF;
        body.status.code = data[1] & 0xFF;
        // A closing record carries no measurement, so only type and status are filled.
        if (body.status.code == 0) {
            return body;
        }
        // The flags, SpO2 and pulse rate fill bytes 2 to 6.
        if (data.length < 7) {
            return null;
        }
        int flags = data[2] & 0xFF;
        body.flags.timestampPresent = flags & 0x01;
        body.flags.measurementStatusPresent = (flags >> 1) & 0x01;
        body.flags.deviceAndSensorStatusPresent = (flags >> 2) & 0x01;
        body.flags.pulseAmplitudeIndexPresent = (flags >> 3) & 0x01;
        body.flags.deviceClockNotSet = (flags >> 4) & 0x01;
        body.spo2 = Value.parse(data, 3);
        body.pulseRate = Value.parse(data, 5);
        int offset = 7;
        // Each flag is 0 or 1, so this adds the size of every present field; the timestamp and
        // measurement status alone give 7 + 7 + 2 = 16 bytes.
        int need = offset + 7 * body.flags.timestampPresent + 2 * body.flags.measurementStatusPresent
                + 3 * body.flags.deviceAndSensorStatusPresent + 2 * body.flags.pulseAmplitudeIndexPresent;
        if (data.length < need) {
            return null;
        }
        if (body.flags.timestampPresent != 0) {
            // Copies out the 7 timestamp bytes for DateTimeData.
            body.timestamp = DateTimeData.fromBytes(java.util.Arrays.copyOfRange(data, offset, offset + 7));
            offset += 7;
        }
        if (body.flags.measurementStatusPresent != 0) {
            body.measurementStatus.value = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
            // Pulse detected is bit 9 of the status.
            body.measurementStatus.pulseDetected = (body.measurementStatus.value >> 9) & 0x01;
            offset += 2;
        }
        if (body.flags.deviceAndSensorStatusPresent != 0) {
            body.deviceAndSensorStatus = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)
                    | ((data[offset + 2] & 0xFF) << 16);
            offset += 3;
        }
        if (body.flags.pulseAmplitudeIndexPresent != 0) {
            // This is the last field, so the offset is not advanced.
            body.pulseAmplitudeIndex = Value.parse(data, offset);
        }
        return body;
    }
}
