/*
 * Builds the personal-center screen as one header row with the user's profile summary, followed by
 * menu entries. The menu list is padded with placeholder beans (id -2) to a multiple of four.
 * Adapter positions are shifted by one for the header, so position p shows mList entry p - 1 and
 * the item count is mList.size() + 1. onBindViewHolder sets each menu row's margins from its place
 * within blocks of eight and from whether it is among the last four positions. setList replaces
 * both the user and the menu list and redraws everything.
 */
package com.quaratra.wawaji.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.UserBean;
import com.quaratra.wawaji.bean.UserFunctionBean;
import com.quaratra.wawaji.glide.ImgLoader;
import com.quaratra.wawaji.interfaces.OnItemClickListener;
import com.quaratra.wawaji.utils.DpUtil;
import com.quaratra.wawaji.utils.WordUtil;

import java.util.List;

/**
 * 个人中心菜单栏的适配器
 */
public class UserFunctionAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<UserFunctionBean> mList;
    private LayoutInflater mInflater;
    private OnItemClickListener<UserFunctionBean> mOnItemClickListener;
    private int mMarginTop;
    private int mMarginBottom;
    private UserBean mUserBean;
    /**
     * Only one header holder is created, and later requests for the header type get this same
     * instance back.
     */
    private HeadVh mHeadVh;
    /**
     * View-type codes, where only their difference matters: getItemViewType gives HEAD for
     * position 0 and NORMAL for every other position.
     */
    private final static int HEAD = 4;
    private final static int NORMAL = 1;

    public UserFunctionAdapter(Context context, UserBean userBean, List<UserFunctionBean> list) {
        mContext = context;
        mList = fill(list);
        mUserBean = userBean;
        mInflater = LayoutInflater.from(mContext);
        // Top margin for spaced rows, plus a larger bottom margin placed under the last positions.
        mMarginTop = DpUtil.dp2px(10);
        mMarginBottom = DpUtil.dp2px(50);
    }

    public void setList(UserBean u, List<UserFunctionBean> list) {
        mUserBean = u;
        mList = fill(list);
        notifyDataSetChanged();
    }

    /**
     * 填充为4的倍数,方便布局配置
     *
     * @param list 需要填充的数据列表
     * @return 填充处理过的
     */
    private List<UserFunctionBean> fill(List<UserFunctionBean> list) {
        // Pads in place, so the caller's list itself grows. For 6 items, mod is 2 and count is (6
        // / 4 + 1) * 4 - 6 = 2, giving 8. A size already divisible by four, including zero, is
        // returned unchanged.
        int mod = list.size() % 4;
        int count;
        if (mod != 0) {
            count = (list.size() / 4 + 1) * 4 - list.size();
            for (int i = 0; i < count; i++) {
                UserFunctionBean bean = new UserFunctionBean();
                bean.setId(-2);
                list.add(bean);
            }
        }
        return list;
    }

    public void setOnItemClickListener(OnItemClickListener<UserFunctionBean> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * @return 根据position返回不同的类型
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEAD : NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        //根据刚才的返回的类型，展现加载不同的item
        if (viewType == HEAD) {
            if (mHeadVh == null) {
                mHeadVh = new HeadVh(mInflater.inflate(R.layout.view_list_head_user, parent, false));
            }
            holder = mHeadVh;
        } else {
            View convertView = mInflater.inflate(R.layout.item_list_user_menu, parent, false);
            holder = new Vh(convertView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof HeadVh) {
            ((HeadVh) holder).setData(mUserBean);
        } else {
            Vh vh = (Vh) holder;
            View v = vh.itemView;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
            // Positions whose remainder modulo 8 is 1 to 4 get a top margin. With 8 menu items,
            // positions 1 to 4 get it, while positions 5 to 8 (remainders 5, 6, 7 and 0) get zero
            // margins. Margins are set on every bind because a recycled view still carries the
            // params of the row it showed before.
            if (position % 8 == 1 || position % 8 == 2 || position % 8 == 3 || position % 8 == 4) {
                //最后一行动态更改为bottom
                if (position == mList.size() || position == mList.size() - 1 || position == mList.size() - 2 || position == mList.size() - 3) {
                    params.setMargins(0, mMarginTop, 0, mMarginBottom);
                } else {
                    //非最后一行相邻动态更改为top
                    params.setMargins(0, mMarginTop, 0, 0);
                }
            } else {
                //非相邻归零
                params.setMargins(0, 0, 0, 0);
            }
            v.setLayoutParams(params);
            // Subtracts one to skip the header, so the holder and the click listener get the index
            // into mList.
            vh.setData(mList.get(position - 1), position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes whenever rows shift.
        return position;
    }

    @Override
    public int getItemCount() {
        return mList.size() + 1;
    }

    class Vh extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        UserFunctionBean mBean;
        int mPosition;

        public Vh(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(mBean, mPosition);
                    }
                }
            });
        }

        void setData(UserFunctionBean bean, int position) {
            mBean = bean;
            mPosition = position;
            // -2 marks a padding placeholder, whose recycled row is cleared
            if (bean.getId() != -2) {
                ImgLoader.display(bean.getThumb(), icon);
                name.setText(bean.getName());
            } else {
                Glide.clear(icon);
                name.setText("");
            }
        }
    }

    class HeadVh extends RecyclerView.ViewHolder {

        ImageView mHeadImg;
        TextView mName;
        TextView mID;
        TextView mGrabCount;
        TextView mScore;
        TextView mMyWaWaCoin;
        TextView mCoinName;

        public HeadVh(View itemView) {
            super(itemView);
            mCoinName = (TextView) itemView.findViewById(R.id.coin_name);
            mHeadImg = (ImageView) itemView.findViewById(R.id.headImg);
            mName = (TextView) itemView.findViewById(R.id.name);
            mID = (TextView) itemView.findViewById(R.id.id_value);
            mGrabCount = (TextView) itemView.findViewById(R.id.grab_count);
            mScore = (TextView) itemView.findViewById(R.id.score);
            mMyWaWaCoin = (TextView) itemView.findViewById(R.id.my_wawa_coin);
        }

        void setData(UserBean u) {
            // A null user leaves the header showing whatever it last displayed.
            if (u != null) {
                ImgLoader.display(u.getAvatar(), mHeadImg);
                mName.setText(u.getUser_nicename());
                mID.setText("ID:" + u.getId());
                mGrabCount.setText(getFormatNum(u.getCount_win()));
                mScore.setText(getFormatNum(u.getScore()));
                mMyWaWaCoin.setText(getFormatNum(u.getCoin()));
                // The label joins the localized "my" string with the coin name read from the
                // app-wide config on each bind.
                mCoinName.setText(WordUtil.getString(R.string.my)+ App.getInstance().getConfigBean().getName_coin());
            }
        }

        /**
         * @param count 数量
         * @return 超过一万 为 1.2万 人 超过一亿为 1.2亿 人
         * 保留两位小数
         */
        private String getFormatNum(int count) {
            String res;
            // Both thresholds are strict. 10000 is shown as "10000", 15000 as "1.50" with the
            // R.string.wan suffix, and 123456789 as "1.23" with the R.string.yi suffix.
            if (count > 100000000) {
                res = String.format("%.2f", count / 100000000F) + WordUtil.getString(R.string.yi);
            } else if (count > 10000) {
                res = String.format("%.2f", count / 10000F) + WordUtil.getString(R.string.wan);
            } else {
                res = String.valueOf(count);
            }
            return res;
        }
    }
}
