/*
 * Lists payment methods by name in a ListView. Rows are inflated from the application context, so
 * the adapter keeps no activity reference.
 */
package com.quaratra.wawaji.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.ChargeTypeBean;

import java.util.List;

/**
 * 支付方式列表
 */
public class ChargeTypeAdapter extends BaseAdapter {

    private List<ChargeTypeBean> mList;
    private LayoutInflater mInflater;

    public ChargeTypeAdapter(List<ChargeTypeBean> list) {
        mList = list;
        mInflater = LayoutInflater.from(App.getInstance());
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ChargeTypeBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.item_list_charge_type, parent, false);
        }
        ((TextView) view).setText(mList.get(position).getName());
        return view;
    }
}
