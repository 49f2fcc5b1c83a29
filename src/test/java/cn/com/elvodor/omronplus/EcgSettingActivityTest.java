/*
 * Opens the settings screen through the app's activity and picks a recording time and a filter in
 * their dialogs. It then leaves the screen, waits for the recording to finish, and reads the
 * configuration out of the result screen's ECG extra. The RecordEkgFragment.SAMPLES_PROPERTY
 * system property names the sample file that feeds the recording. noSamples clears that property
 * after each test, so later tests do not record from it.
 */
package cn.com.elvodor.omronplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.evdabex.api.EvdaBexEcg;
import com.evdabex.api.FilterType;
import com.evdabex.ecg.record.RecordEkgFragment;

import cn.com.elvodor.omronplus.view.ecg.EcgResultActivity;
import cn.com.elvodor.omronplus.view.ecg.EcgSettingActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The recording options chosen on the settings screen are the ones the next recording uses. */
@RunWith(RobolectricTestRunner.class)
public class EcgSettingActivityTest {

    @After
    public void noSamples() {
        System.clearProperty(RecordEkgFragment.SAMPLES_PROPERTY);
    }

    @Test
    public void chosenOptionsAreStoredAndTheRecordingUsesThem() {
        System.setProperty(RecordEkgFragment.SAMPLES_PROPERTY, "examples/ecg-samples-72bpm.txt");
        DartSide dart = new DartSide();
        Intent open = new Intent(dart.activity, EcgSettingActivity.class).putExtra("ecg_type", 1).putExtra("deviceType", "Sakura");
        dart.activity.startActivity(open);
        // Brings up the started settings screen so that topScreen returns it.
        dart.runStartedActivities();
        Activity settings = dart.topScreen();

        settings.findViewById(R.id.ll_ecg_time).performClick();
        Dialog times = ShadowDialog.getLatestDialog();
        // The third time option shows the label 2分钟 and, as the end of the test checks, gives a
        // 120 second maximum.
        times.findViewById(R.id.rb_ecg_time_three).performClick();
        assertEquals("2分钟", ((TextView) settings.findViewById(R.id.tv_ecg_time)).getText().toString());
        settings.findViewById(R.id.ll_ecg_lvbo_type).performClick();
        // The second filter option shows 原始 and reaches the recording as FilterType.ORIGINAL.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_ecg_lvbo_type_two).performClick();
        assertEquals("原始", ((TextView) settings.findViewById(R.id.tv_ecg_lvbo_type)).getText().toString());

        // Leaving through back_layout starts the recording. The 36 s wait lets it finish and open
        // the result screen.
        settings.findViewById(R.id.back_layout).performClick();
        dart.waitFor(Duration.ofSeconds(36));
        Activity result = dart.topScreen();
        assertTrue(result instanceof EcgResultActivity);
        // The result screen carries the finished EvdaBexEcg as a serializable extra, which is how
        // the test sees the options actually used.
        EvdaBexEcg ecg = (EvdaBexEcg) result.getIntent().getSerializableExtra(EcgResultActivity.RESULT_ECG_EXTRA);
        assertEquals(120, ecg.getRecordingConfiguration().getMaxDurationSeconds());
        assertEquals(FilterType.ORIGINAL, ecg.getRecordingConfiguration().getFilterType());
    }
}
