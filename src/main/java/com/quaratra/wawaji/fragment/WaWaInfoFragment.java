/*
 * Hosts two child pages in one container and switches them with show and hide rather than replace,
 * so each keeps its state. The text colours of the tab buttons mark the active page.
 */
package com.quaratra.wawaji.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quaratra.wawaji.R;

/**
 * 房间信息：最近抓中和达人两个页签
 */
public class WaWaInfoFragment extends AbsFragment implements View.OnClickListener {

    private TextView mBtnRecord;
    private TextView mBtnDaRen;
    private Fragment mRecordFragment;
    private Fragment mDaRenFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wawa_info;
    }

    @Override
    protected void main() {
        mBtnRecord = mRootView.findViewById(R.id.btn_grab_record);
        mBtnDaRen = mRootView.findViewById(R.id.btn_da_ren);
        mBtnRecord.setOnClickListener(this);
        mBtnDaRen.setOnClickListener(this);
        mRecordFragment = new WaWaGrabRecordFragment();
        // Both children get this fragment's own arguments, so whatever the parent was given
        // reaches them as is.
        mRecordFragment.setArguments(getArguments());
        mDaRenFragment = new WaWaDaRenFragment();
        mDaRenFragment.setArguments(getArguments());
        // Both pages are added up front and the second is hidden, so the record page shows first.
        getChildFragmentManager().beginTransaction()
                .add(R.id.tab_replaced, mRecordFragment)
                .add(R.id.tab_replaced, mDaRenFragment)
                .hide(mDaRenFragment)
                .commit();
    }

    @Override
    public void onClick(View v) {
        // Any click not from the record button selects the other tab.
        boolean record = v.getId() == R.id.btn_grab_record;
        int color = getResources().getColor(R.color.global);
        // The active tab takes the global colour and the other falls back to dark grey 0xff333333.
        mBtnRecord.setTextColor(record ? color : 0xff333333);
        mBtnDaRen.setTextColor(record ? 0xff333333 : color);
        // commitAllowingStateLoss lets a tab switch go through even when it lands after state has
        // been saved.
        getChildFragmentManager().beginTransaction()
                .show(record ? mRecordFragment : mDaRenFragment)
                .hide(record ? mDaRenFragment : mRecordFragment)
                .commitAllowingStateLoss();
    }
}
