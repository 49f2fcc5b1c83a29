// Stand-in for the ECG patch itself (the device can't be had here): a plain BLE peripheral with
// the services EcgPatchManager talks to (the data services of DefaultUuidStrategy and of
// AlternateUuidStrategy, each with a notify and a write characteristic, and the device information
// service with serial number, firmware and software version and battery level). It advertises its serial number in manufacturer data that
// starts 03 10 (a P01M01 patch), answers each command written to it in CommandCodec frames that
// carry the command's own code, streams the ECG samples it is given as real-time packets at
// 250 Hz, and hands out the same samples, in 2048-byte checksummed pages, as its stored history.
// It has no accelerometer and no stored discomfort marks. Whatever links it to a BluetoothGatt
// (under Robolectric: the test harness) gives it an Air to notify through.
package com.torvolio.ecgpatch.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.torvolio.ecg.pdf.buildconfig.AlternateUuidStrategy;
import com.torvolio.ecg.pdf.buildconfig.CommandCodec;
import com.torvolio.ecg.pdf.buildconfig.DefaultUuidStrategy;
import com.torvolio.ecg.pdf.buildconfig.UuidStrategy;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class EcgPatchStandIn {

    /** The radio link to the connected phone: true while the notification could be delivered. */
    public interface Air {
        boolean notify(BluetoothGattCharacteristic characteristic, byte[] value);
    }

    public static final int SAMPLE_RATE = 250;
    public static final int SAMPLES_PER_PACKET = 100;
    /** Calibration the patch reports: mV = raw * GAIN_K + GAIN_B. */
    public static final float GAIN_K = 0.001f;
    public static final float GAIN_B = 0f;

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PAGE_SIZE = 2048;
    private static final long HISTORY_PACKET_INTERVAL_MS = 5;

    private final String address;
    private final String name;
    private final String serialNumber;
    private final int rssi;
    private final short[] samples;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final List<BluetoothGattCharacteristic> notifyCharacteristics = new ArrayList<>();
    private BluetoothGattCharacteristic notifyCharacteristic;
    private final BluetoothGattCharacteristic batteryCharacteristic;
    private final List<byte[]> commands = new ArrayList<>();
    private final List<byte[]> historyPackets;
    private Air air;
    private int battery;
    private int status;
    private long deviceTime;
    private boolean streaming;
    private int realtimePacket;
    private int sampleCursor;
    private int historyCursor;

    /**
     * @param ecgMv the ECG the patch measures, in mV at 250 Hz; it is streamed in a loop and is
     *              also what the patch holds as its stored history
     */
    public EcgPatchStandIn(String address, String name, String serialNumber, int rssi, int battery,
                           String firmwareVersion, String softVersion, float[] ecgMv) {
        this.address = address;
        this.name = name;
        this.serialNumber = serialNumber;
        this.rssi = rssi;
        this.battery = battery;
        this.samples = new short[ecgMv.length];
        for (int i = 0; i < ecgMv.length; i++) {
            int raw = Math.round((ecgMv[i] - GAIN_B) / GAIN_K);
            samples[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, raw));
        }
        this.historyPackets = historyPackets(samples);

        // The data service of either UUID set the phone may pick, both answered the same way, on the
        // notify characteristic of the service the command was written to.
        for (UuidStrategy set : new UuidStrategy[]{new DefaultUuidStrategy(), new AlternateUuidStrategy()}) {
            BluetoothGattService data = new BluetoothGattService(UUID.fromString(set.getServiceUUID()),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(set.getNotifyUUID()),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            data.addCharacteristic(notify);
            // What the phone writes to this characteristic reaches the patch as a command.
            data.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(set.getWriteUUID()),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE) {
                @Override
                public boolean setValue(byte[] value) {
                    boolean set = super.setValue(value);
                    if (value != null) {
                        notifyCharacteristic = notify;
                        receive(value.clone());
                    }
                    return set;
                }
            });
            services.add(data);
            notifyCharacteristics.add(notify);
        }

        UuidStrategy uuids = new DefaultUuidStrategy();

        BluetoothGattService info = new BluetoothGattService(UUID.fromString(uuids.getDeviceInfoServiceUUID()),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable(uuids.getCharacterSearialUUID(), serialNumber.getBytes(StandardCharsets.UTF_8)));
        info.addCharacteristic(readable(uuids.getCharacterVersionUUID(), firmwareVersion.getBytes(StandardCharsets.UTF_8)));
        info.addCharacteristic(readable(uuids.getSoftVersionUUID(), softVersion.getBytes(StandardCharsets.UTF_8)));
        batteryCharacteristic = readable(uuids.getCharacterBatteryUUID(), new byte[]{(byte) battery});
        info.addCharacteristic(batteryCharacteristic);
        services.add(info);
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public List<BluetoothGattService> getServices() {
        return services;
    }

    /** The notify characteristic of each data service. */
    public List<BluetoothGattCharacteristic> getNotifyCharacteristics() {
        return notifyCharacteristics;
    }

    /** Every command frame written to the patch, in order. */
    public List<byte[]> getCommands() {
        return commands;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void setBattery(int battery) {
        this.battery = battery;
        batteryCharacteristic.setValue(new byte[]{(byte) battery});
    }

    public void setAir(Air air) {
        this.air = air;
    }

    /**
     * The advertising record: flags, the local name (empty when the name is), and manufacturer
     * data 03 10 followed by the 16-byte serial number.
     */
    public byte[] getAdvertisement() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(0x01);
        record.write(0x06);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.write(nameBytes, 0, nameBytes.length);
        byte[] sn = Arrays.copyOf(serialNumber.getBytes(StandardCharsets.UTF_8), 16);
        record.write(sn.length + 3);
        record.write(0xFF);
        record.write(0x03);
        record.write(0x10);
        record.write(sn, 0, sn.length);
        return record.toByteArray();
    }

    private static BluetoothGattCharacteristic readable(String uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }

    private void receive(byte[] frame) {
        commands.add(frame);
        // The radio answers after the write, not inside it.
        handler.post(() -> answer(frame));
    }

    private void answer(byte[] frame) {
        if (CommandCodec.parseResponse(frame) != com.torvolio.ecgpatch.connector.bean.RETURN_TYPE_PROTO_PARSE.RETURN_OK) {
            return;
        }
        byte command = frame[1];
        byte[] payload = Arrays.copyOfRange(frame, 4, frame.length - 2);
        switch (command & 0xFF) {
            case 0x00: // time: the phone's local time, 8 bytes little-endian
                deviceTime = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getLong();
                send(command, little(8, deviceTime));
                break;
            case 0x04: // start real-time ECG
                send(command, new byte[]{0});
                if (!streaming) {
                    streaming = true;
                    handler.postDelayed(this::streamPacket, 1000L * SAMPLES_PER_PACKET / SAMPLE_RATE);
                }
                break;
            case 0x05: // stop real-time ECG
                streaming = false;
                send(command, new byte[]{0});
                break;
            case 0x11: // gain
                send(command, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putFloat(GAIN_K).putFloat(GAIN_B).array());
                break;
            case 0x13: // battery
                send(command, new byte[]{(byte) battery});
                break;
            case 0xC2: // device status: status, motion, hours worked
                send(command, new byte[]{(byte) status, 0, (byte) (samples.length / SAMPLE_RATE / 3600)});
                break;
            case 0xC4: // set device status
                status = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt();
                send(command, new byte[]{(byte) status});
                break;
            case 0xEE: // boot: count, reason, flash pages written
                ByteBuffer boot = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
                boot.put((byte) 1).put((byte) 0).putInt(historyPackets.size() / 9);
                send(command, boot.array());
                break;
            case 0xC0: // mark discomfort: the mark's data id is the real-time packet it falls in
                ByteBuffer mark = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
                mark.put((byte) 1).putInt(realtimePacket).put((byte) 1).putInt(0).putInt(0);
                send(command, mark.array());
                break;
            case 0xC6: // all stored marks: none
                send(command, new byte[]{0});
                break;
            case 0xA0: // stored ECG from a packet number on
                historyCursor = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt();
                handler.postDelayed(() -> sendHistory(command), HISTORY_PACKET_INTERVAL_MS);
                break;
            case 0xA3: // one stored ECG packet again
                int index = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (index >= 1 && index <= historyPackets.size()) {
                    send(command, historyPacket(index));
                }
                break;
            case 0xB0: // stored acceleration: this patch has none
                send(command, new byte[12]);
                break;
            case 0xD5: // stop sending the stored data
                historyCursor = historyPackets.size();
                send(command, new byte[]{0});
                break;
            case 0x20:
            case 0x22:
            case 0x23: // factory modes
                send(command, new byte[]{0});
                break;
            default:
                break;
        }
    }

    private void streamPacket() {
        if (!streaming || samples.length == 0) {
            return;
        }
        realtimePacket++;
        ByteBuffer packet = ByteBuffer.allocate(4 + SAMPLES_PER_PACKET * 2).order(ByteOrder.LITTLE_ENDIAN);
        packet.putShort((short) realtimePacket).putShort((short) 0);
        for (int i = 0; i < SAMPLES_PER_PACKET; i++) {
            packet.putShort(samples[sampleCursor]);
            sampleCursor = (sampleCursor + 1) % samples.length;
        }
        if (send((byte) 0x04, packet.array())) {
            handler.postDelayed(this::streamPacket, 1000L * SAMPLES_PER_PACKET / SAMPLE_RATE);
        } else {
            streaming = false;
        }
    }

    private void sendHistory(byte command) {
        if (historyCursor >= historyPackets.size()) {
            send(command, new byte[0]);
            return;
        }
        historyCursor++;
        if (send(command, historyPacket(historyCursor))) {
            handler.postDelayed(() -> sendHistory(command), HISTORY_PACKET_INTERVAL_MS);
        }
    }

    /** Packet number, total packets, then the packet's bytes of the stored pages. */
    private byte[] historyPacket(int index) {
        byte[] data = historyPackets.get(index - 1);
        return ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(index).putInt(historyPackets.size()).put(data).array();
    }

    /**
     * The stored ECG: the samples as 16-bit values in 2048-byte pages whose last byte is the low
     * byte of the sum of the other 2047, each page sent as eight 230-byte packets and one of 208.
     */
    private static List<byte[]> historyPackets(short[] samples) {
        ByteBuffer raw = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short sample : samples) {
            raw.putShort(sample);
        }
        byte[] bytes = raw.array();
        List<byte[]> packets = new ArrayList<>();
        for (int offset = 0; offset < bytes.length; offset += PAGE_SIZE - 1) {
            byte[] page = new byte[PAGE_SIZE];
            int length = Math.min(PAGE_SIZE - 1, bytes.length - offset);
            System.arraycopy(bytes, offset, page, 0, length);
            int sum = 0;
            for (int i = 0; i < PAGE_SIZE - 1; i++) {
                sum += page[i] & 0xFF;
            }
            page[PAGE_SIZE - 1] = (byte) sum;
            int at = 0;
            for (int p = 1; p <= 9; p++) {
                int size = p == 9 ? 208 : 230;
                packets.add(Arrays.copyOfRange(page, at, at + size));
                at += size;
            }
        }
        return packets;
    }

    private boolean send(byte command, byte[] payload) {
        Air link = air;
        return link != null && link.notify(notifyCharacteristic, CommandCodec.buildCommand(command, payload));
    }

    private static byte[] little(int size, long value) {
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value);
        return Arrays.copyOf(buffer.array(), size);
    }
}
