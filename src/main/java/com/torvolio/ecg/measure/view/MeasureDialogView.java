/*
 * Builds a dialog panel from an inflated layout: a content text, a title icon and subtitle, a
 * close button and a row of confirm and cancel buttons. The constructor reads the panel's flags
 * and labels from XML attributes. setupViews then applies them to the child views and wires each
 * button's click to the matching MeasureListener method through NoDoubleClickListener. Each
 * setShow setter changes one flag and reruns setupViews, while setContent and setTitleVisible
 * touch only their own views.
 */
package com.torvolio.ecg.measure.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvolio.ecg.measure.MeasureResources;
import com.torvolio.ecg.pdf.buildconfig.ScreenUtils;
import com.ixlevia.baseapp.binding.BindingAdapter;
import com.ixlevia.baseapp.utils.NoDoubleClickListener;

public class MeasureDialogView extends FrameLayout {
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
    private String content;
    private boolean showConfirm;
    private boolean showCancel;
    private boolean showClose;
    private MeasureListener measureListener;
    /**
     * Read once in the constructor; centered, confirmText and cancelText have no setters.
     */
    private final boolean centered;
    private final String confirmText;
    private final String cancelText;

    public MeasureDialogView(Context context) {
        this(context, null);
    }

    public MeasureDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeasureDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(MeasureResources.LayoutIds.view_measure_dialog, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, MeasureResources.Styleable.MeasureDialogView, defStyleAttr, 0);
        // Both action buttons default to hidden, while the close button and centred content
        // default to on.
        showConfirm = typedArray.getBoolean(MeasureResources.Styleable.MeasureDialogView_showConfirm, false);
        showCancel = typedArray.getBoolean(MeasureResources.Styleable.MeasureDialogView_showCancel, false);
        showClose = typedArray.getBoolean(MeasureResources.Styleable.MeasureDialogView_showClose, true);
        content = typedArray.getString(MeasureResources.Styleable.MeasureDialogView_content);
        // getString returns null when the attribute is absent, and setupViews then keeps the
        // layout's own button label.
        confirmText = typedArray.getString(MeasureResources.Styleable.MeasureDialogView_confirmText);
        cancelText = typedArray.getString(MeasureResources.Styleable.MeasureDialogView_cancelText);
        centered = typedArray.getBoolean(MeasureResources.Styleable.MeasureDialogView_centered, true);
        typedArray.recycle();
        setupViews();
    }

    private void setupViews() {

        // titleView is bound to the content text view, and the header text is subtitleView.
        titleView = findViewById(MeasureResources.ViewIds.dialog_content);


        LinearLayout contentLayout = findViewById(MeasureResources.ViewIds.content_layout);
        LinearLayout buttonLayout = findViewById(MeasureResources.ViewIds.button_layout);
        TextView confirmView = findViewById(MeasureResources.ViewIds.confirm_button);
        TextView cancelView = findViewById(MeasureResources.ViewIds.cancel_button);
        View closeView = findViewById(MeasureResources.ViewIds.close_button);
        subtitleView = findViewById(MeasureResources.ViewIds.title_text);
        iconView = findViewById(MeasureResources.ViewIds.title_icon);
        titleView.setText(content);
        // centered chooses centre or left alignment for the content text only.
        titleView.setGravity(centered ? Gravity.CENTER : Gravity.LEFT);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }

        BindingAdapter.setVisible(closeView, showClose);
        // Showing either button also shows the button row and removes the content's top padding.
        if (showConfirm || showCancel) {
            buttonLayout.setVisibility(VISIBLE);
            BindingAdapter.setPadding(contentLayout, 0, 0, 0, 0);
        } else {
            // no buttons: push the content down instead
            BindingAdapter.setPadding(contentLayout, 0, ScreenUtils.dp(60), 0, 0);
        }

        // Each listener reads measureListener at click time, so setOnMeasureListener works whether
        // it is called before or after a setter reruns setupViews.
        confirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                if (null != measureListener) {
                    measureListener.onConfirm();
                }

            }
        });
        cancelView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                if (null != measureListener) {
                    measureListener.onCancel();
                }

            }
        });
        closeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                if (null != measureListener) {
                    measureListener.onClose();
                }

            }
        });
        // Together with the blocks below, these cover every confirm and cancel combination. One
        // button leaves only that button visible, both show both, and neither hides the whole row.
        if (showConfirm && !showCancel) {
            confirmView.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.GONE);
        }
        if (!showConfirm && showCancel) {
            cancelView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.GONE);
        }

        if (!showConfirm && !showCancel) {
            buttonLayout.setVisibility(View.GONE);
        }
        if (showConfirm && showCancel) {
            confirmView.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.VISIBLE);
        }

        if (!showConfirm && !showCancel && !showClose) {
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The icon and subtitle always change together. setupViews never touches them, so their layout
     * visibility holds until this is called.
     */
    public void setTitleVisible(boolean visible) {
        if (visible) {
            iconView.setVisibility(VISIBLE);
            subtitleView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
            subtitleView.setVisibility(GONE);
        }
    }


    /**
     * Updates the stored text and the view directly, without rerunning setupViews.
     */
    public void setContent(String content) {
        this.content = content;
        titleView.setText(content);
    }

    /**
     * The rerun also reapplies the content, labels, padding and click listeners from the current
     * fields.
     */
    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
        setupViews();
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
        setupViews();
    }

    public void setShowConfirm(boolean showConfirm) {
        this.showConfirm = showConfirm;
        setupViews();
    }

    public void setOnMeasureListener(MeasureListener measureListener) {
        this.measureListener = measureListener;
    }

    /**
     * onConfirm and onCancel come from the button row, and onClose from the close button. The
     * panel itself never hides or dismisses anything.
     */
    public interface MeasureListener {
        void onConfirm();

        void onCancel();

        void onClose();
    }
}
