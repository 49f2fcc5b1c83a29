package cn.com.elvodor.omronplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evdabex.api.EvdaBexEcg;
import com.google.gson.Gson;
import com.evdabex.api.FilterType;
import com.evdabex.ecg.core.model.EcgSamples;
import com.evdabex.ecg.record.RecordEkgFragment;
import com.github.barteksc.pdfviewer.PDFView;
import com.torvolio.ecg.pdf.buildconfig.AppStorage;

import cn.com.elvodor.omronplus.model.methodChannel.dto.call.bleSync.NativeBleBpSyncSuccessCallDTO;
import cn.com.elvodor.omronplus.view.ecg.EcgResultActivity;
import cn.com.elvodor.omronplus.view.ecg.EcgSyncActivity;
import cn.com.elvodor.omronplus.view.ecg.LastResultActivity;
import cn.com.elvodor.omronplus.view.ecg.PdfView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ecg channel's EvdaBex jobs, from Dart through MainActivity's channel to the screens. */
@RunWith(RobolectricTestRunner.class)
public class EcgChannelTest {
    private static final String SAMPLES = "examples/ecg-samples-72bpm.txt";
    private static final String UUID = "3f9c2a10-5b7e-4d21-9a4e-1c2d3e4f5a6b";

    @Before
    public void freshProcess() throws ReflectiveOperationException {
        // What a new app process starts with (Robolectric keeps static fields between tests, and
        // each test has other app directories, which FileProvider keeps per process).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        AppStorage.ecgBpSyncResult = new NativeBleBpSyncSuccessCallDTO();
        AppStorage.ecgSystolic = "";
        AppStorage.ecgDiastolic = "";
        AppStorage.storageDir = RuntimeEnvironment.getApplication().getCacheDir() + "/share";
        System.setProperty(RecordEkgFragment.SAMPLES_PROPERTY, SAMPLES);
    }

    @After
    public void noSamples() {
        System.clearProperty(RecordEkgFragment.SAMPLES_PROPERTY);
        DartSide.closeAll();
    }

    private static Map<String, Object> member(String deviceType) {
        Map<String, Object> m = new HashMap<>();
        m.put("memberId", "m-1001");
        m.put("memberName", "Ann Lee");
        m.put("memberImg", "");
        m.put("birthDayTimeStamp", 631152000000L);
        m.put("systolicGoal", 135);
        m.put("diastolicGoal", 85);
        m.put("deviceType", deviceType);
        return m;
    }

    private static Map<String, Object> sakuraOpen() {
        Map<String, Object> m = member("Sakura");
        m.put("measureType", 1);
        return m;
    }

    /** Lets time pass, on the app's clock and for real (the screens' timers run on real time). */
    private static void waitUntil(DartSide dart, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            dart.waitFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static DartSide.Call lastCall(DartSide dart, String method) {
        for (int i = dart.calls.size() - 1; i >= 0; i--) {
            if (dart.calls.get(i).method.equals(method)) {
                return dart.calls.get(i);
            }
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static EvdaBexEcg recorded(Activity result) {
        return (EvdaBexEcg) result.getIntent().getSerializableExtra(EcgResultActivity.RESULT_ECG_EXTRA);
    }

    @Test
    public void openAliveSyncPageRecordsThenResultShowsPulseSavesPdfAndTakesTheBloodPressure() throws Exception {
        DartSide dart = new DartSide();
        dart.call("ecg", "openAliveSyncPage", sakuraOpen(), Duration.ofMillis(100));
        assertTrue(dart.topScreen() instanceof EcgSyncActivity);
        dart.waitFor(Duration.ofSeconds(31));

        Activity result = dart.topScreen();
        assertTrue(result instanceof EcgResultActivity);
        assertEquals(1, dart.screens.size());
        assertEquals("72", text(result, R.id.pulse_tv));
        assertEquals(result.getString(R.string.ecg_alive_cor_determination_describe_normal), text(result, R.id.ecg_describe_tv));
        EvdaBexEcg ecg = recorded(result);
        File ecgs = new File(result.getFilesDir(), "ecgs");
        File pdf = new File(ecgs, ecg.getUuid() + ".pdf");
        waitUntil(dart, pdf::isFile);
        assertTrue(new File(ecgs, "ecg-" + ecg.getUuid() + ".atc").isFile());
        assertTrue(new File(ecgs, "ecg-enhanced-" + ecg.getUuid() + ".atc").isFile());
        assertEquals(View.VISIBLE, result.findViewById(R.id.bp_synchronizing_ly).getVisibility());
        waitUntil(dart, () -> lastCall(dart, "appShareEcgData") != null);
        String shared = (String) lastCall(dart, "appShareEcgData").arguments;
        assertTrue(shared.contains("\"ackUuid\":\"" + ecg.getUuid() + "\""));
        assertTrue(shared.contains("\"ackaverageHeartRate\":\"72\""));
        assertTrue(shared.contains("\"ackkaiResult\":\"0\""));

        // The monitor's reading of this measurement arrives (as the blood-pressure sync stores it).
        HashMap<String, Object> reading = new HashMap<>();
        reading.put("systolic", 128);
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        list.add(reading);
        AppStorage.ecgSystolic = "128";
        AppStorage.ecgDiastolic = "92";
        AppStorage.ecgBpSyncResult = new NativeBleBpSyncSuccessCallDTO(list, "", "", "", "", "", "", null);
        waitUntil(dart, () -> result.findViewById(R.id.bp_result_ly).getVisibility() == View.VISIBLE);
        assertEquals("128", text(result, R.id.sbp_tv));
        assertEquals("92", text(result, R.id.dbp_tv));
        // 92 is over the diastolic goal of 85: that value and the slash warn, 128 doesn't.
        int warning = result.getColor(R.color.ecg_warning_color);
        assertEquals(result.getColor(R.color.ecg_normal_color), ((TextView) result.findViewById(R.id.sbp_tv)).getCurrentTextColor());
        assertEquals(warning, ((TextView) result.findViewById(R.id.dbp_tv)).getCurrentTextColor());
        assertEquals(warning, ((TextView) result.findViewById(R.id.bp_symbol_tv)).getCurrentTextColor());
        waitUntil(dart, () -> ((String) lastCall(dart, "appShareEcgData").arguments).contains("\"systolic\":\"128\""));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aMeasurementSharedWithFlutterOpensAgainAsItsDetail() throws Exception {
        DartSide dart = new DartSide();
        Map<String, Object> options = new HashMap<>();
        options.put("ackfrequency", 2);
        options.put("ackfilterType", 2);
        dart.call("ecg", "setAliveSDKOptionToSP", options, Duration.ofMillis(100));
        dart.call("ecg", "openAliveSyncPage", sakuraOpen(), Duration.ofMillis(100));
        dart.waitFor(Duration.ofSeconds(31));
        EvdaBexEcg recorded = recorded(dart.topScreen());
        waitUntil(dart, () -> lastCall(dart, "appShareEcgData") != null);
        Map<String, Object> shared = new Gson().fromJson((String) lastCall(dart, "appShareEcgData").arguments, Map.class);

        dart.call("ecg", "HeartSakuraOneDetail", shared, Duration.ofMillis(100));
        Activity last = dart.topScreen();
        assertTrue(last instanceof LastResultActivity);
        assertEquals("72", text(last, R.id.pulse_tv));
        assertEquals(last.getString(R.string.ecg_alive_cor_determination_describe_normal), text(last, R.id.ecg_describe_tv));
        EvdaBexEcg shown = AppStorage.ecgMeasureData;
        assertEquals(recorded.getUuid(), shown.getUuid());
        assertEquals(recorded.getDurationMs(), shown.getDurationMs());
        assertEquals(recorded.getRecordedAtMs() / 1000, shown.getRecordedAtMs() / 1000);
        assertEquals(FilterType.ORIGINAL, shown.getRecordingConfiguration().getFilterType());
        assertEquals(60, shown.getRecordingConfiguration().getMainsFrequency());
        assertTrue(text(last, R.id.frag_ecg_result_description).contains("72"));
    }

    @Test
    public void heartDeviceAliveRecordsWithTheAliveDeviceAndWaitsForNoBloodPressure() {
        DartSide dart = new DartSide();
        dart.call("ecg", "HeartDeviceAlive", member("Alive"), Duration.ofMillis(100));
        Activity sync = dart.topScreen();
        assertEquals("Alive", text(sync, com.evdabex.alivecorkitlite.R.id.evdabex_record_device));
        dart.waitFor(Duration.ofSeconds(31));
        Activity result = dart.topScreen();
        assertTrue(result instanceof EcgResultActivity);
        assertEquals(View.GONE, result.findViewById(R.id.bp_synchronizing_ly).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.bp_result_ly).getVisibility());
    }

    @Test
    public void aRecordingErrorKeepsTheRecordingScreenWithItsMessage() {
        System.clearProperty(RecordEkgFragment.SAMPLES_PROPERTY);
        DartSide dart = new DartSide();
        dart.call("ecg", "openAliveSyncPage", sakuraOpen(), Duration.ofMillis(100));
        dart.waitFor(Duration.ofSeconds(31));
        Activity sync = dart.topScreen();
        assertTrue(sync instanceof EcgSyncActivity);
        assertEquals(sync.getString(com.evdabex.alivecorkitlite.R.string.evdabex_error_device_not_found),
                text(sync, com.evdabex.alivecorkitlite.R.id.evdabex_record_status));
        sync.findViewById(com.evdabex.alivecorkitlite.R.id.evdabex_record_settings).performClick();
        dart.waitFor(Duration.ofMillis(100));
        assertTrue(((String) lastCall(dart, "openAliveSettingPage").arguments).contains("\"deviceType\":\"Sakura\""));
        assertTrue(dart.screens.isEmpty());
    }

    private static Map<String, Object> storedEcg() {
        Map<String, Object> m = new HashMap<>();
        m.put("deviceType", "Sakura");
        m.put("measureTime", "2026-03-14 09:26:53");
        m.put("ackUuid", UUID);
        m.put("ackduration", "30000");
        m.put("ackfilterType", "0");
        m.put("ackfrequency", "0");
        m.put("ackkaiResult", "0");
        m.put("ackkaiVersion", "1.0");
        m.put("ackaverageHeartRate", "68");
        m.put("systolic", 128);
        m.put("diastolic", 82);
        m.put("memberId", "m-1001");
        m.put("name", "Ann Lee");
        m.put("birthDayTimeStamp", 631152000000L);
        m.put("ackpaperSize", "0");
        m.put("reportAlias", "ECG 2026-03-14");
        m.put("systolicGoal", 135);
        m.put("diastolicGoal", 85);
        return m;
    }

    @Test
    public void heartSakuraOneDetailShowsTheStoredEcgAndItsPdfWhichExportShares() throws Exception {
        DartSide dart = new DartSide();
        File ecgs = new File(dart.activity.getFilesDir(), "ecgs");
        float[] samples = EcgSamples.readInput(new File(SAMPLES));
        EcgSamples.write(new File(ecgs, "ecg-" + UUID + ".atc"), samples);
        EcgSamples.write(new File(ecgs, "ecg-enhanced-" + UUID + ".atc"), EcgSamples.enhance(samples, 50));

        dart.call("ecg", "HeartSakuraOneDetail", storedEcg(), Duration.ofMillis(100));
        Activity last = dart.topScreen();
        assertTrue(last instanceof LastResultActivity);
        assertEquals("2026.03.14", text(last, R.id.year_tv));
        assertEquals("09", text(last, R.id.time_hour_tv));
        assertEquals("26", text(last, R.id.time_minute_tv));
        assertEquals("68", text(last, R.id.pulse_tv));
        assertEquals("128", text(last, R.id.sbp_tv));
        assertEquals("82", text(last, R.id.dbp_tv));
        assertEquals(FilterType.ENHANCED, AppStorage.ecgMeasureData.getRecordingConfiguration().getFilterType());

        last.findViewById(R.id.recording_detail_pdf).performClick();
        dart.waitFor(Duration.ofMillis(100));
        Activity pdfScreen = dart.topScreen();
        assertTrue(pdfScreen instanceof PdfView);
        File pdf = new File(ecgs, UUID + ".pdf");
        PDFView viewer = pdfScreen.findViewById(R.id.pdfView);
        waitUntil(dart, () -> viewer.getVisibility() == View.VISIBLE);
        assertTrue(pdf.length() > 0);
        assertTrue(viewer.getPageCount() >= 1);

        pdfScreen.findViewById(R.id.export_ly).performClick();
        dart.waitFor(Duration.ofMillis(300));
        Intent send = dart.started.get(dart.started.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shared.toString().endsWith("/share/ECG%202026-03-14.pdf"));
    }

    @Test
    public void aMissingEcgFileShowsTheDetailWithoutTraceOrPdf() {
        DartSide dart = new DartSide();
        dart.call("ecg", "HeartSakuraOneDetail", storedEcg(), Duration.ofMillis(100));
        Activity last = dart.topScreen();
        assertEquals("68", text(last, R.id.pulse_tv));
        assertEquals(last.getString(com.evdabex.alivecorkitlite.R.string.evdabex_error_ecg_file),
                text(last, R.id.frag_ecg_result_description));

        last.findViewById(R.id.recording_detail_pdf).performClick();
        dart.waitFor(Duration.ofSeconds(2));
        Activity pdfScreen = dart.topScreen();
        assertTrue(pdfScreen instanceof PdfView);
        assertFalse(new File(dart.activity.getFilesDir(), "ecgs/" + UUID + ".pdf").exists());
        assertEquals(View.VISIBLE, pdfScreen.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void aPdfScreenWithoutItsEcgShowsAnErrorInsteadOfTheProgress() throws Exception {
        DartSide dart = new DartSide();
        dart.call("ecg", "HeartSakuraOneDetail", storedEcg(), Duration.ofMillis(100));
        AppStorage.ecgMeasureData = null;
        dart.topScreen().findViewById(R.id.recording_detail_pdf).performClick();
        dart.waitFor(Duration.ofMillis(100));
        Activity pdfScreen = dart.topScreen();
        assertTrue(pdfScreen instanceof PdfView);
        waitUntil(dart, () -> pdfScreen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, pdfScreen.findViewById(R.id.error_message_tv).getVisibility());
    }

    @Test
    public void shareEcgFileOffersTheFileThroughTheFileProvider() throws Exception {
        DartSide dart = new DartSide();
        File file = new File(dart.activity.getFilesDir(), "report/r1.pdf");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        Map<String, Object> args = new HashMap<>();
        args.put("path", file.getAbsolutePath());
        args.put("file_type", "pdf");
        dart.call("ecg", "shareECGfile", args, Duration.ofMillis(100));
        Intent chooser = dart.started.get(dart.started.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        assertEquals("content://cn.com.elvodor.omronplus.fileprovider/files/report/r1.pdf",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void shareEcgPdfFileSharesACopyNamedAfterTheReport() {
        DartSide dart = new DartSide();
        Map<String, Object> args = new HashMap<>();
        args.put("path", "examples/ecg-report.pdf");
        args.put("reportAlias", "Ann 0314");
        dart.call("ecg", "shareECGPdfFile", args, Duration.ofMillis(100));
        dart.waitFor(Duration.ofMillis(300));
        File copy = new File(AppStorage.storageDir, "Ann 0314.pdf");
        assertEquals(new File("examples/ecg-report.pdf").length(), copy.length());
        Intent send = dart.started.get(dart.started.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://cn.com.elvodor.omronplus.fileprovider/cache/share/Ann%200314.pdf",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void setAliveSdkOptionToSpGivesTheOptionsTheNextRecordingUses() {
        DartSide dart = new DartSide();
        Map<String, Object> options = new HashMap<>();
        options.put("ackduration", 2);
        options.put("ackfrequency", 2);
        options.put("ackfilterType", 2);
        dart.call("ecg", "setAliveSDKOptionToSP", options, Duration.ofMillis(100));
        dart.call("ecg", "openAliveSyncPage", sakuraOpen(), Duration.ofMillis(100));
        dart.waitFor(Duration.ofSeconds(36));
        EvdaBexEcg ecg = recorded(dart.topScreen());
        assertNotNull(ecg);
        assertEquals(60, ecg.getRecordingConfiguration().getMaxDurationSeconds());
        assertEquals(60, ecg.getRecordingConfiguration().getMainsFrequency());
        assertEquals(FilterType.ORIGINAL, ecg.getRecordingConfiguration().getFilterType());
        // The samples given last 35 s, so the 60 s recording ends with them.
        assertEquals(35000, ecg.getDurationMs());
    }
}
