/*
 * Hosts six bottom-tab fragments after checking the stored credentials. main reads the saved uid
 * and token and sends the user to login if there are none. Otherwise it logs in locally, checks
 * the token with the server and, on success, asks for the daily bonus. All six fragments are added
 * hidden in one transaction. The RadioGroup listener then hides the current fragment and shows the
 * one whose index matches the checked button. performClick, showBottom and hideBottom let other
 * code drive the tab bar.
 */
package com.quaratra.wawaji.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.RewardBean;
import com.quaratra.wawaji.custom.reward.LoginRewardWindow;
import com.quaratra.wawaji.fragment.ChargeFragment;
import com.quaratra.wawaji.fragment.HomeFragment;
import com.quaratra.wawaji.fragment.RankFragment;
import com.quaratra.wawaji.fragment.ShopFragment;
import com.quaratra.wawaji.fragment.UserFragment;
import com.quaratra.wawaji.fragment.WaWaFragment;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.utils.LoginUtil;
import com.quaratra.wawaji.utils.SharedPreferencesUtil;

/**
 * 主页面，底部六个tab
 */
public class MainActivity extends AbsActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mBottom;
    private Fragment[] mFragments;
    private Fragment mCurFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void main() {
        // The result is null when nothing is stored. Otherwise index 0 is the uid and index 1 the
        // token, as used below.
        String[] ss = SharedPreferencesUtil.getInstance().readUidAndToken();
        if (ss == null) {
            LoginUtil.forwardLogin();
            // The method returns right after finish so that no fragments or listeners are set up
            // for a user who is logged out.
            finish();
            return;
        }
        LoginUtil.login(ss[0], ss[1]);
        HttpUtil.ifToken(ss[0], ss[1], new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Any non-zero code counts as a bad token. The bonus is requested only after the
                // token passes.
                if (code != 0) {
                    LoginUtil.tokenTimeOut();
                } else {
                    getBonus();
                }
            }
        });
        HttpUtil.getConfig(null, false, null);
        mFragments = new Fragment[]{new HomeFragment(), new RankFragment(), new WaWaFragment(),
                new ChargeFragment(), new ShopFragment(), new UserFragment()};
        // 全部添加并隐藏，切换时show/hide，由onHiddenChanged加载数据
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Each fragment gets a "from" argument of 0, set before the commit while it is not yet
        // attached.
        for (Fragment f : mFragments) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", 0);
            f.setArguments(bundle);
            ft.add(R.id.replaced, f).hide(f);
        }
        ft.commit();
        mBottom = (RadioGroup) findViewById(R.id.bottom);
        mBottom.setOnCheckedChangeListener(this);
        // Checking the first button fires onCheckedChanged and shows HomeFragment. mBottom must be
        // assigned before this call.
        performClick(0);
    }

    private void getBonus() {
        HttpUtil.getBonus(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                //签到奖励之后取用户信息，房间里的余额已含奖励
                HttpUtil.getBaseUserInfo(null);
                // info[0] is a JSON object. bonus_day counts from 1, so a day of 3 passes index 2
                // into the bonus_list rewards.
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    int day = obj.getIntValue("bonus_day");
                    // bonus_day为0表示今天已领取
                    if (obj.getIntValue("bonus_switch") == 1 && day > 0) {
                        new LoginRewardWindow(mContext, (RelativeLayout) findViewById(R.id.root))
                                .show(JSON.parseArray(obj.getString("bonus_list"), RewardBean.class), day - 1);
                    }
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button's position among the group's children picks the fragment. For
        // example, the third button shows WaWaFragment, so the button order in the layout must
        // match mFragments.
        Fragment f = mFragments[group.indexOfChild(group.findViewById(checkedId))];
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurFragment != null) {
            ft.hide(mCurFragment);
        }
        // commitAllowingStateLoss lets a tab switch go through even after the activity state has
        // been saved. mCurFragment is null only on the first switch.
        ft.show(f).commitAllowingStateLoss();
        mCurFragment = f;
    }

    public void performClick(int index) {
        mBottom.getChildAt(index).performClick();
    }

    public void showBottom() {
        mBottom.setVisibility(View.VISIBLE);
    }

    public void hideBottom() {
        mBottom.setVisibility(View.GONE);
    }
}
