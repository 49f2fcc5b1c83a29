/*
 * Binds a report detail screen to a ReportDetailViewModel. It sets the tag flow layout's
 * visibility from isFillSymptom, the memo view's text and visibility from memo, and three text
 * views from the normal report detail bean, and it also drives two included layouts. Setters and
 * observable callbacks only set bits in mDirtyFlags and request a rebind. executeBindings then
 * takes and clears those bits, recomputes only the groups whose bits are set, writes the views,
 * and finally runs the included bindings. Every read and write of mDirtyFlags happens inside
 * synchronized(this).
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.ixlevia.baseapp.BR;
import com.torvolio.common.view.FoldTextView;
import com.torvolio.report.bean.NormalReportDetailBean;
import com.ixlevia.baseapp.ui.view.ParallaxScrollView;
import com.ixlevia.baseapp.ui.view.flowlayout.TagFlowLayout;

public class ActivityNormalReportDetailSw320Binding extends NormalReportDetailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Thirteen slots are used: 0–6 are views tagged in the layout, 7 and 8 hold the include
        // bindings, and 9–12 are views found by id. The count must match the 13 passed to
        // mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        // The include attached under slot 0 (the root) is stored in slot 7.
        sIncludes.setIncludes(0,
            new String[] {"include_top_navigation"},
            new int[] {7},
            new int[] {com.torvolio.report.AppResources.layout.include_top_navigation});
        // The include attached under slot 1 (the LinearLayout) is stored in slot 8.
        sIncludes.setIncludes(1,
            new String[] {"report_head_layout"},
            new int[] {8},
            new int[] {com.torvolio.report.AppResources.layout.report_head_layout});
        // Maps view ids to slots 9–12, which the constructor passes to super as plain views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.torvolio.report.AppResources.id.parallax_scroll_view, 9);
        sViewsWithIds.put(com.torvolio.report.AppResources.id.text_view, 10);
        sViewsWithIds.put(com.torvolio.report.AppResources.id.linear_layout, 11);
        sViewsWithIds.put(com.torvolio.report.AppResources.id.image_view, 12);
    }
    /**
     * Bit meanings: 0x1 top navigation include, 0x2 isFillSymptom, 0x4 report head include, 0x8
     * memo, 0x10 normalReportDetail, 0x40 view model replaced, 0x80 invalidate all. Bits
     * 0x100–0x2000 only record which branch executeBindings took.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final TextView mboundView10;
    @NonNull
    private final TextView mboundView4;
    @NonNull
    private final TextView mboundView5;

    public ActivityNormalReportDetailSw320Binding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityNormalReportDetailSw320Binding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of observable slots, local ids 0–4, which matches the cases handled
        // in onFieldChange.
        super(bindingComponent, root, 5
            , (TextView) bindings[10]
            , (ImageView) bindings[12]
            , (ReportHeadLayoutBinding) bindings[8]
            , (TagFlowLayout) bindings[2]
            , (ParallaxScrollView) bindings[9]
            , (IncludeTopNavigationBinding) bindings[7]
            , (LinearLayout) bindings[11]
            , (FoldTextView) bindings[3]
            );
        // Ties the included binding to this one, so that its rebind requests go through this
        // binding.
        setContainedBinding(this.idReportHeadContainer);
        // Clears the binding tag left on the view after mapping, which frees the tag for other
        // use.
        this.tagFlowLayout.setTag(null);
        setContainedBinding(this.idTopNavigation);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (TextView) bindings[4];
        this.mboundView10.setTag(null);
        this.mboundView4 = (TextView) bindings[5];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TextView) bindings[6];
        this.mboundView5.setTag(null);
        this.memoView.setTag(null);
        setRootTag(root);
        // Sets 0x80, so the first executeBindings pass computes every group.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough because 0x80 is in every group mask that
                // executeBindings tests.
                mDirtyFlags = 0x80L;
        }
        // The includes are invalidated as well, so they also redraw everything on the next pass.
        idTopNavigation.invalidateAll();
        idReportHeadContainer.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (idTopNavigation.hasPendingBindings()) {
            return true;
        }
        if (idReportHeadContainer.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.normal == variableId) {
            setNormal((Boolean) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((ReportDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setNormal(boolean Normal) {
        this.normal = Normal;
    }
    @Override
    public void setViewModel(@Nullable ReportDetailViewModel ViewModel) {
        // A null view model is allowed, and every group then falls back to its empty defaults.
        // 0x40 is in all three group masks, so swapping the model recomputes every view.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Passes the same owner to both includes so their observers follow one lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        this.idTopNavigation.setLifecycleOwner(lifecycleOwner);
        this.idReportHeadContainer.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids 1, 3 and 4 are registered by the updateRegistration calls in executeBindings.
        // Ids 0 and 2 belong to the includes.
        switch (localFieldId) {
            case 0 :
                return onChangeTopNavigation((IncludeTopNavigationBinding) object, fieldId);
            case 1 :
                return onChangeViewModelIsFillSymptom((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeReportHead((ReportHeadLayoutBinding) object, fieldId);
            case 3 :
                return onChangeViewModelMemo((ObservableField<String>) object, fieldId);
            case 4 :
                return onChangeViewModelReportDetail((ObservableField<NormalReportDetailBean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTopNavigation(IncludeTopNavigationBinding IdTopNavigation, int fieldId) {
        // Only BR._all marks the bit. Any other field id sets nothing and returns false, while
        // true lets the base class schedule a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsFillSymptom(ObservableBoolean ViewModelIsFillSymptom, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeReportHead(ReportHeadLayoutBinding IdReportHeadContainer, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMemo(ObservableField<String> ViewModelMemo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelReportDetail(ObservableField<NormalReportDetailBean> ViewModelNormalReportDetail, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        ReportDetailViewModel viewModel = this.viewModel;
        int fillSymptomVisibility;
        String memo;
        NormalReportDetailBean reportDetail;
        String heartRateText;
        boolean rhythmInvalid;
        String averageHeartRateText;
        int memoVisibility;
        // 0xda is 0x80|0x40|0x10|0x8|0x2, meaning at least one of the three view groups needs
        // work.
        if ((dirtyFlags & 0xdaL) != 0L) {
            // 0xc2 selects the fill-symptom group: invalidate all, new view model, or
            // isFillSymptom changed.
            long fillSymptomDirty = dirtyFlags & 0xc2L;
            // The memo stays hidden unless a non-empty memo is found below.
            memoVisibility = View.GONE;
            if (fillSymptomDirty != 0L) {
                ObservableBoolean isFillSymptom;
                if (viewModel != null) {
                    isFillSymptom = viewModel.isFillSymptom;
                } else {
                    isFillSymptom = null;
                }
                // Re-points the slot 1 listener at the current observable, or at null when there
                // is no view model.
                updateRegistration(1, isFillSymptom);
                boolean fillSymptom;
                if (isFillSymptom != null) {
                    fillSymptom = isFillSymptom.get();
                } else {
                    fillSymptom = false;
                }
                dirtyFlags |= fillSymptom ? 0x200L : 0x100L;
                if (!fillSymptom) {
                    // With no view model or a false value the tag flow layout is hidden. For
                    // example, a null viewModel gives fillSymptom false and therefore GONE.
                    fillSymptomVisibility = View.GONE;
                } else {
                    fillSymptomVisibility = View.VISIBLE;
                }
            } else {
                // This value is never applied, because the view is written only under the same
                // 0xc2 mask.
                fillSymptomVisibility = View.VISIBLE;
            }
            long memoDirty = dirtyFlags & 0xc8L;
            if (memoDirty != 0L) {
                ObservableField<String> memoField;
                if (viewModel != null) {
                    memoField = viewModel.memo;
                } else {
                    memoField = null;
                }
                updateRegistration(3, memoField);
                if (memoField != null) {
                    memo = memoField.get();
                } else {
                    memo = null;
                }
                // Both null and an empty string count as no memo and keep the view GONE.
                boolean hasMemo = !TextUtils.isEmpty(memo);
                dirtyFlags |= hasMemo ? 0x800L : 0x400L;
                if (hasMemo) {
                    memoVisibility = View.VISIBLE;
                }
            } else {
                memo = null;
                memoVisibility = View.VISIBLE;
            }
            long detailDirty = dirtyFlags & 0xd0L;
            if (detailDirty != 0L) {
                ObservableField<NormalReportDetailBean> normalReportDetail;
                if (viewModel != null) {
                    normalReportDetail = viewModel.normalReportDetail;
                } else {
                    normalReportDetail = null;
                }
                updateRegistration(4, normalReportDetail);
                if (normalReportDetail != null) {
                    reportDetail = normalReportDetail.get();
                } else {
                    reportDetail = null;
                }
                String classifyResult;
                int algorithmResult;
                int heartRate;
                // A missing bean sends null, 0 and 0 to ReportClassifyUtils.
                if (reportDetail != null) {
                    classifyResult = reportDetail.getClassifyResult();
                    algorithmResult = reportDetail.getAlgorithmResult();
                    heartRate = reportDetail.getHeartRate();
                } else {
                    classifyResult = null;
                    heartRate = 0;
                    algorithmResult = 0;
                }
                boolean rhythmValid = ReportClassifyUtils.isRhythmValid(algorithmResult, classifyResult);
                heartRateText = ReportClassifyUtils.formatValidHeartRate(heartRate, algorithmResult, classifyResult);
                rhythmInvalid = !rhythmValid;
                // The average text is a fixed label ending in a colon and three spaces, then the
                // formatted heart rate.
                String averageHeartRateLabel = "\u5e73\u5747\u5fc3\u7387:   " + heartRateText;
                if (rhythmInvalid) {
                    // 0x1000 marks a valid rhythm and gates the heart pace formatting below.
                    // 0x2000 marks an invalid one.
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
                // The unit is appended with no space before it.
                averageHeartRateText = averageHeartRateLabel + "bpm";
            } else {
                reportDetail = null;
                averageHeartRateText = null;
                heartRateText = null;
                rhythmInvalid = false;
            }
        } else {
            reportDetail = null;
            memo = null;
            averageHeartRateText = null;
            heartRateText = null;
            fillSymptomVisibility = View.VISIBLE;
            rhythmInvalid = false;
            memoVisibility = View.VISIBLE;
        }
        // the heart pace is only formatted when the rhythm is valid
        String heartPaceText = (dirtyFlags & 0x1000L) != 0L
                ? ReportClassifyUtils.getHeartPaceText(reportDetail != null ? reportDetail.getHeartPace() : 0) : null;
        // 0xd0 selects the detail group: invalidate all, new view model, or normalReportDetail
        // changed.
        long detailChanged = 0xd0L & dirtyFlags;
        // An invalid rhythm shows "--". A valid one shows the formatted pace. When the group is
        // not dirty the value is null and no view is written.
        String heartPaceDisplay = detailChanged != 0L ? (rhythmInvalid ? "--" : heartPaceText) : null;
        if ((0xc2L & dirtyFlags) != 0L) {
            // Visibility is written only when the fill-symptom group was recomputed.
            this.tagFlowLayout.setVisibility(fillSymptomVisibility);
        }
        if (detailChanged != 0L) {
            // Slot 4 gets the heart rate, slot 5 the pace or "--", and slot 6 the average text.
            TextViewBindingAdapter.setText(this.mboundView10, heartRateText);
            TextViewBindingAdapter.setText(this.mboundView4, heartPaceDisplay);
            TextViewBindingAdapter.setText(this.mboundView5, averageHeartRateText);
        }
        if ((dirtyFlags & 0xc8L) != 0L) {
            // The text is set even when the view is hidden, so an empty memo clears any old text.
            TextViewBindingAdapter.setText(this.memoView, memo);
            this.memoView.setVisibility(memoVisibility);
        }
        // The includes run their own pending bindings after this binding's views are written.
        executeBindingsOn(idTopNavigation);
        executeBindingsOn(idReportHeadContainer);
    }
}
