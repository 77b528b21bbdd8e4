/*
 * Shows a list for the room passed in the fragment arguments, in a vertical RecyclerView. main()
 * binds the views and requests the list by the LiveBean id. On code 0 the info strings are parsed
 * into beans: a non-empty list gets an adapter, and an empty one reveals the no-data view. Any
 * other code toasts the server message, and a transport error reveals the load-failure view.
 * onDestroy cancels the request by its tag.
 */
package com.quaratra.wawaji.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.activity.WaWaRoomActivity;
import com.quaratra.wawaji.adapter.WaWaDaRenAdapter;
import com.quaratra.wawaji.bean.LiveBean;
import com.quaratra.wawaji.bean.WaWaDaRenBean;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.http.JsonBean;
import com.quaratra.wawaji.utils.ToastUtil;
import com.lzy.okgo.model.Response;

import java.util.Arrays;
import java.util.List;

/**
 * 娃娃达人列表
 */
public class WaWaDaRenFragment extends AbsFragment {

    private RecyclerView mRecyclerView;
    private View mNoData;
    private View mLoadFailure;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wawa_da_ren;
    }

    @Override
    protected void main() {
        mRecyclerView = mRootView.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mNoData = mRootView.findViewById(R.id.no_data);
        mLoadFailure = mRootView.findViewById(R.id.load_failure);

        // Requires a LiveBean argument under LIVE_DATA. Its id selects which list is requested.
        LiveBean bean = getArguments().getParcelable(WaWaRoomActivity.LIVE_DATA);
        HttpUtil.getWaWaDaRenList(bean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    // Arrays.toString joins the elements as "[a, b]", which forms a JSON array
                    // when each element is a JSON object; for example {"x":1} and {"x":2} become
                    // [{"x":1}, {"x":2}]. An empty info gives "[]" and an empty list.
                    List<WaWaDaRenBean> list = JSON.parseArray(Arrays.toString(info), WaWaDaRenBean.class);
                    if (list.size() > 0) {
                        mRecyclerView.setAdapter(new WaWaDaRenAdapter(list));
                    } else {
                        // The null check covers a layout without this view, and the GONE check
                        // keeps a repeated response from setting the view again.
                        if (mNoData != null && mNoData.getVisibility() == View.GONE) {
                            mNoData.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void onError(Response<JsonBean> response) {
                // The base handler runs first; the failure view is then revealed only if it is
                // still GONE.
                super.onError(response);
                if (mLoadFailure != null && mLoadFailure.getVisibility() == View.GONE) {
                    mLoadFailure.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels by the same tag that getWaWaDaRenList uses, so only this kind of request is
        // dropped.
        HttpUtil.cancel(HttpUtil.GET_WA_WA_DA_REN_LIST);
    }
}
