/*
 * Signs a user in with a phone number and a texted code. A tap on the code button starts a
 * 60-second countdown on mHandler, which relabels the button each second and makes it clickable
 * again at zero, while the code request runs alongside it. A tap on the login button checks that
 * both fields are filled and sends them. On a zero result it saves the returned id and token,
 * hands them to LoginUtil, opens MainActivity and posts a LoginSuccessEvent. onDestroy cancels
 * requests by tag and drops queued countdown messages.
 */
package com.quaratra.wawaji.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.quaratra.wawaji.utils.ToastUtil;
import com.quaratra.wawaji.utils.WordUtil;

import org.greenrobot.eventbus.EventBus;

public class PhoneLoginActivity extends AbsActivity {

    private EditText mPhoneNum;
    private EditText mCode;
    /**
     * Also serves as the countdown label; it is made unclickable while the countdown runs, so taps
     * on it do nothing until the count reaches zero.
     */
    private TextView mBtnCode;
    private Handler mHandler;
    /**
     * Seconds left in the countdown; set to 60 when a code is requested and lowered by one per
     * handler message.
     */
    private int mCount;
    private static final int WHAT = 1;
    private Dialog mDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_phonelive_login;
    }

    @Override
    protected void main() {
        mPhoneNum = (EditText) findViewById(R.id.phone_num);
        mCode = (EditText) findViewById(R.id.code);
        mBtnCode = (TextView) findViewById(R.id.btn_code);
        // Each message takes one second off mCount and, unless zero is reached, queues the next
        // message one second later, so one initial delayed message keeps the countdown going to
        // the end. Example: from 60 the label reads 59s after one second, and the button text and
        // clickability come back after the sixtieth message.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mCount--;
                if (mCount == 0) {
                    mBtnCode.setText(WordUtil.getString(R.string.get_validate_code));
                    mBtnCode.setClickable(true);
                } else {
                    mBtnCode.setText(mCount + "s");
                    mHandler.sendEmptyMessageDelayed(WHAT, 1000);
                }
            }
        };
        // Built once here and reused by every login attempt; the login callback shows it when the
        // request starts and dismisses it afterwards.
        mDialog = DialogUitl.loadingDialog(mContext, WordUtil.getString(R.string.login_ing));
    }

    /**
     * Shared click handler for both buttons, chosen by view id; any other id is ignored.
     */
    public void phoneLoginClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code:
                getValidateCode();
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    /**
     * 获取手机验证码
     */
    private void getValidateCode() {
        String phoneNum = mPhoneNum.getText().toString();
        // Only an empty field is rejected; the number's format is not checked here.
        if ("".equals(phoneNum)) {
            ToastUtil.show(WordUtil.getString(R.string.please_input_phone_num));
            return;
        }
        // The countdown starts before the request is sent, so it runs whatever the server later
        // answers.
        mCount = 60;
        mBtnCode.setText(mCount + "s");
        mBtnCode.setClickable(false);
        mHandler.sendEmptyMessageDelayed(WHAT, 1000);
        HttpUtil.getValidateCode(phoneNum, getValidateCodeCallback);
    }

    /**
     * 登录
     */
    private void login() {
        String phoneNum = mPhoneNum.getText().toString();
        if ("".equals(phoneNum)) {
            ToastUtil.show(WordUtil.getString(R.string.please_input_phone_num));
            return;
        }
        String code = mCode.getText().toString();
        if ("".equals(code)) {
            ToastUtil.show(WordUtil.getString(R.string.please_input_validate_code));
            return;
        }
        HttpUtil.login(phoneNum, code, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // A zero code with an empty info array dismisses the dialog but leaves the screen
                // open with no message.
                if (code == 0) {
                    if (info.length > 0) {
                        // The first info entry is a JSON object whose id and token fields are
                        // stored in preferences before LoginUtil.login receives them.
                        JSONObject obj = JSON.parseObject(info[0]);
                        String uid = obj.getString("id");
                        String token = obj.getString("token");
                        L.e("登录成功---uid--->" + uid);
                        SharedPreferencesUtil.getInstance().saveUidAndToken(uid, token);
                        LoginUtil.login(uid, token);
                        forwardMainActivity();
                    }
                } else {
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is shown when the request starts and dismissed in onSuccess
                // and in onFinish, so also when the request fails.
                mDialog.show();
            }

            @Override
            public void onFinish() {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * 登陆成功跳转到主页面
     */
    private void forwardMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        // The event is posted after MainActivity is started, and finish then removes this screen
        // from the back stack.
        EventBus.getDefault().post(new LoginSuccessEvent());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests are cancelled by tag; GET_CONFIG is cancelled as well although no request with
        // that tag is sent from this class.
        HttpUtil.cancel(HttpUtil.GET_VALIDATE_CODE);
        HttpUtil.cancel(HttpUtil.LOGIN);
        HttpUtil.cancel(HttpUtil.GET_CONFIG);
        if (mHandler != null) {
            // Passing null clears every pending countdown message so none is handled after the
            // screen is gone.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Only reports the outcome of the code request; the countdown keeps running when the server
     * returns an error.
     */
    private HttpCallback getValidateCodeCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            // A non-zero code shows the server's message.
            if (code == 0) {
                ToastUtil.show(WordUtil.getString(R.string.validate_code_send_success));
            } else {
                ToastUtil.show(msg);
            }
        }
    };

}
