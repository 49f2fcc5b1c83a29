/*
 * Tells whether an AbsListView sits at its top or bottom edge by comparing visible positions and
 * edge child offsets with the list's padding, and exposes the list as the boundary's view.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;
import android.widget.AbsListView;

public class AbsListViewScrollHelper implements ScrollBoundary {

    protected final AbsListView listView;

    public AbsListViewScrollHelper(AbsListView listView) {
        this.listView = listView;
    }

    /**
     * Needs at least one attached child, which isAtBottom checks first. Example: first visible 10
     * plus 5 children gives 15, below 20 items, so more rows remain below.
     */
    public boolean canScrollDown() {
        int count = listView.getChildCount();
        int itemCount = listView.getCount();
        int totalItemsOnCurrScreen = listView.getFirstVisiblePosition() + count;
        int allNeeded = listView.getChildAt(count - 1).getBottom();
        return (totalItemsOnCurrScreen < itemCount) || (allNeeded > listView.getHeight() - listView.getListPaddingBottom());
    }

    public boolean canScrollUp() {
        View topChildView = listView.getChildAt(0);
        int canScrollUp = topChildView.getTop();
        // Counts as scrollable up when the first child's top sits above the top padding or rows
        // exist before it.
        return canScrollUp < listView.getListPaddingTop() || listView.getFirstVisiblePosition() > 0;
    }

    @Override
    public boolean isAtBottom() {
        return listView.getChildCount() > 0 && !canScrollDown();
    }

    @Override
    public boolean isAtTop() {
        return listView.getChildCount() > 0 && !canScrollUp();
    }

    @Override
    public View getView() {
        return listView;
    }
}
