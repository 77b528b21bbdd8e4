/*
 * Lazily created singleton holding one Typeface, the platform default in normal style, so every
 * caller gets the same instance.
 */
package com.quaratra.wawaji.utils;

import android.graphics.Typeface;

public class FontUtil {

    private static FontUtil sInstance;
    private Typeface mTypeface;

    private FontUtil() {
        mTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
    }

    public static FontUtil getInstance() {
        if (sInstance == null) {
            sInstance = new FontUtil();
        }
        return sInstance;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }
}
