/*
 * Supplies a silent stereo 16-bit 44.1 kHz raw PCM track for the transcoder. Each readSample hands
 * out the same zeroed direct buffer as a full 8192-byte key frame, stamps it with the current
 * position, then advances the position by one frame duration. isDrained reports the end once the
 * position reaches the constructor's duration, which getFirstTimestampUs also returns. seekTo
 * moves the position directly, release rewinds it to zero, and only the AUDIO track exists.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.media.MediaFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.otaliastudios.transcoder.common.TrackType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Silent raw audio track that produces empty samples until the given duration is reached.
 */
public class SilentAudioSource implements TranscoderSource {
    private static final String TAG = "qo";
    private static final int SAMPLE_RATE = 44100;
    private static final int SAMPLE_BITS = 16;
    private static final int CHANNEL_COUNT = 2;
    /**
     * 2 channels × 16 bits × 44100 Hz gives 1,411,200 bits per second.
     */
    private static final int BITRATE = CHANNEL_COUNT * SAMPLE_BITS * SAMPLE_RATE;
    private static final int MAX_INPUT_SIZE = 1024 * 8;
    /**
     * Each 8192-byte buffer holds 8192 / (2 channels × 2 bytes) = 2048 sample frames.
     */
    private static final double SAMPLES_PER_FRAME = (double) MAX_INPUT_SIZE / (CHANNEL_COUNT * (SAMPLE_BITS / 8.0));
    private static final double FRAME_DURATION_SECONDS = SAMPLES_PER_FRAME / SAMPLE_RATE;
    /**
     * 2048 / 44100 is about 0.04644 s; the cast to long truncates 46439.9 µs to 46439.
     */
    private static final long FRAME_DURATION_US = (long) (1000000 * FRAME_DURATION_SECONDS);

    private final long durationUs; // In microseconds
    private long positionUs = 0;
    private final ByteBuffer buffer2;
    private final MediaFormat format;

    public SilentAudioSource(long durationUs) {
        this.durationUs = durationUs;
        // Allocated once and reused for every read; a new direct buffer is zero-filled and this
        // class never writes to it, so every sample is silence.
        this.buffer2 = ByteBuffer.allocateDirect(MAX_INPUT_SIZE).order(ByteOrder.nativeOrder());
        this.format = new MediaFormat();
        this.format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_RAW);
        this.format.setInteger(MediaFormat.KEY_BIT_RATE, BITRATE);
        this.format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT);
        this.format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_INPUT_SIZE);
        this.format.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
    }

    @Override
    public void readSample(@NonNull SampleBuffer sampleBuffer) {
        // clear resets position and limit, so the consumer again sees all 8192 bytes after it
        // consumed the previous read; the zeroed contents are untouched.
        this.buffer2.clear();
        sampleBuffer.buffer = this.buffer2;
        sampleBuffer.isKeyFrame = true;
        sampleBuffer.timeUs = positionUs;
        sampleBuffer.size = MAX_INPUT_SIZE;
        // Starting from 0, ten reads are stamped 0, 46439, … 417951, leaving the position at
        // 464390.
        positionUs += FRAME_DURATION_US;
    }

    @Override
    public long getFirstTimestampUs() {
        return durationUs;
    }

    @Override
    public long getLastTimestampUs() {
        return positionUs;
    }

    @Override
    public void selectTrack(@NonNull TrackType track) {
        // Ignore
    }

    @Override
    public int getOrientation() {
        return 0;
    }

    @Override
    public void releaseTrack(@NonNull TrackType track) {
        // Ignore
    }

    @Override
    public long seekTo(long desiredPositionUs) {
        positionUs = desiredPositionUs;
        return positionUs;
    }

    @Override
    public boolean isDrained() {
        // With a duration of 1,000,000 µs this turns true after 22 reads, since 21 × 46439 =
        // 975,219 is still short and 22 × 46439 = 1,021,658 is past it.
        return positionUs >= getFirstTimestampUs();
    }

    @Nullable
    @Override
    public MediaFormat getTrackFormat(@NonNull TrackType track) {
        return track == TrackType.AUDIO ? format : null;
    }

    @Override
    public boolean hasTrack(@NonNull TrackType track) {
        return track == TrackType.AUDIO;
    }

    @Nullable
    @Override
    public double[] getLocation() {
        return null;
    }

    @Override
    public void release() {
        this.positionUs = 0;
    }

}
