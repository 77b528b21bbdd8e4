/*
 * Turns a raw OkHttp response into one of two callbacks. Only HTTP 200 bodies are parsed as
 * WawaJsonBean, and an answer code of 0 goes to onSuccess while every other outcome goes to
 * onRequestError. Subclasses passed to enqueue receive these calls on an OkHttp worker thread.
 */
package com.quaratra.wawaji.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.quaratra.wawaji.utils.L;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class WawaOkHttpCallback implements Callback {

    @Override
    public void onResponse(Call call, Response response) {
        // Non-200 statuses skip parsing, so onRequestError then gets the HTTP status code rather
        // than an answer code.
        if (response.code() == 200) {
            try {
                String content = response.body().string();
                WawaJsonBean answer = JSON.parseObject(content, WawaJsonBean.class);
                if (answer == null) {
                    // A null parse result is thrown as a JSONException, so it is handled in the
                    // catch below with code -1.
                    throw new JSONException("empty body");
                }
                // Answer code 0 is success; the message passed on is always empty on this path.
                if(answer.getCode() == 0){
                    L.e("娃娃机控制---->","code-->" + answer.getCode());
                    onSuccess(answer.getCode(),"",answer.getData());
                }else {
                    onRequestError(answer.getCode(),"",answer.getData());
                    L.e("服务器返回值异常--->code: " + answer.getCode());
                }
            } catch (IOException | JSONException e) {
                // -1 marks a body that could not be read or is no JSON answer, not a server code.
                onRequestError(-1,e.getMessage(),null);
                L.e("网络请求错误---->" + e.getMessage());
                e.printStackTrace();
            }
        } else {
            // The unread body is closed here; the 200 path consumes it through string().
            response.close();
            onRequestError(response.code(),response.message(),null);
            L.e("网络请求错误---->" + response.message());
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Transport failures such as timeouts reuse -1, the same code as an unreadable body.
        onRequestError(-1,e.getMessage(),null);
        L.e("网络请求错误---->" + e.getMessage());
        e.printStackTrace();
    }

    public abstract void onSuccess(int code, String msg, WawaData data);
    public abstract void onRequestError(int code, String msg, WawaData data);
}
