/*
 * Received-dolls list that reuses the base list page with its own adapter, request and empty text,
 * and adds deletion. A delete tap stores the item and its position and asks for confirmation. OK
 * sends the delete request, and on success the row at the stored position is removed.
 */
package com.quaratra.wawaji.fragment;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.adapter.WaWaReceivedAdapter;
import com.quaratra.wawaji.bean.WaWaBean;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.utils.ToastUtil;
import com.quaratra.wawaji.utils.WordUtil;

import java.util.ArrayList;

/**
 * 已收货的娃娃
 */
public class WaWaReceivedFragmment extends WaWaSendFragmment implements WaWaReceivedAdapter.OnDeleteListener {

    /**
     * Pending deletion target; only one at a time, and a new onDelete overwrites it.
     */
    private WaWaBean mDelWaWaBean;
    private int mDelPosition;
    /**
     * Handed to the confirm dialog and run only when OK is pressed.
     */
    private Runnable mDelRunnable = new Runnable() {
        @Override
        public void run() {
            HttpUtil.delDollsReceipt(mDelWaWaBean.getId(), mDelCallback);
        }
    };
    private HttpCallback mDelCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            if (code == 0) {
                ToastUtil.show(WordUtil.getString(R.string.delete_success));
                // Uses the position saved when the delete was requested.
                mAdapter.deleteItem(mDelPosition);
            } else {
                ToastUtil.show(msg);
            }
        }
    };

    @Override
    protected int getNoDataText() {
        return R.string.no_data_wawa_received;
    }

    @Override
    protected void initAdapter() {
        mAdapter = new WaWaReceivedAdapter(mContext, new ArrayList<WaWaBean>());
        mAdapter.setOnDeleteListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void load(int page, HttpCallback callback) {
        HttpUtil.getDollsReceipt(page, callback);
    }

    @Override
    public void onDelete(WaWaBean bean, int position) {
        mDelWaWaBean = bean;
        mDelPosition = position;
        WaWaDeleteFragment fragment = new WaWaDeleteFragment();
        fragment.show(getActivity().getSupportFragmentManager(), "WaWaDeleteFragment");
        // Set after show; the dialog reads it only on click, so this order works.
        fragment.setConfirmCallback(mDelRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both requests so their replies cannot touch the adapter after destroy.
        HttpUtil.cancel(HttpUtil.GET_DOLLS_RECEIPT);
        HttpUtil.cancel(HttpUtil.DEL_DOLLS_RECEIPT);
    }
}
