/*
 * Spaces grid cells evenly, splitting the gap between neighbours so every column keeps the same
 * width.
 */
package com.quaratra.wawaji.custom.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpacing;

    public GridSpacesItemDecoration(int spacing, boolean includeEdge) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Requires a GridLayoutManager; any other layout manager throws ClassCastException here.
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // With spacing 30 and 3 spans, columns get left/right of 30/10, 20/20 and 10/30, so each
        // inner gap and both outer edges come to 30.
        outRect.left = mSpacing - column * mSpacing / spanCount;
        outRect.right = (column + 1) * mSpacing / spanCount;
        // Only the first row gets a top gap; later rows rely on the bottom gap of the row above.
        if (position < spanCount) {
            outRect.top = mSpacing;
        }
        outRect.bottom = mSpacing;
    }
}
