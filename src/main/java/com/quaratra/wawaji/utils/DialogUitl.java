/*
 * Factory for app dialogs: a spinner dialog with an optional white caption, a captioned variant
 * used during login authorization, and an OK/Cancel confirmation that runs a given Runnable on OK.
 * Dialogs are returned unshown, so callers must call show.
 */
package com.quaratra.wawaji.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaratra.wawaji.R;

public class DialogUitl {

    public static Dialog loadingDialog(Context context) {
        return loadingDialog(context, null);
    }

    public static Dialog loadingDialog(Context context, String text) {
        Dialog dialog = new Dialog(context, R.style.dialog2);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        if (text != null) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            layout.addView(textView);
        }
        dialog.setContentView(layout);
        // Neither the back key nor a touch outside closes it, so the caller must call dismiss
        // itself.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static Dialog loginAuthDialog(Context context) {
        return loadingDialog(context, "授权中…");
    }

    public static Dialog postPayDialog(Context context, String msg, final Runnable runnable) {
        // Cancel has a null listener, so it only closes the dialog; OK runs the runnable on the UI
        // thread, and the dialog then closes.
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runnable.run();
                    }
                })
                .create();
    }
}
