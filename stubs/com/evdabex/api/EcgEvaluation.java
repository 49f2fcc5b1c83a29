// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): the analysis of one ECG.
package com.evdabex.api;

import java.io.Serializable;

public class EcgEvaluation implements Serializable {
    private String kaiResult;
    private EvdaBexDetermination determination;
    private String kardiaAiVersion;
    private Float averageHeartRate;
    private boolean inverted;

    public void setKaiResult(String kaiResult) {
        this.kaiResult = kaiResult;
    }

    public EvdaBexDetermination getDetermination() {
        return determination;
    }

    public void setDetermination(EvdaBexDetermination determination) {
        this.determination = determination;
    }

    public String getKardiaAiVersion() {
        return kardiaAiVersion;
    }

    public void setKardiaAiVersion(String kardiaAiVersion) {
        this.kardiaAiVersion = kardiaAiVersion;
    }

    public Float getAverageHeartRate() {
        return averageHeartRate;
    }

    public void setAverageHeartRate(Float averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    @Override
    public String toString() {
        return "EcgEvaluation{determination=" + determination + ", averageHeartRate=" + averageHeartRate
                + ", inverted=" + inverted + ", kaiResult=" + kaiResult + "}";
    }
}
