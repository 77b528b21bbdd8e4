package com.quaratra.wawaji.activity;

import android.content.Context;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaratra.wawaji.R;

/**
 * 客服，联系方式取自保存的配置信息
 */
public class CustomerServiceActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_service;
    }

    @Override
    protected void main() {
        setTitle(getString(R.string.customer_service));
        // ConfigBean没有客服字段，读取SharedPreferencesUtil保存的原始配置
        JSONObject obj = JSON.parseObject(getSharedPreferences("token", Context.MODE_PRIVATE).getString("config", "{}"));
        ((TextView) findViewById(R.id.content)).setText(getString(R.string.customer_service_info,
                obj.getString("service_tel"), obj.getString("service_qq"), obj.getString("service_wx")));
    }
}
