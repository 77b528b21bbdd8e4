/*
 * Starts a WeChat Pay top-up. getOrder asks the server to create an order for the ChargeBean, then
 * passes the first info element, parsed as a JSON object of payment parameters, to
 * WxPostPayTask.pay. The static sAppId must be set first; it is copied into WxPostPayTask so the
 * request is registered under the same app id.
 */
package com.quaratra.wawaji.pay.wx;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.quaratra.wawaji.bean.ChargeBean;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.pay.PayCallback;
import com.quaratra.wawaji.utils.ToastUtil;

public class WxChargePayTask {

    public static String sAppId;

    private ChargeBean mBean;
    private PayCallback mCallback;

    public WxChargePayTask(Context context, ChargeBean bean, PayCallback callback) {
        mBean = bean;
        mCallback = callback;
    }

    public void getOrder() {
        HttpUtil.getWxOrder(mBean.getMoney(), mBean.getId(), mBean.getCoin(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    WxPostPayTask.sAppId = sAppId;
                    WxPostPayTask.pay(JSON.parseObject(info[0]), mCallback);
                } else {
                    // A non-zero code only shows a toast; the PayCallback is not called.
                    ToastUtil.show(msg);
                }
            }
        });
    }
}
