/*
 * Runs a live room screen made of a grab fragment and an info fragment, both given the launching
 * intent's extras. main keeps the screen on, sets up the live manager, attaches the fragments,
 * asks the server to enter the room, may start looping background music, and below API 21 watches
 * layout changes to detect the soft keyboard. The enter answer sets the socket server, connects
 * SocketUtil with the grab fragment as message listener, and fills the fragment and mLiveBean with
 * room data. Leaving starts in onBackPressed: a closing dialog appears, the grab fragment is told
 * to exit, and 500 ms later onEnd stops the music, closes the socket and calls the fragment's
 * onClose. onDestroy runs onEnd if that has not happened yet, and realGoBack performs the actual
 * back navigation.
 */
package com.quaratra.wawaji.activity;

import android.app.Dialog;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.LiveBean;
import com.quaratra.wawaji.bean.UserBean;
import com.quaratra.wawaji.fragment.WaWaGrabFragment;
import com.quaratra.wawaji.fragment.WaWaInfoFragment;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.socket.SocketUtil;
import com.quaratra.wawaji.utils.DialogUitl;
import com.quaratra.wawaji.utils.L;
import com.quaratra.wawaji.utils.ScreenDimenUtil;
import com.quaratra.wawaji.utils.SharedPreferencesUtil;
import com.quaratra.wawaji.utils.ToastUtil;
import com.quaratra.wawaji.utils.TxSdkUtil;

import java.util.List;
import java.util.Random;

/**
 * 直播房间
 */
public class WaWaRoomActivity extends AbsActivity {

    /**
     * Set to null in onDestroy, so the keyboard forwarding and onEnd check it before use.
     */
    private WaWaGrabFragment mWaWaGrabFragment;
    private WaWaInfoFragment mWaInfoFragment;
    private LiveBean mLiveBean;
    /**
     * Set only in onEnd; onBackPressed and onDestroy check it before calling onEnd, and
     * enterRoom's callback returns early once it is set.
     */
    private boolean isEnd;
    public static final String LIVE_DATA = "liveData";
    protected View mRoot;
    private ScrollView mScrollView;
    //软键盘是否弹出
    private boolean mSoftInputShowed;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    private Rect mRect;
    /**
     * Full content height used as the baseline; any visible frame shorter than this is taken as
     * the keyboard being shown.
     */
    private int mContentViewHeight;
    /**
     * Last visible frame height seen, so layout passes that leave the height unchanged are
     * ignored.
     */
    private int mVisibleHeight;
    private View mDecorView;
    private Handler mHandler;
    private MediaPlayer mPlayer;
    /**
     * Lets onResume restart the player only after a real pause, not on the first resume after
     * creation.
     */
    private boolean mPaused;
    private Dialog mExitDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_room;
    }

    @Override
    protected void main() {
        //保持常亮，不锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TxSdkUtil.getInstance().initLiveManager();
        Bundle bundle = getIntent().getExtras();
        // The bean is read from the extras under LIVE_DATA, and the same bundle becomes both
        // fragments' arguments.
        mLiveBean = bundle.getParcelable(LIVE_DATA);
        mRoot = findViewById(R.id.root);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mWaWaGrabFragment = new WaWaGrabFragment();
        mWaInfoFragment = new WaWaInfoFragment();
        mWaWaGrabFragment.setArguments(bundle);
        mWaInfoFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.grab_replaced, mWaWaGrabFragment)
                .replace(R.id.info_replaced, mWaInfoFragment)
                .commitAllowingStateLoss();
        enterRoom();
        playBgm();
        mHandler = new Handler();
        // need() is true only below Lollipop (API 21); on those versions the keyboard listener is
        // created and attached.
        if (need()) {
            initOnGlobalLayoutListener();
            addLayoutListener();
        }
    }

    /**
     * 进入房间
     */
    private void enterRoom() {
        HttpUtil.enterRoom(mLiveBean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // The room was left before the answer came: no socket is opened after its close.
                if (isEnd) {
                    return;
                }
                if (code == 0) {
                    if (info.length > 0) {
                        JSONObject obj = JSON.parseObject(info[0]);
                        App.getInstance().setSocketServer(obj.getString("chatserver"));
                        // The room id is passed as both connect arguments, and the grab fragment
                        // receives the socket messages.
                        SocketUtil.getInstance().connect(mLiveBean.getId(),mLiveBean.getId()).setMessageListener(mWaWaGrabFragment);
                        mWaWaGrabFragment.setNums(obj.getIntValue("nums"));
                        // userlist is a JSON array string that is parsed into UserBean objects
                        // before being handed to the grab fragment.
                        List<UserBean> userList = JSON.parseArray(obj.getString("userlist"), UserBean.class);
                        mWaWaGrabFragment.setUserList(userList);
                        mWaWaGrabFragment.setQueueCount(obj.getIntValue("queue_count"));
                        mLiveBean.setDevice_id(obj.getString("device_id"));
                        mLiveBean.setDuration(obj.getIntValue("duration"));
                        mLiveBean.setProbability(obj.getIntValue("probability"));
                        mLiveBean.setNumber(obj.getIntValue("number"));
                    }
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * 播放bgm
     */
    private void playBgm() {
        boolean bgmOpen = SharedPreferencesUtil.getInstance().readBgmSwitch();
        if (bgmOpen) {
            int mp3Resource;
            // nextInt(2) yields 0 or 1, so each of the two tracks is picked about half the time.
            if (new Random().nextInt(2) == 0) {
                mp3Resource = R.raw.bgm;
            } else {
                mp3Resource = R.raw.bgm2;
            }
            // The player exists only when the switch is on; otherwise mPlayer stays null, and
            // onPause, onResume and onEnd all check for that.
            mPlayer = MediaPlayer.create(this, mp3Resource);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setLooping(true);
            mPlayer.start();
        }
    }


    @Override
    public void onBackPressed() {
        // The dialog is created and shown on the first back press only; later presses reuse it
        // without showing it again.
        if (mExitDialog == null) {
            mExitDialog = DialogUitl.loadingDialog(mContext, "关闭中");
            mExitDialog.show();
        }
        if (!isEnd) {
            // The grab fragment is notified first; the socket stays open for 500 ms after
            // onExitRoom until onEnd closes it.
            mWaWaGrabFragment.onExitRoom();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onEnd();
                }
            }, 500);
        }
    }

    /**
     * Dismisses the closing dialog and runs the default back handling, which onBackPressed itself
     * never calls; it relies on onBackPressed having created mExitDialog first.
     */
    public void realGoBack() {
        mExitDialog.dismiss();
        super.onBackPressed();
    }

    private void onEnd() {
        // The flag is set before anything is released, so an enterRoom answer that arrives during
        // teardown no longer opens a socket.
        isEnd = true;
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        SocketUtil.getInstance().close();
        if (mWaWaGrabFragment != null) {
            mWaWaGrabFragment.onClose();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWaWaGrabFragment = null;
        mWaInfoFragment = null;
        if (need()) {
            // The listener is removed only under the same need() check that added it in main.
            removeLayoutListener();
        }
        if (!isEnd) {
            // Covers a close that did not go through the back button, so the music and socket are
            // still released.
            onEnd();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPaused) {
            mPaused = false;
            if (mPlayer != null) {
                mPlayer.start();
            }
        }
    }

    public void toTop() {
        // Scrolls back only when the view is not already at the top.
        if (mScrollView.getScrollY() != 0) {
            mScrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * 监听软键盘的弹出和收回
     */
    private void initOnGlobalLayoutListener() {
        mDecorView = getWindow().getDecorView();
        mRect = new Rect();
        mContentViewHeight = ScreenDimenUtil.getInstance().getContentViewHeight();
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: with a content height of 1800 and a visible frame of 1100, distance is
                // 700 and is forwarded as the keyboard height; when the frame returns to 1800,
                // distance is 0 and the hide path runs.
                mDecorView.getWindowVisibleDisplayFrame(mRect);
                int visibleHeight = mRect.height();
                if (mVisibleHeight != visibleHeight) {
                    mVisibleHeight = visibleHeight;
                    L.e("onGlobalLayout-----mVisibleHeight----->" + mVisibleHeight);
                    int distance = mContentViewHeight - mVisibleHeight;
                    if (distance > 0) {
                        mSoftInputShowed = true;
                        L.e("onGlobalLayout-------->软键盘弹出");
                        onSoftInputShow(distance);

                    } else {
                        // Hide is reported only after a show, so a first layout pass at full
                        // height reports nothing.
                        if (mSoftInputShowed) {
                            L.e("onGlobalLayout-------->软键盘收回");
                            onSoftInputHide();
                            mSoftInputShowed = false;
                        }
                    }
                }
            }
        };
    }

    private void addLayoutListener() {
        if (need()) {
            mRoot.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
            L.e("onGlobalLayout-----添加onGlobalLayout--->");
        }
    }

    public void removeLayoutListener() {
        mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        L.e("onGlobalLayout-----移除onGlobalLayout--->");
    }


    /**
     * Layout-based keyboard detection is used only below Lollipop (API 21).
     */
    private boolean need() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 软键盘弹出
     */
    private void onSoftInputShow(int keyboardHeight) {
        // Forwarded only while the grab fragment is still referenced, because onDestroy sets the
        // field to null.
        if (mWaWaGrabFragment != null) {
            mWaWaGrabFragment.onSoftInputShow(keyboardHeight);
        }
    }

    /**
     * 软键盘收回
     */
    private void onSoftInputHide() {
        if (mWaWaGrabFragment != null) {
            mWaWaGrabFragment.onSoftInputHide();
        }

    }

}
