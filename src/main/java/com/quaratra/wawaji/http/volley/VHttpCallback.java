/*
 * Applies the same response rules as WawaOkHttpCallback: HTTP 200 bodies are parsed, answer code 0
 * goes to onSuccess, and everything else goes to onRequestError. It does not implement OkHttp's
 * Callback, so its two entry methods run only when other code calls them.
 */
package com.quaratra.wawaji.http.volley;

import com.alibaba.fastjson.JSON;
import com.quaratra.wawaji.http.WawaData;
import com.quaratra.wawaji.http.WawaJsonBean;
import com.quaratra.wawaji.utils.L;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class VHttpCallback {

    public void onResponse(Call call, Response response) {
        // Non-200 responses report the HTTP status code and message instead of an answer code.
        if (response.code() == 200) {
            try {
                String content = response.body().string();
                WawaJsonBean answer = JSON.parseObject(content, WawaJsonBean.class);
                // Code 0 is the only success value; its message argument is empty.
                if(answer.getCode() == 0){
                    L.e("娃娃机控制---->","code-->" + answer.getCode());
                    onSuccess(answer.getCode(),"",answer.getData());
                }else {
                    onRequestError(answer.getCode(),"",answer.getData());
                    L.e("服务器返回值异常--->code: " + answer.getCode());
                }
            } catch (IOException e) {
                // A body that cannot be read becomes code -1 with the exception message.
                onRequestError(-1,e.getMessage(),null);
                L.e("网络请求错误---->" + e.getMessage());
                e.printStackTrace();
            }
        } else {
            onRequestError(response.code(),response.message(),null);
            L.e("网络请求错误---->" + response.message());
        }
    }

    public void onFailure(Call call, IOException e) {
        // Transport failures are reported with -1, the same as unreadable bodies.
        onRequestError(-1,e.getMessage(),null);
        L.e("网络请求错误---->" + e.getMessage());
        e.printStackTrace();
    }

    public abstract void onSuccess(int code, String msg, WawaData data);
    public abstract void onRequestError(int code, String msg, WawaData data);
}
