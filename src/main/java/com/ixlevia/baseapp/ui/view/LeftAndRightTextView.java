/*
 * Row of three EllipsizeTextView children (left, right and second right), each with its own text,
 * color, size and length limit from XML attributes or data binding. The constructor inflates
 * layout_left_and_right_text, reads attributes in which the right-hand colors and sizes fall back
 * to the left's values, and applies them. Text setters skip values equal to the current full text,
 * and the AttrChanged setters watch each child's inner TextView so two-way binding reads back
 * through the matching getter. Padding setters pass their values to the project's
 * BindingAdapter.setMargin.
 */
package com.ixlevia.baseapp.ui.view;

import android.text.TextUtils;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BindingMethod;
import androidx.databinding.BindingMethods;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.InverseBindingMethod;
import androidx.databinding.InverseBindingMethods;

import com.ixlevia.baseapp.R;
import com.ixlevia.baseapp.binding.BindingAdapter;

/**
 * Size attributes map to the Px setters, so bound sizes are taken as pixels; the three AttrChanged
 * attributes supply the listeners that two-way binding needs.
 */
@BindingMethods(value = {
        @BindingMethod(attribute = "wms_left_text", method = "setLeftText", type = LeftAndRightTextView.class),
        @BindingMethod(attribute = "wms_left_text_color", method = "setLeftTextColor", type = LeftAndRightTextView.class),
        @BindingMethod(attribute = "wms_left_text_size", method = "setLeftTextSizePx", type = LeftAndRightTextView.class),
        @BindingMethod(attribute = "wms_right_text", method = "setRightText", type = LeftAndRightTextView.class),
        @BindingMethod(attribute = "wms_right_text_color", method = "setRightTextColor", type = LeftAndRightTextView.class),
        @BindingMethod(attribute = "wms_right_text_size", method = "setRightTextSizePx", type = LeftAndRightTextView.class),
        @BindingMethod(attribute = "wms_right_second_text", method = "setRightSecondText", type = LeftAndRightTextView.class),
        @BindingMethod(attribute = "wms_right_second_text_color", method = "setRightSecondTextColor", type = LeftAndRightTextView.class),
        @BindingMethod(attribute = "wms_right_second_text_size", method = "setRightSecondTextSizePx", type = LeftAndRightTextView.class),
        @BindingMethod(attribute = "wms_text_padding", method = "setTextPadding", type = LeftAndRightTextView.class),
        @BindingMethod(attribute = "wms_second_text_padding", method = "setSecondTextPadding", type = LeftAndRightTextView.class),
        @BindingMethod(attribute = "wms_left_textAttrChanged", method = "setLeftTextChangedListener", type = LeftAndRightTextView.class),
        @BindingMethod(attribute = "wms_right_textAttrChanged", method = "setRightTextChangedListener", type = LeftAndRightTextView.class),
        @BindingMethod(attribute = "wms_right_second_textAttrChanged", method = "setRightSecondTextChangedListener", type = LeftAndRightTextView.class),
})
@InverseBindingMethods(value = {
        @InverseBindingMethod(attribute = "wms_left_text", method = "getLeftText", type = LeftAndRightTextView.class),
        @InverseBindingMethod(attribute = "wms_right_text", method = "getRightText", type = LeftAndRightTextView.class),
        @InverseBindingMethod(attribute = "wms_right_second_text", method = "getRightSecondText", type = LeftAndRightTextView.class),
})
public class LeftAndRightTextView extends FrameLayout {

    private EllipsizeTextView leftText;
    private EllipsizeTextView rightText;
    private EllipsizeTextView rightSecondText;

    public LeftAndRightTextView(@NonNull Context context) {
        this(context, null);
    }

    public LeftAndRightTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftAndRightTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_left_and_right_text, this);
        leftText = findViewById(R.id.id_left_text);
        rightText = findViewById(R.id.id_right_text);
        rightSecondText = findViewById(R.id.id_right_second_text);

        // Passing defStyleAttr lets a theme attribute supply defaults; no default style resource
        // is used.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LeftAndRightTextView, defStyleAttr, 0);
        int defaultTextColor = Color.parseColor("#666666");
        // 13sp in pixels, truncated to int, used when no left size is given.
        int defaultTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                13f, getResources().getDisplayMetrics());

        String leftString = ta.getString(R.styleable.LeftAndRightTextView_wms_left_text);
        int leftTextColor = ta.getColor(R.styleable.LeftAndRightTextView_wms_left_text_color, defaultTextColor);
        int leftTextSize = (int) ta.getDimension(R.styleable.LeftAndRightTextView_wms_left_text_size, defaultTextSize);
        // Integer.MAX_VALUE means no cut unless the attribute sets a limit.
        int leftMaxLength = ta.getInteger(R.styleable.LeftAndRightTextView_wms_left_text_maxLength, Integer.MAX_VALUE);

        String rightString = ta.getString(R.styleable.LeftAndRightTextView_wms_right_text);
        // Right-hand colors and sizes fall back to the left's resolved values, so setting only the
        // left color or size styles all three.
        int rightTextColor = ta.getColor(R.styleable.LeftAndRightTextView_wms_right_text_color, leftTextColor);
        int rightTextSize = (int) ta.getDimension(R.styleable.LeftAndRightTextView_wms_right_text_size, leftTextSize);
        // Default 10dp converted to pixels and truncated; the right margin top defaults to 0.
        int textPadding = (int) ta.getDimension(R.styleable.LeftAndRightTextView_wms_text_padding,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        int rightMaxLength = ta.getInteger(R.styleable.LeftAndRightTextView_wms_right_text_maxLength, Integer.MAX_VALUE);
        int rightMarginTop = (int) ta.getDimension(R.styleable.LeftAndRightTextView_wms_right_text_margin_top,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));

        String rightSecondString = ta.getString(R.styleable.LeftAndRightTextView_wms_right_second_text);
        int rightSecondTextColor = ta.getColor(R.styleable.LeftAndRightTextView_wms_right_second_text_color, leftTextColor);
        int rightSecondTextSize = (int) ta.getDimension(R.styleable.LeftAndRightTextView_wms_right_second_text_size, leftTextSize);
        int rightSecondPadding = (int) ta.getDimension(R.styleable.LeftAndRightTextView_wms_second_text_padding,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        int rightSecondMaxLength = ta.getInteger(R.styleable.LeftAndRightTextView_wms_right_second_text_maxLength, Integer.MAX_VALUE);

        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        // Text is set before setMaxLength, which redoes the cut on the stored full text with the
        // real limit.
        leftText.setText(leftString);
        leftText.setTextColor(leftTextColor);
        leftText.setMaxLength(leftMaxLength);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        rightText.setText(rightString);
        rightText.setTextColor(rightTextColor);
        rightText.setMaxLength(rightMaxLength);
        // The right text gets both its padding and its top margin; the second right text gets only
        // its padding.
        setTextPadding(textPadding, rightMarginTop);

        rightSecondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightSecondTextSize);
        rightSecondText.setText(rightSecondString);
        rightSecondText.setTextColor(rightSecondTextColor);
        rightSecondText.setMaxLength(rightSecondMaxLength);
        setSecondTextPadding(rightSecondPadding);

        ta.recycle();
    }

    public String getLeftText() {
        // These getters return the uncut text held by the child, not what is displayed, and may
        // return null.
        return leftText.getText();
    }

    public String getRightSecondText() {
        return rightSecondText.getText();
    }

    public String getRightText() {
        return rightText.getText();
    }

    public void setLeftTextChangedListener(final InverseBindingListener listener) {
        if (listener != null) {
            // Each call adds another watcher without removing earlier ones, so repeated calls
            // notify the binding several times per change. Every text set on the child, including
            // cut text, fires onChange, and binding then reads the full text.
            leftText.getTextView().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    listener.onChange();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    public void setRightSecondTextChangedListener(final InverseBindingListener listener) {
        if (listener != null) {
            rightSecondText.getTextView().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    listener.onChange();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    public void setRightTextChangedListener(final InverseBindingListener listener) {
        if (listener != null) {
            rightText.getTextView().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    listener.onChange();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    private static boolean isTextSame(CharSequence text, CharSequence oldText) {
        // Same reference, or a null new value against empty old text, counts as unchanged; a
        // non-null value against null old text falls through to TextUtils.equals, which handles
        // null.
        if (text == oldText) {
            return true;
        }
        if (text == null && oldText.length() == 0) {
            return true;
        }
        // Spanned text is compared with its own equals; anything else is compared by characters.
        return text instanceof Spanned ? text.equals(oldText) : TextUtils.equals(text, oldText);
    }

    public void setLeftText(String content) {
        // Skipping equal text stops a binding loop: set, watcher, onChange, getter, set again. The
        // comparison is with the full text, not the cut text shown.
        if (isTextSame(content, getLeftText())) {
            return;
        }
        this.leftText.setText(content);
    }

    public void setLeftTextColor(@ColorInt int color) {
        leftText.setTextColor(color);
    }

    public void setLeftTextSize(float textSize) {
        // The one-argument EllipsizeTextView setter applies the value in sp; binding uses the Px
        // variant below.
        leftText.setTextSize(textSize);
    }

    public void setLeftTextSizePx(float textSize) {
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setRightSecondText(String content) {
        if (isTextSame(content, getRightSecondText())) {
            return;
        }
        this.rightSecondText.setText(content);
    }

    public void setRightSecondTextColor(@ColorInt int color) {
        rightSecondText.setTextColor(color);
    }

    public void setRightSecondTextSize(float textSizePx) {
        // Despite the parameter name, the one-argument setter applies the value in sp.
        rightSecondText.setTextSize(textSizePx);
    }

    public void setRightSecondTextSizePx(float textSizePx) {
        rightSecondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
    }

    public void setRightText(String content) {
        if (isTextSame(content, getRightText())) {
            return;
        }
        this.rightText.setText(content);
    }

    public void setRightTextColor(@ColorInt int color) {
        rightText.setTextColor(color);
    }

    public void setRightTextSize(float textSizePx) {
        rightText.setTextSize(textSizePx);
    }

    public void setRightTextSizePx(float textSizePx) {
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
    }

    public void setSecondTextPadding(float paddingDp) {
        // Only the third margin argument is non-zero for the second right text.
        BindingAdapter.setMargin(rightSecondText, 0, 0, paddingDp, 0);
    }

    public void setTextPadding(float paddingDp, int marTop) {
        // Both values go to setMargin unchanged; when called from the constructor they are pixel
        // values from getDimension.
        BindingAdapter.setMargin(rightText, marTop, 0, paddingDp, 0);
    }
}
