// Stand-in for OkGo 3.x's request base: params, tag, and execute through okhttp.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request> {
    protected String url;
    protected Object tag;
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    /**
     * OkGo's constructor also copies the common params and headers set on OkGo.getInstance();
     * nothing is copied here.
     */
    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        // isReplace is ignored, so a repeated key always overwrites its value, where OkGo keeps
        // both values when false is passed.
        if (value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    protected abstract okhttp3.Request.Builder generateRequest();

    /**
     * onStart runs at once; convertResponse runs on the okhttp thread; onSuccess or onError, then
     * onFinish, are posted to the main thread. A cancelled call reports nothing.
     */
    public void execute(final AbsCallback<T> callback) {
        Call call = OkGo.getInstance().getOkHttpClient().newCall(generateRequest().tag(tag).build());
        final Handler handler = new Handler(Looper.getMainLooper());
        callback.onStart(this);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    deliver(null, e);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    deliver(callback.convertResponse(response), null);
                } catch (Throwable t) {
                    deliver(null, t);
                }
            }

            private void deliver(final T body, final Throwable t) {
                handler.post(() -> {
                    Response<T> response = new Response<>(body, t);
                    if (t == null) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                    callback.onFinish();
                });
            }
        });
    }
}
