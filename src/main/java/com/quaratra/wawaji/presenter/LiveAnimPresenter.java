/*
 * Plays two kinds of room animation: a banner shown when a user enters, one at a time, and danmu
 * spread over three tracks. While a banner is showing, later users wait in a queue, and a delayed
 * handler message after 2500 ms resets the banner and plays the next one. Each danmu takes the
 * lowest free track and an idle or new DanmuHolder, and is queued when all tracks are busy. The
 * holder's callback frees its track and pulls the next queued danmu. setEnterRoomView and
 * setDanmuContainer must be called before the matching play methods.
 */
package com.quaratra.wawaji.presenter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaratra.wawaji.bean.DanMuBean;
import com.quaratra.wawaji.bean.UserBean;
import com.quaratra.wawaji.custom.anim.DanmuHolder;
import com.quaratra.wawaji.interfaces.CommonCallback;
import com.quaratra.wawaji.utils.L;
import com.quaratra.wawaji.utils.TextRender;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 进入房间和弹幕
 */

public class LiveAnimPresenter {
    private TextView mEnterRoomView;
    private Context mContext;
    private Handler mHandler;
    private static final int ENTER_ROOM_TIME = 2500;
    private ObjectAnimator mEnterRoomAnimator;
    private float mEnterRoomStartX;
    private boolean mEnterRoomStarted;
    private ConcurrentLinkedQueue<UserBean> mEnterRoomQueue;
    private ConcurrentLinkedQueue<DanMuBean> mDanmuGiftQueue;
    private ViewGroup mDanmuContainer;
    private List<DanmuHolder> mDanmuHolderList;
    /**
     * One flag per danmu track, where true means free; each shown danmu holds a track until its
     * holder calls back.
     */
    private boolean[] lines;
    /**
     * Given to every DanmuHolder; the Integer it receives is the track to free, after which one
     * queued danmu is retried.
     */
    private CommonCallback<Integer> mNextDanmu = new CommonCallback<Integer>() {
        @Override
        public void callback(Integer lineNum) {
            lines[lineNum] = true;//将该条弹幕空出
            L.e("可用的弹幕轨道--->" + lineNum);
            getNextDanmu();
        }
    };

    public LiveAnimPresenter(Context context) {
        mContext = context;
        // Bound to the Looper of the constructing thread; message 2 marks the end of one banner's
        // display time.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        getNextEnterRoom();
                        break;
                }
            }
        };
        mEnterRoomQueue = new ConcurrentLinkedQueue<>();
        mDanmuGiftQueue = new ConcurrentLinkedQueue<>();
        lines = new boolean[]{true, true, true};
        mDanmuHolderList = new ArrayList<>();
    }

    public void setEnterRoomView(TextView v) {
        mEnterRoomView = v;
        if (mEnterRoomAnimator == null) {
            // The translation the view has at first setup is the start offset; the animator slides
            // it to 0 over 1000 ms and getNextEnterRoom puts it back.
            mEnterRoomStartX = mEnterRoomView.getTranslationX();
            mEnterRoomAnimator = ObjectAnimator.ofFloat(mEnterRoomView, "translationX", mEnterRoomStartX, 0);
            mEnterRoomAnimator.setDuration(1000);
        }
    }

    public void setDanmuContainer(ViewGroup danmuContainer) {
        mDanmuContainer = danmuContainer;
    }

    //进入房间动画
    public void playEnterRoomAnim(UserBean userBean) {
        // Only one banner shows at a time; users arriving meanwhile wait in FIFO order.
        if (mEnterRoomStarted) {
            mEnterRoomQueue.offer(userBean);
        } else {
            mEnterRoomStarted = true;
            mEnterRoomView.setText(TextRender.createEnterRoom(userBean));
            mEnterRoomAnimator.start();
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(2, ENTER_ROOM_TIME);
            }
        }
    }

    private void getNextEnterRoom() {
        mEnterRoomStarted = false;
        // Reset before the next banner so every slide starts from the same offset.
        mEnterRoomView.setTranslationX(mEnterRoomStartX);
        UserBean userBean = mEnterRoomQueue.poll();
        if (userBean != null) {
            playEnterRoomAnim(userBean);
        }
    }

    public void clearAnimQueue() {
        if (mHandler != null) {
            // Removes pending banner-end messages; with the queues also cleared, no waiting entry
            // or danmu is played afterwards.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mEnterRoomQueue.clear();
        mDanmuGiftQueue.clear();

    }

    //添加弹幕
    public void addDanmu(DanMuBean bean) {
        // Picks the lowest free track: with lines {false, true, true}, track 1 is marked busy and
        // used.
        int danmuIndex = -1;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i]) {
                lines[i] = false;
                danmuIndex = i;
                break;
            }
        }
        if (danmuIndex != -1) {
            DanmuHolder danmuHolder = null;
            for (int i = 0; i < mDanmuHolderList.size(); i++) {
                if (mDanmuHolderList.get(i).isIdle()) {
                    danmuHolder = mDanmuHolderList.get(i);
                    break;
                }
            }
            // No idle holder: a new one is made, but the list keeps at most five, so holders made
            // beyond that serve this danmu only.
            if (danmuHolder == null) {
                danmuHolder = new DanmuHolder(mDanmuContainer, mNextDanmu);
                if (mDanmuHolderList.size() < 5) {
                    mDanmuHolderList.add(danmuHolder);
                }
            }
            danmuHolder.show(bean, danmuIndex);
        } else {
            // All three tracks busy, so the danmu waits until mNextDanmu frees one.
            mDanmuGiftQueue.offer(bean);
        }
    }

    public void getNextDanmu() {
        // One queued danmu per freed track; if addDanmu finds no free track it goes back to the
        // tail.
        DanMuBean bean = mDanmuGiftQueue.poll();
        if (bean != null) {
            addDanmu(bean);
        }
    }
}
