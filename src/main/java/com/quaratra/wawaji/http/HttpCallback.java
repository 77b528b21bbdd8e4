/*
 * Base OkGo callback that parses every response into a JsonBean envelope and unwraps it. Only when
 * the outer ret is 200 does it call the abstract onSuccess(code, msg, info) with the inner data
 * fields; otherwise it toasts the outer msg. Request failures are logged, and connection failures
 * are also toasted. A loading dialog is created lazily on start and dismissed on finish or error,
 * but only when a subclass returns true from showLoadingDialog and supplies the dialog through
 * createLoadingDialog.
 */
package com.quaratra.wawaji.http;

import android.app.Dialog;

import com.alibaba.fastjson.JSON;
import com.quaratra.wawaji.utils.L;
import com.quaratra.wawaji.utils.ToastUtil;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import okhttp3.Response;

public abstract class HttpCallback extends AbsCallback<JsonBean> {

    private Dialog mLoadingDialog;

    @Override
    public JsonBean convertResponse(Response response) throws Throwable {
        // The body is read whole as a string, because it can only be consumed once; the response
        // is closed afterwards.
        JsonBean bean = JSON.parseObject(response.body().string(), JsonBean.class);
        response.close();
        return bean;
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<JsonBean> response) {
        JsonBean bean = response.body();
        // There are two levels of status: ret is the envelope's status, and code inside data is
        // handed on for the subclass to judge (callers treat 0 as success).
        if (bean.getRet() == 200) {
            JsonBean.Data data = bean.getData();
            onSuccess(data.getCode(), data.getMsg(), data.getInfo());
        } else {
            ToastUtil.show(bean.getMsg());
            L.e("服务器返回值异常--->ret: " + bean.getRet() + " msg: " + bean.getMsg());
        }
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<JsonBean> response) {
        Throwable t = response.getException();
        L.e("网络请求错误---->" + t.getClass() + " : " + t.getMessage());
        // Only these three connectivity exceptions produce the no-connection toast; other failures
        // are only logged.
        if (t instanceof ConnectException
                || t instanceof UnknownHostException
                || t instanceof UnknownServiceException) {
            ToastUtil.show("无网络连接");
        }
        if (showLoadingDialog()) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onStart(Request<JsonBean, ? extends Request> request) {
        onStart();
    }

    public void onStart() {
        if (showLoadingDialog()) {
            // The dialog is created once per callback instance and reused on later starts.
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

    public abstract void onSuccess(int code, String msg, String[] info);

    /**
     * Defaults to false, so a subclass that does not override this never creates or shows a
     * dialog.
     */
    public boolean showLoadingDialog() {
        return false;
    }

    public Dialog createLoadingDialog() {
        return null;
    }

}
