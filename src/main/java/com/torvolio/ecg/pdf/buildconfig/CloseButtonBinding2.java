/*
 * Data-binding class for layout_close_button that exposes its ImageButton as closeButton. Each
 * static bind or inflate overload that takes no component passes
 * DataBindingUtil.getDefaultComponent() to the overload that takes one. Those overloads cast the
 * result of ViewDataBinding's bind or inflateInternal to this type.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvolio.ecg.measure.R;

public abstract class CloseButtonBinding2 extends ViewDataBinding {


    @NonNull
    public final ImageButton closeButton;

    /**
     * Hands the component, root view and local field count straight to ViewDataBinding and keeps
     * the button that was already found.
     */
    protected CloseButtonBinding2(Object _bindingComponent, View _root, int _localFieldCount,
        ImageButton closeButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
    }




    public static CloseButtonBinding2 bind(@NonNull View root) {
        return bind(root, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Binds a view that is already inflated; the cast needs that view to come from
     * layout_close_button.
     */
    @Deprecated
    public static CloseButtonBinding2 bind(@NonNull View root, @Nullable Object bindingComponent) {
        return (CloseButtonBinding2)bind(bindingComponent, root, R.layout.layout_close_button);
    }


    @NonNull
    public static CloseButtonBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CloseButtonBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static CloseButtonBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (CloseButtonBinding2)ViewDataBinding.<CloseButtonBinding2>inflateInternal(inflater, R.layout.layout_close_button, root, attachToRoot, bindingComponent);
    }
    @Deprecated
    @NonNull
    public static CloseButtonBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent, so the view is not attached and takes no layout params from a
        // container.
        return (CloseButtonBinding2)ViewDataBinding.<CloseButtonBinding2>inflateInternal(inflater, R.layout.layout_close_button, null, false, bindingComponent);
    }
}
