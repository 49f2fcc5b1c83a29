/*
 * Decodes two-byte values from a byte array, skipping the first four bytes, and returns at most 35
 * of them. A null array gives an empty result.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.ArrayList;
import java.util.List;

public class ByteArrayParser {
    /**
     * 解析字节形式的数据
     *
     * @param bytes 待解析数据
     */
    public static long[] parseLongs(byte[] bytes) {
        if (bytes == null) return new long[0];
        List<Long> longList = new ArrayList<>();
        // A trailing odd byte is dropped: for example, 10 bytes yield three values, read from
        // indices 4, 6 and 8.
        for (int i = 4; i + 1 < bytes.length; i += 2) {
            byte[] dataBt = new byte[]{bytes[i], bytes[i + 1]};
            long data = ByteUtil.readLong(dataBt, 0, true);
            longList.add(data);
            if (longList.size() >= 35) break;
        }
        return longList.stream().mapToLong(Long::longValue).toArray();
    }
}
