/*
 * Shows a list of saved dolls and lets the user tick them one by one or all at once, keeping a
 * running count of ticked items. The adapter works on the caller's list and keeps each item's
 * ticked state in the WaWaBean itself. The adapter-wide count mCheckedCount changes on every row
 * click, select-all, replace or clear, and is reported through OnCheckedListener, except after
 * selectAll. Rebinds carrying the FLAG payload refresh only the checkbox icon, while plain rebinds
 * also reload image, name and coin text.
 */
package com.quaratra.wawaji.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.WaWaBean;
import com.quaratra.wawaji.glide.ImgLoader;
import com.quaratra.wawaji.utils.DpUtil;
import com.quaratra.wawaji.utils.FontUtil;
import com.quaratra.wawaji.utils.WordUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的娃娃适配器
 */

public class WaWaSavedAdapter extends RecyclerView.Adapter<WaWaSavedAdapter.Vh> {

    /**
     * Payload passed to the notifyItem* calls so onBindViewHolder can tell a checkbox-only refresh
     * from a full rebind.
     */
    private static final String FLAG = "flag";
    private List<WaWaBean> mList;
    private LayoutInflater mInflater;
    /**
     * Distance in pixels (50dp) scrolled after appending a page, so new rows come into view.
     */
    private int mLoadMoreHeight;
    /**
     * Captured in onAttachedToRecyclerView; insertList depends on it being set first.
     */
    private RecyclerView mRecyclerView;
    private OnCheckedListener mOnCheckedListener;
    /**
     * Number of ticked beans, kept in step by row clicks, selectAll, setList and clearData rather
     * than recounted from the list.
     */
    private int mCheckedCount;
    private String mCoinName;

    public WaWaSavedAdapter(List<WaWaBean> list) {
        // The list is kept by reference, so clearData and insertList change the caller's own list.
        mList = list;
        mInflater = LayoutInflater.from(App.getInstance());
        mLoadMoreHeight = DpUtil.dp2px(50);
        mCoinName = App.getInstance().getConfigBean().getName_coin();
    }

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        mOnCheckedListener = onCheckedListener;
    }

    /**
     * 获取选中的娃娃
     */
    public ArrayList<WaWaBean> getCheckedList() {
        // Scans the whole list on each call; returns an empty list when nothing is ticked.
        ArrayList<WaWaBean> list = new ArrayList<>();
        for (WaWaBean bean : mList) {
            if (bean.isChecked()) {
                list.add(bean);
            }
        }
        return list;
    }


    /**
     * 全选或者反向全选
     */
    public void selectAll(boolean selectedAll) {
        // With 4 items, selectAll(true) sets the count to 4 and selectAll(false) sets it to 0; the
        // listener is not called here.
        if (selectedAll) {
            mCheckedCount = mList.size();
        } else {
            mCheckedCount = 0;
        }
        for (WaWaBean bean : mList) {
            bean.setChecked(selectedAll);
        }
        // The FLAG payload makes every row update only its checkbox icon.
        notifyItemRangeChanged(0, mList.size(), FLAG);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /**
     * 替换数据并清空选中数
     */
    public void setList(List<WaWaBean> list) {
        mList = list;
        notifyDataSetChanged();
        // The count is reset because the new beans replace all ticked ones.
        mCheckedCount = 0;
        if (mOnCheckedListener != null) {
            mOnCheckedListener.onChecked(mCheckedCount);
        }
    }

    /**
     * 清除现有的数据
     */
    public void clearData() {
        mList.clear();
        notifyDataSetChanged();
        mCheckedCount = 0;
        if (mOnCheckedListener != null) {
            mOnCheckedListener.onChecked(mCheckedCount);
        }
    }

    /**
     * 上拉加载更多时添加
     */
    public void insertList(List<WaWaBean> list) {
        // With 10 items and 5 appended, the new rows are announced as positions 10 to 14.
        int startPosition = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(startPosition, list.size());
        notifyItemRangeChanged(startPosition, list.size());
        // Needs mRecyclerView, so the adapter must already be attached.
        mRecyclerView.scrollBy(0, mLoadMoreHeight);
    }


    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_list_wawa_save, parent, false));
    }

    /**
     * Left empty because RecyclerView calls the payload overload below, which does all binding.
     */
    @Override
    public void onBindViewHolder(Vh holder, int position) {

    }

    @Override
    public void onBindViewHolder(Vh holder, int position, List<Object> payloads) {
        String flag = null;
        // No payload means a full bind; the first payload is read as the FLAG string.
        if (payloads.size() > 0) {
            flag = (String) payloads.get(0);
        }
        holder.setData(mList.get(position), position, flag);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Vh extends RecyclerView.ViewHolder {

        ImageView checkbox;
        ImageView img;
        TextView name;
        TextView coin;
        TextView status;
        WaWaBean mBean;
        /**
         * Last checkbox state drawn by this holder, so the icon is only reset when the bean's
         * state differs.
         */
        boolean checked;
        int mPosition;

        public Vh(View itemView) {
            super(itemView);
            checkbox = itemView.findViewById(R.id.check);
            img = itemView.findViewById(R.id.img);
            name = itemView.findViewById(R.id.name);
            coin = itemView.findViewById(R.id.coin);
            status = itemView.findViewById(R.id.status);
            Typeface typeface = FontUtil.getInstance().getTypeface();
            name.setTypeface(typeface);
            coin.setTypeface(typeface);
            status.setTypeface(typeface);
            //点击切换娃娃的选中状态
            itemView.findViewById(R.id.btn_check).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the bean, then adjusts the count: ticking with 2 already ticked gives
                    // 3 and the listener receives 3.
                    mBean.setChecked(!mBean.isChecked());
                    if (mBean.isChecked()) {
                        mCheckedCount++;
                    } else {
                        mCheckedCount--;
                    }
                    // Rebinds this row with FLAG so only its checkbox icon changes.
                    notifyItemChanged(mPosition, FLAG);
                    if (mOnCheckedListener != null) {
                        mOnCheckedListener.onChecked(mCheckedCount);
                    }
                }
            });
        }

        void setData(WaWaBean bean, int position, String flag) {
            mBean = bean;
            mPosition = position;
            // Image, name and coin text are loaded only on full binds.
            if (flag == null) {
                ImgLoader.display(bean.getThumb(), img);
                name.setText(bean.getName());
                // The text joins the localized label, the coin name read at construction, a
                // full-width colon and the bean's exchange value.
                coin.setText(WordUtil.getString(R.string.wawa_can_change) + mCoinName + "：" + bean.getCoin_exchange());
            }
            if (checked != mBean.isChecked()) {
                checked = mBean.isChecked();
                if (checked) {
                    checkbox.setImageResource(R.mipmap.icon_checked);
                } else {
                    checkbox.setImageResource(R.mipmap.icon_unchecked);
                }
            }
        }
    }


    /**
     * Receives the new ticked count after each change that reports it.
     */
    public interface OnCheckedListener {
        void onChecked(int count);
    }
}
