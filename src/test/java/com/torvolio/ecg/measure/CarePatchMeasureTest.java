package com.torvolio.ecg.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvolio.ecgcard.standin.EcgCardStandIn;

import cn.com.elvodor.omronplus.DartSide;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarePatchMeasureTest {

    static Map<String, Object> user() {
        Map<String, Object> args = new HashMap<>();
        args.put("deviceType", "CarePatch");
        args.put("name", "Li");
        args.put("age", "40");
        args.put("gender", "0");
        return args;
    }

    /**
     * Runs the card link and the app for the given time, 100 ms (one packet) a step, in real time:
     * the measuring screen times the recording with the wall clock and counts down with the looper's.
     */
    static void run(DartSide dart, CardLink link, long millis) throws InterruptedException {
        long start = System.currentTimeMillis();
        for (long t = 0; t < millis; t += 100) {
            link.attach();
            link.pump();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            dart.runStartedActivities();
            long ahead = start + t + 100 - System.currentTimeMillis();
            if (ahead > 0) {
                Thread.sleep(ahead);
            }
        }
    }

    static DartSide.Call waitForDart(DartSide dart, String method, long realMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            for (DartSide.Call call : dart.calls) {
                if (call.method.equals(method)) {
                    return call;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            dart.runStartedActivities();
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void carePatchMeasuresTheCardAndSendsTheReportToDart() throws Exception {
        DartSide dart = new DartSide();
        CardLink link = new CardLink(new EcgCardStandIn("ECG-CARD",
                CardLink.samples("examples/ecg-card-75bpm-250hz.txt"), 90, false));
        link.advertise();
        dart.call("ecg", "HeartDeviceCarePatch", user(), Duration.ofMillis(50));
        run(dart, link, 1000);
        assertTrue(dart.topScreen() instanceof MeasureActivity);
        run(dart, link, 31000);
        DartSide.Call report = waitForDart(dart, "syncEcgData", 60000);
        assertNotNull(report);
        JSONObject data = new JSONObject((String) report.arguments);
        assertEquals(200, data.getInt("code"));
        int heartRate = data.getInt("ackaverageHeartRate");
        assertTrue("heart rate " + heartRate, Math.abs(heartRate - 75) <= 3);
    }
}
