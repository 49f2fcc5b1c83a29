package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * A WL command and, once answered, the device's response. A WL frame is: its length (byte 0, the
 * whole frame), its code (byte 1), data, and a BCC (the XOR of all bytes before it). A response
 * carries the request's code with bit 7 set and an error code (byte 2, 0 = none). Responses too
 * long for the WL blocks come as extended frames (0xFE 0x01, a 7-byte header, payload, a 2-byte
 * sum), which a request asks for with bit 6 of its code. status: 0 queued, 1 being sent, 2 sent,
 * 3 response being received.
 */
public class SendCommand {
    /** The use-check command: the low nibble of byte 2 and bytes 3-4 carry a random number. */
    public static final byte[] USE_CHECK_COMMAND_BASE = {0x08, 0x0F, 0x10, 0x00, 0x00, 0x01, 0x00, 0x00};
    /** The use-check response: at least this long, with this code. */
    public static final byte[] USE_CHECK_RESPONSE_HEADER = {0x08, (byte) 0x8F};
    /** Code of an acknowledgement frame, which answers no command. */
    public static final int ACK_CODE = 0x06;
    /** Code of the frame that switches the device's WL mode. */
    public static final int MODE_CODE = 0x0E;

    public int status = 0;
    public ErrorCode result = null;
    private final int timeoutSeconds;
    private final int retryLimit;
    private byte[] request = null;
    private byte[] response = null;

    public SendCommand(int timeoutSeconds, int retryLimit) {
        this.timeoutSeconds = timeoutSeconds;
        this.retryLimit = retryLimit;
    }

    public void setData(byte[] request) {
        this.request = request;
    }

    public byte[] getRequest() {
        return request;
    }

    public byte[] getResponseData() {
        return response;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    /** The frame stage the command runs in: 3 when it asks for an extended response, else 1. */
    public int getStage() {
        return isExtended(request) ? 3 : 1;
    }

    /** Keeps the response; true when it answers this command. */
    public boolean matchesHeader(byte[] response) {
        this.response = response;
        return !isMismatch(request, response);
    }

    /** The response's code, or 0 before a response. */
    public int getResultCode() {
        return response == null || response.length < 2 ? 0 : response[1] & 0xFF;
    }

    /** The response's error code, or 0 before a response. */
    public int getErrorCode() {
        return response == null || response.length < 3 ? 0 : response[2] & 0xFF;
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

    public static boolean isExtended(byte[] request) {
        return request != null && request.length >= 2 && (request[1] & 0x40) != 0;
    }

    public static boolean hasExtendedHeader(byte[] frame) {
        return frame != null && frame.length >= 7 && frame[0] == (byte) 0xFE && frame[1] == 0x01;
    }

    /** True when the response does not carry the request's code. */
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
