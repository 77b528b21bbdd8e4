/*
 * Charge screen that lists coin recharge rules under a balance header and starts a payment for the
 * chosen rule. Balance, rules, payment switches and pay credentials all arrive from one balance
 * request, and getData applies them. That request runs on first open when from is 1 and again
 * whenever the fragment is shown. Tapping a rule stores it and opens a payment-type picker, whose
 * choice comes back as a ChargeTypeBean event. After a successful payment the balance is fetched
 * again, and a PaySuccessEvent updates every subscriber, this fragment included; onDestroy undoes
 * the EventBus registration made in main and cancels pending requests.
 */
package com.quaratra.wawaji.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.adapter.ChargeAdapter;
import com.quaratra.wawaji.bean.ChargeBean;
import com.quaratra.wawaji.bean.ChargeTypeBean;
import com.quaratra.wawaji.event.PaySuccessEvent;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.pay.PayCallback;
import com.quaratra.wawaji.pay.ali.AliChargePayTask;
import com.quaratra.wawaji.pay.wx.WxChargePayTask;
import com.quaratra.wawaji.utils.DialogUitl;
import com.quaratra.wawaji.utils.ToastUtil;
import com.quaratra.wawaji.utils.WordUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargeFragment extends AbsFragment implements AdapterView.OnItemClickListener {

    private TextView mCoin;
    private ListView mListView;
    private ChargeAdapter mAdapter;
    private int mAliSwitch;//支付宝开关
    private int mWxSwitch;//微信开关
    private ChargeBean mSelectedBean;
    private int mTotalCoin;
    private int mFrom;//来源

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_charge;
    }

    @Override
    protected void main() {
        mListView = (ListView) mRootView.findViewById(R.id.listView);
        View headView = LayoutInflater.from(mContext).inflate(R.layout.view_charge_head, mListView, false);
        TextView coinName = (TextView) headView.findViewById(R.id.coin_name);
        coinName.setText(WordUtil.getString(R.string.my) + App.getInstance().getConfigBean().getName_coin());
        mCoin = (TextView) headView.findViewById(R.id.coin);
        mListView.addHeaderView(headView);
        mListView.setOnItemClickListener(this);
        EventBus.getDefault().register(this);
        // Expects arguments holding from, and Bundle.getInt returns 0 when the key is absent. Only
        // from 1 shows a back button and loads the balance at once; other values rely on
        // onHiddenChanged.
        mFrom = getArguments().getInt("from");
        if (mFrom == 1) {
            //显示返回键，第一次进入需要显示余额
            View btnBack = mRootView.findViewById(R.id.btn_back);
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            HttpUtil.getBalance(mFirstBalanceCallback);
        }
    }

    /**
     * 显示后刷新余额
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only on show or hide through a fragment transaction, so the balance and rules are
        // reloaded each time this fragment is revealed.
        if (!hidden) {
            initData();
        }
    }


    /**
     * 从服务器获取余额 充值规则和充值方式
     */
    private void initData() {
        HttpUtil.getBalance(mBalanceCallback);
    }

    private HttpCallback mBalanceCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            if (code == 0) {
                getData(info[0]);
            } else {
                ToastUtil.show(msg);
            }
        }
    };


    /**
     * Differs from mBalanceCallback only by showing a loading dialog while the first request runs.
     */
    private HttpCallback mFirstBalanceCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            if (code == 0) {
                getData(info[0]);

            } else {
                ToastUtil.show(msg);
            }
        }

        @Override
        public boolean showLoadingDialog() {
            return true;
        }

        @Override
        public Dialog createLoadingDialog() {
            return DialogUitl.loadingDialog(mContext);
        }
    };

    /**
     * One response fills both the header and the list. The adapter is created on the first call
     * and only has its list replaced afterwards.
     */
    private void getData(String json) {
        JSONObject obj = JSON.parseObject(json);
        mTotalCoin = obj.getIntValue("coin");
        mCoin.setText(String.valueOf(mTotalCoin));
        List<ChargeBean> list = JSON.parseArray(obj.getString("rules"), ChargeBean.class);
        if (mAdapter == null) {
            mAdapter = new ChargeAdapter(mContext, list);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
        // getIntValue gives 0 for a missing key; these values are passed unchanged to the picker.
        mAliSwitch = obj.getIntValue("aliapp_switch");
        mWxSwitch = obj.getIntValue("wx_switch");

        // Stored in static fields, so every later pay task of these classes shares the values from
        // the most recent response.
        AliChargePayTask.sPartner = obj.getString("aliapp_partner");
        AliChargePayTask.sSellerId = obj.getString("aliapp_seller_id");
        AliChargePayTask.sPrivateKey = obj.getString("aliapp_key_android");
        WxChargePayTask.sAppId = obj.getString("wx_appid");


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view, so rows are shifted by one: tapping position 3 selects
        // rule index 2.
        if (position != 0) {
            mSelectedBean = mAdapter.getItem(position - 1);
            ChargeTypeFragment fragment = new ChargeTypeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("ali", mAliSwitch);
            bundle.putInt("wx", mWxSwitch);
            // from lets onChargeTypeEvent ignore choices that belong to a charge screen with a
            // different from value.
            bundle.putInt("from", mFrom);
            fragment.setArguments(bundle);
            fragment.show(getActivity().getSupportFragmentManager(), "ChargeTypeFragment");
        }
    }


    //支付回调
    private PayCallback mPayCallback = new PayCallback() {
        @Override
        public void onSuccess() {
            HttpUtil.getBalance(onPaySucessCallback);
        }

        @Override
        public void onFailure() {

        }
    };

    //支付成功更新余额回调
    private HttpCallback onPaySucessCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            if (code == 0) {
                int nowCoin = JSON.parseObject(info[0]).getIntValue("coin");
                App.getInstance().getUserBean().setCoin(nowCoin);
                // Compared before posting the event, because onPaySuccess overwrites mTotalCoin
                // with the new value.
                if (nowCoin > mTotalCoin) {
                    ToastUtil.show(getString(R.string.charge_success));
                }
                EventBus.getDefault().post(new PaySuccessEvent(nowCoin));
            }
        }
    };


    /**
     * 支付宝支付
     */
    private void aliPay() {
        new AliChargePayTask(getActivity(), mSelectedBean, mPayCallback).getOrder();
    }

    /**
     * 微信支付
     */
    private void wxPay() {
        new WxChargePayTask(mContext, mSelectedBean, mPayCallback).getOrder();
    }

    /**
     * Ids 1 and 2 start the ali and wx pay tasks; any other id, such as 0, does nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargeTypeEvent(ChargeTypeBean bean) {
        if (bean.getFrom() != mFrom) {
            return;
        }
        int id = bean.getId();
        switch (id) {
            case 1:
                aliPay();
                break;
            case 2:
                wxPay();
                break;
        }
    }

    /**
     * 支付成功后修改coin的全局变量和界面显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent e) {
        mTotalCoin = e.getNowCoin();
        mCoin.setText(String.valueOf(mTotalCoin));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels pending balance and order requests by their tags.
        HttpUtil.cancel(HttpUtil.GET_BALANCE);
        HttpUtil.cancel(HttpUtil.GET_ALI_ORDER);
        HttpUtil.cancel(HttpUtil.GET_WX_ORDER);
    }


}
