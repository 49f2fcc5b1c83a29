package com.torvolio.ecg.pdf.buildconfig;

import android.app.Activity;
import android.app.Application;

import com.analysys.utils.AnalysysUtil;

/**
 * The step after the user has agreed to the privacy policy: starts the analytics SDK with the
 * application.
 */
public class PrivacySdk {
    private static PrivacySdk instance;

    private PrivacySdk() {
    }

    public static PrivacySdk getInstance() {
        if (instance == null) {
            synchronized (PrivacySdk.class) {
                if (instance == null) {
                    instance = new PrivacySdk();
                }
            }
        }
        return instance;
    }

    public void init(Application application, Activity activity) {
        AnalysysUtil.init(application);
        AppLogger.log("PrivacySdk", "init", "started from " + activity.getClass().getSimpleName());
    }
}
