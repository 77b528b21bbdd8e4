/*
 * Shows a full-size seven-day sign-in reward overlay inside a given parent. The constructor
 * inflates the overlay once and collects the seven day tiles in order. show() marks earlier days
 * as received, fills in coin amounts for the rest and attaches the overlay. The close and get
 * buttons detach it again, and get also shows a success toast.
 */
package com.quaratra.wawaji.custom.reward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.RewardBean;
import com.quaratra.wawaji.utils.ToastUtil;
import com.quaratra.wawaji.utils.WordUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginRewardWindow implements View.OnClickListener {

    private Context mContext;
    private ViewGroup mParent;
    private View mView;
    private List<RewardView> mViewList;

    public LoginRewardWindow(Context context, ViewGroup parent) {
        mContext = context;
        mParent = parent;
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_login_reward, mParent, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(params);
        mView.findViewById(R.id.btn_close).setOnClickListener(this);
        mView.findViewById(R.id.btn_get).setOnClickListener(this);
        // The root gets a listener with no matching case, which makes it clickable, so taps on the
        // overlay background do nothing and do not reach views below it.
        mView.findViewById(R.id.root).setOnClickListener(this);
        mViewList = new ArrayList<>();
        mViewList.add((RewardView) mView.findViewById(R.id.day_1));
        mViewList.add((RewardView) mView.findViewById(R.id.day_2));
        mViewList.add((RewardView) mView.findViewById(R.id.day_3));
        mViewList.add((RewardView) mView.findViewById(R.id.day_4));
        mViewList.add((RewardView) mView.findViewById(R.id.day_5));
        mViewList.add((RewardView) mView.findViewById(R.id.day_6));
        mViewList.add((RewardView) mView.findViewById(R.id.day_7));
    }

    /**
     * Index i picks both the tile and the list entry, so the list must hold at most seven items;
     * with startPosition 2, days 1 and 2 show as received and days 3 onward show their coin.
     * Adding a view that is still attached throws, so call this again only after the overlay is
     * closed.
     */
    public void show(List<RewardBean> list, int startPosition) {
        for (int i = 0; i < list.size(); i++) {
            if (i < startPosition) {
                mViewList.get(i).setReceived(true);
            } else {
                mViewList.get(i).setCoin(list.get(i).getCoin());
            }
        }
        mParent.addView(mView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_close:
                if (mParent != null) {
                    mParent.removeView(mView);
                }
                break;
            case R.id.btn_get:
                if (mParent != null) {
                    mParent.removeView(mView);
                }
                ToastUtil.show(WordUtil.getString(R.string.get_success));
                break;
        }
    }


}
