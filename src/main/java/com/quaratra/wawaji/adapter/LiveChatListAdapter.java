/*
 * Keeps the room's chat messages in its own list, which starts empty. insertItem appends one
 * message, reports only that position and scrolls the attached RecyclerView to it, so the newest
 * line stays in view. Each row is a single TextView. Type 1 gets a different text color and shows
 * only the content; other types show the nickname followed by the content.
 */
package com.quaratra.wawaji.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.LiveChatBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间聊天列表 type 1 为系统消息
 */
public class LiveChatListAdapter extends RecyclerView.Adapter<LiveChatListAdapter.Vh> {

    private List<LiveChatBean> mList;
    private LayoutInflater mInflater;
    /**
     * This is set in onAttachedToRecyclerView and is null until then, which is why insertItem
     * checks it before scrolling.
     */
    private RecyclerView mRecyclerView;

    public LiveChatListAdapter(Context context) {
        mList = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }

    public void insertItem(LiveChatBean bean) {
        mList.add(bean);
        notifyItemInserted(mList.size() - 1);
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(mList.size() - 1);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_list_live_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(Vh holder, int position) {
        LiveChatBean bean = mList.get(position);
        if (bean.getType() == 1) {
            holder.text.setTextColor(0xffffdd00);
            holder.text.setText(bean.getContent());
        } else {
            holder.text.setTextColor(0xffffffff);
            // A message from nickname A with content hi shows as A：hi, using a full-width colon.
            holder.text.setText(bean.getUser_nicename() + "：" + bean.getContent());
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Vh extends RecyclerView.ViewHolder {

        TextView text;

        public Vh(View itemView) {
            super(itemView);
            text = (TextView) itemView;
        }
    }
}
