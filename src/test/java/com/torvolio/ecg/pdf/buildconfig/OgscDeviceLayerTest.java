/*
 * Drives the OGSC device layer: OgscDeviceCreator builds an OGSCWlpDevice for PROFILE_WLP around a
 * WlpStandInDevice, and a GlucoseDevice for PROFILE_GLP around a ScanDevice found by
 * OhqDeviceManager's scan. setUp grants Bluetooth scan and connect permissions and initializes
 * OgscManager only if its static initialized flag is still false, then waits for it. The WLP tests
 * build a memory image, connect, pass a definition folder through setDeviceParameter, then read
 * product index, device setting and vital data, or end on the checksum error. The glucose test
 * scans, connects and reads one stored record.
 */
package com.torvolio.ecg.pdf.buildconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp.OGSCWlpDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ble.StandInGlucoseProfileMeter;
import standin.ble.StandInRadio;
import standin.ble.StandIns;
import standin.wlp.WlpStandInDevice;

/**
 * The OGSC device layer the app drives: OgscManager and OgscDeviceCreator hand out the device for a
 * profile; a WLP blood-pressure monitor (the WLP stand-in) is read through OGSCWlpDevice, a glucose
 * meter (the BLE stand-in) through GlucoseDevice.
 */
@RunWith(RobolectricTestRunner.class)
public class OgscDeviceLayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        // The flag is static, so a later test in the same run skips initialization and reuses the
        // manager.
        if (!OgscManager.initialized) {
            OgscManager.initialize(context, new OgscManagerCallback() {
                @Override
                public void onInitialized(Context c, Bundle info) {
                }

                @Override
                public void onBluetoothStateChanged(int state) {
                }
            });
            assertTrue(await(() -> OgscManager.initialized, 5));
        }
    }

    /**
     * The same polling as the other suites, but sleeping 25 ms of real time per 100 ms of looper
     * time.
     */
    private static boolean await(final BooleanSupplier done, final int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        return done.getAsBoolean();
    }

    /** The definition folder of the stand-in monitor (definition and its four convert formats). */
    private String definitionFolder() throws Exception {
        // newFolder fails if the name already exists in this test's folder, so this can run once
        // per test; the rule deletes the folder afterwards.
        final File dir = folder.newFolder("bpstandin");
        StandIns.definitionFiles(dir);
        return dir.getAbsolutePath();
    }

    private static final byte[] PRODUCT_INDEX = StandIns.WLP_PRODUCT_INDEX;

    /** A memory image holding the read index (pointer area and one setting block) and the given records. */
    private static byte[] image(final int[][] records, final boolean spoilChecksum) {
        // A 1024-byte image: 8 pointer bytes at 0, the setting block from byte 8, and 14-byte
        // records from 0x100 * 2 = 512.
        final byte[] memory = new byte[1024];
        final int n = records.length;
        // pointer area: data pointer (next slot), number unsent, sequence number of the latest
        final byte[] pointers = {0, (byte) (n - 1), 0, (byte) n, 0, (byte) n, 0, 0};
        System.arraycopy(pointers, 0, memory, 0, 8);
        final byte[] setting = StandIns.block(PRODUCT_INDEX, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        if (spoilChecksum) {
            // Byte 2 is changed after StandIns.block built the block, so the read index no longer
            // passes its check in the checksum test.
            setting[2]++;
        }
        System.arraycopy(setting, 0, memory, 8, setting.length);
        for (int i = 0; i < n; i++) {
            final int[] r = records[i];
            // Three values as zero-padded two-byte fields, the fourth split high then low (300
            // gives 0x01, 0x2C), five single bytes, then sequence number i+1; record i starts at
            // 512 + 14*i, so the second at 526.
            final byte[] rec = {0, (byte) r[0], 0, (byte) r[1], 0, (byte) r[2], (byte) (r[3] >> 8), (byte) r[3],
                    (byte) r[4], (byte) r[5], (byte) r[6], (byte) r[7], (byte) r[8], (byte) (i + 1)};
            System.arraycopy(rec, 0, memory, 0x100 * 2 + i * 14, 14);
        }
        return memory;
    }

    private OgscDevice connectedMonitor(final WlpStandInDevice standIn, final List<Object[]> states) throws Exception {
        // PROFILE_WLP must yield an OGSCWlpDevice, whose state machine is read below.
        final OgscDevice device = OgscDeviceCreator.createDevice(OgscDeviceCreator.PROFILE_WLP, standIn);
        assertTrue(device instanceof OGSCWlpDevice);
        assertTrue(device.connect(0, 30000, (oldState, newState, status, result) -> states.add(new Object[]{newState, result})).isZero());
        // Connected means both that the last new state reported is 3 and that the state machine
        // describes itself as [CONNECTED].
        assertTrue(await(() -> !states.isEmpty() && states.get(states.size() - 1)[0].equals(3) && "[CONNECTED]".equals(((OGSCWlpDevice) device).getStateMachine().describeState()), 10));
        // The definition is given once connected (CMD_SET_DEVICE_PARAMETER is taken while waiting for a request too).
        final Bundle parameter = new Bundle();
        parameter.putString("wlpDefinitionFolderPath", definitionFolder());
        // The definition folder goes over under wlpDefinitionFolderPath; each call builds a new
        // folder.
        assertTrue(device.setDeviceParameter(parameter).isZero());
        return device;
    }

    @Test
    public void wlpMonitorGivesProductIndexDeviceSettingAndVitalData() throws Exception {
        // Each row holds three measured values followed by the six time parts image packs; each
        // expected endDate is those parts written as digits, year first.
        final int[][] records = {{128, 84, 66, 2026, 12, 14, 7, 30, 5}, {117, 76, 71, 2026, 12, 15, 21, 4, 50}};
        final WlpStandInDevice standIn = new WlpStandInDevice(context, "00:11:22:33:66:01", PRODUCT_INDEX, image(records, false), 2);
        final OgscDevice device = connectedMonitor(standIn, new CopyOnWriteArrayList<>());

        final List<Object[]> index = new CopyOnWriteArrayList<>();
        assertTrue(device.getProductIndex((productIndex, error) -> index.add(new Object[]{productIndex, error})).isZero());
        assertTrue(await(() -> !index.isEmpty(), 10));
        assertTrue(((ErrorCode) index.get(0)[1]).isZero());
        assertEquals("48454d3736303054313233343536", index.get(0)[0]);

        final List<Object[]> settings = new CopyOnWriteArrayList<>();
        assertTrue(device.getDeviceSetting((s, error) -> settings.add(new Object[]{s, error})).isZero());
        assertTrue(await(() -> !settings.isEmpty(), 10));
        assertTrue(((ErrorCode) settings.get(0)[1]).isZero());
        // The setting comes back nested: bundle "0", then item "1001", whose data string must be
        // "1".
        assertEquals("1", ((Bundle) settings.get(0)[0]).getBundle("0").getBundle("1001").getString("data"));

        final List<Bundle> vital = new CopyOnWriteArrayList<>();
        final List<ErrorCode> done = new CopyOnWriteArrayList<>();
        // Asks for type 1 only; each record arrives through the first callback, which keeps its
        // bundle "1", and the second callback reports the end once with its error and returns 0.
        assertTrue(device.getVitalData(new ArrayList<>(Arrays.asList(1)), new Bundle(), (events, error) -> vital.add(events.getBundle("1")),
                (events, timeSetting, eod, error) -> {
                    done.add(error);
                    return 0;
                }).isZero());
        assertTrue(await(() -> !done.isEmpty(), 40));
        assertTrue(done.get(0).isZero());
        assertEquals(2, vital.size());
        final String[] times = {"20261214073005", "20261215210450"};
        for (int i = 0; i < 2; i++) {
            final Bundle v = vital.get(i);
            // Codes 0001 to 0003 must hold each record's first three values, in record order.
            assertEquals(records[i][0], v.getBundle("0001").getLong("measurement"));
            assertEquals(records[i][1], v.getBundle("0002").getLong("measurement"));
            assertEquals(records[i][2], v.getBundle("0003").getLong("measurement"));
            assertEquals(times[i], v.getString("endDate"));
        }
    }

    @Test
    public void checksumErrorInTheReadIndexEndsInTheLibrarysError() throws Exception {
        final WlpStandInDevice standIn = new WlpStandInDevice(context, "00:11:22:33:66:02", PRODUCT_INDEX,
                image(new int[][]{{128, 84, 66, 2026, 12, 14, 7, 30, 5}}, true), 2);
        final List<Object[]> states = new CopyOnWriteArrayList<>();
        final OgscDevice device = connectedMonitor(standIn, states);
        final List<Object[]> settings = new CopyOnWriteArrayList<>();
        assertTrue(device.getDeviceSetting((s, error) -> settings.add(new Object[]{s, error})).isZero());
        // The read index fails its check: the session ends, disconnected with the checksum error.
        assertTrue(await(() -> states.get(states.size() - 1)[0].equals(1), 10));
        assertEquals(10L, ((ErrorCode) states.get(states.size() - 1)[1]).getCode());
        // Even after the session ends, the setting callback must never have been called.
        assertTrue(settings.isEmpty());
    }

    @Test
    public void glucoseRecordIsReadThroughGlucoseDevice() throws Exception {
        final StandInRadio radio = new StandInRadio(context);
        // Both singletons are reset so the scan and connection use managers bound to this test's
        // radio.
        BleManager.instance = null;
        OhqDeviceManager.instance = null;
        final StandInGlucoseProfileMeter standIn = new StandInGlucoseProfileMeter("00:11:22:33:66:03", "GL-STANDIN");
        // One record is stored, with its sequence number given first.
        standIn.addGlucose(7, 2026, 12, 14, 7, 30, 5, 95, -5, 1, 1, 2);
        radio.add(standIn);
        final List<ScanDevice> found = new CopyOnWriteArrayList<>();
        assertTrue(OhqDeviceManager.getInstance(context).startScan(new String[0], null, null, 30,
                (d, rssi, advertisement, result) -> found.add(d)).isZero());
        // The condition advertises at -52 on each poll until the scan reports the meter.
        assertTrue(await(() -> {
            radio.advertise(standIn, -52);
            return !found.isEmpty();
        }, 10));

        // The first scanned device, wrapped for PROFILE_GLP, must come back as a GlucoseDevice.
        final OgscDevice device = OgscDeviceCreator.createDevice(OgscDeviceCreator.PROFILE_GLP, found.get(0));
        assertTrue(device instanceof GlucoseDevice);
        final List<Object[]> states = new CopyOnWriteArrayList<>();
        assertTrue(device.connect(0, 30000, (oldState, newState, status, result) -> states.add(new Object[]{newState, result})).isZero());
        // Connected is taken as the last new state being 3, within 30 s of passes.
        assertTrue(await(() -> !states.isEmpty() && states.get(states.size() - 1)[0].equals(3), 30));

        final List<Bundle> vital = new CopyOnWriteArrayList<>();
        final List<ErrorCode> done = new CopyOnWriteArrayList<>();
        // Unlike the WLP test, the first callback keeps the whole events bundle, and the record is
        // read from its key "1".
        assertTrue(device.getVitalData(new ArrayList<>(Arrays.asList(1)), new Bundle(), (events, error) -> vital.add(events),
                (events, timeSetting, eod, error) -> {
                    done.add(error);
                    return 0;
                }).isZero());
        assertTrue(await(() -> !done.isEmpty(), 30));
        assertTrue(done.get(0).isZero());
        // One record: 95 mg/dL (95e-5 kg/L) from sequence number 7, its type, location and meal.
        assertEquals(1, vital.size());
        final Bundle v = vital.get(0).getBundle("1");
        assertEquals(7, v.getInt("sequenceNo"));
        assertEquals("20261214073005", v.getString("startDate"));
        assertEquals(95L, v.getBundle("0901").getLong("measurement"));
        assertEquals(0, v.getBundle("0901").getInt("exponent"));
        assertEquals(24577, v.getBundle("0901").getInt("unit"));
        assertEquals(2L, v.getBundle("0902").getLong("measurement"));
        // The records were asked for from sequence number 0 on.
        assertEquals("[1, 3, 1, 0, 0]", Arrays.toString((byte[]) standIn.writes.get(standIn.writes.size() - 1)[1]));
    }
}
