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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

import standin.ble.StandInBleDevice;
import standin.ble.StandInRadio;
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

    private static boolean await(final BooleanSupplier done, final int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** A block of data bytes followed by its check byte (8-bit sum) and SBCC byte under the given table. */
    private static byte[] block(final byte[] table, final int... data) {
        final byte[] b = new byte[data.length + 2];
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            b[i] = (byte) data[i];
            sum += data[i];
        }
        b[data.length] = (byte) sum;
        final byte[] t = table == null ? b : table;
        b[data.length + 1] = (byte) (t[7] ^ t[8] ^ t[9] ^ t[10] ^ ~b[data.length]);
        return b;
    }

    private static final String DEFINITION = "{\"model\":{\"wl_id_support\":\"true\"},\"memory_map\":{"
            + "\"word_size_in_bytes\":\"2\",\"index_num_of_datatypes\":\"1\",\"index_setting_info_num_of_blocks\":\"1\","
            + "\"index_setting_info_block_1_address_offset\":\"0\",\"data_response_header_size\":\"0\",\"data_response_check_size\":\"0\",\"data_1_address\":\"0100\",\"data_1_size\":\"14\","
            + "\"index_1_data_num_of_memories\":\"10\",\"index_setting_info_block_1_size\":\"4\","
            + "\"index_setting_pointer_unsend_size\":\"8\",\"index_setting_read_address\":\"0000\","
            + "\"index_setting_write_address\":\"0000\",\"data_1_address_step\":\"7\","
            + "\"index_1_data_pointer_bit_layout\":\"0000000011111111\",\"index_1_data_pointer_byte_offset\":\"0\","
            + "\"index_1_num_of_unsend_bit_layout\":\"0000000011111111\",\"index_1_num_of_unsend_byte_offset\":\"2\","
            + "\"index_1_sequence_number_bit_layout\":\"1111111111111111\",\"index_1_sequence_number_byte_offset\":\"4\","
            + "\"index_1_data_pointer_latest_pos_correction\":\"0\",\"index_1_num_of_unsend_clear_value\":\"1\"}}";
    private static final String SETTINGS_FORMAT = "{\"user0\":{\"1001\":{\"value\":{\"addressOffset\":8,\"size\":1},\"unit\":\"0000\"}}}";
    private static final String RECORD_FORMAT = "{\"vitalDataIndex1\":{\"userID\":1,"
            + "\"0001\":{\"value\":{\"addressOffset\":0,\"size\":2}},\"0002\":{\"value\":{\"addressOffset\":2,\"size\":2}},"
            + "\"0003\":{\"value\":{\"addressOffset\":4,\"size\":2}},\"endDate\":{\"dataType\":10,\"value\":{"
            + "\"year\":{\"addressOffset\":6,\"size\":2},\"month\":{\"addressOffset\":8,\"size\":1},"
            + "\"day\":{\"addressOffset\":9,\"size\":1},\"hour\":{\"addressOffset\":10,\"size\":1},"
            + "\"minute\":{\"addressOffset\":11,\"size\":1},\"second\":{\"addressOffset\":12,\"size\":1}}},"
            + "\"sequenceNo\":{\"value\":{\"addressOffset\":13,\"size\":1}}}}";

    /** The definition folder of the stand-in monitor (definition and its four convert formats). */
    private String definitionFolder() throws Exception {
        final File dir = folder.newFolder("bpstandin");
        final String[] files = {"definition.json", DEFINITION, "convert_format_0.json", SETTINGS_FORMAT,
                "convert_format_1.json", "{\"x\":1}", "convert_format_2.json", RECORD_FORMAT, "convert_format_3.json", "{\"x\":1}"};
        for (int i = 0; i < files.length; i += 2) {
            Files.write(new File(dir, files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return dir.getAbsolutePath();
    }

    private static final byte[] PRODUCT_INDEX = block(null, 0x48, 0x45, 0x4d, 0x37, 0x36, 0x30, 0x30, 0x54, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36);

    /** A memory image holding the read index (pointer area and one setting block) and the given records. */
    private static byte[] image(final int[][] records, final boolean spoilChecksum) {
        final byte[] memory = new byte[1024];
        final int n = records.length;
        // pointer area: data pointer (next slot), number unsent, sequence number of the latest
        final byte[] pointers = {0, (byte) (n - 1), 0, (byte) n, 0, (byte) n, 0, 0};
        System.arraycopy(pointers, 0, memory, 0, 8);
        final byte[] setting = block(PRODUCT_INDEX, 1, 0);
        if (spoilChecksum) {
            setting[2]++;
        }
        System.arraycopy(setting, 0, memory, 8, 4);
        for (int i = 0; i < n; i++) {
            final int[] r = records[i];
            final byte[] rec = {0, (byte) r[0], 0, (byte) r[1], 0, (byte) r[2], (byte) (r[3] >> 8), (byte) r[3],
                    (byte) r[4], (byte) r[5], (byte) r[6], (byte) r[7], (byte) r[8], (byte) (i + 1)};
            System.arraycopy(rec, 0, memory, 0x100 * 2 + i * 14, 14);
        }
        return memory;
    }

    private OgscDevice connectedMonitor(final WlpStandInDevice standIn, final List<Object[]> states) throws Exception {
        final OgscDevice device = OgscDeviceCreator.createDevice(OgscDeviceCreator.PROFILE_WLP, standIn);
        assertTrue(device instanceof OGSCWlpDevice);
        assertTrue(device.connect(0, 30000, (oldState, newState, status, result) -> states.add(new Object[]{newState, result})).isZero());
        assertTrue(await(() -> !states.isEmpty() && states.get(states.size() - 1)[0].equals(3) && "[CONNECTED]".equals(((OGSCWlpDevice) device).getStateMachine().describeState()), 10));
        // The definition is given once connected (CMD_SET_DEVICE_PARAMETER is taken while waiting for a request too).
        final Bundle parameter = new Bundle();
        parameter.putString("wlpDefinitionFolderPath", definitionFolder());
        assertTrue(device.setDeviceParameter(parameter).isZero());
        return device;
    }

    @Test
    public void wlpMonitorGivesProductIndexDeviceSettingAndVitalData() throws Exception {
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
        assertEquals("1", ((Bundle) settings.get(0)[0]).getBundle("0").getBundle("1001").getString("data"));

        final List<Bundle> vital = new CopyOnWriteArrayList<>();
        final List<ErrorCode> done = new CopyOnWriteArrayList<>();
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
        assertTrue(settings.isEmpty());
    }

    @Test
    public void glucoseRecordIsReadThroughGlucoseDevice() throws Exception {
        final StandInRadio radio = new StandInRadio(context);
        BleManager.instance = null;
        OhqDeviceManager.instance = null;
        final StandInBleDevice standIn = new StandInBleDevice("00:11:22:33:66:03", "GL-STANDIN");
        standIn.addGlucose(7, 2026, 12, 14, 7, 30, 5, 95, -5, 1, 1, 2);
        radio.add(standIn);
        final List<ScanDevice> found = new CopyOnWriteArrayList<>();
        assertTrue(OhqDeviceManager.getInstance(context).startScan(new String[0], null, null, 30,
                (d, rssi, advertisement, result) -> found.add(d)).isZero());
        assertTrue(await(() -> {
            radio.advertise(standIn, -52);
            return !found.isEmpty();
        }, 10));

        final OgscDevice device = OgscDeviceCreator.createDevice(OgscDeviceCreator.PROFILE_GLP, found.get(0));
        assertTrue(device instanceof GlucoseDevice);
        final List<Object[]> states = new CopyOnWriteArrayList<>();
        assertTrue(device.connect(0, 30000, (oldState, newState, status, result) -> states.add(new Object[]{newState, result})).isZero());
        assertTrue(await(() -> !states.isEmpty() && states.get(states.size() - 1)[0].equals(3), 30));

        final List<Bundle> vital = new CopyOnWriteArrayList<>();
        final List<ErrorCode> done = new CopyOnWriteArrayList<>();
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
