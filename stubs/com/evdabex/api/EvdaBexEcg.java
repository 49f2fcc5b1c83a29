// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): one recorded ECG. Its samples
// live in files (raw and enhanced); see EcgSamples for their format.
package com.evdabex.api;

import java.io.File;
import java.io.Serializable;

public class EvdaBexEcg implements Serializable {
    private String uuid;
    private File filesDirectory;
    private String rawAtcPath;
    private String enhancedAtcPath;
    private long recordedAtMs;
    private long durationMs;
    private RecordingDeviceInfo deviceInfo;
    private RecordingConfiguration recordingConfiguration;
    private EcgEvaluation ecgEvaluation;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public File getFilesDirectory() {
        return filesDirectory;
    }

    public void setFilesDirectory(File filesDirectory) {
        this.filesDirectory = filesDirectory;
    }

    public String getRawAtcPath() {
        return rawAtcPath;
    }

    public void setRawAtcPath(String rawAtcPath) {
        this.rawAtcPath = rawAtcPath;
    }

    public String getEnhancedAtcPath() {
        return enhancedAtcPath;
    }

    public void setEnhancedAtcPath(String enhancedAtcPath) {
        this.enhancedAtcPath = enhancedAtcPath;
    }

    public long getRecordedAtMs() {
        return recordedAtMs;
    }

    public void setRecordedAtMs(long recordedAtMs) {
        this.recordedAtMs = recordedAtMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setDeviceInfo(RecordingDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public RecordingConfiguration getRecordingConfiguration() {
        return recordingConfiguration;
    }

    public void setRecordingConfiguration(RecordingConfiguration recordingConfiguration) {
        this.recordingConfiguration = recordingConfiguration;
    }

    public EcgEvaluation getEcgEvaluation() {
        return ecgEvaluation;
    }

    public void setEcgEvaluation(EcgEvaluation ecgEvaluation) {
        this.ecgEvaluation = ecgEvaluation;
    }

    @Override
    public String toString() {
        return "EvdaBexEcg{uuid=" + uuid + ", recordedAtMs=" + recordedAtMs + ", durationMs=" + durationMs
                + ", rawAtcPath=" + rawAtcPath + ", evaluation=" + ecgEvaluation + "}";
    }
}
