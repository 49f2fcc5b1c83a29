/*
 * Data binding for the close_btn layout, exposing its ImageButton and a nullable, bindable enabled
 * flag. Every static bind and inflate overload ends in ViewDataBinding's bind or inflateInternal
 * with R.layout.close_btn, uses DataBindingUtil's default component when none is given, and casts
 * the result to this type. setEnabled is abstract, so a concrete subclass stores the flag and
 * applies it, while getEnabled returns the stored value, which is null until it is set.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvolio.ecg.measure.R;

public abstract class CloseButtonBinding extends ViewDataBinding {
    @NonNull
    public final ImageButton closeButton;
    @Bindable
    protected Boolean mEnabled;

    protected CloseButtonBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ImageButton closeButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
    }

    /**
     * Binds a view that is already inflated. The view is expected to come from the close_btn
     * layout.
     */
    public static CloseButtonBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CloseButtonBinding bind(@NonNull View view, @Nullable Object component) {
        return (CloseButtonBinding) bind(component, view, R.layout.close_btn);
    }

    @NonNull
    public static CloseButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CloseButtonBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static CloseButtonBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (CloseButtonBinding) inflateInternal(inflater, R.layout.close_btn, root
                , attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static CloseButtonBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable Object component) {
        // Passes a null root and attachToRoot false, so the inflated view is returned without
        // being attached to any parent.
        return (CloseButtonBinding) inflateInternal(inflater, R.layout.close_btn, null, false
                , component);
    }

    public abstract void setEnabled(@Nullable Boolean enabled);

    @Nullable
    public Boolean getEnabled() {
        return mEnabled;
    }
}
