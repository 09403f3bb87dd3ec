package com.garvirex.insuitbusiness;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A grid whose number of columns follows the width of the list: as many columns of the given
 * width as fit, at least one.
 */
public class AutoDetectGridLayoutManager extends GridLayoutManager {

    private final int mColumnWidth;

    public AutoDetectGridLayoutManager(Context context, int columnWidth, int orientation, boolean reverseLayout) {
        super(context, 1, orientation, reverseLayout);
        mColumnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int space = getOrientation() == VERTICAL
                ? getWidth() - getPaddingRight() - getPaddingLeft()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        if (mColumnWidth > 0) {
            setSpanCount(Math.max(1, space / mColumnWidth));
        }
        super.onLayoutChildren(recycler, state);
    }
}
