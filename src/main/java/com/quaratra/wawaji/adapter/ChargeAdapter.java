/*
 * Adapter for a ListView of top-up options. Each row shows the coin amount followed by the coin
 * name from the app config, and the price with a ¥ prefix. The coin name is read once in the
 * constructor, so a later config change is not picked up. setList swaps in a whole new list and
 * redraws it.
 */
package com.quaratra.wawaji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.ChargeBean;

import java.util.List;

/**
 * 充值规则列表
 */
public class ChargeAdapter extends BaseAdapter {

    private List<ChargeBean> mList;
    private LayoutInflater mInflater;
    private String mCoinName;

    public ChargeAdapter(Context context, List<ChargeBean> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
        mCoinName = App.getInstance().getConfigBean().getName_coin();
    }

    public void setList(List<ChargeBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ChargeBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.item_list_charge, parent, false);
        }
        ChargeBean bean = mList.get(position);
        ((TextView) view.findViewById(R.id.coin)).setText(bean.getCoin() + mCoinName);
        ((TextView) view.findViewById(R.id.money)).setText("¥" + bean.getMoney());
        return view;
    }
}
