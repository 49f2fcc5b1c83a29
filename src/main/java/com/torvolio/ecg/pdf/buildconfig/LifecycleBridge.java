package com.torvolio.ecg.pdf.buildconfig;

/**
 * The lifecycle state handed on to the Flutter side: whether Flutter has been told that the app
 * is resumed. AppInfoManager resets it when the app is restarted by another app.
 */
public class LifecycleBridge {
    private static LifecycleBridge instance;
    private boolean handedOn;

    private LifecycleBridge() {
    }

    public static LifecycleBridge getInstance() {
        if (instance == null) {
            synchronized (LifecycleBridge.class) {
                if (instance == null) {
                    instance = new LifecycleBridge();
                }
            }
        }
        return instance;
    }

    public void reset() {
        handedOn = false;
    }
}
