/*
 * Game-result dialog that cannot be dismissed without a choice; play again posts GrabEvent 2 and
 * give up posts 1.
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

import org.greenrobot.eventbus.EventBus;

/**
 * 游戏结果弹框 result 1 抓中 0 没抓中
 */
public class WaWaResultFragment extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        // Only a result of 1 shows the win text; any other value, including a missing argument
        // read as 0, shows the miss text.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getInt("result") == 1 ? R.string.wawa_result_1 : R.string.wawa_result_0)
                .setPositiveButton(R.string.wawa_again, this)
                .setNegativeButton(R.string.wawa_give_up, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //2 继续游戏 1 放弃上机
        EventBus.getDefault().post(new GrabEvent(which == DialogInterface.BUTTON_POSITIVE ? 2 : 1));
    }
}
