/*
 * Checks ReportClassifyUtils on both sides of a report. One side turns comma-separated classify
 * codes, a model result and a pace value into result texts, colours and the shown heart rate. The
 * other side writes a report encrypted and reads it back through FileHelper and DecryptHelper. It
 * also checks how unwritable, missing and truncated files fail.
 */
package com.torvolio.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.torvolio.decrypt.DecryptHelper;
import com.torvolio.ecg.SyntheticEcg;
import com.torvolio.ecg.algorithm.bean.AlgorithmResult;
import com.torvolio.ecg.pdf.buildconfig.FileHelper;
import com.torvolio.ecg.pdf.buildconfig.ReportClassifyUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.elvodor.omronplus.R;

@RunWith(RobolectricTestRunner.class)
public class ReportClassifyUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void classifyCodesMapToTextsAndColours() {
        // parseResultCodes keeps the list's order and its unknown values; 99 is parsed like any
        // other code.
        assertEquals(Arrays.asList(1, 5, 99), ReportClassifyUtils.parseResultCodes("1,5,99"));
        // Codes: one text per declaration (99, tachycardia, adds none), then the pace's text.
        assertEquals(Arrays.asList("疑似房颤", "疑似长RR间期", "心动过速"), ReportClassifyUtils.getResultTexts(-1, "1,5,99", 2));
        // Without codes, the model result's own text.
        assertEquals(Collections.singletonList("疑似房颤"), ReportClassifyUtils.getResultTexts(1, null, 0));
        Context context = RuntimeEnvironment.getApplication();
        // Codes "0" with pace 0 give the normal colour. The next assertion changes only the pace
        // to 1, which alone makes the colour abnormal.
        assertEquals(ContextCompat.getColor(context, R.color.report_result_normal), ReportClassifyUtils.getResultColor(context, -1, "0", 0));
        // Normal with a slow pace is not normal.
        assertEquals(ContextCompat.getColor(context, R.color.report_result_abnormal), ReportClassifyUtils.getResultColor(context, -1, "0", 1));
    }

    @Test
    public void anInvalidCodeMakesTheWholeResultInvalid() {
        // A single invalid code (3) makes the whole list invalid, even beside a 0. In that case
        // one fixed text replaces the per-code texts.
        assertFalse(ReportClassifyUtils.isClassifiedValid("0,3"));
        assertEquals(Collections.singletonList("干扰"), ReportClassifyUtils.getResultTexts(-1, "0,3", 0));
        // Code 101 invalidates the list the same way, so a heart rate of 72 is shown as "--".
        assertEquals("--", ReportClassifyUtils.formatValidHeartRate(72, -1, "0,101"));
        Context context = RuntimeEnvironment.getApplication();
        // With no codes, a model result of 3 alone picks the invalid colour.
        assertEquals(ContextCompat.getColor(context, R.color.report_result_invalid), ReportClassifyUtils.getResultColor(context, 3, null, 0));
    }

    @Test
    public void reportFileReadsBackAndAnUnwritableOrMissingFileFails() throws Exception {
        // The two traces are generated differently, so a read-back that swapped display and early
        // data would fail the equality checks below.
        List<Float> display = SyntheticEcg.make(75, 250, 3);
        List<Float> early = SyntheticEcg.make(60, 250, 3);
        List<Integer> mask = Collections.nCopies(display.size(), 0);
        File file = new File(folder.getRoot(), "report.dat");
        assertTrue(ReportClassifyUtils.writeEncryptedReport(file.getPath(), display, early, mask, 250));
        AlgorithmResult back = DecryptHelper.decryptFilterData(FileHelper.readBytes(file.getPath()));
        // Display data comes back as filter data, early data as source data, and the mask as
        // peaks.
        assertEquals(display, back.getFilterDatas());
        assertEquals(early, back.getSourceDatas());
        assertEquals(mask, back.getPeaks());

        // A path under directories that don't exist makes the write return false instead of
        // throwing, and reading a missing file gives null.
        assertFalse(ReportClassifyUtils.writeEncryptedReport(new File(folder.getRoot(), "no/such/dir/r.dat").getPath(), display, early, mask, 250));
        assertEquals(null, FileHelper.readBytes(new File(folder.getRoot(), "missing.dat").getPath()));
        // A cut-off file reads as no data.
        File cut = new File(folder.getRoot(), "cut.dat");
        byte[] whole = FileHelper.readBytes(file.getPath());
        java.nio.file.Files.write(cut.toPath(), Arrays.copyOf(whole, whole.length / 2));
        // Only the first half of a valid file is kept, and decrypting it yields a result with
        // empty filter data instead of an exception.
        assertTrue(DecryptHelper.decryptFilterData(FileHelper.readBytes(cut.getPath())).getFilterDatas().isEmpty());
    }
}
