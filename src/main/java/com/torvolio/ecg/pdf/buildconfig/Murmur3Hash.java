/*
 * Computes a 32-bit Murmur3-style hash of length bytes of data starting at offset, with the given
 * seed; the caller must keep offset plus length within the array.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.gms.common.annotation.KeepForSdk;
import androidx.annotation.NonNull;

@KeepForSdk
public class Murmur3Hash {

    @KeepForSdk
    public static int murmurHash32(@NonNull byte[] data, int offset, int length, int seed) {
        int c1 = 0xcc9e2d51;
        int c2 = 0x1b873593;
        int r1 = 15;
        int r2 = 13;
        int m = 5;
        int n = 0xe6546b64;

        int hash = seed;
        // Bytes are consumed as little-endian 4-byte blocks; for length 7 there is one block and 3
        // tail bytes.
        int numBlocks = length >> 2;

        for (int i = 0; i < numBlocks; i++) {
            int k = (data[offset + i * 4] & 0xFF) |
                    ((data[offset + i * 4 + 1] & 0xFF) << 8) |
                    ((data[offset + i * 4 + 2] & 0xFF) << 16) |
                    (data[offset + i * 4 + 3] << 24);

            k *= c1;
            k = (k << r1) | (k >>> (32 - r1));
            k *= c2;
            hash ^= k;

            hash = ((hash << r2) | (hash >>> (32 - r2))) * m + n;
        }

        int remaining = length & 3;
        int k1 = 0;
        // The cases fall through, so a 3-byte tail mixes all three bytes; length 0 skips both
        // blocks and tail and only finalizes the seed.
        switch (remaining) {
            case 3:
                k1 |= (data[offset + numBlocks * 4 + 2] & 0xFF) << 16;
            case 2:
                k1 |= (data[offset + numBlocks * 4 + 1] & 0xFF) << 8;
            case 1:
                k1 |= (data[offset + numBlocks * 4] & 0xFF);
                k1 *= c1;
                k1 = (k1 << r1) | (k1 >>> (32 - r1));
                k1 *= c2;
                hash ^= k1;
        }

        hash ^= length;

        // The final xor-shift and multiply rounds spread every input bit across the whole result.
        hash ^= hash >>> 16;
        hash *= 0x85ebca6b;
        hash ^= hash >>> 13;
        hash *= 0xc2b2ae35;
        hash ^= hash >>> 16;

        return hash;
    }

    private Murmur3Hash() {
        // 工具类
    }
}
