/*
 * Builds one view per adapter item and keeps its own selection set. The set is seeded from the
 * adapter's selection on each rebuild and then toggled by taps. setAdapter hooks the adapter's
 * change callback, so TagAdapter.setSelectedList rebuilds every tag. Each tap updates the tag's
 * selected state and then notifies the click listener before the select listener.
 */
package com.ixlevia.baseapp.ui.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A FlowLayout of the adapter's tags: a tap selects or unselects a tag (the view's selected state)
 * and tells the listeners the tapped position and the positions now selected.
 */
public class TagFlowLayout extends FlowLayout {
    /**
     * Starts empty and is overwritten from the adapter on every rebuild.
     */
    private final Set<Integer> selectedList = new HashSet<>();
    private TagAdapter<?> adapter;
    private OnSelectListener onSelectListener;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * The positions selected now; the set itself, so adding to it selects until the adapter's
     * selection next replaces it.
     */
    public Set<Integer> getSelectedList() {
        return selectedList;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        // After this, each adapter.setSelectedList call rebuilds the tags through onChanged.
        adapter.setOnChanged(this::onChanged);
        onChanged();
    }

    private void onChanged() {
        // A rebuild discards every view and any taps made so far. Selection returns to what the
        // adapter holds.
        removeAllViews();
        selectedList.clear();
        selectedList.addAll(adapter.getSelectedList());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Goes through viewOf because the wildcard adapter cannot pass getItem's result back
            // to getView directly.
            View tag = viewOf(adapter, i);
            final int position = i;
            tag.setSelected(selectedList.contains(i));
            tag.setOnClickListener(v -> onTagTapped(v, position));
            addView(tag);
        }
    }

    /**
     * The type parameter captures the adapter's item type, so the item and the view call agree.
     */
    private <T> View viewOf(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void onTagTapped(View tag, int position) {
        // Toggle: a position that was selected is removed, and one that was not is added. Tapping
        // position 2 with {2, 5} leaves {5}; tapping it again gives {2, 5}.
        if (!selectedList.remove(position)) {
            selectedList.add(position);
        }
        tag.setSelected(selectedList.contains(position));
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(tag, position, this);
        }
        if (onSelectListener != null) {
            // Listeners get a copy, so changing it does not alter this layout's selection.
            onSelectListener.onSelected(new HashSet<>(selectedList));
        }
    }
}
