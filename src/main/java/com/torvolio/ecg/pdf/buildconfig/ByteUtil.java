package com.torvolio.ecg.pdf.buildconfig;

/**
 * 字节数组与十六进制字符串、整数之间的转换
 */
public class ByteUtil {
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    public static String toHexString(byte[] bytes) {
        return toHex(bytes);
    }

    /**
     * Inverse of toHex: two hex digits per byte.
     */
    public static byte[] toBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 左侧补0到指定长度
     */
    public static String leftPad(String value, int length) {
        StringBuilder builder = new StringBuilder(value);
        while (builder.length() < length) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }

    /**
     * XOR of every byte but the last, which is where the checksum goes.
     */
    public static byte checksum(byte[] command) {
        byte sum = 0;
        for (int i = 0; i < command.length - 1; i++) {
            sum ^= command[i];
        }
        return sum;
    }

    /**
     * Unsigned value of the bytes from offset to the end (at most 8).
     */
    public static long readLong(byte[] bytes, int offset, boolean littleEndian) {
        return read(bytes, offset, Math.min(8, bytes.length - offset), littleEndian);
    }

    public static int bytesToInt(byte[] bytes, int offset, boolean littleEndian) {
        return (int) read(bytes, offset, Math.min(4, bytes.length - offset), littleEndian);
    }

    /**
     * Unsigned 16-bit value at offset; a byte past the end counts as 0.
     */
    public static int readInt(byte[] bytes, int offset, boolean littleEndian) {
        return (int) read(bytes, offset, Math.min(2, bytes.length - offset), littleEndian);
    }

    private static long read(byte[] bytes, int offset, int count, boolean littleEndian) {
        long value = 0;
        for (int i = 0; i < count; i++) {
            int index = littleEndian ? offset + count - 1 - i : offset + i;
            value = (value << 8) | (bytes[index] & 0xFF);
        }
        return value;
    }
}
