/*
 * Each test gets a fresh start from setUp. setUp nulls the process-wide singletons of BleManager,
 * OhqDeviceManager and IxdadexScanManager and empties ScanManager2's listener list, so the
 * managers are rebuilt on this test's application and adapter. Tests poll with await, which moves
 * the Robolectric main looper forward, and they usually advertise again on every round. Callbacks
 * are appended to a Calls list as name-first arrays, and the test reads them back with has and get
 * after the wait ends.
 */
package cn.com.elvodor.omronplus.ble.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import cn.com.elvodor.omronplus.ble.scan.IxdadexScanManager;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.enums.ble.OgscConnectionState;
import cn.com.elvodor.omronplus.enums.ble.OgscErrorInfo;
import cn.com.elvodor.omronplus.enums.ble.OgscScanEvent;
import cn.com.elvodor.omronplus.model.aio.AIOCompensation;
import cn.com.elvodor.omronplus.model.syncDevice.SyncBPDevice;

import com.torvolio.ecg.pdf.buildconfig.BleManager;
import com.torvolio.ecg.pdf.buildconfig.OhqDeviceManager;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.ScanListener3;
import com.torvolio.ecg.pdf.buildconfig.ScanManager2;
import com.torvolio.ecg.pdf.buildconfig.ScanRequest;
import com.torvolio.ecg.pdf.buildconfig.SyncDeviceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ble.StandInBleDevice;
import standin.ble.StandInRadio;
import standin.ble.StandIns;
import standin.wlp.WlpStandInDevice;

/**
 * The BP connect manager and the scan manager against the stand-in monitors: the bind scan, the
 * sync of the readings a monitor holds, the error a failed connection hands to the callback, and
 * the sync scan's check of a bound monitor's sequence number.
 */
@RunWith(RobolectricTestRunner.class)
public class BpConnectManagerTest {
    private Context context;
    /**
     * Built in setUp from the current test's application; tests register devices with add and push
     * them into the scan with advertise.
     */
    private StandInRadio radio;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Both runtime permissions are granted on the shadow application, so checks for
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT find them granted.
        shadowOf((Application) context).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        radio = new StandInRadio(context);
        // Each test has its own application and Bluetooth adapter: the scan singletons start anew.
        BleManager.instance = null;
        OhqDeviceManager.instance = null;
        // The field is private, so it is cleared through reflection; set(null, null) addresses a
        // static field.
        final Field scanner = IxdadexScanManager.class.getDeclaredField("instance");
        scanner.setAccessible(true);
        scanner.set(null, null);
        // The ScanManager2 instance itself is kept and only its eventListeners list is emptied, so
        // listeners added in an earlier test get no events in this one.
        final Field listeners = ScanManager2.class.getDeclaredField("eventListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(ScanManager2.getInstance())).clear();
    }

    /**
     * Polls done up to seconds*10 times. Each round moves the main looper 100 ms and runs what is
     * due, then sleeps 10 ms of real time. The result is the condition's last value, so false
     * means it never held; for example, seconds 3 allows at most 30 rounds, 3 s of looper time.
     */
    private static boolean await(final BooleanSupplier done, final int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** Records every callback the manager makes, in order. */
    static class Calls implements BpDeviceConnectManager.ConnectCallback {
        /**
         * CopyOnWriteArrayList lets has and get iterate while callbacks append, with no
         * ConcurrentModificationException; entry [0] is the callback's name and the arguments
         * follow in order.
         */
        final List<Object[]> calls = new CopyOnWriteArrayList<>();

        boolean has(final String name) {
            for (Object[] c : calls) {
                if (c[0].equals(name)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the first entry with that name, or null when none arrived; the tests check has
         * before they read.
         */
        Object[] get(final String name) {
            for (Object[] c : calls) {
                if (c[0].equals(name)) {
                    return c;
                }
            }
            return null;
        }

        @Override
        public void onSettingReceived(Bundle settingBundle) {
            calls.add(new Object[]{"setting", settingBundle});
        }

        @Override
        public void onDisconnected() {
            calls.add(new Object[]{"disconnected"});
        }

        @Override
        public void onConnectStateChanged(OgscConnectionState oldState, OgscConnectionState newState) {
            calls.add(new Object[]{"state", oldState, newState});
        }

        @Override
        public void onConnectError(OgscErrorInfo errorInfo, boolean cancelFlag, String localName) {
            calls.add(new Object[]{"error", errorInfo, cancelFlag, localName});
        }

        @Override
        public void onUnexpectedDisconnect() {
            calls.add(new Object[]{"unexpectedDisconnect"});
        }

        @Override
        public void onReadFinished(String localName) {
            calls.add(new Object[]{"readFinished", localName});
        }

        @Override
        public void onCompensationLoaded(AIOCompensation aioCompensation) {
            calls.add(new Object[]{"compensation", aioCompensation});
        }

        @Override
        public void onSaveRequest(String deviceLocalName, String serialNumber, String sqNumber, String ltkHexStr) {
            calls.add(new Object[]{"save", deviceLocalName, serialNumber, sqNumber, ltkHexStr});
        }

        @Override
        public void onDataUpload(ArrayList<HashMap<String, Object>> dataMaps, int sqNumber, String serialNumber, String uniqueId, List<HashMap<String, Object>> ppiRecords) {
            // dataMaps is copied at the call, so the entry keeps the readings as they were then;
            // index [1] is the readings, [2] the sequence number, [3] the serial number, [4]
            // uniqueId.
            calls.add(new Object[]{"upload", new ArrayList<>(dataMaps), sqNumber, serialNumber, uniqueId, ppiRecords});
        }
    }

    @Test
    public void bindScanFindsTheMonitorAndNamesItsCatalogueEntry() throws Exception {
        final StandInBleDevice standIn = new StandInBleDevice("00:11:22:33:77:01", "J735B-0042");
        radio.add(standIn);
        final BpDeviceConnectManager manager = BpDeviceConnectManager.getInstance();
        final Calls calls = new Calls();
        // One UI type of a model with a variant scans for both; the name found picks the entry.
        manager.startBindDefault(context, Arrays.asList("J735"), "20261215120000", calls, "_t");
        // The condition advertises the device on every round, every 100 ms of looper time, until
        // the manager sets connectedDevice or 10 s pass.
        assertTrue(await(() -> {
            radio.advertise(standIn, -50);
            return manager.connectedDevice != null;
        }, 10));
        assertEquals(IxdadexDeviceInfo.J735_B, manager.deviceInfo);
        assertEquals("00:11:22:33:77:01", manager.connectedDevice.getAddress());
        final boolean[] finished = {false};
        // The completion runnable flips finished; the test waits up to 30 s for it so the
        // connection ends inside this test.
        manager.cancelConnect(() -> finished[0] = true);
        assertTrue(await(() -> finished[0], 30));
    }

    @Test
    public void syncReadsTheMonitorsReadingsAndHandsThemToTheCallback() throws Exception {
        StandIns.pairFiles(context, IxdadexDeviceInfo.J753);
        // Each record is read by the assertions as {systolic, diastolic, pulse, year, month, day,
        // hour, minute, second}; for example, {128, 84, 66, 2026, 12, 14, 7, 30, 5} must come back
        // as 128/84/66 at "2026-12-14 07:30:05".
        final int[][] records = {{128, 84, 66, 2026, 12, 14, 7, 30, 5}, {117, 76, 71, 2026, 12, 15, 21, 4, 50}};
        final WlpStandInDevice standIn = new WlpStandInDevice(context, "00:11:22:33:77:02", StandIns.WLP_PRODUCT_INDEX, StandIns.wlpImage(records), 2);
        final BpDeviceConnectManager manager = BpDeviceConnectManager.getInstance();
        // The subclass records the setting first and then asks for user 1's records, so
        // readVitalData only runs once the setting has arrived.
        final Calls calls = new Calls() {
            @Override
            public void onSettingReceived(Bundle settingBundle) {
                super.onSettingReceived(settingBundle);
                // As the app's sync does once the device setting is in: read the user's records.
                manager.readVitalData(1);
            }
        };
        manager.startSync(context, "J753", standIn, "0", "1", calls, "_t", "J753-0001", true,
                new SyncBPDevice("J753-0001", "J753", "0", "1", "J753", ""));
        // The wait ends on either upload or error, so a failure stops it early instead of running
        // out the 30 s; the next line then requires that it was not an error.
        assertTrue(await(() -> calls.has("upload") || calls.has("error"), 30));
        assertFalse(calls.has("error"));

        // The readings in time order, the highest sequence number, the serial number (product
        // index) and the device's address.
        final Object[] upload = calls.get("upload");
        @SuppressWarnings("unchecked")
        final List<HashMap<String, Object>> readings = (List<HashMap<String, Object>>) upload[1];
        assertEquals(2, readings.size());
        final String[] times = {"2026-12-14 07:30:05", "2026-12-15 21:04:50"};
        for (int i = 0; i < 2; i++) {
            assertEquals(records[i][0], readings.get(i).get("systolic"));
            assertEquals(records[i][1], readings.get(i).get("diastolic"));
            assertEquals(records[i][2], readings.get(i).get("pulse"));
            assertEquals(times[i], readings.get(i).get("measureTime"));
            // sn counts "1", "2" in reading order, and upload[2] holds the highest, 2.
            assertEquals(String.valueOf(i + 1), readings.get(i).get("sn"));
        }
        assertEquals(2, upload[2]);
        assertEquals("48454d3736303054313233343536", upload[3]);
        assertEquals("00:11:22:33:77:02", upload[4]);
    }

    @Test
    public void aFailedConnectionReachesTheErrorCallback() throws Exception {
        StandIns.pairFiles(context, IxdadexDeviceInfo.J753);
        // No records are given: the test follows only the error path, and an upload must not
        // appear.
        final WlpStandInDevice standIn = new WlpStandInDevice(context, "00:11:22:33:77:03", StandIns.WLP_PRODUCT_INDEX, StandIns.wlpImage(new int[0][]), 2);
        // The library's connection timeout (BLE layer, code 0x12).
        standIn.connectError = new ErrorCode(0x200000012L);
        final Calls calls = new Calls();
        BpDeviceConnectManager.getInstance().startSync(context, "J753", standIn, "0", "1", calls, "_t", "J753-0003", true,
                new SyncBPDevice("J753-0003", "J753", "0", "1", "J753", ""));
        assertTrue(await(() -> calls.has("error"), 20));
        final Object[] error = calls.get("error");
        // The constant's number is the error code in decimal: 0x200000012 = 2 × 2^32 + 18 =
        // 8589934610.
        assertEquals(OgscErrorInfo.BLE_CODE_8589934610, error[1]);
        // error[2] is cancelFlag, false here; error[3] is the localName, the same "J753-0003"
        // given to startSync.
        assertEquals(false, error[2]);
        assertEquals("J753-0003", error[3]);
        assertFalse(calls.has("upload"));
    }

    /** Manufacturer data of a BP monitor: company id 0x020E, format 1, no flags, user 1's sequence number. */
    private static byte[] msd(final int sequenceNumber) {
        // The company id comes first, low byte first, then format and flags, then the sequence
        // number's low byte and high byte, and a trailing zero; for example, 6 gives {0x0E, 0x02,
        // 1, 0, 6, 0, 0}. Only the low 16 bits of the number are kept.
        return new byte[]{0x0E, 0x02, 0x01, 0x00, (byte) sequenceNumber, (byte) (sequenceNumber >> 8), 0};
    }

    @Test
    public void syncScanPassesABoundMonitorOnlyOnceItHoldsNewReadings() throws Exception {
        // Empties the stored bound devices, so the only one the scan can match is the device added
        // next.
        SyncDeviceManager.getInstance().clearAll();
        // Bound J753 monitor, user 1, last synced sequence number 5.
        SyncDeviceManager.getInstance().addBpDevice("J753-0004", "J753", "5", "1", "");
        final StandInBleDevice standIn = new StandInBleDevice("00:11:22:33:77:04", "J753-0004");
        standIn.manufacturerData = msd(5);
        radio.add(standIn);
        final List<Object[]> found = new CopyOnWriteArrayList<>();
        // The listener keeps the device, the local name and the scan type; isBind is not recorded.
        final ScanListener3 listener = (device, localName, scanType, isBind) -> found.add(new Object[]{device, localName, scanType});
        ScanManager2.getInstance().addScanListener(listener)
                .execute(new ScanRequest(Arrays.asList("J753"), OgscScanEvent.SYNC));

        // For 3 s the monitor advertises 5, equal to the stored sequence number, and the listener
        // must stay empty.
        assertFalse(await(() -> {
            radio.advertise(standIn, -50);
            return !found.isEmpty();
        }, 3));
        // Raising the advertised number to 6 puts it past the stored 5, and the monitor must then
        // be reported within 10 s.
        standIn.manufacturerData = msd(6);
        assertTrue(await(() -> {
            radio.advertise(standIn, -50);
            return !found.isEmpty();
        }, 10));
        assertEquals("00:11:22:33:77:04", ((ScanDevice) found.get(0)[0]).getAddress());
        assertEquals("J753-0004", found.get(0)[1]);
        assertEquals(IxdadexScanManager.ScanType.Sync, found.get(0)[2]);
        // The listener is removed and the scan stopped, so neither carries into a later test.
        ScanManager2.getInstance().removeScanListener(listener);
        ScanManager2.getInstance().stopScan();
    }
}
