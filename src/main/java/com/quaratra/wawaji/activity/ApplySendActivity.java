/*
 * Screen for asking to have won items mailed out and paying the postage. It follows a fixed chain
 * of steps: main shows the items passed in the intent, and submit checks the form and builds a
 * WaWaPostBean. getPaymentInfo then fetches the payment settings and opens ChargePostDialog to
 * pick a payment type. After that, wawaPostage posts the request, and an Alipay or WeChat task
 * collects the fee when one is due. mWaPostBean carries the request through each step, and a
 * payment failure or code 1008 starts again from getPaymentInfo.
 */
package com.quaratra.wawaji.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.adapter.WaWaApplySendAdapter;
import com.quaratra.wawaji.bean.ChargeTypeBean;
import com.quaratra.wawaji.bean.WaWaBean;
import com.quaratra.wawaji.bean.WaWaPostBean;
import com.quaratra.wawaji.fragment.ChargePostDialog;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.interfaces.CommonCallback;
import com.quaratra.wawaji.pay.PayCallback;
import com.quaratra.wawaji.pay.ali.AliPostPayTask;
import com.quaratra.wawaji.pay.wx.WxPostPayTask;
import com.quaratra.wawaji.utils.AddressPickTask;
import com.quaratra.wawaji.utils.DialogUitl;
import com.quaratra.wawaji.utils.ToastUtil;
import com.quaratra.wawaji.utils.WordUtil;

import java.util.List;

/**
 * 申请寄送
 */

public class ApplySendActivity extends AbsActivity implements View.OnClickListener {

    /**
     * Intent extra key for the parcelable list of items to be sent.
     */
    public static final String GOODS_LIST = "goodsList";

    private ListView mListView;
    private EditText mReceiver;
    private EditText mContactInfo;
    private TextView mAddressInfo;
    private EditText mAddressDetail;
    private List<WaWaBean> mList;
    private String mProvince;
    private String mCity;
    private String mDistrict;
    private WaWaPostBean mWaPostBean;
    /**
     * True until the picker is first opened. The first open seeds the picker from the location
     * stored in App.
     */
    private boolean mFirstChooseCity = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_send;
    }

    @Override
    protected void main() {
        setTitle(WordUtil.getString(R.string.wawa_apply_send));
        mListView = (ListView) findViewById(R.id.listView);
        // The form is inflated as a list header, so it scrolls together with the item rows.
        View headView = LayoutInflater.from(mContext).inflate(R.layout.view_apply_send_head, mListView, false);
        mReceiver = (EditText) headView.findViewById(R.id.edit_receiver);
        mContactInfo = (EditText) headView.findViewById(R.id.edit_contact_info);
        mAddressInfo = (TextView) headView.findViewById(R.id.address_info);
        mAddressDetail = (EditText) headView.findViewById(R.id.edit_address_detail);
        headView.findViewById(R.id.btn_mail_list).setOnClickListener(this);
        headView.findViewById(R.id.btn_choose_city).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        mListView.addHeaderView(headView);
        // The same list drives the adapter and supplies the ids that submit sends.
        mList = getIntent().getParcelableArrayListExtra(GOODS_LIST);
        mListView.setAdapter(new WaWaApplySendAdapter(mList));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                submit();
                break;
            case R.id.btn_choose_city:
                chooseCity();
                break;
        }
    }

    /**
     * 选择城市
     */
    private void chooseCity() {
        AddressPickTask task = new AddressPickTask(this);
        task.setHideProvince(false);
        task.setHideCounty(false);
        task.setCallback(new AddressPickTask.Callback() {

            @Override
            public void onAddressInitFailed() {

            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // Picked names overwrite the fields, so a later open of the picker starts from the
                // last choice.
                mProvince = province.getAreaName();
                mCity = city.getAreaName();
                mDistrict = county.getAreaName();
                mAddressInfo.setText(mProvince + mCity + mDistrict);
            }
        });
        // Only the first open reads App's province, city and district. Each empty value falls back
        // to a fixed default: the same name for both province and city, plus a district in that
        // city.
        if (mFirstChooseCity) {
            mFirstChooseCity = false;
            mProvince = App.getInstance().getProvince();
            if (TextUtils.isEmpty(mProvince)) {
                mProvince = "北京市";
            }
            mCity = App.getInstance().getCity();
            if (TextUtils.isEmpty(mCity)) {
                mCity = "北京市";
            }
            mDistrict = App.getInstance().getDistrict();
            if (TextUtils.isEmpty(mDistrict)) {
                mDistrict = "东城区";
            }
        }
        // The picker receives the current province, city and district as the selection to show
        // first.
        task.execute(mProvince, mCity, mDistrict);
    }

    private void submit() {
        // Each field is checked in order, and the first empty one shows its own toast and stops
        // the submit.
        String receiver = mReceiver.getText().toString();
        if (TextUtils.isEmpty(receiver)) {
            ToastUtil.show(WordUtil.getString(R.string.please_input_receiver));
            return;
        }
        String contactInfo = mContactInfo.getText().toString();
        if (TextUtils.isEmpty(contactInfo)) {
            ToastUtil.show(WordUtil.getString(R.string.please_input_contactInfo));
            return;
        }
        String addressInfo = mAddressInfo.getText().toString();
        if (TextUtils.isEmpty(addressInfo)) {
            ToastUtil.show(WordUtil.getString(R.string.please_input_addressInfo));
            return;
        }
        String addressDetail = mAddressDetail.getText().toString();
        if (TextUtils.isEmpty(addressDetail)) {
            ToastUtil.show(WordUtil.getString(R.string.please_input_addressDetail));
            return;
        }
        // Joins the item ids with commas and no trailing comma. For ids 3, 7 and 9 the loop gives
        // "3,7,9", and an empty list gives "".
        String id = "";
        for (int i = 0; i < mList.size(); i++) {
            id += mList.get(i).getId();
            if (i < mList.size() - 1) {
                id += ",";
            }
        }
        mWaPostBean = new WaWaPostBean();
        mWaPostBean.setId(id);
        mWaPostBean.setContacts(receiver);
        mWaPostBean.setMobile(contactInfo);
        // The province and city come from the picker fields, not from the address text shown on
        // screen.
        mWaPostBean.setProvince(mProvince);
        mWaPostBean.setCity(mCity);
        mWaPostBean.setAddr(addressDetail);
        getPaymentInfo();
    }

    private void getPaymentInfo() {
        HttpUtil.getPostPayment(mPaymentCallback);
    }

    private HttpCallback mPaymentCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            if (code == 0) {
                // The first info entry holds the payment settings. If info is empty, nothing is
                // shown and no error is given.
                if (info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    int aliSwitch = obj.getIntValue("aliapp_switch");
                    int wxSwitch = obj.getIntValue("wx_switch");
                    // The keys are stored in static fields of the pay task classes, where the pay
                    // tasks started later in mPostCallback can read them.
                    AliPostPayTask.sPartner = obj.getString("aliapp_partner");
                    AliPostPayTask.sSellerId = obj.getString("aliapp_seller_id");
                    AliPostPayTask.sPrivateKey = obj.getString("aliapp_key_android");
                    WxPostPayTask.sAppId = obj.getString("wx_appid");
                    ChargePostDialog dialog = new ChargePostDialog();
                    Bundle bundle = new Bundle();
                    // The two switches are passed to the dialog as "ali" and "wx" so it can offer
                    // only the enabled payment types.
                    bundle.putInt("ali", aliSwitch);
                    bundle.putInt("wx", wxSwitch);
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "ChargePostDialog");
                    dialog.setChooseCallback(mChooseCallback);
                }
            } else {
                ToastUtil.show(msg);
            }
        }
    };

    private CommonCallback<ChargeTypeBean> mChooseCallback = new CommonCallback<ChargeTypeBean>() {
        @Override
        public void callback(ChargeTypeBean typeBean) {
            // Does nothing if no form has been submitted. Otherwise the chosen type's id is stored
            // on the request, and the request is sent.
            if (mWaPostBean != null) {
                mWaPostBean.setType(typeBean.getId());
                HttpUtil.wawaPostage(mWaPostBean, mPostCallback);
            }
        }
    };

    private HttpCallback mPostCallback = new HttpCallback() {

        @Override
        public boolean showLoadingDialog() {
            return true;
        }

        @Override
        public Dialog createLoadingDialog() {
            return DialogUitl.loadingDialog(mContext, WordUtil.getString(R.string.please_wait));
        }

        @Override
        public void onSuccess(int code, String msg, String[] info) {
            if (code == 0) {
                // Type 0 means no payment is due, so the screen closes with RESULT_OK right away.
                if (mWaPostBean.getType() == 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (info.length > 0) {
                        JSONObject obj = JSON.parseObject(info[0]);
                        //要支付的总数
                        float total = obj.getFloatValue("total");
                        // A total of zero or less, or an empty info array, starts no payment and
                        // leaves the screen open. Type 1 starts Alipay with the total and order
                        // id, and type 2 starts WeChat with the "wx" object from the reply.
                        if (total > 0) {
                            if (mWaPostBean.getType() == 1) {
                                new AliPostPayTask(ApplySendActivity.this, String.valueOf(total), obj.getString("orderid"), mPayCallback)
                                        .startPay();
                            } else if (mWaPostBean.getType() == 2) {
                                new WxPostPayTask(mPayCallback).startPay(obj.getJSONObject("wx"));
                            }
                        }
                    }
                }
            } else if (code == 1008) {
                DialogUitl.postPayDialog(mContext, msg, new Runnable() {
                    @Override
                    public void run() {
                        getPaymentInfo();
                    }
                }).show();
            } else {
                ToastUtil.show(msg);
            }
        }
    };

    private PayCallback mPayCallback = new PayCallback() {
        @Override
        public void onSuccess() {
            ToastUtil.show(WordUtil.getString(R.string.post_fee_pay_success));
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure() {
            // After a failed payment the dialog offers a retry, which restarts from the payment
            // settings so the user can choose a type again.
            DialogUitl.postPayDialog(mContext, WordUtil.getString(R.string.post_fee_pay_failed), new Runnable() {
                @Override
                public void run() {
                    getPaymentInfo();
                }
            }).show();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the two requests this screen starts, by their tags, so their callbacks do not
        // run after the screen is gone.
        HttpUtil.cancel(HttpUtil.GET_PAYMENT);
        HttpUtil.cancel(HttpUtil.DOLLS_POSTAGE);
    }
}
