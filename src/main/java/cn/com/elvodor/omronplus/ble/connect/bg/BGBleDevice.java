/*
 * Reads a standard Bluetooth glucose meter over a direct GATT link. H finds the glucose service,
 * then measurement notifications and, in G, the RACP indication are switched on in turn before
 * STATE_CONNECTED is reported. readData writes a report-stored-records request; D parses each
 * measurement notification into the shared records buffer, and the RACP response ends the read
 * through the one pending ReadCallback. A failed RACP write in F also ends the read.
 */
package cn.com.elvodor.omronplus.ble.connect.bg;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.SparseArray;

import cn.com.elvodor.omronplus.enums.ble.OMRONBLEDeviceState;
import cn.com.elvodor.omronplus.enums.ble.OMRONBLEErrMsg;
import cn.com.elvodor.omronplus.enums.business.Meal;
import cn.com.elvodor.omronplus.model.business.BGData;

import com.torvolio.ecg.pdf.buildconfig.AppLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * 标准血糖服务（Bluetooth Glucose Profile）的血糖仪：测量值通知和记录访问控制点（RACP）。
 * Connected once both the measurement notification and the RACP indication are enabled; readData
 * asks for the stored records from a sequence number on (all records for 0 or less), and the
 * RACP response ends the read.
 */
@SuppressLint("MissingPermission")
public class BGBleDevice extends OMRONBLEDevice {
    /**
     * uuid16 places each 16-bit Bluetooth SIG number into the Bluetooth base UUID; H and D match
     * against these.
     */
    static final UUID GLUCOSE_SERVICE = uuid16(0x1808);
    static final UUID GLUCOSE_MEASUREMENT = uuid16(0x2A18);
    static final UUID RACP = uuid16(0x2A52);
    static final UUID CLIENT_CONFIG = uuid16(0x2902);

    /**
     * readData builds its request from the report opcode, the operators and the filter;
     * onRacpResponse matches OP_RESPONSE_CODE and the two response values.
     */
    private static final int OP_REPORT_STORED_RECORDS = 0x01;
    private static final int OP_RESPONSE_CODE = 0x06;
    private static final int OPERATOR_ALL = 0x01;
    private static final int OPERATOR_GREATER_OR_EQUAL = 0x03;
    private static final int FILTER_SEQUENCE_NUMBER = 0x01;
    private static final int RESPONSE_SUCCESS = 0x01;
    private static final int RESPONSE_NO_RECORDS = 0x06;

    private BluetoothGattCharacteristic measurement;
    private BluetoothGattCharacteristic racp;
    /**
     * Keyed by sequence number, so a record sent twice overwrites itself, and SparseArray keeps
     * keys sorted, so results come out in ascending sequence order.
     */
    private final SparseArray<BGData> records = new SparseArray<>();
    private ReadCallback readCallback;

    public BGBleDevice(BluetoothDevice device, Context context) {
        super(device, context);
    }

    /**
     * For example, 0x2A52 gives 00002a52-0000-1000-8000-00805f9b34fb.
     */
    static UUID uuid16(int value) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", value));
    }

    /**
     * @param sequenceNumber 从该测量序列号开始读取；0或负数读取全部
     */
    public void readData(int sequenceNumber, ReadCallback callback) {
        this.h = false;
        this.readCallback = callback;
        // A read needs both the reported connected state and a live GATT; without either it fails
        // at once and writes nothing.
        if (f != OMRONBLEDeviceState.STATE_CONNECTED || e_3 == null) {
            callback.onFailure(OMRONBLEErrMsg.IXDADEX_BLE_ERROR_DEVICE_NOT_CONNECT);
            return;
        }
        records.clear();
        // A positive number becomes a little-endian UINT16 filter: for example, 300 (0x012C) gives
        // 01 03 01 2C 01. Only its low 16 bits are sent.
        byte[] command = sequenceNumber <= 0
                ? new byte[]{OP_REPORT_STORED_RECORDS, OPERATOR_ALL}
                : new byte[]{OP_REPORT_STORED_RECORDS, OPERATOR_GREATER_OR_EQUAL, FILTER_SEQUENCE_NUMBER,
                (byte) sequenceNumber, (byte) (sequenceNumber >> 8)};
        racp.setValue(command);
        e_3.writeCharacteristic(racp);
    }

    @Override
    protected void B() {
        e_3.discoverServices();
    }

    @Override
    protected void C() {
    }

    @Override
    protected boolean y() {
        // With false, the base class closes the GATT on every disconnect, so this object never
        // reconnects on its own.
        return false;
    }

    @Override
    protected void H(BluetoothGatt gatt, int status) {
        // A failed discovery is treated like an absent service, so both cases end in the same
        // DISCOVER_SERVICE failure.
        BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(GLUCOSE_SERVICE) : null;
        measurement = service == null ? null : service.getCharacteristic(GLUCOSE_MEASUREMENT);
        racp = service == null ? null : service.getCharacteristic(RACP);
        if (measurement == null || racp == null) {
            AppLogger.i(s, "onServicesDiscovered", "glucose service not found, status " + status);
            d.onFailure(OMRONBLEErrMsg.IXDADEX_BLE_ERROR_DEVICE_DISCOVER_SERVICE);
            return;
        }
        // Android's GATT allows one pending operation at a time, so the RACP descriptor is written
        // only after this write completes, in G.
        enable(gatt, measurement, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    private void enable(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        descriptor.setValue(value);
        gatt.writeDescriptor(descriptor);
    }

    @Override
    protected void G(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            // An authentication failure here means the link is not bonded, so it is reported as a
            // bond failure, which Flutter receives as WAITING_AUTH.
            d.onFailure(status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION
                    ? OMRONBLEErrMsg.IXDADEX_BLE_ERROR_DEVICE_BOND_FAILED
                    : OMRONBLEErrMsg.IXDADEX_BLE_ERROR_DEVICE_WRITE_DESCRIPTOR);
            return;
        }
        // Comparing with the characteristics saved in H chains the setup: the measurement
        // descriptor leads to the RACP descriptor, and the RACP descriptor completes the
        // connection.
        if (descriptor.getCharacteristic() == measurement) {
            enable(gatt, racp, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        } else if (descriptor.getCharacteristic() == racp) {
            f = OMRONBLEDeviceState.STATE_CONNECTED;
            d.onConnectionStateChange(f);
        }
    }

    @Override
    protected void D(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (GLUCOSE_MEASUREMENT.equals(characteristic.getUuid())) {
            BGData record = parseMeasurement(characteristic);
            // Notifications are stored even when no read is pending; the clear in readData drops
            // such strays.
            records.put(record.getSequenceNumber(), record);
            if (readCallback != null) {
                // The meter sends no total count, so both arguments are the count received so far:
                // 3 and 3 after the third record.
                readCallback.onProgress(records.size(), records.size());
            }
        } else if (RACP.equals(characteristic.getUuid())) {
            onRacpResponse(characteristic.getValue());
        }
    }

    private void onRacpResponse(byte[] value) {
        ReadCallback callback = readCallback;
        // Ignores anything shorter than opcode, operator, request opcode and response value, any
        // other opcode, and any response that arrives with no read pending.
        if (callback == null || value.length < 4 || value[0] != OP_RESPONSE_CODE) {
            return;
        }
        // The callback is cleared before it is called, so a repeated response cannot complete the
        // same read twice.
        readCallback = null;
        // No-records-found counts as success and yields an empty list when nothing lies past the
        // requested sequence number.
        if (value[3] == RESPONSE_SUCCESS || value[3] == RESPONSE_NO_RECORDS) {
            List<BGData> result = new ArrayList<>();
            for (int i = 0; i < records.size(); i++) {
                result.add(records.valueAt(i));
            }
            callback.onDataReadComplete(result);
        } else {
            callback.onFailure(OMRONBLEErrMsg.IXDADEX_BLE_ERROR_DEVICE_READ_ChARACTERISTIC);
        }
    }

    /**
     * Flags bit 0: time offset present; bit 1: concentration (SFLOAT) with type and location;
     * bit 2: mol/L (else kg/L). Values are scaled as IxdadexGlucoseDevice scales its records.
     */
    private BGData parseMeasurement(BluetoothGattCharacteristic c) {
        BGData record = new BGData();
        int flags = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        // Byte 0 holds the flags, bytes 1 to 2 the sequence number, and bytes 3 to 9 the base time
        // (UINT16 year, then month, day, hour, minute, second); optional fields start at byte 10.
        record.setSequenceNumber(c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1));
        Calendar time = Calendar.getInstance();
        time.clear();
        // Calendar months count from 0, hence the minus one: a month byte of 3 sets MARCH.
        time.set(c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3),
                c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5) - 1,
                c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6),
                c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7),
                c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8),
                c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9));
        int offset = 10;
        if ((flags & 0x01) != 0) {
            // The offset is signed minutes, so -30 turns 10:00 into 09:30; when present, it moves
            // the concentration two bytes further on.
            time.add(Calendar.MINUTE, c.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset));
            offset += 2;
        }
        record.setTime(time);
        record.setMeal(Meal.NOT_PRESENT);
        if ((flags & 0x02) != 0) {
            float value = c.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
            // Multiplying kg/L by 100000 gives mg/dL, and mol/L by 1000 gives mmol/L; for example,
            // 0.0055 mol/L becomes 5.5. Without flag bit 1 the concentration is never set.
            record.setGlucoseConcentration(value * ((flags & 0x04) != 0 ? 1000 : 100000));
        }
        return record;
    }

    @Override
    protected void E(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            d.onFailure(OMRONBLEErrMsg.IXDADEX_BLE_ERROR_DEVICE_READ_ChARACTERISTIC);
        }
    }

    @Override
    protected void F(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // readData's RACP request is the only characteristic write in this class, so a failed
        // write ends the pending read, and clearing readCallback makes a later response be
        // ignored.
        if (status != BluetoothGatt.GATT_SUCCESS && readCallback != null) {
            ReadCallback callback = readCallback;
            readCallback = null;
            callback.onFailure(OMRONBLEErrMsg.IXDADEX_BLE_ERROR_DEVICE_NOT_CONNECT);
        }
    }

    @Override
    public void disconnect() {
        // Setting DISCONNECTED first stops the base class's disconnect callback from reporting a
        // disconnect that was asked for.
        f = OMRONBLEDeviceState.STATE_DISCONNECTED;
        super.disconnect();
    }
}
