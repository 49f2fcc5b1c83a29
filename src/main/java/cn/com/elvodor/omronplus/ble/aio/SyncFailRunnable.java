/*
 * Reports a sync failure to Flutter with code 400 and the message prefixed by a fixed failure
 * text. It then ends the session so another startSync can begin.
 */
package cn.com.elvodor.omronplus.ble.aio;

import java.util.HashMap;
import java.util.Map;

class SyncFailRunnable implements Runnable {
    private final SyncCallback callback;
    final String message;
    final boolean cancelled;

    SyncFailRunnable(SyncCallback callback, String message, boolean cancelled) {
        this.callback = callback;
        this.message = message;
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        Map map = new HashMap();
        map.put("message", "同步失败" + this.message);
        map.put("code", 400);
        // Only the exact authentication-failure text goes to syncRebindDevice; every other message
        // goes to syncDevice.
        if (this.message.equals("设备认证错误（认证失败）")) {
            callback.manager.channel.invokeMethod("syncRebindDevice", map);
        } else {
            callback.manager.channel.invokeMethod("syncDevice", map);
        }
        // syncing is cleared before restartSync, which starts a new scan unless the failure was a
        // cancel or a restart was already requested.
        callback.manager.syncing = false;
        callback.restartSync(this.cancelled);
    }
}
