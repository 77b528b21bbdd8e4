/*
 * Converts dp to whole pixels with the screen density cached once when the class loads.
 */
package com.quaratra.wawaji.utils;

import com.quaratra.wawaji.App;

public class DpUtil {

    private static float scale = App.getInstance().getResources().getDisplayMetrics().density;


    public static int dp2px(int dpVal) {
        // Adding 0.5 rounds to nearest: density 1.5 and 5 dp give 8.
        return (int) (scale * dpVal + 0.5f);
    }

}
