package com.torvolio.ecg.pdf.buildconfig;

/**
 * The launch (splash) state of the Flutter side: whether the launch has been handed on to Flutter.
 * AppInfoManager resets it when the app is restarted by another app, so the launch starts over.
 */
public class SplashBridge {
    private static SplashBridge instance;
    private boolean handedOn;

    private SplashBridge() {
    }

    public static SplashBridge getInstance() {
        if (instance == null) {
            synchronized (SplashBridge.class) {
                if (instance == null) {
                    instance = new SplashBridge();
                }
            }
        }
        return instance;
    }

    public void reset() {
        handedOn = false;
    }
}
