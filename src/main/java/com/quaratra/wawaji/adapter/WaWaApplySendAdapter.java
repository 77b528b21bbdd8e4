/*
 * Lists the items of a send request in a plain BaseAdapter, one row per WaWaBean showing a
 * thumbnail, name, description and postage. A row is inflated only when no recycled view is passed
 * in, and its child views are cached in a holder kept as the view's tag. Text and image are
 * rebound on every getView call. The given list is used directly, so changes to it appear once the
 * caller notifies the adapter.
 */
package com.quaratra.wawaji.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.WaWaBean;
import com.quaratra.wawaji.glide.ImgLoader;
import com.quaratra.wawaji.utils.FontUtil;

import java.util.List;

public class WaWaApplySendAdapter extends BaseAdapter {

    private List<WaWaBean> mList;
    private LayoutInflater mInflater;
    private Typeface mTypeface;

    public WaWaApplySendAdapter(List<WaWaBean> list) {
        mList = list;
        mInflater = LayoutInflater.from(App.getInstance());
        mTypeface=FontUtil.getInstance().getTypeface();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Vh vh;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_list_apply_send, viewGroup, false);
            vh = new Vh();
            vh.img = (ImageView) view.findViewById(R.id.img);
            vh.name = (TextView) view.findViewById(R.id.name);
            vh.beizhu = (TextView) view.findViewById(R.id.beizhu);
            vh.fee = (TextView) view.findViewById(R.id.fee);
            // The custom typeface is set only at inflation, because recycled rows keep it.
            vh.name.setTypeface(mTypeface);
            vh.beizhu.setTypeface(mTypeface);
            vh.fee.setTypeface(mTypeface);
            view.setTag(vh);
        } else {
            // Recycled rows reuse the holder saved in their tag and skip the findViewById lookups.
            vh = (Vh) view.getTag();
        }
        WaWaBean bean = mList.get(i);
        ImgLoader.display(bean.getThumb(), vh.img);
        vh.name.setText(bean.getName());
        vh.beizhu.setText(bean.getDoll_des());
        vh.fee.setText(bean.getPostage());
        return view;
    }

    private class Vh {
        ImageView img;
        TextView name;
        TextView beizhu;
        TextView fee;
    }
}
