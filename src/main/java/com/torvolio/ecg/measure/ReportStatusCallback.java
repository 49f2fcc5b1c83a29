/*
 * Listens for pdfState changes after finishMeasure. For each change it schedules a
 * ReportStatusConsumer on the main thread after a 300 ms delay. The consumer reads pdfState again
 * at that point, so the value at the moment of the change is not what decides the outcome. The two
 * flags record how the recording ended.
 */
package com.torvolio.ecg.measure;

import android.annotation.SuppressLint;

import androidx.databinding.Observable;

import com.ixlevia.logger.Logger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

class ReportStatusCallback extends Observable.OnPropertyChangedCallback {
    final MeasureActivity activity;
    final boolean isNormalEnd;
    final boolean isManualEnd;

    @SuppressLint("CheckResult")
    @Override
    public void onPropertyChanged(Observable observable, int i) {
        Logger.log("report status change to : " + activity.viewModel.pdfState);
        io.reactivex.rxjava3.core.Observable.just(1)
                .delay(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportStatusConsumer(this));
    }

    ReportStatusCallback(final MeasureActivity activity, final boolean isNormalEnd, final boolean isManualEnd) {
        this.activity = activity;
        this.isNormalEnd = isNormalEnd;
        this.isManualEnd = isManualEnd;
    }
}
