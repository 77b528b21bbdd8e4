/*
 * Your-turn dialog with a countdown in its message. Confirming posts GrabEvent 0, and giving up or
 * running out of time posts 3. The countdown stops on either button and on destroy, so a timeout
 * give-up is not posted after a choice.
 */
package com.quaratra.wawaji.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.event.GrabEvent;
import com.quaratra.wawaji.utils.IntervalCountDown;

import org.greenrobot.eventbus.EventBus;

/**
 * 轮到自己上机的弹框，倒计时结束视为放弃
 */
public class WaWaReadyFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Seconds to wait; also the count at which the timer counts as expired.
     */
    private static final int COUNT = 10;
    private IntervalCountDown mCountDown;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancellable, so the back key cannot close it without a choice.
        setCancelable(false);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.wawa_ready_tip, COUNT))
                .setPositiveButton(R.string.wawa_ready_ok, this)
                .setNegativeButton(R.string.wawa_give_up, this)
                .create();
        mCountDown = new IntervalCountDown(COUNT, new IntervalCountDown.Callback() {
            @Override
            public void callback(int count) {
                // The message shows the seconds left: a count of 3 displays 7.
                if (count < COUNT) {
                    dialog.setMessage(getString(R.string.wawa_ready_tip, COUNT - count));
                } else {
                    //倒计时结束后IntervalCountDown自己clear
                    mCountDown = null;
                    // Running out of time is treated the same as pressing give up.
                    EventBus.getDefault().post(new GrabEvent(3));
                    // Allowing state loss because the timer can fire after the host has saved its
                    // state.
                    dismissAllowingStateLoss();
                }
            }
        });
        mCountDown.start();
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stopped first so the timer cannot also post a timeout give-up after this choice.
        stopCountDown();
        //0 确认上机 3 放弃
        EventBus.getDefault().post(new GrabEvent(which == DialogInterface.BUTTON_POSITIVE ? 0 : 3));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ensures no later tick reaches the dialog of a destroyed fragment.
        stopCountDown();
    }

    private void stopCountDown() {
        if (mCountDown != null) {
            mCountDown.clear();
            mCountDown = null;
        }
    }
}
