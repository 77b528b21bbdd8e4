/*
 * Login screen that sends the user to phone login or runs WeChat authorisation. After WeChat
 * authorisation, the platform identity goes to loginByWx. If the server accepts it, the uid and
 * token are saved, LoginUtil.login runs and MainActivity opens. The screen listens on EventBus
 * from main until onDestroy, so a LoginSuccessEvent posted after a login elsewhere closes it. A
 * wait dialog stays up from the start of authorisation until the server reply or the authorisation
 * error.
 */
package com.quaratra.wawaji.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.event.LoginSuccessEvent;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.utils.DialogUitl;
import com.quaratra.wawaji.utils.L;
import com.quaratra.wawaji.utils.LoginUtil;
import com.quaratra.wawaji.utils.SharedPreferencesUtil;
import com.quaratra.wawaji.utils.SharedSdkUitl;
import com.quaratra.wawaji.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends AbsActivity {

    private Dialog mLoginAuthDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void main() {
        EventBus.getDefault().register(this);
    }

    /**
     * Click handler for the two login buttons, called with the pressed view.
     */
    public void loginClick(View v) {
        switch (v.getId()) {
            case R.id.btn_phone:
                forwardPhoneLogin();
                break;
            case R.id.btn_wx:
                wxLogin();
                break;
        }
    }

    /**
     * 跳转到手机号登录页面
     */
    private void forwardPhoneLogin() {
        startActivity(new Intent(mContext, PhoneLoginActivity.class));
    }

    /**
     * 微信授权登录
     */
    private void wxLogin() {
        // The dialog is made once and reused on later attempts.
        if (mLoginAuthDialog == null) {
            mLoginAuthDialog = DialogUitl.loginAuthDialog(this);
        }
        mLoginAuthDialog.show();
        SharedSdkUitl.getInstance().login(mShareListener);
    }

    private SharedSdkUitl.ShareListener mShareListener = new SharedSdkUitl.ShareListener() {
        @Override
        public void onSuccess(Platform platform) {
            ToastUtil.show(getString(R.string.auth_success));
            PlatformDb platDB = platform.getDb();
            String openid = platDB.getUserId();
            // For WeChat the unionid is sent in place of the platform user id. Other platforms
            // send getUserId.
            if (platDB.getPlatformNname().equals(Wechat.NAME)) {
                openid = platDB.get("unionid");
            }
            HttpUtil.loginByWx(openid, platDB.getUserName(), platDB.getUserIcon(), new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    if (code == 0) {
                        // The first info entry carries "id" and "token". An empty reply does
                        // nothing, and the screen stays open.
                        if (info.length > 0) {
                            JSONObject obj = JSON.parseObject(info[0]);
                            String uid = obj.getString("id");
                            String token = obj.getString("token");
                            L.e("登录成功---uid--->" + uid);
                            //保存uid和token
                            SharedPreferencesUtil.getInstance().saveUidAndToken(uid, token);
                            //登录成功的各项操作
                            LoginUtil.login(uid, token);
                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        ToastUtil.show(msg);
                    }
                }

                @Override
                public void onFinish() {
                    // Runs after the server reply, whatever the result, so the wait dialog closes
                    // on both success and failure.
                    if (mLoginAuthDialog != null) {
                        mLoginAuthDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onError(Platform platform) {
            // Authorisation error and cancel never reach the server, so they close the wait dialog
            // here themselves.
            if (mLoginAuthDialog != null) {
                mLoginAuthDialog.dismiss();
            }
            ToastUtil.show(getString(R.string.auth_failure));
        }

        @Override
        public void onCancel(Platform platform) {
            if (mLoginAuthDialog != null) {
                mLoginAuthDialog.dismiss();
            }
            ToastUtil.show(getString(R.string.auth_cancle));
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent e) {
        // Closes this screen when a login finishes somewhere else, such as on the phone login
        // screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share listener and the EventBus registration, and cancels the WeChat login
        // and config requests by tag, so no callback reaches this screen after it is destroyed.
        SharedSdkUitl.getInstance().releaseShareListener();
        EventBus.getDefault().unregister(this);
        HttpUtil.cancel(HttpUtil.LOGIN_BY_WX);
        HttpUtil.cancel(HttpUtil.GET_CONFIG);
    }
}
