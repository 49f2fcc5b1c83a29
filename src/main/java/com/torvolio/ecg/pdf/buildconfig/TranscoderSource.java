/*
 * Defines a media source that is read one track at a time for transcoding. A caller selects a
 * track by TrackType, can query its format, and reads samples into a SampleBuffer through
 * readSample. isDrained reports when the data is used up. Seeking and the first and last
 * timestamps are in microseconds, and tracks and the source each have their own release call.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.media.MediaFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.otaliastudios.transcoder.common.TrackType;

import java.nio.ByteBuffer;

/**
 * 为转码提供按轨道读取的媒体数据源。
 */
public interface TranscoderSource {

    /**
     * 读取一个样本到给定的缓冲区。
     */
    void readSample(@NonNull SampleBuffer buffer);

    /**
     * 选择指定类型的轨道以读取。
     */
    void selectTrack(@NonNull TrackType type);

    /**
     * 释放指定类型的轨道。
     */
    void releaseTrack(@NonNull TrackType type);

    /**
     * 查询该源是否具有指定类型的轨道。
     */
    boolean hasTrack(@NonNull TrackType type);

    /**
     * 查询指定类型的轨道格式，
     * 或{@code null}
     */
    @Nullable
    MediaFormat getTrackFormat(@NonNull TrackType type);

    /**
     * 查询此源记录的位置，
     * 或{@code null}。
     */
    @Nullable
    double[] getLocation();

    /**
     * 查询此源的方向。
     */
    int getOrientation();

    /**
     * 跳转到指定时间，返回实际到达的时间。
     */
    long seekTo(long desiredTimeUs);

    /**
     * 返回第一个timeUs。
     */
    long getFirstTimestampUs();

    /**
     * 返回最后一个timeUs。
     */
    long getLastTimestampUs();

    /**
     * 数据是否已读完。
     */
    boolean isDrained();

    /**
     * 释放此源。
     */
    void release();

    /**
     * Mutable holder that readSample fills: the sample bytes in buffer, their size, the time in
     * microseconds and a key frame flag.
     */
    class SampleBuffer {
        public boolean isKeyFrame;
        public long timeUs;
        public int size;
        public ByteBuffer buffer;
    }
}
