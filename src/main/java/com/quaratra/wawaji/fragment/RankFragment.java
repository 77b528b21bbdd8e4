/*
 * Ranking list with the same loading rules as the home list: page 1 replaces, later pages append.
 * A reward banner text is fetched each time the page is shown. Worship goes through the adapter
 * callback, sends the user id to the server, updates the shown count from the reply and broadcasts
 * a MobaiEvent. All three request kinds are cancelled on destroy.
 */
package com.quaratra.wawaji.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.adapter.OrderListAdaper;
import com.quaratra.wawaji.bean.UserBean;
import com.quaratra.wawaji.custom.RefreshLayout;
import com.quaratra.wawaji.event.MobaiEvent;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.interfaces.CommonCallback;
import com.quaratra.wawaji.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 排行榜
 */
public class RankFragment extends AbsFragment implements CommonCallback<UserBean>, RefreshLayout.OnRefreshListener {

    /**
     * Shows the content field of the first reward record.
     */
    private TextView mReward;
    private RefreshLayout mRefreshLayout;
    private OrderListAdaper mAdapter;
    /**
     * Last page that returned rows; load-more requests mPage + 1.
     */
    private int mPage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rank;
    }

    @Override
    protected void main() {
        mReward = mRootView.findViewById(R.id.reward);
        mRefreshLayout = mRootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = mRootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new OrderListAdaper(mContext, new ArrayList<UserBean>());
        // The adapter calls back into callback(UserBean) when its worship button is pressed.
        mAdapter.setMobaiCallback(this);
        recyclerView.setAdapter(mAdapter);
        mRefreshLayout.setScorllView(recyclerView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reward text is fetched again on every show; a reply with no records leaves the old
            // text in place.
            HttpUtil.getReward(new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    if (code == 0 && info.length > 0) {
                        mReward.setText(JSON.parseObject(info[0]).getString("content"));
                    }
                }
            });
            // The ranking reloads from page 1 each time the page is shown again.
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
        HttpUtil.getRanklist(page, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    // Each element of info is a JSON object string; Arrays.toString joins them
                    // into one array text such as "[{..}, {..}]".
                    List<UserBean> list = JSON.parseArray(Arrays.toString(info), UserBean.class);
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
                // Both flags are cleared after any load, so neither the spinner nor the load-more
                // guard stays stuck after a failure.
                mRefreshLayout.completeRefresh();
                mRefreshLayout.completeLoadMore();
            }
        });
    }

    /**
     * 膜拜
     */
    @Override
    public void callback(final UserBean bean) {
        HttpUtil.setWorship(bean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    // 只有第一名有膜拜按钮，setMobaiCount更新第一名
                    mAdapter.setMobaiCount(JSON.parseObject(info[0]).getIntValue("worship_nums"));
                    // The event carries the whole bean, so listeners can tell which user was
                    // worshipped.
                    EventBus.getDefault().post(new MobaiEvent(bean));
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tag this fragment starts, so late replies do not reach a destroyed
        // view.
        HttpUtil.cancel(HttpUtil.GET_RANKLIST);
        HttpUtil.cancel(HttpUtil.GET_REWARD);
        HttpUtil.cancel(HttpUtil.SET_WORSHIP);
    }
}
