/*
 * Resolves string resource IDs through the application Resources, fetched once when the class
 * loads.
 */
package com.quaratra.wawaji.utils;

import android.content.res.Resources;

import com.quaratra.wawaji.App;

public class WordUtil {

    private static Resources sResources;

    static {
        sResources = App.getInstance().getResources();
    }

    public static String getString(int res) {
        return sResources.getString(res);
    }


}
