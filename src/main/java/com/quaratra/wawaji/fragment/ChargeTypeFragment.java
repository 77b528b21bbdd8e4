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
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.adapter.ChargeTypeAdapter;
import com.quaratra.wawaji.bean.ChargeTypeBean;
import com.quaratra.wawaji.utils.WordUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值选择支付方式，选中后通过EventBus发出ChargeTypeBean
 */
public class ChargeTypeFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog2);
        dialog.setContentView(R.layout.fragment_charge_type);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.bottomToTopAnim);
        Bundle bundle = getArguments();
        List<ChargeTypeBean> list = new ArrayList<>();
        if (1 == bundle.getInt("ali")) {
            list.add(new ChargeTypeBean(1, WordUtil.getString(R.string.ali_pay)));
        }
        if (1 == bundle.getInt("wx")) {
            list.add(new ChargeTypeBean(2, WordUtil.getString(R.string.wx_pay)));
        }
        ListView listView = dialog.findViewById(R.id.listView);
        listView.setAdapter(new ChargeTypeAdapter(list));
        listView.setOnItemClickListener(this);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        ChargeTypeBean bean = ((ChargeTypeAdapter) parent.getAdapter()).getItem(position);
        bean.setFrom(getArguments().getInt("from"));
        EventBus.getDefault().post(bean);
    }
}
