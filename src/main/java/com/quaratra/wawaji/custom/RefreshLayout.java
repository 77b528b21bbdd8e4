/*
 * Adds scroll-to-bottom load-more to pull-to-refresh through one listener for both. The
 * mLoadingMore flag stops load-more from firing again until the caller calls completeLoadMore.
 */
package com.quaratra.wawaji.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 下拉刷新，RecyclerView滑到底部时加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout {

    /**
     * Kept so the scroll listener can call onLoadMore; stays null until setOnRefreshListener is
     * called.
     */
    private OnRefreshListener mListener;
    /**
     * True from the moment onLoadMore fires until completeLoadMore, blocking repeated triggers
     * while the list sits at the bottom.
     */
    private boolean mLoadingMore;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overloads rather than overrides the base setter, since it takes the nested interface; a pull
     * is forwarded to its onRefresh.
     */
    public void setOnRefreshListener(final OnRefreshListener listener) {
        mListener = listener;
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void setScorllView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Fires only on a downward scroll that can go no further; mListener is read at
                // scroll time, so a listener set after this call is still used.
                if (dy > 0 && !mLoadingMore && mListener != null && !rv.canScrollVertically(1)) {
                    mLoadingMore = true;
                    mListener.onLoadMore();
                }
            }
        });
    }

    public void completeRefresh() {
        setRefreshing(false);
    }

    public void completeLoadMore() {
        mLoadingMore = false;
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
