/*
 * Shows a ranking of UserBean entries in a RecyclerView, with the top three drawn together in a
 * nested grid at position 0. On load the list is reordered so its first three entries read 2nd,
 * 1st, 3rd, and a lone user gets a blank entry in front. This lets the nested Top3Adapter bind
 * grid index i straight to mList.get(i). Outer positions 1 and 2 are zero-size views because those
 * users already appear in the grid, and from position 3 on each row shows rank position+1. Worship
 * taps go out through mMobaiCallback, and setMobaiCount writes the new count into the first-place
 * entry and rebinds the grid.
 */
package com.quaratra.wawaji.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.UserBean;
import com.quaratra.wawaji.custom.DrawableTextView;
import com.quaratra.wawaji.custom.view.GridAutofitLayoutManager;
import com.quaratra.wawaji.custom.view.GridSpacesItemDecoration;
import com.quaratra.wawaji.custom.view.MyCircleImageView;
import com.quaratra.wawaji.glide.ImgLoader;
import com.quaratra.wawaji.interfaces.CommonCallback;
import com.quaratra.wawaji.utils.DpUtil;
import com.quaratra.wawaji.utils.FontUtil;
import com.quaratra.wawaji.utils.ToastUtil;
import com.quaratra.wawaji.utils.WordUtil;

import java.util.List;

public class OrderListAdaper extends RecyclerView.Adapter{
    /**
     * View types: TYPE_FIRST holds the top-three grid, TYPE_EMPTY is a zero-size spacer for
     * positions 1 and 2, and TYPE_NORMAL is a plain rank row.
     */
    private static final int TYPE_FIRST =0;
    private static final int TYPE_NORMAL =1;
    private static final int TYPE_EMPTY =2;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<UserBean> mList;
    private String mMobaiCount;
    private String mCount;
    private CommonCallback<UserBean> mMobaiCallback;
    /**
     * Payload sent by setMobaiCount, so that bind receives a non-null flag.
     */
    private static final String FLAG="flag";
    private int mLoadMoreHeight;//每次加载更多时滑动距离
    private Typeface mTypeface;
    /**
     * Set in onAttachedToRecyclerView; insertList scrolls it, so the adapter must be attached
     * before insertList is called.
     */
    private RecyclerView mRecyclerView;

    /**
     * The list is held by reference and reordered in place here, so the caller's list changes too.
     */
    public OrderListAdaper(Context context,List<UserBean> list) {
        mContext=context;
        mList=list;
        changeTop3ListOrder();
        mInflater= LayoutInflater.from(App.getInstance());
        mMobaiCount= WordUtil.getString(R.string.mobai_count);
        mCount=WordUtil.getString(R.string.count);
        mLoadMoreHeight= DpUtil.dp2px(50);
        mTypeface=FontUtil.getInstance().getTypeface();
    }

    /**
     * 将排名次序调整为2,1,3
     */
    private void changeTop3ListOrder() {
        // Examples: [A] becomes [blank, A], and [A, B, C, D] becomes [B, A, C, D]; an empty list
        // is left as it is. Top3DetailVh hides grid slot 0 when it finds the blank entry's id
        // "-1".
        if(mList.size()==1){
           //有空白区域，需添加空白占位item
            UserBean userBean=new UserBean();
            userBean.setId("-1");
            mList.add(0,userBean);
        }else if(mList.size()>=2){//第1名与第2名交换位置
            UserBean firstBean=mList.remove(0);

            mList.add(1,firstBean);
        }
    }

    public void setMobaiCallback(CommonCallback<UserBean> mobaiCallback) {
        mMobaiCallback = mobaiCallback;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list of 5 gives the types FIRST, EMPTY, EMPTY, NORMAL, NORMAL.
        int type=TYPE_NORMAL;
        if(position==0){
            type=TYPE_FIRST;
        }else if(position==1||position==2){
            type=TYPE_EMPTY;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh=null;
        if(viewType==TYPE_FIRST){
            vh=new Top3Vh(mInflater.inflate(R.layout.item_list_order_top_3,parent,false));
        }else if(viewType==TYPE_EMPTY){
            // The spacer is 0x0, so positions 1 and 2 take no room.
            View view=new View(mContext);
            ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(0,0);
            view.setLayoutParams(params);
            vh=new EmptyVh(view);
        } else{
            vh=new Vh(mInflater.inflate(R.layout.item_list_order,parent,false));
        }
        return vh;
    }

    /**
     * Left empty because the payload overload below is overridden, and RecyclerView calls that
     * overload for every bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        String flag=null;
        // A full bind has no payload and leaves flag null; the notify in setMobaiCount delivers
        // "flag".
        if(payloads.size()>0){
            flag=(String)payloads.get(0);
        }
        if(holder instanceof  Top3Vh){
            ((Top3Vh)holder).setData(flag);
        }else if(holder instanceof Vh){
            Vh vh=(Vh)holder;
            // Normal rows read the entry at their own adapter position, so position 3 shows
            // mList.get(3) with rank 4.
            vh.setData(mList.get(position),position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView=recyclerView;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    /**
     * Replaces the held list and reorders the top three of the new one before redrawing.
     */
    public void setList(List<UserBean> list){
        mList=list;
        changeTop3ListOrder();
        notifyDataSetChanged();
    }
    public void clearData(){
        // Clears the held list in place, which also empties the caller's list.
        mList.clear();
        notifyDataSetChanged();
    }
    public void insertList(List<UserBean> list) {
        // The old size; new items are appended after it.
        int startPosition=mList.size();
        mList.addAll(list);
        //前三名已排过序时不再重排
        if(startPosition==0){
            changeTop3ListOrder();
        }
        // A lone user gets a placeholder in front, so the count is taken from mList.
        notifyItemRangeInserted(startPosition,mList.size()-startPosition);
        notifyItemRangeChanged(startPosition,mList.size()-startPosition);
        // After the insert notifications, the list scrolls by 50dp (mLoadMoreHeight) to bring the
        // new rows into view.
        mRecyclerView.scrollBy(0,mLoadMoreHeight);
    }

    public void setMobaiCount(int count){
        // After reordering, index 1 holds first place, so mList needs at least two entries here.
        // The payload notify at position 0 makes Top3Vh rebind the grid, and grid index 1 then
        // shows the new count.
        mList.get(1).setWorship_nums(count);
        mList.get(1).setIsworship(1);
        notifyItemChanged(0,FLAG);
    }

    /**
     * Row for rank 4 and below, showing avatar, nickname, win count and the rank position+1.
     */
    class Vh extends RecyclerView.ViewHolder{
        UserBean mBean;
        int mPosition;
        ImageView head;
        TextView name;
        DrawableTextView grabCount;
        TextView order;
        ImageView orderImg;
        public Vh(View itemView) {
            super(itemView);
            head=(ImageView)itemView.findViewById(R.id.headImg);
            name=(TextView)itemView.findViewById(R.id.name);
            grabCount=(DrawableTextView)itemView.findViewById(R.id.grab_count);
            order=(TextView)itemView.findViewById(R.id.order);
            orderImg=(ImageView)itemView.findViewById(R.id.order_img);
            grabCount.setTypeface(mTypeface);
            order.setTypeface(mTypeface);
        }

        void setData(UserBean bean,int position){
            mBean=bean;
            mPosition=position;
            ImgLoader.display(bean.getAvatar(),head);
            name.setText(bean.getUser_nicename());
            grabCount.setText(String.valueOf(bean.getCount_win()));
            order.setText(String.valueOf(position+1));
        }
    }

    /**
     * 空itemViewHolder
     */
    class EmptyVh extends RecyclerView.ViewHolder{

        /**
         * Holds the zero-size spacer; nothing is bound to it.
         */
        public EmptyVh(View itemView) {
            super(itemView);
        }
    }

    class FirstVh extends RecyclerView.ViewHolder{
        UserBean mBean;
        ImageView head;
        TextView name;
        TextView grabCount;
        TextView mobaiCount;
        TextView mobaiText;
        public FirstVh(View itemView) {
            super(itemView);
            head=(ImageView)itemView.findViewById(R.id.headImg);
            name=(TextView)itemView.findViewById(R.id.name);
            grabCount=(TextView)itemView.findViewById(R.id.grab_count);
            mobaiCount=(TextView)itemView.findViewById(R.id.mobai_count);
            mobaiText=(TextView) itemView.findViewById(R.id.mobai_text);
            name.setTypeface(mTypeface);
            grabCount.setTypeface(mTypeface);
            mobaiText.setTypeface(mTypeface);
            itemView.findViewById(R.id.btn_mobai).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refuses with a toast when the user is already worshipped or is the current
                    // user; otherwise it passes mBean to mMobaiCallback, if one is set.
                    if(mBean.getIsworship()==1){
                        ToastUtil.show(WordUtil.getString(R.string.has_mobai_2));
                    }else if(mBean.getId().equals(App.getInstance().getUid())){
                        ToastUtil.show(WordUtil.getString(R.string.cannot_mobai_self));
                    } else {
                        if(mMobaiCallback!=null){
                            mMobaiCallback.callback(mBean);
                        }
                    }
                }
            });
        }

        void setData(UserBean bean,String flag){
            mBean=bean;
            // With a payload flag, only the worship text and count are refreshed; avatar, name and
            // wins are redrawn only on a full bind.
            if(flag==null){
                ImgLoader.display(bean.getAvatar(), head);
                name.setText(bean.getUser_nicename());
                grabCount.setText( String.valueOf(bean.getCount_win()));
            }
            if(bean.getIsworship()==0){
                mobaiText.setText(WordUtil.getString(R.string.my_mobai));
            }else {
                mobaiText.setText(WordUtil.getString(R.string.has_mobai));
            }
            // The count text joins mMobaiCount, the number and mCount.
            mobaiCount.setText(mMobaiCount+bean.getWorship_nums()+mCount);
        }
    }

    class Top3Vh extends RecyclerView.ViewHolder{
        RecyclerView recyclerView;
        Top3Adapter mTop3Adapter;

        public Top3Vh(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView)itemView.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            try {
                // Grid columns come from GridAutofitLayoutManager with a 115dp column size and 5dp
                // spacing; if either call throws, the trace is printed and construction goes on.
                recyclerView.setLayoutManager(new GridAutofitLayoutManager(mContext, DpUtil.dp2px(115), GridLayoutManager.VERTICAL, false));
                recyclerView.addItemDecoration(new GridSpacesItemDecoration(DpUtil.dp2px(5), true));
            } catch (Exception e) {
                e.printStackTrace();
            }

            mTop3Adapter = new Top3Adapter();
            recyclerView.setAdapter(mTop3Adapter);
        }

        void setData(String flag) {
            // Rebinds every grid cell, so a changed worship count reaches the first-place cell.
            mTop3Adapter.notifyDataSetChanged();
        }
    }

    class Top3Adapter extends RecyclerView.Adapter {


        public Top3Adapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Top3DetailVh(mInflater.inflate(R.layout.item_order_top_3, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Top3DetailVh top3DetailVh = (Top3DetailVh) holder;
            View v = top3DetailVh.itemView;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
            //按位置设置item的margin
            if (position == 0) {
                params.setMargins(DpUtil.dp2px(10), DpUtil.dp2px(10), DpUtil.dp2px(5), DpUtil.dp2px(10));
            } else if (position == 2) {
                params.setMargins(0, DpUtil.dp2px(10), DpUtil.dp2px(10), DpUtil.dp2px(10));
            } else {
                params.setMargins(0, DpUtil.dp2px(10), DpUtil.dp2px(5), DpUtil.dp2px(10));
            }
            v.setLayoutParams(params);
            top3DetailVh.setData(position, "");
        }

        @Override
        public int getItemCount() {
            // Shows min(size, 3) cells, or 0 with no list; the blank entry counts, so a lone user
            // gives 2 cells with the first one hidden.
            int count = 3;
            if (mList == null) {
                count = 0;
            } else if (mList.size() <= 3) {
                count = mList.size();
            }
            return count;
        }


    }

    class Top3DetailVh extends RecyclerView.ViewHolder {
        MyCircleImageView rivHead;
        ImageView ivVip;
        TextView tvUserName;
        DrawableTextView dtvCountWinNum;
        TextView tvMobaiedNum;
        Button btnMobai;
        LinearLayout llTop1Bottom;
        View vBlank;
        RelativeLayout rlRoot;
        RelativeLayout rlHead;

        public Top3DetailVh(View view) {
            super(view);
            rivHead = (MyCircleImageView) view.findViewById(R.id.riv_head);
            ivVip = (ImageView) view.findViewById(R.id.iv_vip);
            tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
            dtvCountWinNum = (DrawableTextView) view.findViewById(R.id.dtv_count_win_num);
            dtvCountWinNum.setTypeface(FontUtil.getInstance().getTypeface());
            tvMobaiedNum = (TextView) view.findViewById(R.id.tv_mobaied_num);
            btnMobai = (Button) view.findViewById(R.id.btn_mobai);
            llTop1Bottom = (LinearLayout) view.findViewById(R.id.ll_top1_bottom);
            vBlank = view.findViewById(R.id.v_blank);
            rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
            rlHead = (RelativeLayout) view.findViewById(R.id.rl_head);
        }

        void setData(int position, String flag) {
            final UserBean userBean = mList.get(position);
            // The grid order is 2,1,3. Index 0 shows second place at 0.85 scale, index 1 shows
            // first place, and index 2 shows third place at 0.7 scale. Holders are recycled, so
            // the root is shown again and first place is reset to full size.
            rlRoot.setVisibility(View.VISIBLE);
            if (position == 0) {
                //注意： 这个地方只处理1,2,3 名，若不足3个，空白的ui。
                if (userBean.getId().equals("-1")) {
                    // INVISIBLE rather than GONE keeps the empty slot's space, so first place
                    // stays in the middle cell.
                    rlRoot.setVisibility(View.INVISIBLE);
                    return;
                }
                ivVip.setImageResource(R.mipmap.icon_order_top_2);
                vBlank.setVisibility(View.VISIBLE);
                llTop1Bottom.setVisibility(View.GONE);
                rivHead.setBottomBgColor(mContext.getResources().getColor(R.color.color_order_top_2));
                rivHead.setBottomText("2");
                rlHead.setScaleX(0.85f);
                rlHead.setScaleY(0.85f);
            } else if (position == 1) {
                ivVip.setImageResource(R.mipmap.icon_order_top_1);
                vBlank.setVisibility(View.GONE);
                llTop1Bottom.setVisibility(View.VISIBLE);
                rivHead.setBottomBgColor(mContext.getResources().getColor(R.color.color_order_top_1));
                rivHead.setBottomText("1");
                rlHead.setScaleX(1f);
                rlHead.setScaleY(1f);
                // The text is label, space, count, space, unit.
                String mobaiedNum = WordUtil.getString(R.string.mobaied_count) + " " + userBean.getWorship_nums() + " " + mCount;
                SpannableString ssMobaiedNum = new SpannableString(mobaiedNum);
                // The colour span runs from the first space to the last one: "L 12 U" gives
                // indexOf 1 and lastIndexOf 4, so " 12" takes the global colour.
                ssMobaiedNum.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.global)), ssMobaiedNum.toString().indexOf(" "), ssMobaiedNum.toString().lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvMobaiedNum.setText(ssMobaiedNum);
            } else if (position == 2) {
                ivVip.setImageResource(R.mipmap.icon_order_top_3);
                vBlank.setVisibility(View.VISIBLE);
                llTop1Bottom.setVisibility(View.GONE);
                rivHead.setBottomBgColor(mContext.getResources().getColor(R.color.color_order_top_3));
                rivHead.setBottomText("3");
                rlHead.setScaleX(0.7f);
                rlHead.setScaleY(0.7f);
            }
            // Avatar, name, wins and button text are set for every slot after the slot-specific
            // styling.
            ImgLoader.display(userBean.getAvatar(), rivHead);
            tvUserName.setText(userBean.getUser_nicename());
            dtvCountWinNum.setText(String.valueOf(userBean.getCount_win()));
            if (userBean.getIsworship() == 0) {
                btnMobai.setText(WordUtil.getString(R.string.mobai));
            } else {
                btnMobai.setText(WordUtil.getString(R.string.has_mobai));
            }
            // The listener is replaced on each bind so it captures this bind's userBean; it
            // refuses a user who is already worshipped or who is the current user, and otherwise
            // calls mMobaiCallback.
            btnMobai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userBean.getIsworship() == 1) {
                        ToastUtil.show(WordUtil.getString(R.string.has_mobai_2));
                    } else if (userBean.getId().equals(App.getInstance().getUid())) {
                        ToastUtil.show(WordUtil.getString(R.string.cannot_mobai_self));
                    } else {
                        if (mMobaiCallback != null) {
                            mMobaiCallback.callback(userBean);
                        }
                    }
                }
            });
        }
    }
}
