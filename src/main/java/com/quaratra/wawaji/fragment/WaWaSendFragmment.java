/*
 * Shows a paged list of dolls fetched from the server in a pull-to-refresh RecyclerView, and
 * serves as a base class whose protected hooks (load, initAdapter, getNoDataText, setList,
 * clearData, insertList) subclasses override to reuse the same paging flow. main() binds the views
 * and the adapter. onRefresh resets to page 1 and sends the reply to mRefreshCallback, which
 * replaces the list and switches the empty, failure and loading views. onLoadMore advances the
 * page and sends the reply to mLoadMoreCallback, which appends. Both callbacks finish by telling
 * the refresh layout its gesture is done, and showing the fragment again triggers a refresh.
 */
package com.quaratra.wawaji.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.adapter.WaWaReceivedAdapter;
import com.quaratra.wawaji.adapter.WaWaSendAdapter;
import com.quaratra.wawaji.bean.WaWaBean;
import com.quaratra.wawaji.custom.RefreshLayout;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.http.JsonBean;
import com.quaratra.wawaji.utils.ToastUtil;
import com.quaratra.wawaji.utils.WordUtil;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 发货中的娃娃，也是寄存和已收货列表的父类
 */
public class WaWaSendFragmment extends AbsFragment implements RefreshLayout.OnRefreshListener {

    private RefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected WaWaReceivedAdapter mAdapter;
    /**
     * Page number shared by refresh and load-more; it is 1-based and onRefresh resets it.
     */
    private int mPage = 1;
    private View mNoData;
    private View mLoadFailure;
    private View mLoading;
    private HttpCallback mRefreshCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            mLoadFailure.setVisibility(View.GONE);
            if (code == 0) {
                // info holds JSON object strings, and Arrays.toString joins them as "[a, b]",
                // which parses as a JSON array. For example, two strings in info give a
                // two-element list, while an empty info array gives "[]" and an empty list, which
                // shows the no-data view.
                List<WaWaBean> list = JSON.parseArray(Arrays.toString(info), WaWaBean.class);
                mNoData.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                setList(list);
            } else {
                ToastUtil.show(msg);
            }
        }

        @Override
        public void onError(Response<JsonBean> response) {
            super.onError(response);
            // Drops previously shown items so the failure view is not drawn over a stale list.
            clearData();
            mNoData.setVisibility(View.GONE);
            mLoadFailure.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after both success and error, so the refresh spinner and the initial
            // loading view are always hidden afterwards.
            mRefreshLayout.completeRefresh();
            mLoading.setVisibility(View.GONE);
        }
    };
    private HttpCallback mLoadMoreCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            if (code == 0) {
                List<WaWaBean> list = JSON.parseArray(Arrays.toString(info), WaWaBean.class);
                if (list.size() > 0) {
                    insertList(list);
                } else {
                    ToastUtil.show(WordUtil.getString(R.string.no_more_data));
                    // Undoes the increment from onLoadMore so the next load-more asks for the same
                    // page again instead of skipping one. For example, if page 3 comes back empty,
                    // mPage returns to 2 and the next load-more requests 3 again.
                    mPage--;
                }
            } else {
                ToastUtil.show(msg);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mRefreshLayout.completeLoadMore();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wawa_list;
    }

    @Override
    protected void main() {
        mRefreshLayout = mRootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = mRootView.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRefreshLayout.setScorllView(mRecyclerView);
        mNoData = mRootView.findViewById(R.id.no_data);
        ((TextView) mRootView.findViewById(R.id.no_data_text)).setText(getNoDataText());
        mLoadFailure = mRootView.findViewById(R.id.load_failure);
        mLoading = mRootView.findViewById(R.id.loading);
        // Must run after mRecyclerView is assigned, because initAdapter sets the adapter on it.
        initAdapter();
    }

    protected int getNoDataText() {
        return R.string.no_data_wawa_send;
    }

    protected void initAdapter() {
        mAdapter = new WaWaSendAdapter(mContext, new ArrayList<WaWaBean>());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Overriding this changes the endpoint; the callback the caller passes decides whether the
     * reply replaces or extends the list.
     */
    protected void load(int page, HttpCallback callback) {
        HttpUtil.getDollsDeliver(page, callback);
    }

    protected void setList(List<WaWaBean> list) {
        mAdapter.setList(list);
    }

    protected void clearData() {
        mAdapter.clearData();
    }

    protected void insertList(List<WaWaBean> list) {
        mAdapter.insertList(list);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-fetches page 1 whenever the fragment becomes visible after being hidden.
        if (!hidden) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        load(mPage, mRefreshCallback);
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request; an empty reply decrements it again in
        // mLoadMoreCallback.
        mPage++;
        load(mPage, mLoadMoreCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests under the GET_DOLLS_DELIVER tag so their callbacks do not
        // touch this fragment's views after destruction.
        HttpUtil.cancel(HttpUtil.GET_DOLLS_DELIVER);
    }
}
