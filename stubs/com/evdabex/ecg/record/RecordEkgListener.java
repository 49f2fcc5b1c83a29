// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): what the recording screen reports.
package com.evdabex.ecg.record;

import com.evdabex.api.EvdaBexEcg;
import com.evdabex.api.LeadConfiguration;

public interface RecordEkgListener {
    void onRecordCompleted(EvdaBexEcg recordingData);

    void onBPMUpdated(String bpm);

    void onLeadConfigUpdated(LeadConfiguration newConfiguration);

    void onChangeDevice();

    void onUserCancel();

    void onRecordSettings();

    void onRecordError(RecordingError error);
}
