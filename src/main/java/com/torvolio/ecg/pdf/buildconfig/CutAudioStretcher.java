/*
 * Fills the output buffer from the front of the input and discards the leftover input instead of
 * resampling it.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.otaliastudios.transcoder.stretch.AudioStretcher;
import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * AudioStretcher that cuts off the bits instead of stretching.
 */
public class CutAudioStretcher implements AudioStretcher {

    @Override
    public void stretch(@NonNull ShortBuffer inBuffer, @NonNull ShortBuffer outBuffer, int channels) {
        // Input with fewer samples than the output cannot be cut down to fit.
        if (inBuffer.remaining() < outBuffer.remaining()) {
            throw new IllegalArgumentException("Illegal use of CutAudioStretcher");
        }

        // With 100 input and 80 output shorts remaining, extra is 20, so put copies exactly 80.
        int extra = inBuffer.remaining() - outBuffer.remaining();
        ((Buffer) inBuffer).limit(inBuffer.limit() - extra);
        outBuffer.put(inBuffer);
        ((Buffer) inBuffer).limit(inBuffer.limit() + extra);
        ((Buffer) inBuffer).position(inBuffer.limit());
    }
}
