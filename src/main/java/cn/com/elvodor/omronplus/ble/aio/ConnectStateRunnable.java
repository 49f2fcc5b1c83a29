/*
 * Maps a connection state number to a Chinese status message and sends it, with the raw number, to
 * Flutter as onConnectStateChange with code 200.
 */
package cn.com.elvodor.omronplus.ble.aio;

import java.util.HashMap;
import java.util.Map;

class ConnectStateRunnable implements Runnable {
    private final SyncCallback callback;
    final int status;

    ConnectStateRunnable(SyncCallback callback, int status) {
        this.callback = callback;
        this.status = status;
    }

    @Override
    public void run() {
        // Values 0 to 4 each get their own message; any other value, such as 5 or -1, falls
        // through to the device-searching message.
        String stateMsg = status == 0 ? "未知状态" : (status == 1 ? "蓝牙连接断开" : (status == 2 ? "蓝牙连接中，请稍后" : (status == 3 ? "蓝牙连接成功" : (status == 4 ? "正在断开连接" : "蓝牙设备搜索中"))));
        Map map = new HashMap();
        map.put("message", stateMsg);
        map.put("status", status);
        map.put("code", 200);
        callback.manager.channel.invokeMethod("onConnectStateChange", map);
    }
}
