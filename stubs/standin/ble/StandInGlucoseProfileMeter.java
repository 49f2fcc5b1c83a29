package standin.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for a glucose meter of the Bluetooth Glucose profile, as the I-Sens 631 path reads it
 * (real meters can't be had here). A plain GATT peripheral like StandInBleDevice, whose radio
 * glue it uses, but with the Glucose service in place of Blood Pressure: measurement notifications
 * and a Record Access Control Point that reports all stored records or those from a sequence
 * number on. It holds the records it is given; it keeps nothing fixed.
 */
public class StandInGlucoseProfileMeter extends StandInBleDevice {
    public static final UUID GLUCOSE = sig(0x1808);
    public static final UUID GLUCOSE_MEASUREMENT = sig(0x2A18);
    public static final int RACP_OPERATOR_GREATER_OR_EQUAL = 3;
    public static final int RACP_FILTER_SEQUENCE_NUMBER = 1;
    private static final long CONNECTION_SETUP_MS = 300;

    /** Each record with its sequence number: {sequence number, record bytes}. */
    private final ArrayList<Object[]> glucoseRecords = new ArrayList<>();
    private final Handler radio;

    public StandInGlucoseProfileMeter(final String address, final String name) {
        super(address, name);
        services.removeIf(s -> s.getUuid().equals(BLOOD_PRESSURE));
        final BluetoothGattService glucose = new BluetoothGattService(GLUCOSE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(GLUCOSE_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        measurement.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        glucose.addCharacteristic(measurement);
        final BluetoothGattCharacteristic racp = new BluetoothGattCharacteristic(RECORD_ACCESS_CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        racp.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        glucose.addCharacteristic(racp);
        services.add(glucose);
        final HandlerThread thread = new HandlerThread("standin-glucose:" + address);
        thread.start();
        radio = new Handler(thread.getLooper());
    }

    /**
     * Stores a glucose record (Glucose Measurement format): its sequence number, base time and the
     * concentration given in mmol/L. The I-Sens 631 reports it a hundredfold (the app divides its
     * values by 100): mmol/L x 100 as mmol/L, that is mol/L as an SFLOAT with exponent -2.
     */
    public synchronized void addGlucose(final int sequenceNumber, final int year, final int month, final int day,
                                        final int hour, final int minute, final int second, final double mmolPerL) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x02 | 0x04); // concentration, type and location present; mol/L
        out.write(sequenceNumber & 0xFF);
        out.write((sequenceNumber >> 8) & 0xFF);
        out.write(year & 0xFF);
        out.write((year >> 8) & 0xFF);
        out.write(month);
        out.write(day);
        out.write(hour);
        out.write(minute);
        out.write(second);
        final int mantissa = (int) Math.round(mmolPerL * 10);
        out.write(mantissa & 0xFF);
        out.write(0xE0 | ((mantissa >> 8) & 0x0F));
        out.write(0x11); // capillary whole blood, finger
        glucoseRecords.add(new Object[]{sequenceNumber, out.toByteArray()});
    }

    /** Advertises the glucose and battery services. */
    @Override
    protected int[] advertisedServices() {
        return new int[]{0x1808, 0x180F};
    }

    @Override
    public BluetoothGattCallback attach(final BluetoothGatt gatt, final BluetoothGattCallback central) {
        final BluetoothGattCallback link = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                central.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                central.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                central.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
                synchronized (StandInGlucoseProfileMeter.this) {
                    writes.add(new Object[]{c.getUuid(), value});
                }
                central.onCharacteristicWrite(g, c, status);
                if (c.getUuid().equals(RECORD_ACCESS_CONTROL_POINT)) {
                    radio.post(() -> answerRacp(g, central, c, value));
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                central.onCharacteristicChanged(g, c);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                if (d.getUuid().equals(CLIENT_CHARACTERISTIC_CONFIG) && d.getCharacteristic() != null) {
                    final byte[] v = d.getValue();
                    synchronized (StandInGlucoseProfileMeter.this) {
                        if (v != null && v.length > 0 && v[0] != 0) {
                            subscribed.add(d.getCharacteristic().getUuid());
                        } else {
                            subscribed.remove(d.getCharacteristic().getUuid());
                        }
                    }
                }
                central.onDescriptorWrite(g, d, status);
            }
        };
        // The meter answers the connection request a moment later, as a link takes time to set up:
        // it accepts, or (refuseConnection) turns the link down with the platform's generic error 133.
        radio.post(() -> {
            try {
                Thread.sleep(CONNECTION_SETUP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            central.onConnectionStateChange(gatt, refuseConnection ? 133 : BluetoothGatt.GATT_SUCCESS,
                    refuseConnection ? BluetoothProfile.STATE_DISCONNECTED : BluetoothProfile.STATE_CONNECTED);
        });
        return link;
    }

    /** Answers a Record Access Control Point request: the matching records, then the response code. */
    private void answerRacp(final BluetoothGatt gatt, final BluetoothGattCallback central, final BluetoothGattCharacteristic racp, final byte[] request) {
        final int opCode = request.length > 0 ? request[0] & 0xFF : 0;
        final int operator = request.length > 1 ? request[1] & 0xFF : 0;
        if (opCode != RACP_REPORT_STORED_RECORDS) {
            indicate(gatt, central, racp, new byte[]{RACP_RESPONSE_CODE, 0, (byte) opCode, RACP_OP_CODE_NOT_SUPPORTED});
            return;
        }
        int from;
        if (operator == RACP_OPERATOR_ALL) {
            from = 0;
        } else if (operator == RACP_OPERATOR_GREATER_OR_EQUAL && request.length >= 5 && request[2] == RACP_FILTER_SEQUENCE_NUMBER) {
            from = (request[3] & 0xFF) | ((request[4] & 0xFF) << 8);
        } else {
            indicate(gatt, central, racp, new byte[]{RACP_RESPONSE_CODE, 0, (byte) opCode, RACP_OPERATOR_NOT_SUPPORTED});
            return;
        }
        final ArrayList<Object[]> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(glucoseRecords);
        }
        final BluetoothGattCharacteristic measurement = characteristic(GLUCOSE, GLUCOSE_MEASUREMENT);
        int sent = 0;
        for (Object[] record : snapshot) {
            if ((Integer) record[0] >= from) {
                indicate(gatt, central, measurement, (byte[]) record[1]);
                sent++;
            }
        }
        indicate(gatt, central, racp, new byte[]{RACP_RESPONSE_CODE, 0, (byte) opCode, (byte) (sent == 0 ? RACP_NO_RECORDS_FOUND : RACP_SUCCESS)});
    }

    private void indicate(final BluetoothGatt gatt, final BluetoothGattCallback central, final BluetoothGattCharacteristic c, final byte[] value) {
        synchronized (this) {
            if (!subscribed.contains(c.getUuid())) {
                return;
            }
        }
        c.setValue(value);
        central.onCharacteristicChanged(gatt, c);
    }
}
