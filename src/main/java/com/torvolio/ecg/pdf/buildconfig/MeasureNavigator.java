package com.torvolio.ecg.pdf.buildconfig;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.torvolio.ecg.measure.MeasureActivity;

/**
 * Where the measuring screen goes: the measuring screen itself (by its route), again for a restart.
 */
public final class MeasureNavigator {
    public static final String MEASURE_PATH = "/measure/measuringActivity";

    private static boolean routed;

    private MeasureNavigator() {
    }

    /** Adds the measuring screen's route (as ARouter's compiler writes it for its @Route). */
    private static void addRoute() {
        if (!routed) {
            routed = ARouter.getInstance().addRouteGroup(atlas -> atlas.put(MEASURE_PATH, RouteMeta.build(
                    RouteType.ACTIVITY, MeasureActivity.class, MEASURE_PATH, "measure", null, -1, Integer.MIN_VALUE)));
        }
    }

    /** Connects the configured device and opens the measuring screen. */
    public static void startMeasure() {
        MeasureViewModelCache.get(AppConfig.getInstance().getMacAddress()).connect();
        addRoute();
        ARouter.getInstance().build(MEASURE_PATH).greenChannel().navigation();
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
