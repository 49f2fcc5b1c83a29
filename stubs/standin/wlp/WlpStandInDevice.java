package standin.wlp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.torvolio.ecg.pdf.buildconfig.BleManager;
import com.torvolio.ecg.pdf.buildconfig.ConnectionListener2;
import com.torvolio.ecg.pdf.buildconfig.DeviceManagerApi;
import com.torvolio.ecg.pdf.buildconfig.NotificationSettingItem;
import com.torvolio.ecg.pdf.buildconfig.OhqBleDevice;
import com.torvolio.ecg.pdf.buildconfig.OhqDevice;
import com.torvolio.ecg.pdf.buildconfig.OhqSysCommand;
import com.torvolio.ecg.pdf.buildconfig.ResultCallback2;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.SendCommand;
import com.torvolio.ecg.pdf.buildconfig.StreamingCallback;
import com.torvolio.ecg.pdf.buildconfig.SysResultCallback;
import com.torvolio.ecg.pdf.buildconfig.WlResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant.OHQProtocol;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Stand-in for a WLP device (a blood-pressure monitor or body-composition scale that speaks the
 * memory-map protocol, as its pair files and memory image say; real devices can't be had here),
 * seen from the OGSC layer as the ScanDevice OhqBleDevice would give:
 * it connects and disconnects, and answers the WL commands from the memory image and the product
 * index it is given (SendCommand's format: product index, memory reads and long reads, writes into
 * the image, access end; a task command, a whole frame, as the request it carries), every SYS
 * command with success, and device details from the bundle it is given; the status frames reported
 * to it (an AIO monitor's error and battery) go out on its stream once the app opens it. What the
 * image holds (index, checksums, records) is the caller's; it keeps nothing fixed.
 * Answers come on its own thread, as a device's would. It is the OhqBleDevice cached for its
 * address, so a scan that sees an advertiser at that address (a StandInBleDevice on Robolectric's
 * radio) hands on this device.
 */
public class WlpStandInDevice extends OhqBleDevice implements ScanDevice, DeviceManagerApi {
    public final String address;
    public final byte[] productIndex;
    /** The memory, addressed in words of wordSize bytes. */
    public final byte[] memory;
    public final int wordSize;
    public final Bundle details = new Bundle();
    /** Every WL request received, in order. */
    public final ArrayList<byte[]> requests = new ArrayList<>();
    public OHQProtocol protocol = OHQProtocol.OHQLIB_PROTOCOL_WLP;
    /** When set, a connection attempt fails: the link falls back to disconnected with this result. */
    public ErrorCode connectError = null;
    private static final long LINK_LATENCY_MS = 20;

    private final Context context;
    private final Handler radio;
    private ConnectionListener2 listener;
    private WlResultCallback wlCallback;
    private SysResultCallback sysCallback;
    private int state = 1;

    public WlpStandInDevice(Context context, String address, byte[] productIndex, byte[] memory, int wordSize) {
        super(BleManager.getInstance(context).getRemoteDevice(address), context);
        refresh();
        this.context = context;
        this.address = address;
        this.productIndex = productIndex;
        this.memory = memory;
        this.wordSize = wordSize;
        HandlerThread thread = new HandlerThread("standin:" + address);
        thread.start();
        radio = new Handler(thread.getLooper());
    }

    private void moveTo(int newState, ErrorCode result) {
        int oldState = state;
        state = newState;
        ConnectionListener2 l = listener;
        if (l != null) {
            l.onConnectionState(oldState, newState, 0, result);
        }
    }

    @Override
    public ErrorCode connect(int bleCommand, byte[] deviceName, OHQProtocol protocol, int connectTimeout) {
        radio.post(() -> {
            moveTo(2, new ErrorCode(0));
            if (connectError != null) {
                moveTo(1, connectError);
            } else {
                moveTo(3, new ErrorCode(0));
            }
        });
        return new ErrorCode(0);
    }

    @Override
    public ErrorCode connect(int bleCommand, OHQProtocol protocol, int connectTimeout) {
        return connect(bleCommand, null, protocol, connectTimeout);
    }

    @Override
    public ErrorCode connectCancel(ErrorCode result) {
        radio.post(() -> {
            moveTo(4, new ErrorCode(0));
            moveTo(1, result == null ? new ErrorCode(0) : result);
        });
        return new ErrorCode(0);
    }

    @Override
    public ErrorCode setDeviceParameter(Bundle parameters) {
        return new ErrorCode(0);
    }

    @Override
    public Bundle getDeviceParameter(Collection<String> parameters) {
        return new Bundle();
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public OHQProtocol getProtocol() {
        return protocol;
    }

    @Override
    public DeviceManagerApi getDeviceManager() {
        return this;
    }

    @Override
    public OhqDevice getStpDevice() {
        return null;
    }

    @Override
    public void setConnectionListener(ConnectionListener2 listener) {
        this.listener = listener;
    }

    private static int number(byte[] bytes, int from, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (bytes[from + i] & 0xFF);
        }
        return value;
    }

    private byte[] read(int wordAddress, int length) {
        byte[] data = new byte[length];
        System.arraycopy(memory, wordAddress * wordSize, data, 0, length);
        return data;
    }

    @Override
    public ErrorCode sendWlCommand(SendCommand command) {
        requests.add(command.request);
        // Answered after a link's latency: the library files the command once this call returns.
        radio.postDelayed(() -> {
            byte[] request = command.request;
            // A task command comes as a whole WL frame (its length, a request, its BCC): answered as that request.
            if (SendCommand.isFrame(request)) {
                request = Arrays.copyOfRange(request, 1, request.length - 1);
            }
            byte[] data = new byte[0];
            switch (request.length == 0 ? -1 : request[0] & 0xFF) {
                case SendCommand.PRODUCT_INDEX:
                    data = productIndex.clone();
                    break;
                case SendCommand.READ_MEMORY:
                    data = read(number(request, 1, 3), request[4] & 0xFF);
                    break;
                case SendCommand.EX_READ_MEMORY:
                    data = read(number(request, 1, 4), number(request, 5, 4));
                    break;
                case SendCommand.WRITE_MEMORY:
                    System.arraycopy(request, 5, memory, number(request, 1, 3) * wordSize, request[4] & 0xFF);
                    break;
                default:
                    break;
            }
            command.setResponse((byte) 0, data);
            WlResultCallback callback = wlCallback;
            if (callback != null) {
                callback.onWlResult(command, new ErrorCode(0));
            }
        }, LINK_LATENCY_MS);
        return new ErrorCode(0);
    }

    @Override
    public ErrorCode sendSysCommand(OhqSysCommand command) {
        radio.postDelayed(() -> {
            byte[] request = command.getCommandData();
            command.setResultData(new byte[]{request == null || request.length == 0 ? 0 : request[0], 0, 0, 0});
            SysResultCallback callback = sysCallback;
            if (callback != null) {
                callback.onSysResult(command, new ErrorCode(0));
            }
        }, LINK_LATENCY_MS);
        return new ErrorCode(0);
    }

    @Override
    public void setOnWlCallback(WlResultCallback callback) {
        wlCallback = callback;
    }

    @Override
    public void setOnSysCallback(SysResultCallback callback) {
        sysCallback = callback;
    }

    @Override
    public ErrorCode setOnStreamingCallback(StreamingCallback callback) {
        // Once the app listens, the status frames reported so far go out, each once.
        if (callback != null) {
            for (byte[] frame : statusFrames) {
                radio.postDelayed(() -> callback.onStreamingData(frame, new ErrorCode(0)), LINK_LATENCY_MS);
            }
            statusFrames.clear();
        }
        return new ErrorCode(0);
    }

    /** Status frames waiting for the app's stream: a WL frame each (its length, type, values, BCC). */
    private final ArrayList<byte[]> statusFrames = new ArrayList<>();

    private void report(int type, int... values) {
        byte[] frame = new byte[values.length + 3];
        frame[0] = (byte) frame.length;
        frame[1] = (byte) type;
        for (int i = 0; i < values.length; i++) {
            frame[2 + i] = (byte) values[i];
        }
        frame[frame.length - 1] = SendCommand.computeBcc(frame, frame.length - 1);
        statusFrames.add(frame);
    }

    /** An AIO monitor's error report (type 0x53, the code in two bytes, low first). */
    public void reportError(int code) {
        report(0x53, code, code >> 8);
    }

    /** An AIO monitor's battery report (type 0x54: level, charge status, a reserved byte). */
    public void reportBattery(int level, int chargeStatus) {
        report(0x54, level, chargeStatus, 0);
    }

    @Override
    public ErrorCode getDeviceDetailsWithKey(ResultCallback2 callback, ArrayList<String> keys) {
        radio.post(() -> {
            Bundle result = new Bundle();
            for (String key : keys) {
                if (details.containsKey(key)) {
                    result.putString(key, details.getString(key));
                }
            }
            callback.onResult(result, new ErrorCode(0));
        });
        return new ErrorCode(0);
    }

    @Override
    public ErrorCode getDeviceDetails(ResultCallback2 callback) {
        return getDeviceDetailsWithKey(callback, new ArrayList<>(details.keySet()));
    }

    /** Every command is answered as soon as it is taken: none is ever left being sent. */
    @Override
    public int getCommandStatus() {
        return 0;
    }

    @Override
    public ErrorCode clearReqCommandList() {
        return new ErrorCode(0);
    }

    @Override
    public int getMaxPayloadLength() {
        return 64;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name) {
        return context.getSharedPreferences(name, 0);
    }

    @Override
    public void initialize(ArrayList<NotificationSettingItem> notificationSettings) {
    }
}
