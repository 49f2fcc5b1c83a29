package standin.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for a glucose meter of the Bluetooth Glucose profile, as the I-Sens 631 path reads it
 * (real meters can't be had here). StandInBleDevice with a Glucose service in place of its Blood
 * Pressure service: measurement and context notifications, and a Record Access Control Point that
 * reports or counts all stored records or those from a sequence number on. It holds the records
 * it is given; it keeps nothing fixed.
 */
public class StandInGlucoseProfileMeter extends StandInBleDevice {
    /** Glucose records: each a Glucose Measurement and its Measurement Context (or null). */
    public final ArrayList<byte[][]> glucoseRecords = new ArrayList<>();

    public StandInGlucoseProfileMeter(final String address, final String name) {
        super(address, name);
        services.removeIf(s -> s.getUuid().equals(BLOOD_PRESSURE));
        final BluetoothGattService glucose = new BluetoothGattService(GLUCOSE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{GLUCOSE_MEASUREMENT, GLUCOSE_MEASUREMENT_CONTEXT}) {
            final BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            c.addDescriptor(cccd());
            glucose.addCharacteristic(c);
        }
        glucose.addCharacteristic(readable(GLUCOSE_FEATURE, new byte[]{0, 0}));
        final BluetoothGattCharacteristic glucoseRacp = new BluetoothGattCharacteristic(RECORD_ACCESS_CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        glucoseRacp.addDescriptor(cccd());
        glucose.addCharacteristic(glucoseRacp);
        services.add(glucose);
        // The meter answers the connection request a moment later, as a link takes time to set up.
        connectionSetupMs = 300;
    }

    /**
     * Stores a glucose record: its sequence number, base time, concentration (SFLOAT mantissa and
     * exponent, kg/L), type and sample location, and the context's meal value (Glucose Measurement
     * and Measurement Context formats).
     */
    public synchronized void addGlucose(final int sequence, final int year, final int month, final int day, final int hour,
                                        final int minute, final int second, final int mantissa, final int exponent,
                                        final int type, final int location, final int meal) {
        // concentration, type and location present; context follows
        final byte[] m = measurement(0x02 | 0x10, sequence, new int[]{year, month, day, hour, minute, second},
                mantissa, exponent, type, location);
        final byte[] context = {0x01, (byte) (sequence & 0xFF), (byte) ((sequence >> 8) & 0xFF), (byte) meal};
        glucoseRecords.add(new byte[][]{m, context});
    }

    /**
     * Stores a glucose record (Glucose Measurement format, no context): its sequence number, base
     * time and the concentration given in mmol/L. The I-Sens 631 reports it a hundredfold (the app
     * divides its values by 100): mmol/L x 100 as mmol/L, that is mol/L as an SFLOAT with exponent -2,
     * from capillary whole blood (type 1) taken at a finger (location 1).
     */
    public synchronized void addGlucose(final int sequenceNumber, final int year, final int month, final int day,
                                        final int hour, final int minute, final int second, final double mmolPerL) {
        // concentration, type and location present; mol/L
        glucoseRecords.add(new byte[][]{measurement(0x02 | 0x04, sequenceNumber, new int[]{year, month, day, hour, minute, second},
                (int) Math.round(mmolPerL * 10), -2, 1, 1), null});
    }

    /**
     * A Glucose Measurement: flags, sequence number, base time (year to second), SFLOAT
     * concentration, type and location.
     */
    private static byte[] measurement(final int flags, final int sequence, final int[] time, final int mantissa, final int exponent,
                                      final int type, final int location) {
        final ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.write(flags);
        m.write(sequence & 0xFF);
        m.write((sequence >> 8) & 0xFF);
        m.write(time[0] & 0xFF);
        m.write((time[0] >> 8) & 0xFF);
        for (int i = 1; i < time.length; i++) {
            m.write(time[i]);
        }
        m.write(mantissa & 0xFF);
        m.write(((mantissa >> 8) & 0x0F) | ((exponent & 0x0F) << 4));
        m.write((type & 0x0F) | ((location & 0x0F) << 4));
        return m.toByteArray();
    }

    /** Advertises the glucose and battery services. */
    @Override
    protected int[] advertisedServices() {
        return new int[]{0x1808, 0x180F};
    }

    /** Glucose RACP: reports or counts all records, or those from a sequence number on. */
    @Override
    protected void answerRacp(final BluetoothGatt gatt, final BluetoothGattCallback central, final BluetoothGattCharacteristic racp, final byte[] request) {
        final int opCode = request.length > 0 ? request[0] & 0xFF : 0;
        final int operator = request.length > 1 ? request[1] & 0xFF : 0;
        if (operator != RACP_OPERATOR_ALL && !(operator == RACP_OPERATOR_AT_LEAST && request.length >= 5 && request[2] == 1)) {
            indicate(gatt, central, racp, new byte[]{RACP_RESPONSE_CODE, 0, (byte) opCode, RACP_OPERATOR_NOT_SUPPORTED});
            return;
        }
        final int from = operator == RACP_OPERATOR_ALL ? 0 : (request[3] & 0xFF) | ((request[4] & 0xFF) << 8);
        final ArrayList<byte[][]> selected = new ArrayList<>();
        synchronized (this) {
            for (byte[][] r : glucoseRecords) {
                if (((r[0][1] & 0xFF) | ((r[0][2] & 0xFF) << 8)) >= from) {
                    selected.add(r);
                }
            }
        }
        if (opCode == RACP_REPORT_STORED_RECORDS) {
            for (byte[][] r : selected) {
                indicate(gatt, central, characteristic(GLUCOSE, GLUCOSE_MEASUREMENT), r[0]);
                if (r[1] != null) {
                    indicate(gatt, central, characteristic(GLUCOSE, GLUCOSE_MEASUREMENT_CONTEXT), r[1]);
                }
            }
            indicate(gatt, central, racp, new byte[]{RACP_RESPONSE_CODE, 0, (byte) opCode,
                    (byte) (selected.isEmpty() ? RACP_NO_RECORDS_FOUND : RACP_SUCCESS)});
        } else if (opCode == RACP_REPORT_NUMBER_OF_RECORDS) {
            final int n = selected.size();
            indicate(gatt, central, racp, new byte[]{RACP_NUMBER_OF_RECORDS_RESPONSE, 0, (byte) (n & 0xFF), (byte) ((n >> 8) & 0xFF)});
        } else {
            indicate(gatt, central, racp, new byte[]{RACP_RESPONSE_CODE, 0, (byte) opCode, RACP_OP_CODE_NOT_SUPPORTED});
        }
    }
}
