/*
 * A RecyclerView view holder that also works in a convert-view style. obtain either inflates a new
 * item view and stores the holder in that view's tag, or pulls the holder back out of a reused
 * view's tag and updates its position. Child views are reached through findView, which caches each
 * id's view in a SparseArray so repeated lookups skip findViewById. Every setter finds the child
 * by id, casts it to the widget type it needs, applies one change and returns this, so calls can
 * be chained.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ListItemHolder extends RecyclerView.ViewHolder {
    /**
     * Set only by obtain when it inflates. A holder built with the constructor directly keeps 0,
     * and a holder reused by obtain keeps its earlier value.
     */
    private int layoutId;
    /**
     * A plain stored value, updated by obtain on reuse and by setPosition; it is not
     * RecyclerView's adapter position.
     */
    private int position;
    private Context context;
    /**
     * The same view passed to the superclass, kept here for findView and the getters.
     */
    private View itemView;
    /**
     * Cache from view id to child view, filled lazily by findView for this item only.
     */
    private SparseArray<View> views;
    public ListItemHolder(Context context, View itemView, ViewGroup parent, int position) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.position = position;
        views = new SparseArray<>();
        // Storing the holder in the tag is what lets obtain recover it from a reused view later.
        itemView.setTag(this);
    }
    public static ListItemHolder obtain(Context context, View itemView, ViewGroup parent, int layoutId, int position) {
        // A null view means there is nothing to reuse, so a view is inflated and a fresh holder is
        // created.
        if (itemView == null) {
            // attachToRoot false uses parent only to build layout params; the caller adds the view
            // to its parent.
            itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            ListItemHolder listItemHolder = new ListItemHolder(context, itemView, parent, position);
            listItemHolder.layoutId = layoutId;
            return listItemHolder;
        } else {
            // The view must carry a holder in its tag, as the constructor sets it. Any other tag
            // fails the cast, and a null tag fails at the next line. The layoutId argument is not
            // used on this path.
            ListItemHolder listItemHolder = (ListItemHolder) itemView.getTag();
            listItemHolder.position = position;
            return listItemHolder;
        }
    }
    public ListItemHolder setText2(int viewId, CharSequence text) {
        TextView tv = (TextView) findView(viewId);
        tv.setText(text);
        return this;
    }
    public ListItemHolder setTextString(int viewId, String text) {
        TextView tv = (TextView) findView(viewId);
        tv.setText(text);
        return this;
    }
    public ListItemHolder setTextWithSize(int viewId, String text, float textSize) {
        TextView tv = (TextView) findView(viewId);
        tv.setText(text);
        tv.setTextSize(textSize);
        return this;
    }
    public ListItemHolder setTextWithColor(int viewId, String text, int colorResId) {
        TextView tv = (TextView) findView(viewId);
        tv.setText(text);
        tv.setTextColor(colorResId);
        return this;
    }
    public ListItemHolder setTextWithColorAndSize(int viewId, String text, int colorResId, float textSize) {
        TextView tv = (TextView) findView(viewId);
        tv.setText(text);
        tv.setTextColor(colorResId);
        tv.setTextSize(textSize);
        return this;
    }
    public ListItemHolder setTextOrDefault(int viewId, String text, String defaultText) {
        TextView tv = (TextView) findView(viewId);
        // TextUtils.isEmpty treats null and "" alike. For example, null or "" with defaultText "-"
        // shows "-".
        String result = TextUtils.isEmpty(text) ? defaultText : text;
        tv.setText(result);
        return this;
    }
    public ListItemHolder setTextColor2(int viewId, int textColor) {
        TextView tv = (TextView) findView(viewId);
        tv.setTextColor(textColor);
        return this;
    }
    public ListItemHolder setTextColorRes(int viewId, int textColorRes) {
        TextView tv = (TextView) findView(viewId);
        // Resolves the color resource id to a color int through the context's resources before
        // applying it.
        tv.setTextColor(context.getResources().getColor(textColorRes));
        return this;
    }
    public ListItemHolder applyTypefaceToViews(Typeface typeface, int... ids) {
        // Every id must name a TextView child, or the cast fails.
        for (int id : ids) {
            TextView tv = (TextView) findView(id);
            tv.setTypeface(typeface);
            // OR-ing in SUBPIXEL_TEXT_FLAG keeps the paint flags already set.
            tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }
    public ListItemHolder setVisible(int viewId, boolean visibility) {
        View view = findView(viewId);
        // false maps to GONE, which frees the view's layout space, rather than INVISIBLE.
        view.setVisibility(visibility ? View.VISIBLE : View.GONE);
        return this;
    }
    public ListItemHolder hide(int viewId) {
        View view = findView(viewId);
        view.setVisibility(View.GONE);
        return this;
    }
    public ListItemHolder show(int viewId) {
        View view = findView(viewId);
        view.setVisibility(View.VISIBLE);
        return this;
    }
    public ListItemHolder makeInvisible(int viewId) {
        View view = findView(viewId);
        // INVISIBLE hides the view but keeps its layout space, unlike hide.
        view.setVisibility(View.INVISIBLE);
        return this;
    }
    public ListItemHolder setTag2(int viewId, Object tag) {
        View view = findView(viewId);
        view.setTag(tag);
        return this;
    }
    public ListItemHolder setTagWithKey(int viewId, int key, Object tag) {
        View view = findView(viewId);
        // View.setTag(int, Object) requires key to be an application resource id and throws
        // otherwise.
        view.setTag(key, tag);
        return this;
    }
    public ListItemHolder setBackgroundColor2(int viewId, int colorId) {
        View view = findView(viewId);
        view.setBackgroundColor(colorId);
        return this;
    }
    public ListItemHolder setBackgroundResource2(int viewId, int bgResourceId) {
        View view = findView(viewId);
        view.setBackgroundResource(bgResourceId);
        return this;
    }
    public ListItemHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
    public ListItemHolder setOnTouchListener2(int viewId, View.OnTouchListener listener) {
        View view = findView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }
    public ListItemHolder setOnLongClickListener2(int viewId, View.OnLongClickListener listener) {
        View view = findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }
    public ListItemHolder setImageResource2(int viewId, int resId) {
        ImageView view = (ImageView) findView(viewId);
        view.setImageResource(resId);
        return this;
    }
    public ListItemHolder setImageBitmap2(int viewId, Bitmap bitmap) {
        ImageView view = (ImageView) findView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }
    public ListItemHolder setImageBackgroundColor(int viewId, int bgColor) {
        ImageView view = (ImageView) findView(viewId);
        view.setBackgroundColor(bgColor);
        return this;
    }
    public ListItemHolder setImageDrawable2(int viewId, Drawable drawable) {
        ImageView view = (ImageView) findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }
    public ListItemHolder setChecked2(int viewId, boolean checked) {
        // The view only has to implement Checkable, as a CheckBox or Switch does.
        Checkable view = (Checkable) findView(viewId);
        view.setChecked(checked);
        return this;
    }
    public ListItemHolder setProgress2(int viewId, int progress) {
        ProgressBar view = (ProgressBar) findView(viewId);
        view.setProgress(progress);
        return this;
    }
    public ListItemHolder setProgressMax(int viewId, int max) {
        ProgressBar view = (ProgressBar) findView(viewId);
        view.setMax(max);
        return this;
    }
    public ListItemHolder setProgressAndMax(int viewId, int progress, int max) {
        ProgressBar view = (ProgressBar) findView(viewId);
        // Max is set before progress because ProgressBar clamps progress to the current max. With
        // max 100, setting progress 150 and then max 200 would leave the progress at 100.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }
    public ListItemHolder setRating2(int viewId, float rating) {
        RatingBar view = (RatingBar) findView(viewId);
        view.setRating(rating);
        return this;
    }
    public ListItemHolder setRatingAndMax(int viewId, float rating, int max) {
        RatingBar view = (RatingBar) findView(viewId);
        // Same order as setProgressAndMax, so the rating is not clamped to the old max.
        view.setMax(max);
        view.setRating(rating);
        return this;
    }
    @SuppressLint("NewApi")
    public ListItemHolder setAlpha2(int viewId, float value) {
        View view = findView(viewId);
        // value runs from 0 (transparent) to 1 (opaque).
        view.setAlpha(value);
        return this;
    }
    public ListItemHolder addLinks(int viewId) {
        TextView tv = (TextView) findView(viewId);
        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
        // current text into links. A later setText on this view replaces the text and drops those
        // links.
        Linkify.addLinks(tv, Linkify.ALL);
        return this;
    }
    public void setPosition(int position) {
        // Overwrites the stored position only; no views are refreshed.
        this.position = position;
    }
    public View getItemView() {
        return itemView;
    }
    public ViewGroup getParentView() {
        // Casts the item root, so a root that is not a ViewGroup throws ClassCastException.
        return (ViewGroup) itemView;
    }
    public int getItemPosition() {
        return position;
    }
    /**
     * The cast to T is unchecked, so a wrong type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // A missing id stores null, which reads as a miss, so the id is looked up again on the
        // next call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
    public int getLayoutId() {
        // 0 unless obtain inflated this holder.
        return layoutId;
    }
}
