/*
 * Lists a room's top players. Each row shows a level badge that IconUtil picks from the level, the
 * avatar, the nickname and the win count inside two localized strings. Rows use the shared
 * item_list_wawa_user layout.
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
import com.quaratra.wawaji.bean.WaWaDaRenBean;
import com.quaratra.wawaji.glide.ImgLoader;
import com.quaratra.wawaji.utils.IconUtil;
import com.quaratra.wawaji.utils.WordUtil;

import java.util.List;

/**
 * 房间达人列表
 */
public class WaWaDaRenAdapter extends RecyclerView.Adapter<WaWaDaRenAdapter.Vh> {

    private List<WaWaDaRenBean> mList;
    private LayoutInflater mInflater;

    /**
     * The list is kept as passed, without copying, and there is no setter, so the owner must call
     * notify after changing it.
     */
    public WaWaDaRenAdapter(List<WaWaDaRenBean> list) {
        mList = list;
        mInflater = LayoutInflater.from(App.getInstance());
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_list_wawa_user, parent, false));
    }

    @Override
    public void onBindViewHolder(Vh holder, int position) {
        WaWaDaRenBean bean = mList.get(position);
        holder.level.setImageResource(IconUtil.getDaRenDrawable(bean.getLevel()));
        ImgLoader.display(bean.getAvatar(), holder.avatar);
        holder.name.setText(bean.getUser_nicename());
        // The text is the grab_count_5 string, then count_win, then the count string, joined with
        // no separators added.
        holder.info.setText(WordUtil.getString(R.string.grab_count_5) + bean.getCount_win() + WordUtil.getString(R.string.count));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Vh extends RecyclerView.ViewHolder {

        ImageView level;
        ImageView avatar;
        TextView name;
        TextView info;

        public Vh(View itemView) {
            super(itemView);
            level = itemView.findViewById(R.id.level);
            // The level badge is made visible here because WaWaGrabRecordAdapter reuses the same
            // layout and never touches this view.
            level.setVisibility(View.VISIBLE);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            info = itemView.findViewById(R.id.info);
        }
    }
}
