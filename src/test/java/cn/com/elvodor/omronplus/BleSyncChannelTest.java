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

/** The blesync and ogscSingleAccess channels, as MainActivity registers them. */
@RunWith(RobolectricTestRunner.class)
public class BleSyncChannelTest {

    @After
    public void clearDeviceList() {
        SyncDeviceManager.getInstance().clearAll();
        SyncDeviceManager.getInstance().refreshNames();
    }

    private static Map<String, Object> bp(String localName, String uiType, String userIndex, String memberId) {
        Map<String, Object> m = new HashMap<>();
        m.put("localName", localName);
        m.put("uiType", uiType);
        m.put("sqNo", "0");
        m.put("userIndex", userIndex);
        m.put("memberId", memberId);
        m.put("ltkHexStr", "");
        return m;
    }

    @Test
    public void boundDeviceListKeepsEachKindAndItsScanNames() {
        DartSide dart = new DartSide();
        assertEquals(true, dart.call("blesync", "addBpDevice", bp("J760A1", "J760", "2", "m1")).value);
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
        SyncBPDevice monitor = devices.getBpDevice("J760A1");
        assertEquals("2", monitor.getUserIndex());
        assertEquals("0", monitor.getSqNo());
        // The sync scan looks for each catalogued model under its sync name.
        assertTrue(devices.getCachedNames().containsAll(Arrays.asList("J760A1", "GH83-01")));
        assertEquals("", dart.call("blesync", "getConnectedBpDeviceLocalName", null).value);

        assertEquals(true, dart.call("blesync", "removeBpDevice", bp("J760A1", "J760", "2", "m1")).value);
        assertTrue(devices.isBpEmpty());
        assertEquals(true, dart.call("blesync", "cleanSyncDeviceInfo", null).value);
        assertTrue(devices.isBfEmpty() && devices.isBgEmpty());
        assertTrue(devices.getNames(false).isEmpty());
    }

    @Test
    public void addBpDeviceResumesFromTheReadPositionStoredForThatMonitorUserAndMember() {
        DartSide dart = new DartSide();
        // What the BP connect manager keeps after reading serial "SN9" as user 2 of member m1.
        PreferenceStore.put(dart.activity, "deviceRecordSN9", "J760A1");
        PreferenceStore.put(dart.activity, "bpSqNumberSN92m1", 41);
        dart.call("blesync", "addBpDevice", bp("J760A1", "J760", "2", "m1"));
        assertEquals("41", SyncDeviceManager.getInstance().getBpDevice("J760A1").getSqNo());
        // Another member on the same monitor has read nothing yet.
        dart.call("blesync", "addBpDevice", bp("J760A1", "J760", "2", "m2"));
        assertEquals("0", SyncDeviceManager.getInstance().getBpDevice("J760A1").getSqNo());
    }

    @Test
    public void stopAutoSyncAnswersTrueOnceTheScanHasStopped() {
        DartSide dart = new DartSide();
        dart.call("blesync", "addBpDevice", bp("J760A1", "J760", "1", "m1"));
        Map<String, Object> member = new HashMap<>();
        member.put("memberId", "m1");
        member.put("birthday", "1980-01-01");
        member.put("sex", "1");
        member.put("height", "170");
        member.put("isAutoDisconnected", true);
        member.put("isSyncConnectWithOutCheckNewData", false);
        member.put("targetScanLocalNames", Arrays.asList());
        dart.call("blesync", "startAutoSync", member, java.time.Duration.ofMillis(100));
        assertEquals(true, dart.call("blesync", "stopAutoSync", java.util.Collections.singletonMap("isDisconnectDevice", true)).value);
    }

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
        assertEquals(Arrays.asList("65"), AlarmConfig.alarmRepeats);
        assertEquals(Arrays.asList("2"), AlarmConfig.alarmSlots);
        assertFalse(HT25ConnectManager.getInstance().syncEnabled);

        // An alarm list that doesn't parse keeps the watch out of setting mode.
        HT25ConnectManager.getInstance().syncEnabled = true;
        args.put("Arlms", "not a list");
        dart.call("blesync", "SetTargetStepsAndArlms", args, java.time.Duration.ofMillis(50));
        assertTrue(AlarmConfig.alarmHours.isEmpty());
        assertTrue(HT25ConnectManager.getInstance().syncEnabled);
    }

    @Test
    public void singleAccessWithoutAConnectedMonitorAnswersTheError() {
        DartSide dart = new DartSide();
        DartSide.Reply write = dart.call("ogscSingleAccess", "setWriteCmd", "080F00000000000007");
        assertEquals("error", write.kind);
        assertTrue(String.valueOf(write.value), String.valueOf(write.value).startsWith("-1 "));
        assertEquals("error", dart.call("ogscSingleAccess", "getBpEasyPairDeviceSetting", null).kind);
        assertEquals("notImplemented", dart.call("ogscSingleAccess", "noSuchMethod", null).kind);
        assertEquals("notImplemented", dart.call("blesync", "noSuchMethod", new HashMap<>()).kind);
    }
}
