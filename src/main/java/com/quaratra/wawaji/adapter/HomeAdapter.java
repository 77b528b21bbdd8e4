/*
 * RecyclerView adapter for the home room list. Each row loads the room's thumb through ImgLoader
 * and shows its title. setList replaces the list and refreshes everything, while insertList
 * appends a page and reports only the new range. Clicks go from the view holder to the listener
 * given to setOnItemClickListener, along with the bean and its position.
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
import com.quaratra.wawaji.bean.LiveBean;
import com.quaratra.wawaji.glide.ImgLoader;
import com.quaratra.wawaji.interfaces.OnItemClickListener;

import java.util.List;

/**
 * 首页房间列表
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.Vh> {

    private List<LiveBean> mList;
    private LayoutInflater mInflater;
    private OnItemClickListener<LiveBean> mOnItemClickListener;

    public HomeAdapter(List<LiveBean> list) {
        mList = list;
        mInflater = LayoutInflater.from(App.getInstance());
    }

    public void setOnItemClickListener(OnItemClickListener<LiveBean> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setList(List<LiveBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void insertList(List<LiveBean> list) {
        // The old size is taken first. With 10 items and 5 new ones, the insert is reported at
        // positions 10 to 14. The new items are added into the list passed earlier, so that list
        // must be mutable.
        int p = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(p, list.size());
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_list_home, parent, false));
    }

    @Override
    public void onBindViewHolder(Vh holder, int position) {
        LiveBean bean = mList.get(position);
        ImgLoader.display(bean.getThumb(), holder.thumb);
        holder.title.setText(bean.getTitle());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Vh extends RecyclerView.ViewHolder {

        ImageView thumb;
        TextView title;

        public Vh(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current position after any inserts, not
                    // the position it was bound at.
                    int position = getAdapterPosition();
                    mOnItemClickListener.onItemClick(mList.get(position), position);
                }
            });
        }
    }
}
