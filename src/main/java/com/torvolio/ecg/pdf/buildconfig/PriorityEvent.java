/*
 * A track selection that always holds exactly one track of a TrackGroup. It reports fixed
 * selection data and a fixed reason, and it never changes its choice during playback.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import androidx.annotation.Nullable;

import java.util.List;

public final class PriorityEvent extends BaseTrackSelection {
    private final int index;
    @Nullable
    private final Object payload;

    public PriorityEvent(TrackGroup source, int channelId) {
        // Passes 0 for the priority argument.
        this(source, channelId, 0);
    }

    public PriorityEvent(TrackGroup source, int channelId, int priority) {
        // Defaults to a data index of 0 and no payload.
        this(source, channelId, priority, 0, null);
    }

    public PriorityEvent(TrackGroup source, int channelId, int priority, int dataIndex, @Nullable Object payload) {
        // The track array holds only channelId, so index 0 is the one selected position.
        super(source, new int[]{channelId}, priority);
        this.index = dataIndex;
        this.payload = payload;
    }

    @Override
    public int getSelectedIndex() {
        // Always 0, because the selection array has a single entry.
        return 0;
    }

    @Override
    @Nullable
    public Object getSelectionData() {
        return this.payload;
    }

    /**
     * Nothing is adapted here, so the selected track never changes.
     */
    @Override
    public void updateSelectedTrack(long startTime, long timestamp, long sampleRate, List<? extends MediaChunk> samples, MediaChunkIterator[] measurements) {
    }

    @Override
    public int getSelectionReason() {
        // Returns the dataIndex given at construction, so the reason comes from the caller.
        return this.index;
    }
}
