/*
 * Reports a fetched event-record list to Flutter as EventRecordSuccess with code 200, together
 * with the device name and serial number.
 */
package cn.com.elvodor.omronplus.ble.aio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class RecordSuccessRunnable implements Runnable {
    private final SyncCallback callback;
    final ArrayList recordList;
    final String serialNumber;

    RecordSuccessRunnable(SyncCallback callback, ArrayList recordList, String serialNumber) {
        this.callback = callback;
        this.recordList = recordList;
        this.serialNumber = serialNumber;
    }

    @Override
    public void run() {
        Map paramsMap = new HashMap();
        paramsMap.put("code", 200);
        paramsMap.put("message","获取事件记录成功");
        // For an empty list the resultLists key is left out entirely, so the receiver finds no key
        // rather than an empty list.
        if (recordList.size()>0){
            paramsMap.put("resultLists",recordList);
        }
        // The device name is read from the manager when the runnable runs, not when it was posted.
        paramsMap.put("mac",callback.manager.bpNameMac);
        paramsMap.put("serialNumber",serialNumber);
        callback.manager.channel.invokeMethod("EventRecordSuccess",paramsMap);
    }
}
