/*
 * Counts up once per second on a Handler and reports each new count to a callback until the target
 * is reached. start schedules the next tick; clear cancels pending ticks and drops the handler.
 */
package com.quaratra.wawaji.utils;

import android.os.Handler;
import android.os.Message;

public class IntervalCountDown {

    private int mCount;
    private Handler mHandler;
    private final int INTERVAL = 1000;

    public IntervalCountDown(final int targetCount, final Callback callback) {
        // The no-argument Handler binds to the looper of the constructing thread, so ticks and
        // callbacks run there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mCount++;
                if (mCount <= targetCount) {
                    if (callback != null) {
                        callback.callback(mCount);
                    }
                    // With target 3, ticks at 1, 2 and 3 seconds report 1, 2 and 3, and the third
                    // clears instead of rescheduling; a target of 0 or less reports nothing.
                    if (mCount == targetCount) {
                        clear();
                    } else {
                        start();
                    }
                }
            }
        };
    }

    public void start() {
        mHandler.sendEmptyMessageDelayed(0, INTERVAL);
    }


    public void clear() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public interface Callback<T> {
        void callback(int count);
    }
}
