package cn.com.elvodor.omronplus;

import static cn.com.elvodor.omronplus.BleSyncChannelTest.advertiseUntil;
import static cn.com.elvodor.omronplus.BleSyncChannelTest.boundDevice;
import static cn.com.elvodor.omronplus.BleSyncChannelTest.lastCall;
import static cn.com.elvodor.omronplus.BleSyncChannelTest.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The AIO monitor's sync through the blesync channel, as MainActivity registers it. In a JVM of its
 * own: the AIO manager's state (its link, the sync it restarts after an error) outlives a test.
 */
@RunWith(RobolectricTestRunner.class)
public class BleSyncAioTest {

    @Test
    public void autoSyncHandsABoundAioMonitorToTheAioManagerWhichReportsOnTheGlobalChannel() throws Exception {
        // A WLP monitor under an AIO model's name, holding two readings; once read, it reports a
        // battery-charging error (40) on its stream, which ends the sync.
        DartSide dart = new DartSide();
        standin.ble.StandIns standIns = new standin.ble.StandIns();
        standIns.add(dart.activity, "wlp-bp 00:11:22:33:44:08 HEMU32-0008 {\"records\": [[132, 86, 70, \"2026-12-14 07:31:00\"],"
                + " [119, 77, 68, \"2026-12-15 21:05:10\"]], \"battery\": [80, 1], \"error\": 40}");
        dart.call("blesync", "addBpDevice", boundDevice("HEMU32-0008", "HEM-U32", "1", "m1"));
        dart.call("blesync", "startAutoSync", member(), java.time.Duration.ofMillis(10));
        advertiseUntil(dart, standIns, 30000, () -> dart.calls.toString().contains("蓝牙连接断开, status=1"));
        org.json.JSONObject result = new org.json.JSONObject(String.valueOf(lastCall(dart, "syncBpSuccess").arguments));
        assertEquals("HEM-U32", result.getString("deviceType"));
        assertEquals(132, result.getJSONArray("dataList").getJSONObject(1).getInt("systolic"));
        assertTrue(lastCall(dart, "onErrorMeasure").channel.endsWith("/global"));
        assertEquals("40", ((Map<?, ?>) lastCall(dart, "onErrorMeasure").arguments).get("errorCode"));
        // The sync's status on the way: connected, then failed and disconnected (the monitor's error asks for it).
        assertTrue(dart.calls.toString(), dart.calls.toString().contains("syncDevice {code=300, message=同步状态：蓝牙连接成功}"));
        assertTrue(dart.calls.toString().contains("syncDevice {code=400, message=同步失败}"));
        // The battery frame is dropped: its type prefix is one of the empty literals.
        assertTrue(lastCall(dart, "onBatteryResult") == null);
        // The failed sync restarted the scan; the stop ends it.
        assertEquals(true, dart.call("blesync", "stopAutoSync", java.util.Collections.singletonMap("isDisconnectDevice", true)).value);
    }

    @Test
    public void aSecondMonitorWithNoStoredReadPositionIsReadFromItsFirstRecord() throws Exception {
        // Member m1's monitor is read; then another, bound for m2 (the stand-ins share one serial number),
        // has no stored read position and two readings of its own. Each sync ends with error 40, as above.
        new BleSyncChannelTest().newScanner();
        DartSide dart = new DartSide();
        standin.ble.StandIns standIns = new standin.ble.StandIns();
        String records = "{\"records\": [[132, 86, 70, \"2026-12-14 07:31:00\"], [119, 77, 68, \"2026-12-15 21:05:10\"]], \"error\": 40}";
        standIns.add(dart.activity, "wlp-bp 00:11:22:33:44:09 HEMU32-0009 " + records);
        dart.call("blesync", "addBpDevice", boundDevice("HEMU32-0009", "HEM-U32", "1", "m1"));
        dart.call("blesync", "startAutoSync", member(), java.time.Duration.ofMillis(10));
        advertiseUntil(dart, standIns, 30000, () -> dart.calls.toString().contains("蓝牙连接断开, status=1"));
        dart.call("blesync", "stopAutoSync", java.util.Collections.singletonMap("isDisconnectDevice", true));
        standIns.inRange.clear();
        dart.calls.clear();
        standIns.add(dart.activity, "wlp-bp 00:11:22:33:44:0A HEMU32-000A " + records);
        dart.call("blesync", "addBpDevice", boundDevice("HEMU32-000A", "HEM-U32", "1", "m2"));
        Map<String, Object> m2 = member();
        m2.put("memberId", "m2");
        dart.call("blesync", "startAutoSync", m2, java.time.Duration.ofMillis(10));
        advertiseUntil(dart, standIns, 30000, () -> dart.calls.toString().contains("蓝牙连接断开, status=1"));
        org.json.JSONObject result = new org.json.JSONObject(String.valueOf(lastCall(dart, "syncBpSuccess").arguments));
        assertEquals(2, result.getJSONArray("dataList").length());
    }
}
