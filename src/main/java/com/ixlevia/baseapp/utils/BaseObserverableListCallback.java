/*
 * Forwards each change reported by an ObservableList to the matching notify call on a
 * CommonAdapter, so the adapter redraws only the affected rows.
 */
package com.ixlevia.baseapp.utils;

import androidx.databinding.ObservableList;

import com.torvolio.ecg.pdf.buildconfig.CommonAdapter;

public class BaseObserverableListCallback<T> extends ObservableList.OnListChangedCallback<ObservableList<T>> {

    /**
     * Receives every forwarded notification; it is set once in the constructor.
     */
    private CommonAdapter<T> adapter;

    public BaseObserverableListCallback(CommonAdapter<T> adapter) {
        super();
        this.adapter = adapter;
    }

    /**
     * Called for changes that carry no range detail, so the whole data set is refreshed.
     */
    @Override
    public void onChanged(ObservableList<T> sender) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(ObservableList<T> sender, int positionStart, int itemCount) {
        adapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemRangeInserted(ObservableList<T> sender, int positionStart, int itemCount) {
        adapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Reports the move using only the start and end positions.
     */
    @Override
    public void onItemRangeMoved(ObservableList<T> sender, int fromPosition, int toPosition, int itemCount) {
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemRangeRemoved(ObservableList<T> sender, int positionStart, int itemCount) {
        adapter.notifyItemRangeRemoved(positionStart, itemCount);
    }
}
