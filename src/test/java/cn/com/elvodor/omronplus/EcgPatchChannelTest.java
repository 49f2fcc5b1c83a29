/*
 * Drives the ecgPatch method channel the way Dart would, against a patch switched on by
 * EcgPatchAir.switchOn. Each test checks two things: which calls reached Dart, and which command
 * frames the patch received. Each test switches on a patch at its own MAC, calls channel methods
 * through call, and lets time pass with waitFor. It then reads Dart-bound calls through sent and
 * patch-bound frames through commandSent. The waits carry the timing: a check made before its wait
 * would find nothing yet.
 */
package cn.com.elvodor.omronplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.torvolio.ecg.pdf.buildconfig.CommandCodec;
import com.torvolio.ecgpatch.standin.EcgPatchStandIn;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ecgPatch channel's jobs, played from Dart against the stand-in patch. */
@RunWith(RobolectricTestRunner.class)
public class EcgPatchChannelTest {

    /**
     * Replaced before every test by start, so sent and the Dart-side call list only hold what the
     * current test caused.
     */
    private DartSide dart;

    @Before
    public void start() {
        dart = new DartSide();
    }

    /**
     * The serial and rssi are fixed, so the scan and connect tests can assert on P01M01SN00000042
     * and -61 for any MAC.
     */
    private EcgPatchStandIn patchAt(String mac) {
        return EcgPatchAir.switchOn("{\"mac\": \"" + mac + "\", \"serial\": \"P01M01SN00000042\", \"rssi\": -61}");
    }

    private Object call(String method, Object args) {
        // The 50 ms limit bounds the wait for a reply. When no reply comes in time, the result is
        // null instead of a failure, which lets jobs that answer late still be driven.
        DartSide.Reply reply = dart.call("ecgPatch", method, args, Duration.ofMillis(50));
        return reply == null ? null : reply.value;
    }

    private Object connect(String mac) {
        // Returns only the immediate answer: true when the request is taken, false for an empty
        // address. Success or failure arrives later as separate Dart calls.
        return call("connectEcgPatch", Collections.singletonMap("mac", mac));
    }

    /** The arguments (JSON) of every call of the method that reached Dart on the ecgPatch channel. */
    private List<Map<?, ?>> sent(String method) {
        List<Map<?, ?>> found = new ArrayList<>();
        // Arguments travel as JSON strings, and Gson turns every number into a Double, which is
        // why tests compare with -61.0, 1.0 or 0.0.
        for (DartSide.Call c : dart.calls) {
            // Only the channel's last path part is matched, so the channel prefix does not matter
            // here.
            if (c.channel.endsWith("/ecgPatch") && c.method.equals(method)) {
                Object v = new Gson().fromJson((String) c.arguments, Object.class);
                // A call whose arguments are not a JSON object still counts, as an empty map, so
                // size checks on such methods stay right.
                found.add(v instanceof Map ? (Map<?, ?>) v : Collections.emptyMap());
            }
        }
        return found;
    }

    private boolean commandSent(EcgPatchStandIn patch, int command, byte... payload) {
        // Builds the exact frame through the same CommandCodec and looks for a byte-for-byte
        // match. For example, commandSent(patch, 0x13, 0) matches the frame aa13010000ec0d shown
        // in the protocol test.
        byte[] frame = CommandCodec.buildCommand((byte) command, payload);
        for (byte[] c : patch.getCommands()) {
            if (Arrays.equals(c, frame)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scanFindsThePatchAndEndsCanceledOrStopped() {
        patchAt("C0:FF:EE:00:11:01");
        // The later scan with scanTime 1000 ends within its 1200 ms wait, which shows the value is
        // in milliseconds.
        call("scanDevice", Collections.singletonMap("scanTime", 3000));
        dart.waitFor(Duration.ofMillis(100));
        Map<?, ?> found = sent("onDeviceFound").stream()
                .filter(d -> "C0:FF:EE:00:11:01".equals(d.get("mac"))).findFirst().get();
        assertEquals("P01M01SN00000042", found.get("sn"));
        // The patch was switched on without a name, so name arrives as an empty string, while rssi
        // arrives as the Double -61.0.
        assertEquals("", found.get("name"));
        assertEquals(-61.0, found.get("rssi"));
        // Stopping a scan early must report onScanCanceled exactly once; the 700 ms wait gives
        // that report time to arrive.
        call("stopScan", null);
        dart.waitFor(Duration.ofMillis(700));
        assertEquals(1, sent("onScanCanceled").size());
        // A scan left to run its full 1000 ms must end with a single onScanStopped instead.
        call("scanDevice", Collections.singletonMap("scanTime", 1000));
        dart.waitFor(Duration.ofMillis(1200));
        assertEquals(1, sent("onScanStopped").size());
    }

    @Test
    public void connectAnswersThenReportsSuccessAndDeviceInformation() {
        EcgPatchStandIn patch = patchAt("C0:FF:EE:00:11:02");
        assertEquals(false, call("isConnected", null));
        assertEquals(true, connect("C0:FF:EE:00:11:02"));
        // 1800 ms covers the connection and the start-up replies (serial, firmware and soft
        // version) checked next.
        dart.waitFor(Duration.ofMillis(1800));
        assertEquals(1, sent("onConnectSuccess").size());
        assertEquals(true, call("isConnected", null));
        assertEquals("P01M01SN00000042", sent("receiveSerialNumber").get(0).get("serial"));
        assertEquals("V1.0.0.12", sent("receiveFirmwareVersion").get(0).get("firmwareVersion"));
        assertEquals("V2.1.0", sent("receiveSoftVersion").get(0).get("softVersion"));
        // Start-up commands: time, gain, device status.
        assertTrue(commandSent(patch, 0x11));
        assertTrue(commandSent(patch, 0xC2, (byte) 0));
        // The device status request is checked by its reply reaching Dart rather than by its
        // frame.
        assertFalse(sent("receiveDeviceInfo").isEmpty());
    }

    @Test
    public void connectToAnAbsentPatchFailsAndAnEmptyAddressIsRefused() {
        patchAt("C0:FF:EE:00:11:03");
        // The single onConnectFaild asserted below shows that the refused empty address raises no
        // failure event of its own.
        assertEquals(false, connect(""));
        assertEquals(true, connect("C0:FF:EE:00:11:33"));
        // The 15.5 s wait must outlast the attempt on a MAC that no patch answers before its
        // failure is reported.
        dart.waitFor(Duration.ofMillis(15500));
        assertEquals(1, sent("onConnectFaild").size());
        assertTrue(sent("onConnectSuccess").isEmpty());
        assertEquals(false, call("isConnected", null));
    }

    @Test
    public void unansweredGainEndsTheConnection() {
        patchAt("C0:FF:EE:00:11:04");
        connect("C0:FF:EE:00:11:04");
        // Within 4.5 s this connection reports success, then a disconnect and a failure, one of
        // each.
        dart.waitFor(Duration.ofMillis(4500));
        assertEquals(1, sent("onConnectSuccess").size());
        assertEquals(1, sent("onDisconnect").size());
        assertEquals(1, sent("onConnectFaild").size());
        assertEquals(false, call("isConnected", null));
    }

    @Test
    public void batteryAndLiveEcgCommandsReachThePatchAndItsPacketsComeBack() {
        EcgPatchStandIn patch = patchAt("C0:FF:EE:00:11:05");
        connect("C0:FF:EE:00:11:05");
        // 1100 ms lets the connection settle before the battery and live ECG requests go out.
        dart.waitFor(Duration.ofMillis(1100));
        call("getBattery", null);
        call("getEcgData", null);
        dart.waitFor(Duration.ofMillis(2700));
        assertTrue(commandSent(patch, 0x13, (byte) 0));
        assertTrue(commandSent(patch, 0x04, (byte) 0));
        // isStreaming confirms the patch acted on the 0x04 frame and is sending live packets.
        assertTrue(patch.isStreaming());
        // The battery reply is shorter than a status reply: dropped. Each ECG packet is taken for a
        // status reply whose status is the packet number's low byte.
        assertTrue(sent("receiveBattery").isEmpty());
        List<Object> statuses = sent("receiveDeviceInfo").stream().map(m -> m.get("status")).collect(Collectors.toList());
        // indexOfSubList needs 1.0, 2.0 and 3.0 consecutive and in order, so a missing or
        // reordered packet fails the check.
        assertTrue(Collections.indexOfSubList(statuses, Arrays.asList(1.0, 2.0, 3.0)) >= 0);
    }

    @Test
    public void historyStartsAFullUploadAndRefusesDisconnectWhileItRuns() {
        EcgPatchStandIn patch = patchAt("C0:FF:EE:00:11:06");
        connect("C0:FF:EE:00:11:06");
        dart.waitFor(Duration.ofMillis(1100));
        // No history sync runs before getHistoryData is called.
        assertEquals(false, call("isHistoryEcgSyncing", null));
        call("getHistoryData", null);
        dart.waitFor(Duration.ofMillis(2500));
        // The 0xA0 frame with four zero bytes is the upload start. The mode checks below show it
        // is a full upload, not append or advance.
        assertTrue(commandSent(patch, 0xA0, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        assertEquals(true, call("isHistoryEcgSyncing", null));
        assertEquals(true, call("isHistoryFullMode", null));
        assertEquals(false, call("isHistoryAppendMode", null));
        assertEquals(false, call("isAdvanceUploadMode", null));
        // While the sync runs, disConnect is refused, so isConnected still answers true 300 ms
        // later.
        call("disConnect", null);
        dart.waitFor(Duration.ofMillis(300));
        assertEquals(true, call("isConnected", null));
        // The raw file is named after the MAC without colons (C0:FF:EE:00:11:06 becomes
        // C0FFEE001106) and lives in the app's files directory.
        File ecgFile = new File(dart.activity.getFilesDir(), "ecg_raw_C0FFEE001106.dat");
        assertTrue(ecgFile.exists());
        // The existence check runs straight after the call, so the deletion must already be done
        // when deleteCacheHistoryData returns.
        call("deleteCacheHistoryData", null);
        assertFalse(ecgFile.exists());
    }

    @Test
    public void markAndMeasureFinishSendTheirCommands() {
        EcgPatchStandIn patch = patchAt("C0:FF:EE:00:11:07");
        connect("C0:FF:EE:00:11:07");
        dart.waitFor(Duration.ofMillis(1100));
        call("setDeviceStatusMeasureFinish", null);
        call("markDiscomfort", null);
        dart.waitFor(Duration.ofMillis(2500));
        // The test checks only that each of the three frames was sent, not their order or which
        // call sent which.
        assertTrue(commandSent(patch, 0xC4, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        assertTrue(commandSent(patch, 0xD5, (byte) 0));
        assertTrue(commandSent(patch, 0xC0, (byte) 0));
    }

    @Test
    public void disConnectDropsTheLinkAndAReconnectAndDisConnectWithDataGetThrough() {
        EcgPatchStandIn patch = patchAt("C0:FF:EE:00:11:08");
        connect("C0:FF:EE:00:11:08");
        dart.waitFor(Duration.ofMillis(1100));
        // Counted now, so that growth after the reconnect proves replies flow on the new link.
        int infos = sent("receiveDeviceInfo").size();
        call("disConnect", null);
        dart.waitFor(Duration.ofMillis(400));
        assertEquals(false, call("isConnected", null));
        // The 0x05 frame with payload 0 is written as part of disConnect.
        assertTrue(commandSent(patch, 0x05, (byte) 0));
        // The second connection takes the older UUID set: the patch's replies still reach Dart.
        connect("C0:FF:EE:00:11:08");
        dart.waitFor(Duration.ofMillis(1100));
        // Index 1 is the second connection's report; the first connection's report stays at index
        // 0.
        assertEquals(false, sent("onConnectSuccess").get(1).get("isNewUUID"));
        assertTrue(sent("receiveDeviceInfo").size() > infos);
        call("disConnectWithData", Collections.singletonMap("recordLength", 10));
        dart.waitFor(Duration.ofMillis(400));
        // Nothing was recorded on this link, so the report carries no filePath and a dataLength of
        // 0.0, even with recordLength 10.
        Map<?, ?> data = sent("onDisConnectDataSuccess").get(0);
        assertEquals(null, data.get("filePath"));
        assertEquals(0.0, data.get("dataLength"));
        assertEquals(false, call("isConnected", null));
    }
}
