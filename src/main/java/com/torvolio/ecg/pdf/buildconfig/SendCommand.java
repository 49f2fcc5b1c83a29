package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * One WL command of the WLP protocol: the request sent to the device, and once the device has
 * answered, its result code and data. Requests start with the command code:
 * <ul>
 * <li>{@link #PRODUCT_INDEX} (flag): the product index, which also starts the access;</li>
 * <li>{@link #READ_MEMORY} (3-byte word address, byte count): a memory-area read;</li>
 * <li>{@link #WRITE_MEMORY} (3-byte word address, byte count, bytes): a memory-area write;</li>
 * <li>{@link #EX_READ_MEMORY} (4-byte word address, 4-byte byte count): a long read;</li>
 * <li>{@link #END_OK}, {@link #END_ERROR} (flag): the end of the access;</li>
 * <li>a task command, which the app gives as a whole WL frame (see below) and which goes as it is.</li>
 * </ul>
 * A result code of 0 is success; 0xE8 answers a write whose settings the device did not all take,
 * with the flags of the refused settings in the second data byte.
 * <p>
 * On the link (OhqBleWlpDevice) a request travels as a WL frame: its length (byte 0, the whole
 * frame), the request, and a BCC (the XOR of all bytes before it). The answer is a frame of the
 * request's code with bit 7 set, the result code, the data and the BCC. A long read is answered
 * in extended frames (0xFE 0x01, a 7-byte header, payload, a 2-byte sum) that join into one frame.
 */
public class SendCommand {
    public static final int PRODUCT_INDEX = 0x00;
    public static final int WRITE_MEMORY = 0x01;
    public static final int READ_MEMORY = 0x02;
    public static final int END_OK = 0x03;
    public static final int EX_READ_MEMORY = 0x04;
    public static final int END_ERROR = 0x0F;
    /** The use-check command: the low nibble of byte 2 and bytes 3-4 carry a random number. */
    public static final byte[] USE_CHECK_COMMAND_BASE = {0x08, 0x0D, 0x10, 0x00, 0x00, 0x01, 0x00, 0x00};
    /** The use-check answer: at least this long, with this code. */
    public static final byte[] USE_CHECK_RESPONSE_HEADER = {0x08, (byte) 0x8D};
    /** Code of an acknowledgement frame, which answers no command. */
    public static final int ACK_CODE = 0x06;
    /** Code of the frame that switches the device's WL mode. */
    public static final int MODE_CODE = 0x0E;

    public final int timeoutSeconds;
    public final int retryLimit;
    public byte[] request = null;
    public byte[] response = null;
    public byte resultCode = 0;
    /** The answer frame's code (the request's code with bit 7 set); 0 before an answer. */
    public int responseCode = 0;
    /** 0 waiting, 1 sent, 2 answered (OhqBleWlpDevice: 1 being sent, 2 sent, 3 answer being received). */
    public int status = 0;
    /** The transport's result for this command. */
    public ErrorCode result = null;

    public SendCommand(int timeoutSeconds, int retryLimit) {
        this.timeoutSeconds = timeoutSeconds;
        this.retryLimit = retryLimit;
    }

    public void setData(byte[] request) {
        this.request = request;
    }

    /** Whether the bytes are already a whole WL frame: their length, a request, a valid BCC. */
    public static boolean isFrame(byte[] bytes) {
        return bytes.length > 2 && (bytes[0] & 0xFF) == bytes.length && isBccValid(bytes);
    }

    /** The request as a WL frame (length, request, BCC); null without a request. */
    public byte[] getRequest() {
        if (request == null) {
            return null;
        }
        if (isFrame(request)) {
            return request;
        }
        byte[] frame = new byte[request.length + 2];
        frame[0] = (byte) frame.length;
        System.arraycopy(request, 0, frame, 1, request.length);
        frame[frame.length - 1] = computeBcc(frame, frame.length - 1);
        return frame;
    }

    /** Takes an answer frame; true when it answers this command. */
    public boolean matchesHeader(byte[] frame) {
        if (isMismatch(getRequest(), frame) || frame.length < 4) {
            return false;
        }
        responseCode = frame[1] & 0xFF;
        resultCode = frame[2];
        response = java.util.Arrays.copyOfRange(frame, 3, frame.length - 1);
        return true;
    }

    /** The command code, the request's first byte; -1 without a request. */
    public int getCommandType() {
        return request == null || request.length == 0 ? -1 : request[0] & 0xFF;
    }

    public byte[] getResponseData() {
        return response;
    }

    public byte getResultCode() {
        return resultCode;
    }

    public int getStatus() {
        return status;
    }

    /** Called by the transport with the device's answer. */
    public void setResponse(byte resultCode, byte[] data) {
        this.resultCode = resultCode;
        this.response = data;
        this.status = 2;
    }

    public static byte[] buildProductIndexRequest(boolean start) {
        return new byte[]{PRODUCT_INDEX, (byte) (start ? 1 : 0)};
    }

    /** A read (data null, read true) or a write of size bytes at a 3-byte word address. */
    public static byte[] buildPacket(byte[] address, byte[] data, byte size, boolean read) {
        int length = read || data == null ? 0 : data.length;
        byte[] packet = new byte[5 + length];
        packet[0] = (byte) (read ? READ_MEMORY : WRITE_MEMORY);
        System.arraycopy(address, 0, packet, 1, 3);
        packet[4] = size;
        if (length > 0) {
            System.arraycopy(data, 0, packet, 5, length);
        }
        return packet;
    }

    public static byte[] createExReadData(byte[] address, byte[] size) {
        byte[] packet = new byte[9];
        packet[0] = EX_READ_MEMORY;
        System.arraycopy(address, 0, packet, 1, 4);
        System.arraycopy(size, 0, packet, 5, 4);
        return packet;
    }

    public static byte[] createEndOkCommand(boolean flag) {
        return new byte[]{END_OK, (byte) (flag ? 1 : 0)};
    }

    public static byte[] createEndErrCommand(boolean flag) {
        return new byte[]{END_ERROR, (byte) (flag ? 1 : 0)};
    }

    public static byte computeBcc(byte[] data, int length) {
        byte bcc = 0;
        for (int i = 0; i < length; i++) {
            bcc ^= data[i];
        }
        return bcc;
    }

    public static boolean isBccValid(byte[] frame) {
        return frame != null && frame.length >= 2 && computeBcc(frame, frame.length - 1) == frame[frame.length - 1];
    }

    public static boolean isAck(byte[] frame) {
        return frame != null && frame.length >= 2 && (frame[1] & 0xFF) == ACK_CODE;
    }

    /** True for a request frame whose answer comes in extended frames (a long read). */
    public static boolean isExtended(byte[] frame) {
        return frame != null && frame.length >= 2 && frame[1] == EX_READ_MEMORY;
    }

    public static boolean hasExtendedHeader(byte[] frame) {
        return frame != null && frame.length >= 7 && frame[0] == (byte) 0xFE && frame[1] == 0x01;
    }

    /** True when the answer frame does not carry the request frame's code. */
    public static boolean isMismatch(byte[] request, byte[] response) {
        if (request == null || response == null || request.length < 2 || response.length < 2) {
            return true;
        }
        return (response[1] & 0xFF) != ((request[1] & 0xFF) | 0x80);
    }

    /** The frame that puts the device into (true) or out of WL mode. */
    public static byte[] createModeCommand(boolean enable) {
        byte[] frame = {0x04, MODE_CODE, (byte) (enable ? 1 : 0), 0};
        frame[3] = computeBcc(frame, 3);
        return frame;
    }
}
