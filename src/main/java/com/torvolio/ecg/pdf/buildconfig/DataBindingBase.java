/*
 * Holds the pre-measurement screen's five views, handed over once by the constructor, and two
 * bindable variables that subclasses set through the abstract setters; the variables are
 * protected, so only those subclasses read them.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the screen before measuring (activity_measure_first): the device picture and text,
 * with the view model and whether the device is the card as variables.
 */
public abstract class DataBindingBase extends ViewDataBinding {
    public final ImageView measureIcon;
    public final TextView measureText;
    public final ImageView measureImage;
    public final LinearLayout measureLayout;
    public final ImageView measureIndicator;

    @Bindable
    protected MeasureViewModel viewModel;
    @Bindable
    protected boolean isCard;

    protected DataBindingBase(Object bindingComponent, View root, int localFieldCount, ImageView measureIcon,
            TextView measureText, ImageView measureImage, LinearLayout measureLayout, ImageView measureIndicator) {
        // localFieldCount goes to ViewDataBinding, which sizes its tracking of observed fields by
        // it.
        super(bindingComponent, root, localFieldCount);
        this.measureIcon = measureIcon;
        this.measureText = measureText;
        this.measureImage = measureImage;
        this.measureLayout = measureLayout;
        this.measureIndicator = measureIndicator;
    }

    public abstract void setIsCard(boolean isCard);

    public abstract void setViewModel(@Nullable MeasureViewModel viewModel);
}
