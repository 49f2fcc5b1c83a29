package com.torvolio.ecg.pdf.buildconfig;

import java.io.Serializable;

/**
 * The options the EvdaBex result screen is opened with; the app uses the defaults.
 */
public class ResultFragmentOptions implements Serializable {
    public static ResultFragmentOptions create() {
        return new ResultFragmentOptions();
    }
}
