package com.torvolio.ecg.pdf.buildconfig;

import java.util.List;

/**
 * Only onAudioError must be implemented; onAudioTracks defaults to doing nothing.
 */
public interface AudioListener {

    @Deprecated
    default void onAudioTracks(List<TrackInfo> trackSelections){}

    void onAudioError(AudioError error);
}
