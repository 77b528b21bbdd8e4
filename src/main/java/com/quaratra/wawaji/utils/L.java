/*
 * Writes messages to the Android log at error level, under the tag log---> when none is given.
 */
package com.quaratra.wawaji.utils;

import android.util.Log;

public class L {

    private static final String TAG = "log--->";

    public static void e(String s) {
        e(TAG, s);
    }

    public static void e(String tag, String s) {
        Log.e(tag, s);
    }


}
