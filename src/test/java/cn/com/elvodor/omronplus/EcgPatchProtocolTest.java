/*
 * Checks, without any device, the pure rules the patch jobs lean on. These are how CommandCodec
 * frames are built and rejected, and how VersionUtils orders version strings. The third is how
 * HistoryValidator, backed by a RetryManager keyed by MAC, turns repeated invalid history first
 * into a retry and then into an upload with pages removed. The validator keeps state between
 * validate calls, so the order of those calls in the test matters.
 */
package cn.com.elvodor.omronplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvolio.ecg.pdf.buildconfig.CommandCodec;
import com.torvolio.ecg.pdf.buildconfig.HistoryValidator;
import com.torvolio.ecg.pdf.buildconfig.RetryManager;
import com.torvolio.ecg.pdf.buildconfig.VersionUtils;
import com.torvolio.ecgpatch.connector.bean.RETURN_TYPE_PROTO_PARSE;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the patch jobs rest on: frame checks, version order, the history validation policy. */
@RunWith(RobolectricTestRunner.class)
public class EcgPatchProtocolTest {

    @Test
    public void framesAreCheckedForLengthEndsTotalAndLrc() {
        byte[] frame = CommandCodec.buildCommand((byte) 0x13, new byte[]{0});
        // The battery frame serves as the known-good sample, and its hex form pins down every
        // byte.
        assertEquals("aa13010000ec0d", com.torvolio.ecg.pdf.buildconfig.BleUtils.toHexString(frame));
        assertEquals(RETURN_TYPE_PROTO_PARSE.RETURN_OK, CommandCodec.parseResponse(frame));
        // Cutting the frame to five bytes must be reported as too short, not as any later error.
        assertEquals(RETURN_TYPE_PROTO_PARSE.RETURN_ERROR_LENGTH_MIN, CommandCodec.parseResponse(Arrays.copyOf(frame, 5)));
        byte[] noEnd = frame.clone();
        noEnd[noEnd.length - 1] = 0;
        assertEquals(RETURN_TYPE_PROTO_PARSE.RETURN_ERROR_START_STOP, CommandCodec.parseResponse(noEnd));
        byte[] longer = Arrays.copyOf(frame, frame.length + 1);
        // Ending the longer copy with 0x0D keeps the end byte valid, so only the total length is
        // wrong.
        longer[longer.length - 1] = 0x0D;
        assertEquals(RETURN_TYPE_PROTO_PARSE.RETURN_ERROR_TOTAL_LENGTH, CommandCodec.parseResponse(longer));
        byte[] corrupt = frame.clone();
        // Byte 4 changes while the length and both ends stay valid, leaving the LRC as the only
        // check that fails.
        corrupt[4] = 1;
        assertEquals(RETURN_TYPE_PROTO_PARSE.RETURN_ERROR_LRC, CommandCodec.parseResponse(corrupt));
    }

    @Test
    public void versionsCompareByNumberPartByPart() {
        // Parts compare as numbers, so 12 beats 9 even though "12" sorts before "9" as text. A
        // missing trailing part counts as zero, and an empty string sorts below 1.0.
        assertTrue(VersionUtils.compareVersions("V1.0.0.12", "V1.0.0.9") > 0);
        assertTrue(VersionUtils.compareVersions("1.2", "1.2.0") == 0);
        assertTrue(VersionUtils.compareVersions("", "1.0") < 0);
    }

    @Test
    public void invalidPagesRetryUntilTheLimitThenUploadWithoutThem() {
        RetryManager retries = new RetryManager(RuntimeEnvironment.getApplication());
        HistoryValidator validator = new HistoryValidator(retries);
        validator.setMacAddress("C0:FF:EE:00:22:01");
        assertTrue(validator.validate("ECG", true, false).isPass());
        // The first failing result asks for a retry. The second, with the retry limit reached,
        // allows upload after removing the bad pages and lowers the quality level.
        assertTrue(validator.validate("ECG", false, true).isRetry());
        assertTrue(validator.validate("ECG", false, true).isAllowUploadWithPageCleanup());
        assertEquals(HistoryValidator.QUALITY_PAGES_REMOVED, validator.getDataQualityLevel());
        // resetValidation also clears the MAC's count in RetryManager, so the next failure retries
        // again.
        validator.resetValidation();
        assertEquals(0, retries.getRetryCount("C0:FF:EE:00:22:01"));
        assertTrue(validator.validate("ECG", false, true).isRetry());
    }
}
