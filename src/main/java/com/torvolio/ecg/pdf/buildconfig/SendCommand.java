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
 * <li>any other code: a task command the app sends as it is.</li>
 * </ul>
 * A result code of 0 is success; 0xE8 answers a write whose settings the device did not all take,
 * with the flags of the refused settings in the second data byte.
 */
public class SendCommand {
    public static final int PRODUCT_INDEX = 0x00;
    public static final int WRITE_MEMORY = 0x01;
    public static final int READ_MEMORY = 0x02;
    public static final int END_OK = 0x03;
    public static final int EX_READ_MEMORY = 0x04;
    public static final int END_ERROR = 0x0F;

    public final int timeoutSeconds;
    public final int retryLimit;
    public byte[] request = null;
    public byte[] response = null;
    public byte resultCode = 0;
    /** 0 waiting, 1 sent, 2 answered. */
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

    public byte[] getRequest() {
        return request;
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
}
