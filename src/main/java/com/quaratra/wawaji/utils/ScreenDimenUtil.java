/*
 * Singleton that reads screen sizes from the app's Resources: the screen height in pixels, the
 * status bar height looked up by its framework dimen name (0 when not found), and their difference
 * as the content height. For example, 1920 - 72 gives 1848.
 */
package com.quaratra.wawaji.utils;

import android.content.res.Resources;

import com.quaratra.wawaji.App;

public class ScreenDimenUtil {

    private static ScreenDimenUtil sInstance;
    private Resources mResources;

    private ScreenDimenUtil() {
        mResources = App.getInstance().getResources();
    }

    public static ScreenDimenUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenDimenUtil();
        }
        return sInstance;
    }

    public int getStatusBarHeight() {
        int id = mResources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mResources.getDimensionPixelSize(id) : 0;
    }

    public int getScreenHeight() {
        return mResources.getDisplayMetrics().heightPixels;
    }

    public int getContentViewHeight() {
        return getScreenHeight() - getStatusBarHeight();
    }
}
