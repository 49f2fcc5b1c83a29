/*
 * A data-binding class for the symptom_detail layout that exposes six of its views and a bindable
 * visible flag. Each inflate overload ends in ViewDataBinding.inflateInternal with the
 * symptom_detail layout id. Each bind overload ends in ViewDataBinding.bind on an existing view.
 * The overloads without a component argument pass DataBindingUtil.getDefaultComponent. Only
 * setVisible is abstract, so a concrete subclass decides how the flag reaches the views.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvolio.report.AppResources;

public abstract class SymptomDetailBinding extends ViewDataBinding {
    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final LinearLayout fillSymptomDetail;

    @NonNull
    public final TextView resultClassify;

    @NonNull
    public final TextView symptomTip;

    @NonNull
    public final ImageView symptomTipIcon;

    @NonNull
    public final ImageView tipIcon;

    /**
     * Null until setVisible is called; getVisible returns whatever the implementing subclass
     * stored here.
     */
    @Bindable
    protected Boolean visible;

    protected SymptomDetailBinding(Object bindingComponent, View root, int localFieldCount, ImageView closeIcon, LinearLayout fillSymptomDetail, TextView resultClassify, TextView symptomTip, ImageView symptomTipIcon, ImageView tipIcon) {
        super(bindingComponent, root, localFieldCount);
        this.closeIcon = closeIcon;
        this.fillSymptomDetail = fillSymptomDetail;
        this.resultClassify = resultClassify;
        this.symptomTip = symptomTip;
        this.symptomTipIcon = symptomTipIcon;
        this.tipIcon = tipIcon;
    }

    public abstract void setVisible(@Nullable Boolean visible);

    @Nullable
    public Boolean getVisible() {
        return this.visible;
    }

    @NonNull
    public static SymptomDetailBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent, the root is not attached to any view group and gets no layout params
        // from one.
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * With attachToParent true the inflated root is attached to viewGroup. With it false viewGroup
     * only supplies layout params.
     */
    @NonNull
    public static SymptomDetailBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SymptomDetailBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent, @Nullable Object component) {
        // Every other inflate overload ends here or in the two-argument component version, with
        // the same symptom_detail layout id.
        return (SymptomDetailBinding) ViewDataBinding.inflateInternal(layoutInflater, AppResources.layout.symptom_detail, viewGroup, attachToParent, component);
    }

    @NonNull
    @Deprecated
    public static SymptomDetailBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object component) {
        // Passes a null parent and false for attaching, so this matches the three-argument form
        // with no parent view group.
        return (SymptomDetailBinding) ViewDataBinding.inflateInternal(layoutInflater, AppResources.layout.symptom_detail, null, false, component);
    }

    public static SymptomDetailBinding bind(@NonNull View view) {
        // Uses the default binding component, like the inflate overloads that take no component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SymptomDetailBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds to a view that already exists, for instance one inflated elsewhere from
        // symptom_detail, and casts the result to this class.
        return (SymptomDetailBinding) ViewDataBinding.bind(component, view, AppResources.layout.symptom_detail);
    }
}
