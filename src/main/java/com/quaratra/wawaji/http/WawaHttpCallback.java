/*
 * Base OkGo callback that parses each response body into a WawaJsonBean and routes code 0 to
 * onSuccess and any other code, or a transport failure with code -1, to onRequestError, both of
 * which subclasses implement. Subclasses opt into a loading dialog by returning true from
 * showLoadingDialog and supplying it from createLoadingDialog; it is shown on start and dismissed
 * on finish or error.
 */
package com.quaratra.wawaji.http;

import android.app.Dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.quaratra.wawaji.utils.L;
import com.quaratra.wawaji.utils.ToastUtil;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import okhttp3.Response;

public abstract class WawaHttpCallback extends AbsCallback<WawaJsonBean> {

    private Dialog mLoadingDialog;

    @Override
    public WawaJsonBean convertResponse(Response response) throws Throwable {
        // The body can be read only once, so it is consumed as a string here and the response is
        // closed right after parsing.
        WawaJsonBean bean = JSON.parseObject(response.body().string(), WawaJsonBean.class);
        response.close();
        // A null parse result throws, so the request fails instead of passing a null bean to
        // onSuccess.
        if (bean == null) {
            throw new JSONException("empty body");
        }
        return bean;
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<WawaJsonBean> response) {
        WawaJsonBean bean = response.body();
        if (bean.getCode() == 0) {
            L.e("娃娃机控制---->","code-->"+ bean.getCode());
            // msg is always empty on this path; the server's code is passed through unchanged.
            onSuccess(bean.getCode(), "", bean.getData());
        } else {
            onRequestError(bean.getCode(), "", bean.getData());
            L.e("服务器返回值异常--->code: " + bean.getCode());
        }
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<WawaJsonBean> response) {
        Throwable t = response.getException();
        L.e("网络请求错误---->" + t.getClass() + " : " + t.getMessage());
        // Only connection, unknown-host and unknown-service failures toast; others, such as the
        // empty-body JSONException, reach onRequestError silently.
        if (t instanceof ConnectException
                || t instanceof UnknownHostException
                || t instanceof UnknownServiceException) {
            ToastUtil.show("无网络连接");
        }
        onRequestError(-1, t.getMessage(), null);
        if (showLoadingDialog()) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onStart(Request<WawaJsonBean, ? extends Request> request) {
        onStart();
    }

    public void onStart() {
        if (showLoadingDialog()) {
            // Created lazily and cached, so once it returns a dialog, later starts reuse that same
            // instance.
            if (mLoadingDialog == null) {
                mLoadingDialog = createLoadingDialog();
            }
            if (mLoadingDialog != null) {
                mLoadingDialog.show();
            }
        }
    }

    @Override
    public void onFinish() {
        if (showLoadingDialog()) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        }
    }

    public abstract void onSuccess(int code, String msg, WawaData data);

    public abstract void onRequestError(int code, String msg, WawaData data);

    public boolean showLoadingDialog() {
        return false;
    }

    public Dialog createLoadingDialog() {
        return null;
    }

}
