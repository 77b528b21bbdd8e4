/*
 * Bottom-anchored chat input dialog that opens with the keyboard shown, sends trimmed non-empty
 * text through the socket, then closes. On older systems the host can lift it above the keyboard
 * with onSoftInputShow and lower it with onSoftInputHide, both of which change the window's y
 * offset.
 */
package com.quaratra.wawaji.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.socket.SocketUtil;
import com.quaratra.wawaji.utils.ToastUtil;
import com.quaratra.wawaji.utils.WordUtil;

/**
 * 房间聊天输入框
 */
public class WaWaInputFragment extends DialogFragment implements View.OnClickListener {

    private EditText mInput;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is attached and views looked up here, so mInput exists once the dialog is
        // created.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog2);
        dialog.setContentView(R.layout.fragment_wawa_input);
        mInput = dialog.findViewById(R.id.input);
        dialog.findViewById(R.id.btn_send).setOnClickListener(this);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width and content height, pinned to the bottom edge of the screen.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        // Opens the keyboard along with the dialog and resizes the window so the input stays
        // visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        String content = mInput.getText().toString().trim();
        // Whitespace-only input counts as empty; the dialog stays open and shows a toast.
        if (content.isEmpty()) {
            ToastUtil.show(WordUtil.getString(R.string.chat_empty));
            return;
        }
        SocketUtil.getInstance().sendChat(content);
        mInput.setText("");
        dismiss();
    }

    /**
     * 5.0以下键盘弹起时把输入框移到键盘上方
     */
    public void onSoftInputShow(int softInputHeight) {
        // With bottom gravity the y offset lifts the window up from the bottom, so a keyboard
        // height of 600 raises it by 600 px.
        setWindowY(softInputHeight);
    }

    public void onSoftInputHide() {
        setWindowY(0);
    }

    private void setWindowY(int y) {
        Dialog dialog = getDialog();
        // Null before the dialog exists or after it is gone, in which case nothing moves.
        if (dialog != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = y;
            window.setAttributes(params);
        }
    }
}
