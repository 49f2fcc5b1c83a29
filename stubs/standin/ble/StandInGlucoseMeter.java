package standin.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for a GH83-style glucose meter (real meters can't be had here). A GATT peripheral with
 * a vendor service (0x5045): the central subscribes to the response characteristic (0x504A), sets
 * the meter's clock (Date Time 0x2A08) and writes 7-byte commands to the command characteristic
 * (0x504B): [1, seq, 1, 0, opcode, arg1, arg2]. The meter answers each on the response
 * characteristic: 0x10 the number of records (bytes 3-4, high byte first), 0x01 the newest
 * record's sequence number (bytes 3-4, low byte first), 0x02 every record and 0x03 the records from
 * the sequence number in arg1-arg2 (high byte first) on, 0x09 deletes all records. A record: byte 2
 * flags (0x04 mol/L, 0x40 before / 0x80 after meal), bytes 3-4 sequence number, 5-6 year, 7-11
 * month, day, hour, minute, second, bytes 14-15 the concentration as a 12-bit mantissa and a
 * 4-bit exponent (SFLOAT). It holds only the records it is given.
 */
public class StandInGlucoseMeter extends StandInBleDevice {
    public static final UUID SERVICE = UUID.fromString("00005045-0000-1000-8000-00805f9b34fb");
    public static final UUID RESPONSE = UUID.fromString("0000504A-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMAND = UUID.fromString("0000504B-0000-1000-8000-00805f9b34fb");
    public static final UUID DATE_TIME = sig(0x2A08);

    /** Stored records, oldest first: {sequence, year, month, day, hour, minute, second, meal} and the value. */
    public final ArrayList<int[]> glucoseRecords = new ArrayList<>();
    public final ArrayList<Float> glucoseValues = new ArrayList<>();
    private final Handler meter;

    public StandInGlucoseMeter(final String address, final String name) {
        super(address, name);
        services.removeIf(s -> s.getUuid().equals(BLOOD_PRESSURE));
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic response = new BluetoothGattCharacteristic(RESPONSE, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        response.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(response);
        service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(DATE_TIME,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ));
        services.add(service);
        final HandlerThread thread = new HandlerThread("standin-meter:" + address);
        thread.start();
        meter = new Handler(thread.getLooper());
    }

    /**
     * Stores a reading in mmol/L with its time; meal 0 not given, 1 before, 2 after a meal. The
     * sequence number follows the last one.
     */
    public synchronized void addGlucose(final float mmolPerL, final int meal,
                                        final int year, final int month, final int day, final int hour, final int minute, final int second) {
        final int sequence = glucoseRecords.isEmpty() ? 1 : glucoseRecords.get(glucoseRecords.size() - 1)[0] + 1;
        glucoseRecords.add(new int[]{sequence, year, month, day, hour, minute, second, meal});
        glucoseValues.add(mmolPerL);
    }

    /** Advertises the vendor service. */
    @Override
    protected int[] advertisedServices() {
        return new int[]{0x5045};
    }

    /** Answers a command written to the vendor service, on the meter's thread. */
    @Override
    protected void answerWrite(final BluetoothGatt gatt, final BluetoothGattCallback central, final BluetoothGattCharacteristic c, final byte[] value) {
        super.answerWrite(gatt, central, c, value);
        if (c.getUuid().equals(COMMAND)) {
            meter.post(() -> answer(gatt, central, value));
        }
    }

    private void answer(final BluetoothGatt gatt, final BluetoothGattCallback central, final byte[] command) {
        if (command.length < 7) {
            return;
        }
        final byte seq = command[1];
        final int opcode = command[4] & 0xFF;
        final ArrayList<int[]> records;
        final ArrayList<Float> values;
        synchronized (this) {
            records = new ArrayList<>(glucoseRecords);
            values = new ArrayList<>(glucoseValues);
        }
        switch (opcode) {
            case 0x10: {
                final int n = records.size();
                notify(gatt, central, new byte[]{0x02, seq, 0x00, (byte) (n >> 8), (byte) n});
                break;
            }
            case 0x01: {
                final int last = records.isEmpty() ? 0 : records.get(records.size() - 1)[0];
                notify(gatt, central, new byte[]{0x02, seq, 0x00, (byte) last, (byte) (last >> 8)});
                break;
            }
            case 0x02:
            case 0x03: {
                final int from = opcode == 0x03 ? ((command[5] & 0xFF) << 8) | (command[6] & 0xFF) : 0;
                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i)[0] >= from) {
                        notify(gatt, central, record(seq, records.get(i), values.get(i)));
                    }
                }
                break;
            }
            case 0x09: {
                synchronized (this) {
                    glucoseRecords.clear();
                    glucoseValues.clear();
                }
                notify(gatt, central, new byte[]{0x02, seq, 0x00, 0x00, 0x00});
                break;
            }
            default:
                break;
        }
    }

    /** A record packet; the value in mol/L as mantissa x 10^exponent, exponent -4 (mmol/L x 10). */
    private static byte[] record(final byte seq, final int[] r, final float mmolPerL) {
        final int mantissa = Math.round(mmolPerL * 10) & 0x0FFF;
        final int exponent = -4 & 0x0F;
        final int flags = 0x04 | (r[7] == 1 ? 0x40 : r[7] == 2 ? 0x80 : 0);
        return new byte[]{0x02, seq, (byte) flags, (byte) r[0], (byte) (r[0] >> 8), (byte) r[1], (byte) (r[1] >> 8),
                (byte) r[2], (byte) r[3], (byte) r[4], (byte) r[5], (byte) r[6], 0x00, 0x00,
                (byte) mantissa, (byte) ((exponent << 4) | (mantissa >> 8))};
    }

    private void notify(final BluetoothGatt gatt, final BluetoothGattCallback central, final byte[] value) {
        synchronized (this) {
            if (!subscribed.contains(RESPONSE)) {
                return;
            }
        }
        final BluetoothGattCharacteristic c = characteristic(SERVICE, RESPONSE);
        c.setValue(value);
        central.onCharacteristicChanged(gatt, c);
    }
}
