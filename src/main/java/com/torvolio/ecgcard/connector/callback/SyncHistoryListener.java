package com.torvolio.ecgcard.connector.callback;

import java.util.List;

/**
 * 同步历史数据监听器
 */

public class SyncHistoryListener {
    /**
     * 历史完整数据时间戳和数据回调
     *
     * @param timestamp：现在的历史完整数据的时间戳
     * @param data：数据
     */
    public void receiveChoiceFullSourceData(long timestamp, List<Float> data) {

    }

    /**
     * 是否存在离线历史记录回调
     *
     * @param isExist：返回是否存在离线数据
     * @param totalPkg：要同步历史记录的总包数
     */
    public void isExistChoiceHistoryRecord(boolean isExist, int totalPkg) {

    }

    /**
     * 同步历史记录完成回调
     *
     * @param totalPkg：总包数
     */
    public void onSyncHistoryCompleted(int totalPkg) {

    }

    /**
     * 同步历史记录进度回调
     *
     * @param progress：同步历史数据的进度
     * @param timestamp：现在的历史完整数据的时间戳
     * @param now：现在的第几包
     */
    public void choiceSyncHistoryProgress(float progress, int timestamp, int now) {

    }
}
