/*
 * Shows a row of user avatars that displays at most three recent users while tracking every added
 * user on the side. mRealUserList holds every user ever added and is what containsUser searches
 * and removeItem prunes. mList holds only the displayed subset that getItemCount and
 * onBindViewHolder read. Users arrive through addUserList for batches or insertItem for one at a
 * time. Each holder keeps the bean and position from its last bind so its click handler can hand
 * them to the registered listener.
 */
package com.quaratra.wawaji.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.UserBean;
import com.quaratra.wawaji.glide.ImgLoader;
import com.quaratra.wawaji.interfaces.OnItemClickListener;

import java.util.LinkedList;
import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.Vh> {

    private Context mContext;
    /**
     * Displayed subset read by the RecyclerView; insertItem may swap it for a new list.
     */
    private List<UserBean> mList;
    /**
     * Every user added, with no size cap; used only for id lookups and removals.
     */
    private List<UserBean> mRealUserList;
    private LayoutInflater mInflater;
    private OnItemClickListener<UserBean> mListener;

    public UserAdapter(Context context) {
        mContext = context;
        mRealUserList = new LinkedList<>();
        mList = new LinkedList<>();
        mInflater = LayoutInflater.from(mContext);

    }

    /**
     * The whole batch goes into the full list, but only its last three entries are appended to the
     * displayed list. For example, a batch of five adds the entries at indices 2, 3 and 4, and a
     * batch of three or fewer is shown whole. Entries already displayed are not trimmed here, so
     * the displayed list can hold more than three after this call.
     */
    public void addUserList(List<UserBean> list) {
        mRealUserList.addAll(list);
        if (list.size() > 3) {
            list = list.subList(list.size() - 3, list.size());
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * After appending, only the newest three are kept on screen. For example, with 3 shown,
     * inserting a 4th drops the oldest shown one. The newest three are copied into a new list,
     * so no view over the old one is kept.
     */
    public void insertItem(UserBean bean) {
        mRealUserList.add(bean);
        mList.add(bean);
        if (mList.size() > 3) {
            mList = new LinkedList<>(mList.subList(mList.size() - 3, mList.size()));
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the first user whose id equals touid from each list, and a null touid matches
     * nothing. After a displayed row is removed, the range change rebinds the rows that follow so
     * their stored positions shift down by one.
     */
    public void removeItem(String touid) {
        for (int i = 0; i < mRealUserList.size(); i++) {
            UserBean p = mRealUserList.get(i);
            if (touid != null && touid.equals(p.getId())) {
                mRealUserList.remove(i);
                break;
            }
        }

        for (int i = 0; i < mList.size(); i++) {
            UserBean s = mList.get(i);
            if (touid != null && touid.equals(s.getId())) {
                mList.remove(i);
                notifyItemRemoved(i);
                notifyItemRangeChanged(i, mList.size());
                break;
            }
        }
    }

    /**
     * Searches the full list, so it also finds users no longer among those shown.
     */
    public boolean containsUser(String touid){
        boolean result = false;
        for (int i=0;i<mRealUserList.size();i++){
            UserBean p=mRealUserList.get(i);
            if(touid != null && touid.equals(p.getId())){
                result = true;
                break;
            }
        }
        return result;
    }

    public void setOnItemClickListener(OnItemClickListener<UserBean> listener) {
        mListener = listener;
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_list_live_user, parent, false));
    }

    @Override
    public void onBindViewHolder(Vh holder, int position) {
        holder.setData(mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Vh extends RecyclerView.ViewHolder {

        ImageView headImg;
        /**
         * mBean and mPosition are overwritten on each bind, so a click reports the row's current
         * data and index.
         */
        UserBean mBean;
        int mPosition;

        public Vh(View itemView) {
            super(itemView);

            headImg = (ImageView) itemView.findViewById(R.id.headImg);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(mBean, mPosition);
                    }
                }
            });

        }

        void setData(UserBean bean, int position) {
            mBean = bean;
            mPosition = position;
            ImgLoader.display(bean.getAvatar(), headImg);
        }
    }
}
