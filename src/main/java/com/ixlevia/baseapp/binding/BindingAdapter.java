/*
 * Static data-binding adapters that turn layout attributes into view calls: visibility, image
 * loading, padding, margins, size, text colour, number text, RecyclerView setup and underlining.
 * Two inverse adapters read android:text back as int or double for two-way binding. With
 * requireAll = false, data binding fills each attribute that is not set with its type default: 0,
 * false or null. Zero then usually means "leave unchanged" for sizes and "no resource" for images.
 * The int and double text setters share android:text, and data binding picks one by the bound
 * expression's type.
 */
package com.ixlevia.baseapp.binding;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.databinding.InverseBindingAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.torvolio.ecg.pdf.buildconfig.ScreenUtils;
import com.torvolio.ecg.pdf.buildconfig.NumberUtil;
import com.ixlevia.imageloader.ImageLoader;
import com.ixlevia.logger.Logger;

public class BindingAdapter {
    /**
     * False removes the view from layout (GONE), so siblings move into its space.
     */
    @androidx.databinding.BindingAdapter("visible")
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * False hides the view but keeps its space (INVISIBLE), unlike visible.
     */
    @androidx.databinding.BindingAdapter("invisible")
    public static void setInVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @androidx.databinding.BindingAdapter("srcCircle")
    public static void setImageRes(ImageView view, @DrawableRes int imgRes) {
        ImageLoader.load(imgRes).setCircleCrop(true).loadInto(view);
    }

    /**
     * Any attribute not set arrives as 0 or false, so a layout giving only url loads with no
     * placeholder or error image, no circle crop, and no original-size flag.
     */
    @androidx.databinding.BindingAdapter(requireAll = false, value = {"url", "placeholderRes", "errorRes", "isCircle", "showOriginSize"})
    public static void setImageUrl(ImageView view, String url, @DrawableRes int progress, @DrawableRes int errorRes, boolean isCircle, boolean showOriginSize) {
        ImageLoader.load(url).setPlaceholderResId(progress).setErrorResId(errorRes).setUseOriginalSize(showOriginSize).setCircleCrop(isCircle).loadInto(view);
    }

    @androidx.databinding.BindingAdapter(requireAll = false, value = {"android:paddingTop", "android:paddingBottom", "android:paddingLeft", "android:paddingRight"})
    public static void setPadding(View view, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight) {
        // The parameters come in top, bottom, left, right order, but View.setPadding takes left,
        // top, right, bottom, so they are reordered here. An attribute that is not set passes 0
        // and clears that side.
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @androidx.databinding.BindingAdapter("android:textColor")
    public static void setTextColorStr(TextView view, String colorValue) {
        // Color.parseColor throws IllegalArgumentException for an unknown string and fails on
        // null, so the bound value must be a valid colour such as "#FF0000".
        view.setTextColor(Color.parseColor(colorValue));
    }

    @androidx.databinding.BindingAdapter(requireAll = false, value = "gifRes")
    public static void showGif(ImageView view, @DrawableRes int gifRes) {
        ImageLoader.load(gifRes).setAnimationEnabled(true).loadInto(view);
    }

    @androidx.databinding.BindingAdapter("android:text")
    public static void setInt(TextView view, int integer) {
        view.setText(String.valueOf(integer));
    }

    /**
     * Zero, including -0.0, shows empty text instead of "0.0"; any other value is formatted by
     * NumberUtil.format before display.
     */
    @androidx.databinding.BindingAdapter("android:text")
    public static void setDouble(TextView view, double num) {
        String result = String.valueOf(num);
        if (num == 0) {
            view.setText("");
            return;
        }
        result = NumberUtil.format(result);
        view.setText(result);
        // In an EditText the cursor is moved to the end of the new text, so typing continues after
        // the last digit.
        if (view instanceof EditText) {
            ((EditText) view).setSelection(result.length());
        }
    }

    @androidx.databinding.BindingAdapter(requireAll = false, value = {"maxWidth", "maxHeight"})
    public static void setMaxWidthAndHeight(final View view, final float width, final float height) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                int widthActual = ScreenUtils.dp(width);
                int heightActual = ScreenUtils.dp(height);
                // A converted value of 0, as when the attribute is not set, disables the cap for
                // that side.
                if (widthActual != 0 && widthActual < view.getMeasuredWidth()) {
                    params.width = widthActual;
                }
                // Height is capped only when the layout height is negative, that is MATCH_PARENT
                // or WRAP_CONTENT; a fixed height is kept.
                if (heightActual != 0 && params.height < 0 && heightActual < view.getMeasuredHeight()) {
                    params.height = heightActual;
                }
                view.setLayoutParams(params);

                Logger.log("view的高度:" + view.getMeasuredHeight());
                // Removing the listener stops it from running again on every later layout, where
                // it would keep resetting the params.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * The sizes are converted with ScreenUtils.dp only when isDP is true; otherwise they are cast
     * to int, so 12.7 becomes 12 px. A result of 0 keeps the existing width or height.
     */
    @androidx.databinding.BindingAdapter(requireAll = false, value = {"android:layout_width", "android:layout_height", "isDP"})
    public static void setWidthAndHeight(View view, float width, float height, boolean isDP) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int widthActual = isDP ? ScreenUtils.dp(width) : (int) width;
        int heightActual = isDP ? ScreenUtils.dp(height) : (int) height;
        if (widthActual != 0)
            params.width = widthActual;
        if (heightActual != 0)
            params.height = heightActual;
        view.setLayoutParams(params);
    }

    @androidx.databinding.BindingAdapter(requireAll = false, value = {"android:layout_marginTop", "android:layout_marginBottom", "android:layout_marginLeft", "android:layout_marginRight"})
    public static void setMargin(View view, float marginTop, float marginBottom, float marginLeft, float marginRight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            // Each margin is truncated to int, so 8.9 becomes 8. Margins not set arrive as 0 and
            // clear that side.
            marginParams.topMargin = (int) marginTop;
            marginParams.bottomMargin = (int) marginBottom;
            marginParams.leftMargin = (int) marginLeft;
            marginParams.rightMargin = (int) marginRight;
        }
        // Runs even when the params have no margins, so the view is still asked to lay out again.
        view.setLayoutParams(params);
    }

    @androidx.databinding.BindingAdapter(requireAll = false, value = {"layoutManager", "showDivider", "spanCount", "supportChangedAnimation", "showItemAnimation"})
    public static void setRecyclerView(RecyclerView view, int layoutType, boolean showDivider, int spanCount, boolean supportChangedAnimation, boolean showItemAnimation) {
        // 0 gives a vertical list, 1 a horizontal list and 2 a grid with spanCount columns; any
        // other value leaves the current layout manager in place.
        switch (layoutType) {
            case 0:
                view.setLayoutManager(new LinearLayoutManager(view.getContext()));
                break;
            case 1:
                view.setLayoutManager(new LinearLayoutManager(view.getContext(),
                        OrientationHelper.HORIZONTAL, false));
                break;
            case 2:
                view.setLayoutManager(new GridLayoutManager(view.getContext(), spanCount));
                break;
        }
        if (showDivider) {
            // The divider is vertical only for type 0; both the horizontal list and the grid get a
            // horizontal divider.
            view.addItemDecoration(new DividerItemDecoration(view.getContext(),
                    layoutType == 0 ? OrientationHelper.VERTICAL : OrientationHelper.HORIZONTAL));
        }
        // The change-animation flag is applied before the animator may be removed below, so it
        // only matters when showItemAnimation is true.
        if (view.getItemAnimator() != null && view.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) view.getItemAnimator()).setSupportsChangeAnimations(supportChangedAnimation);
        }
        if (!showItemAnimation) {
            view.setItemAnimator(null);
        }
    }

    @androidx.databinding.BindingAdapter(requireAll = false, value = "underLine")
    public static void setUnderLiner(TextView textView, boolean canUnderLine) {
        if (canUnderLine) {
            // The underline flag is added to the existing paint flags. Passing false leaves an
            // existing underline in place.
            textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    @InverseBindingAdapter(attribute = "android:text")
    public static int getInt(TextView view) {
        String intValue = view.getText().toString();
        if (intValue.isEmpty()) {
            return 0;
        }
        int result;
        try {
            result = Integer.parseInt(intValue);
        } catch (NumberFormatException e) {
            result = 0;
        }
        return result;
    }

    @InverseBindingAdapter(attribute = "android:text")
    public static double getDouble(TextView view) {
        String value = view.getText().toString();
        double result;
        // Double.parseDouble throws NumberFormatException on empty text too, so "" as well as
        // "abc" gives 0.
        try {
            result = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            result = 0;
        }
        return result;
    }
}
