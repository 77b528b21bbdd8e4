/*
 * Bottom-anchored dialog that lists payment types and hands the tapped one to a callback. The
 * options come from argument flags: ali and wx are listed only when their value is 1, and the
 * coin-balance option with id 0 always comes last. The dialog is dismissed before the callback
 * runs, and cancel dismisses it with no callback.
 */
package com.quaratra.wawaji.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.adapter.ChargeTypeAdapter;
import com.quaratra.wawaji.bean.ChargeTypeBean;
import com.quaratra.wawaji.interfaces.CommonCallback;
import com.quaratra.wawaji.utils.WordUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值流程选择支付方式的弹框
 */

public class ChargePostDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    public static final String ALI = "ali";
    public static final String WX = "wx";
    private View mRootView;
    private Context mContext;
    private ListView mListView;
    private CommonCallback<ChargeTypeBean> mChooseCallback;//点击选择支付回调

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mRootView is built here and used in onActivityCreated, which DialogFragment calls after
        // onCreateDialog.
        mContext = getActivity();
        // Inflated without a parent because setContentView makes the dialog window its container.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_charge_type, null, false);
        Dialog dialog = new Dialog(mContext, R.style.dialog2);
        dialog.setContentView(mRootView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width, content height and bottom gravity make the dialog a sheet along the bottom
        // edge that enters with the window animation.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.bottomToTopAnim);//进出动画
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = (ListView) mRootView.findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
        mRootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        List<ChargeTypeBean> list = new ArrayList<>();
        /**
         * 根据服务器返回的充值方式的情况，选择展示的方式
         */
        Bundle bundle = getArguments();
        // getInt returns 0 for a missing key, so an absent flag hides that option; with both flags
        // missing, only the balance option remains.
        if (1 == bundle.getInt(ALI)) {
            list.add(new ChargeTypeBean(1, WordUtil.getString(R.string.ali_pay)));
        }
        if (1 == bundle.getInt(WX)) {
            list.add(new ChargeTypeBean(2, WordUtil.getString(R.string.wx_pay)));
        }
        list.add(new ChargeTypeBean(0, WordUtil.getString(R.string.last_coin_pay)));
        mListView.setAdapter(new ChargeTypeAdapter(list));
    }


    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Without a callback, taps still dismiss the dialog but the choice is dropped.
     */
    public void setChooseCallback(CommonCallback<ChargeTypeBean> chooseCallback) {
        mChooseCallback = chooseCallback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // There is no header here, so position indexes the adapter directly; with only wx enabled,
        // position 0 is wx (id 2) and position 1 is the balance option (id 0).
        ChargeTypeBean bean = ((ChargeTypeAdapter) parent.getAdapter()).getItem(position);
        if (mChooseCallback != null) {
            mChooseCallback.callback(bean);
        }
    }

}
