/*
 * Keeps an optional placeholder view in step with the list's adapter: the view is shown while
 * there is no adapter or the adapter reports zero items, and hidden otherwise. One observer is
 * moved from the old adapter to the new one each time the adapter is set or swapped, and every
 * check runs through updateEmptyView.
 */
package com.ixlevia.common.adapter.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    View emptyView;

    /**
     * Only onChanged is overridden, so notifyDataSetChanged refreshes the empty view, while
     * item-range notifications such as notifyItemInserted leave it as it was.
     */
    final AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }


    /**
     * Does nothing until setEmptyView supplies a view; with one, an adapter holding 3 items hides
     * it, and 0 items or no adapter show it.
     */
    void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(getAdapter() != null && getAdapter().getItemCount() > 0 ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {

        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Unregistering from the outgoing adapter stops its later notifications from toggling
            // this list's empty view.
            oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
        super.swapAdapter(adapter, removeAndRecycleExistingViews);
        updateEmptyView();
    }
}
