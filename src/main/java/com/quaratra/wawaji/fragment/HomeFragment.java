package com.quaratra.wawaji.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.activity.WaWaRoomActivity;
import com.quaratra.wawaji.bean.LiveBean;
import com.quaratra.wawaji.glide.ImgLoader;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页，娃娃机房间列表
 */
public class HomeFragment extends AbsFragment {

    private List<LiveBean> mList = new ArrayList<>();
    private Adapter mAdapter = new Adapter();
    private int mPage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void main() {
        RecyclerView recyclerView = mRootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //滑到底部加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    loadData(mPage + 1);
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadData(1);
        }
    }

    private void loadData(final int page) {
        HttpUtil.getHot(page, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    if (page == 1) {
                        mList.clear();
                    }
                    if (page == 1 || info.length > 0) {
                        mPage = page;
                    }
                    for (String s : info) {
                        mList.add(JSON.parseObject(s, LiveBean.class));
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    private void enterRoom(final LiveBean bean) {
        HttpUtil.checkLive(bean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    Intent intent = new Intent(mContext, WaWaRoomActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(WaWaRoomActivity.LIVE_DATA, bean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpUtil.cancel("home");
        HttpUtil.cancel("checkLive");
    }

    class Vh extends RecyclerView.ViewHolder implements View.OnClickListener {
        LiveBean mBean;
        ImageView thumb;
        TextView title;

        Vh(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            enterRoom(mBean);
        }
    }

    class Adapter extends RecyclerView.Adapter<Vh> {

        @Override
        public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Vh(LayoutInflater.from(mContext).inflate(R.layout.item_list_home, parent, false));
        }

        @Override
        public void onBindViewHolder(Vh vh, int position) {
            vh.mBean = mList.get(position);
            ImgLoader.display(vh.mBean.getThumb(), vh.thumb);
            vh.title.setText(vh.mBean.getTitle());
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }
}
