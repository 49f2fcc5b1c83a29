/*
 * Checks two dialogs over a plain activity built by Robolectric: MessageDialog must show its
 * builder's title in tv_title, and TagSelectDialog must pass its confirm listener the label of the
 * tag button pressed.
 */
package com.torvolio.ecg.pdf.buildconfig;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.torvolio.report.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message and symptom-tag dialogs, shown over a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * A new activity for each test, since JUnit creates a new instance per test method.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void messageDialogShowsTheTitleSetOnItsBuilder() {
        MessageDialog dialog = new MessageDialog.MessageDialogBuilder().setTitle("Delete?").build(activity);
        dialog.show();
        assertEquals("Delete?", ((TextView) dialog.findViewById(com.torvolio.common.R.id.tv_title)).getText().toString());
    }

    @Test
    public void tagButtonConfirmsItsOwnLabel() {
        TagSelectDialog dialog = new TagSelectDialog(activity);
        // A one-element array lets the lambda store the tags it is handed.
        String[] confirmed = new String[1];
        dialog.setOnConfirmListener((tags, remark) -> confirmed[0] = tags);
        dialog.show();
        // Pressing tagButton2 then confirm must deliver exactly tagLabel2's text as the tags.
        dialog.findViewById(AppResources.ReportIds.tagButton2).performClick();
        dialog.findViewById(AppResources.ReportIds.confirmButton).performClick();
        assertEquals(activity.getString(AppResources.ReportStrings.tagLabel2), confirmed[0]);
    }
}
