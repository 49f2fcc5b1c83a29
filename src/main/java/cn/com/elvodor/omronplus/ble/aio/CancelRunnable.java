/*
 * Sends a syncDevice call with code 300 and a cancel-success message to Flutter; SyncCallback
 * posts it when the device reports the measurement complete.
 */
package cn.com.elvodor.omronplus.ble.aio;

import java.util.HashMap;
import java.util.Map;

class CancelRunnable implements Runnable {
    private final SyncCallback callback;

    CancelRunnable(SyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Map map = new HashMap();
        map.put("message", "取消成功");
        map.put("code", 300);
        callback.manager.channel.invokeMethod("syncDevice", map);
    }
}
