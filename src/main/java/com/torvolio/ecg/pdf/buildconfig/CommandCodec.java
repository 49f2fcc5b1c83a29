package com.torvolio.ecg.pdf.buildconfig;

import com.torvolio.ecgpatch.connector.bean.Gain;
import com.torvolio.ecgpatch.connector.bean.RETURN_TYPE_PROTO_PARSE;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Frames of the ECG patch protocol, both ways: start byte 0xAA, command, payload length (2 bytes,
 * little-endian), payload, LRC, end byte 0x0D. The payload therefore starts at byte 4 and the frame
 * ends with two bytes after it. The LRC is the two's complement of the byte sum of command, length
 * and payload, so those bytes and the LRC add up to 0 (mod 256).
 */
public class CommandCodec {

    public static final byte FRAME_START = (byte) 0xAA;
    public static final byte FRAME_END = 0x0D;
    /** Start, command, two length bytes, LRC and end: a frame with an empty payload. */
    public static final int FRAME_OVERHEAD = 6;

    public static byte[] buildCommand(byte command, byte[] payload) {
        if (payload == null) {
            payload = new byte[0];
        }
        byte[] frame = new byte[payload.length + FRAME_OVERHEAD];
        frame[0] = FRAME_START;
        frame[1] = command;
        frame[2] = (byte) (payload.length & 0xFF);
        frame[3] = (byte) ((payload.length >> 8) & 0xFF);
        System.arraycopy(payload, 0, frame, 4, payload.length);
        frame[frame.length - 2] = lrc(frame, 1, frame.length - 2);
        frame[frame.length - 1] = FRAME_END;
        return frame;
    }

    public static RETURN_TYPE_PROTO_PARSE parseResponse(byte[] frame) {
        if (frame == null || frame.length < FRAME_OVERHEAD) {
            return RETURN_TYPE_PROTO_PARSE.RETURN_ERROR_LENGTH_MIN;
        }
        if (frame[0] != FRAME_START || frame[frame.length - 1] != FRAME_END) {
            return RETURN_TYPE_PROTO_PARSE.RETURN_ERROR_START_STOP;
        }
        int payloadLength = (frame[2] & 0xFF) | (frame[3] & 0xFF) << 8;
        if (payloadLength + FRAME_OVERHEAD != frame.length) {
            return RETURN_TYPE_PROTO_PARSE.RETURN_ERROR_TOTAL_LENGTH;
        }
        if (lrc(frame, 1, frame.length - 2) != frame[frame.length - 2]) {
            return RETURN_TYPE_PROTO_PARSE.RETURN_ERROR_LRC;
        }
        return RETURN_TYPE_PROTO_PARSE.RETURN_OK;
    }

    /**
     * The gain reply carries K and B as two little-endian floats at the start of its payload; a
     * sample's value in mV is raw * K + B.
     */
    public static Gain parseGain(byte[] frame) {
        ByteBuffer buffer = ByteBuffer.wrap(frame, 4, 8).order(ByteOrder.LITTLE_ENDIAN);
        float gainK = buffer.getFloat();
        float gainB = buffer.getFloat();
        return new Gain(gainK, gainB);
    }

    public static byte[] getGainK(Gain gain) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(gain.getGainK()).array();
    }

    public static byte[] getGainB(Gain gain) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(gain.getGainB()).array();
    }

    private static byte lrc(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i] & 0xFF;
        }
        return (byte) (-sum);
    }
}
