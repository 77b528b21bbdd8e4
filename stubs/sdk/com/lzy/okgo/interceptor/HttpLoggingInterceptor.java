// Stand-in for OkGo 3.x's HttpLoggingInterceptor: logs method, URL and status of each call.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {
    public enum Level {
        BASIC
    }

    private final Logger mLogger;
    private java.util.logging.Level mColorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        mLogger = Logger.getLogger(tag);
    }

    /**
     * Ignored, so every call logs one line; OkGo's interceptor logs by the level set.
     */
    public void setPrintLevel(Level level) {
    }

    public void setColorLevel(java.util.logging.Level level) {
        mColorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        mLogger.log(mColorLevel, request.method() + " " + request.url() + " -> " + response.code());
        return response;
    }
}
