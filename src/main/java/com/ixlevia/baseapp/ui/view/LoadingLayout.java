/*
 * Wraps an existing view so a screen can switch between its content and a loading, empty or error
 * view without touching its own layout. wrap must come first: it puts the frame where the content
 * was. The setters then configure it, and each show call makes exactly one child visible. Each
 * state view is cached after its first inflation and is dropped by its layout setter.
 */
package com.ixlevia.baseapp.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevia.baseapp.R;

/**
 * Puts a content view in a frame that shows one of four states: the content, a loading view, an
 * empty view or an error view (whose retry button calls the retry listener). The state views are
 * inflated from their layouts the first time they are shown.
 */
public class LoadingLayout extends FrameLayout {

    public interface OnInflateListener {
        void onInflate(View inflated);
    }

    /**
     * Always child 0, because wrap adds it before any state view is inflated.
     */
    private final View content;
    private int loadingLayout = R.layout.layout_loading;
    private int emptyLayout = R.layout.layout_empty;
    private int errorLayout = R.layout.layout_timeout;
    private View loadingView;
    private View emptyView;
    private View errorView;
    private CharSequence emptyText;
    private int emptyImage;
    private OnInflateListener onEmptyInflateListener;
    private View.OnClickListener retryListener;

    /**
     * Private, so wrap is the only way to get an instance and the content is always a child.
     */
    private LoadingLayout(Context context, View content) {
        super(context);
        this.content = content;
    }

    /**
     * Replaces content in its parent by a LoadingLayout holding it, with the same layout params.
     */
    public static LoadingLayout wrap(View content) {
        // The content must leave its parent before it can be added to this frame; a view with a
        // parent cannot be added elsewhere.
        LoadingLayout layout = new LoadingLayout(content.getContext(), content);
        ViewGroup parent = (ViewGroup) content.getParent();
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // Reusing the index and params keeps the frame in the content's old place. With no parent,
        // the params are only copied over, if there are any.
        if (parent != null) {
            int index = parent.indexOfChild(content);
            parent.removeViewAt(index);
            parent.addView(layout, index, params);
        } else if (params != null) {
            layout.setLayoutParams(params);
        }
        layout.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layout;
    }

    public LoadingLayout setLoading(int layoutId) {
        loadingLayout = layoutId;
        // Clearing the cache makes the next showLoading inflate the new layout. A view inflated
        // earlier stays a child, and show keeps it GONE.
        loadingView = null;
        return this;
    }

    public LoadingLayout setEmpty(int layoutId) {
        emptyLayout = layoutId;
        emptyView = null;
        return this;
    }

    public LoadingLayout setError(int layoutId) {
        errorLayout = layoutId;
        errorView = null;
        return this;
    }

    public LoadingLayout setEmptyText(CharSequence text) {
        emptyText = text;
        return this;
    }

    public LoadingLayout setEmptyImage(int resId) {
        emptyImage = resId;
        return this;
    }

    public LoadingLayout setOnEmptyInflateListener(OnInflateListener listener) {
        onEmptyInflateListener = listener;
        return this;
    }

    public LoadingLayout setRetryListener(View.OnClickListener listener) {
        retryListener = listener;
        return this;
    }

    public void showContent() {
        show(content);
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = inflate(loadingLayout);
        }
        show(loadingView);
    }

    public void showEmpty() {
        // Text, image and listener are applied only at this first inflation. Setting them after
        // showEmpty has run has no effect until setEmpty clears the cache. An emptyImage of 0
        // means no image.
        if (emptyView == null) {
            emptyView = inflate(emptyLayout);
            TextView text = emptyView.findViewById(R.id.loading_empty_text);
            if (text != null && emptyText != null) {
                text.setText(emptyText);
            }
            ImageView image = emptyView.findViewById(R.id.loading_empty_image);
            if (image != null && emptyImage != 0) {
                image.setImageResource(emptyImage);
            }
            if (onEmptyInflateListener != null) {
                onEmptyInflateListener.onInflate(emptyView);
            }
        }
        show(emptyView);
    }

    public void showError() {
        if (errorView == null) {
            errorView = inflate(errorLayout);
            View retry = errorView.findViewById(R.id.retry_button);
            if (retry != null) {
                // The listener is read at click time, so one set after the error view exists still
                // gets the clicks.
                retry.setOnClickListener(v -> {
                    if (retryListener != null) {
                        retryListener.onClick(v);
                    }
                });
            }
        }
        show(errorView);
    }

    private View inflate(int layoutId) {
        // Passing this as root with attachToRoot false gives the view FrameLayout params from its
        // XML without attaching it yet.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        // Added as GONE so it never shows before show picks it.
        view.setVisibility(GONE);
        addView(view);
        return view;
    }

    private void show(View view) {
        // Walks every child, including cached state views of replaced layouts, so exactly the
        // target is VISIBLE.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == view ? VISIBLE : GONE);
        }
    }
}
