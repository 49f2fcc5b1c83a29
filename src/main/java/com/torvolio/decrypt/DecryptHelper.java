package com.torvolio.decrypt;

import com.torvolio.ecg.algorithm.bean.AlgorithmResult;
import com.torvolio.encrypt.EncryptHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Reads what EncryptHelper writes. Bytes that are not in that format (null, too short, another
 * magic, counts that don't fit) give an empty result: no source, filtered or peak data.
 */
public class DecryptHelper {

    public static AlgorithmResult decryptFilterData(byte[] bytes) {
        AlgorithmResult result = new AlgorithmResult();
        if (bytes == null || bytes.length < 20 + 16
                || !Arrays.equals(Arrays.copyOf(bytes, 4), EncryptHelper.MAGIC)) {
            return result;
        }
        try {
            byte[] plain = EncryptHelper.cipher(Cipher.DECRYPT_MODE, Arrays.copyOfRange(bytes, 4, 20))
                    .doFinal(bytes, 20, bytes.length - 20);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain));
            in.readInt();
            int sourceCount = in.readInt();
            int filterCount = in.readInt();
            int peakCount = in.readInt();
            long needed = 16L + 4L * sourceCount + 4L * Math.max(filterCount, 0) + 4L * peakCount;
            if (sourceCount < 0 || filterCount < -1 || peakCount < 0 || needed != plain.length) {
                return result;
            }
            List<Float> source = readFloats(in, sourceCount);
            List<Float> filter = filterCount < 0 ? source : readFloats(in, filterCount);
            List<Integer> peaks = new ArrayList<>(peakCount);
            for (int i = 0; i < peakCount; i++) {
                peaks.add(in.readInt());
            }
            result.setSourceDatas(source);
            result.setFilterDatas(filter);
            result.setPeaks(peaks);
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static List<Float> readFloats(DataInputStream in, int count) throws IOException {
        List<Float> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(in.readFloat());
        }
        return list;
    }
}
