/*
 * Binds a measurement layout to a MeasureViewModel and shows the card container only while the
 * view model's batteryReceived flag is true. Setters and the observable callback OR bits into
 * dirtyFlags under the object lock and then ask for a rebind. The bits are 0x1 for a battery flag
 * change, 0x4 for a replaced view model and 0x8 for a full invalidate. executeBindings swaps the
 * flags for zero, re-registers the observable, applies the visibility and then runs the included
 * top navigation binding. That included binding also takes part in invalidation, pending-work
 * checks and the lifecycle owner.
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
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.torvolio.common.ResourceIds;
import com.torvolio.ecg.measure.MeasureResources;

public class EcgMeasureBinding3 extends DataBindingBase {

    @Nullable
    private static final IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray VIEWS_WITH_IDS;

    static {
        // Eight binding slots: slot 0 is the root container, which includes the top navigation
        // layout into slot 2, and slot 1 is the card container.
        INCLUDES = new IncludedLayouts(
                8);
        INCLUDES.setIncludes(
                0,
                new String[]{"include_top_navigation"},
                new int[]{2},
                new int[]{ResourceIds.Layout2.include_top_navigation});
        // Maps the measure view ids to slots 3 to 7, so mapBindings places those views where the
        // constructor's casts expect them.
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(MeasureResources.Id.measure_icon, 3);
        VIEWS_WITH_IDS.put(MeasureResources.Id.measure_layout, 4);
        VIEWS_WITH_IDS.put(MeasureResources.Id.measure_text, 5);
        VIEWS_WITH_IDS.put(MeasureResources.Id.measure_image, 6);
        VIEWS_WITH_IDS.put(MeasureResources.Id.measure_indicator, 7);
    }

    @NonNull
    private final LinearLayout cardContainer;
    @NonNull
    private final LinearLayout container;
    /**
     * Pending-work bit set: 0x1 battery flag, 0x4 view model, 0x8 invalidate-all; the
     * constructor's invalidateAll replaces the initial all-ones value with 0x8.
     */
    private long dirtyFlags = -1L;
    @Nullable
    private final IncludeTopNavigationBinding topNavigation;

    public EcgMeasureBinding3(
            @Nullable final DataBindingComponent bindingComponent,
            @NonNull final View rootView) {
        this(
                bindingComponent,
                rootView,
                DataBindingBase.mapBindings(
                        bindingComponent,
                        rootView, 8,
                        INCLUDES,
                        VIEWS_WITH_IDS));
    }

    private EcgMeasureBinding3(
            final DataBindingComponent bindingComponent,
            final View rootView,
            final Object[] bindings) {
        // Slot indices here must match INCLUDES and VIEWS_WITH_IDS; e.g. measure_text was mapped
        // to slot 5, so bindings[5] is cast to TextView.
        super(
                bindingComponent,
                rootView,
                1,
                (ImageView) bindings[3],
                (TextView) bindings[5],
                (ImageView) bindings[6],
                (LinearLayout) bindings[4],
                (ImageView) bindings[7]);
        this.topNavigation = (IncludeTopNavigationBinding) bindings[2];
        // Makes this binding the container of the navigation binding, so rebind requests from the
        // included layout go through this one.
        setContainedBinding(this.topNavigation);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.cardContainer = (LinearLayout) bindings[1];
        this.cardContainer.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(rootView);
        // Bit 0x8 falls inside the 0xD mask, so the first pass sets card visibility even before a
        // view model is set; with no view model the flag reads false and the card is hidden.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(
            final int localFieldId,
            final Object object,
            final int fieldId) {
        // Slot 0 is the only observable registered (in executeBindings), so any other local id
        // reports no change.
        switch (localFieldId) {
            case 0:
                return onReceivedBatteryChanged((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    /**
     * Only a whole-object change (BR._all) marks bit 0x1. Any other field id is ignored
     * and reports no change.
     */
    private boolean onReceivedBatteryChanged(final ObservableBoolean receivedBattery, final int fieldId) {
        boolean _true = false;
        if (fieldId == BR._all) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            _true = true;
        }
        return _true;
    }

    @Override
    protected void executeBindings() {
        boolean receivedBatteryGet = false;
        long dirtyFlag = 0;
        synchronized (this) {
            // Copy and clear under the same lock the setters use, so bits set during this pass are
            // kept for the next one instead of being lost.
            dirtyFlag = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final MeasureViewModel viewModel = this.viewModel;
        int visibility = 0;
        // 0xD covers bits 0x1, 0x4 and 0x8, so a battery change, a new view model or invalidateAll
        // all recompute the card visibility.
        final long dirtyFlagAND = dirtyFlag & 0xDL;
        if (dirtyFlagAND != 0L) {
            final ObservableBoolean observableBoolean =
                    viewModel != null ? viewModel.batteryReceived : null;
            // Re-registering on every pass moves the listener to the current view model's flag, or
            // drops it when the view model is null.
            updateRegistration(0, observableBoolean);
            if (observableBoolean != null) {
                receivedBatteryGet = observableBoolean.get();
            }
            if (dirtyFlagAND != 0L) {
                if (receivedBatteryGet) {
                    dirtyFlag |= 0x20L;
                } else {
                    dirtyFlag |= 0x10L;
                }
            }
            // visibility starts at 0, which is View.VISIBLE; e.g. batteryReceived true leaves the
            // card visible, while false or a missing view model hides it with GONE.
            if (!receivedBatteryGet) {
                visibility = View.GONE;
            }
        }
        if ((dirtyFlag & 0xDL) != 0L) {
            this.cardContainer.setVisibility(visibility);
        }
        // Runs the navigation binding's pending work on every pass, even when none of this
        // binding's flags were set.
        ViewDataBinding.executeBindingsOn(this.topNavigation);
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending work in either this binding or the included navigation binding counts as
        // pending.
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        if (this.topNavigation.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment rather than OR, because a full invalidate covers any partial bits
            // already set.
            this.dirtyFlags = 0x8L;
        }
        this.topNavigation.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(
            final int variableId,
            @Nullable
            final Object variable) {
        boolean variableSet = true;
        if (BR.isCard == variableId) {
            // The Boolean is unboxed, so passing null for isCard throws NullPointerException.
            this.setIsCard((Boolean) variable);
        } else if (BR.viewModel == variableId) {
            this.setViewModel((MeasureViewModel) variable);
        } else {
            // Unknown ids return false so the caller knows this layout has no such variable.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setIsCard(
            final boolean isCard) {
        // Only stores the value; no dirty bit or rebind follows, and executeBindings does not read
        // it.
        this.isCard = isCard;
    }

    @Override
    public void setViewModel(
            @Nullable
            final MeasureViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x4 makes the next pass re-read batteryReceived from the new view model.
            this.dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(
            @Nullable
            final LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the included navigation layout observes the same lifecycle as this one.
        this.topNavigation.setLifecycleOwner(lifecycleOwner);
    }
}
