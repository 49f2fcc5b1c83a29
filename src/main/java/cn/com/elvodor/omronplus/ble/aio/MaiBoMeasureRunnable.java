/*
 * Passes three raw streaming strings from the device to Flutter as onMaiBoMeasure under the keys
 * bp_sp, bp_mb and pd_byte, with code 300. The values are sent exactly as received, without
 * parsing.
 */
package cn.com.elvodor.omronplus.ble.aio;

import java.util.HashMap;
import java.util.Map;

class MaiBoMeasureRunnable implements Runnable {
    private final SyncCallback callback;
    final String bpSp;
    final String bpMb;
    final String pdByte;

    MaiBoMeasureRunnable(SyncCallback callback, String bpSp, String bpMb, String pdByte) {
        this.callback = callback;
        this.bpSp = bpSp;
        this.bpMb = bpMb;
        this.pdByte = pdByte;
    }

    @Override
    public void run() {
        Map map = new HashMap();
        map.put("bp_sp", bpSp);
        map.put("bp_mb", bpMb);
        map.put("pd_byte", pdByte);
        map.put("code", 300);
        callback.manager.channel.invokeMethod("onMaiBoMeasure", map);
    }
}
