/*
 * Takes the charge dialog's list of pay types and rebuilds it without its last entry. A selection
 * becomes an EventBus post, tagged with the caller's from argument.
 */
package com.quaratra.wawaji.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.adapter.ChargeTypeAdapter;
import com.quaratra.wawaji.bean.ChargeTypeBean;
import com.quaratra.wawaji.interfaces.CommonCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值选择支付方式，不列余额一项，选中后通过EventBus发出ChargeTypeBean
 */
public class ChargeTypeFragment extends ChargePostDialog implements CommonCallback<ChargeTypeBean> {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setChooseCallback(this);
        // By onActivityCreated the dialog already exists, so its list view and adapter can be read
        // here.
        ListView listView = getDialog().findViewById(R.id.listView);
        ChargeTypeAdapter adapter = (ChargeTypeAdapter) listView.getAdapter();
        List<ChargeTypeBean> list = new ArrayList<>();
        // Copies every item but the last; 4 entries keep indices 0 to 2, and an empty adapter
        // yields an empty list.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            list.add(adapter.getItem(i));
        }
        listView.setAdapter(new ChargeTypeAdapter(list));
    }

    @Override
    public void callback(ChargeTypeBean bean) {
        // The from value comes from the arguments; a missing key reads as 0.
        bean.setFrom(getArguments().getInt("from"));
        EventBus.getDefault().post(bean);
    }
}
