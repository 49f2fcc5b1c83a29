/*
 * Callbacks for a remote analysis: start, loading, a result on success, or a message on failure.
 */
package com.torvolio.ecg.algorithm.callback;

import com.torvolio.ecg.algorithm.bean.RemoteAlgorithmResult;

/**
 * 远程算法分析结果回调
 */
public interface RemoteAlgorithmResultListener {

    void onStart();
    void onLoading();
    void onSuccess(RemoteAlgorithmResult analyseBean);
    void onFail(String msg);
}
