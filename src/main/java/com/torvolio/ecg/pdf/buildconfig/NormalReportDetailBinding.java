/*
 * An abstract data-binding class for the report detail screen that holds final references to the
 * layout's views, each set once in the constructor. It also holds two bindable variables, the view
 * model and the normal flag, whose setters a concrete subclass implements.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixlevia.baseapp.ui.view.ParallaxScrollView;
import com.ixlevia.baseapp.ui.view.flowlayout.TagFlowLayout;
import com.torvolio.common.view.FoldTextView;

/**
 * Binding of the report detail screen (activity_normal_report_detail): its views, with the view
 * model and whether the result is normal as variables.
 */
public abstract class NormalReportDetailBinding extends ViewDataBinding {
    public final TextView textView;
    public final ImageView imageView;
    /**
     * A nested binding of an included layout rather than a single view, so the report header's own
     * views are reached through it.
     */
    public final ReportHeadLayoutBinding idReportHeadContainer;
    public final TagFlowLayout tagFlowLayout;
    public final ParallaxScrollView parallaxScrollView;
    /**
     * Also a nested binding, for the included top navigation bar.
     */
    public final IncludeTopNavigationBinding idTopNavigation;
    public final LinearLayout linearLayout;
    public final FoldTextView memoView;

    /**
     * Marked bindable so data binding can treat viewModel as an observable property and rebind the
     * views that read it.
     */
    @Bindable
    protected ReportDetailViewModel viewModel;
    @Bindable
    protected boolean normal;

    protected NormalReportDetailBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            TextView textView, ImageView imageView, ReportHeadLayoutBinding idReportHeadContainer,
            TagFlowLayout tagFlowLayout, ParallaxScrollView parallaxScrollView,
            IncludeTopNavigationBinding idTopNavigation, LinearLayout linearLayout, FoldTextView memoView) {
        // localFieldCount is the number of observable fields this binding tracks, passed straight
        // to ViewDataBinding.
        super(bindingComponent, root, localFieldCount);
        this.textView = textView;
        this.imageView = imageView;
        this.idReportHeadContainer = idReportHeadContainer;
        this.tagFlowLayout = tagFlowLayout;
        this.parallaxScrollView = parallaxScrollView;
        this.idTopNavigation = idTopNavigation;
        this.linearLayout = linearLayout;
        this.memoView = memoView;
    }

    /**
     * Implemented by a concrete subclass, which receives the normal flag to show.
     */
    public abstract void setNormal(boolean normal);

    /**
     * Implemented by a concrete subclass; the annotation allows null, so an implementation must
     * accept a missing view model.
     */
    public abstract void setViewModel(@Nullable ReportDetailViewModel viewModel);
}
