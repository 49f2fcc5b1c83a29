/*
 * Data-binding class for a weak-signal tip layout: a root LinearLayout, two TextViews and two
 * ImageViews, driven by one int variable, deviceType. Setting deviceType marks a dirty bit and
 * requests a rebind. executeBindings later reads and clears the dirty flags under the object lock,
 * works out a message and three visibility flags from deviceType, and pushes them into the views.
 * invalidateAll forces the same full pass.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevia.baseapp.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SignalWeakTipBinding extends SignalTipBindingBase {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final LinearLayout mboundView0;

  @NonNull
  private final TextView mboundView1;

  @NonNull
  private final TextView mboundView2;

  @NonNull
  private final ImageView mboundView3;

  @NonNull
  private final ImageView mboundView4;

  /**
   * Dirty bits: 0x1 means deviceType changed and 0x2 means full invalidation. The -1 start value
   * sets every bit until the first executeBindings.
   */
  private long mDirtyFlags = -1L;

  public SignalWeakTipBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings resolves the 5 tagged views under root into the array the private constructor
    // indexes 0 to 4.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private SignalWeakTipBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (ImageView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (ImageView) bindings[4];
    this.mboundView4.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Replaces any pending bits with the full-invalidation bit, which the 0x3 mask in
      // executeBindings still matches.
      mDirtyFlags = 2;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only BR.deviceType is accepted; other ids return false so the caller knows the variable was
    // not set. The Integer cast is unboxed, so a null value throws.
    if (BR.deviceType == variableId) {
      setDeviceType((Integer) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setDeviceType(int deviceType) {
    this.deviceType = deviceType;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.deviceType);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Takes and clears the flags under the lock, so a change that arrives during binding sets
      // fresh bits for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int deviceType = this.deviceType;
    java.lang.String stringValueOf = null;
    boolean showOnlyWifi = false;
    boolean showHintText = false;

    // The 0x3 mask matches a deviceType change or full invalidation.
    if ((dirtyFlags & 0x3L) != 0) {



      // Example: deviceType 1 shows only mboundView4. Type 2 shows mboundView2 and mboundView3
      // with the two-line message. Any other value hides all three and uses the shorter one-line
      // message.
      showOnlyWifi = (deviceType) == (1);


      showHintText = (deviceType) == (2);
      if ((dirtyFlags & 0x3L) != 0) {
        if (showHintText) {
          dirtyFlags |= 0x8L;
        }
        else {
          dirtyFlags |= 0x4L;
        }
      }
      stringValueOf = showHintText ?
          "您当前位置心电图信号较弱，建议您\n更换测量位置，重新测量"
          : "当前心电图信号较弱，建议您重新测量";
    }
    if ((dirtyFlags & 0x3L) != 0) {

      // The text and all three visibilities are written together, so each view reflects the same
      // deviceType snapshot.
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, stringValueOf);
      com.ixlevia.baseapp.binding.BindingAdapter.setVisible(this.mboundView2, showHintText);
      com.ixlevia.baseapp.binding.BindingAdapter.setVisible(this.mboundView3, showHintText);
      com.ixlevia.baseapp.binding.BindingAdapter.setVisible(this.mboundView4, showOnlyWifi);
    }
  }
}
