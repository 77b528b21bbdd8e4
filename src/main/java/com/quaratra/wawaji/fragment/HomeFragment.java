/*
 * Shows the room list as a two-column grid with pull-to-refresh and load-more, both served by
 * loadData. Page 1 replaces the list and later pages append, while mPage tracks the last page that
 * returned data. Being shown again reloads page 1. Tapping a room first asks the server to check
 * it and opens the room screen only on success; pending requests are cancelled on destroy.
 */
package com.quaratra.wawaji.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.activity.WaWaRoomActivity;
import com.quaratra.wawaji.adapter.HomeAdapter;
import com.quaratra.wawaji.bean.LiveBean;
import com.quaratra.wawaji.custom.RefreshLayout;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.interfaces.OnItemClickListener;
import com.quaratra.wawaji.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 首页，娃娃机房间列表
 */
public class HomeFragment extends AbsFragment implements RefreshLayout.OnRefreshListener, OnItemClickListener<LiveBean> {

    private RefreshLayout mRefreshLayout;
    /**
     * Created with the fragment, so it exists before main attaches it to the recycler view.
     */
    private HomeAdapter mAdapter = new HomeAdapter(new ArrayList<LiveBean>());
    /**
     * Last page loaded with data; onLoadMore asks for the one after it.
     */
    private int mPage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void main() {
        mRefreshLayout = mRootView.findViewById(R.id.refreshLayout);
        // This fragment answers both the pull-to-refresh and the scroll-to-bottom callbacks.
        mRefreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = mRootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        mAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
        mRefreshLayout.setScorllView(recyclerView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment is shown again after being hidden, reloading from the first
        // page.
        if (!hidden) {
            loadData(1);
        }
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        loadData(mPage + 1);
    }

    private void loadData(final int page) {
        HttpUtil.getHot(page, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    // Arrays.toString wraps the JSON object strings as "[a, b]", giving one JSON
                    // array to parse; two object strings become a two-element list.
                    List<LiveBean> list = JSON.parseArray(Arrays.toString(info), LiveBean.class);
                    // Page 1 always replaces the list, even when empty; an empty later page leaves
                    // mPage as is, so the next scroll retries the same page.
                    if (page == 1) {
                        mPage = 1;
                        mAdapter.setList(list);
                    } else if (list.size() > 0) {
                        mPage = page;
                        mAdapter.insertList(list);
                    }
                } else {
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void onFinish() {
                // Runs after either kind of load, so the spinner and the load-more guard are both
                // reset whichever one started it.
                mRefreshLayout.completeRefresh();
                mRefreshLayout.completeLoadMore();
            }
        });
    }

    @Override
    public void onItemClick(final LiveBean bean, int position) {
        // Only a 0 code from the check opens the room; otherwise the server message is shown and
        // nothing opens.
        HttpUtil.checkLive(bean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    Intent intent = new Intent(mContext, WaWaRoomActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(WaWaRoomActivity.LIVE_DATA, bean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels by request tag, so a late reply cannot reach this fragment after it is
        // destroyed.
        HttpUtil.cancel(HttpUtil.HOME);
        HttpUtil.cancel(HttpUtil.CHECK_LIVE);
    }
}
