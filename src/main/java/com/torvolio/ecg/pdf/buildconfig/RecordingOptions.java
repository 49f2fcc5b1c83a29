package com.torvolio.ecg.pdf.buildconfig;

import java.io.Serializable;

/**
 * The options the EvdaBex recording screen is opened with; the app uses the defaults.
 */
public class RecordingOptions implements Serializable {
    public static RecordingOptions defaults() {
        return new RecordingOptions();
    }
}
