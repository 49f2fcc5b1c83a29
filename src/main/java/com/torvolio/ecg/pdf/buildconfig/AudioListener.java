/*
 * Callback interface whose only required method receives a CueGroup error; the deprecated cue-list
 * callback defaults to doing nothing.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import java.util.List;

public interface AudioListener {

    @Deprecated
    default void onAudioTracks(List<Cue> trackSelections){}

    void onAudioError(CueGroup error);
}
