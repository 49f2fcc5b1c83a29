/*
 * Robolectric tests that call the blebind channel through DartSide as Dart would, and assert on
 * the calls sent back to Dart: method name, channel and JSON arguments. Devices added to StandIns
 * advertise while await polls. Before each test, freshScanners resets the scanner singletons so
 * that no application or listener from an earlier test leaks in. The tests cover Bg, Bp, HT25 and
 * Bf binds, the pairing search, user-index choice, stopping a bind, scan timeout and Bluetooth
 * switched off.
 */
package cn.com.elvodor.omronplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ble.StandIns;

/** The blebind channel as Dart drives it, against the stand-in devices in range. */
@RunWith(RobolectricTestRunner.class)
public class BleBindChannelTest {
    /**
     * Short wait passed to dart.call when the test does not read the reply and instead waits for
     * later calls with await.
     */
    private static final Duration NO_REPLY = Duration.ofMillis(50);
    /**
     * Device spec for StandIns: a kind, an address, the local name GH83-01 and a JSON body with
     * two records. The read test looks for the values 5.6 and 7.2 from these records in
     * bindBgSuccess.
     */
    private static final String GH83 = "glucose 00:11:22:33:44:83 GH83-01"
            + " {\"records\": [[5.6, 1, \"2026-12-01 08:30:00\"], [7.2, 2, \"2026-12-01 12:30:00\"]]}";

    /**
     * Replaced in freshScanners before every test, so calls recorded in one test never appear in
     * the next.
     */
    private DartSide dart;
    /**
     * JUnit creates a fresh test instance per test, so each test starts with an empty StandIns.
     */
    private final StandIns standIns = new StandIns();

    /**
     * The scanners are singletons that keep the application they were first made with and the
     * listeners of earlier binds; each test gets a new application, so they start afresh.
     */
    @Before
    public void freshScanners() throws Exception {
        // Each class's static field named instance is set to null, so the next getInstance builds
        // it anew against this test's application. The reset throws NoSuchFieldException if one of
        // these classes stops declaring that field.
        for (Class<?> c : new Class<?>[]{com.torvolio.ecg.pdf.buildconfig.BleManager.class,
                com.torvolio.ecg.pdf.buildconfig.OhqDeviceManager.class,
                cn.com.elvodor.omronplus.ble.scan.IxdadexScanManager.class,
                com.torvolio.ecg.pdf.buildconfig.PairingManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // ScanManager2 is kept rather than reset; instead every List-typed field it declares is
        // emptied, which drops listeners from earlier binds. A List field that held null would
        // make clear throw.
        Object dispatcher = com.torvolio.ecg.pdf.buildconfig.ScanManager2.getInstance();
        for (Field f : dispatcher.getClass().getDeclaredFields()) {
            if (List.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                ((List<?>) f.get(dispatcher)).clear();
            }
        }
        dart = new DartSide();
    }

    /** Lets time pass, the stand-ins advertising, until Dart has been sent a call that matches. */
    private DartSide.Call await(Predicate<DartSide.Call> match, int seconds) {
        // Runs seconds × 10 rounds at most; for example, seconds = 5 gives 50 rounds. Each round
        // first checks all calls recorded so far, so a match sent before await was entered is
        // returned at once.
        for (int i = 0; i < seconds * 10; i++) {
            // Calls are checked in the order they were recorded, so the earliest match is
            // returned.
            for (DartSide.Call c : dart.calls) {
                if (match.test(c)) {
                    return c;
                }
            }
            // One advert per round keeps the devices visible to any scan that is running.
            standIns.advertise();
            dart.waitFor(Duration.ofMillis(100));
            try {
                // A real sleep lets background threads make progress between the DartSide waits.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Null when nothing matched. Some callers assert non-null, while others only use await to
        // let time pass and then assert that a call is absent.
        return null;
    }

    /**
     * Matches on the method name alone; the channel and arguments are not checked.
     */
    private static Predicate<DartSide.Call> method(String name) {
        return c -> c.method.equals(name);
    }

    /**
     * Builds a new map on each call, so a test may change its copy without affecting other tests.
     */
    private static Map<String, Object> bg() {
        Map<String, Object> args = new HashMap<>();
        args.put("deviceUiType", "GH83");
        args.put("memberId", "m1");
        return args;
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // A method the channel does not know yields the notImplemented reply kind, not an error.
        assertEquals("notImplemented", dart.call("blebind", "bindFooDevice", null).kind);
    }

    @Test
    public void pairingSearchReportsDevicesInRangeUntilStopped() {
        standIns.add(dart.activity, "bp 00:11:22:33:44:60 J760A1");
        dart.call("blebind", "searchAllDevicePairingDevice", null, NO_REPLY);
        DartSide.Call found = await(method("discoveredBpPairingDevice"), 5);
        assertNotNull(found);
        // Found devices are reported on the global channel, not on blebind.
        assertTrue(found.channel.endsWith("/global"));
        assertTrue((String) found.arguments, ((String) found.arguments).contains("\"localName\":\"J760A1\""));
        // uiType J760 is expected for the advertised local name J760A1.
        assertTrue((String) found.arguments, ((String) found.arguments).contains("\"uiType\":\"J760\""));

        // After the stop returns true, one more advert plus a second of processing must add no
        // calls at all.
        assertEquals(true, dart.call("blebind", "stopSearchAllDevicePairingDevice", null).value);
        int before = dart.calls.size();
        standIns.advertise();
        dart.waitFor(Duration.ofSeconds(1));
        assertEquals(before, dart.calls.size());
    }

    @Test
    public void bindsGlucoseMeterAndReadsItsRecords() {
        standIns.add(dart.activity, GH83);
        dart.call("blebind", "bindBgDevice", bg(), NO_REPLY);
        // The meter is connected once it has taken the phone's time; then Dart asks for the records.
        assertNotNull(String.valueOf(dart.calls), await(c -> c.method.equals("onConnectStateChange") && ((String) c.arguments).contains("\"newState\":3"), 10));
        // Sent only once the connected state has been seen; the records are then read and reported
        // in bindBgSuccess.
        dart.call("blebind", "readDataByGH83", null, NO_REPLY);
        DartSide.Call success = await(method("bindBgSuccess"), 10);
        assertNotNull(String.valueOf(dart.calls), success);
        String json = (String) success.arguments;
        assertTrue(json, json.contains("\"localName\":\"GH83-01\""));
        assertTrue(json, json.contains("5.6") && json.contains("7.2"));
    }

    @Test
    public void bluetoothSwitchedOffAfterAGlucoseBindReportsNoFailure() {
        standIns.add(dart.activity, GH83);
        dart.call("blebind", "bindBgDevice", bg(), NO_REPLY);
        assertNotNull(String.valueOf(dart.calls), await(c -> c.method.equals("onConnectStateChange") && ((String) c.arguments).contains("\"newState\":3"), 10));
        dart.call("blebind", "readDataByGH83", null, NO_REPLY);
        assertNotNull(String.valueOf(dart.calls), await(method("bindBgSuccess"), 10));
        // Only the broadcast is sent and the adapter is left enabled. This exercises the state
        // receiver alone, after the bind has already succeeded.
        dart.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        dart.waitFor(Duration.ofMillis(500));
        assertFalse(String.valueOf(dart.calls), dart.calls.stream().anyMatch(c -> c.method.equals("onFail")));
    }

    @Test
    public void bindWithNoDeviceInRangeFails() {
        // Bluetooth is on, and nothing is in range.
        new standin.ble.StandInRadio(dart.activity);
        dart.call("blebind", "bindBgDevice", bg(), NO_REPLY);
        // Allows 60 s for the bind scan to give up with nothing in range.
        DartSide.Call fail = await(method("onFail"), 60);
        assertNotNull(fail);
        assertFalse(String.valueOf(dart.calls), dart.calls.stream().anyMatch(c -> c.method.equals("bindBgSuccess")));
    }

    @Test
    public void stopDuringBindEndsItWithoutFailure() {
        standIns.add(dart.activity, GH83);
        dart.call("blebind", "bindBgDevice", bg(), NO_REPLY);
        // The stop follows the bind at once, with an empty argument map.
        dart.call("blebind", "stopBindBgDevice", Collections.emptyMap(), NO_REPLY);
        assertNotNull(await(method("bindCancelSuccess"), 5));
        // The result is ignored. The 35 s wait outlasts the 30 s bind scan, so a scan that the
        // stop failed to end would have reported onFail by now.
        await(method("onFail"), 35);
        assertFalse(String.valueOf(dart.calls), dart.calls.stream().anyMatch(c -> c.method.equals("onFail") || c.method.equals("onConnectStateChange")));
    }

    /**
     * Arguments for bindBpDevice: a one-element deviceUiTypeList plus the two flags as set here.
     */
    private static Map<String, Object> bp(String uiType) {
        Map<String, Object> args = new HashMap<>();
        args.put("deviceUiTypeList", java.util.Arrays.asList(uiType));
        args.put("birth", "19800101");
        args.put("memberId", "m1");
        args.put("isIgnoreEasyPairNotPairSignDevice", false);
        args.put("isAutoDisconnected", true);
        return args;
    }

    @Test
    public void bindsTheBpMonitorInPairingModeForTheChosenUser() {
        // Two monitors of the model in range; only the one whose advert says it is in pairing mode may be bound.
        standIns.add(dart.activity, "wlp-bp 00:11:22:33:44:06 J753-0006 {\"records\": [[140, 90, 80, \"2026-12-13 08:00:00\"]]}");
        standIns.add(dart.activity, "wlp-bp 00:11:22:33:44:05 J753-0005 {\"pairing\": true, \"records\": ["
                + "[128, 84, 66, \"2026-12-14 07:30:05\"], [117, 76, 71, \"2026-12-15 21:04:50\"]]}");
        dart.call("blebind", "bindBpDevice", bp("J753"), NO_REPLY);
        DartSide.Call choose = await(method("bpChooseIndex"), 10);
        assertNotNull(String.valueOf(dart.calls), choose);
        // Exact JSON for the user slots; only slot one is flagged true.
        assertEquals("{\"one\":true,\"two\":false}", choose.arguments);

        // Index 1 is the slot reported true in bpChooseIndex.
        dart.call("blebind", "chooseBpUserIndex", Collections.singletonMap("index", 1), NO_REPLY);
        DartSide.Call success = await(method("bindBpSuccess"), 10);
        assertNotNull(String.valueOf(dart.calls), success);
        String json = (String) success.arguments;
        assertTrue(json, json.contains("\"localName\":\"J753-0005\"") && json.contains("\"connectionId\":\"00:11:22:33:44:05\""));
        // Both readings of the monitor in pairing mode are present, and the absence of 140 shows
        // the other monitor was not read.
        assertTrue(json, json.contains("\"systolic\":128") && json.contains("\"systolic\":117") && !json.contains("\"systolic\":140"));
        // The monitor disconnects once the bind has written its setting: the bind's end, not a failure.
        assertNotNull(await(c -> c.method.equals("onConnectStateChange") && ((String) c.arguments).contains("\"newState\":1"), 5));
        assertFalse(String.valueOf(dart.calls), dart.calls.stream().anyMatch(c -> c.method.equals("onFail")));
    }

    @Test
    public void bindsAnHT25AndSendsItsRecords() {
        // The HT25 speaks WLP as the monitors do: the WLP stand-in under an HT25 name, in pairing mode.
        standIns.add(dart.activity, "wlp-bp 00:11:22:33:44:25 HT25-0001 {\"pairing\": true, \"records\": [[128, 84, 66, \"2026-12-14 07:30:05\"]]}");
        Map<String, Object> args = new HashMap<>();
        args.put("deviceUiTypeList", java.util.Arrays.asList("HT25"));
        // Numeric settings are passed as strings in the argument map.
        for (String[] kv : new String[][]{{"birth", "19800101"}, {"height", "170"}, {"weight", "65"}, {"stride", "70"}, {"recordSteps", "8000"}, {"memberId", "m1"}}) {
            args.put(kv[0], kv[1]);
        }
        // Each alarm is one JSON string inside a list.
        args.put("alarmArr", Collections.singletonList("{\"AlarmHour\": 7, \"AlarmMinute\": 30, \"AlarmWeek\": \"1111100\", \"AlarmType\": 1, \"AlarmName\": 1}"));
        dart.call("blebind", "bindHT25Device", args, NO_REPLY);
        DartSide.Call success = await(method("bindHT25Success"), 10);
        assertNotNull(String.valueOf(dart.calls), success);
        String json = (String) success.arguments;
        assertTrue(json, json.contains("\"localName\":\"HT25-0001\"") && json.contains("\"systolic\":128") && json.contains("\"sequenceNo\":1"));
        // EventRecordSuccess goes to the global channel, alongside bindHT25Success on blebind.
        assertTrue(String.valueOf(dart.calls), dart.calls.stream().anyMatch(c -> c.method.equals("EventRecordSuccess") && c.channel.endsWith("/global")));
    }

    @Test
    public void bindsTheScaleForTheChosenUserOnceAStoppedBindHasEnded() {
        standIns.add(dart.activity, "wlp-bf 00:11:22:33:44:18 BODYCOMPOSITIONSCALE-0018 {\"pairing\": true, \"records\": ["
                + "[65.3, 22.4, 30.1, 22.6, 1450, 42, 9.5, \"2026-12-14 07:30:05\"], [64.8, 21.9, 30.4, 22.4, 1446, 42, 9.0, \"2026-12-15 07:12:40\"]]}");
        Map<String, Object> args = new HashMap<>();
        for (String[] kv : new String[][]{{"deviceUiType", "BODY-COMPOSITION-SCALE"}, {"memberId", "m1"}, {"birth", "19800101"}, {"sex", "1"}, {"height", "170"}}) {
            args.put(kv[0], kv[1]);
        }
        // A bind that Dart stops ends with bindCancelSuccess only, though the scale is in range.
        dart.call("blebind", "bindBfDevice", args, NO_REPLY);
        dart.call("blebind", "stopBindBfDevice", Collections.emptyMap(), NO_REPLY);
        assertNotNull(await(method("bindCancelSuccess"), 5));
        // Waits 2 s for a bfChooseIndex that must not arrive, so the next assertion also covers
        // anything sent late.
        await(method("bfChooseIndex"), 2);
        // Every call so far must be bindCancelSuccess; any other call from the stopped bind fails
        // the test.
        assertTrue(String.valueOf(dart.calls), dart.calls.stream().allMatch(c -> c.method.equals("bindCancelSuccess")));

        dart.call("blebind", "bindBfDevice", args, NO_REPLY);
        DartSide.Call choose = await(method("bfChooseIndex"), 10);
        assertNotNull(String.valueOf(dart.calls), choose);
        // The scale reports four user slots, with only slot one flagged true.
        assertEquals("{\"one\":true,\"two\":false,\"three\":false,\"four\":false}", choose.arguments);
        dart.call("blebind", "chooseBfUserIndex", Collections.singletonMap("index", 1), NO_REPLY);
        DartSide.Call success = await(method("bindBfSuccess"), 10);
        assertNotNull(String.valueOf(dart.calls), success);
        String json = (String) success.arguments;
        assertTrue(json, json.contains("\"localName\":\"BODYCOMPOSITIONSCALE-0018\""));
        assertTrue(json, json.contains("\"weight\":\"65.3\"") && json.contains("\"fatRate\":\"22.4\"") && json.contains("\"weight\":\"64.8\""));
        // The member's birth date, sex and height stand in user 1's settings: bytes 10-13, 14, 16-17.
        java.nio.ByteBuffer setting = java.nio.ByteBuffer.wrap(standIns.wlp.get(0).memory);
        // The height of 170 is expected as 1700 in the short at byte 16, that is, 170 × 10.
        // wlp.get(0) is the first WLP device added in this test.
        assertEquals(java.util.Arrays.asList(19800101, 1, 1700), java.util.Arrays.asList(setting.getInt(10), (int) setting.get(14), (int) setting.getShort(16)));
    }

    @Test
    public void aScaleBindThatHasEndedIsNotCancelledWhenBluetoothIsSwitchedOff() {
        standIns.add(dart.activity, "wlp-bf 00:11:22:33:44:17 BODYCOMPOSITIONSCALE-0017 {\"pairing\": true, \"records\": ["
                + "[65.3, 22.4, 30.1, 22.6, 1450, 42, 9.5, \"2026-12-14 07:30:05\"]]}");
        Map<String, Object> args = new HashMap<>();
        for (String[] kv : new String[][]{{"deviceUiType", "BODY-COMPOSITION-SCALE"}, {"memberId", "m1"}, {"birth", "19800101"}, {"sex", "1"}, {"height", "170"}}) {
            args.put(kv[0], kv[1]);
        }
        dart.call("blebind", "bindBfDevice", args, NO_REPLY);
        assertNotNull(String.valueOf(dart.calls), await(method("bfChooseIndex"), 10));
        dart.call("blebind", "chooseBfUserIndex", Collections.singletonMap("index", 1), NO_REPLY);
        assertNotNull(String.valueOf(dart.calls), await(method("bindBfSuccess"), 10));
        // newState 1 after bindBfSuccess shows the bind has ended before Bluetooth is switched
        // off.
        assertNotNull(String.valueOf(dart.calls), await(c -> c.method.equals("onConnectStateChange") && ((String) c.arguments).contains("\"newState\":1"), 10));
        BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager) dart.activity.getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter();
        // Setting the shadow adapter off as well makes the adapter state agree with the broadcast
        // that follows.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        dart.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Waits 3 s so a late bindCancelSuccess, if one were sent, would be recorded before the
        // check.
        await(method("bindCancelSuccess"), 3);
        assertFalse(String.valueOf(dart.calls), dart.calls.stream().anyMatch(c -> c.method.equals("bindCancelSuccess")));
    }

    @Test
    public void bpBindWithNoMonitorInPairingModeEndsInScanTimeout() {
        // Bluetooth is on and nothing is in range: the bind scan ends after its 30 s with the BLE layer's timeout.
        new standin.ble.StandInRadio(dart.activity);
        dart.call("blebind", "bindBpDevice", bp("J753"), NO_REPLY);
        DartSide.Call fail = await(method("onFail"), 40);
        assertNotNull(String.valueOf(dart.calls), fail);
        // The scan timeout is reported as flutterBleError 1; compare 0 for Bluetooth off further
        // down.
        assertEquals("{\"flutterBleError\":1}", fail.arguments);
    }

    @Test
    public void bpBindEndsInBluetoothOffWhenBluetoothIsSwitchedOff() {
        // Bluetooth is on and nothing is in range; the adapter is kept so it can be switched off
        // later.
        BluetoothAdapter adapter = new standin.ble.StandInRadio(dart.activity).adapter;
        dart.call("blebind", "bindBpDevice", bp("J753"), NO_REPLY);
        // One second lets the bind scan start before Bluetooth goes off.
        dart.waitFor(Duration.ofSeconds(1));
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        dart.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        DartSide.Call fail = await(method("onFail"), 5);
        assertNotNull(String.valueOf(dart.calls), fail);
        // Switching Bluetooth off during the bind scan is reported as flutterBleError 0.
        assertEquals("{\"flutterBleError\":0}", fail.arguments);
    }

    @Test
    public void stopDuringBpBindEndsItWithoutFailure() {
        new standin.ble.StandInRadio(dart.activity);
        // Uses model J760 with no device in range, so only the stop can end the bind before the
        // scan timeout.
        Map<String, Object> args = bp("J760");
        dart.call("blebind", "bindBpDevice", args, NO_REPLY);
        dart.call("blebind", "stopBindBpDevice", Collections.emptyMap(), NO_REPLY);
        assertNotNull(String.valueOf(dart.calls), await(method("bindCancelSuccess"), 5));
        // As in the Bg stop test, the 35 s wait outlasts the scan, so an onFail the stop should
        // have prevented would already be recorded.
        await(method("onFail"), 35);
        assertFalse(String.valueOf(dart.calls), dart.calls.stream().anyMatch(c -> c.method.equals("onFail")));
    }
}
