/*
 * Binds the measure dialog layout: a FrameLayout root holding two included sub-bindings and eight
 * MeasureDialogView children. mapBindings fills an 11-slot array, which the constructor hands to
 * the parent in its field order. mDirtyFlags records which parts need rebinding. A change reported
 * by either include sets a flag, and executeBindings clears the flags and rebinds both includes.
 * Invalidation, the lifecycle owner and pending checks are passed on to those includes.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.ixlevia.baseapp.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.torvolio.common.bean.BindType;
import com.torvolio.ecg.measure.R;
import com.torvolio.ecg.measure.view.MeasureDialogView;

public class MeasureDialogBinding2 extends MeasureDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0, the root, includes layout_count_down in slot 1 and layout_connecting in slot 2;
        // the id table puts the views with ids in slots 3 to 10, for 11 slots in all.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(0,
            new String[]{"layout_count_down", "layout_connecting"},
            new int[]{1, 2},
            new int[]{R.layout.layout_count_down, R.layout.layout_connecting});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.measure_dialog_3, 3);
        sViewsWithIds.put(R.id.measure_dialog_4, 4);
        sViewsWithIds.put(R.id.measure_dialog_5, 5);
        sViewsWithIds.put(R.id.measure_dialog_6, 6);
        sViewsWithIds.put(R.id.measure_dialog_7, 7);
        sViewsWithIds.put(R.id.measure_dialog_8, 8);
        sViewsWithIds.put(R.id.measure_dialog_9, 9);
        sViewsWithIds.put(R.id.measure_dialog_10, 10);
    }

    /**
     * Bit 0x1 marks the count-down include as changed and 0x2 the connecting include;
     * invalidateAll sets 0x8. Starting at -1 keeps every bit set, so bindings count as pending
     * until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public MeasureDialogBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private MeasureDialogBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 2 gives the local field ids 0 and 1, which onFieldChange maps to the two
        // includes.
        super(bindingComponent, root, 2,
            (MeasureDialogView) bindings[7]
            , (MeasureDialogView) bindings[9]
            , (LayoutConnectingBinding) bindings[2]
            , (FrameLayout) bindings[0]
            , (BaseDataBinding) bindings[1]
            , (MeasureDialogView) bindings[6]
            , (MeasureDialogView) bindings[5]
            , (MeasureDialogView) bindings[8]
            , (MeasureDialogView) bindings[4]
            , (MeasureDialogView) bindings[10]
            , (MeasureDialogView) bindings[3]
            );
        // Registers each include with this binding and clears the root's tag before tagging the
        // root; invalidateAll then marks this binding and both includes dirty and requests a
        // rebind.
        setContainedBinding(this.connectingLayout);
        this.content.setTag(null);
        setContainedBinding(this.countDownLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags rather than OR-ing them, so any include bits set earlier are
            // dropped here.
            mDirtyFlags = 0x8L;
        }
        countDownLayout.invalidateAll();
        connectingLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (countDownLayout.hasPendingBindings()) {
            return true;
        }
        if (connectingLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.bindType is accepted; any other id returns false, which tells the caller the
        // variable was not applied.
        if (BR.bindType == variableId) {
            setBindType((BindType) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBindType(@Nullable BindType BindType) {
        this.bindType = BindType;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        countDownLayout.setLifecycleOwner(lifecycleOwner);
        connectingLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onCountDownLayoutChanged((BaseDataBinding) object, fieldId);
            case 1 :
                return onConnectingLayoutChanged((CloseButtonBinding) object, fieldId);
        }
        return false;
    }
    private boolean onCountDownLayoutChanged(BaseDataBinding CountDownLayout, int fieldId) {
        // Only a BR._all change sets the flag and returns true; any other field id returns false.
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onConnectingLayoutChanged(CloseButtonBinding ConnectingLayout, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Flags are cleared under the lock before rebinding, so a change reported during
            // executeBindingsOn sets fresh bits for the next pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(countDownLayout);
        executeBindingsOn(connectingLayout);
    }
}
