/*
 * Turns one motion-calculation result into a map, then, on the manager's handler thread, logs it
 * as JSON and sends it to Flutter as maiBoDeviceMoveCalcResult with code 200. MoveCalcListener
 * creates it, and its uniqueId is the sample index recorded when that listener was installed.
 */
package cn.com.elvodor.omronplus.ble.aio;

import cn.com.elvodor.omronplus.utils.ble.aio.MaiBoDeviceMoveCalcUtil;

import com.torvolio.ecg.pdf.buildconfig.AppLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class MoveResultRunnable implements Runnable {
    private final MoveCalcListener listener;
    final MaiBoDeviceMoveCalcUtil.MaiBoDeviceMoveResultEnum result;
    final float resultValue;
    final float wearResultValue;
    final float orientationResultValue;

    MoveResultRunnable(MoveCalcListener listener, MaiBoDeviceMoveCalcUtil.MaiBoDeviceMoveResultEnum result, float resultValue, float wearResultValue, float orientationResultValue) {
        this.listener = listener;
        this.result = result;
        this.resultValue = resultValue;
        this.wearResultValue = wearResultValue;
        this.orientationResultValue = orientationResultValue;
    }

    @Override
    public void run() {
        Map resultMap = new HashMap();
        resultMap.put("code", 200);
        resultMap.put("uniqueID", listener.uniqueId);
        // The enum is sent through its getResult value, not its name.
        resultMap.put("deviceMoveResultState", result.getResult());
        resultMap.put("resultValue", resultValue);
        resultMap.put("wearResultValue", wearResultValue);
        // The orientation value goes under the key chaoxiangResultValue, and the Flutter side must
        // read it by that name.
        resultMap.put("chaoxiangResultValue", orientationResultValue);
        AppLogger.i(BpSyncManager.getTag(), "onMaiBoXYZPointResult", "加速度数据模型: " + new JSONObject(resultMap));
        listener.callback.manager.channel.invokeMethod("maiBoDeviceMoveCalcResult", resultMap);
    }
}
