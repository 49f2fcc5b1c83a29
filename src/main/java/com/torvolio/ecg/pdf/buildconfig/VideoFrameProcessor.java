package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.exoplayer2.util.Effect;
import com.google.android.exoplayer2.util.DebugViewProvider;
import com.google.android.exoplayer2.video.ColorInfo;
import com.google.android.exoplayer2.util.SurfaceInfo;
import com.google.android.exoplayer2.util.FrameInfo;
import android.content.Context;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.util.VideoFrameProcessingException;

import java.util.List;

/**
 * Processes input frames and passes them on to an optional output surface.
 */
public interface VideoFrameProcessor {

    /** A factory for {@link VideoFrameProcessor} instances. */
    interface Factory {
        /**
         * Creates a new {@link VideoFrameProcessor} instance.
         *
         * @return A new instance.
         * @throws FrameProcessingException If a problem occurs while creating the {@link
         *     VideoFrameProcessor}.
         */
        VideoFrameProcessor create(
                Context context,
                Listener listener,
                List<Effect> effects,
                DebugViewProvider debugViewProvider,
                ColorInfo colorInfo,
                boolean releaseFramesAutomatically)
                throws VideoFrameProcessingException;
    }

    /** Listener for video frame processing events. */
    interface Listener {

        /**
         * Called when the output size changes.
         *
         * @param width The new output width.
         * @param height The new output height.
         */
        void onOutputSizeChanged(int width, int height);

        /**
         * Called when an output frame is available.
         *
         * @param presentationTimeUs The presentation time of the frame.
         */
        void onOutputFrameAvailable(long presentationTimeUs);

        /** Called when an exception occurs during frame processing. */
        void onError(VideoFrameProcessingException exception);

        /** Called after the {@link VideoFrameProcessor} has produced its final output frame. */
        void onEnded();
    }

    /**
     * Sentinel timestamp of -1. It must differ from END_OF_STREAM_TIMESTAMP so the two cases are
     * never confused.
     */
    long NO_TIMESTAMP = -1;

    /**
     * Sentinel for the end of the stream. Units differ in this interface: listener times are in
     * microseconds, and renderOutputFrame takes nanoseconds.
     */
    long END_OF_STREAM_TIMESTAMP = -2;

    /**
     * Sets the output surface, which may be {@code null}.
     *
     * @param outputSurface The surface to which the {@link VideoFrameProcessor} outputs.
     */
    void setOutputSurface(@Nullable SurfaceInfo outputSurface);

    /**
     * Sets information about the upcoming input frames.
     *
     * @param frameInfo The input frame information.
     */
    void setInputFrameInfo(FrameInfo frameInfo);

    /**
     * Returns the number of input frames that have not been fully processed yet.
     */
    int getPendingInputCount();

    /**
     * Returns the input {@link Surface}, where {@link VideoFrameProcessor} consumes input frames
     * from.
     */
    Surface getInputSurface();

    /**
     * Informs the {@code VideoFrameProcessor} that the input has ended.
     */
    void signalEndOfInput();

    /**
     * Flushes the {@code VideoFrameProcessor}.
     */
    void flush();

    /**
     * Renders the next output frame at the given time.
     */
    void renderOutputFrame(long renderTimeStampNs);

    /** Releases all resources. */
    void release();
}
