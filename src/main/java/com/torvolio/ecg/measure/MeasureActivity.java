/*
 * Runs one timed ECG recording screen. init attaches property callbacks and a data observer to a
 * view model that is fetched from a cache by device MAC address, and initView starts the countdown
 * and sets up the wave view. Device events can stop the recording and show a warning dialog: touch
 * mode turning off, a disconnect, a failed connection, lost packets, low battery or signal
 * quality. If at least 30 s were recorded before a disconnect or a status error, the code
 * generates a report instead. Report generation goes through finishMeasure, which attaches a
 * ReportStatusCallback to pdfState before asking the view model to build the report. The ready
 * report then leads to saveAndFinish, showReport or finish.
 */
package com.torvolio.ecg.measure;

import android.annotation.SuppressLint;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Observable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.torvolio.common.bean.CarePatchECGMeasureFinish;
import com.torvolio.ecg.measure.view.CountDownProgress;
import com.torvolio.ecg.measure.view.MeasureTipsDialogFragment;
import com.torvolio.ecg.pdf.buildconfig.BaseMeasureBinding;
import com.torvolio.ecg.pdf.buildconfig.DialogBuilder;
import com.torvolio.ecg.pdf.buildconfig.DialogFactory;
import com.torvolio.ecg.pdf.buildconfig.AppConfig;
import com.torvolio.ecg.pdf.buildconfig.MeasureViewModel;
import com.torvolio.ecg.pdf.buildconfig.MeasureNavigator;
import com.torvolio.ecg.pdf.buildconfig.MeasureViewModelCache;
import com.torvolio.ecg.pdf.buildconfig.NumberUtil;
import com.torvolio.ecg.pdf.buildconfig.PreferenceHelper;
import com.ixlevia.common.utils.ScreenAdaptationUtils;
import com.ixlevia.logger.Logger;

import java.util.List;

/**
 * Registers the activity under this route path, so it can be opened by path instead of by class.
 */
@Route(path = "/measure/measuringActivity")
public class MeasureActivity extends MeasureBaseActivity<BaseMeasureBinding> {
    /**
     * Fixed tip sentences. init picks one at random into currentTip, and showTip puts it on
     * screen.
     */
    private static final String[] tipTexts = {
            new String("请尽量放松手臂和手指，并且保持不动。") ,
            new String("在记录结束前，请不要说话，保持安静。"),
            new String("在应用程序没有提示结束前，请不要将手指从电极上拿开。"),
            new String("当仪器和金属桌面接触时，可能会产生干扰而无法记录。请不要在金属桌面使用。")} ;

    /**
     * Set only when a disconnect or a status error cuts short a recording of at least 30 s, so
     * showReport can pick the follow-up message. startMeasure clears it to null.
     */
    private SaveReportType saveReportType;

    /**
     * Reasons an early end still produced a report. A null saveReportType means neither applied.
     */
    public enum SaveReportType {
        DISCONNECTED,
        STATUS_ERROR
    }

    /**
     * Milliseconds recorded so far: measureTime minus the remaining time from the countdown. With
     * 30 000 ms measure time and 12 000 ms left it is 18 000, below the 30 000 threshold read by
     * onBackPressed, onDisconnected and onStatusError. resetMeasure sets it back to 0.
     */
    private long elapsedTime;

    /**
     * One dialog object is reused for every warning type, and showDialog adds it or shows it
     * again. The constructor, showTipsDialog, onDisconnected and onStatusError may replace it. The
     * confirm and battery-low actions set it to null after dismissing it.
     */
    private MeasureTipsDialogFragment tipsDialog;
    /**
     * True between onResume and onPause, and starts true from the constructor. While it is false,
     * showDialog skips its fragment work and finishMeasure skips the loading view.
     */
    private boolean isResumed;
    /**
     * Set by startMeasure and cleared by resetMeasure. The data observer drops samples while it is
     * false.
     */
    private boolean isMeasuring;
    /**
     * True after onDisconnected. showDialog and onAnimationFinish clear it. While it is true,
     * signal-quality changes and incoming samples are ignored.
     */
    private boolean isDisconnected;
    /**
     * When true, the data observer drops one batch and clears it.
     */
    private boolean isEndPending;
    private String currentTip;

    /**
     * isResumed starts true, so dialogs and the loading view are allowed before the first onPause.
     */
    public MeasureActivity() {
        tipsDialog = MeasureTipsDialogFragment.newInstance();
        isResumed = true;
    }

    @SuppressLint({"SetTextI18n", "CheckResult"})
    @Override
    public void init() {
        // The base setup runs first; it reads isSimplified and keeps the screen on.
        super.init();
        // Each registration here is undone in removeCallbacks from onDestroy, and the two lists
        // must stay in step. The view model comes from a cache rather than being created by this
        // activity, so a leftover callback would keep reaching this activity.
        viewModel.touchMode.addOnPropertyChangedCallback(deviceStatusCallback);
        viewModel.signalReady.addOnPropertyChangedCallback(connectionCallback);
        viewModel.signalQuality.addOnPropertyChangedCallback(signalQualityCallback);
        viewModel.connectStatus.addOnPropertyChangedCallback(connectStateCallback);
        viewModel.lowBattery.addOnPropertyChangedCallback(batteryLowCallback);
        viewModel.packageLost.addOnPropertyChangedCallback(lostPackageCallback);
        viewModel.batteryLevel.addOnPropertyChangedCallback(batteryLevelCallback);
        viewModel.ecgFilterLiveData.observe(this, ecgDataObserver);
        // signalReady is reset to false before recording starts.
        viewModel.signalReady.set(false);
        binding.setViewModel(viewModel);
        // The label shows the stored vertical scale cut to an int, plus the formatted wave speed.
        // With the defaults this is 10 mm/mv and 25 mm/s. initView feeds the same keys and
        // defaults to ecgWaveView, so a change to one must be made to both.
        binding.waveScaleText.setText((int) PreferenceHelper.getFloat("ecg_wave_yscale", 10.0F) + "mm/mv   "
                 + NumberUtil.format(String.valueOf(PreferenceHelper.getFloat("ecg_wave_speed", 25.0F))) + "mm/s");
        // Math.random() lies in [0,1), so the index runs from 0 to length-1. With four tips, a
        // value of 0.8 gives index 3.
        currentTip = tipTexts[(int)(Math.random() * tipTexts.length)];
    }


    @Override
    public void initView() {
        super.initView();
        // The countdown starts before the dialog is built. The dialog's onAnimationFinish calls
        // startMeasure again, which restarts the countdown.
        startMeasure();
        // This only builds a fresh dialog and its listener. Nothing is displayed until showDialog
        // is called for a warning.
        showTipsDialog();
        binding.ecgWaveView.setYScale(PreferenceHelper.getFloat("ecg_wave_yscale", 10.0F));
        binding.ecgWaveView.setWaveSpeed(PreferenceHelper.getFloat("ecg_wave_speed", 25.0F));
        binding.ecgWaveView.setSample(AppConfig.getInstance().getSampleRate());
        showTip();
        // Sets the battery icon once from the current level; batteryLevelCallback keeps it updated
        // after that.
        binding.batteryLevelImage.setImageLevel(viewModel.batteryLevel.get());
    }

    @Override
    public String getTopLeftText() {
        return "退出";
    }

    @Override
    public String getStatName() {
        return "测量页";
    }

    @Override
    public int inflateContentView() {
        return R.layout.activity_measure;
    }

    @NonNull
    @Override
    public MeasureViewModel getViewModel() {
        Logger.logValue("getViewModel time:",System.currentTimeMillis());
        // The view model is looked up in the cache by the configured MAC address rather than
        // created here. releaseDevice removes that entry again.
        return MeasureViewModelCache.get(AppConfig.getInstance().getMacAddress());
    }

    @Override
    public ScreenAdaptationUtils.Orientation getOrientation() {
        return ScreenAdaptationUtils.Orientation.HEIGHT;
    }

    private void startMeasure() {
        isMeasuring = true;
        // Clears any earlier early-end reason, so showReport reacts only to the current run.
        saveReportType = null;
        // saveAndFinish later passes this start time to the finish result.
        viewModel.startTime = System.currentTimeMillis();
        // The duration is stored in ms and defaults to 30 000. The countdown is started in whole
        // seconds, so 45 500 becomes 45.
        final int measureTime = PreferenceHelper.getInt("MEASURE_TIME", 30 * 1000);
        binding.countDownProgress.start(measureTime / 1000, new CountDownProgress.ProgressListener() {
            @Override
            public void onTick2(long currentTime) {
                elapsedTime = measureTime - currentTime;
                // The cast applies to currentTime before the division, and 1 is added so the last
                // partial second still reads 1. For example, 999 ms left shows 1 and 12 000 ms
                // left shows 13.
                binding.setLeftTime((int) currentTime / 1000 + 1);
            }
            @Override
            public void onFinish() {
                // This is the normal timeout. It requests a report with isNormalEnd true, which
                // ends in saveAndFinish once the report is ready.
                endMeasure(true);
            }
        });
    }

    private void showTip() {
        binding.tipText.setText(currentTip);
        TextPaint textPaint = binding.tipText.getPaint();
        Layout.getDesiredWidth(currentTip, 0, currentTip.length(), textPaint);
        binding.tipText.getLayoutParams();
    }

    /**
     * Used for automatic ends (timer, disconnect, status error), so isManualFinish is false here,
     * unlike onEndConfirmed.
     */
    protected void endMeasure(boolean isNormalEnd) {
        finishMeasure(isNormalEnd, false);
    }

    /**
     * Stops recording without leaving the screen. shouldClearValue goes to disconnectEcg: report
     * paths pass false so the recorded values remain for the report, and abort paths pass true.
     */
    private void resetMeasure(boolean shouldClearValue) {
        isMeasuring = false;
        elapsedTime = 0;
        viewModel.disconnectEcg(shouldClearValue);
        binding.setLeftTime(0);
        binding.countDownProgress.reset();
        binding.ecgWaveView.stopDrawWave();
        binding.signalTipView.setVisibility(View.GONE);
        // Empties the current ECG list in place when one exists; a null value is skipped.
        if (viewModel.ecgFilterLiveData.getValue() != null) {
            viewModel.ecgFilterLiveData.getValue().clear();
        }
    }

    /**
     * Levels 1 and 2 show the signal tip and level 0 hides it. Any other level leaves the
     * visibility unchanged. Nothing changes while isDisconnected is true.
     */
    private void updateSignalIndicator(int signalQualityLevel) {
        Logger.logValue("信号质量:", signalQualityLevel + ":" + isDisconnected);

        if (isDisconnected) {
            return;
        }
        if (signalQualityLevel == 1) {
            binding.signalTipView.setVisibility(View.VISIBLE);
        }else if (signalQualityLevel == 0) {
            binding.signalTipView.setVisibility(View.GONE);
        }else if (signalQualityLevel == 2) {
            binding.signalTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors the registrations in init. reportStatusCallback is detached separately, by
     * saveAndFinish and ReportStatusConsumer.
     */
    private void removeCallbacks() {
        viewModel.touchMode.removeOnPropertyChangedCallback(deviceStatusCallback);
        viewModel.signalReady.removeOnPropertyChangedCallback(connectionCallback);
        viewModel.signalQuality.removeOnPropertyChangedCallback(signalQualityCallback);
        viewModel.connectStatus.removeOnPropertyChangedCallback(connectStateCallback);
        viewModel.lowBattery.removeOnPropertyChangedCallback(batteryLowCallback);
        viewModel.packageLost.removeOnPropertyChangedCallback(lostPackageCallback);
        viewModel.batteryLevel.removeOnPropertyChangedCallback(batteryLevelCallback);
        viewModel.ecgFilterLiveData.removeObserver(ecgDataObserver);
    }
    final void saveAndFinish() {
        // Detaches the report listener and resets pdfState and measureFinished, so the next
        // recording starts from a fresh report state. ReportStatusConsumer does the same before it
        // calls here.
        if (reportStatusCallback != null) {
            viewModel.pdfState.removeOnPropertyChangedCallback(reportStatusCallback);
        }
        viewModel.measureFinished = false;
        viewModel.pdfState.set(0);
        // When isCarePatch() is true, the start time, duration, sample rate and file paths go to
        // the registered finish callback and measuring stops. Otherwise the navigator handles the
        // end.
        if (AppConfig.getInstance().isCarePatch()) {
            CarePatchECGMeasureFinish result = new CarePatchECGMeasureFinish();
            result.setHistoryRecord(false);
            result.setStartTime(viewModel.startTime);
            result.setDuration((int) viewModel.duration);
            result.setSampleRate(AppConfig.getInstance().getSampleRate());
            result.setPdfFilePath(viewModel.pdfPath.get());
            result.setDatFilePath(viewModel.datPath.get());
            result.setThumbnailFilePath(viewModel.thumbnailPath.get());
            AppConfig.getInstance().getMeasureFinishCallback().onMeasureFinish(result);
            viewModel.stopMeasure();
        } else {
            MeasureNavigator.onMeasureEnd(true);
        }
        finish();
    }

    private void releaseDevice() {
        // Clears the values and removes this device's view model from the cache, so the cache no
        // longer holds it.
        resetMeasure(true);
        MeasureViewModelCache.remove(viewModel.deviceMac);
    }

    private void showTipsDialog() {
        // Replaces the dialog created in the constructor with one that carries this listener.
        tipsDialog = MeasureTipsDialogFragment.newInstance();
        tipsDialog.setTipListener(new MeasureTipsDialogFragment.TipListener() {
            @Override
            public void onConfirm() {
                Logger.log("onRetry---");
                if (tipsDialog != null) {
                    tipsDialog.dismiss();
                    tipsDialog = null;
                }
                // finish only schedules the close, so releaseDevice and restartMeasure still run
                // on this instance afterwards.
                finish();
                releaseDevice();
                MeasureNavigator.restartMeasure();
            }

            @Override
            public void onCancel() {
                Logger.log("onCancel---");
                releaseDevice();
                finish();
            }

            @Override
            public void onAnimationFinish() {
                // The flag is cleared before restarting, so incoming samples are drawn again.
                isDisconnected = false;
                startMeasure();
            }

            @Override
            public void onRetry() {
                // Saves and leaves the screen through saveAndFinish.
                saveAndFinish();
            }

            @Override
            public void onAction(MeasureTipsDialogFragment.Type type) {
                Logger.log("onClose---");
                // A failed connection is handled like confirm: release the device, close and
                // restart measuring.
                if (type == MeasureTipsDialogFragment.Type.CONNECT_FAIL) {
                    onConfirm();
                    return;
                }
                // Only the battery warning drops the dialog reference. For the other types the
                // same dialog object is kept while the activity closes.
                if (type == MeasureTipsDialogFragment.Type.BATTERY_LOW) {
                    if (tipsDialog != null) {
                        tipsDialog.dismiss();
                        tipsDialog = null;
                    }
                }
                finish();
            }
        });
    }

    /**
     * recordedLongEnough is true when at least 30 s were recorded. In that case a report is generated as a manual
     * finish; otherwise the values are cleared and the activity closes.
     */
    private void onEndConfirmed(boolean recordedLongEnough, DialogBuilder dialog) {
        if (recordedLongEnough) {
            // isNormal is false and isManualFinish is true, so once the report is ready
            // ReportStatusConsumer saves and finishes instead of showing the report dialog.
            finishMeasure(false, true);
        } else {
            resetMeasure(true);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Simplified mode exits at once after a full teardown. Otherwise a confirm dialog appears
        // whose texts depend on the 30 s threshold.
        if (isSimplified) {
            releaseDevice();
            super.onBackPressed();
        } else {
            // At 29 999 ms the dialog uses the plain exit texts; at 30 000 ms it uses the report
            // texts.
            boolean recordedLongEnough = elapsedTime >= 30 * 1000;
            // The dialog has only a positive listener, and touching outside does not close it.
            DialogFactory.create(mContext).setFullScreen(false).setCanceledOnTouchOutside(false)
                    .setPositiveText(getString(recordedLongEnough ? R.string.exit_dialog_positive_report : R.string.exit_dialog_positive))
                    .setTitleText(getString(R.string.exit_dialog_title))
                    .setMessage(getString(recordedLongEnough ? R.string.exit_dialog_message_report : R.string.exit_dialog_message))
                    .setPositiveListener(dialog -> onEndConfirmed(recordedLongEnough, dialog))
                    .show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the view-model listeners and resets the countdown after the activity is
        // destroyed.
        removeCallbacks();
        binding.countDownProgress.reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // A low-battery flag raised while paused is handled here, because checkBattery's dialog is
        // skipped while isResumed is false.
        if (viewModel.lowBattery.get()) {
            checkBattery();
        }
    }

    protected void finishMeasure(boolean isNormal, boolean isManualFinish) {
        // Passing false keeps the recorded values for the report.
        resetMeasure(false);
        if (isResumed) {
            // ReportStatusConsumer dismisses this loading view when the report succeeds.
            showLoading(getString(R.string.report_generating));
        }
        // The callback is attached before viewModel.finishMeasure runs, so a pdfState change
        // caused by that call is not missed.
        reportStatusCallback = new ReportStatusCallback(this, isNormal, isManualFinish);
        viewModel.pdfState.addOnPropertyChangedCallback(reportStatusCallback);
        viewModel.finishMeasure(isNormal);
    }

    private void checkBattery() {
        // Skipped entirely when isChoiceCard is set.
        if(viewModel.isChoiceCard){
            return;
        }
        // Simplified mode stops the recording and shows the battery dialog. The full mode only
        // sets the dialog text, which is shown later by showDialog. That text is the first message
        // at level 10 or lower and the second at 11 to 20, so 15 gives the second and 25 gives
        // neither.
        if (isSimplified) {
            tipsDialog.setContent(getContext().getResources().getString(R.string.battery_low_tip_simplified));
            resetMeasure(true);
            showDialog(MeasureTipsDialogFragment.Type.BATTERY_LOW);
        } else {
            if (viewModel.batteryLevel.get() <= 10) {
                tipsDialog.setContent("心电贴电量过低，会影响心电图准确性，请更换电池");
            }else if (viewModel.batteryLevel.get() <= 20) {
                tipsDialog.setContent("心电贴电量大约还能使用1天，请尽快充电");
            }
        }
    }

    private final Observable.OnPropertyChangedCallback deviceStatusCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            // touchMode turning false is treated as a status error.
            if (!viewModel.touchMode.get()) {
                onStatusError();
            }
        }
    };

    private final Observable.OnPropertyChangedCallback connectionCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            if (viewModel.signalReady.get()) {
                onStatusError();
            } else {
                if (!isEndPending) {
                    doNothing();
                }
            }
        }
    };

    private void doNothing() {
    }

    private final Observable.OnPropertyChangedCallback signalQualityCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            updateSignalIndicator(viewModel.signalQuality.get());
        }
    };

    private final Observable.OnPropertyChangedCallback connectStateCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            // Disconnection is checked first, so if both checks are true only onDisconnected runs.
            if (viewModel.isDisconnected()) {
                onDisconnected();
            } else if (viewModel.isConnectFailed()) {
                showConnectFail();
            }
        }
    };

    private final Observable.OnPropertyChangedCallback batteryLowCallback= new Observable.OnPropertyChangedCallback(){
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            if(viewModel.lowBattery.get()){
                checkBattery();
            }
        }
    };

    private final Observable.OnPropertyChangedCallback lostPackageCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            Logger.logValue("丢包:",viewModel.packageLost.get());
            // Only a change to true acts; a change to false is just logged.
            if (viewModel.packageLost.get()) {
                onLostPackage();
            }
        }
    };

    private final Observable.OnPropertyChangedCallback batteryLevelCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            binding.batteryLevelImage.setImageLevel(viewModel.batteryLevel.get());
        }
    };

    private void showConnectFail() {
        // A new connection attempt starts right away. The shown text is the title followed by
        // three lines in simplified mode or four in the full mode, separated by newlines.
        viewModel.connect();
        String tipContent;
        if (isSimplified) {
            tipContent = getContext().getResources().getString(R.string.connect_fail_title) + "\n"
                    + getContext().getResources().getString(R.string.connect_fail_simplified_tip_1)
                    + "\n"
                    + getContext().getResources().getString(R.string.connect_fail_simplified_tip_2)
                    + "\n"
                    + getContext().getResources().getString(R.string.connect_fail_simplified_tip_3);
        } else {
            tipContent = getContext().getResources().getString(R.string.connect_fail_title) + "\n"
                    + getContext().getResources().getString(R.string.connect_fail_tip_1)+ "\n"
                    + getContext().getResources().getString(R.string.connect_fail_tip_2)
                    + "\n"
                    + getContext().getResources().getString(R.string.connect_fail_tip_3)+ "\n"
                    + getContext().getResources().getString(R.string.connect_fail_tip_4);
        }
        tipsDialog.setContent(tipContent);
        showDialog(MeasureTipsDialogFragment.Type.CONNECT_FAIL);
    }

    private void showDialog(MeasureTipsDialogFragment.Type type) {
        // When skipped, the content the caller already set stays on the dialog object, but its
        // type is not updated.
        if (isActivityFinished() || !isResumed) {
            return;
        }
        // Every dialog shown clears isDisconnected; onDisconnected sets it again after calling
        // here.
        isDisconnected = false;
        tipsDialog.setType(type);
        // There are three cases. A dialog not yet attached is added synchronously, even after
        // state has been saved. An attached but hidden dialog is shown again. A visible one only
        // refreshes its text.
        if (!tipsDialog.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(tipsDialog, tipsDialog.getTag());
            transaction.commitNowAllowingStateLoss();
        } else {
            if (tipsDialog.isHidden()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.show(tipsDialog);
                transaction.commitNowAllowingStateLoss();
            } else {
                tipsDialog.updateTipView();
            }
        }
    }

    /**
     * With at least 30 s recorded, the data is turned into a report. With less, the user is told
     * instead and resetMeasure(true) runs; the report branch keeps the values, as endMeasure
     * resets with false.
     */
    private void onDisconnected() {
        if (elapsedTime >= 30 * 1000) {
            saveReportType = SaveReportType.DISCONNECTED;
            endMeasure(false);
        } else {
            if (tipsDialog == null) {
                tipsDialog = MeasureTipsDialogFragment.newInstance();
            }
            tipsDialog.setContent(isSimplified?getContext().getResources().getString(R.string.disconnect_tip_simplified):getContext().getResources().getString(R.string.disconnect_tip));
            showDialog(MeasureTipsDialogFragment.Type.DISCONNECT);
            resetMeasure(true);
        }
        // Set after showDialog, which clears it, so the flag ends true in both branches and blocks
        // samples until onAnimationFinish.
        isDisconnected = true;
    }

    private void onLostPackage() {
        // Keeps the values while the lost-packet dialog is shown.
        resetMeasure(false);
        showDialog(MeasureTipsDialogFragment.Type.LOST_PACKAGE);
    }

    private void showSignalQualityTip() {
        resetMeasure(true);
        showDialog(MeasureTipsDialogFragment.Type.SIGNAL_QUALITY);
    }

    private void onStatusError() {
        // Same 30 s rule as onDisconnected, but the warning dialog also gets the device type from
        // the config.
        if (elapsedTime >= 30 * 1000) {
            saveReportType = SaveReportType.STATUS_ERROR;
            endMeasure(false);
        } else {
            if (tipsDialog == null) {
                tipsDialog = MeasureTipsDialogFragment.newInstance();
            }
            tipsDialog.setContent(getString(isSimplified ? R.string.status_error_tip_simplified:R.string.status_error_tip));
            tipsDialog.setDeviceType(AppConfig.getInstance().getDeviceType());
            showDialog(MeasureTipsDialogFragment.Type.STATUS_ERROR);
        }
        // Runs after either branch and keeps the values.
        resetMeasure(false);
    }

    /**
     * Called by ReportStatusConsumer when a report is ready for an end that was neither normal nor
     * manual. The stored reason picks the message: a disconnect clears the values and a status
     * error keeps them. With no reason, the dialog keeps its current text.
     */
    final void showReport() {
        if (saveReportType != null) {
            switch (saveReportType) {
                case DISCONNECTED:
                    resetMeasure(true);
                    tipsDialog.setContent(getContext().getResources().getString(R.string.disconnect_report_tip));
                    break;
                case STATUS_ERROR:
                    resetMeasure(false);
                    tipsDialog.setContent(getContext().getResources().getString(isSimplified?R.string.status_error_report_tip_simplified:R.string.status_error_report_tip));
                    break;
            }
        }
        // The report-view type is used whatever the reason.
        showDialog(MeasureTipsDialogFragment.Type.VIEW_PREORT);
    }

    public int getTopRightIconRes() {
        return -1;
    }

    @Override
    public boolean showTopLeftText() {
        return true;
    }

    /**
     * Null until the first report request, which is why saveAndFinish checks it. Each
     * finishMeasure replaces it, and ReportStatusConsumer reads it in order to detach it.
     */
    Observable.OnPropertyChangedCallback reportStatusCallback = null;

    /**
     * The checks run in a fixed order. A device that is not connected comes first. A pending end
     * comes next; it drops this batch and clears the flag. Then the disconnect and measuring flags
     * are checked. In simplified mode samples are drawn only while touchMode is true; otherwise
     * each batch that passes the checks is drawn.
     */
    private Observer<List<Float>> ecgDataObserver = new Observer<List<Float>>() {
        @Override
        public void onChanged(List<Float> ecgValues) {
            if (!viewModel.isConnected()) {
                return;
            }
            if (isEndPending) {
                doNothing();
                isEndPending = false;
                return;
            }
            if (isDisconnected || !isMeasuring) {
                return;
            }
            if(isSimplified){
                if(viewModel.touchMode.get()){
                    binding.ecgWaveView.addEcgData(ecgValues);
                }
            }else {
                binding.ecgWaveView.addEcgData(ecgValues);
            }

        }
    };

}
