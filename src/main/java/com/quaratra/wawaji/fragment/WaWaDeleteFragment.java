/*
 * Confirmation dialog that runs a Runnable supplied by the caller only when OK is pressed; cancel
 * just closes it.
 */
package com.quaratra.wawaji.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.quaratra.wawaji.R;

/**
 * 删除确认弹框
 */
public class WaWaDeleteFragment extends DialogFragment {

    /**
     * May be null, in which case OK only closes the dialog.
     */
    private Runnable mConfirmCallback;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.wawa_delete_tip)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback is read at click time, so it still works if it is set after
                        // show, as long as that happens before the click.
                        if (mConfirmCallback != null) {
                            mConfirmCallback.run();
                        }
                    }
                })
                .create();
    }

    /**
     * Holds a single action; a later call replaces the earlier one.
     */
    public void setConfirmCallback(Runnable confirmCallback) {
        mConfirmCallback = confirmCallback;
    }
}
