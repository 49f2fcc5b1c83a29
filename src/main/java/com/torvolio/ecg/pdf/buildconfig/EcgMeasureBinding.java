/*
 * Data binding for the ECG measurement screen. It maps 19 view slots from the layout and records
 * which inputs changed in the mDirtyFlags bit set. executeBindings then writes the heart rate, its
 * description and color, the device hint, the countdown text and the battery hint visibility into
 * the views. Low bits mark changes (1 signal quality, 2 battery received, 4 heart rate, 8 view
 * model, 16 left time, 32 full invalidation); higher bits are set during executeBindings to record
 * which branch each condition took, so later steps compute only what will be shown. The three
 * observables are registered under local ids 0–2, and onFieldChange turns their change events back
 * into dirty bits, which leads to a rebind.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.torvolio.ecg.measure.view.CountDownProgress;
import com.torvolio.view.EcgRealTimeView;

public class EcgMeasureBinding extends BaseMeasureBinding {
    @Nullable private static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable private static final SparseIntArray VIEW_ID_MAP;
    /**
     * Read and written only under synchronized(this); executeBindings takes and clears it in one
     * step.
     */
    private long mDirtyFlags;
    @NonNull private final LinearLayout container;
    @NonNull
    private final TextView labelText;
    @NonNull
    private final TextView valueText;
    @Nullable
    private final IncludeTopNavigationBinding topNavigationBinding;
    @NonNull
    private final TextView unitText;
    @NonNull private final LinearLayout hintLayout;

    static {
        // 19 slots: 0–5 are tagged views in the layout, 6 is the included top navigation, and 7–18
        // are found by id through VIEW_ID_MAP.
        INCLUDES = new ViewDataBinding.IncludedLayouts(19);
        // The include sits under slot 0, the root, and its binding is stored in slot 6.
        INCLUDES.setIncludes(0, new String[]{"include_top_navigation"}, new int[]{6}, new int[]{com.torvolio.common.ResourceIds.Layout2.include_top_navigation});
        // The slot numbers here must match the casts in the private constructor.
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(com.torvolio.ecg.measure.MeasureResources.id.tv_title, 7);
        VIEW_ID_MAP.put(com.torvolio.ecg.measure.MeasureResources.id.ecg_real_time_view, 8);
        VIEW_ID_MAP.put(com.torvolio.ecg.measure.MeasureResources.id.tv_ecg_hint, 9);
        VIEW_ID_MAP.put(com.torvolio.ecg.measure.MeasureResources.id.ll_data, 10);
        VIEW_ID_MAP.put(com.torvolio.ecg.measure.MeasureResources.id.ll_info, 11);
        VIEW_ID_MAP.put(com.torvolio.ecg.measure.MeasureResources.id.cl_content, 12);
        VIEW_ID_MAP.put(com.torvolio.ecg.measure.MeasureResources.id.tv_signal, 13);
        VIEW_ID_MAP.put(com.torvolio.ecg.measure.MeasureResources.id.iv_signal, 14);
        VIEW_ID_MAP.put(com.torvolio.ecg.measure.MeasureResources.id.tv_device, 15);
        VIEW_ID_MAP.put(com.torvolio.ecg.measure.MeasureResources.id.ll_bottom, 16);
        VIEW_ID_MAP.put(com.torvolio.ecg.measure.MeasureResources.id.count_down_progress, 17);
        VIEW_ID_MAP.put(com.torvolio.ecg.measure.MeasureResources.id.iv_battery, 18);

    }

    public EcgMeasureBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, INCLUDES, VIEW_ID_MAP));
    }

    /**
     * Only the BR._all notification marks heart rate dirty (bit 4) and returns true; any other
     * field id returns false and causes no rebind.
     */
    private boolean onChangeViewModelHeartRate(ObservableInt observableInt, int localFieldId) {
        if (localFieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Same rule as the heart-rate handler, setting bit 2.
     */
    private boolean onChangeViewModelReceivedBattery(ObservableBoolean observableBoolean, int localFieldId) {
        if (localFieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Same rule, setting bit 1.
     */
    private boolean onChangeViewModelSignalQuality(ObservableInt observableInt, int localFieldId) {
        if (localFieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the flags under the lock means changes that arrive during this pass
        // set new bits for the next pass and are not lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        MeasureViewModel viewModel = this.viewModel;
        int localLeftTime = this.leftTime;
        boolean heartRateOutOfRange = false;
        ObservableInt viewModelSignalQuality = null;
        int signalQualityValue = 0;
        int batteryVisibility = 0;
        String deviceLabel = null;
        boolean signalAbnormal = false;

        // 0x2f is any change to the view model's observables or to the view model itself (bits 1,
        // 2, 4, 8, 32).
        if ((dirtyFlags & 0x2fL) != 0) {
            if ((dirtyFlags & 0x2dL) != 0) {
                if (viewModel != null) {
                    viewModelSignalQuality = viewModel.signalQuality;
                }
                // Registering on each pass moves the listener to the current view model's
                // signalQuality; a null view model leaves slot 0 with nothing registered.
                updateRegistration(0, viewModelSignalQuality);

                if (viewModelSignalQuality != null) {
                    signalQualityValue = viewModelSignalQuality.get();
                }
                // Any non-zero quality counts as abnormal; 0x2000 then marks abnormal and 0x1000
                // normal for the color and heart-rate steps below.
                signalAbnormal = signalQualityValue != 0;
                if ((dirtyFlags & 0x2dL) != 0) {
                    if (signalAbnormal) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }
            }
            if ((dirtyFlags & 0x2aL) != 0) {
                ObservableBoolean viewModelBatteryReceived = null;
                if (viewModel != null) {
                    viewModelBatteryReceived = viewModel.batteryReceived;
                }
                updateRegistration(1, viewModelBatteryReceived);

                boolean batteryReceived = false;
                if (viewModelBatteryReceived != null) {
                    batteryReceived = viewModelBatteryReceived.get();
                }
                if ((dirtyFlags & 0x2aL) != 0) {
                    if (batteryReceived) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
                // 8 is View.GONE and 0 is View.VISIBLE, so hintLayout stays hidden until a battery
                // reading has arrived.
                if (!batteryReceived) {
                    batteryVisibility = 8;
                } else {
                    batteryVisibility = 0;
                }
            }
            // The device label depends only on the view model reference (bits 8 and 32), because
            // isCardDevice is a plain field and not an observable; a later change to it shows only
            // after setViewModel or invalidateAll.
            if ((dirtyFlags & 0x28L) != 0) {
                boolean viewModelIsCardDevice = false;
                if (viewModel != null) {
                    viewModelIsCardDevice = viewModel.isCardDevice;
                }
                if ((dirtyFlags & 0x28L) != 0) {
                    if (viewModelIsCardDevice) {
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x400000L;
                    }
                }
                deviceLabel = labelText.getResources().getString(viewModelIsCardDevice ? com.torvolio.ecg.measure.MeasureResources.string.card_device_hint : com.torvolio.ecg.measure.MeasureResources.string.device_hint);
            }
        }

        boolean leftTimeZero = false;
        // 0x3d means left time or any input of the heart-rate display changed. 0x800/0x400 record
        // zero or non-zero for the countdown text, and 0x20000/0x10000 record the same for the
        // placeholder decision.
        if ((dirtyFlags & 0x3dL) != 0) {
            leftTimeZero = localLeftTime == 0;
            if ((dirtyFlags & 0x30L) != 0) {
                if (leftTimeZero) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0x3dL) != 0) {
                if (leftTimeZero) {
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x10000L;
                }
            }
        }
        String leftTimeText = null;
        if ((dirtyFlags & 0x400L) != 0) {
            // A left time of 5 gives "5秒"; String.format uses the default locale.
            leftTimeText = String.format("%d秒", localLeftTime);
        }
        // When only left time changed (dirty 16), the 0x2f block was skipped, so signal quality is
        // read here. It is needed only for a non-zero left time, because zero already forces the
        // placeholder.
        if ((dirtyFlags & 0x10000L) != 0) {
            if (viewModel != null) {
                viewModelSignalQuality = viewModel.signalQuality;
            }
            updateRegistration(0, viewModelSignalQuality);
            if (viewModelSignalQuality != null) {
                signalQualityValue = viewModelSignalQuality.get();
            }
            signalAbnormal = signalQualityValue != 0;
            if ((dirtyFlags & 0x2dL) != 0) {
                if (signalAbnormal) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }
        }
        // Zero left time shows "--"; without bit 16 or 32 the text is not written, so it is
        // cleared.
        if ((dirtyFlags & 0x30L) != 0) {
            if (leftTimeZero) {
                leftTimeText = "--";
            }
        } else {
            leftTimeText = null;
        }

        boolean showPlaceholder = false;
        if ((dirtyFlags & 0x3dL) != 0) {
            // The placeholder shows when the countdown has reached zero or the signal is abnormal;
            // 0x200/0x200000 mark true and 0x100/0x100000 mark false.
            showPlaceholder = leftTimeZero ? true : signalAbnormal;
            if ((dirtyFlags & 0x3dL) != 0) {
                if (showPlaceholder) {
                    dirtyFlags |= 0x200L | 0x200000L;
                } else {
                    dirtyFlags |= 0x100L | 0x100000L;
                }
            }
        }

        int heartRateValue = 0;
        int heartRateColor = 0;
        boolean heartRateLow = false;
        String heartRateDesc = null;
        // Heart rate is read only when a branch will use it: 0x1000 (normal signal, for the
        // color), 0x100 (no placeholder, for the description) or 0x100000 (no placeholder, for the
        // number).
        if ((dirtyFlags & 0x101100L) != 0) {
            ObservableInt viewModelHeartRate = null;
            if (viewModel != null) {
                viewModelHeartRate = viewModel.heartRate;
            }
            updateRegistration(2, viewModelHeartRate);

            if (viewModelHeartRate != null) {
                heartRateValue = viewModelHeartRate.get();
            }
            if ((dirtyFlags & 0x1000L) != 0) {
                heartRateColor = MeasureUtils.getHeartRateColor(getRoot().getContext(), heartRateValue);
            }
            if ((dirtyFlags & 0x100000L) != 0) {
                // 0x8000 marks a low value and skips the upper check; 0x4000 lets the upper check
                // run.
                heartRateLow = heartRateValue < 25;
                if ((dirtyFlags & 0x100000L) != 0) {
                    if (heartRateLow) {
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }
            }
            if ((dirtyFlags & 0x100L) != 0) {
                heartRateDesc = MeasureUtils.getHeartRateDesc(getRoot().getContext(), heartRateValue);
            }
        }
        // With the placeholder, the description becomes "--" whatever value was read above.
        if ((dirtyFlags & 0x3dL) != 0) {
            if (showPlaceholder) {
                heartRateDesc = "--";
            }
        } else {
            heartRateDesc = null;
        }
        // An abnormal signal replaces the computed color with the invalid-heart-rate color
        // resource.
        if ((dirtyFlags & 0x2dL) != 0) {
            if (signalAbnormal) {
                heartRateColor = getColorFromResource(valueText, com.torvolio.ecg.measure.MeasureResources.color.heart_rate_invalid);
            }
        } else {
            heartRateColor = 0;
        }

        // a heart rate below 25 or above 245 is shown as "--"
        boolean heartRateHigh = (dirtyFlags & 0x4000L) != 0 && heartRateValue > 245;
        // heartRateHigh can hold only when the low check failed (0x4000), so a value counts as out
        // of range at most once.
        if ((dirtyFlags & 0x100000L) != 0) {
            heartRateOutOfRange = heartRateLow ? true : heartRateHigh;
            if ((dirtyFlags & 0x100000L) != 0) {
                if (heartRateOutOfRange) {
                    dirtyFlags |= 0x80000L;
                } else {
                    dirtyFlags |= 0x40000L;
                }
            }
        }
        // The plain number is kept only for an in-range value (0x40000).
        String heartRateValueText = (dirtyFlags & 0x40000L) != 0 ? String.valueOf(heartRateValue) : null;
        if ((dirtyFlags & 0x100000L) != 0) {
            if (heartRateOutOfRange) {
                heartRateValueText = "--";
            }
        } else {
            heartRateValueText = null;
        }
        String displayedHeartRate = null;
        if ((dirtyFlags & 0x3dL) != 0) {
            // Trace: signal 0, left time 5, heart rate 72 gives "72"; heart rate 250 gives "--";
            // left time 0 gives "--" for any heart rate.
            displayedHeartRate = showPlaceholder ? "--" : heartRateValueText;
        }

        // Each view is written only when a bit it depends on is set, so unchanged views keep their
        // current content.
        if ((dirtyFlags & 0x3dL) != 0) {
            TextViewBindingAdapter.setText(this.heartRateText, displayedHeartRate);
            TextViewBindingAdapter.setText(this.valueText, heartRateDesc);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            TextViewBindingAdapter.setText(this.labelText, deviceLabel);
        }
        if ((dirtyFlags & 0x2dL) != 0) {
            this.valueText.setTextColor(heartRateColor);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            TextViewBindingAdapter.setText(this.unitText, leftTimeText);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            this.hintLayout.setVisibility(batteryVisibility);
        }
        // The included navigation binding rebinds in the same pass.
        executeBindingsOn(topNavigationBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        // True if this binding's own flags, checked under the lock, or the included navigation
        // binding have unapplied changes.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (topNavigationBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 32 is in every mask that executeBindings uses, so the next pass recomputes every
            // view; the assignment replaces any bits already pending.
            mDirtyFlags = 32L;
        }
        topNavigationBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public void setLeftTime(int leftTime) {
        // The value and bit 16 are both set before requestRebind, so the scheduled pass reads the
        // new left time.
        this.leftTime = leftTime;
        synchronized (this) {
            mDirtyFlags |= 16L;
        }
        notifyPropertyChanged(BR.leftTime);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable MeasureViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids match the updateRegistration slots in executeBindings: 0 signal quality, 1
        // battery received, 2 heart rate.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSignalQuality((ObservableInt) object, fieldId);
            case 1 :
                return onChangeViewModelReceivedBattery((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelHeartRate((ObservableInt) object, fieldId);
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same lifecycle owner, so both bindings observe under one
        // owner.
        topNavigationBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((MeasureViewModel) variable);
        }
        else if (BR.leftTime == variableId) {
            // The cast unboxes an Integer: null throws NullPointerException and a non-Integer
            // throws ClassCastException.
            setLeftTime((int) variable);
        }
        else {
            // Unknown ids are ignored and reported as false.
            variableSet = false;
        }
            return variableSet;
    }

    private EcgMeasureBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 3 matches the three observables; slots 3 and 7–18 go to the
        // parent's fields.
        super(bindingComponent, root, 3
                , (LinearLayout) bindings[16]
                , (CountDownProgress) bindings[17]
                , (EcgRealTimeView) bindings[8]
                , (TextView) bindings[9]
                , (ImageView) bindings[14]
                , (TextView) bindings[3]
                , (ConstraintLayout) bindings[12]
                , (LinearLayout) bindings[10]
                , (LinearLayout) bindings[11]
                , (TextView) bindings[15]
                , (ImageView) bindings[18]
                , (TextView) bindings[13]
                , (TextView) bindings[7]
        );
        // Everything starts dirty; invalidateAll at the end then sets the flags to 32 and requests
        // the first bind.
        this.mDirtyFlags = -1L;
        // Each view's layout binding tag is cleared once the view has been resolved into its slot.
        this.heartRateText.setTag(null);
        this.topNavigationBinding = (IncludeTopNavigationBinding) bindings[6];
        // Registers the include as a child, so it is bound together with this binding.
        setContainedBinding(this.topNavigationBinding);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.labelText = (TextView) bindings[1];
        this.labelText.setTag(null);
        this.valueText = (TextView) bindings[2];
        this.valueText.setTag(null);
        this.unitText = (TextView) bindings[4];
        this.unitText.setTag(null);
        this.hintLayout = (LinearLayout) bindings[5];
        this.hintLayout.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        invalidateAll();
    }
}
