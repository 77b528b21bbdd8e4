/*
 * Grid layout manager that sets its span count to the usable width, or height when horizontal,
 * divided by a fixed column size.
 */
package com.quaratra.wawaji.custom.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 根据列宽计算列数
 */
public class GridAutofitLayoutManager extends GridLayoutManager {

    private int mColumnWidth;

    public GridAutofitLayoutManager(Context context, int columnWidth, int orientation, boolean reverseLayout) {
        // Starts with one span; the real count is set on each layout pass.
        super(context, 1, orientation, reverseLayout);
        mColumnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int total = getOrientation() == VERTICAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        // Before the first measure the size is 0, so the count is left alone; 1080 px wide with
        // 300 px columns gives 3 spans, and 200 px gives max(1, 0) = 1.
        if (total > 0 && mColumnWidth > 0) {
            setSpanCount(Math.max(1, total / mColumnWidth));
        }
        super.onLayoutChildren(recycler, state);
    }
}
