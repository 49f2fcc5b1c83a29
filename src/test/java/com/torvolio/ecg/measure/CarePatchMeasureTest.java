/*
 * Drives the CarePatch ECG measurement end to end under Robolectric. A DartSide makes the
 * HeartDeviceCarePatch call, and a CardLink wrapping an EcgCardStandIn feeds it samples from the
 * example file named for 75 bpm at 250 Hz. The helpers advance the main looper and DartSide's
 * started activities together: run paces steps against the wall clock, waitForDart polls
 * DartSide's recorded calls, and shownTip finds the text of the visible tip layout. The tests
 * cover a full report, a card that stops, a card that never answers, lost packets with retry,
 * leaving early, refused start conditions and a card that is never found.
 */
package com.torvolio.ecg.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvolio.ecgcard.standin.EcgCardStandIn;

import cn.com.elvodor.omronplus.DartSide;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torvolio.common.bean.NSCode;
import com.torvolio.ecg.measure.view.MeasureDialogView;
import com.torvolio.ecg.measure.view.MeasureTipsDialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarePatchMeasureTest {

    /**
     * Builds a new mutable map on each call, so a test can change one entry (as the refusal test
     * blanks "name") without touching the arguments of other calls; every value is a string.
     */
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
            // attach and pump run on every step before the looper idles, so whatever the link
            // delivers in this step is handled within the same 100 ms of looper time; 1000 ms
            // gives 10 steps and 31000 ms gives 310.
            link.attach();
            link.pump();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Runs after the idle, so an activity started by work posted in this step is brought
            // up in the same step and can be seen through dart.topScreen().
            dart.runStartedActivities();
            // ahead is how far the wall clock is short of this step's end: with now at start+350
            // and t=300 it is 0+300+100-350 = 50 ms of sleep; when negative the loop skips
            // sleeping until it is back on schedule.
            long ahead = start + t + 100 - System.currentTimeMillis();
            if (ahead > 0) {
                Thread.sleep(ahead);
            }
        }
    }

    /**
     * Scans dart.calls from the start, so a matching call made before the wait began is returned
     * at once; gives null after realMillis of wall time, with each pass idling 50 ms of looper
     * time but sleeping only 20 ms.
     */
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
        // One second (10 steps) lets scan, connection and the screen launch finish before the top
        // screen is checked.
        run(dart, link, 1000);
        assertTrue(dart.topScreen() instanceof MeasureActivity);
        // 310 more paced steps run past thirty seconds of recording so the measurement can
        // complete.
        run(dart, link, 31000);
        // The report is then waited for in real time, up to 60 s, without pumping the link any
        // further.
        DartSide.Call report = waitForDart(dart, "syncEcgData", 60000);
        assertNotNull(report);
        // The report arrives as a JSON string in the call's arguments; code must be 200.
        JSONObject data = new JSONObject((String) report.arguments);
        assertEquals(200, data.getInt("code"));
        int heartRate = data.getInt("ackaverageHeartRate");
        // Accepts 72 to 78 bpm, within 3 of the file's rate.
        assertTrue("heart rate " + heartRate, Math.abs(heartRate - 75) <= 3);
    }

    /**
     * Advertises before the call so the scan can find the card, then runs one second; the cast
     * assumes the measuring screen is on top by then.
     */
    static MeasureActivity measuring(DartSide dart, CardLink link) throws Exception {
        link.advertise();
        dart.call("ecg", "HeartDeviceCarePatch", user(), Duration.ofMillis(50));
        run(dart, link, 1000);
        return (MeasureActivity) dart.topScreen();
    }

    /** The tip layout (a MeasureDialogView of fragment_measure_tips) shown by the tips dialog, or null. */
    static TextView shownTip(MeasureActivity activity) {
        // Only a MeasureTipsDialogFragment whose view exists is searched, and the first visible
        // MeasureDialogView child wins, so if several were visible the earliest in the layout
        // would be returned.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeasureTipsDialogFragment && f.getView() != null) {
                ViewGroup content = (ViewGroup) f.getView();
                for (int i = 0; i < content.getChildCount(); i++) {
                    View child = content.getChildAt(i);
                    if (child instanceof MeasureDialogView && child.getVisibility() == View.VISIBLE) {
                        return child.findViewById(R.id.dialog_content);
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void cardThatStopsSendingShowsTheDisconnectTipAndNoReport() throws Exception {
        DartSide dart = new DartSide();
        CardLink link = new CardLink(new EcgCardStandIn("ECG-CARD",
                CardLink.samples("examples/ecg-card-75bpm-250hz.txt"), 90, false));
        MeasureActivity activity = measuring(dart, link);
        // Two more seconds of data first, so the recording is under way when the link drops.
        run(dart, link, 2000);
        link.drop();
        // Five steps (500 ms) after the drop must already show the disconnect tip.
        run(dart, link, 500);
        TextView tip = shownTip(activity);
        assertNotNull(tip);
        assertEquals(activity.getString(R.string.disconnect_tip), tip.getText().toString());
        // One real second of polling must find no syncEcgData call.
        assertNull(waitForDart(dart, "syncEcgData", 1000));
    }

    @Test
    public void cardThatNeverAnswersShowsTheConnectFailTip() throws Exception {
        DartSide dart = new DartSide();
        CardLink link = new CardLink(new EcgCardStandIn("ECG-CARD",
                CardLink.samples("examples/ecg-card-75bpm-250hz.txt"), 90, false));
        link.advertise();
        dart.call("ecg", "HeartDeviceCarePatch", user(), Duration.ofMillis(50));
        // Looper time jumps 16 s in a single idle and the link is never pumped, so the card sends
        // nothing; the screen must still be open with a tip starting with connect_fail_title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        dart.runStartedActivities();
        MeasureActivity activity = (MeasureActivity) dart.topScreen();
        TextView tip = shownTip(activity);
        assertNotNull(tip);
        assertTrue(tip.getText().toString().startsWith(activity.getString(R.string.connect_fail_title)));
    }

    @Test
    public void lostPacketsStopTheRecordingWithTheLostPacketTipAndItsRetryConnectsTheCardAgain() throws Exception {
        DartSide dart = new DartSide();
        CardLink link = new CardLink(new EcgCardStandIn("ECG-CARD",
                CardLink.samples("examples/ecg-card-75bpm-250hz.txt"), 90, false));
        MeasureActivity activity = measuring(dart, link);
        run(dart, link, 1000);
        // Two packets are lost after a second of data; within three steps the view model must flag
        // packageLost and the tips dialog must show measure_dialog_5.
        link.card.losePackets(2);
        run(dart, link, 300);
        assertTrue(activity.viewModel.packageLost.get());
        assertNotNull(shownTip(activity));
        assertEquals(View.VISIBLE, shownTip(activity).getRootView().findViewById(R.id.measure_dialog_5).getVisibility());
        // Confirming that layout and running one second must put a new MeasureActivity on top
        // whose connectStatus is 1.
        shownTip(activity).getRootView().findViewById(R.id.measure_dialog_5)
                .findViewById(R.id.confirm_button).performClick();
        run(dart, link, 1000);
        MeasureActivity again = (MeasureActivity) dart.topScreen();
        assertTrue(again != activity);
        assertEquals(1, again.viewModel.connectStatus.get());
    }

    @Test
    public void leavingBeforeThirtySecondsAsksAndEndsWithoutAReport() throws Exception {
        DartSide dart = new DartSide();
        CardLink link = new CardLink(new EcgCardStandIn("ECG-CARD",
                CardLink.samples("examples/ecg-card-75bpm-250hz.txt"), 90, false));
        MeasureActivity activity = measuring(dart, link);
        run(dart, link, 2000);
        // Back pressed two seconds in must ask with exit_dialog_message; the positive button then
        // finishes the screen, and no report follows.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(dart, link, 300);
        assertTrue(activity.isFinishing());
        assertNull(waitForDart(dart, "syncEcgData", 1000));
    }

    @Test
    public void carePatchWithoutANameOrBluetoothIsRefused() throws Exception {
        DartSide dart = new DartSide();
        Map<String, Object> noName = user();
        noName.put("name", "");
        // The blank name is refused first with NAME_NULL; with a valid name the next refusal is
        // BLUETOOTH_NOT_OPEN, since no CardLink is made in this test, and neither call opens a
        // screen.
        dart.call("ecg", "HeartDeviceCarePatch", noName, Duration.ofMillis(50));
        assertEquals(NSCode.NAME_NULL.getDescription(), ShadowToast.getTextOfLatestToast());
        dart.call("ecg", "HeartDeviceCarePatch", user(), Duration.ofMillis(50));
        assertEquals(NSCode.BLUETOOTH_NOT_OPEN.getDescription(), ShadowToast.getTextOfLatestToast());
        assertNull(dart.topScreen());
    }

    @Test
    public void carePatchWithNoCardAdvertisingEndsWithTheCardNotFoundToast() throws Exception {
        DartSide dart = new DartSide();
        // The card is linked (Bluetooth on) but never advertises during the 10 s scan.
        new CardLink(new EcgCardStandIn("ECG-CARD",
                CardLink.samples("examples/ecg-card-75bpm-250hz.txt"), 90, false));
        dart.call("ecg", "HeartDeviceCarePatch", user(), Duration.ofMillis(50));
        // One second past the scan's end, so its timeout has been handled before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(NSCode.CARD_NOT_FOUND.getDescription(), ShadowToast.getTextOfLatestToast());
        assertNull(dart.topScreen());
    }
}
