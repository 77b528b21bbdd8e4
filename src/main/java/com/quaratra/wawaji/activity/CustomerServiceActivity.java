/*
 * Shows customer-service contact details. main sets the title, reads the app-wide ConfigBean and
 * fills the content TextView from the customer_service_info format string, passing service_tel,
 * service_qq and service_wx as its three arguments.
 */
package com.quaratra.wawaji.activity;

import android.widget.TextView;

import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.ConfigBean;

/**
 * 客服，联系方式取自配置信息
 */
public class CustomerServiceActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_service;
    }

    @Override
    protected void main() {
        setTitle(getString(R.string.customer_service));
        // A config must already be held by App at this point, because this screen does not fetch
        // one.
        ConfigBean config = App.getInstance().getConfigBean();
        ((TextView) findViewById(R.id.content)).setText(getString(R.string.customer_service_info,
                config.getService_tel(), config.getService_qq(), config.getService_wx()));
    }
}
