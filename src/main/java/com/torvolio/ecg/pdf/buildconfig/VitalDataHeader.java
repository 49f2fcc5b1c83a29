package com.torvolio.ecg.pdf.buildconfig;

/**
 * What a pulse oximeter announces on its header characteristic before it sends records: the kind
 * of transfer (byte 0; 1 = stored records) and its mode (byte 1; 1 = ready), then its PLX
 * Features: supported features (uint16), and when flagged, the measurement status support
 * (uint16) and the device and sensor status support (uint24). Little endian.
 */
public final class VitalDataHeader {
    public static final class Info {
        public int kind;
        public int mode;
    }

    public static final class Features {
        public int measurementStatusSupported;
        public int deviceAndSensorStatusSupported;
        public int timestampSupported;
        public int pulseAmplitudeIndexSupported;
    }

    public final Info info = new Info();
    public final Features features = new Features();
    public int measurementStatusSupport;
    public int deviceAndSensorStatusSupport;

    /** Null when the data is shorter than its flags say. */
    public static VitalDataHeader parse(byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        }
        VitalDataHeader header = new VitalDataHeader();
        header.info.kind = data[0] & 0xFF;
        header.info.mode = data[1] & 0xFF;
        int supported = (data[2] & 0xFF) | ((data[3] & 0xFF) << 8);
        header.features.measurementStatusSupported = supported & 0x01;
        header.features.deviceAndSensorStatusSupported = (supported >> 1) & 0x01;
        header.features.timestampSupported = (supported >> 3) & 0x01;
        header.features.pulseAmplitudeIndexSupported = (supported >> 6) & 0x01;
        int offset = 4;
        if (header.features.measurementStatusSupported != 0) {
            if (data.length < offset + 2) {
                return null;
            }
            header.measurementStatusSupport = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
            offset += 2;
        }
        if (header.features.deviceAndSensorStatusSupported != 0) {
            if (data.length < offset + 3) {
                return null;
            }
            header.deviceAndSensorStatusSupport = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)
                    | ((data[offset + 2] & 0xFF) << 16);
        }
        return header;
    }
}
