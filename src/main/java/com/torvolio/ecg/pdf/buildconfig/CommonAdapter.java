/*
 * A generic RecyclerView adapter that inflates one layout for every item through ListItemHolder
 * and leaves binding each item to the subclass's convert.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list, one layout per item; convert fills an item's views.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ListItemHolder> {
    protected final Context context;
    /**
     * Held by reference, not copied, so callers that change the list must notify the adapter.
     */
    protected final List<T> items;
    private final int layoutId;

    public CommonAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public abstract void convert(ListItemHolder holder, T item);

    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, since every item shares layoutId.
        return ListItemHolder.obtain(context, null, parent, layoutId, -1);
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        convert(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
    }
}
