/*
 * Shared pieces of the ChaCha20 block function. initState puts the constant words and the key
 * words into a 16-word state, and runRounds then mixes that state in place by calling
 * quarterRound. toIntArray turns little-endian bytes into words and is how the constant table is
 * built. The class is a static holder with a private constructor.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

final class ChaCha20Core {
    static final int BLOCK_SIZE = 64;
    // "expand 32-byte k" in ASCII
    private static final int[] CONSTANTS = toIntArray(new byte[]{101, 120, 112, 97, 110, 100, 32, 51, 50, 45, 98, 121, 116, 101, 32, 107});
    static final int KEY_SIZE = 32;
    static final int KEY_WORDS = 8;
    static final int STATE_WORDS = 16;

    /**
     * Mutates x in place; the add-xor-rotate steps with distances 16, 12, 8 and 7 must keep this
     * order, because each step uses the word the previous one changed.
     */
    static void quarterRound(int[] x, int a, int b, int c, int d) {
        x[a] = x[a] + x[b];
        x[d] = rotateLeft(x[d] ^ x[a], 16);
        x[c] = x[c] + x[d];
        x[b] = rotateLeft(x[b] ^ x[c], 12);
        x[a] = x[a] + x[b];
        x[d] = rotateLeft(x[d] ^ x[a], 8);
        x[c] = x[c] + x[d];
        x[b] = rotateLeft(x[b] ^ x[c], 7);
    }

    private static int rotateLeft(int value, int distance) {
        // Java masks an int shift count to five bits, so -distance acts as 32 - distance; distance
        // 8 gives value << 8 | value >>> 24.
        return (value << distance) | (value >>> (-distance));
    }

    /**
     * Constants go into words 0–3 and the first eight key words into 4–11; words 12–15 keep
     * whatever the caller set. The key must hold at least 8 words.
     */
    static void initState(int[] state, final int[] key) {
        System.arraycopy(CONSTANTS, 0, state, 0, CONSTANTS.length);
        System.arraycopy(key, 0, state, CONSTANTS.length, KEY_WORDS);
    }

    static void runRounds(final int[] state) {
        // Ten passes of four column and four diagonal quarter rounds make the standard 20 rounds.
        for (int i = 0; i < 10; i++) {
            quarterRound(state, 0, 4, 8, 12);
            quarterRound(state, 1, 5, 9, 13);
            quarterRound(state, 2, 6, 10, 14);
            quarterRound(state, 3, 7, 11, 15);
            quarterRound(state, 0, 5, 10, 15);
            quarterRound(state, 1, 6, 11, 12);
            quarterRound(state, 2, 7, 8, 13);
            quarterRound(state, 3, 4, 9, 14);
        }
    }

    static int[] toIntArray(final byte[] input) {
        // Only whole 4-byte groups become words: 16 bytes give 4 words, and up to three trailing
        // bytes are dropped.
        IntBuffer intBuffer = ByteBuffer.wrap(input).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        int[] words = new int[intBuffer.remaining()];
        intBuffer.get(words);
        return words;
    }

    private ChaCha20Core() {
    }
}
