/*
 * Lists the recent winners in a room. Each row shows the winner's avatar, nickname and win time as
 * formatted by DateUtil. It reuses item_list_wawa_user and leaves the level view as the layout
 * sets it. The passed list is kept without copying.
 */
package com.quaratra.wawaji.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.WaWaGrabRecordBean;
import com.quaratra.wawaji.glide.ImgLoader;
import com.quaratra.wawaji.utils.DateUtil;

import java.util.List;

/**
 * 房间最近抓中记录
 */
public class WaWaGrabRecordAdapter extends RecyclerView.Adapter<WaWaGrabRecordAdapter.Vh> {

    private List<WaWaGrabRecordBean> mList;
    private LayoutInflater mInflater;

    public WaWaGrabRecordAdapter(List<WaWaGrabRecordBean> list) {
        mList = list;
        mInflater = LayoutInflater.from(App.getInstance());
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_list_wawa_user, parent, false));
    }

    @Override
    public void onBindViewHolder(Vh holder, int position) {
        WaWaGrabRecordBean bean = mList.get(position);
        ImgLoader.display(bean.getAvatar(), holder.avatar);
        holder.name.setText(bean.getUser_nicename());
        // addtime goes to DateUtil.getDateString unchanged, with no unit conversion here.
        holder.info.setText(DateUtil.getDateString(bean.getAddtime()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Vh extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView name;
        TextView info;

        public Vh(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            info = itemView.findViewById(R.id.info);
        }
    }
}
