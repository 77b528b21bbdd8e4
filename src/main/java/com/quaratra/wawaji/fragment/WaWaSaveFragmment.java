/*
 * Stored-dolls list with multi-select. The adapter reports the checked count, which drives the
 * counter text and the select-all icon. Checked items can be exchanged for coins in one request
 * with a comma-joined id list, or passed to the shipping screen; either success reloads the list.
 * List updates are routed to mSavedAdapter, the adapter this class puts on the recycler view.
 */
package com.quaratra.wawaji.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.activity.ApplySendActivity;
import com.quaratra.wawaji.adapter.WaWaSavedAdapter;
import com.quaratra.wawaji.bean.WaWaBean;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.utils.ToastUtil;
import com.quaratra.wawaji.utils.WordUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 寄存中的娃娃，可兑换娃娃币或申请发货
 */
public class WaWaSaveFragmment extends WaWaSendFragmment implements WaWaSavedAdapter.OnCheckedListener, View.OnClickListener {

    private WaWaSavedAdapter mSavedAdapter;
    private ImageView mBtnSelectAll;
    private TextView mCheckedCount;
    /**
     * True only when at least one item exists and all are checked.
     */
    private boolean mSelectedAll;
    /**
     * On success it shows a toast and calls onRefresh to reload; on failure only the server
     * message is shown.
     */
    private HttpCallback mExchangeCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            if (code == 0) {
                ToastUtil.show(WordUtil.getString(R.string.wawa_change_success));
                onRefresh();
            } else {
                ToastUtil.show(msg);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wawa_save;
    }

    @Override
    protected void main() {
        // Base setup runs first against this class's own layout, then the select-bar views are
        // bound.
        super.main();
        mBtnSelectAll = mRootView.findViewById(R.id.btn_select_all);
        mCheckedCount = mRootView.findViewById(R.id.checked_count);
        mBtnSelectAll.setOnClickListener(this);
        mRootView.findViewById(R.id.btn_exchange).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_apply_send).setOnClickListener(this);
    }

    @Override
    protected int getNoDataText() {
        return R.string.no_data_wawa_save;
    }

    @Override
    protected void initAdapter() {
        mSavedAdapter = new WaWaSavedAdapter(new ArrayList<WaWaBean>());
        mSavedAdapter.setOnCheckedListener(this);
        mRecyclerView.setAdapter(mSavedAdapter);
    }

    @Override
    protected void load(int page, HttpCallback callback) {
        HttpUtil.getDollsDeposit(page, callback);
    }

    /**
     * These overrides send list changes to mSavedAdapter, the adapter that initAdapter installs.
     */
    @Override
    protected void setList(List<WaWaBean> list) {
        mSavedAdapter.setList(list);
    }

    @Override
    protected void clearData() {
        mSavedAdapter.clearData();
    }

    @Override
    protected void insertList(List<WaWaBean> list) {
        mSavedAdapter.insertList(list);
    }

    @Override
    public void onChecked(int count) {
        mCheckedCount.setText(WordUtil.getString(R.string.wawa_checked_count) + count);
        // With 5 rows, 5 checked gives true and 4 gives false; an empty list is never
        // all-selected.
        mSelectedAll = count > 0 && count == mSavedAdapter.getItemCount();
        mBtnSelectAll.setImageResource(mSelectedAll ? R.mipmap.icon_checked : R.mipmap.icon_unchecked);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_all) {
            // Toggles: from all-selected it clears every row, otherwise it checks every row.
            mSavedAdapter.selectAll(!mSelectedAll);
            // Passes the new count directly because mSelectedAll still holds the old state: 2 of 5
            // checked becomes 5 and the icon turns checked.
            onChecked(mSelectedAll ? 0 : mSavedAdapter.getItemCount());
            return;
        }
        ArrayList<WaWaBean> list = mSavedAdapter.getCheckedList();
        // Both exchange and shipping need at least one checked item.
        if (list.size() == 0) {
            ToastUtil.show(WordUtil.getString(R.string.wawa_choose_tip));
            return;
        }
        if (v.getId() == R.id.btn_exchange) {
            List<String> ids = new ArrayList<>();
            for (WaWaBean bean : list) {
                ids.add(bean.getId());
            }
            // Ids go out as one string, for example "3,7,9".
            HttpUtil.wawaExchange(TextUtils.join(",", ids), mExchangeCallback);
        } else {
            Intent intent = new Intent(mContext, ApplySendActivity.class);
            // The checked list is an ArrayList of parcelables, as this extra requires.
            intent.putParcelableArrayListExtra(ApplySendActivity.GOODS_LIST, list);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result reloads, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels this page's own request tags on destroy.
        HttpUtil.cancel(HttpUtil.GET_DOLLS_DEPOSIT);
        HttpUtil.cancel(HttpUtil.WAWA_EXCHANGE);
    }
}
