package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Event tied to exactly one channel, which is wrapped in a one-element array for the base class.
 */
public final class PriorityEvent extends BaseEvent {
    private final int index;
    @Nullable
    private final Object payload;

    public PriorityEvent(EventSource source, int channelId) {
        // Defaults are priority 0, data index 0 and no payload.
        this(source, channelId, 0);
    }

    public PriorityEvent(EventSource source, int channelId, int priority) {
        this(source, channelId, priority, 0, null);
    }

    public PriorityEvent(EventSource source, int channelId, int priority, int dataIndex, @Nullable Object payload) {
        super(source, new int[]{channelId}, priority);
        this.index = dataIndex;
        this.payload = payload;
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    @Nullable
    public Object getPayload() {
        return this.payload;
    }

    @Override
    public void onSample(long startTime, long timestamp, long sampleRate, List<? extends Sample> samples, SampleValue[] measurements) {
    }

    @Override
    public int getIndex() {
        return this.index;
    }
}
