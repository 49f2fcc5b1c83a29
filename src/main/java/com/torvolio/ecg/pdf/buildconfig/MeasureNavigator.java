package com.torvolio.ecg.pdf.buildconfig;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Where the measuring screen goes: the measuring screen itself (by its route), again for a restart.
 */
public final class MeasureNavigator {
    public static final String MEASURE_PATH = "/measure/measuringActivity";

    private MeasureNavigator() {
    }

    /** Connects the configured device and opens the measuring screen. */
    public static void startMeasure() {
        MeasureViewModelCache.get(AppConfig.getInstance().getMacAddress()).connect();
        ARouter.getInstance().build(MEASURE_PATH).navigation();
    }

    public static void restartMeasure() {
        startMeasure();
    }

    /**
     * A measurement outside CarePatch ended; the report stays in the local store (saved true) and
     * nothing more is sent.
     */
    public static void onMeasureEnd(boolean saved) {
    }
}
