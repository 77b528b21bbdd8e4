/*
 * Lists the user's exchanged dolls, with pull-to-refresh, paged loading and deletion of single
 * items. Showing the fragment or pulling down calls onRefresh, which resets to page 1 and replaces
 * the list through mRefreshCallback. onLoadMore asks for the next page, and mLoadMoreCallback
 * appends it or steps mPage back when nothing arrives. Deleting goes through a confirm dialog:
 * onDelete records the item and its position, and the delete request runs only from the dialog's
 * confirm.
 */
package com.quaratra.wawaji.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.adapter.WaWaChangedAdapter;
import com.quaratra.wawaji.bean.WaWaBean;
import com.quaratra.wawaji.custom.RefreshLayout;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.http.JsonBean;
import com.quaratra.wawaji.interfaces.OnItemClickListener;
import com.quaratra.wawaji.utils.ToastUtil;
import com.quaratra.wawaji.utils.WordUtil;
import com.lzy.okgo.model.Response;

import java.util.Arrays;
import java.util.List;

public class WaWaChangeFragmment extends AbsFragment implements RefreshLayout.OnRefreshListener
        , WaWaChangedAdapter.OnDeleteListener, OnItemClickListener<WaWaBean> {

    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private WaWaChangedAdapter mAdapter;
    /**
     * The page last requested. Refresh resets it to 1, and load more raises it before the request
     * and lowers it on an error or an empty page, so the next load more asks for the same page
     * again.
     */
    private int mPage = 1;
    private TextView mNoDataText;
    private View mNoData;
    private View mLoadFailure;
    private HttpCallback mRefreshCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            // Any reply that reaches onSuccess hides the failure view, even one with a non-zero
            // code.
            if (mLoadFailure != null && mLoadFailure.getVisibility() == View.VISIBLE) {
                mLoadFailure.setVisibility(View.GONE);
            }
            if (code == 0) {
                // info holds JSON objects as strings, and Arrays.toString joins them into one JSON
                // array. For example {"{\"id\":1}","{\"id\":2}"} becomes "[{"id":1}, {"id":2}]",
                // which parses into two WaWaBean.
                List<WaWaBean> list = JSON.parseArray(Arrays.toString(info), WaWaBean.class);
                // An empty first page shows the no-data view, and a non-empty one hides it.
                if (list.size() > 0) {
                    if (mNoData != null && mNoData.getVisibility() == View.VISIBLE) {
                        mNoData.setVisibility(View.GONE);
                    }
                } else {
                    if (mNoData != null && mNoData.getVisibility() == View.GONE) {
                        mNoData.setVisibility(View.VISIBLE);
                    }
                }
                if (mAdapter == null) {
                    mAdapter = new WaWaChangedAdapter(mContext, list);
                    mAdapter.setOnItemClickListener(WaWaChangeFragmment.this);
                    mAdapter.setOnDeleteListener(WaWaChangeFragmment.this);
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    mAdapter.setList(list);
                }
            } else {
                ToastUtil.show(msg);
            }
        }

        @Override
        public void onError(Response<JsonBean> response) {
            super.onError(response);
            // On failure the list is cleared and the failure view takes the place of the no-data
            // view.
            if (mAdapter != null) {
                mAdapter.clearData();
            }
            if (mNoData != null && mNoData.getVisibility() == View.VISIBLE) {
                mNoData.setVisibility(View.GONE);
            }
            if (mLoadFailure != null && mLoadFailure.getVisibility() == View.GONE) {
                mLoadFailure.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (mRefreshLayout != null) {
                mRefreshLayout.completeRefresh();
            }
            // The loading view is hidden once any refresh finishes, whether it succeeded or
            // failed.
            if (mLoading.getVisibility() == View.VISIBLE) {
                mLoading.setVisibility(View.GONE);
            }
        }
    };
    private HttpCallback mLoadMoreCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            if (code == 0) {
                List<WaWaBean> list = JSON.parseArray(Arrays.toString(info), WaWaBean.class);
                if (list.size() > 0) {
                    // A page that arrives before the adapter exists is dropped.
                    if (mAdapter != null) {
                        mAdapter.insertList(list);
                    }
                } else {
                    ToastUtil.show(WordUtil.getString(R.string.no_more_data));
                    // The counter steps back so that a later load more asks for this page number
                    // again.
                    mPage--;
                }
            } else {
                ToastUtil.show(msg);
                mPage--;
            }
        }

        @Override
        public void onError(Response<JsonBean> response) {
            super.onError(response);
            // For example, after a refresh mPage is 1 and load more asks for 2; an error brings it
            // back to 1.
            mPage--;
        }

        @Override
        public void onFinish() {
            if (mRefreshLayout != null) {
                mRefreshLayout.completeLoadMore();
            }
        }
    };
    /**
     * These are held between onDelete and the confirm. A second onDelete before the confirm
     * replaces them.
     */
    private WaWaBean mDelWaWaBean;
    private int mDelPosition;
    private Runnable mDelRunnable = new Runnable() {
        @Override
        public void run() {
            // Deletes on the server by the bean's id, and mDelCallback handles the result.
            HttpUtil.delDollsExchange(mDelWaWaBean.getId(), mDelCallback);
        }
    };
    private HttpCallback mDelCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            if (code == 0) {
                ToastUtil.show(WordUtil.getString(R.string.delete_success));
                if (mAdapter != null) {
                    // Removes the row at the position captured in onDelete.
                    mAdapter.deleteItem(mDelPosition);
                }
            } else {
                ToastUtil.show(msg);
            }
        }
    };
    private View mLoading;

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
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mNoData = mRootView.findViewById(R.id.no_data);
        mNoDataText = mRootView.findViewById(R.id.no_data_text);
        mNoDataText.setText(R.string.no_data_wawa_change);
        mLoadFailure = mRootView.findViewById(R.id.load_failure);
        mRefreshLayout.setScorllView(mRecyclerView);
        mLoading = mRootView.findViewById(R.id.loading);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // The list is fetched again from page 1 on every show.
            onRefresh();
        }
    }


    @Override
    public void onRefresh() {
        mPage = 1;
        HttpUtil.getDollsExchange(mPage, mRefreshCallback);
    }

    @Override
    public void onLoadMore() {
        mPage++;
        HttpUtil.getDollsExchange(mPage, mLoadMoreCallback);
    }

    @Override
    public void onItemClick(WaWaBean item, int position) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending list and delete requests by their tags.
        HttpUtil.cancel(HttpUtil.GET_DOLLS_EXCHANGE);
        HttpUtil.cancel(HttpUtil.DEL_DOLLS_EXCHANGE);
    }

    @Override
    public void onDelete(WaWaBean bean, int position) {
        mDelWaWaBean = bean;
        mDelPosition = position;
        WaWaDeleteFragment fragment = new WaWaDeleteFragment();
        fragment.show(getActivity().getSupportFragmentManager(), "WaWaDeleteFragment");
        // mDelRunnable is handed to the dialog as its confirm callback, so no delete request is
        // made until the dialog runs it.
        fragment.setConfirmCallback(mDelRunnable);
    }
}
