package standin.ble;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.wlp.WlpStandInDevice;

import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceInfo;
import cn.com.elvodor.omronplus.enums.ble.IxdadexDeviceType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in devices a calls file puts in range: "standin KIND ADDRESS NAME [JSON]". Kinds:
 * "glucose", a GH83-style meter (StandInGlucoseMeter) holding
 * {"records": [[mmol/L, meal 0|1|2, "yyyy-MM-dd HH:mm:ss"], ...]}; "bp", a BP monitor over the
 * Blood Pressure service (StandInBleDevice) holding
 * {"records": [[systolic, diastolic, mean, pulse, "yyyy-MM-dd HH:mm:ss"], ...]}; "glucose-profile", a
 * meter of the Bluetooth Glucose profile (StandInGlucoseProfileMeter) holding
 * {"records": [[sequence number, mmol/L, "yyyy-MM-dd HH:mm:ss"], ...]}; "wlp-bp", a BP monitor of the
 * WLP memory-map protocol holding {"records": [[systolic, diastolic, pulse, "yyyy-MM-dd HH:mm:ss"], ...]}
 * for its one user slot (and "pairing": true when it is in pairing mode, as a bind scan requires;
 * "battery": [level, charge status] and "error": code, what an AIO monitor reports on its stream; under
 * an HT25 name it is the HT25 watch, which speaks the same protocol); "wlp-bf", the same device as a
 * body-composition scale, holding {"records": [[weight kg, body fat %, skeletal muscle %, BMI, basal
 * metabolism kcal, body age, visceral fat level, "yyyy-MM-dd HH:mm:ss"], ...]} and "pairing" as above, with
 * the scale's pair files. Each "wlp-" kind is
 * an advertiser of that name whose manufacturer data carries its pairing flag and user 1's sequence
 * number (the number of records), and at its address a WlpStandInDevice with those records in its memory image; the
 * model's pair files (memory map and formats) are put in files/Memory_Map. Each one in range
 * advertises whenever advertise() is called.
 */
public final class StandIns {
    private StandInRadio radio;
    public final List<StandInBleDevice> inRange = new ArrayList<>();
    /** The WLP devices behind the "wlp-bp" and "wlp-bf" advertisers; held here, as the device cache keeps them weakly. */
    public final List<WlpStandInDevice> wlp = new ArrayList<>();

    public StandInBleDevice add(final Context context, final String spec) {
        if (radio == null) {
            radio = new StandInRadio(context);
        }
        final String[] part = spec.trim().split("\\s+", 4);
        final JsonObject json = part.length > 3 ? new Gson().fromJson(part[3], JsonObject.class) : new JsonObject();
        final JsonArray records = json.has("records") ? json.getAsJsonArray("records") : new JsonArray();
        final StandInBleDevice device;
        switch (part[0]) {
            case "glucose": {
                final StandInGlucoseMeter meter = new StandInGlucoseMeter(part[1], part[2]);
                for (JsonElement e : records) {
                    final JsonArray r = e.getAsJsonArray();
                    final int[] t = time(r.get(2).getAsString());
                    meter.addGlucose(r.get(0).getAsFloat(), r.get(1).getAsInt(), t[0], t[1], t[2], t[3], t[4], t[5]);
                }
                device = meter;
                break;
            }
            case "bp": {
                device = new StandInBleDevice(part[1], part[2]);
                for (JsonElement e : records) {
                    final JsonArray r = e.getAsJsonArray();
                    final int[] t = time(r.get(4).getAsString());
                    device.addBloodPressure(r.get(0).getAsInt(), r.get(1).getAsInt(), r.get(2).getAsInt(),
                            t[0], t[1], t[2], t[3], t[4], t[5], r.get(3).getAsInt());
                }
                break;
            }
            case "glucose-profile": {
                final StandInGlucoseProfileMeter meter = new StandInGlucoseProfileMeter(part[1], part[2]);
                for (JsonElement e : records) {
                    final JsonArray r = e.getAsJsonArray();
                    final int[] t = time(r.get(2).getAsString());
                    meter.addGlucose(r.get(0).getAsInt(), t[0], t[1], t[2], t[3], t[4], t[5], r.get(1).getAsDouble());
                }
                device = meter;
                break;
            }
            case "wlp-bp":
            case "wlp-bf": {
                device = new StandInBleDevice(part[1], part[2]);
                final int[][] image = new int[records.size()][];
                for (int i = 0; i < image.length; i++) {
                    final JsonArray r = records.get(i).getAsJsonArray();
                    final int values = r.size() - 1;
                    image[i] = new int[values + 6];
                    for (int k = 0; k < values; k++) {
                        // stored as the record format reads them: a scale's values with exponent -1 in tenths
                        image[i][k] = Math.round(r.get(k).getAsFloat() * (part[0].equals("wlp-bf") && SCALE_EXPONENTS[k] < 0 ? 10 : 1));
                    }
                    System.arraycopy(time(r.get(values).getAsString()), 0, image[i], values, 6);
                }
                // Manufacturer data of a BP monitor or scale: company id 0x020E, format 1, flags (bit 3: in pairing
                // mode, when the JSON holds "pairing": true), user 1's sequence number.
                final byte flags = (byte) (json.has("pairing") && json.get("pairing").getAsBoolean() ? 0x08 : 0x00);
                device.manufacturerData = new byte[]{0x0E, 0x02, 0x01, flags, (byte) image.length, (byte) (image.length >> 8), 0};
                try {
                    pairFiles(context, IxdadexDeviceInfo.getDeviceByLocalName(part[2]));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                final WlpStandInDevice wlpDevice = new WlpStandInDevice(context, part[1], WLP_PRODUCT_INDEX, wlpImage(image), 2);
                if (json.has("battery")) {
                    wlpDevice.reportBattery(json.getAsJsonArray("battery").get(0).getAsInt(), json.getAsJsonArray("battery").get(1).getAsInt());
                }
                if (json.has("error")) {
                    wlpDevice.reportError(json.get("error").getAsInt());
                }
                wlp.add(wlpDevice);
                break;
            }
            default:
                throw new IllegalArgumentException("no stand-in of kind " + part[0]);
        }
        radio.add(device);
        inRange.add(device);
        return device;
    }

    public void advertise() {
        for (StandInBleDevice device : inRange) {
            radio.advertise(device, -50);
        }
    }

    /** A block of data bytes followed by its check byte (8-bit sum) and SBCC byte under the given table. */
    public static byte[] block(final byte[] table, final int... data) {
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

    /** The memory map: one user, records (their size in bytes, their step in words) from word 0x100. */
    private static final String DEFINITION = "{\"model\":{\"wl_id_support\":\"true\"},\"memory_map\":{"
            + "\"word_size_in_bytes\":\"2\",\"index_num_of_datatypes\":\"1\",\"index_setting_info_num_of_blocks\":\"1\","
            + "\"index_setting_info_block_1_address_offset\":\"0\",\"data_response_header_size\":\"0\",\"data_response_check_size\":\"0\",\"data_1_address\":\"0100\",\"data_1_size\":\"%d\","
            + "\"index_1_data_num_of_memories\":\"10\",\"index_setting_info_block_1_size\":\"12\","
            + "\"index_setting_pointer_unsend_size\":\"8\",\"index_setting_read_address\":\"0000\","
            + "\"index_setting_write_address\":\"0000\",\"data_1_address_step\":\"%d\","
            + "\"index_1_data_pointer_bit_layout\":\"0000000011111111\",\"index_1_data_pointer_byte_offset\":\"0\","
            + "\"index_1_num_of_unsend_bit_layout\":\"0000000011111111\",\"index_1_num_of_unsend_byte_offset\":\"2\","
            + "\"index_1_sequence_number_bit_layout\":\"1111111111111111\",\"index_1_sequence_number_byte_offset\":\"4\","
            + "\"index_1_data_pointer_latest_pos_correction\":\"0\",\"index_1_num_of_unsend_clear_value\":\"1\"}}";
    /** The device settings: the monitor's own (user0) and those of its one user slot (user1), one byte each. */
    private static final String SETTINGS_FORMAT = "{\"user0\":{\"1001\":{\"value\":{\"addressOffset\":8,\"size\":1},\"unit\":\"0000\"}},"
            + "\"user1\":{\"1001\":{\"value\":{\"addressOffset\":9,\"size\":1},\"unit\":\"0000\"}}}";
    /** Settings as written (addresses in words): the watch's (HT25's) first alarm, on/off, hour, minute, weekdays. */
    private static final String WRITE_FORMAT = "{\"user0\":{\"10004001\":{\"value\":{\"addressOffset\":5,\"size\":1},\"unit\":\"0000\"},"
            + "\"10004002\":{\"value\":{\"addressOffset\":6,\"size\":1},\"unit\":\"0000\"},\"10004003\":{\"value\":{\"addressOffset\":7,\"size\":1},\"unit\":\"0000\"},"
            + "\"10004014\":{\"value\":{\"addressOffset\":8,\"size\":1},\"unit\":\"0000\"}}}";
    /**
     * The scale's settings, read (addresses in bytes) and written (in words) at one place of the setting block:
     * user 1's settings version (1013), birth date (1005, yyyyMMdd), sex (1006) and height (1007, unit 0x1002,
     * exponent 1, as the app writes it). The scale's own settings (user0) are none.
     */
    private static final String SCALE_USER = "\"1013\":{\"value\":{\"addressOffset\":%d,\"size\":1},\"unit\":\"0000\"},"
            + "\"1005\":{\"value\":{\"addressOffset\":%d,\"size\":4},\"unit\":\"0000\"},"
            + "\"1006\":{\"value\":{\"addressOffset\":%d,\"size\":1},\"unit\":\"0000\"},"
            + "\"1007\":{\"value\":{\"addressOffset\":%d,\"size\":2},\"index\":1,\"unit\":\"1002\"}";
    private static final String SCALE_SETTINGS_FORMAT = "{\"user0\":{},\"user1\":{" + String.format(Locale.US, SCALE_USER, 8, 10, 14, 16) + "}}";
    private static final String SCALE_WRITE_FORMAT = "{\"user1\":{" + String.format(Locale.US, SCALE_USER, 4, 5, 7, 8) + "}}";
    /**
     * A scale record's items as BfDeviceConnectManager reads them: weight kg, body fat %, skeletal muscle %, BMI,
     * basal metabolism kcal, body age, visceral fat level; and their exponents.
     */
    private static final String[] SCALE_ITEMS = {"0101", "0103", "0105", "0106", "0104", "0107", "0108"};
    private static final int[] SCALE_EXPONENTS = {-1, -1, -1, -1, 0, 0, -1};

    /** A record format: the items, two bytes each with their exponents, then the date and the sequence number. */
    private static String recordFormat(final String[] items, final int[] exponents) {
        final StringBuilder format = new StringBuilder("{\"vitalDataIndex1\":{\"userID\":1,");
        for (int k = 0; k < items.length; k++) {
            format.append(String.format(Locale.US, "\"%s\":{\"value\":{\"addressOffset\":%d,\"size\":2},\"index\":%d},", items[k], 2 * k, exponents[k]));
        }
        final int d = 2 * items.length;
        return format.append(String.format(Locale.US, "\"endDate\":{\"dataType\":10,\"value\":{"
                + "\"year\":{\"addressOffset\":%d,\"size\":2},\"month\":{\"addressOffset\":%d,\"size\":1},"
                + "\"day\":{\"addressOffset\":%d,\"size\":1},\"hour\":{\"addressOffset\":%d,\"size\":1},"
                + "\"minute\":{\"addressOffset\":%d,\"size\":1},\"second\":{\"addressOffset\":%d,\"size\":1}}},"
                + "\"sequenceNo\":{\"value\":{\"addressOffset\":%d,\"size\":1}}}}", d, d + 2, d + 3, d + 4, d + 5, d + 6, d + 7)).toString();
    }

    /** Puts the model's pair files where the manager looks for them (files/Memory_Map/&lt;pair file&gt;): a scale's or a monitor's. */
    public static void pairFiles(final Context context, final IxdadexDeviceInfo model) throws IOException {
        final File dir = new File(context.getFilesDir(), "Memory_Map/" + model.getOgscPairFileName());
        dir.mkdirs();
        if (model.getIxdadexDeviceType() == IxdadexDeviceType.BF) {
            definitionFiles(dir, SCALE_SETTINGS_FORMAT, SCALE_WRITE_FORMAT, SCALE_ITEMS, SCALE_EXPONENTS);
        } else {
            definitionFiles(dir);
        }
    }

    /** Writes the stand-in monitor's definition and its four convert formats into the folder. */
    public static void definitionFiles(final File dir) throws IOException {
        definitionFiles(dir, SETTINGS_FORMAT, WRITE_FORMAT, new String[]{"0001", "0002", "0003"}, new int[3]);
    }

    private static void definitionFiles(final File dir, final String settings, final String write, final String[] items,
                                        final int[] exponents) throws IOException {
        final int size = 2 * items.length + 8;
        final String[] files = {"definition.json", String.format(Locale.US, DEFINITION, size, size / 2), "convert_format_0.json", settings,
                "convert_format_1.json", write, "convert_format_2.json", recordFormat(items, exponents), "convert_format_3.json", "{\"updateOptionalBlocks\":[1]}"};
        for (int i = 0; i < files.length; i += 2) {
            Files.write(new File(dir, files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final byte[] WLP_PRODUCT_INDEX = block(null, 0x48, 0x45, 0x4d, 0x37, 0x36, 0x30, 0x30, 0x54, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36);

    /**
     * A memory image holding the read index (pointer area and one setting block) and the given records, each
     * its values (two bytes each), then year, month, day, hour, minute, second.
     */
    public static byte[] wlpImage(final int[][] records) {
        final byte[] memory = new byte[1024];
        final int n = records.length;
        // pointer area: data pointer (latest slot), number unsent, sequence number of the latest
        final byte[] pointers = {0, (byte) (n - 1), 0, (byte) n, 0, (byte) n, 0, 0};
        System.arraycopy(pointers, 0, memory, 0, 8);
        System.arraycopy(block(WLP_PRODUCT_INDEX, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0), 0, memory, 8, 12);
        for (int i = 0; i < n; i++) {
            final int[] r = records[i];
            final int d = 2 * (r.length - 6);
            final byte[] rec = new byte[d + 8];
            for (int k = 0; k < r.length - 5; k++) {
                rec[2 * k] = (byte) (r[k] >> 8);
                rec[2 * k + 1] = (byte) r[k];
            }
            for (int k = 1; k < 6; k++) {
                rec[d + 1 + k] = (byte) r[r.length - 6 + k];
            }
            rec[d + 7] = (byte) (i + 1);
            System.arraycopy(rec, 0, memory, 0x100 * 2 + i * rec.length, rec.length);
        }
        return memory;
    }

    private static int[] time(final String text) {
        final String[] f = text.split("[- :]");
        final int[] t = new int[6];
        for (int i = 0; i < 6; i++) {
            t[i] = Integer.parseInt(f[i]);
        }
        return t;
    }
}
