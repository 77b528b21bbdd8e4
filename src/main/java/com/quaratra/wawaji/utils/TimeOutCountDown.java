/*
 * Runs a callback once after a fixed delay in milliseconds, posted on a Handler of the thread that
 * calls start.
 */
package com.quaratra.wawaji.utils;

import android.os.Handler;

public class TimeOutCountDown {

    private long mTime;
    private Callback mCallback;

    public TimeOutCountDown(long time, Callback callback) {
        mTime = time;
        mCallback = callback;
    }

    public void start() {
        // new Handler() binds to the calling thread's Looper, so start must be called on a thread
        // that has one; each call posts its own runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.callback();
            }
        }, mTime);
    }

    public interface Callback {
        void callback();
    }
}
