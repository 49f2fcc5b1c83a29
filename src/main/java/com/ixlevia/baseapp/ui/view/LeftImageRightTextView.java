/*
 * A compound view inflates a layout holding an image and an ellipsizing text view, styles both
 * from XML attributes when it is built, and exposes setters that data binding reaches through the
 * attribute-to-method mapping on the class. The right-hand text supports two-way binding. A text
 * watcher reports edits through an InverseBindingListener, binding reads the new value back with
 * getRightText, and setRightText skips identical values so the round trip settles. The class keeps
 * no state beyond its two child references.
 */
package com.ixlevia.baseapp.ui.view;

import android.text.TextUtils;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BindingMethod;
import androidx.databinding.BindingMethods;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.InverseBindingMethod;
import androidx.databinding.InverseBindingMethods;

import com.torvolio.ecg.pdf.buildconfig.StringResolver;
import com.ixlevia.baseapp.R;
import com.ixlevia.baseapp.binding.BindingAdapter;

/**
 * Bound wms_right_text_size values go to the pixel setter, so they are treated as pixels, like the
 * XML value read in the constructor. The wms_right_textAttrChanged entry is the event hook that
 * data binding uses for the two-way wms_right_text attribute.
 */
@BindingMethods(value = {
        @BindingMethod(type = LeftImageRightTextView.class, attribute = "wms_left_img", method = "setLeftImage"),
        @BindingMethod(type = LeftImageRightTextView.class, attribute = "wms_left_img_width", method = "setLeftImageWidth"),
        @BindingMethod(type = LeftImageRightTextView.class, attribute = "wms_left_img_height", method = "setLeftImageHeight"),
        @BindingMethod(type = LeftImageRightTextView.class, attribute = "wms_right_text", method = "setRightText"),
        @BindingMethod(type = LeftImageRightTextView.class, attribute = "wms_right_text_size", method = "setRightTextSizePx"),
        @BindingMethod(type = LeftImageRightTextView.class, attribute = "wms_right_text_color", method = "setRightTextColor"),
        @BindingMethod(type = LeftImageRightTextView.class, attribute = "wms_right_textAttrChanged", method = "setRightTextChangedListener"),
        @BindingMethod(type = LeftImageRightTextView.class, attribute = "wms_text_padding", method = "setTextPadding"),
})

@InverseBindingMethods(value = {
        @InverseBindingMethod(type = LeftImageRightTextView.class, attribute = "wms_right_text", method = "getRightText"),
})
public class LeftImageRightTextView extends FrameLayout {
    // Both children come from the inflated layout and are assigned once in the constructor, so the
    // layout must contain views with these ids and matching types.
    private final ImageView leftImageView;
    private final EllipsizeTextView rightTextView;

    // Views created in code pass through the same constructor chain with null attributes, so every
    // value falls back to the constructor defaults.
    public LeftImageRightTextView(@NonNull Context context) {
        this(context, null);
    }

    // Avoids resetting the text (and re-triggering binding) when nothing changed
    private static boolean isSameText(CharSequence newText, CharSequence oldText) {
        // A null new value counts as equal to an empty current value, so binding null after the
        // text was cleared does nothing. Spanned input is compared with its own equals method, and
        // other text goes through TextUtils.equals, which compares characters.
        if (newText == oldText || (newText == null && oldText.length() == 0)) {
            return true;
        }
        if (newText instanceof Spanned) {
            return newText.equals(oldText);
        }
        return TextUtils.equals(newText, oldText);
    }

    public void setRightText(String text) {
        // Suppose the user types "ab". The watcher fires onChange, binding reads "ab" and calls
        // back here with "ab", the check returns true, and setText is skipped, so no further
        // change event is raised.
        if (isSameText(text, getRightText())) {
            return;
        }
        rightTextView.setText(text);
    }

    public LeftImageRightTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftImageRightTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_left_image_right_text, this);
        leftImageView = findViewById(R.id.id_img);
        rightTextView = findViewById(R.id.id_text);
        // Attributes resolve from the XML first, then from the theme style named by defStyleAttr;
        // no default style resource is given.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LeftImageRightTextView, defStyleAttr, 0);
        int defColor = Color.parseColor("#666666");
        // Defaults are converted to pixels for the current display. For example, at density 2 with
        // normal font scale, 13sp becomes 26px and the 5dp padding becomes 10px. The int casts
        // drop any fraction.
        int defSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, getResources().getDisplayMetrics());
        String text = typedArray.getString(R.styleable.LeftImageRightTextView_wms_right_text);
        int color = typedArray.getColor(R.styleable.LeftImageRightTextView_wms_right_text_color, defColor);
        // getDimension already returns pixels, which is why the size is applied below with
        // COMPLEX_UNIT_PX.
        int size = (int) typedArray.getDimension(R.styleable.LeftImageRightTextView_wms_right_text_size, defSize);
        int padding = (int) typedArray.getDimension(R.styleable.LeftImageRightTextView_wms_text_padding, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        int imgWidth = (int) typedArray.getDimension(R.styleable.LeftImageRightTextView_wms_left_img_width, 0);
        int imgHeight = (int) typedArray.getDimension(R.styleable.LeftImageRightTextView_wms_left_img_height, 0);
        // Without wms_right_text_maxLength, the limit is Integer.MAX_VALUE.
        final int end = typedArray.getInteger(R.styleable.LeftImageRightTextView_wms_right_text_maxLength, Integer.MAX_VALUE);
        Drawable imgDrawable = typedArray.getDrawable(R.styleable.LeftImageRightTextView_wms_left_img);
        // The width and height attributes are used only when a drawable was supplied.
        if (imgDrawable != null) {
            StringResolver.setViewSize(leftImageView, imgWidth, imgHeight);
            leftImageView.setImageDrawable(imgDrawable);
        }
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        rightTextView.setText(text);
        rightTextView.setTextColor(color);
        rightTextView.setMaxLength(end);
        setTextPadding(padding);
        // Recycle the TypedArray after the last attribute read, because it must not be used
        // afterwards.
        typedArray.recycle();
    }

    public String getRightText() {
        return rightTextView.getText();
    }

    public void setLeftImage(int imgRes) {
        leftImageView.setImageResource(imgRes);
    }

    public void setLeftImageHeight(int h) {
        // Width is passed as 0 here, and height as 0 in the width setter, so each setter supplies
        // a single dimension.
        StringResolver.setViewSize(leftImageView, 0.0F, h);
    }

    public void setLeftImageWidth(int w) {
        StringResolver.setViewSize(leftImageView, w, 0.0F);
    }

    // A null listener is ignored. Each non-null call adds another watcher rather than replacing
    // one. Only onTextChanged notifies binding, once per change of the inner text view, including
    // changes made by setText.
    public void setRightTextChangedListener(final InverseBindingListener listener) {
        if (listener != null) {
            rightTextView.getTextView().addTextChangedListener(new TextWatcher() {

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

    public void setRightTextColor(@ColorInt int color) {
        this.rightTextView.setTextColor(color);
    }

    public void setRightTextSize(float size) {
        // This setter passes no unit, so the number is read in the child's default unit rather
        // than in pixels.
        this.rightTextView.setTextSize(size);
    }
    public void setRightTextSizePx(float size) {
        this.rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextPadding(float size) {
        // The padding is the third of the four values given to setMargin, and the other three are
        // 0.
        BindingAdapter.setMargin(rightTextView, 0, 0, size, 0);
    }
}
