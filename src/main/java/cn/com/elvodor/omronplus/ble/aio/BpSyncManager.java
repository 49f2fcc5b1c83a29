/*
 * Holds the shared state for a blood-pressure sync session: the Flutter MethodChannel, device
 * name, UI type, sequence number and user index. startSync reads the stored device record, fills
 * these fields, then hands a new SyncCallback to AIOBpOgscManager. That callback and its runnables
 * read and update the same fields and post their channel calls through mainHandler. The syncing
 * flag blocks a second session from starting until a failure or a disconnect status clears it.
 */
package cn.com.elvodor.omronplus.ble.aio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.elvodor.omronplus.model.syncDevice.SyncBPDevice;

import com.torvolio.ecg.pdf.buildconfig.AppLogger;
import io.flutter.plugin.common.MethodChannel;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.SyncDeviceManager;

public class BpSyncManager {
    private static final String TAG;
    static {
        TAG = "a";
    }
    private Context context;
    MethodChannel channel;
    private boolean restartEnabled = true;
    String bpNameMac = "";
    private String bpType = "";
    String sqNo = "0";
    String userIndex = "1";
    /**
     * Bound to the looper of the thread that first loads InstanceHolder, so every posted runnable,
     * and with it every channel call, runs on that thread.
     */
    Handler mainHandler = new Handler(Looper.myLooper());
    /// onStreamMeasure 回调一次
    long streamMeasureTime = 0;
    /**
     * Key of the last accepted measurement; a result carrying an equal key is dropped.
     */
    String lastMeasureKey = "";

    private static class InstanceHolder {
        private final static BpSyncManager instance = new BpSyncManager();
    }

    static String getTag() {
        return TAG;
    }

    public static BpSyncManager getInstance(){
        return BpSyncManager.InstanceHolder.instance;
    }

    public void setChannel(MethodChannel channel) {
        this.channel = channel;
    }

    public void setUserIndex(String userIndex) {
        this.userIndex = userIndex;
    }

    public void setBpNameMac(String bpNameMac) {
        this.bpNameMac = bpNameMac;
    }

    public void setSqNo(String sqNo) {
        this.sqNo = sqNo;
    }

    public void setBpType(String bpType) {
        this.bpType = bpType;
    }

    public void setRestartEnabled(boolean restartEnabled) {
        this.restartEnabled = restartEnabled;
    }

    public boolean syncing = false;

    public void startSync(Context context, ScanDevice scanDevice, String deviceType, String identifier) {
        this.context = context;
        // A call made while syncing is still true does nothing, even for another device; only
        // SyncFailRunnable or SyncStatusRunnable sets it back to false.
        if (!syncing) {
            syncing = true;
            SyncBPDevice syncBPDevice = SyncDeviceManager.getInstance().getBpDevice(deviceType);
            // bpNameMac takes the deviceType argument, replacing any value given earlier to
            // setBpNameMac.
            bpNameMac = deviceType;

            String localName = syncBPDevice.getBindLocalName();
            bpType = syncBPDevice.getUiType();
            String mBpUiType = syncBPDevice.getUiType();
            // Only bpType is shortened, e.g. "HEM-U32K" becomes "U32K". mBpUiType keeps the full
            // name for the library call and the callback, and other names pass through unchanged.
            if (bpType.equals("HEM-U32")) {
                bpType = "U32";
            } else if (bpType.equals("HEM-U32K")) {
                bpType = "U32K";
            } else if (bpType.equals("HEM-U32J")) {
                bpType = "U32J";
            }
            // sqNo and userIndex from the stored device override any values set earlier through
            // the setters.
            sqNo = syncBPDevice.getSqNo();
            userIndex = syncBPDevice.getUserIndex();

            AppLogger.i(TAG,
                    "sync", "同步设备设备 : localName = " + localName + " ;" +
                            "mBpNameMac = " + bpNameMac + ";" +
                            "mBpType = " + bpType + ";" +
                            "mBpIndex = " + userIndex + ";" +
                            "mBpSqNo  = " + sqNo + ";" +
                            "address = " + scanDevice.getAddress()
            );
            // A fresh callback is made for each started sync, so its restartRequested flag begins
            // false every time.
            SyncCallback cb = new SyncCallback(this, syncBPDevice, localName, mBpUiType);
            AIOBpOgscManager.getInstance().syncDevice(this.context, mBpUiType, scanDevice, userIndex,
                identifier,cb
            );
        }

    }
}
