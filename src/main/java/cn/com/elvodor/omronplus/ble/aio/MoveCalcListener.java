package cn.com.elvodor.omronplus.ble.aio;

import cn.com.elvodor.omronplus.utils.ble.aio.MaiBoDeviceMoveCalcUtil;

/**
 * Reposts motion results onto the manager's handler. uniqueId is the index of the first sample after
 * the listener was set.
 */
class MoveCalcListener implements MaiBoDeviceMoveCalcUtil.MeasureListener {
    final SyncCallback callback;
    final int uniqueId;

    MoveCalcListener(SyncCallback callback, int uniqueId) {
        this.callback = callback;
        this.uniqueId = uniqueId;
    }

    @Override
    public void onResult(MaiBoDeviceMoveCalcUtil.MaiBoDeviceMoveResultEnum maiBoDeviceMoveResultEnum,
                         float resultValue,
                         float wearResultValue,
                         float orientationResultValue
    ) {
        callback.manager.mainHandler.post(new MoveResultRunnable(
                this,
                maiBoDeviceMoveResultEnum,
                resultValue,
                wearResultValue,
                orientationResultValue
        ));
    }

    /**
     * Calculation errors are dropped, and nothing is sent to the channel.
     */
    @Override
    public void onError() {

    }
}
