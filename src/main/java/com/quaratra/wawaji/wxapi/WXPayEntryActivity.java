/*
 * Receives WeChat payment results: the activity passes its launch intent to the WeChat API and
 * finishes at once, and onResp forwards the outcome to the callback that WxPostPayTask left in a
 * static field.
 */
package com.quaratra.wawaji.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.quaratra.wawaji.pay.PayCallback;
import com.quaratra.wawaji.pay.wx.WxPostPayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WxPostPayTask.sAppId).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The static callback is taken and cleared before use, so a second response finds null and
        // reports nothing; errCode 0 counts as success, every other code as failure.
        PayCallback callback = WxPostPayTask.sPayCallback;
        WxPostPayTask.sPayCallback = null;
        if (callback != null) {
            if (resp.errCode == 0) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }
}
