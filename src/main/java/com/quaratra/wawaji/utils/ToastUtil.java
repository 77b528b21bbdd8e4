/*
 * Shows short toasts through one shared Toast, so a new message replaces the current text instead
 * of queuing another toast.
 */
package com.quaratra.wawaji.utils;

import android.widget.Toast;

import com.quaratra.wawaji.App;

public class ToastUtil {

    private static Toast sToast;

    static {
        sToast = Toast.makeText(App.getInstance(), "", Toast.LENGTH_SHORT);
    }

    public static void show(String s) {
        sToast.setText(s);
        sToast.show();
    }
}
