package com.torvolio.ecg.pdf.buildconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQCustomPairing;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQProtocol;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ble.StandInBleDevice;
import standin.ble.StandInRadio;

/**
 * The OHQ device layer the app drives (OhqDeviceManager, OhqBleDevice, StpDevice) against the
 * stand-in monitor.
 */
@RunWith(RobolectricTestRunner.class)
public class OhqDeviceLayerTest {
    private Context context;
    private StandInRadio radio;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // StandInRadio switches the shadow adapter on and sets it to STATE_ON, so scans and
        // connects in every test see an enabled adapter.
        radio = new StandInRadio(context);
        // Clearing both singletons makes getInstance build new managers for this test's
        // application; otherwise a manager kept from an earlier test could carry its scan or
        // connection state into this one.
        BleManager.instance = null;
        OhqDeviceManager.instance = null;
    }

    /**
     * Polls done at most seconds * 10 times. Each round runs the main looper's tasks due in the
     * next 100 ms of virtual time, then sleeps 25 ms of real time so work on other threads can
     * progress. With seconds = 10 that is up to 100 rounds, about 2.5 s of wall time. Returns
     * done's final value, so a condition met on the last round still counts.
     */
    private static boolean await(final BooleanSupplier done, final int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        return done.getAsBoolean();
    }

    private List<Object[]> scan(final StandInBleDevice standIn) throws InterruptedException {
        radio.add(standIn);
        final List<Object[]> found = new CopyOnWriteArrayList<>();
        final ErrorCode started = OhqDeviceManager.getInstance(context).startScan(new String[0], null, null, 30,
                (device, rssi, advertisement, result) -> found.add(new Object[]{device, rssi, advertisement, result}));
        assertTrue(started.isZero());
        // Advertising inside the condition repeats the advertisement on every round, so a scan
        // callback that is not yet registered on the first round still gets one later.
        assertTrue(await(() -> {
            radio.advertise(standIn, -52);
            return !found.isEmpty();
        }, 10));
        return found;
    }

    @Test
    public void scanThroughTheDeviceManagerReportsTheMonitor() throws Exception {
        final List<Object[]> found = scan(new StandInBleDevice("00:11:22:33:55:01", "BP-STANDIN"));
        final ScanDevice device = (ScanDevice) found.get(0)[0];
        assertEquals("00:11:22:33:55:01", device.getAddress());
        assertEquals(-52, found.get(0)[1]);
        assertEquals("BP-STANDIN", ((Bundle) found.get(0)[2]).getString("localName"));
        assertTrue(((ErrorCode) found.get(0)[3]).isZero());
    }

    @Test
    public void stpDeviceReadsTheBloodPressureRecordSetOverRacp() throws Exception {
        final StandInBleDevice standIn = new StandInBleDevice("00:11:22:33:55:02", "BP-STANDIN");
        // Argument order, as StandIns also uses it: systolic, diastolic, mean, then year, month,
        // day, hour, minute, second, then pulse. The first record is therefore 128/84, mean 99,
        // pulse 66, day 14.
        standIn.addBloodPressure(128, 84, 99, 2026, 12, 14, 7, 30, 5, 66);
        standIn.addBloodPressure(117, 76, 90, 2026, 12, 15, 21, 2, 40, 71);
        final ScanDevice device = (ScanDevice) scan(standIn).get(0)[0];
        final List<int[]> states = new CopyOnWriteArrayList<>();
        // Every state change is recorded as {before, after}; only the last recorded transition is
        // checked.
        device.setConnectionListener((before, after, reason, result) -> states.add(new int[]{before, after}));

        assertTrue(device.connect(1, OHQProtocol.OHQLIB_PROTOCOL_STP, 20).isZero());
        // Waits up to 30 s for getState to report 3, then requires that the last recorded
        // transition went from 2 to 3.
        assertTrue(await(() -> device.getState() == 3, 30));
        assertEquals(2, states.get(states.size() - 1)[0]);
        assertEquals(3, states.get(states.size() - 1)[1]);

        final List<ResultPacket> records = new CopyOnWriteArrayList<>();
        // The ErrorCode comes back at once, and records then arrive one by one through
        // onMeasurement. onFinish is left empty because only the records are checked.
        final ErrorCode requested = device.getStpDevice().blsGetMeasurement(new BlsMeasurementListener() {
            @Override
            public void onMeasurement(BlsData data, ResultPacket packetData) {
                records.add(packetData);
            }

            @Override
            public void onFinish(boolean success) {
            }
        });
        assertTrue(requested.isZero());
        // Both records must arrive within 20 s, and the checks below rely on them arriving in the
        // order they were added.
        assertTrue(await(() -> records.size() == 2, 20));
        // The request written was "report all stored records".
        assertEquals("[1, 1]", java.util.Arrays.toString((byte[]) standIn.writes.get(standIn.writes.size() - 1)[1]));
        assertEquals(128, records.get(0).firstValue.mantissa);
        assertEquals(84, records.get(0).secondValue.mantissa);
        assertEquals(99, records.get(0).thirdValue.mantissa);
        assertEquals(66, records.get(0).extraValue.mantissa);
        assertEquals(14, records.get(0).timestamp.day);
        assertEquals(117, records.get(1).firstValue.mantissa);
        assertEquals(71, records.get(1).extraValue.mantissa);
        assertEquals(40, records.get(1).timestamp.second);
    }

    @Test
    public void customPairingWhosePairingRequestWriteFailsReportsTheError() throws Exception {
        // The stand-in monitor serves no WL service, so the pairing request can't be written.
        final StandInBleDevice standIn = new StandInBleDevice("00:11:22:33:55:05", "BP-STANDIN");
        final ScanDevice device = (ScanDevice) scan(standIn).get(0)[0];
        assertTrue(device.connect(1, OHQProtocol.OHQLIB_PROTOCOL_STP, 20).isZero());
        assertTrue(await(() -> device.getState() == 3, 30));
        final List<Object[]> results = new CopyOnWriteArrayList<>();
        final OHQCustomPairing pairing = new OHQCustomPairing(BleManager.getInstance(context).getRemoteDevice(standIn.address));
        assertTrue(pairing.startEncryption((ltk, result) -> results.add(new Object[]{ltk, result})).isZero());
        assertTrue(await(() -> !results.isEmpty(), 10));
        // The callback must arrive within 10 s and carry a non-zero ErrorCode; the key it reports
        // is not checked.
        assertFalse(((ErrorCode) results.get(0)[1]).isZero());
    }

    @Test
    public void stpRequestsAreRefusedWhileNotConnected() throws Exception {
        // The device is scanned but never connected, so the StpDevice has to reject the request in
        // its returned ErrorCode without calling the listener.
        final ScanDevice device = (ScanDevice) scan(new StandInBleDevice("00:11:22:33:55:03", "BP-STANDIN")).get(0)[0];
        final ErrorCode result = device.getStpDevice().blsGetMeasurement(new BlsMeasurementListener() {
            @Override
            public void onMeasurement(BlsData data, ResultPacket packetData) {
            }

            @Override
            public void onFinish(boolean success) {
            }
        });
        assertFalse(result.isZero());
    }

    @Test
    public void refusedConnectionEndsDisconnectedWithTheLibraryError() throws Exception {
        final StandInBleDevice standIn = new StandInBleDevice("00:11:22:33:55:04", "BP-STANDIN");
        standIn.refuseConnection = true;
        final ScanDevice device = (ScanDevice) scan(standIn).get(0)[0];
        final List<Object[]> states = new CopyOnWriteArrayList<>();
        device.setConnectionListener((before, after, reason, result) -> states.add(new Object[]{before, after, result}));

        assertTrue(device.connect(1, OHQProtocol.OHQLIB_PROTOCOL_STP, 5).isZero());
        // Waits up to 120 s, the longest wait here, for a transition whose after-state is 1.
        assertTrue(await(() -> !states.isEmpty() && (int) states.get(states.size() - 1)[1] == 1, 120));
        assertEquals(1, device.getState());
        final ErrorCode result = (ErrorCode) states.get(states.size() - 1)[2];
        assertFalse(result.isZero());
        // No recorded transition may have state 3 as its after-state, not even briefly before the
        // failure.
        for (Object[] s : states) {
            assertTrue((int) s[1] != 3);
        }
    }
}
