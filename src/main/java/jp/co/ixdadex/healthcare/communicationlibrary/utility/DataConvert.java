/*
 * Converts between raw byte arrays and numbers or text: signed and unsigned integers in either
 * byte order, hex strings, UTF-8 strings, and a 16-bit value split into a 12-bit mantissa and
 * 4-bit exponent held in ScaledValue. The integer readers share one pattern, shifting each byte in
 * starting from the most significant end that DataConvertByteOrder selects, and the fixed-width
 * helpers delegate to them. parseSfloatString builds the same ScaledValue from decimal text.
 * int16ToBytes and longToBytes write values back out in the requested order. All members are
 * static and no state is kept between calls.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import android.os.Bundle;

import com.torvolio.ecg.pdf.buildconfig.BleRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

/**
 * データ変換クラス
 */
public class DataConvert {
    /**
     * byte配列符号付整数
     *
     * @param data byte配列
     * @param size サイズ
     * @param order バイトオーダー
     * @return 符号付整数
     */
    public static int bytesToSignedInt(byte[] data, int size, DataConvertByteOrder order) {
        // Only the first size bytes are read and any extra bytes are ignored; a shorter array is
        // rejected here instead of failing inside the loop.
        if (data.length < size) {
            throw new IllegalArgumentException("byte length is illegal");
        }

        // Starting at -1 (all bits set) when the most significant byte is negative makes every
        // left shift carry ones into the high bits, which sign-extends the result; a non-negative
        // top byte resets the start to 0.
        int value = -1;
        if (DataConvertByteOrder.LITTLE_ENDIAN == order) {
            if (0 <= data[size -1]) {
                value = 0;
            }

            // Little-endian walks from the last byte down so the most significant byte goes in
            // first. Example: {0xFE, 0xFF}, size 2: start -1, then (-1<<8)+0xFF = -1, then
            // (-1<<8)+0xFE = -2.
            for (int index = size - 1; index >= 0; index--) {
                value = value << 8;
                value += (data[index] & 0xFF);
            }
        } else {
            // In big-endian order the sign comes from the first byte, which is also the first one
            // shifted in.
            if (0 <= data[0]) {
                value = 0;
            }

            for (int index = 0; index < size; index++) {
                value = value << 8;
                value += (data[index] & 0xFF);
            }
        }

        return value;
    }

    /**
     * byte配列符号なし整数
     *
     * @param data byte配列
     * @param size サイズ
     * @param order バイトオーダー
     * @return 符号なし整数
     */
    public static int bytesToUnsignedInt(byte[] data, int size, DataConvertByteOrder order) {
        if (data.length < size) {
            throw new IllegalArgumentException("byte length is illegal");
        }

        // No sign handling: each byte is masked with 0xFF and accumulated from zero, so {0x34,
        // 0x12} little-endian yields 0x1234 = 4660.
        int value = 0;
        if (DataConvertByteOrder.LITTLE_ENDIAN == order) {
            for(int index = size - 1; index >= 0; index--) {
                value = value << 8;
                value += (data[index] & 0xFF);
            }
        } else {
            for(int index = 0; index < size; index++) {
                value = value << 8;
                value += (data[index] & 0xFF);
            }
        }

        return value;
    }


    /**
     * 1バイトデータを16進数表記に変換
     *
     * @param data1b 1バイトデータ
     * @return 16進数表記
     */
    public static String byteToHex(byte data1b) {
        StringBuilder Builder = new StringBuilder();
        // Masking with 0xFF prints a negative byte as its unsigned value; Integer.toHexString
        // gives lowercase digits with no padding, so 0x0A becomes "a" and the check below pads it
        // to "0a".
        String        calcString = Integer.toHexString(data1b & 0xFF);

        if (1 == calcString.length()) {
            Builder.append("0");
        }

        Builder.append(calcString);

        return Builder.toString();
    }

    /**
     * 複数バイトデータを16進数表記に変換
     *
     * @param data byte列
     * @return 16進数表記
     */
    public static String bytesToHex(byte[] data) {
        // Null input returns null and an empty array returns an empty string; each byte adds
        // exactly two lowercase characters.
        if (null == data) {
            return null;
        }

        StringBuilder Builder = new StringBuilder();

        for (byte i : data) {
            Builder.append(byteToHex(i));
        }

        return Builder.toString();
    }

    /**
     * byte配列符号付整数16bit変換
     *
     * @param data byte配列
     * @param order バイトオーダー
     * @return 符号付整数16bit
     */

    public static int bytesToSignedInt16(byte[] data, DataConvertByteOrder order) {
        // The result is sign-extended to int, so bytes 0xFF 0xFF give -1.
        return bytesToSignedInt(data, 2, order);
    }

    /**
     * 1バイトデータを符号付整数に変換
     * @param data バイトデータ
     * @return 符号付整数
     */
    public static int byteToSignedInt(byte data) {
        // A lone byte is its own most significant byte, so 0x80 yields -128.
        return bytesToSignedInt(new byte[]{data}, 1, DataConvertByteOrder.LITTLE_ENDIAN);
    }

    /**
     * sfloatを仮数と指数に変換
     * @param data byte配列のデータ
     * @param order バイトオーダー
     * @return sfloat値
     */
    public static ScaledValue decodeSfloat(byte[] data, DataConvertByteOrder order) {
        // The 0xFFFF mask undoes the sign extension so the bit fields below see the raw 16 bits:
        // the top four bits are the exponent and the low twelve are the mantissa.
        int sfloat = bytesToSignedInt16(data, order) & 0xFFFF;
        int mantissa = (sfloat & 0x0FFF);
        int exponent = (sfloat >> 12) & 0x000F;
        // Both fields are two's complement. An exponent nibble with bit 3 set is reduced by 16,
        // and a mantissa with bit 11 set by 4096. Example: little-endian {0x72, 0xF0} gives
        // 0xF072, mantissa 0x072 = 114 and exponent 15 - 16 = -1.
        if((exponent & 0x08) != 0) {
            exponent = exponent - 16;
        }
        if((mantissa & 0x0800) != 0) {
            mantissa = mantissa - 4096;
        }
        return new ScaledValue(mantissa, exponent);
    }

    /**
     * byte配列を16進数文字列に変換
     *
     * @param data byte配列
     * @return 変換後の16進数文字列
     */
    public static String bytesToHexString(byte[] data) {
        // Gives the same output as bytesToHex: null returns null, and each byte becomes two
        // lowercase hex digits.
        if (null == data) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();

        for (byte byteChar : data) {
            String hex = Integer.toHexString(byteChar & 0xFF);

            if (1 == hex.length()) {
                stringBuilder.append("0");
            }

            stringBuilder.append(hex);
        }

        return stringBuilder.toString();
    }

    /**
     * byte配列符号なし整数16bit変換
     *
     * @param data byte配列
     * @param order バイトオーダー
     * @return 符号なし整数16bit
     */
    public static int bytesToUnsignedInt16(byte[] data, DataConvertByteOrder order) {
        // Reads the first two bytes as a value from 0 to 65535.
        return bytesToUnsignedInt(data, 2, order);
    }

    /**
     * byte配列符号なし整数32bit
     *
     * @param data byte配列
     * @param order バイトオーダー
     * @return 符号なし整数32bit
     */
    public static long bytesToUnsignedInt32(byte[] data, DataConvertByteOrder order) {
        // Accumulated in a long so all four bytes fit without going negative: {0xFF, 0xFF, 0xFF,
        // 0xFF} yields 4294967295. data must hold at least four bytes, because no length check is
        // made here.
        long value = 0;
        int size = 4;
        if (DataConvertByteOrder.LITTLE_ENDIAN == order) {
            for(int index = size - 1; index >= 0; index--) {
                value = value << 8;
                value += (data[index] & 0xFF);
            }
        } else {
            for(int index = 0; index < size; index++) {
                value = value << 8;
                value += (data[index] & 0xFF);
            }
        }
        return value;

    }

    /**
     * 1バイトデータを符号なし整数に変換
     * @param data バイトデータ
     * @return 符号なし整数
     */
    public static int byteToUnsignedInt(byte data) {
        // Masks the byte to 0..255, so 0x80 yields 128.
        return bytesToUnsignedInt(new byte[]{data}, 1, DataConvertByteOrder.LITTLE_ENDIAN);
    }

    /**
     * バイトオーダー
     */
    public enum DataConvertByteOrder {
        /** リトルエンディアン */
        LITTLE_ENDIAN,
        /** ビッグエンディアン */
        BIG_ENDIAN}

    /**
     * Holds a number as a mantissa and an exponent without applying the scale, as produced by
     * decodeSfloat or parseSfloatString; both fields are public and mutable.
     */
    public static class ScaledValue {
        public long mantissa;
        public int exponent;

        public ScaledValue(long mantissa, int exponent) {
            this.mantissa = mantissa;
            this.exponent = exponent;
        }
    }

    /**
     * ４捨５入処理
     *
     * @param value: 入力値(小数)
     * @param scale: スケール値
     * @return long スケール後の値
     */
    public static long roundToMultiple(double value, long scale) {
        // Adds half the scale and then truncates the quotient, so halves round up for non-negative
        // input. Example: 123 with scale 10 gives 12.8, truncated to 12, result 120; 125 gives 13,
        // result 130.
        return (long) ((value + (scale / 2.0)) / scale) * scale;
    }


    /**
     * String型をsfloatへ変換
     * @param stringValue 文字列データ
     * @return sfloat値
     */
    public static ScaledValue parseSfloatString(String stringValue)
            throws android.nfc.FormatException, NullPointerException {
        // 引数チェック
        Objects.requireNonNull(stringValue, "stringValue is null");

        // 空文字, または最後が"."の場合は変換不可
        if ((stringValue.length() == 0)
                || (stringValue.charAt(stringValue.length() - 1) == '.')) {
            // This check comes before splitting because String.split drops trailing empty strings,
            // so "12." would otherwise split to {"12"} and pass as an integer.
            throw new android.nfc.FormatException("String can not convert sfloat, because of format error.");
        }
        // "."で分割
        String strList[] = stringValue.split("\\.");

        // 分割後の長さが1または2以外ならば変換不可
        if (strList.length != 1 && strList.length != 2) {
            throw new android.nfc.FormatException("String can not convert sfloat, because of format error.");
        }
        for (String part : strList) {
            // 分割後の文字列が０長ならば変換不可（"."が連続する場合）
            if (part.length() == 0) {
                throw new android.nfc.FormatException("String can not convert sfloat, because of format error.");
            }
            // Each part must parse as a long on its own, which accepts a leading sign such as
            // "-1". A leading dot gives an empty first part and is rejected just above.
            try {
                // 整数のチェック
                //noinspection ResultOfMethodCallIgnored
                Long.parseLong(part);
            } catch (NumberFormatException e) {
                throw new android.nfc.FormatException("String can not convert sfloat, because of format error.");
            }
        }
        // The digits are joined, and the exponent is minus the count of fractional digits: "12.34"
        // gives mantissa 1234 and exponent -2, "-1.5" gives -15 and -1, and "12" gives 12 and 0.
        String strValue = strList[0];
        int exponent = 0;

        if (strList.length == 2) {
            strValue += strList[1];
            exponent = -1 * strList[1].length();
        }

        long mantissa = Long.parseLong(strValue);
        return new ScaledValue(mantissa, exponent);
    }

    /**
     * 16bit整数を指定バイトオーダーのバイト列に変換
     * @param value 変換する値
     * @param endian バイトオーダー
     * @return 2バイトのバイト列
     */
    public static byte[] int16ToBytes(int value, DataConvertByteOrder endian) {
        // Only the low 16 bits of value are kept; 0x1234 becomes {0x34, 0x12} little-endian or
        // {0x12, 0x34} big-endian.
        byte[] buff = new byte[2];
        if(endian == DataConvertByteOrder.LITTLE_ENDIAN) {
            buff[1] = (byte) ((value & 0xFF00) >> 8);
            buff[0] = (byte) (value & 0x00FF);
        } else {
            buff[0] = (byte) ((value & 0xFF00) >> 8);
            buff[1] = (byte) (value & 0x00FF);
        }
        return buff;
    }

    /**
     * Turns each Bundle entry into one BleRequest that stores the value's toString text with
     * valName and the key with keyName, in keySet iteration order. Any null argument returns an
     * empty list, and entries with a null key or null value are skipped.
     */
    public static ArrayList<BleRequest> bundleToRecords(Bundle bundle, String keyName, String valName){
        ArrayList<BleRequest> records = new ArrayList<>();

        if(bundle == null || keyName == null || valName == null) return records;

        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            //bundleのキーと値からレコードを作る
            if(key == null) continue;
            if(!bundle.containsKey(key)) continue;
            //nullチェック
            if(bundle.get(key) == null) continue;
            String value = bundle.get(key).toString();
            BleRequest record = new BleRequest();
            record.putString(value, valName);
            record.putString(key, keyName);
            //リストに追加
            records.add(record);
        }

        return records;
    }

    /**
     * byt[]をString型にUTF8変換
     * @param bytes 変換元データ
     * @return data変換後のデータ
     */
    public static String bytesToUtf8String(byte[] bytes) {
        // Null or empty input returns an empty string without decoding.
        String data = "";

        if (bytes == null || bytes.length == 0) {
            return data;
        }

        int i = 0;
        // Keeps only the bytes before the first zero byte, and the copy leaves the caller's array
        // unchanged. Example: {0x41, 0x42, 0, 0} decodes as "AB".
        for (; i < bytes.length; i++) {// 0の部分はnullで埋められているので、その箇所をカット
            if (bytes[i] == 0) {
                bytes = Arrays.copyOfRange(bytes, 0, i);
                break;
            }
        }

        // The charset is named by a string, so the checked exception has to be caught; the
        // fallback decodes with the platform default charset.
        try {
            data = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.logPairMessage("DataConvert", "convertByteToString",
                    DebugLog.eLogKind.M, e.getMessage());
            data = new String(bytes, Charset.defaultCharset());
        }

        return data;
    }

    /**
     * long型の値をbyte配列に変換する
     * @param lValue 変換する値
     * @param byteOrder 変換後のバイトオーダー
     * @param offset 変換するバイト数(1～8)
     * @return byte配列に変換した値
     */
    public static byte[] longToBytes(long lValue, DataConvertByteOrder byteOrder, int offset) {
        // A byte count outside 1..8 returns null instead of throwing.
        if ((offset < 1) || (8 < offset)) {
            return null;
        }
        byte[] buff = new byte[offset];
        long shifter = lValue;
        // Fills the array big-endian: index offset-1 gets the lowest byte and index 0 the byte
        // shifted by 8*(offset-1); bytes above offset are dropped. Example: 0x0102 with offset 2
        // gives {0x01, 0x02}, reversed to {0x02, 0x01} for little-endian.
        for (int i = offset; i > 0; --i) {
            buff[i-1] = (byte) ((shifter >>> 8*(offset-i)) & 0xffL);
        }
        if(byteOrder == DataConvertByteOrder.LITTLE_ENDIAN) {
            return DataConvert.reverseBytes(buff);
        }
        return buff;
    }

    /**
     * hex文字列をバイト列に変換
     * @param hex hex文字列
     * @return バイト列
     */
    public static byte[] hexStringToBytes(String hex) {
        // Null returns an empty array. Each character pair becomes one byte, so "0aff" yields
        // {0x0A, 0xFF}; an odd trailing character is ignored, and a non-hex pair throws
        // NumberFormatException.
        if(hex == null) return new byte[0];
        byte[] bytes = new byte[hex.length()/2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte)Integer.parseInt(hex.substring(i*2, (i+1)*2),16);
        }
        return bytes;
    }

    /**
     * 配列の要素の順番を逆にする
     * @param data 元の配列
     * @return 逆順にした配列
     */
    public static byte[] reverseBytes(byte[] data) {
        // Returns a new array and leaves the input unchanged; null input is logged and returned as
        // null.
        if (null == data) {
            LogUtils.logPairMessage("DataConvert", "reverseByteArray",
                    DebugLog.eLogKind.M, "data is null");
            return null;
        }
        byte[] revData = new byte[data.length];
        System.arraycopy(data, 0, revData, 0, data.length);

        for(int i = 0;i < data.length;i++) {
            revData[i] = data[data.length-1-i];
        }
        return revData;
    }


 }
