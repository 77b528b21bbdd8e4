/*
 * Shows the user's doll header (avatar, name, grab counts) above four child fragments switched by
 * buttons. main() creates the four children in a SparseArray and adds all of them to R.id.replaced
 * in one transaction, with only the current key shown. Later switches just show one and hide the
 * rest, so each child keeps its view state. initData() fills the header, and it runs when the
 * fragment opens with from == 1 or whenever it becomes unhidden; either path then refreshes the
 * save list if it is showing. The from argument also decides what the back button does.
 */
package com.quaratra.wawaji.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.activity.MainActivity;
import com.quaratra.wawaji.glide.ImgLoader;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.utils.ToastUtil;
import com.quaratra.wawaji.utils.WordUtil;

/**
 * 我的娃娃
 */
public class WaWaFragment extends AbsFragment implements View.OnClickListener {

    /**
     * These four keys index mMap and are the only values mCurFragmentKey takes.
     */
    public static final int SAVE = 0;
    public static final int SEND = 1;
    public static final int RECEIVED = 2;
    public static final int CHANGE = 3;

    private ImageView mHeadImg;
    private TextView mName;
    private TextView mGrabCount;
    private SparseArray<Fragment> mMap;
    private FragmentManager mFragmentManager;
    private int mCurFragmentKey;
    /**
     * Kept outside the map so the refresh paths can reach the save list without a lookup or cast.
     */
    private WaWaSaveFragmment mWaWaSaveFragmment;
    /**
     * Read from the "from" argument. A value of 1 shows the back button, loads data at once and
     * lets back pop the activity; any other value sends back to MainActivity tab 0.
     */
    private int mFrom;
    private TextView tvGrabCountSum;//抓取娃娃的总数
    private View mBtnBack;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wawa;
    }

    @Override
    protected void main() {
        mHeadImg = mRootView.findViewById(R.id.headImg);
        mName = mRootView.findViewById(R.id.name);
        mGrabCount = mRootView.findViewById(R.id.grab_count);
        tvGrabCountSum = mRootView.findViewById(R.id.tv_grab_count_sum);
        mBtnBack = mRootView.findViewById(R.id.btn_back);
        mRootView.findViewById(R.id.btn_save).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_send).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_received).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_change).setOnClickListener(this);
        mFrom = getArguments().getInt("from");
        mRootView.findViewById(R.id.btn_back).setOnClickListener(this);

        mMap = new SparseArray<>();
        mWaWaSaveFragmment = new WaWaSaveFragmment();
        mMap.put(SAVE, mWaWaSaveFragmment);
        mMap.put(SEND, new WaWaSendFragmment());
        mMap.put(RECEIVED, new WaWaReceivedFragmment());
        mMap.put(CHANGE, new WaWaChangeFragmment());
        // SAVE is the page shown when the fragment first opens.
        mCurFragmentKey = SAVE;

        mFragmentManager = getChildFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // SparseArray keeps its keys sorted, so the children are added in order SAVE, SEND,
        // RECEIVED, CHANGE, whatever order they were put in.
        for (int i = 0; i < mMap.size(); i++) {
            Fragment f = mMap.valueAt(i);
            ft.add(R.id.replaced, f);
            if (mCurFragmentKey == mMap.keyAt(i)) {
                ft.show(f);
            } else {
                ft.hide(f);
            }
        }
        ft.commit();

        //mFrom为1时显示返回键并立即加载数据
        if (mFrom == 1) {
            mBtnBack.setVisibility(View.VISIBLE);
            initData();
            if (mWaWaSaveFragmment != null && !mWaWaSaveFragmment.isHidden()) {
                mWaWaSaveFragmment.onRefresh();
            }
        }
    }

    /**
     * Unless from is 1, this is the only place the header is loaded, so the data first appears
     * when a parent shows this fragment after it has been hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Log.e("----", "我的娃娃---------------");
            initData();
            // isVisible also requires the child to be added and attached, not only unhidden,
            // before its list is refreshed.
            if (mWaWaSaveFragmment != null && mWaWaSaveFragmment.isVisible()) {
                mWaWaSaveFragmment.onRefresh();
            }
        }
    }

    private void initData() {
        HttpUtil.getDolls(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    // An empty info array leaves the header as it was.
                    if (info.length > 0) {
                        JSONObject obj = JSON.parseObject(info[0]);
                        ImgLoader.display(obj.getString("avatar"), mHeadImg);
                        mName.setText(obj.getString("user_nicename"));
                        mGrabCount.setText(WordUtil.getString(R.string.grab_count_5) + obj.getString("nums") + WordUtil.getString(R.string.count_2));

                        //冒号后面的数字用主题色显示
                        String grabCountSum = WordUtil.getString(R.string.grab_count_6) + obj.getString("nums");
                        SpannableString ssGrabCountSum = new SpannableString(grabCountSum);
                        // The span starts just after the first full-width colon. For "X：12"
                        // (length 4, colon at index 1) it covers indexes 2 to 4, that is "12". If
                        // the colon is absent, indexOf gives -1 and the whole string is coloured.
                        ssGrabCountSum.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.global))
                                , ssGrabCountSum.toString().indexOf("：") + 1, ssGrabCountSum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvGrabCountSum.setText(ssGrabCountSum);
                    }
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                toggleFragment(SAVE);
                break;
            case R.id.btn_send:
                toggleFragment(SEND);
                break;
            case R.id.btn_received:
                toggleFragment(RECEIVED);
                break;
            case R.id.btn_change:
                toggleFragment(CHANGE);
                break;
            case R.id.btn_back:
                // With from == 1 the host activity handles back; otherwise the host must be a
                // MainActivity, and its tab 0 is selected.
                if (mFrom == 1) {
                    getActivity().onBackPressed();
                } else {
                    ((MainActivity) mContext).performClick(0);
                }
                break;
        }
    }

    private void toggleFragment(int key) {
        // Selecting the page that is already showing does nothing and builds no transaction.
        if (mCurFragmentKey != key) {
            mCurFragmentKey = key;
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            for (int i = 0; i < mMap.size(); i++) {
                Fragment f = mMap.valueAt(i);
                if (mCurFragmentKey == mMap.keyAt(i)) {
                    ft.show(f);
                } else {
                    ft.hide(f);
                }
            }
            // Allowing state loss lets a switch commit after the host has saved its state without
            // throwing; such a switch may not survive a state restore.
            ft.commitAllowingStateLoss();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the getDolls request that initData() started.
        HttpUtil.cancel(HttpUtil.GET_DOLLS);
    }
}
