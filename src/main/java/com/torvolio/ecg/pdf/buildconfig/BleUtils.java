/*
 * Static helpers for decoding Bluetooth LE scan records and sensor payloads: byte, bit and hex
 * string conversions, little-endian field readers, and a parser that turns a bit string into
 * twelve 12-bit samples scaled by convertRawToMv. getSn and getPatchType both start from
 * ManufacturerDataParser output turned into hex, branch on its prefix, and fall back to fixed
 * offsets in the raw scan record. No state is held. The string parsers catch and print exceptions
 * and return NaN or 0, while the fixed-offset readers throw on short arrays.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.text.TextUtils;
import android.util.Log;

import com.torvolio.ecgpatch.connector.utils.PatchType;
import com.ixlevia.ble.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class BleUtils {

    /**
     * Each sample is 12 bits wide, and parseFloatList also reads this many samples, so one packet
     * covers 144 bits after DATA_OFFSET.
     */
    private static final int VALUE_LENGTH = 12;

    //数据起始位置
    private static final int DATA_OFFSET = 16;


    /**
     * Returns a new reversed copy and leaves the input untouched: {1, 2, 3} gives {3, 2, 1}.
     */
    public static byte[] reverseBytes(byte[] bytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[bytes.length - i - 1];
        }
        return result;
    }

    /**
     * 将字符串倒过来
     */
    private static String reverseString(String originalStr) {
        //如果字符串为 null
        if (TextUtils.isEmpty(originalStr)) {
            // Null and empty input both come back as an empty string, so the reversal never sees
            // null.
            return "";
        }
        char[] array = originalStr.toCharArray();
        reverseChars(array, 0, originalStr.length());
        return new String(array);
    }

    /**
     * 反转字符 二分法
     *
     * @param array 字符串char 数组
     * @param begin 开始
     * @param end   结束
     */
    private static void reverseChars(char[] array, int begin, int end) {
        char temp;
        // Swaps pairs from both ends of [begin, end); with an odd length the middle char stays
        // put, so "abc" becomes "cba".
        int len = (end - begin) / 2;
        for (int i = 0; i < len; i++) {
            temp = array[begin + i];
            array[begin + i] = array[end - i - 1];
            array[end - i - 1] = temp;
        }
    }


    /**
     * Reads only bytes[0] and bytes[1] as an unsigned little-endian value; the zeroed pad bytes
     * add nothing, so {0x34, 0x12} gives 0x1234 = 4660. Arrays shorter than two bytes throw.
     */
    public static int bytesToInt24(byte[] bytes) {
        byte[] padded = new byte[4];
        padded[0] = bytes[0];
        padded[1] = bytes[1];
        padded[2] = 0;
        padded[3] = 0;
        //小端模式
        return (padded[0] & 0xFF) |
                ((padded[1] << 8) & 0xFF00) |
                ((padded[2] << 24) >>> 8) |
                (padded[3] << 24);
    }

    public static String toBinaryString(byte[] bs) {
        String bits = "";
        for (byte b : bs) {
            // Adding 0x100 forces a 9-digit binary string, which substring(1) trims to exactly 8
            // bits, most significant first: 0x05 gives "00000101".
            bits = bits + Integer.toBinaryString((b & 0xFF) + 0x100).substring(1);
        }
        return bits;
    }

    /**
     * 状态字节的低3位中任一位为1时返回true
     */
    public static boolean hasLowStatusBits(byte[] status) {
        if (status == null || status.length != 2) {
            throw new IllegalArgumentException("Status array must be exactly 2 bytes long");
        }
        // Only status[0] is examined; status[1] is checked for length but never read.
        boolean bit0 = (status[0] & 1) != 0;
        boolean bit1 = (status[0] & 2) != 0;
        boolean bit2 = (status[0] & 4) != 0;
        return bit0 || bit1 || bit2;
    }

    /**
     * 状态值转为16位二进制字符串
     */
    public static String statusToBinaryString(byte[] status) {
        short value = parseStatus(status);
        StringBuilder builder = new StringBuilder();
        // Emits bits 15 down to 0, so the string is most significant first: {0x01, 0x80} gives
        // "1000000000000001".
        for (int i = 15; i >= 0; i--) {
            builder.append(value >> i & 1);
        }
        return builder.toString();
    }

    /**
     * 两字节状态值(小端)转为short
     */
    public static short parseStatus(byte[] status) {
        if (status == null || status.length != 2) {
            throw new IllegalArgumentException("Status array must be exactly 2 bytes long");
        }
        int low = status[0] & 0xFF;
        // status[1] supplies the high byte and status[0], masked to unsigned, the low byte: {0x01,
        // 0x80} gives 0x8001, which as a short is -32767.
        return (short) (status[1] << 8 | low);
    }

    public static void reverseInPlace(byte[] bytes) {
        // Halving the length means an odd-length array keeps its middle element in place.
        final int length = bytes.length / 2;
        for (int i = 0; i < length; i++) {
            byte tmp = bytes[bytes.length - i - 1];
            bytes[bytes.length - i - 1] = bytes[i];
            bytes[i] = tmp;
        }
    }

    public static String byteToBinaryString(byte n) {
        String binary = "";
        // Masking with 1 after each shift makes the sign extension of negative bytes harmless:
        // (byte) 0x81 gives "10000001".
        binary += (n >> 7 & 1);
        binary += (n >> 6 & 1);
        binary += (n >> 5 & 1);
        binary += (n >> 4 & 1);
        binary += (n >> 3 & 1);
        binary += (n >> 2 & 1);
        binary += (n >> 1 & 1);
        binary += (n >> 0 & 1);
        return binary;
    }

    /**
     * 获取状态值
     */
    public static int getStatusBits(byte[] scan_record_data) {
        byte[] statusBytes = new byte[1];
        // Needs at least 14 bytes; a shorter record makes arraycopy throw instead of returning a
        // default.
        System.arraycopy(scan_record_data, 13, statusBytes, 0, 1);//目标数据起始点13 开始1个字节 ,字节填充
        // Bit 7 is dropped, so the result lies in 0..127.
        return (statusBytes[0] & 0x7F);//取出低7位
    }

    /**
     * 获取第几位的值
     */
    public static boolean isBitSet(byte value, int pos) {
        // pos counts from the least significant bit, so isBitSet(0x04, 2) is true.
        return (value & (1 << pos)) != 0;
    }

    /**
     * 切换位字节
     */
    public static byte[] toBitArray(byte b) {
        byte[] array = new byte[8];
        // Fills from the last slot backwards, so index 0 holds the most significant bit: 0x05
        // gives {0,0,0,0,0,1,0,1}.
        for (int i = array.length - 1; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    /**
     * 获取计数器
     */
    public static int getCounter(byte[] scan_record_data) {
        byte[] statusBytes = new byte[1];
        System.arraycopy(scan_record_data, 14, statusBytes, 0, 1);//目标数据起始点14 开始1个字节 ,字节填充
        // Byte 14 is read unsigned, giving 0..255; the record needs at least 15 bytes.
        return statusBytes[0] & 0xFF;
    }

    /**
     * 解析12个有效数据
     */
    public static List<Float> parseFloatList(String bits) {
        // Always returns 12 entries; a sample whose bits are missing from a short string becomes
        // NaN rather than shortening the list.
        List<Float> list = new ArrayList<>(VALUE_LENGTH);
        for (int i = 0; i < VALUE_LENGTH; i++) {
            Float value = parseFloatAt(bits, i);
            list.add(value);
        }
        return list;
    }

    /**
     * 解析第index个有效数据
     */
    private static float parseFloatAt(String bits, int index) {
        // Sample i covers bits [16 + 12i, 28 + 12i); the last sample ends at bit 160, so a full
        // list needs 20 bytes of input as rendered by toBinaryString.
        int start = DATA_OFFSET + index * VALUE_LENGTH;
        int end = DATA_OFFSET + (index + 1) * VALUE_LENGTH;
        float value = Float.NaN;
        try {
            String substring = bits.substring(start, end);
            // Reversal makes the first bit of the slot the least significant, so a slot of
            // "100000000000" parses to 1, and convertRawToMv(1) is about -6.345.
            String reverse = reverseString(substring);
            int data = parseBinaryString(reverse);
            value = convertRawToMv(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    private static int parseBinaryString(String bits) {
        int data = 0;
        try {
            // Input that is not binary yields 0 after the stack trace, so bad data looks the same
            // as a raw zero.
            data = Integer.parseInt("" + bits, 2);
            //要转换的二进制串
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return data;
    }

    private static float convertRawToMv(int data) {
        float result;
        // Scales the raw count, then offsets and multiplies: raw 0 gives -6.35 and raw 4095 about
        // 15.14.
        result = data * 4.3f / 4096;
        result = result - 1.27f;
        result = result * 5;
        return result;
    }

    private static double parseHighPart(String bits) {
        double part = 0;
        try {
            // Bits 8..15 are the second byte when the string comes from toBinaryString.
            String substring = bits.substring(8, 16);
            part = parseBinaryString(substring);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return part;
    }

    private static double parseLowPart(String bits) {
        int part = 0;
        try {
            // Bits 0..7 are the first byte.
            String substring = bits.substring(0, 8);
            part = parseBinaryString(substring);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return part;
    }

    /**
     * bytes to String
     */
    public static String bytesToString(byte[] datas) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte data : datas) {
            byte[] bytes = new byte[1];
            bytes[0] = data;
            // Each byte is decoded alone with the platform default charset, so multi-byte
            // characters are not reassembled.
            String s = new String(bytes);
            stringBuilder.append(s);
        }
        return stringBuilder.toString();
    }

    /**
     * byte[] to String
     */
    public static String toHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null, not an empty string; getSn and getPatchType test the
        // result with TextUtils.isEmpty.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            String hv = Integer.toHexString(src[i] & 0xFF);
            // Pads single-digit values so every byte yields two lowercase hex digits: 0x0A gives
            // "0a".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static byte[] reverseByteOrder(byte[] bytes){
        int length = bytes.length;
        byte[] reverseBytes = new byte[length];
        int x=0;
        while(x<length){
            // Fills a fresh array from the end; the input is not modified.
            reverseBytes[x] = bytes[length-x-1];
            x++;
        }
        return reverseBytes;
    }

    public static byte[] hexToBytes(String hex){
        if (hex == null || hex.equals("")) {
            return null;
        }
        hex = hex.toUpperCase();
        // Integer division drops an odd trailing character, so "ABC" decodes only "AB".
        int length = hex.length()/2;
        char[] hexChars = hex.toCharArray();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            bytes[i] = (byte) (hexCharToNibble(hexChars[pos]) << 4 | hexCharToNibble(hexChars[pos+1]));
        }
        return bytes;
    }

    private static byte hexCharToNibble(char c) {
        // The index of c in the digit string equals its nibble value, which is why the input is
        // uppercased first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 透传数据将16进制广播代码转为double类型
     */
    public static double decodeValue(byte[] bytes) {
        String allData = toBinaryString(bytes);
        double value;

        // Treats the first byte as low and the second as high, both unsigned: {0x10, 0x02} gives
        // 16 + 2*256 = 528. Missing bytes count as 0 because the part parsers catch the substring
        // failure.
        value = parseLowPart(allData) + parseHighPart(allData) * 256;

        return value;
    }

    /**
     * 广播中取出明码 Sn
     */
    public static String getSn(byte[] scanRecord) {
        ManufacturerDataParser.Result manufacturerSpecificData = ManufacturerDataParser.parse(scanRecord);
        byte[] manufacturerData = manufacturerSpecificData.getData();
        String manufacturerDataHex = BleUtils.toHexString(manufacturerData);
        Logger.w("getSn getManufacturerData=="+manufacturerDataHex);
        Log.w("BleUtils_DIAG", "scanRecord=" + BleUtils.toHexString(scanRecord) + " manufacturerData=" + manufacturerDataHex);
        String serialNumber;
        // A null or empty manufacturer payload turns into a null hex string, so it falls through
        // to the fixed-offset branch.
        if (!TextUtils.isEmpty(manufacturerDataHex) && manufacturerDataHex.startsWith(MANUFACTURER_P01M01)) { // 0310开头，表示为P01M01
            Logger.w("getSn p01m01:", manufacturerDataHex);
            byte[] manufacturerDataBytes = manufacturerSpecificData.getData();
            serialNumber = "";
            // 18 bytes hold the 2 version bytes plus a 16-byte SN, and 17 bytes yield a 15-byte
            // SN; anything shorter leaves the empty string.
            if (manufacturerDataBytes.length >= 18) {
                // 数据开头有两字节协议版本号
                byte[] snBytes = new byte[16];
                System.arraycopy(manufacturerDataBytes, 2, snBytes, 0, snBytes.length);

                try {
                    serialNumber = new String(snBytes, "UTF-8");
                    Logger.w("getSn p01m01 sn:", serialNumber);
                } catch (Exception e) {
                    Logger.e("getSn p01m01",e);
                }
            }else if (manufacturerDataBytes.length >= 17){
                // 只取15字节SN
                byte[] snBytes = new byte[15];
                System.arraycopy(manufacturerDataBytes, 2, snBytes, 0, snBytes.length);

                try {
                    serialNumber = new String(snBytes, "UTF-8");
                    Logger.w("getSn p01m01 sn:", serialNumber);
                } catch (Exception e) {
                    Logger.e("getSn p01m01",e);
                }
            }
        } else {
            // 从第15个字节起取15个字节代表SN
            byte[] snBytes = new byte[15];
            // Reads the raw scan record, not the manufacturer payload; this copy sits outside the
            // try, so a record shorter than 30 bytes throws.
            System.arraycopy(scanRecord, 15, snBytes, 0, 15);
            try {
                serialNumber = new String(snBytes, "UTF-8");
            } catch (Exception e) {
                serialNumber = "";
                Logger.e("P12 getSn",e);
            }
        }
        return serialNumber;
    }

    /**
     * P01M01的0310开头，表示为P01M01
     */
    public static final String MANUFACTURER_P01M01 = "0310";

    /**
     * 广播中manufacture id
     */
    public static final String MANUFACTURER_P12 = "06";

    /**
     * 广播中类型 P03
     */
    public static final int PATCH_P03_TYPE_CODE = 6;

    public static final String TAG_03 = "03";
    public static final String TAG_04 = "04";

    /**
     * 获取 patch type
     */
    public static PatchType getPatchType(byte[] scanRecord) {
        ManufacturerDataParser.Result manufactureData = ManufacturerDataParser.parse(scanRecord);
        byte[] manufactureBytes = manufactureData.getData();
        String manufacturerDataHex = BleUtils.toHexString(manufactureBytes);
        Logger.w("getPatchType getManufacturerData==", manufacturerDataHex);
        // Prefixes are tested on the hex form of the manufacturer payload; "0310" and "06" cannot
        // both match, so the order of these two checks changes nothing.
        if (!TextUtils.isEmpty(manufacturerDataHex) && manufacturerDataHex.startsWith(MANUFACTURER_P01M01)) { // 0310 开头，表示为P01M01
            Logger.w("getPatchType getPatchType" ,MANUFACTURER_P01M01);
            return PatchType.PATCH_P01M01;
        } else if (!TextUtils.isEmpty(manufacturerDataHex) && manufacturerDataHex.startsWith(MANUFACTURER_P12)) { // 06 开头，表示为P12
            Logger.w("getPatchType getPatchType" ,MANUFACTURER_P12);
            return PatchType.PATCH_P12;
        } else {
            String scanRecordHex = BleUtils.toHexString(scanRecord);
            Logger.w("getPatchType hex==", scanRecordHex);

            // Hex characters 10..11 are scan record byte 5; a record under 6 bytes makes substring
            // throw.
            String broadcastTag = scanRecordHex.substring(10, 12);
            Logger.w("getPatchType broadcastTag===", broadcastTag);

            if (broadcastTag.equalsIgnoreCase(TAG_03) || broadcastTag.equalsIgnoreCase("13")) {
                return PatchType.PATCH_P01;
            } else if (broadcastTag.equalsIgnoreCase(TAG_04) || broadcastTag.equalsIgnoreCase("14")) {
                return PatchType.PATCH_P02;
            } else {
                // 6 equals PATCH_P03_TYPE_CODE; a record matching no rule falls through to
                // PATCH_P01 below.
                if (scanRecord[2] == 6) {
                    return PatchType.PATCH_P03;
                }
            }
        }
        return PatchType.PATCH_P01;
    }

}
