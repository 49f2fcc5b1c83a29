/*
 * Runs on the main thread once a report state change has settled. It reads pdfState, detaches the
 * activity's report callback, then resets pdfState to 0 and measureFinished. A state of 1 hides
 * the loading view and then either saves and finishes for normal or manual ends, or shows the
 * report dialog. Any other state just closes the activity.
 */
package com.torvolio.ecg.measure;

import com.ixlevia.logger.Logger;

import io.reactivex.rxjava3.functions.Consumer;

class ReportStatusConsumer implements Consumer<Integer> {
    final ReportStatusCallback callback;

    @Override
    public void accept(Integer status) throws Exception {
        status = callback.activity.viewModel.pdfState.get();
        callback.activity.viewModel.pdfState.removeOnPropertyChangedCallback(callback.activity.reportStatusCallback);
        callback.activity.viewModel.measureFinished = false;
        callback.activity.viewModel.pdfState.set(0);
        if (status == 1) {
            Logger.log("status == 1 will hide loading dialog");
            callback.activity.dismissLoading();
            if (callback.isNormalEnd) {
                callback.activity.saveAndFinish();
            } else if (callback.isManualEnd){
                callback.activity.saveAndFinish();
            } else {
                callback.activity.showReport();
            }
        } else {
            Logger.log("status != 1 will finish");
            callback.activity.finish();
        }
    }

    ReportStatusConsumer(final ReportStatusCallback callback) {
        this.callback = callback;
    }
}
