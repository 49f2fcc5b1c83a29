/*
 * Fills an ECG measuring screen from a MeasureViewModel and a countdown value. It sets a
 * heart-rate number, a level text colored by rate or signal state, a capture label, the remaining
 * seconds, and a bottom row that appears once battery data has been received. Setters and
 * observable callbacks only OR bits into mDirtyFlags and request a rebind. executeBindings later
 * takes and clears those bits under a lock, reads each input once, renews listeners on the
 * observable fields it reaches, and writes only the views whose inputs changed. The included top
 * navigation binding is invalidated, given the lifecycle owner and executed along with this one.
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

import com.torvolio.ecg.measure.R;
import com.torvolio.ecg.measure.view.CountDownProgress;
import com.torvolio.view.EcgRealTimeView;

/**
 * Binds the ECG measurement layout to an MeasureViewModel and a countdown value. Bits 0x1 to
 * 0x20 of mDirtyFlags record which inputs changed. Higher bits are only ever set on the local copy
 * inside executeBindings, to record which branch each condition took.
 */
public class EcgMeasureBinding2 extends BaseMeasureBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewIdsToIndex;

    static {
        // There are nineteen binding slots. Slot 6 is the included top navigation layout inside
        // root slot 0, and slots 7 to 18 are views located by id through sViewIdsToIndex.
        sIncludes = new ViewDataBinding.IncludedLayouts(19);
        sIncludes.setIncludes(0,
                new String[]{"include_top_navigation"},
                new int[]{6},
                new int[]{com.torvolio.common.R.layout.include_top_navigation});
        // Maps view ids to slot numbers for mapBindings. The constructor casts each slot to a
        // fixed view type, so these numbers and the casts must agree.
        sViewIdsToIndex = new SparseIntArray();
        sViewIdsToIndex.put(R.id.tv_tip, 7);
        sViewIdsToIndex.put(R.id.ecg_view, 8);
        sViewIdsToIndex.put(R.id.tv_ecg_title, 9);
        sViewIdsToIndex.put(R.id.layout_heart_rate, 10);
        sViewIdsToIndex.put(R.id.layout_status, 11);
        sViewIdsToIndex.put(R.id.layout_content, 12);
        sViewIdsToIndex.put(R.id.tv_status, 13);
        sViewIdsToIndex.put(R.id.iv_battery, 14);
        sViewIdsToIndex.put(R.id.tv_battery, 15);
        sViewIdsToIndex.put(R.id.layout_count_down, 16);
        sViewIdsToIndex.put(R.id.count_down_progress, 17);
        sViewIdsToIndex.put(R.id.iv_device, 18);
    }

    @NonNull
    private final LinearLayout mRoot;
    @Nullable
    private final IncludeTopNavigationBinding mTopNavigation;
    @NonNull
    private final TextView mLabel;
    @NonNull
    private final TextView mValueText;
    @NonNull
    private final TextView mUnitText;
    @NonNull
    private final LinearLayout mBottomLayout;

    /* dirty flag mapping
        0x1L: viewModel.signalQuality
        0x2L: viewModel.batteryReceived
        0x4L: viewModel.heartRate
        0x8L: viewModel
        0x10L: leftTime
        0x20L: invalidate all
    */
    private long mDirtyFlags = -1L;

    public EcgMeasureBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 must equal the slot count given to IncludedLayouts. The largest index in
        // sViewIdsToIndex is 18, and 18 + 1 = 19.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewIdsToIndex));
    }

    private EcgMeasureBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable fields this binding can listen to. It matches local field
        // ids 0 to 2, which are used by updateRegistration and onFieldChange.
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
        // Tags placed on bound views for lookup are cleared once the views have been captured.
        this.heartRateText.setTag(null);
        this.mTopNavigation = (IncludeTopNavigationBinding) bindings[6];
        setContainedBinding(this.mTopNavigation);
        this.mRoot = (LinearLayout) bindings[0];
        this.mRoot.setTag(null);
        this.mLabel = (TextView) bindings[1];
        this.mLabel.setTag(null);
        this.mValueText = (TextView) bindings[2];
        this.mValueText.setTag(null);
        this.mUnitText = (TextView) bindings[4];
        this.mUnitText.setTag(null);
        this.mBottomLayout = (LinearLayout) bindings[5];
        this.mBottomLayout.setTag(null);
        setRootTag(root);
        // Sets the invalidate-all bit, so the first executeBindings writes every view.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work when any local bit is set, or when the nested navigation binding
        // has work of its own. Pending work in the include alone is therefore enough to trigger
        // execution.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mTopNavigation.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x20 instead of OR-ing it. 0x20 is part of every input mask tested in
            // executeBindings, so all outputs are recomputed regardless of earlier bits.
            mDirtyFlags = 0x20L;
        }
        mTopNavigation.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((MeasureViewModel) variable);
        } else if (BR.leftTime == variableId) {
            setLeftTime((Integer) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MeasureViewModel ViewModel) {
        // Bit 0x8 is in every view-model mask (0x2d, 0x2a, 0x28, 0x3d). Label, color, placeholder
        // and battery row are recomputed, and the signal-quality and battery listeners move to the
        // new model.
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration: 0 is signal quality, 1 is battery
        // received, 2 is heart rate. Returning true lets the framework schedule a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeSignalQuality((ObservableInt) object, fieldId);
            case 1:
                return onChangeReceivedBattery((ObservableBoolean) object, fieldId);
            case 2:
                return onChangeHeartRate((ObservableInt) object, fieldId);
        }
        return false;
    }

    private boolean onChangeSignalQuality(ObservableInt ViewModelSignalQuality, int fieldId) {
        // Only a whole-value change (BR._all) sets the bit. ObservableInt and ObservableBoolean
        // report set() under that id, so other ids are ignored.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeReceivedBattery(ObservableBoolean ViewModelReceivedBattery, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeHeartRate(ObservableInt ViewModelHeartRate, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLeftTime(int LeftTime) {
        // Bit 0x10 drives the countdown text and the placeholder decision, because both depend on
        // whether leftTime is zero.
        this.leftTime = LeftTime;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.leftTime);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner, so the included navigation binding observes with the same lifecycle
        // as this one.
        mTopNavigation.setLifecycleOwner(lifecycleOwner);

    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step. A change that arrives during this pass
        // sets new bits and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MeasureViewModel viewModel = this.viewModel;
        int leftTime = this.leftTime;
        boolean heartRateOutOfRange = false;
        ObservableInt viewModelSignalQuality;
        int viewModelSignalQualityGet;
        int viewModelReceivedBatteryVisibility;
        String viewModelIsCardDeviceText;
        boolean viewModelSignalQualityBooleanGet;

        // Each mask is the set of input bits an output depends on. For example, 0x2d is
        // invalidate-all, view model, heart rate and signal quality, which are the inputs of the
        // value text color. Bits above 0x20 are added locally to record branch choices.
        if ((dirtyFlags & 0x2fL) != 0) {
            if ((dirtyFlags & 0x2dL) != 0) {
                if (viewModel != null) {
                    viewModelSignalQuality = viewModel.signalQuality;
                } else {
                    viewModelSignalQuality = null;
                }
                // Registration is renewed each time, so the listener follows the current model's
                // field, or is dropped when the model is null. In that case quality reads as 0.
                updateRegistration(0, viewModelSignalQuality);
                if (viewModelSignalQuality != null) {
                    viewModelSignalQualityGet = viewModelSignalQuality.get();
                } else {
                    viewModelSignalQualityGet = 0;
                }
                // Any nonzero quality counts as true, which forces placeholders and the
                // invalid-signal color. 0x1000 (quality zero) later enables the rate-based color,
                // and 0x2000 marks the opposite.
                viewModelSignalQualityBooleanGet = viewModelSignalQualityGet != 0;
                if (viewModelSignalQualityBooleanGet) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            } else {
                viewModelSignalQualityGet = 0;
                viewModelSignalQualityBooleanGet = false;
                viewModelSignalQuality = null;
            }
            if ((dirtyFlags & 0x2aL) != 0) {
                ObservableBoolean viewModelReceivedBattery = null;
                if (viewModel != null) {
                    viewModelReceivedBattery = viewModel.batteryReceived;
                }
                updateRegistration(1, viewModelReceivedBattery);
                boolean viewModelReceivedBatteryBooleanGet = false;
                if (viewModelReceivedBattery != null) {
                    viewModelReceivedBatteryBooleanGet = viewModelReceivedBattery.get();
                }
                if (viewModelReceivedBatteryBooleanGet) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
                // The battery row is VISIBLE once batteryReceived is true, and GONE otherwise,
                // including when there is no view model.
                viewModelReceivedBatteryVisibility = viewModelReceivedBatteryBooleanGet ? View.VISIBLE : View.GONE;
            } else {
                viewModelReceivedBatteryVisibility = 0;
            }
            if ((dirtyFlags & 0x28L) != 0) {
                boolean viewModelIsCardDevice = false;
                if (viewModel != null) {
                    viewModelIsCardDevice = viewModel.isCardDevice;
                }
                if (viewModelIsCardDevice) {
                    dirtyFlags |= 0x800000L;
                } else {
                    dirtyFlags |= 0x400000L;
                }
                // isCardDevice is a plain field with no listener, so a change to it appears only
                // after setViewModel or invalidateAll. It selects the card-device capture string.
                viewModelIsCardDeviceText = this.mLabel.getResources().getString(
                        viewModelIsCardDevice ? R.string.m_text_capture_card : R.string.m_text_capture);
            } else {
                viewModelIsCardDeviceText = null;
            }
        } else {
            viewModelReceivedBatteryVisibility = 0;
            viewModelSignalQualityGet = 0;
            viewModelSignalQualityBooleanGet = false;
            viewModelSignalQuality = null;
            viewModelIsCardDeviceText = null;
        }

        boolean leftTimeIsZero;
        if ((dirtyFlags & 0x3dL) != 0) {
            // A leftTime of 0 means no countdown. 0x800 or 0x400 selects the unit text, and
            // 0x20000 or 0x10000 records whether signal quality must still be consulted for the
            // placeholder.
            leftTimeIsZero = leftTime == 0;
            if ((dirtyFlags & 0x30L) != 0) {
                if (leftTimeIsZero) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
            if ((dirtyFlags & 0x3dL) != 0) {
                if (leftTimeIsZero) {
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x10000L;
                }
            }
        } else {
            leftTimeIsZero = false;
        }

        String leftTimeText;
        if ((dirtyFlags & 0x400L) != 0) {
            // Formats the remaining seconds followed by a fixed suffix character. For example,
            // leftTime 12 gives "12" followed by that suffix.
            leftTimeText = String.format("%d\u79d2", Integer.valueOf(leftTime));
        } else {
            leftTimeText = null;
        }

        // With leftTime nonzero, the placeholder depends on signal quality. The field is therefore
        // fetched again in case the earlier block skipped it. For example, when only leftTime
        // changed (bit 0x10), 0x2f is clear but 0x3d is set.
        if ((dirtyFlags & 0x10000L) != 0) {
            if (viewModel != null) {
                viewModelSignalQuality = viewModel.signalQuality;
            }
            updateRegistration(0, viewModelSignalQuality);
            viewModelSignalQualityBooleanGet = (viewModelSignalQuality != null
                    ? viewModelSignalQuality.get() : viewModelSignalQualityGet) != 0;
            if ((dirtyFlags & 0x2dL) != 0) {
                dirtyFlags |= viewModelSignalQualityBooleanGet ? 0x2000L : 0x1000L;
            }
        }

        // Zero seconds shows "--" in the unit text. When the countdown bits are clear, the text is
        // discarded and the view is left as it was.
        if ((dirtyFlags & 0x30L) != 0) {
            if (leftTimeIsZero) {
                leftTimeText = "--";
            }
        } else {
            leftTimeText = null;
        }

        boolean showPlaceholder;
        if ((dirtyFlags & 0x3dL) != 0) {
            // Heart rate and level text become "--" while leftTime is 0 or signal quality is
            // nonzero. For example, leftTime 5 with quality 0 gives false, so the real values are
            // computed.
            showPlaceholder = leftTimeIsZero || viewModelSignalQualityBooleanGet;
            if (showPlaceholder) {
                dirtyFlags = dirtyFlags | 0x200L | 0x200000L;
            } else {
                dirtyFlags = dirtyFlags | 0x100L | 0x100000L;
            }
        } else {
            showPlaceholder = false;
        }

        int viewModelHeartRateGet;
        int valueTextColor;
        boolean heartRateTooLow;
        String heartRateLevelText;
        // The rate is read only when a branch needs it: color (0x1000), level text (0x100) or
        // range check (0x100000). With the placeholder showing and nonzero quality, none of these
        // bits is set, and the heart-rate listener is not renewed on that pass.
        if ((dirtyFlags & 0x101100L) != 0) {
            ObservableInt viewModelHeartRate;
            if (viewModel != null) {
                viewModelHeartRate = viewModel.heartRate;
            } else {
                viewModelHeartRate = null;
            }
            updateRegistration(2, viewModelHeartRate);
            if (viewModelHeartRate != null) {
                viewModelHeartRateGet = viewModelHeartRate.get();
            } else {
                viewModelHeartRateGet = 0;
            }
            // The rate-based color applies only when signal quality is zero. Otherwise the
            // invalid-signal color set below replaces it.
            valueTextColor = (dirtyFlags & 0x1000L) != 0
                    ? MeasureUtils.getHeartRateColor(getRoot().getContext(), viewModelHeartRateGet) : 0;
            if ((dirtyFlags & 0x100000L) != 0) {
                // The low bound is checked first. The upper bound is checked further down, and
                // only when 0x4000 says the rate is not too low.
                heartRateTooLow = viewModelHeartRateGet < 25;
                if (heartRateTooLow) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            } else {
                heartRateTooLow = false;
            }
            if ((dirtyFlags & 0x100L) != 0) {
                // Level text is derived from the rate only when no placeholder is shown (0x100).
                // Otherwise it is overwritten with "--" below.
                heartRateLevelText = MeasureUtils.getHeartRateDesc(getRoot().getContext(), viewModelHeartRateGet);
            } else {
                heartRateLevelText = null;
            }
        } else {
            viewModelHeartRateGet = 0;
            valueTextColor = 0;
            heartRateTooLow = false;
            heartRateLevelText = null;
        }

        if ((dirtyFlags & 0x3dL) != 0) {
            if (showPlaceholder) {
                heartRateLevelText = "--";
            }
        } else {
            heartRateLevelText = null;
        }

        if ((dirtyFlags & 0x2dL) != 0) {
            if (viewModelSignalQualityBooleanGet) {
                // Nonzero signal quality replaces any rate color with the invalid-signal color
                // resource.
                valueTextColor = getColorFromResource(this.mValueText, R.color.color_signal_invalid);
            }
        } else {
            valueTextColor = 0;
        }

        // heart rates below 25 or above 245 are shown as "--"
        boolean heartRateTooHigh = (dirtyFlags & 0x4000L) != 0 && viewModelHeartRateGet > 245;
        // Both range results collapse into 0x80000 (out of range) or 0x40000 (in range). This
        // decides whether the numeric text is built.
        if ((dirtyFlags & 0x100000L) != 0) {
            heartRateOutOfRange = heartRateTooLow || heartRateTooHigh;
            if (heartRateOutOfRange) {
                dirtyFlags |= 0x80000L;
            } else {
                dirtyFlags |= 0x40000L;
            }
        }

        // For example, rate 72 with no placeholder is neither below 25 nor above 245, so 0x40000
        // is set and the text is "72". Rate 250 sets 0x80000 and gives "--".
        String heartRateText = (dirtyFlags & 0x40000L) != 0 ? String.valueOf(viewModelHeartRateGet) : null;
        if ((dirtyFlags & 0x100000L) != 0) {
            if (heartRateOutOfRange) {
                heartRateText = "--";
            }
        } else {
            heartRateText = null;
        }

        // The placeholder takes priority over the range result, so even a valid rate shows "--"
        // while leftTime is 0 or signal quality is nonzero.
        String displayedHeartRate = (dirtyFlags & 0x3dL) != 0 ? (showPlaceholder ? "--" : heartRateText) : null;
        if ((dirtyFlags & 0x3dL) != 0) {
            TextViewBindingAdapter.setText(this.heartRateText, displayedHeartRate);
            TextViewBindingAdapter.setText(this.mValueText, heartRateLevelText);
        }
        // The label is written only when the view model or invalidate-all bit is set, because
        // isCardDevice has no change listener.
        if ((dirtyFlags & 0x28L) != 0) {
            TextViewBindingAdapter.setText(this.mLabel, viewModelIsCardDeviceText);
        }
        if ((dirtyFlags & 0x2dL) != 0) {
            this.mValueText.setTextColor(valueTextColor);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            TextViewBindingAdapter.setText(this.mUnitText, leftTimeText);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            this.mBottomLayout.setVisibility(viewModelReceivedBatteryVisibility);
        }
        // Runs the included navigation binding's pending work after this layout's own views have
        // been written.
        executeBindingsOn(mTopNavigation);
    }
}
