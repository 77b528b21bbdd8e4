/*
 * Shows exchanged items, each row with a thumbnail, name, exchange time, the coin amount received
 * and a delete button. The list passed in is held by reference, so clearData and insertList also
 * change the caller's list. All binding goes through the payload overload: a null payload fills
 * the row, while the "flag" payload sent by deleteItem only refreshes the holder's stored bean and
 * position. Item taps and delete taps reach their listeners with that stored position. insertList
 * scrolls through the RecyclerView captured in onAttachedToRecyclerView, so the adapter must be
 * attached before it is called.
 */
package com.quaratra.wawaji.adapter;

import android.content.Context;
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
import com.quaratra.wawaji.interfaces.OnItemClickListener;
import com.quaratra.wawaji.utils.DpUtil;
import com.quaratra.wawaji.utils.FontUtil;
import com.quaratra.wawaji.utils.WordUtil;

import java.util.List;

public class WaWaChangedAdapter extends RecyclerView.Adapter<WaWaChangedAdapter.Vh> {

    /**
     * Payload that marks a rebind of position only, with no view refresh.
     */
    private static final String FLAG = "flag";
    private Context mContext;
    private List<WaWaBean> mList;
    private LayoutInflater mInflater;
    private int mSlideWidth;
    private int mLoadMoreHeight;
    private OnItemClickListener<WaWaBean> mOnItemClickListener;
    private OnDeleteListener mOnDeleteListener;
    private String mCoinName;
    private RecyclerView mRecyclerView;

    public WaWaChangedAdapter(Context context, List<WaWaBean> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(App.getInstance());
        // Distance scrolled after more items are loaded.
        mLoadMoreHeight = DpUtil.dp2px(50);
        mSlideWidth = DpUtil.dp2px(67);
        mCoinName = App.getInstance().getConfigBean().getName_coin();
    }

    public void setOnItemClickListener(OnItemClickListener<WaWaBean> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        mOnDeleteListener = onDeleteListener;
    }

    public void setList(List<WaWaBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void clearData() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after the current end. With 10 items and 5 new ones, rows 10 to 14 are inserted and
     * fully bound, since no payload is given. The list is then scrolled down by 50dp so the new
     * rows come into view.
     */
    public void insertList(List<WaWaBean> list) {
        int p = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(p, list.size());
        notifyItemRangeChanged(p, list.size());
        mRecyclerView.scrollBy(0, mLoadMoreHeight);
    }

    /**
     * Once the row is removed, the rows after it are notified with FLAG, so their holders update
     * mPosition without reloading images or text. Without this step, a later tap on one of those
     * rows would report its old index.
     */
    public void deleteItem(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mList.size(), FLAG);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_list_wawa_changed, parent, false));
    }

    /**
     * Left empty because RecyclerView calls the payload overload below, and that overload does all
     * the binding.
     */
    @Override
    public void onBindViewHolder(Vh holder, int position) {

    }

    @Override
    public void onBindViewHolder(Vh holder, int position, List<Object> payloads) {
        String payload = null;
        if (payloads.size() > 0) {
            // Only the first payload is read, and it is cast to String; FLAG is the only payload
            // this adapter sends.
            payload = (String) payloads.get(0);
        }
        holder.setData(mList.get(position), position, payload);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Vh extends RecyclerView.ViewHolder {

        ImageView img;
        TextView name;
        TextView time;
        TextView tip;
        TextView delete;
        WaWaBean mBean;
        int mPosition;

        public Vh(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            tip = (TextView) itemView.findViewById(R.id.tip);
            delete = (TextView) itemView.findViewById(R.id.btn_delete);
            Typeface typeface = FontUtil.getInstance().getTypeface();
            name.setTypeface(typeface);
            time.setTypeface(typeface);
            tip.setTypeface(typeface);
            delete.setTypeface(typeface);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(mBean, mPosition);
                    }
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnDeleteListener != null) {
                        mOnDeleteListener.onDelete(mBean, mPosition);
                    }
                }
            });
        }

        void setData(WaWaBean bean, int position, String flag) {
            mBean = bean;
            mPosition = position;
            // A non-null flag skips the view updates, so the row keeps its current image and text.
            if (flag == null) {
                name.setText(bean.getName());
                ImgLoader.display(bean.getThumb(), img);
                time.setText(WordUtil.getString(R.string.wawa_changed_time) + bean.getDatetime());
                // The line joins a localized label, the configured coin name and the bean's
                // exchange value.
                tip.setText(WordUtil.getString(R.string.wawa_changed_coin) + mCoinName + "：" + bean.getCoin_exchange());

            }
        }
    }

    public interface OnDeleteListener {
        void onDelete(WaWaBean bean, int position);
    }


}
