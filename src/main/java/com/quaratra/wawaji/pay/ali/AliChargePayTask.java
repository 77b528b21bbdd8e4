/*
 * Starts an Alipay top-up. getOrder asks the server to create an order for the ChargeBean's money,
 * id and coin, reads the order id from the first info element, and then hands off to
 * AliPostPayTask.pay. That call uses this class's static partner, seller and key fields and the
 * recharge notify URL, so these static fields must be set before getOrder runs.
 */
package com.quaratra.wawaji.pay.ali;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.quaratra.wawaji.AppConfig;
import com.quaratra.wawaji.bean.ChargeBean;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.pay.PayCallback;
import com.quaratra.wawaji.utils.ToastUtil;

public class AliChargePayTask {

    public static String sPartner;
    public static String sSellerId;
    public static String sPrivateKey;

    private Activity mActivity;
    private ChargeBean mBean;
    private PayCallback mCallback;

    public AliChargePayTask(Activity activity, ChargeBean bean, PayCallback callback) {
        mActivity = activity;
        mBean = bean;
        mCallback = callback;
    }

    public void getOrder() {
        HttpUtil.getAliOrder(mBean.getMoney(), mBean.getId(), mBean.getCoin(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    // info[0] is a JSON object string; its "orderid" field becomes the order
                    // number in the signed order string.
                    String orderId = JSON.parseObject(info[0]).getString("orderid");
                    AliPostPayTask.pay(mActivity, sPartner, sSellerId, sPrivateKey, orderId,
                            "充值", mBean.getMoney(), AppConfig.ALI_PAY_NOTIFY_URL, mCallback);
                } else {
                    // A non-zero code only shows a toast; the PayCallback is never invoked in that
                    // case.
                    ToastUtil.show(msg);
                }
            }
        });
    }
}
