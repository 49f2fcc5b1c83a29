package standin.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for a BLE blood-pressure monitor (real devices can't be had here). It is a plain GATT
 * peripheral: it advertises its name and services, offers Generic Access, Device Information,
 * Battery and a Blood Pressure service with a Record Access Control Point, and answers the reads,
 * writes, notifications and indications a central makes, on its own thread. It holds the records
 * it is given and reports them on request; it keeps nothing fixed.
 *
 * It uses the Android API only: whatever links it to a BluetoothGatt hands it the central's
 * callback through {@link #attach}, and the callback it returns sees every GATT result first.
 */
public class StandInBleDevice {
    public static final UUID GENERIC_ACCESS = sig(0x1800);
    public static final UUID DEVICE_NAME = sig(0x2A00);
    public static final UUID DEVICE_INFORMATION = sig(0x180A);
    public static final UUID FIRMWARE_REVISION = sig(0x2A26);
    public static final UUID SOFTWARE_REVISION = sig(0x2A28);
    public static final UUID SYSTEM_ID = sig(0x2A23);
    public static final UUID BATTERY = sig(0x180F);
    public static final UUID BATTERY_LEVEL = sig(0x2A19);
    public static final UUID BLOOD_PRESSURE = sig(0x1810);
    public static final UUID BLOOD_PRESSURE_MEASUREMENT = sig(0x2A35);
    public static final UUID BLOOD_PRESSURE_FEATURE = sig(0x2A49);
    public static final UUID RECORD_ACCESS_CONTROL_POINT = sig(0x2A52);
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = sig(0x2902);
    public static final UUID GLUCOSE = sig(0x1808);
    public static final UUID GLUCOSE_MEASUREMENT = sig(0x2A18);
    public static final UUID GLUCOSE_MEASUREMENT_CONTEXT = sig(0x2A34);
    public static final UUID GLUCOSE_FEATURE = sig(0x2A51);

    /** RACP op codes and operators (Bluetooth GATT specification). */
    public static final int RACP_REPORT_STORED_RECORDS = 1;
    public static final int RACP_DELETE_STORED_RECORDS = 2;
    public static final int RACP_ABORT = 3;
    public static final int RACP_REPORT_NUMBER_OF_RECORDS = 4;
    public static final int RACP_NUMBER_OF_RECORDS_RESPONSE = 5;
    public static final int RACP_RESPONSE_CODE = 6;
    public static final int RACP_OPERATOR_ALL = 1;
    public static final int RACP_OPERATOR_AT_LEAST = 3;
    public static final int RACP_SUCCESS = 1;
    public static final int RACP_OP_CODE_NOT_SUPPORTED = 2;
    public static final int RACP_OPERATOR_NOT_SUPPORTED = 4;
    public static final int RACP_NO_RECORDS_FOUND = 6;

    public final String address;
    public final String name;
    public final ArrayList<byte[]> records = new ArrayList<>();
    public final ArrayList<BluetoothGattService> services = new ArrayList<>();
    /** Every value the central wrote, in order (characteristic UUID, bytes). */
    public final ArrayList<Object[]> writes = new ArrayList<>();
    public final Set<UUID> subscribed = new HashSet<>();
    public boolean refuseConnection = false;
    /** How long the device takes to answer a connection request, in milliseconds. */
    protected long connectionSetupMs = 0;
    /** Manufacturer specific data advertised after the services (company id first), or none. */
    public volatile byte[] manufacturerData = null;

    private final Handler radio;

    public StandInBleDevice(final String address, final String name) {
        this.address = address;
        this.name = name;
        final HandlerThread thread = new HandlerThread("standin:" + address);
        thread.start();
        radio = new Handler(thread.getLooper());

        final BluetoothGattService access = new BluetoothGattService(GENERIC_ACCESS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        access.addCharacteristic(readable(DEVICE_NAME, name.getBytes(StandardCharsets.UTF_8)));
        services.add(access);

        final BluetoothGattService info = new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable(FIRMWARE_REVISION, "1.0".getBytes(StandardCharsets.UTF_8)));
        info.addCharacteristic(readable(SOFTWARE_REVISION, "1.0".getBytes(StandardCharsets.UTF_8)));
        info.addCharacteristic(readable(SYSTEM_ID, systemId(address)));
        services.add(info);

        final BluetoothGattService battery = new BluetoothGattService(BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic level = readable(BATTERY_LEVEL, new byte[]{100});
        level.addDescriptor(cccd());
        battery.addCharacteristic(level);
        services.add(battery);

        final BluetoothGattService bp = new BluetoothGattService(BLOOD_PRESSURE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(BLOOD_PRESSURE_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        measurement.addDescriptor(cccd());
        bp.addCharacteristic(measurement);
        bp.addCharacteristic(readable(BLOOD_PRESSURE_FEATURE, new byte[]{0, 0}));
        final BluetoothGattCharacteristic racp = new BluetoothGattCharacteristic(RECORD_ACCESS_CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        racp.addDescriptor(cccd());
        bp.addCharacteristic(racp);
        services.add(bp);
    }

    /** The System ID (DIS): the address's six bytes in the EUI-64 form, least significant first. */
    private static byte[] systemId(final String address) {
        final String[] parts = address.split(":");
        final byte[] id = new byte[8];
        for (int i = 0; i < 6 && i < parts.length; i++) {
            id[i < 3 ? i : i + 2] = (byte) Integer.parseInt(parts[parts.length - 1 - i], 16);
        }
        id[3] = (byte) 0xFE;
        id[4] = (byte) 0xFF;
        return id;
    }

    public static UUID sig(final int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    protected static BluetoothGattCharacteristic readable(final UUID uuid, final byte[] value) {
        final BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        return c;
    }

    protected static BluetoothGattDescriptor cccd() {
        return new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
    }

    public BluetoothGattCharacteristic characteristic(final UUID service, final UUID uuid) {
        for (BluetoothGattService s : services) {
            if (s.getUuid().equals(service)) {
                return s.getCharacteristic(uuid);
            }
        }
        return null;
    }

    /** Stores a raw Blood Pressure Measurement record. */
    public synchronized void addRecord(final byte[] record) {
        records.add(record.clone());
    }

    /**
     * Stores a blood-pressure record: systolic, diastolic and mean arterial pressure in mmHg, the
     * time stamp and the pulse rate (Blood Pressure Measurement format, SFLOAT values).
     */
    public void addBloodPressure(final int systolic, final int diastolic, final int mean,
                                 final int year, final int month, final int day, final int hour, final int minute, final int second,
                                 final int pulse) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x02 | 0x04); // mmHg, time stamp present, pulse rate present
        sfloat(out, systolic);
        sfloat(out, diastolic);
        sfloat(out, mean);
        out.write(year & 0xFF);
        out.write((year >> 8) & 0xFF);
        out.write(month);
        out.write(day);
        out.write(hour);
        out.write(minute);
        out.write(second);
        sfloat(out, pulse);
        addRecord(out.toByteArray());
    }

    private static void sfloat(final ByteArrayOutputStream out, final int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0x0F);
    }

    /** The 16-bit service UUIDs advertised: blood pressure and battery. */
    protected int[] advertisedServices() {
        return new int[]{0x1810, 0x180F};
    }

    /** The advertisement: flags, complete local name, the 16-bit service UUIDs and any manufacturer data. */
    public byte[] advertisement() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        final byte[] n = name.getBytes(StandardCharsets.UTF_8);
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        final int[] uuids = advertisedServices();
        out.write(1 + 2 * uuids.length);
        out.write(0x03);
        for (int u : uuids) {
            out.write(u & 0xFF);
            out.write((u >> 8) & 0xFF);
        }
        final byte[] m = manufacturerData;
        if (m != null) {
            out.write(m.length + 1);
            out.write(0xFF);
            out.write(m, 0, m.length);
        }
        return out.toByteArray();
    }

    /**
     * Links the device to a central's connection: returns the callback that the platform must call
     * instead of the central's own, so that the device sees each write and answers it. The answers
     * reach the central later, on the device's own thread, as a radio's do.
     */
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
                radio.post(() -> central.onCharacteristicRead(g, c, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
                synchronized (StandInBleDevice.this) {
                    writes.add(new Object[]{c.getUuid(), value});
                }
                radio.post(() -> central.onCharacteristicWrite(g, c, status));
                answerWrite(g, central, c, value);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                central.onCharacteristicChanged(g, c);
            }

            @Override
            public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                radio.post(() -> central.onDescriptorRead(g, d, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                if (d.getUuid().equals(CLIENT_CHARACTERISTIC_CONFIG) && d.getCharacteristic() != null) {
                    final byte[] v = d.getValue();
                    synchronized (StandInBleDevice.this) {
                        if (v != null && v.length > 0 && v[0] != 0) {
                            subscribed.add(d.getCharacteristic().getUuid());
                        } else {
                            subscribed.remove(d.getCharacteristic().getUuid());
                        }
                    }
                }
                radio.post(() -> central.onDescriptorWrite(g, d, status));
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                radio.post(() -> central.onMtuChanged(g, mtu, status));
            }
        };
        // The device answers the connection request: it accepts, or (refuseConnection) turns the
        // link down with the platform's generic error 133.
        radio.post(() -> {
            try {
                Thread.sleep(connectionSetupMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (refuseConnection) {
                central.onConnectionStateChange(gatt, 133, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
            } else {
                central.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, android.bluetooth.BluetoothProfile.STATE_CONNECTED);
            }
        });
        return link;
    }

    /** Answers what the central wrote: a Record Access Control Point request, on the device's thread. */
    protected void answerWrite(final BluetoothGatt gatt, final BluetoothGattCallback central, final BluetoothGattCharacteristic c, final byte[] value) {
        if (c.getUuid().equals(RECORD_ACCESS_CONTROL_POINT)) {
            radio.post(() -> answerRacp(gatt, central, c, value));
        }
    }

    /** Answers a Record Access Control Point request with indications. */
    protected void answerRacp(final BluetoothGatt gatt, final BluetoothGattCallback central, final BluetoothGattCharacteristic racp, final byte[] request) {
        final int opCode = request.length > 0 ? request[0] & 0xFF : 0;
        final int operator = request.length > 1 ? request[1] & 0xFF : 0;
        final ArrayList<byte[]> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(records);
        }
        if (operator != RACP_OPERATOR_ALL && opCode != RACP_ABORT) {
            indicate(gatt, central, racp, new byte[]{RACP_RESPONSE_CODE, 0, (byte) opCode, RACP_OPERATOR_NOT_SUPPORTED});
            return;
        }
        switch (opCode) {
            case RACP_REPORT_STORED_RECORDS: {
                final BluetoothGattCharacteristic measurement = characteristic(BLOOD_PRESSURE, BLOOD_PRESSURE_MEASUREMENT);
                for (byte[] record : snapshot) {
                    indicate(gatt, central, measurement, record);
                }
                indicate(gatt, central, racp, new byte[]{RACP_RESPONSE_CODE, 0, (byte) opCode,
                        (byte) (snapshot.isEmpty() ? RACP_NO_RECORDS_FOUND : RACP_SUCCESS)});
                break;
            }
            case RACP_REPORT_NUMBER_OF_RECORDS: {
                final int n = snapshot.size();
                indicate(gatt, central, racp, new byte[]{RACP_NUMBER_OF_RECORDS_RESPONSE, 0, (byte) (n & 0xFF), (byte) ((n >> 8) & 0xFF)});
                break;
            }
            case RACP_DELETE_STORED_RECORDS: {
                synchronized (this) {
                    records.clear();
                }
                indicate(gatt, central, racp, new byte[]{RACP_RESPONSE_CODE, 0, (byte) opCode, RACP_SUCCESS});
                break;
            }
            default:
                indicate(gatt, central, racp, new byte[]{RACP_RESPONSE_CODE, 0, (byte) opCode, RACP_OP_CODE_NOT_SUPPORTED});
                break;
        }
    }

    protected void indicate(final BluetoothGatt gatt, final BluetoothGattCallback central, final BluetoothGattCharacteristic c, final byte[] value) {
        synchronized (this) {
            if (!subscribed.contains(c.getUuid())) {
                return;
            }
        }
        c.setValue(value);
        central.onCharacteristicChanged(gatt, c);
    }

    /** Services as the platform should list them after discovery. */
    public List<BluetoothGattService> gattServices() {
        return services;
    }
}
