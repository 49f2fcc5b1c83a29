/*
 * Covers two stored values: MeasureTimeDialogFragment writes the chosen duration to
 * PreferenceHelper under MEASURE_TIME and greys the other choices, and the HeartSakuraOneDetail
 * call stores a CarePatch report that ReportQuery finds again by its start time in milliseconds.
 */
package com.torvolio.ecg.pdf.buildconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torvolio.common.bean.ReportDbBean;
import com.torvolio.ecg.measure.R;

import cn.com.elvodor.omronplus.DartSide;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasureTimeAndReportTest {

    @Test
    public void choosingAMeasuringTimeKeepsItForTheNextMeasurement() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeasureTimeDialogFragment dialog = MeasureTimeDialogFragment.newInstance();
        dialog.show(activity.getSupportFragmentManager(), "time");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.getView().findViewById(R.id.recycler_view);
        // Measured and laid out by hand at 1080 by 400 so the list creates its item views; without
        // layout getChildAt would return null.
        list.measure(1080, 400);
        list.layout(0, 0, 1080, 400);
        Button oneMinute = list.getChildAt(1).findViewById(R.id.btn_measure_time);
        assertEquals(activity.getString(R.string.measure_time_1_minute), oneMinute.getText().toString());
        // The second item is the one-minute choice; it must store 60000 ms, and 30 * 1000 is only
        // the default returned if the key were absent.
        oneMinute.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60 * 1000, PreferenceHelper.getInt("MEASURE_TIME", 30 * 1000));
        // Laid out again after the click so the rebound items show the new choice: the unchosen
        // first button must now use #808080 grey text.
        list.measure(1080, 400);
        list.layout(0, 0, 1080, 400);
        Button thirtySeconds = list.getChildAt(0).findViewById(R.id.btn_measure_time);
        assertEquals(Color.parseColor("#808080"), thirtySeconds.getCurrentTextColor());
    }

    @Test
    public void carePatchReportShownAgainIsStoredWithItsSymptoms() {
        DartSide dart = new DartSide();
        Map<String, Object> args = new HashMap<>();
        args.put("measureTime", "2026-12-01 08:30:00");
        args.put("deviceType", "CarePatch");
        args.put("cpmemo", "dizzy after stairs");
        args.put("cplabel", "1,3");
        args.put("imgPathName", "r1.png");
        args.put("pdfPathName", "r1.pdf");
        args.put("ackaverageHeartRate", "72");
        args.put("ackkaiResult", "0");
        args.put("cpsinus", "1");
        args.put("systolicGoal", 135);
        args.put("diastolicGoal", 85);
        dart.call("ecg", "HeartSakuraOneDetail", args, Duration.ofMillis(50));
        // The lookup key is the measureTime string parsed as a local timestamp, in milliseconds.
        long startTime = java.sql.Timestamp.valueOf("2026-12-01 08:30:00").getTime();
        ReportDbBean report = ReportQuery.getReport(startTime);
        assertNotNull(report);
        assertEquals("1,3", report.getLabel());
        assertEquals("dizzy after stairs", report.getMemo());
        assertEquals(72, report.getAveHR());
        // Only the file name is passed; the stored PDF path is the activity's files directory
        // followed by /report/ and that name.
        assertEquals(dart.activity.getFilesDir().getPath() + "/report/r1.pdf", report.getPdfFilePath());
    }
}
