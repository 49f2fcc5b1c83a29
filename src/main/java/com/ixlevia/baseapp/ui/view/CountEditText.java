/*
 * Compound view that pairs an EditText with a typed-count/maximum counter, configured from XML
 * attributes and usable with two-way data binding on wms_text. The constructor reads attributes,
 * inflates layout_edittext into itself, styles the children, installs a LengthFilter for maxLength
 * and registers this view as the TextWatcher. Every edit reaches afterTextChanged, which updates
 * the counter, caches the text and calls the InverseBindingListener so binding reads getText.
 * setText pushes bound values back into the EditText, and setMaxLength replaces both the filter
 * and the total label.
 */
package com.ixlevia.baseapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;
import androidx.databinding.BindingMethod;
import androidx.databinding.BindingMethods;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.InverseBindingMethod;
import androidx.databinding.InverseBindingMethods;

import com.ixlevia.baseapp.R;

/**
 * description: 计数编辑框
 */
@BindingMethods({
        // wms_text is written through setText and read through getText; change notification comes
        // from the static wms_textAttrChanged adapter below.
        @BindingMethod(
                attribute = "wms_text",
                method = "setText",
                type = CountEditText.class),
})
@InverseBindingMethods({
        @InverseBindingMethod(
                attribute = "wms_text",
                method = "getText",
                type = CountEditText.class),
})


public class CountEditText extends FrameLayout implements TextWatcher {
    /**
     * 可编辑文本
     */
    private EditText editText;
    /**
     * 总数
     */
    private TextView totalCountText;
    /**
     * 已输入的文字数量
     */
    private TextView hasInputText;
    /**
     * 最大字数限制
     */
    private int maxLength = 0;

    private String hint = "";

    // Cache of the last text seen; it can be null after construction when the content attribute is
    // absent, which getText maps to "".
    private String text = "";

    private int backgroundColor;
    private float textSize;
    private int hintColor;
    private int textColor;
    private int totalColor;
    private int hasInputColor;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The count is the Editable length in UTF-16 units, the same measure the LengthFilter
        // limits.
        hasInputText.setText(String.valueOf(editable.length()));
        text = editable.toString();
        // Stays null until the binding adapter sets a listener, so edits before binding, including
        // the initial text, notify nobody.
        if (bindingListener != null) {
            bindingListener.onChange();
        }
    }

    @BindingAdapter(value = "wms_textAttrChanged")
    public static void setValueChangedListener(CountEditText view, final InverseBindingListener bindingListener) {
        // A null listener is ignored, so any listener set earlier stays in place.
        if (bindingListener != null) {
            view.setBindingListener(bindingListener);
        }
    }


    /**
     * 设置绑定监听
     *
     * @param bindingListener 绑定监听接口
     */
    public void setBindingListener(InverseBindingListener bindingListener) {
        this.bindingListener = bindingListener;
    }

    private InverseBindingListener bindingListener;

    public String getText() {
        return TextUtils.isEmpty(text) ? "" : text;
    }

    // A null or empty value clears the EditText, and the counter follows through afterTextChanged.
    // Text that changes the EditText goes through afterTextChanged and notifies the binding listener.
    public void setText(String content) {
        // Set before the EditText changes; the afterTextChanged call triggered by editText.setText
        // then replaces it with the EditText's actual content.
        this.text = content;
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
            editText.setSelection(content.length());
            hasInputText.setText(String.valueOf(content.length()));
        } else if (editText.length() > 0) {
            editText.setText("");
        }
    }

    // Delegates to the AttributeSet constructor so the layout is inflated with default attributes.
    public CountEditText(Context context) {
        this(context, null);
    }

    public CountEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        float density = context.getResources().getDisplayMetrics().density;

        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.count_edittext);
        // Without the attribute the limit is 1, so the filter allows one character and the total
        // label shows 1.
        maxLength = array.getInt(R.styleable.count_edittext_wms_maxLength, 1);
        // getDimension returns pixels, and the value is later applied as dp. For example, at
        // density 3 an attribute of 36px gives 12dp, and the default gives 12dp as well.
        textSize = array.getDimension(R.styleable.count_edittext_wms_text_size, 12 * density) / density;
        hint = array.getString(R.styleable.count_edittext_wms_hint);
        text = array.getString(R.styleable.count_edittext_wms_content);

        //背景颜色，默认白色
        backgroundColor = array.getColor(R.styleable.count_edittext_wms_bg_color, 0xFFFFFFFF);
        // 0 means no background resource was given; the solid color is used instead.
        int bgResId = array.getResourceId(R.styleable.count_edittext_wms_bg_res, 0);
        //提示字体颜色，默认为亮灰
        hintColor = array.getColor(R.styleable.count_edittext_wms_hint_color, 0xFFbfbfbf);
        //输入字体颜色，默认为黑色
        textColor = array.getColor(R.styleable.count_edittext_wms_text_color, 0xFF000000);
        //最大字数颜色，默认为灰色
        totalColor = array.getColor(R.styleable.count_edittext_wms_total_color, 0xFF888888);

        hasInputColor = array.getColor(R.styleable.count_edittext_wms_hasInput_color, 0xFF888888);
        //输入框高度
        int editText_height = (int) array.getDimension(R.styleable.count_edittext_wms_editText_height, 0);


        //将xml布局添加到viewGroup中
        LayoutInflater.from(context).inflate(R.layout.layout_edittext, this, true);

        editText = findViewById(R.id.contentET);
        totalCountText = findViewById(R.id.id_total_count);
        hasInputText = findViewById(R.id.id_has_input_text);
        TextView idSeparator = findViewById(R.id.id_separator);

        hasInputText.setTextColor(hasInputColor);

        //控制输入框高度
        if (editText_height != 0) {
            // The cast requires the EditText's parent in layout_edittext to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
            layoutParams.height = editText_height;
            editText.setLayoutParams(layoutParams);
        }


        //默认值
        hasInputText.setText("0");
        // The separator shares the typed-count color, so the typed count and separator match while
        // the total uses totalColor.
        idSeparator.setTextColor(hasInputColor);
        totalCountText.setText(String.valueOf(maxLength));
        totalCountText.setTextColor(totalColor);

        totalCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        hasInputText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        //设置字体大小
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        //设置水印字体颜色
        editText.setHintTextColor(hintColor);

        RelativeLayout fl_container = findViewById(R.id.fl_container);

        if (bgResId == 0) {
            fl_container.setBackgroundColor(backgroundColor);
        } else {
            fl_container.setBackgroundResource(bgResId);
        }

        //设置字体颜色
        editText.setTextColor(textColor);
        //设置最大长度
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        //监测输入的长度
        editText.addTextChangedListener(this);
        //引用完成，释放资源
        array.recycle();

        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }

        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
            hasInputText.setText(String.valueOf(text.length()));
        }
    }

    public EditText getEditText() {
        return editText;
    }


    public void setMaxLength(int maxLength) {
        // Non-positive values are ignored; text already longer than a new limit is not cut,
        // because the filter only applies to later changes.
        if (maxLength > 0) {
            this.maxLength = maxLength;
            totalCountText.setText(String.valueOf(maxLength));
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    public int getMaxLength() {
        return maxLength;
    }
}
