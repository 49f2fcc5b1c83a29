/*
 * Carries a battery level and charge status from the sync callback. When run on the manager's
 * handler, it sends them to Flutter as an onBatteryResult call with code 200.
 */
package cn.com.elvodor.omronplus.ble.aio;

import java.util.HashMap;
import java.util.Map;

class BatteryResultRunnable implements Runnable {
    private final SyncCallback callback;
    final String batteryLevel;
    final String chargeStatus;

    BatteryResultRunnable(SyncCallback callback, String batteryLevel, String chargeStatus) {
        this.callback = callback;
        this.batteryLevel = batteryLevel;
        this.chargeStatus = chargeStatus;
    }

    @Override
    public void run() {
        Map map = new HashMap();
        map.put("batteryLevel", batteryLevel);
        map.put("chargeStatus", chargeStatus);
        map.put("code", 200);
        callback.manager.channel.invokeMethod("onBatteryResult", map);
    }
}
