/*
 * Upsamples 16-bit mono or stereo PCM by spreading duplicated frames among the input frames, with
 * no filtering. It computes how many extra frames the target rate needs. It then repeatedly
 * chooses between copying the next input frame and repeating the last written frame, taking
 * whichever has the larger remaining fraction. Input frames left after that loop are copied
 * straight through.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.otaliastudios.transcoder.resample.AudioResampler;
import androidx.annotation.NonNull;

import java.nio.ShortBuffer;

/**
 * A resampler that only upsamples. It doesn't apply any filtering to the data except for adding
 * the extra samples necessary to match the target sampling rate.
 */
public class UpsampleAudioResampler implements AudioResampler {
    @Override
    public void resample(@NonNull ShortBuffer in, int originalSampleRate, @NonNull ShortBuffer out, int targetSampleRate, int channelCount) {
        if (originalSampleRate > targetSampleRate) {
            throw new IllegalArgumentException("Illegal use of UpsampleAudioResampler");
        }

        if (channelCount != 1 && channelCount != 2) {
            throw new IllegalArgumentException("Illegal use of UpsampleAudioResampler. Channels:" + channelCount);
        }

        // Counts frames, not shorts: 6 remaining shorts in stereo give 3 frames.
        int totalSamplesIn = in.remaining() / channelCount;
        final double sampleRatio = (double) targetSampleRate / originalSampleRate;
        // Example: 3 frames from 22050 to 44100 Hz give a ratio of 2.0, 6 output frames and 3
        // extra.
        int totalSamplesOut = (int) Math.ceil(totalSamplesIn * sampleRatio);
        int extraSamples = totalSamplesOut - totalSamplesIn;
        // Both fractions start at 1.0, so the first pass writes a real frame before any duplicate
        // reads back from out. With equal rates, extraSamples is 0 and the first loop is skipped.
        float ratio = sampleRatio(totalSamplesIn, totalSamplesIn);

        float phantomRatio = sampleRatio(extraSamples, extraSamples);

        int remainingSamplesIn = totalSamplesIn;
        int remainingExtraSamples = extraSamples;
        while (remainingSamplesIn > 0 && remainingExtraSamples > 0) {
            // Trace for the example: real (ratio 2/3), duplicate (phantom 2/3), real (ratio 1/3),
            // duplicate, and so on, alternating.
            if (ratio >= phantomRatio) {
                out.put(in.get());
                if (channelCount == 2) {
                    out.put(in.get());
                }
                ratio = sampleRatio(--remainingSamplesIn, totalSamplesIn);
            } else {
                out.put(previousSample(out, in, 1, channelCount));
                if (channelCount == 2) {
                    out.put(previousSample(out, in, 2, channelCount));
                }
                phantomRatio = sampleRatio(--remainingExtraSamples, extraSamples);
            }
        }
        while (remainingSamplesIn > 0) {
            out.put(in.get());
            if (channelCount == 2) {
                out.put(in.get());
            }
            remainingSamplesIn--;
        }
    }

    /**
     * Going back channelCount shorts from out's position lands on the same channel of the last
     * written frame. In stereo, the left duplicate reads two back, and after it is written the
     * right duplicate reads two back again.
     */
    private static short previousSample(@NonNull ShortBuffer out, @NonNull ShortBuffer in, int channel, int channelCount) {
        return out.get(out.position() - channelCount);
    }

    private static float sampleRatio(int sampleCount, int totalSamples) {
        return (float) sampleCount / totalSamples;
    }
}
