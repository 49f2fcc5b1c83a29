package com.torvolio.ecg.pdf.buildconfig;

import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * State 1 is idle and start moves it to 2. Responses are acted on only in state 3, and both
 * failure paths return to 1.
 */
public final class SessionCommandSender extends BaseBleHandler {
    public int state = 1;
    public BlsMeasurementListener callback = null;
    public BlsData pendingPacket = null;

    public SessionCommandSender(GattClient bleConnection) {
        super(bleConnection);
        // Disables RESPONSE notifications: passing false also passes a null listener.
        sendRequest(false);
    }

    /**
     * Only one session at a time: returns false unless idle. If the write is refused, the callback
     * and state are rolled back so start can be called again.
     */
    public final synchronized boolean start(BlsMeasurementListener resultCallback) {
        int currentState = this.state;
        boolean started = false;
        if (currentState != 1) {
            return false;
        }
        this.state = 2;
        this.callback = resultCallback;
        CommandWriteCallback writeCallback = new CommandWriteCallback(this);
        GattClient bleConnection = this.connection;
        UUID serviceUuid = BleUuids.ServiceUuids.BLS;
        UUID controlPointUuid = BleUuids.CharacteristicUuids.CONTROL_POINT;
        // The records come as indications of the measurement characteristic, so those are
        // enabled before the request is written (the device handles the two in order).
        sendRequest(true);
        if (bleConnection.writeCharacteristic(serviceUuid, controlPointUuid, writeCallback.packet.request.toBytes(), writeCallback)) {
            started = true;
        } else {
            this.callback = null;
            this.state = 1;
        }
        return started;
    }

    public final boolean sendRequest(boolean enable) {
        // True subscribes with a listener that forwards parsed packets to onResponse. False
        // unsubscribes. The result is setNotification's own result.
        boolean result = this.connection.setNotification(BleUuids.ServiceUuids.BLS, BleUuids.CharacteristicUuids.BLOOD_PRESSURE_MEASUREMENT, enable, null, enable ? new ByteDataListener() {
            @Override
            public final void onDataReceived(byte[] data, boolean success) {
                SessionCommandSender.this.onResponse(ResultPacket.parseBytes(data), success);
            }
        } : null);
        return result;
    }

    // Only handled while a started session waits for its response (state 3).
    private synchronized void onResponse(ResultPacket result, boolean success) {
        if (this.state == 3) {
            BlsData packet = this.pendingPacket;
            // A false success flag, a null result or no pending packet ends the session with
            // onComplete(false). On success the state stays 3 and the callback is kept, so later
            // responses are still delivered.
            if (!success || result == null || packet == null) {
                BlsMeasurementListener resultCallback = this.callback;
                if (resultCallback != null) {
                    resultCallback.onFinish(false);
                }
                this.callback = null;
                this.state = 1;
            } else {
                BlsMeasurementListener resultCallback = this.callback;
                if (resultCallback != null) {
                    resultCallback.onMeasurement(packet, result);
                }
            }
        }
    }
}
