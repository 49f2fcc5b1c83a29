/*
 * Compound view that shows text cut to a character budget, with a separate ellipsis TextView made
 * visible only when text was cut. The constructor inflates layout_ellipsize_textview, reads
 * attributes, gives both TextViews the same color and size, then runs setText with the attribute
 * text. setText keeps the uncut string in fullText, so getText returns it and setMaxLength can
 * redo the cut. When exceptChinese2Char is true, narrow characters enlarge the budget, roughly two
 * of them counting as one.
 */
package com.ixlevia.baseapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BindingMethod;
import androidx.databinding.BindingMethods;

import com.ixlevia.baseapp.R;

@BindingMethods({
        // One-way only: there is no inverse binding, so getText is not read back by data binding.
        @BindingMethod(attribute = "wms_ellipsize_text", method = "setText", type = EllipsizeTextView.class),
})
public class EllipsizeTextView extends FrameLayout {

    // -1, or any value of 0 or less, disables cutting and hides the ellipsis view.
    private int maxLength = -1;
    // Shown when the ellipsize-text attribute is empty; setEllipsizeText replaces it.
    private String ellipsizeText = "...";
    private final TextView firstText;
    private final TextView ellipsizeTextView;
    private String fullText;
    private final boolean exceptChinese2Char;

    public EllipsizeTextView(@NonNull Context context) {
        this(context, null);
    }

    public EllipsizeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipsizeTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_ellipsize_textview, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EllipsizeTextView);
        maxLength = ta.getInteger(R.styleable.EllipsizeTextView_wms_ellipsize_maxLength, maxLength);
        exceptChinese2Char = ta.getBoolean(R.styleable.EllipsizeTextView_wms_ellipsize_except_chinese_2_char, true);

        firstText = findViewById(R.id.id_first_text);
        ellipsizeTextView = findViewById(R.id.id_ellipsize_text);
        firstText.setTextColor(ta.getColor(R.styleable.EllipsizeTextView_wms_ellipsize_textColor, Color.BLACK));
        ellipsizeTextView.setTextColor(ta.getColor(R.styleable.EllipsizeTextView_wms_ellipsize_textColor, Color.BLACK));
        // The default is 14sp converted to pixels and truncated to int, then applied as pixels, so
        // both TextViews start the same size.
        firstText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(R.styleable.EllipsizeTextView_wms_ellipsize_textSize, (int) (TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, getResources().getDisplayMetrics()))));
        ellipsizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(R.styleable.EllipsizeTextView_wms_ellipsize_textSize, (int) (TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, getResources().getDisplayMetrics()))));
        // Runs before the ellipsis text is assigned; setText only toggles that view's visibility,
        // so the order does not matter.
        setText(ta.getString(R.styleable.EllipsizeTextView_wms_ellipsize_text));
        String tempEllipsizeText = ta.getString(R.styleable.EllipsizeTextView_wms_ellipsize_ellipsizeText);
        ellipsizeTextView.setText(TextUtils.isEmpty(tempEllipsizeText) ? ellipsizeText : tempEllipsizeText);
        ta.recycle();
    }

    public void setEllipsizeText(String text) {
        this.ellipsizeText = text;
        ellipsizeTextView.setText(text);
    }

    // Redoes the cut on the stored full text with the new budget; returns this for chaining.
    public EllipsizeTextView setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setText(fullText);
        return this;
    }

    public void setText(String text) {
        String tempText = text;
        this.fullText = text;
        // Null or empty text, or a disabled budget, shows the text uncut (a null passes straight
        // to the TextView) with the ellipsis hidden.
        if (this.maxLength == -1 || this.maxLength <= 0 || TextUtils.isEmpty(tempText)) {
            ellipsizeTextView.setVisibility(GONE);
        } else if (text.length() > this.maxLength) {
            // For example, maxLength 4 and "abcdefgh": the first cut gives "abcd" with 4 narrow
            // characters, so 2 are added back, the budget becomes 6 and "abcdef" is shown with the
            // ellipsis. Narrow characters are counted only inside the first cut.
            tempText = tempText.substring(0, maxLength);
            if (exceptChinese2Char) {
                // 每两个非汉字字符按一个字符计算
                int[] count = countCharTypes(tempText);
                if (count[1] != 0) {
                    int deleteCount = count[1] / 2;
                    int tempMaxLength = maxLength + deleteCount;
                    if (fullText.length() > tempMaxLength) {
                        tempText = fullText.substring(0, tempMaxLength);
                    }
                }
            }
            ellipsizeTextView.setVisibility(VISIBLE);
        } else {
            ellipsizeTextView.setVisibility(GONE);
        }
        firstText.setText(tempText);
    }

    /**
     * 计算字符串中汉字和非汉字的数量 第一个值为汉字的数量
     * 第二个值为非汉字的数量
     */
    @NonNull
    private int[] countCharTypes(@NonNull String text) {
        int wideCount = 0;
        int narrowCount = 0;
        for (int i = 0; i < text.length(); i++) {
            // Each UTF-16 unit is tested alone; the range runs from Greek capital alpha to the
            // fullwidth yen sign, so CJK counts as wide and ASCII counts as narrow.
            if (text.substring(i, i + 1).matches("[\u0391-\uffe5]")) {
                wideCount++;
            } else {
                narrowCount++;
            }
        }
        return new int[]{wideCount, narrowCount};
    }


    public EllipsizeTextView setTextColor(@ColorInt int color) {
        // Both views always share one color so the ellipsis matches the text.
        firstText.setTextColor(color);
        ellipsizeTextView.setTextColor(color);
        return this;
    }

    /**
     * Set the default text size to the given value, interpreted as "scaled pixel" units. This size
     * is adjusted based on the current density and user font size preference.
     *
     * @param size The scaled pixel size.
     */
    public EllipsizeTextView setTextSize(float size) {
        // One-argument form uses sp units, like TextView.setTextSize(float).
        return setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Set the default text size to a given unit and value. See {@link TypedValue} for the possible
     * dimension units.
     *
     * @param unit Dimension unit.
     * @param size The desired size in the given units.
     */
    public EllipsizeTextView setTextSize(int unit, float size) {
        firstText.setTextSize(unit, size);
        ellipsizeTextView.setTextSize(unit, size);
        return this;
    }

    /**
     * @return the Text without Ellipsize
     */
    public String getText() {
        // The uncut text last passed to setText, possibly null.
        return fullText;
    }

    /**
     * @return the first TextView
     */
    public TextView getTextView() {
        return firstText;
    }
}
