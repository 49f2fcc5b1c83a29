/*
 * The generated binding subclass inflates the layout and passes each view into the constructor,
 * which keeps it in a public final field for screens to read directly. The two @Bindable fields,
 * viewModel and leftTime, change only through the abstract setters. Data binding's generated code
 * implements those setters to store the value and re-evaluate the layout expressions that read it.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.torvolio.ecg.measure.view.CountDownProgress;
import com.torvolio.view.EcgRealTimeView;

/**
 * Binding of the measuring screen (activity_measure): the live ECG, the countdown, heart rate,
 * battery and signal views, with the view model and the seconds left as variables.
 */
public abstract class BaseMeasureBinding extends ViewDataBinding {
    public final LinearLayout bottomLayout;
    public final CountDownProgress countDownProgress;
    public final EcgRealTimeView ecgWaveView;
    public final TextView waveScaleText;
    public final ImageView signalImage;
    public final TextView heartRateText;
    public final ConstraintLayout contentLayout;
    public final LinearLayout dataLayout;
    public final LinearLayout infoLayout;
    public final TextView deviceText;
    public final ImageView batteryLevelImage;
    public final TextView signalTipView;
    public final TextView tipText;

    /**
     * Protected, so only the binding subclass writes it; callers go through setViewModel so the
     * layout's bound expressions learn of the change.
     */
    @Bindable
    protected MeasureViewModel viewModel;
    /**
     * A primitive int, so it reads 0 until setLeftTime is first called.
     */
    @Bindable
    protected int leftTime;

    /**
     * Each view argument is stored unchanged, and localFieldCount goes to ViewDataBinding for the
     * observable fields the layout tracks.
     */
    protected BaseMeasureBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout bottomLayout, CountDownProgress countDownProgress, EcgRealTimeView ecgWaveView,
            TextView waveScaleText, ImageView signalImage, TextView heartRateText,
            ConstraintLayout contentLayout, LinearLayout dataLayout, LinearLayout infoLayout,
            TextView deviceText, ImageView batteryLevelImage, TextView signalTipView, TextView tipText) {
        super(bindingComponent, root, localFieldCount);
        this.bottomLayout = bottomLayout;
        this.countDownProgress = countDownProgress;
        this.ecgWaveView = ecgWaveView;
        this.waveScaleText = waveScaleText;
        this.signalImage = signalImage;
        this.heartRateText = heartRateText;
        this.contentLayout = contentLayout;
        this.dataLayout = dataLayout;
        this.infoLayout = infoLayout;
        this.deviceText = deviceText;
        this.batteryLevelImage = batteryLevelImage;
        this.signalTipView = signalTipView;
        this.tipText = tipText;
    }

    /**
     * Accepts null, which clears the view model from the layout's expressions.
     */
    public abstract void setViewModel(@Nullable MeasureViewModel viewModel);

    public abstract void setLeftTime(int leftTime);
}
