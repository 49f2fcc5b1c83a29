// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): the recording session behind the
// recording screen and its error screens (restart, the selected device).
package com.evdabex.ecg.record;

import com.evdabex.api.EvdaBexDevice;

public class RecordingViewModel {
    public static class RecordingConfig {
        public final EvdaBexDevice selectedDevice;

        RecordingConfig(EvdaBexDevice selectedDevice) {
            this.selectedDevice = selectedDevice;
        }
    }

    private final RecordEkgFragment fragment;

    RecordingViewModel(RecordEkgFragment fragment) {
        this.fragment = fragment;
    }

    public void restart() {
        fragment.start();
    }

    public RecordingConfig getRecordingConfig() {
        return new RecordingConfig(fragment.getConfiguration().getDevice());
    }
}
