/*
 * Data-binding class for the measure_dialog layout that exposes its views as final fields: eight
 * MeasureDialogView panels, the included connecting and countdown bindings, and a FrameLayout
 * content. The static inflate and bind helpers all end in ViewDataBinding's inflateInternal or
 * bind with this layout id. The variants that take no component pass DataBindingUtil's default
 * component. The bindType variable is kept in a protected field, and a concrete subclass supplies
 * the setter.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvolio.common.bean.BindType;
import com.torvolio.ecg.measure.view.MeasureDialogView;

public abstract class MeasureDialogBinding extends ViewDataBinding {
  @NonNull
  public final MeasureDialogView batteryLayout;

  @NonNull
  public final MeasureDialogView connectFailLayout;

  @NonNull
  public final LayoutConnectingBinding connectingLayout;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final BaseDataBinding countDownLayout;

  @NonNull
  public final MeasureDialogView disconnectLayout;

  @NonNull
  public final MeasureDialogView lostPackageLayout;

  @NonNull
  public final MeasureDialogView saveReportLayout;

  @NonNull
  public final MeasureDialogView signalErrorLayout;

  @NonNull
  public final MeasureDialogView simpleTipLayout;

  @NonNull
  public final MeasureDialogView statusErrorLayout;

  @Bindable
  protected BindType bindType;

  /**
   * Takes child views the subclass has already resolved and stores them as is; _bindingComponent,
   * _root and _localFieldCount go straight to ViewDataBinding.
   */
  protected MeasureDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MeasureDialogView batteryLayout, MeasureDialogView connectFailLayout,
      LayoutConnectingBinding connectingLayout, FrameLayout content,
      BaseDataBinding countDownLayout, MeasureDialogView disconnectLayout,
      MeasureDialogView lostPackageLayout, MeasureDialogView saveReportLayout,
      MeasureDialogView signalErrorLayout, MeasureDialogView simpleTipLayout,
      MeasureDialogView statusErrorLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.batteryLayout = batteryLayout;
    this.connectFailLayout = connectFailLayout;
    this.connectingLayout = connectingLayout;
    this.content = content;
    this.countDownLayout = countDownLayout;
    this.disconnectLayout = disconnectLayout;
    this.lostPackageLayout = lostPackageLayout;
    this.saveReportLayout = saveReportLayout;
    this.signalErrorLayout = signalErrorLayout;
    this.simpleTipLayout = simpleTipLayout;
    this.statusErrorLayout = statusErrorLayout;
  }

  /**
   * Left abstract, so the concrete subclass both stores the value and schedules the rebinding of
   * dependent views.
   */
  public abstract void setBindType(@Nullable BindType bindType);

  @Nullable
  public BindType getBindType() {
    return bindType;
  }

  /**
   * Inflates with no parent; this is the same as calling inflateViewWithComponent with
   * DataBindingUtil's default component.
   */
  @NonNull
  public static MeasureDialogBinding inflateView(@NonNull LayoutInflater inflater) {
    return inflateViewWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MeasureDialogBinding inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // When attachToRoot is true, the inflated layout is added to root, as with LayoutInflater;
    // root may be null only if attachToRoot is false.
    return inflateViewIntoWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MeasureDialogBinding inflateViewIntoWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passes the measure_dialog layout id, so the inflated view and the returned binding always
    // describe that layout.
    return ViewDataBinding.<MeasureDialogBinding>inflateInternal(inflater,
        com.torvolio.ecg.measure.R.layout.measure_dialog, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static MeasureDialogBinding inflateViewWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Like the method above but with a null root and attachToRoot false, so the view comes back
    // detached and the caller must add it.
    return ViewDataBinding.<MeasureDialogBinding>inflateInternal(inflater,
        com.torvolio.ecg.measure.R.layout.measure_dialog, null, false, component);
  }

  /**
   * Binds a view that already exists, which should have been inflated from measure_dialog, using
   * the default component.
   */
  public static MeasureDialogBinding bindView(@NonNull View view) {
    return bindViewWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MeasureDialogBinding bindViewWithComponent(@NonNull View view, @Nullable Object component) {
    // bind resolves the binding for this view and layout id, and the result is cast to
    // MeasureDialogBinding.
    return (MeasureDialogBinding)bind(component, view, com.torvolio.ecg.measure.R.layout.measure_dialog);
  }
}
