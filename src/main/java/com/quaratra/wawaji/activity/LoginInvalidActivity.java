/*
 * Tells the user their login is no longer valid. main shows the "msg" string extra from the caller
 * and wires the login button to start the login flow.
 */
package com.quaratra.wawaji.activity;

import android.view.View;
import android.widget.TextView;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.utils.LoginUtil;

/**
 * token过期，提示后重新登录
 */
public class LoginInvalidActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_invalid;
    }

    @Override
    protected void main() {
        ((TextView) findViewById(R.id.msg)).setText(getIntent().getStringExtra("msg"));
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUtil.forwardLogin();
                // finish runs after forwardLogin so this prompt does not stay on the back stack
                // behind the login screen.
                finish();
            }
        });
    }
}
