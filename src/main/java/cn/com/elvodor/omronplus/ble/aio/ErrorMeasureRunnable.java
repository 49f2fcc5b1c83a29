/*
 * Forwards a string to Flutter as the errorCode of an onErrorMeasure call with code 200;
 * SyncCallback posts it from onSequenceInfo, passing the sequence info text.
 */
package cn.com.elvodor.omronplus.ble.aio;

import java.util.HashMap;
import java.util.Map;

class ErrorMeasureRunnable implements Runnable {
    private final SyncCallback callback;
    final String errorCode;

    ErrorMeasureRunnable(SyncCallback callback, String errorCode) {
        this.callback = callback;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        Map map = new HashMap();
        map.put("errorCode", errorCode);
        map.put("code", 200);
        callback.manager.channel.invokeMethod("onErrorMeasure", map);
    }
}
