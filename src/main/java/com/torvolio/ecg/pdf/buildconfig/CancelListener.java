package com.torvolio.ecg.pdf.buildconfig;

/**
 * Implementations react to cancellation through a single callback.
 */
public interface CancelListener {

    /**
     * Called when a cancellation event gets dispatched.
     * 当取消事件被调度时被调用
     */
    public void onCanceled();

}
