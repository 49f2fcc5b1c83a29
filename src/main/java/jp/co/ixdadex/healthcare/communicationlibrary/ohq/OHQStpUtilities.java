/*
 * Static helpers that convert between byte arrays and numbers, strings and hex text in either byte
 * order, plus Sfloat, a mantissa and exponent pair read from a packed 16-bit value or parsed from
 * decimal text. Readers shift in one byte at a time, walking backwards for little-endian and
 * forwards for big-endian; signed readers seed the accumulator with -1 to sign-extend. The methods
 * share no state.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.nfc.FormatException;


import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class OHQStpUtilities {
    public enum OHQStpByteOrder {
        LITTLE_ENDIAN,
        BIG_ENDIAN,
    }

    /**
     * Reads the first length bytes; extra bytes are ignored and a shorter array throws. Example:
     * {0x34, 0x12} little-endian gives 0x1234 = 4660. Length 4 with the top bit set gives a
     * negative int; readUnsigned32 returns long for that range.
     */
    public static int readUnsignedInt(byte[] bytes, int length, OHQStpByteOrder byteOrder) {
        if (bytes.length < length) {
            throw new IllegalArgumentException("byte length is illegal");
        }
        int value = 0;
        if (byteOrder == OHQStpByteOrder.LITTLE_ENDIAN) {
            for (int i = length - 1; 0 <= i; --i) {
                value = (value << 8) + (bytes[i] & 0xFF);
            }
            return value;
        }
        for (int i = 0; i < length; ++i) {
            value = (value << 8) + (bytes[i] & 0xFF);
        }
        return value;
    }

    public static int readSignedInt(byte[] bytes, int length, OHQStpByteOrder byteOrder) {
        if (bytes.length < length) {
            throw new IllegalArgumentException("byte length is illegal");
        }
        // Start from all ones so that a negative most significant byte is sign-extended
        int value = -1;
        // Example: {0xFE, 0xFF} little-endian has a negative top byte, so value stays -1; shifting
        // in 0xFF keeps -1, then 0xFE gives -2.
        if (byteOrder == OHQStpByteOrder.LITTLE_ENDIAN) {
            if (bytes[length - 1] >= 0) {
                value = 0;
            }
            for (int i = length - 1; 0 <= i; --i) {
                value = (value << 8) + (bytes[i] & 0xFF);
            }
            return value;
        }
        if (bytes[0] >= 0) {
            value = 0;
        }
        for (int i = 0; i < length; ++i) {
            value = (value << 8) + (bytes[i] & 0xFF);
        }
        return value;
    }

    public static int readSigned16(byte[] bytes, OHQStpByteOrder byteOrder) {
        return readSignedInt(bytes, 2, byteOrder);
    }

    public static int readUnsigned16(byte[] bytes, OHQStpByteOrder byteOrder) {
        return readUnsignedInt(bytes, 2, byteOrder);
    }

    /**
     * The long accumulator keeps the full 32-bit range positive; with no length check, fewer than
     * four bytes throws ArrayIndexOutOfBoundsException.
     */
    public static long readUnsigned32(byte[] bytes, OHQStpByteOrder byteOrder) {
        long value = 0L;
        if (byteOrder == OHQStpByteOrder.LITTLE_ENDIAN) {
            for (int i = 3; 0 <= i; --i) {
                value = (value << 8) + (bytes[i] & 0xFF);
            }
            return value;
        }
        for (int i = 0; i < 4; ++i) {
            value = (value << 8) + (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * Low 12 bits are the mantissa and high 4 bits the exponent, each two's complement; & 15 is
     * needed because raw is sign-extended. Example: {0x7B, 0xF0} little-endian gives mantissa 123
     * and exponent 15, which becomes -1, the pair fromString returns for "12.3".
     */
    public static Sfloat readSfloat(byte[] bytes, OHQStpByteOrder byteOrder) {
        int raw = readSigned16(bytes, byteOrder);
        int mantissa = raw & 4095;
        int exponent = raw >> 12 & 15;
        if ((exponent & 8) != 0) {
            exponent = 0 - (16 - exponent);
        }
        if ((mantissa & 2048) != 0) {
            mantissa = 0 - (4096 - mantissa);
        }
        return new Sfloat(mantissa, exponent);
    }

    /**
     * Example: 0xFF gives -1 here and 255 from readUnsignedByte.
     */
    public static int readSignedByte(byte value) {
        return readSignedInt(new byte[]{value}, 1, OHQStpByteOrder.LITTLE_ENDIAN);
    }

    public static int readUnsignedByte(byte value) {
        return readUnsignedInt(new byte[]{value}, 1, OHQStpByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Returns the text before the first zero byte, or all of it if there is none; null or empty
     * gives "". The cut is a copy, so the caller's array is unchanged.
     */
    public static String readCString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] == 0) {
                bytes = Arrays.copyOfRange(bytes, 0, i);
                break;
            }
        }
        String text;
        try {
            text = new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            text = new String(bytes, Charset.defaultCharset());
        }
        return text;
    }

    /**
     * Returns null for size outside 1..8. Bytes are filled big-endian, then reversed for
     * little-endian; bits beyond size bytes are dropped. Example: 0x1234 with size 2 gives {0x12,
     * 0x34}, or {0x34, 0x12} little-endian.
     */
    public static byte[] toBytes(long value, OHQStpByteOrder byteOrder, int size) {
        if (size < 1 || 8 < size) {
            return null;
        }
        byte[] bytes = new byte[size];
        for (int i = size; 0 < i; --i) {
            bytes[i - 1] = (byte)(value >>> (size - i) * 8 & 0xFFL);
        }
        byte[] result = bytes;
        if (byteOrder == OHQStpByteOrder.LITTLE_ENDIAN) {
            result = OHQStpUtilities.reverseBytes(bytes);
        }
        return result;
    }

    /**
     * Keeps only the low 16 bits and writes the little-endian layout directly rather than
     * reversing.
     */
    public static byte[] toBytes16(int value, OHQStpByteOrder byteOrder) {
        byte[] bytes = new byte[2];
        byte[] result = bytes;
        if (byteOrder == OHQStpByteOrder.LITTLE_ENDIAN) {
            bytes[1] = (byte)((value & 65280) >> 8);
            bytes[0] = (byte)(value & 255);
            result = bytes;
        } else {
            result = new byte[2];
            result[0] = (byte)((value & 65280) >> 8);
            result[1] = (byte)(value & 255);
        }
        return result;
    }

    /**
     * Returns a new array and leaves the input unchanged; null gives null.
     */
    public static byte[] reverseBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        byte[] reversed = new byte[bytes.length];
        System.arraycopy(bytes, 0, reversed, 0, bytes.length);
        for (int i = 0; i < bytes.length; ++i) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        return reversed;
    }

    public static String byteToHex(byte value) {
        StringBuilder stringBuilder = new StringBuilder();
        // Masking stops a negative byte such as (byte)0xAB turning into "ffffffab"; single digits
        // get a leading zero.
        String hex = Integer.toHexString(value & 255);
        if (hex.length() == 1) {
            stringBuilder.append("0");
        }
        stringBuilder.append(hex);
        return stringBuilder.toString();
    }

    public static String toHexText(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        int count = bytes.length;
        for (int i = 0; i < count; ++i) {
            byte b = bytes[i];
            String hex = Integer.toHexString(b & 255);
            if (hex.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        int count = bytes.length;
        for (int i = 0; i < count; ++i) {
            stringBuilder.append(OHQStpUtilities.byteToHex(bytes[i]));
        }
        return stringBuilder.toString();
    }

    /**
     * Two digits per byte; null gives an empty array, an odd length ignores the last digit, and a
     * non-hex pair throws NumberFormatException. Example: "0aFF" gives {0x0A, 0xFF}.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; ++i) {
            int next = i + 1;
            bytes[i] = (byte)Integer.parseInt(hex.substring(i * 2, next * 2), 16);
        }
        return bytes;
    }

    /**
     * Adds half the multiple, then truncates the quotient. Example: 17 with multiple 5 gives 19.5
     * / 5 = 3.9, so 15; 18 gives 4.1, so 20. Truncation is toward zero, so -8 gives -5.
     */
    public static long roundToMultiple(double value, long multiple) {
        return (long)((value + (double)multiple / 2.0) / (double)multiple) * multiple;
    }

    /**
     * Accepts digits with at most one dot, each side parsing as a long; empty text, an empty side,
     * or extra dots throw FormatException.
     */
    public static Sfloat fromString(String stringValue) throws FormatException, NullPointerException {
        if (stringValue == null) {
            throw new NullPointerException("stringValue is null");
        }
        // A trailing dot is checked here because split drops trailing empty strings, so "12."
        // would otherwise pass as "12".
        if (stringValue.length() == 0 || stringValue.charAt(stringValue.length() - 1) == '.') {
            throw new FormatException("String can not convert sfloat, because of format error.");
        }
        String[] parts = stringValue.split("\\.");
        if (parts.length != 1 && parts.length != 2) {
            throw new FormatException("String can not convert sfloat, because of format error.");
        }
        for (String part : parts) {
            if (part.length() == 0) {
                throw new FormatException("String can not convert sfloat, because of format error.");
            }
            try {
                Long.parseLong(part);
            }
            catch (NumberFormatException numberFormatException) {
                throw new FormatException("String can not convert sfloat, because of format error.");
            }
        }
        String digits = parts[0];
        int exponent = 0;
        if (parts.length == 2) {
            // Drop the decimal point and move it into the exponent
            digits = new StringBuilder(digits).append(parts[1]).toString();
            // Example: "12.30" gives digits "1230" and exponent -2; "7" gives 7 with exponent 0.
            exponent = parts[1].length() * -1;
        }
        return new Sfloat(Long.parseLong(digits), exponent);
    }

    /**
     * readSfloat fills it from a 12-bit mantissa and 4-bit exponent, while fromString may set any
     * long mantissa.
     */
    public static class Sfloat {
        public int exponent;
        public long mantissa;

        public Sfloat(long mantissa, int exponent) {
            this.mantissa = mantissa;
            this.exponent = exponent;
        }
    }
}
