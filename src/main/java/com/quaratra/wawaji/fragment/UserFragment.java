/*
 * Shows the user's profile and function entries in a four-column grid and turns taps into
 * navigation. Each time the fragment becomes visible it asks HttpUtil.getBaseUserInfo for the user
 * and the function list. The callback creates the adapter on the first reply and refreshes it
 * afterwards. onItemClick dispatches on each entry's numeric id to an activity, and some of these
 * get a URL carrying the user's uid and token.
 */
package com.quaratra.wawaji.fragment;

import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.activity.ChargeActivity;
import com.quaratra.wawaji.activity.CustomerServiceActivity;
import com.quaratra.wawaji.activity.SettingActivity;
import com.quaratra.wawaji.activity.ShopActivity;
import com.quaratra.wawaji.activity.WaWaActivity;
import com.quaratra.wawaji.activity.WebActivity;
import com.quaratra.wawaji.activity.WebChooseImgActivity;
import com.quaratra.wawaji.adapter.UserFunctionAdapter;
import com.quaratra.wawaji.bean.UserBean;
import com.quaratra.wawaji.bean.UserFunctionBean;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.interfaces.OnItemClickListener;
import com.quaratra.wawaji.interfaces.UserInfoCallback;

import java.util.List;

public class UserFragment extends AbsFragment implements OnItemClickListener<UserFunctionBean> {

    private RecyclerView mRecyclerView;
    private UserFunctionAdapter mAdapter;
    /**
     * A reply can arrive before any adapter exists. The first reply builds and attaches one, and
     * later replies call setList, so the RecyclerView keeps a single adapter.
     */
    private UserInfoCallback mCallback = new UserInfoCallback() {
        @Override
        public void callback(UserBean u, List<UserFunctionBean> list) {
            if (mAdapter == null) {
                mAdapter = new UserFunctionAdapter(mContext, u, list);
                mAdapter.setOnItemClickListener(UserFragment.this);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.setList(u, list);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    protected void main() {
        initView();
    }

    private void initView() {
        mRecyclerView = mRootView.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // The grid has 4 spans, and each item's span is its view type. A type of 4 fills a row and
        // a type of 1 takes a quarter.
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Until the first reply has set an adapter, every position spans the full row.
                return mAdapter != null ? mAdapter.getItemViewType(position) : 4;
            }
        });
        mRecyclerView.setLayoutManager(manager);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Nothing is fetched when the fragment is created; the info is fetched again on every
            // show.
            HttpUtil.getBaseUserInfo(mCallback);
        }
    }

    @Override
    public void onItemClick(UserFunctionBean item, int position) {
        // Ids without a case do nothing. Ids 2, 3, 8, 9 and 11 all open the entry's own href in
        // WebActivity.
        switch (item.getId()) {
            case 1:
                forwardMyWaWa();
                break;
            case 2:
            case 3:
            case 8:
            case 9:
            case 11:
                forwardHtml(item.getHref());
                break;
            case 4:
                forwardChargeActivity();
                break;
            case 5:
                forwardCustomerService();
                break;
            case 6:
                forwardFeedback();
                break;
            case 7:
                forwardSetting();
                break;
            case 10:
                forwardShop();
                break;
        }
    }

    private void forwardMyWaWa() {
        startActivity(new Intent(mContext, WaWaActivity.class));
    }

    private void forwardChargeActivity() {
        startActivity(new Intent(mContext, ChargeActivity.class));
    }

    private void forwardSetting() {
        startActivity(new Intent(mContext, SettingActivity.class));
    }

    private void forwardCustomerService() {
        startActivity(new Intent(mContext, CustomerServiceActivity.class));
    }

    /**
     * 意见反馈
     */
    private void forwardFeedback() {
        // The feedback page gets the uid, the token, the Android release and the device model in
        // its query, and opens in WebChooseImgActivity.
        String url = "https://app.host.example/index.php?g=Appapi&m=feedback&a=index&uid=" + App.getInstance().getUid()
                + "&token=" + App.getInstance().getToken() + "&version=" + Build.VERSION.RELEASE + "&model=" + Build.MODEL;
        Intent intent = new Intent(mContext, WebChooseImgActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void forwardHtml(String href) {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra(WebActivity.URL,
                href + "&uid=" + App.getInstance().getUid() + "&token=" + App.getInstance().getToken());
        startActivity(intent);
    }

    private void forwardShop() {
        startActivity(new Intent(mContext, ShopActivity.class));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the user info request by its tag, since mCallback writes into this fragment's
        // RecyclerView.
        HttpUtil.cancel(HttpUtil.GET_BASE_USER_INFO);
    }
}
