/*
 * Sends a WeChat Pay request built from a server-supplied JSON object. The result does not come
 * back through this call. Instead, pay stores the callback in the static sPayCallback for the
 * result activity to read later, so only the most recent payment's callback is held.
 */
package com.quaratra.wawaji.pay.wx;

import com.alibaba.fastjson.JSONObject;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.pay.PayCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPostPayTask {

    public static String sAppId;
    //等待微信支付结果的回调，WXPayEntryActivity使用
    public static PayCallback sPayCallback;

    private PayCallback mCallback;

    public WxPostPayTask(PayCallback callback) {
        mCallback = callback;
    }

    public void startPay(JSONObject obj) {
        pay(obj, mCallback);
    }

    static void pay(JSONObject obj, PayCallback callback) {
        PayReq req = new PayReq();
        // Each field is read by its exact key from the server's JSON; a missing key leaves that
        // request field null.
        req.appId = obj.getString("appid");
        req.partnerId = obj.getString("partnerid");
        req.prepayId = obj.getString("prepayid");
        req.packageValue = obj.getString("package");
        req.nonceStr = obj.getString("noncestr");
        req.timeStamp = obj.getString("timestamp");
        req.sign = obj.getString("sign");
        IWXAPI api = WXAPIFactory.createWXAPI(App.getInstance(), sAppId);
        api.registerApp(sAppId);
        // The callback is stored before sendReq so it is already in place when the result activity
        // looks for it.
        sPayCallback = callback;
        api.sendReq(req);
    }
}
