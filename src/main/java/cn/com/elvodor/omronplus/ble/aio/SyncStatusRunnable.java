/*
 * Relays a status string to Flutter as a syncDevice call with code 300 and a fixed prefix.
 */
package cn.com.elvodor.omronplus.ble.aio;

import com.torvolio.ecg.pdf.buildconfig.ScanManager2;

import java.util.HashMap;
import java.util.Map;

class SyncStatusRunnable implements Runnable {
    private final SyncCallback callback;
    final String statusMessage;

    SyncStatusRunnable(SyncCallback callback, String statusMessage) {
        this.callback = callback;
        this.statusMessage = statusMessage;
    }

    @Override
    public void run() {
        Map map = new HashMap();
        map.put("message", "同步状态：" + statusMessage);
        map.put("code", 300);
        callback.manager.channel.invokeMethod("syncDevice", map);
        // When the status is exactly the Bluetooth-disconnected text, the session ends and
        // scanning restarts. Unlike the failure path, this restarts every time, without
        // SyncCallback's once-only check.
        if (statusMessage.equals("蓝牙连接断开")) {
            callback.manager.syncing = false;
            ScanManager2.getInstance().restartScan();
        }
    }
}
