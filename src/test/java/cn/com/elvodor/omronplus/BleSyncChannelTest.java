/*
 * Robolectric tests that drive the app's blesync, ecg and ogscSingleAccess channels through
 * DartSide, calling methods as Dart would. They check the replies, the calls the native side makes
 * back to Dart, stored preferences and singleton state. Before each test the scan singletons are
 * reset, and after each the bound-device lists are emptied, so tests share no devices or
 * listeners. Devices added to StandIns advertise only while advertiseUntil loops, and lastCall
 * picks the newest call of a method out of what Dart received. Tests named a_ sort ahead of the
 * rest under NAME_ASCENDING.
 */
package cn.com.elvodor.omronplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.elvodor.omronplus.ble.connect.HT25ConnectManager;
import cn.com.elvodor.omronplus.model.syncDevice.SyncBPDevice;

import com.torvolio.ecg.pdf.buildconfig.AlarmConfig;
import com.torvolio.ecg.pdf.buildconfig.PreferenceStore;
import com.torvolio.ecg.pdf.buildconfig.SyncDeviceManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The blesync and ogscSingleAccess channels, as MainActivity registers them. The BLE library keeps
 * the Bluetooth state it first saw for the life of the process, as the app's one process does: the
 * sync that needs Bluetooth on runs first.
 */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class BleSyncChannelTest {

    /** Each test has its own application and Bluetooth adapter: the scan singletons start anew. */
    @org.junit.Before
    public void newScanner() throws Exception {
        // The public static instances are cleared directly, so the next use of these managers
        // builds them against this test's application; the scanner's field is reached through
        // reflection below.
        com.torvolio.ecg.pdf.buildconfig.BleManager.instance = null;
        com.torvolio.ecg.pdf.buildconfig.OhqDeviceManager.instance = null;
        // A static field takes null as its receiver, so set(null, null) clears the class-wide
        // instance.
        java.lang.reflect.Field scanner = cn.com.elvodor.omronplus.ble.scan.IxdadexScanManager.class.getDeclaredField("instance");
        scanner.setAccessible(true);
        scanner.set(null, null);
        // ScanManager2's instance itself is kept, so its listener list is emptied instead;
        // otherwise listeners registered by an earlier test's objects would still receive this
        // test's scan events.
        java.lang.reflect.Field listeners = com.torvolio.ecg.pdf.buildconfig.ScanManager2.class.getDeclaredField("eventListeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(com.torvolio.ecg.pdf.buildconfig.ScanManager2.getInstance())).clear();
    }

    /**
     * Runs after every test, including failed ones, so devices a test bound do not carry into the
     * next.
     */
    @After
    public void clearDeviceList() {
        // refreshNames runs after clearAll, so it works on the emptied lists.
        SyncDeviceManager.getInstance().clearAll();
        SyncDeviceManager.getInstance().refreshNames();
    }

    /**
     * Builds the argument map of a bound monitor or scale: sqNo is always "0" and ltkHexStr is
     * always empty, so any stored read position comes from preferences, not from this map.
     */
    static Map<String, Object> boundDevice(String localName, String uiType, String userIndex, String memberId) {
        Map<String, Object> m = new HashMap<>();
        m.put("localName", localName);
        m.put("uiType", uiType);
        m.put("sqNo", "0");
        m.put("userIndex", userIndex);
        m.put("memberId", memberId);
        m.put("ltkHexStr", "");
        return m;
    }

    /**
     * Binds one monitor, one scale and one glucose meter, reads them back, then removes them
     * through both the single-device removal and the full clean.
     */
    @Test
    public void boundDeviceListKeepsEachKindAndItsScanNames() {
        DartSide dart = new DartSide();
        assertEquals(true, dart.call("blesync", "addBpDevice", boundDevice("J760A1", "J760", "2", "m1")).value);
        // The scale's map lacks sqNo and ltkHexStr, and the meter's below has only localName and
        // uiType, so addBfDevice and addBgDevice accept maps without those keys.
        Map<String, Object> bf = new HashMap<>();
        bf.put("localName", "SCALE-7");
        bf.put("uiType", "SCALE");
        bf.put("userIndex", "1");
        bf.put("memberId", "m1");
        assertEquals(true, dart.call("blesync", "addBfDevice", bf).value);
        Map<String, Object> bg = new HashMap<>();
        bg.put("localName", "GH83-01");
        bg.put("uiType", "GH83");
        assertEquals(true, dart.call("blesync", "addBgDevice", bg).value);

        SyncDeviceManager devices = SyncDeviceManager.getInstance();
        // Bound monitors are looked up by their local name.
        SyncBPDevice monitor = devices.getBpDevice("J760A1");
        assertEquals("2", monitor.getUserIndex());
        // With no stored read position for this monitor, user and member, the sqNo stays at the
        // map's "0".
        assertEquals("0", monitor.getSqNo());
        // The sync scan looks for each catalogued model under its sync name.
        assertTrue(devices.getCachedNames().containsAll(Arrays.asList("J760A1", "GH83-01")));
        // With no monitor connected, the connected name comes back as an empty string, not null.
        assertEquals("", dart.call("blesync", "getConnectedBpDeviceLocalName", null).value);

        // Removal takes the same map shape as the add, and afterwards the BP list is empty.
        assertEquals(true, dart.call("blesync", "removeBpDevice", boundDevice("J760A1", "J760", "2", "m1")).value);
        assertTrue(devices.isBpEmpty());
        // cleanSyncDeviceInfo empties the scale and meter lists, and the names the scan looks for
        // become empty too.
        assertEquals(true, dart.call("blesync", "cleanSyncDeviceInfo", null).value);
        assertTrue(devices.isBfEmpty() && devices.isBgEmpty());
        assertTrue(devices.getNames(false).isEmpty());
    }

    /**
     * The read position comes from two preference entries: the record for the serial gives the
     * local name, and the key built from serial, user index and member gives the position.
     */
    @Test
    public void addBpDeviceResumesFromTheReadPositionStoredForThatMonitorUserAndMember() {
        DartSide dart = new DartSide();
        // What the BP connect manager keeps after reading serial "SN9" as user 2 of member m1.
        PreferenceStore.put(dart.activity, "deviceRecordSN9", "J760A1");
        // The key is "bpSqNumber" + serial + userIndex + memberId, so "SN9", "2" and "m1" give
        // "bpSqNumberSN92m1".
        PreferenceStore.put(dart.activity, "bpSqNumberSN92m1", 41);
        dart.call("blesync", "addBpDevice", boundDevice("J760A1", "J760", "2", "m1"));
        // The stored int 41 becomes the device's sqNo string "41".
        assertEquals("41", SyncDeviceManager.getInstance().getBpDevice("J760A1").getSqNo());
        // Another member on the same monitor has read nothing yet.
        dart.call("blesync", "addBpDevice", boundDevice("J760A1", "J760", "2", "m2"));
        // For m2 the key "bpSqNumberSN92m2" was never stored, so the position falls back to "0";
        // the newer add for the same local name is what getBpDevice returns.
        assertEquals("0", SyncDeviceManager.getInstance().getBpDevice("J760A1").getSqNo());
    }

    @Test
    public void stopAutoSyncAnswersTrueOnceTheScanHasStopped() {
        DartSide dart = new DartSide();
        dart.call("blesync", "addBpDevice", boundDevice("J760A1", "J760", "1", "m1"));
        // Only 100 ms pass before the stop, so the reply is checked while the scan is still
        // running.
        dart.call("blesync", "startAutoSync", member(), java.time.Duration.ofMillis(100));
        assertEquals(true, dart.call("blesync", "stopAutoSync", java.util.Collections.singletonMap("isDisconnectDevice", true)).value);
    }

    /**
     * Builds startAutoSync's member map: member m1, with isAutoDisconnected true so a synced
     * device is let go after its read, and an empty targetScanLocalNames list.
     */
    static Map<String, Object> member() {
        Map<String, Object> m = new HashMap<>();
        m.put("memberId", "m1");
        m.put("birthday", "1980-01-01");
        m.put("sex", "1");
        m.put("height", "170");
        m.put("isAutoDisconnected", true);
        m.put("isSyncConnectWithOutCheckNewData", false);
        m.put("targetScanLocalNames", Arrays.asList());
        return m;
    }

    /**
     * The devices in range advertise while time passes (the scan, the link and the read run on
     * their own threads), until done or the time is up.
     */
    static void advertiseUntil(DartSide dart, standin.ble.StandIns standIns, long ms,
                                       java.util.function.BooleanSupplier done) throws InterruptedException {
        // The done check comes before each round, so a condition that already holds returns at
        // once. Each round advertises, waits up to 100 ms for DartSide, then sleeps 20 ms of real
        // time for the device threads; with done always false, as in the 3000 ms runs, the loop
        // just lets time pass to show that something does not happen.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            standIns.advertise();
            dart.waitFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static DartSide.Call lastCall(DartSide dart, String method) {
        // Walks from the end, so the newest call of that method wins; null means none has arrived
        // yet, which the advertiseUntil conditions rely on.
        for (int i = dart.calls.size() - 1; i >= 0; i--) {
            if (dart.calls.get(i).method.equals(method)) {
                return dart.calls.get(i);
            }
        }
        return null;
    }

    @Test
    public void a_autoSyncReadsABoundGlucoseMeterAndSendsItsReadings() throws Exception {
        DartSide dart = new DartSide();
        standin.ble.StandIns standIns = new standin.ble.StandIns();
        // StandIns.add takes kind, address, advertised name and the device's records as JSON.
        standIns.add(dart.activity, "glucose-profile 00:11:22:33:44:02 ISens631-01 {\"records\": ["
                + "[1, 6.1, \"2026-12-02 07:00:00\"], [2, 8.4, \"2026-12-02 12:00:00\"]]}");
        Map<String, Object> bg = new HashMap<>();
        bg.put("localName", "ISens631-01");
        bg.put("uiType", "I-Sens-631");
        dart.call("blesync", "addBgDevice", bg);
        dart.call("blesync", "startAutoSync", member(), java.time.Duration.ofMillis(10));
        // Up to 20 s, but it stops as soon as syncBgSuccess arrives.
        advertiseUntil(dart, standIns, 20000, () -> lastCall(dart, "syncBgSuccess") != null);
        DartSide.Call sync = lastCall(dart, "syncBgSuccess");
        assertTrue("no syncBgSuccess", sync != null);
        // The success call carries a JSON string, which is parsed here.
        org.json.JSONObject result = new org.json.JSONObject(String.valueOf(sync.arguments));
        assertEquals("ISens631-01", result.getString("bindLocalName"));
        org.json.JSONArray readings = result.getJSONArray("dataList");
        assertEquals(2, readings.length());
        assertEquals("6.1", readings.getJSONObject(0).getString("bgValue"));
        assertEquals("2026-12-02 12:00:00", readings.getJSONObject(1).getString("measureTime"));
        // The next sync of this meter for this member starts after the last reading.
        assertEquals(3, PreferenceStore.get(dart.activity, "SqNumberISens631-01m1", 0));
        assertEquals(true, dart.call("blesync", "stopAutoSync", java.util.Collections.singletonMap("isDisconnectDevice", true)).value);
    }

    @Test
    public void a_autoSyncSyncsABoundBpMonitorAndSendsItsReadings() throws Exception {
        // A WLP monitor holding two readings, bound to user 1; the sync scan finds its advert and
        // hands on the device cached at its address, whose memory the sync reads.
        DartSide dart = new DartSide();
        standin.ble.StandIns standIns = new standin.ble.StandIns();
        standIns.add(dart.activity, "wlp-bp 00:11:22:33:44:05 J753-0005 {\"records\": ["
                + "[128, 84, 66, \"2026-12-14 07:30:05\"], [117, 76, 71, \"2026-12-15 21:04:50\"]]}");
        Map<String, Object> bp = new HashMap<>();
        bp.put("localName", "J753-0005");
        bp.put("uiType", "J753");
        bp.put("userIndex", "1");
        bp.put("memberId", "m1");
        dart.call("blesync", "addBpDevice", bp);
        dart.call("blesync", "startAutoSync", member(), java.time.Duration.ofMillis(10));
        advertiseUntil(dart, standIns, 30000, () -> lastCall(dart, "syncBpSuccess") != null);
        DartSide.Call sync = lastCall(dart, "syncBpSuccess");
        assertTrue("no syncBpSuccess", sync != null);
        org.json.JSONObject result = new org.json.JSONObject(String.valueOf(sync.arguments));
        assertEquals("J753-0005", result.getString("bindLocalName"));
        // The device held two records, and the sequence number reported is "2".
        assertEquals("2", result.getString("sequenceNo"));
        org.json.JSONArray readings = result.getJSONArray("dataList");
        assertEquals(2, readings.length());
        assertEquals(128, readings.getJSONObject(0).getInt("systolic"));
        assertEquals(76, readings.getJSONObject(1).getInt("diastolic"));
        assertEquals("2026-12-15 21:04:50", readings.getJSONObject(1).getString("measureTime"));
        assertEquals(true, dart.call("blesync", "stopAutoSync", java.util.Collections.singletonMap("isDisconnectDevice", true)).value);
    }

    /**
     * The first sync reads both records; a second sync over the same scale must not connect to it
     * again.
     */
    @Test
    public void a_autoSyncReadsABoundScaleOnceAndSendsItsReadings() throws Exception {
        // A WLP scale holding two readings, bound to user 1; the sync scan hands it to BfSyncManager.
        DartSide dart = new DartSide();
        standin.ble.StandIns standIns = new standin.ble.StandIns();
        standIns.add(dart.activity, "wlp-bf 00:11:22:33:44:19 BODYCOMPOSITIONSCALE-0019 {\"records\": ["
                + "[65.3, 22.4, 30.1, 22.6, 1450, 42, 9.5, \"2026-12-14 07:30:05\"], [64.8, 21.9, 30.4, 22.4, 1446, 42, 9.0, \"2026-12-15 07:12:40\"]]}");
        Map<String, Object> bf = boundDevice("BODYCOMPOSITIONSCALE-0019", "BODY-COMPOSITION-SCALE", "1", "m1");
        dart.call("blesync", "addBfDevice", bf);
        dart.call("blesync", "startAutoSync", member(), java.time.Duration.ofMillis(10));
        advertiseUntil(dart, standIns, 30000, () -> lastCall(dart, "syncBfSuccess") != null);
        DartSide.Call sync = lastCall(dart, "syncBfSuccess");
        assertTrue("no syncBfSuccess", sync != null);
        org.json.JSONObject result = new org.json.JSONObject(String.valueOf(sync.arguments));
        assertEquals("BODYCOMPOSITIONSCALE-0019", result.getString("bindLocalName"));
        org.json.JSONArray readings = result.getJSONArray("dataList");
        assertEquals(2, readings.length());
        assertEquals("65.3", readings.getJSONObject(0).getString("weight"));
        assertEquals("21.9", readings.getJSONObject(1).getString("fatRate"));
        // The next sync knows the last reading read: with none newer, the scale isn't read again.
        assertEquals(true, dart.call("blesync", "stopAutoSync", java.util.Collections.singletonMap("isDisconnectDevice", true)).value);
        // The scale is bound again and the sync restarted, as after a new app session.
        dart.call("blesync", "addBfDevice", bf);
        dart.call("blesync", "startAutoSync", member(), java.time.Duration.ofMillis(10));
        advertiseUntil(dart, standIns, 3000, () -> false);
        // Over both syncs exactly one call carries "newState":3, the one from the first read; the
        // failure message prints every call Dart received.
        assertEquals(String.valueOf(dart.calls), 1, dart.calls.stream().filter(c -> String.valueOf(c.arguments).contains("\"newState\":3")).count());
        assertEquals(true, dart.call("blesync", "stopAutoSync", java.util.Collections.singletonMap("isDisconnectDevice", true)).value);
    }

    /**
     * A sync held back during an open ECG screen resumes after the screen closes, without a new
     * startAutoSync.
     */
    @Test
    public void a_bpSyncIsHeldBackWhileAnEcgRecordingScreenIsOpen() throws Exception {
        // The ECG recording screen notes its device type; a monitor of another type found
        // meanwhile is not synced, and is once the screen has closed.
        DartSide dart = new DartSide();
        standin.ble.StandIns standIns = new standin.ble.StandIns();
        standIns.add(dart.activity, "wlp-bp 00:11:22:33:44:09 J753-0009 {\"records\": [[128, 84, 66, \"2026-12-14 07:30:05\"]]}");
        Map<String, Object> ecg = member();
        ecg.put("deviceType", "Sakura");
        ecg.put("measureType", 1);
        // The ECG screen is opened first, so it is already open when the monitor is found.
        dart.call("ecg", "openAliveSyncPage", ecg, java.time.Duration.ofMillis(100));
        dart.call("blesync", "addBpDevice", boundDevice("J753-0009", "J753", "1", "m1"));
        dart.call("blesync", "startAutoSync", member(), java.time.Duration.ofMillis(10));
        // Three seconds of advertising with no sync show the hold is in effect.
        advertiseUntil(dart, standIns, 3000, () -> false);
        assertEquals(null, lastCall(dart, "syncBpSuccess"));
        // Closing the ECG screen, then running the activities that started, lets the app see the
        // screen gone.
        dart.topScreen().finish();
        dart.runStartedActivities();
        advertiseUntil(dart, standIns, 30000, () -> lastCall(dart, "syncBpSuccess") != null);
        assertTrue("no syncBpSuccess after the ECG screen closed", lastCall(dart, "syncBpSuccess") != null);
    }

    @Test
    public void a_restartAutoSyncBeforeAnyStartSyncsABoundBpMonitor() throws Exception {
        DartSide dart = new DartSide();
        standin.ble.StandIns standIns = new standin.ble.StandIns();
        standIns.add(dart.activity, "wlp-bp 00:11:22:33:44:12 J753-0012 {\"records\": [[128, 84, 66, \"2026-12-14 07:30:05\"]]}");
        dart.call("blesync", "addBpDevice", boundDevice("J753-0012", "J753", "1", "m1"));
        // restartAutoSync takes no arguments here and still finds the bound monitor, though
        // startAutoSync was never called.
        dart.call("blesync", "restartAutoSync", null, java.time.Duration.ofMillis(10));
        advertiseUntil(dart, standIns, 30000, () -> lastCall(dart, "syncBpSuccess") != null);
        assertTrue(String.valueOf(dart.calls), lastCall(dart, "syncBpSuccess") != null);
    }

    @Test
    public void a_singleAccessOnTheMonitorASyncKeptConnectedAnswersItsReplyAsHex() throws Exception {
        // Synced with isAutoDisconnected false, the monitor stays connected until Dart calls for
        // the settings write; a single access meanwhile reads its first record.
        DartSide dart = new DartSide();
        standin.ble.StandIns standIns = new standin.ble.StandIns();
        standIns.add(dart.activity, "wlp-bp 00:11:22:33:44:06 J753-0006 {\"records\": [[128, 84, 66, \"2026-12-14 07:30:05\"]]}");
        dart.call("blesync", "addBpDevice", boundDevice("J753-0006", "J753", "1", "m1"));
        Map<String, Object> member = member();
        member.put("isAutoDisconnected", false);
        dart.call("blesync", "startAutoSync", member, java.time.Duration.ofMillis(10));
        // waitingCallDeviceSettingForAutoDisconnect marks the point where the read has ended and
        // the monitor is held connected.
        advertiseUntil(dart, standIns, 30000, () -> lastCall(dart, "waitingCallDeviceSettingForAutoDisconnect") != null);
        assertEquals("J753-0006", dart.call("blesync", "getConnectedBpDeviceLocalName", null).value);
        // A WL frame: length 07, read (02) of 0E bytes at word 000100, BCC 0A.
        dart.call("ogscSingleAccess", "setWriteCmd", "07020001000E0A", java.time.Duration.ofMillis(10));
        // Polls up to 50 rounds, about 6 s, for setWriteCmd's reply, which comes after the call
        // has returned.
        for (int i = 0; i < 50 && dart.lateReplies.isEmpty(); i++) {
            dart.waitFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The monitor's answer reaches Dart as an uppercase hex string after "success: ".
        assertEquals(Arrays.asList("ogscSingleAccess setWriteCmd: success: 00800054004207EA0C0E071E0501"), dart.lateReplies);
        // Waiting up to a second lets callAccessEnd's reply arrive within the call.
        assertEquals("success: null", String.valueOf(dart.call("ogscSingleAccess", "callAccessEnd", null, java.time.Duration.ofSeconds(1))));
        // The stop answers once the monitor has disconnected.
        dart.call("blesync", "stopAutoSync", java.util.Collections.singletonMap("isDisconnectDevice", true), java.time.Duration.ofMillis(10));
        // The stop's reply also arrives late, after the disconnect, so it is polled for like the
        // write.
        for (int i = 0; i < 50 && dart.lateReplies.size() < 2; i++) {
            dart.waitFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Index 1 because index 0 holds the setWriteCmd reply.
        assertEquals("blesync stopAutoSync: success: true", dart.lateReplies.get(1));
    }

    /**
     * Once the settings write has let the sync finish, the access end must not send the readings
     * to Dart a second time.
     */
    @Test
    public void a_accessEndAfterTheSettingsWriteSendsTheReadingsOnlyOnce() throws Exception {
        DartSide dart = new DartSide();
        standin.ble.StandIns standIns = new standin.ble.StandIns();
        standIns.add(dart.activity, "wlp-bp 00:11:22:33:44:11 J753-0011 {\"records\": [[128, 84, 66, \"2026-12-14 07:30:05\"]]}");
        dart.call("blesync", "addBpDevice", boundDevice("J753-0011", "J753", "1", "m1"));
        Map<String, Object> member = member();
        member.put("isAutoDisconnected", false);
        dart.call("blesync", "startAutoSync", member, java.time.Duration.ofMillis(10));
        advertiseUntil(dart, standIns, 30000, () -> lastCall(dart, "waitingCallDeviceSettingForAutoDisconnect") != null);
        // Asks for the settings write the held monitor is waiting on.
        dart.call("blesync", "callDeviceSettingForAutoDisconnect", null, java.time.Duration.ofMillis(10));
        advertiseUntil(dart, standIns, 10000, () -> lastCall(dart, "syncBpSuccess") != null);
        dart.call("ogscSingleAccess", "callAccessEnd", null);
        // One more second lets any second syncBpSuccess arrive before the count.
        advertiseUntil(dart, standIns, 1000, () -> false);
        assertEquals(String.valueOf(dart.calls), 1, dart.calls.stream().filter(c -> c.method.equals("syncBpSuccess")).count());
    }

    /**
     * Reads the wave raw data of a monitor known by its address, with no bound device and no
     * startAutoSync.
     */
    @Test
    public void a_bpWaveRawDataReadsTwiceWritesTheSettingsTwiceThenTheLinkCloses() throws Exception {
        // The second read (user 0) is asked from the settings callback, while the session finishes.
        DartSide dart = new DartSide();
        standin.ble.StandIns standIns = new standin.ble.StandIns();
        standIns.add(dart.activity, "wlp-bp 00:11:22:33:44:10 J753-0010 {\"records\": [[128, 84, 66, \"2026-12-14 07:30:05\"]]}");
        Map<String, Object> args = new HashMap<>();
        args.put("uiType", "J753");
        // connectionId is the device's address, as given to StandIns.
        args.put("connectionId", "00:11:22:33:44:10");
        args.put("userIndex", "1");
        args.put("sequenceNo", "0");
        dart.call("blesync", "getBpWaveRawData", args, java.time.Duration.ofMillis(10));
        standin.wlp.WlpStandInDevice monitor = standIns.wlp.get(0);
        // Both conditions are needed: the result reaches Dart before the link has closed, and
        // monitor state 1 is the closed link the test checks.
        advertiseUntil(dart, standIns, 30000, () -> lastCall(dart, "callFlutterBpWaveRawDataSyncResult") != null && monitor.getState() == 1);
        DartSide.Call result = lastCall(dart, "callFlutterBpWaveRawDataSyncResult");
        assertTrue("no callFlutterBpWaveRawDataSyncResult", result != null);
        // The stand-in holds no waveform: no record carries one.
        assertEquals("{\"dataSize\":0,\"isSuccess\":true}", String.valueOf(result.arguments));
        // Counts the WRITE_MEMORY requests by their first byte; one settings write follows each of
        // the two reads.
        assertEquals(2, monitor.requests.stream().filter(r -> r[0] == com.torvolio.ecg.pdf.buildconfig.SendCommand.WRITE_MEMORY).count());
        assertEquals(1, monitor.getState());
    }

    /**
     * Alarms set from Dart are held until the watch's next sync, written into its memory then, and
     * the outcome is sent back to Dart.
     */
    @Test
    public void a_watchTakesTheAlarmsAtItsNextSyncAndTheOutcomeGoesBackToDart() throws Exception {
        // An HT25 watch (a WLP device) bound for user 1; the alarms set from Dart are written to it
        // at its next sync.
        DartSide dart = new DartSide();
        standin.ble.StandIns standIns = new standin.ble.StandIns();
        standIns.add(dart.activity, "wlp-bp 00:11:22:33:44:07 HT25-0007 {\"records\": [[121, 79, 64, \"2026-12-15 08:00:00\"]]}");
        dart.call("blesync", "addBpDevice", boundDevice("HT25-0007", "HT25", "1", "m1"));
        Map<String, Object> args = new HashMap<>();
        args.put("TargetSteps", "8000");
        // Arlms is a JSON list inside a string, not a list value.
        args.put("Arlms", "[{\"AlarmHour\":7,\"AlarmMinute\":30,\"AlarmWeek\":\"1111100\",\"AlarmType\":\"1\",\"AlarmName\":\"1\"}]");
        dart.call("blesync", "SetTargetStepsAndArlms", args, java.time.Duration.ofMillis(10));
        dart.call("blesync", "startAutoSync", member(), java.time.Duration.ofMillis(10));
        advertiseUntil(dart, standIns, 30000, () -> lastCall(dart, "SetTargetStepsAndArlmsBack") != null);
        DartSide.Call back = lastCall(dart, "SetTargetStepsAndArlmsBack");
        assertTrue("no SetTargetStepsAndArlmsBack", back != null);
        // The reply's arguments are a JSON array whose first element is the target steps.
        assertEquals("8000", new org.json.JSONArray(String.valueOf(back.arguments)).getString(0));
        // The watch's settings block holds alarm 1: on, 07:30, the weekdays' bits.
        byte[] memory = standIns.wlp.get(0).memory;
        // AlarmWeek is read as binary: "1111100" is 64+32+16+8+4 = 124. The byte is masked with
        // 0xFF so values above 127 compare unsigned.
        assertEquals(Arrays.asList(1, 7, 30, 124), Arrays.asList((int) memory[10], (int) memory[12], (int) memory[14], memory[16] & 0xFF));
        // After the write, syncEnabled is back to true.
        assertTrue(HT25ConnectManager.getInstance().syncEnabled);
    }

    /**
     * Checks the parsed alarm fields without any device, then shows that a list that does not
     * parse leaves syncEnabled alone.
     */
    @Test
    public void setTargetStepsAndAlarmsFillsTheWatchSettingsAndEntersSettingMode() {
        DartSide dart = new DartSide();
        Map<String, Object> args = new HashMap<>();
        args.put("TargetSteps", "8000");
        args.put("Arlms", "[{\"AlarmHour\":7,\"AlarmMinute\":30,\"AlarmWeek\":\"1000001\",\"AlarmType\":\"2\",\"AlarmName\":\"1\"}]");
        dart.call("blesync", "SetTargetStepsAndArlms", args, java.time.Duration.ofMillis(50));
        assertEquals("8000", AlarmConfig.targetSteps);
        assertEquals(Arrays.asList("7"), AlarmConfig.alarmHours);
        assertEquals(Arrays.asList("30"), AlarmConfig.alarmMinutes);
        // "1000001" read as binary is 64+1 = 65.
        assertEquals(Arrays.asList("65"), AlarmConfig.alarmRepeats);
        // alarmSlots takes the AlarmType value "2", not AlarmName.
        assertEquals(Arrays.asList("2"), AlarmConfig.alarmSlots);
        assertFalse(HT25ConnectManager.getInstance().syncEnabled);

        // An alarm list that doesn't parse keeps the watch out of setting mode.
        HT25ConnectManager.getInstance().syncEnabled = true;
        args.put("Arlms", "not a list");
        dart.call("blesync", "SetTargetStepsAndArlms", args, java.time.Duration.ofMillis(50));
        // The hour list is still emptied, even though the new list did not parse.
        assertTrue(AlarmConfig.alarmHours.isEmpty());
        assertTrue(HT25ConnectManager.getInstance().syncEnabled);
    }

    @Test
    public void singleAccessWithoutAConnectedMonitorAnswersTheError() {
        DartSide dart = new DartSide();
        DartSide.Reply write = dart.call("ogscSingleAccess", "setWriteCmd", "080F00000000000007");
        assertEquals("error", write.kind);
        // The error value starts with the code -1 followed by a space.
        assertTrue(String.valueOf(write.value), String.valueOf(write.value).startsWith("-1 "));
        assertEquals("error", dart.call("ogscSingleAccess", "getBpEasyPairDeviceSetting", null).kind);
        assertEquals("notImplemented", dart.call("ogscSingleAccess", "noSuchMethod", null).kind);
        // blesync gets an empty map rather than null, so the method name alone decides the reply.
        assertEquals("notImplemented", dart.call("blesync", "noSuchMethod", new HashMap<>()).kind);
    }
}
