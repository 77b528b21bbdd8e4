/*
 * Runs the game screen for one claw machine. It embeds a WaWaPullStreamFragment as the
 * WaWaController, which shows the stream and drives the machine, and it reacts to socket messages,
 * EventBus events and HTTP callbacks. The field mStatus moves the local player through
 * APPOINTMENT_NOT, APPOINTMENT_SUCCESS and APPOINTMENT_SJ: the main button checks coins and sends
 * a queue request, onSJ action 2 confirms the place, onTurnMe shows WaWaReadyFragment, a ready
 * event triggers roomCharge, and a successful charge calls operationMachine, which opens the
 * control panel and starts a 30-second countdown. Dropping the claw ends in onGrabSuccess or
 * onGrabFailure, and giveUpMachine returns the state to APPOINTMENT_NOT.
 */
package com.quaratra.wawaji.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.activity.ChargeActivity;
import com.quaratra.wawaji.activity.WaWaRoomActivity;
import com.quaratra.wawaji.adapter.LiveChatListAdapter;
import com.quaratra.wawaji.adapter.UserAdapter;
import com.quaratra.wawaji.bean.DanMuBean;
import com.quaratra.wawaji.bean.LiveBean;
import com.quaratra.wawaji.bean.LiveChatBean;
import com.quaratra.wawaji.bean.UserBean;
import com.quaratra.wawaji.custom.MyImageView;
import com.quaratra.wawaji.custom.MyLinearLayoutManger;
import com.quaratra.wawaji.custom.NoAlphaItemAnimator;
import com.quaratra.wawaji.event.ExitRoomEvent;
import com.quaratra.wawaji.event.GrabEvent;
import com.quaratra.wawaji.event.PaySuccessEvent;
import com.quaratra.wawaji.event.XMZZSocketReadyEvent;
import com.quaratra.wawaji.event.YyyRoomReadyEvent;
import com.quaratra.wawaji.glide.ImgLoader;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.interfaces.WaWaControlCallback;
import com.quaratra.wawaji.interfaces.WaWaController;
import com.quaratra.wawaji.presenter.LiveAnimPresenter;
import com.quaratra.wawaji.socket.SocketMsgListener;
import com.quaratra.wawaji.socket.SocketUtil;
import com.quaratra.wawaji.utils.DialogUitl;
import com.quaratra.wawaji.utils.GameSoundPool;
import com.quaratra.wawaji.utils.IconUtil;
import com.quaratra.wawaji.utils.L;
import com.quaratra.wawaji.utils.ToastUtil;
import com.quaratra.wawaji.utils.WordUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaWaGrabFragment extends AbsFragment implements View.OnClickListener, SocketMsgListener, WaWaControlCallback {

    /**
     * Shows the seconds left through IconUtil.getCountDownDrawable; it is made visible by
     * startGameCountDown and hidden again by grab.
     */
    private ImageView mCountDownImg;
    private View mBtnUp;
    private View mBtnDown;
    private View mBtnLeft;
    private View mBtnRight;
    /**
     * Unlike the four direction buttons, this one is handled as a click and drops the claw at
     * once.
     */
    private View mBtnGo;
    /**
     * togglePanel swaps this panel with mControlPanel, leaving one visible and the other
     * invisible.
     */
    private View mStartPanel;
    private View mControlPanel;
    /**
     * One button whose action depends on mStatus (queue when APPOINTMENT_NOT, cancel when
     * APPOINTMENT_SUCCESS); its image is switched to match the state.
     */
    private MyImageView mMainImage;
    private View mUserGroup;
    private TextView mFee;
    private TextView mCoin;
    private ImageView mUserHead;
    private TextView mUserName;
    private TextView mQueueCountTextView;
    /**
     * Child fragment created in main(); moves, grab, camera switch, start and socket disconnect
     * all go through it, and it is nulled in onDestroy.
     */
    private WaWaController mWaController;
    private RecyclerView mUserRecyclerView;
    private UserAdapter mUserAdapter;
    private LiveBean mLiveBean;
    private RecyclerView mChatView;
    private ImageView mBtnChatSwitch;
    protected LiveChatListAdapter mChatListAdapter;
    private LiveAnimPresenter mLiveAnimPresenter;//进场动画，弹幕
    private View mContent;
    private TextView mNums;
    /**
     * Audience count: set by setNums, raised by one in onEnterRoom and lowered by one in
     * onLeaveRoom.
     */
    protected int mNumsVal;
    /**
     * Seconds left in a round: set to 30 by startGameCountDown and lowered by one per handler
     * message.
     */
    private int mGrabCount;//游戏时间计数
    private FragmentManager mFragmentManager;
    /**
     * Created on the first chat click and then reused, so keyboard events are forwarded only after
     * the chat window has been opened once.
     */
    private WaWaInputFragment mInputFragment;
    private int mStatus = APPOINTMENT_NOT;// 0 常用态 1 等待上机 2 游戏中

    /**
     * The only message mHandler handles; grab removes it so a pending tick cannot fire after the
     * claw drops.
     */
    private static final int WHAT_GRAB_COUNT = 0;//开始游戏倒计时
    private static final int APPOINTMENT_NOT = 0;
    private static final int APPOINTMENT_SUCCESS = 1;
    private static final int APPOINTMENT_SJ = 2;

    private static final String TAG = "WaWaGrabFragment";

    private Handler mHandler;
    private GameSoundPool mSoundPool;
    /**
     * Timestamp from the server's queue confirmation for this user; it is sent with cancel and
     * leave messages, and onXJ compares against it to tell whether the leaving player was ahead.
     */
    private long mQueueTimeStamp;
    /**
     * Players ahead of this user; overwritten from every onSJ message and adjusted locally in
     * onOtherPeopleQueue and onXJ.
     */
    private int mQueueBefore;
    /**
     * Total queue length from the latest onSJ, onXJ or setQueueCount; a value above zero selects
     * the queue icon, otherwise the start icon.
     */
    private int mQueueCount;
    /**
     * Set from the toyrecordid of a successful room charge, sent with setWin, and cleared by
     * giveUpMachine.
     */
    private String mRecordId;
    public static final String VIDEO_MEMBER_ROLE = "LiveGuest";
    public static final String NORMAL_MEMBER_ROLE = "Guest";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wawa_grab;
    }

    /**
     * Builds the screen. The arguments must carry WaWaRoomActivity.LIVE_DATA, because mLiveBean
     * feeds the fee text and every HTTP call below.
     */
    @Override
    protected void main() {
        Bundle bundle = getArguments();
        mLiveBean = bundle.getParcelable(WaWaRoomActivity.LIVE_DATA);

        // The controller gets the same bundle and replaces whatever is in stream_replaced, so only
        // one stream fragment lives in that container.
        mWaController = new WaWaPullStreamFragment();
        mWaController.setArguments(bundle);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.stream_replaced, mWaController).commit();

        mUserRecyclerView = (RecyclerView) mRootView.findViewById(R.id.user_list);
        // Horizontal and reversed, so the user list fills from the end side.
        mUserRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, true));
        mUserAdapter = new UserAdapter(mContext);
        mUserRecyclerView.setAdapter(mUserAdapter);

        // Lets the controller call back into this fragment through the WaWaControlCallback
        // methods.
        mWaController.setControlCallback(this);
        mChatView = (RecyclerView) mRootView.findViewById(R.id.chat_list);
        mChatView.setHasFixedSize(true);
        mChatView.setLayoutManager(new MyLinearLayoutManger(mContext, LinearLayoutManager.VERTICAL, false));
        mChatView.setItemAnimator(new NoAlphaItemAnimator());
        mChatListAdapter = new LiveChatListAdapter(mContext);
        mChatView.setAdapter(mChatListAdapter);
        mLiveAnimPresenter = new LiveAnimPresenter(mContext);
        mLiveAnimPresenter.setEnterRoomView((TextView) mRootView.findViewById(R.id.enter_room_anim));
        mLiveAnimPresenter.setDanmuContainer((ViewGroup) mRootView.findViewById(R.id.danmu_group));

        mStartPanel = mRootView.findViewById(R.id.startPanel);
        mControlPanel = mRootView.findViewById(R.id.controlPanel);

        mMainImage = (MyImageView) mRootView.findViewById(R.id.btn_main);
        mBtnUp = mRootView.findViewById(R.id.btn_up);
        mBtnDown = mRootView.findViewById(R.id.btn_down);
        mBtnLeft = mRootView.findViewById(R.id.btn_left);
        mBtnRight = mRootView.findViewById(R.id.btn_right);
        mBtnGo = mRootView.findViewById(R.id.btn_go);

        mQueueCountTextView = (TextView) mRootView.findViewById(R.id.queue_count);
        mNums = (TextView) mRootView.findViewById(R.id.num);
        mContent = mRootView.findViewById(R.id.content);
        mCountDownImg = (ImageView) mRootView.findViewById(R.id.count_down_img);
        mUserGroup = mRootView.findViewById(R.id.user_group);
        mUserName = (TextView) mRootView.findViewById(R.id.uname);
        mUserHead = (ImageView) mRootView.findViewById(R.id.uHead);
        mBtnChatSwitch = (ImageView) mRootView.findViewById(R.id.btn_chat_switch_img);
        mFee = (TextView) mRootView.findViewById(R.id.fee);
        mCoin = (TextView) mRootView.findViewById(R.id.coin);
        mFee.setText(WordUtil.getString(R.string.this_time) + "：" + mLiveBean.getCoin());
        showLastCoin();

        // A no-argument Handler binds to the looper of the thread that runs main(), so
        // nextGrabCount runs on that same thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_GRAB_COUNT:
                        nextGrabCount();
                        break;
                }
            }
        };
        mSoundPool = new GameSoundPool();

        mRootView.findViewById(R.id.btn_camera).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_chat).setOnClickListener(this);
        mRootView.findViewById(R.id.content_wrap).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_chat_switch).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_charge).setOnClickListener(this);
        mMainImage.setOnClickListener(this);
        mBtnGo.setOnClickListener(this);

        // Direction buttons use a touch listener instead of clicks so the machine keeps moving for
        // as long as the finger stays down.
        mBtnUp.setOnTouchListener(mOnTouchListener);
        mBtnDown.setOnTouchListener(mOnTouchListener);
        mBtnLeft.setOnTouchListener(mOnTouchListener);
        mBtnRight.setOnTouchListener(mOnTouchListener);

        // Enables the @Subscribe methods below; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        // The activity's manager, not the child manager, hosts the chat, ready and result dialogs.
        mFragmentManager = getActivity().getSupportFragmentManager();
    }

    /**
     * Called at start, after a payment event and after a room charge updates the stored balance.
     */
    public void showLastCoin() {
        mCoin.setText(WordUtil.getString(R.string.last_coin) + "：" + App.getInstance().getUserBean().getFormatCoin());
    }

    /**
     * The null check lets this run before main() has looked up the view; the value is kept and
     * counted on from later enter and leave messages.
     */
    public void setNums(int nums) {
        mNumsVal = nums;
        if (mNums != null) {
            mNums.setText(mNumsVal + WordUtil.getString(R.string.ren_living));
        }
    }


    /**
     * Appends to the adapter rather than replacing its contents.
     */
    public void setUserList(List<UserBean> list) {
        mUserAdapter.addUserList(list);
    }

    /**
     * Click dispatch only; the four direction buttons go through mOnTouchListener instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_charge:
                openChargeWindow();
                break;
            case R.id.content_wrap:
                switchContentShow();
                break;
            case R.id.btn_chat_switch:
                switchChatShow();
                break;
            case R.id.btn_camera:
                mWaController.switchCamera();
                break;
            case R.id.btn_main:
                mainBtnClick();
                break;
            case R.id.btn_chat:
                openChatWindow();
                break;
            case R.id.btn_go:
                grab();
                break;
        }
    }

    /**
     * 打开充值窗口
     */
    private void openChargeWindow() {
        startActivity(new Intent(mContext, ChargeActivity.class));
    }

    /**
     * 切换mContent的显示状态
     */
    private void switchContentShow() {
        // INVISIBLE keeps the layout space, and the controller's link view is hidden or shown in
        // step with the content.
        if (mContent.getVisibility() == View.VISIBLE) {
            mContent.setVisibility(View.INVISIBLE);
            mWaController.hideLinkView();
        } else {
            mContent.setVisibility(View.VISIBLE);
            mWaController.showLinkView();
        }
    }

    /**
     * The isAdded check stops a second show of the same fragment instance while it is already on
     * screen.
     */
    private void openChatWindow() {
        if (mInputFragment == null) {
            mInputFragment = new WaWaInputFragment();
        }
        if (!mInputFragment.isAdded()) {
            mInputFragment.show(mFragmentManager, "WaWaInputFragment");
        }
    }

    /**
     * The switch icon is set to the opposite arrow of the chat list's new state.
     */
    private void switchChatShow() {
        if (mChatView.getVisibility() == View.VISIBLE) {
            mChatView.setVisibility(View.INVISIBLE);
            mBtnChatSwitch.setImageResource(R.mipmap.icon_wawa_chat_up);
        } else {
            mChatView.setVisibility(View.VISIBLE);
            mBtnChatSwitch.setImageResource(R.mipmap.icon_wawa_chat_down);
        }
    }

    /**
     * socket连接结果
     */
    @Override
    public void onConnect(boolean successConn) {
        if (successConn) {

            L.e(TAG, "------onConnect---->socket连接成功");
        }

    }

    /**
     * socket重连成功
     */
    @Override
    public void onReConnect() {
        L.e(TAG, "socket发生了重连，连接成功");

    }

    @Override
    public void onChat(LiveChatBean bean) {
        L.e(TAG, "收到聊天消息--->" + bean.getContent());
        mChatListAdapter.insertItem(bean);

    }

    /**
     * A user already in the list is skipped, so a repeated enter message neither replays the
     * animation nor raises the count.
     */
    @Override
    public void onEnterRoom(UserBean bean) {
        if (mUserAdapter == null || !mUserAdapter.containsUser(bean.getId())) {
            L.e(TAG, "------onEnterRoom---->" + bean.getUser_nicename() + "进入房间");
            if (mLiveAnimPresenter != null) {
                mLiveAnimPresenter.playEnterRoomAnim(bean);
            }
            mNumsVal++;
            if (mNums != null) {
                mNums.setText(mNumsVal + WordUtil.getString(R.string.ren));
            }
            mUserAdapter.insertItem(bean);
        }
    }

    /**
     * Lowers the audience count and removes the user from the list by id.
     */
    @Override
    public void onLeaveRoom(UserBean bean) {
        L.e(TAG, bean.getUser_nicename() + "离开房间");
        mNumsVal--;
        mNums.setText(mNumsVal + WordUtil.getString(R.string.ren));
        mUserAdapter.removeItem(bean.getId());
    }

    @Override
    public void onLiveEnd() {
    }

    /**
     * Runs on the main thread, so the balance text can be refreshed after a payment elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccessEvent(PaySuccessEvent e) {
        showLastCoin();
    }

    /**
     * 键盘弹起
     *
     * @param softInputHeight 键盘高度
     */
    public void onSoftInputShow(int softInputHeight) {
        if (mInputFragment != null) {
            mInputFragment.onSoftInputShow(softInputHeight);
        }
    }

    /**
     * 键盘收起
     */
    public void onSoftInputHide() {
        if (mInputFragment != null) {
            mInputFragment.onSoftInputHide();
        }

    }

    /**
     * Clears queued enter and danmu animations before the controller leaves the room.
     */
    public void onClose() {
        if (mLiveAnimPresenter != null) {
            mLiveAnimPresenter.clearAnimQueue();
        }
        mWaController.leaveRoom();
    }

    /**
     * 预约、预约状态的页面中点击按钮
     */
    private void mainBtnClick() {
        switch (mStatus) {
            case APPOINTMENT_NOT:
                doAppointment();
                break;
            case APPOINTMENT_SUCCESS:
                cancelAppointment();
                break;
        }
    }

    /**
     * 剩余游戏秒数-1，并刷新显示
     */
    private void nextGrabCount() {
        mGrabCount--;
        if (mGrabCount == 0) {
            grab();
        } else {
            mCountDownImg.setImageResource(IconUtil.getCountDownDrawable(mGrabCount));
            mHandler.sendEmptyMessageDelayed(WHAT_GRAB_COUNT, 1000);
        }
    }


    /**
     * Returning true consumes the gesture so the button also receives UP and CANCEL; treating
     * CANCEL like UP stops the machine when the gesture is interrupted.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN://手指按下
                    moveMachine(v);
                    break;
                case MotionEvent.ACTION_UP://手指抬起
                case MotionEvent.ACTION_CANCEL://取消动作，相当于up，但是不会执行up（up条件苛刻）
                    stopMoveMachine(v);
                    break;
            }
            return true;
        }
    };

    /**
     * 控制娃娃机移动
     */
    private void moveMachine(View v) {
        mSoundPool.playKeyBgm();
        switch (v.getId()) {
            case R.id.btn_up:
                mWaController.up(true);
                break;
            case R.id.btn_down:
                mWaController.down(true);
                break;
            case R.id.btn_left:
                mWaController.left(true);
                break;
            case R.id.btn_right:
                mWaController.right(true);
                break;
        }
    }

    /**
     * 停止娃娃机的轨道运动
     */
    private void stopMoveMachine(View v) {
        switch (v.getId()) {
            case R.id.btn_up:
                mWaController.up(false);
                break;
            case R.id.btn_down:
                mWaController.down(false);
                break;
            case R.id.btn_left:
                mWaController.left(false);
                break;
            case R.id.btn_right:
                mWaController.right(false);
                break;
        }
    }

    /**
     * Result of the coin check. Code 0 sends the queue request only if mStatus is still
     * APPOINTMENT_NOT, so a state change during the request prevents a second queue entry. Any
     * other code shows the server message. A loading dialog is shown while the request runs.
     */
    private HttpCallback mAppointmentCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            if (code == 0) {
                L.e(TAG, "-----mAppointmentCallback------>检查余额够用，可以预约排队");
                if (mStatus == APPOINTMENT_NOT) {
                    SocketUtil.getInstance().sendQueue();
                }
            } else {
                ToastUtil.show(msg);
            }
        }

        @Override
        public boolean showLoadingDialog() {
            return true;
        }

        @Override
        public Dialog createLoadingDialog() {
            return DialogUitl.loadingDialog(mContext, WordUtil.getString(R.string.please_wait));
        }
    };

    /**
     * 检查余额，够用则预约排队
     */
    private void doAppointment() {
        // The queue request is sent only from mAppointmentCallback after the server answers.
        HttpUtil.checkCoin(mLiveBean.getId(), mAppointmentCallback);
    }

    /**
     * 取消预约排队
     */
    private void cancelAppointment() {
        L.e(TAG, "-----cancelAppointment---->取消预约排队");
        mStatus = APPOINTMENT_NOT;
        SocketUtil.getInstance().sendCancelQueue(String.valueOf(mQueueTimeStamp));
        if (mQueueCount > 0) {
            mMainImage.setImgResource(R.mipmap.icon_wawa_yuyue);
        } else {
            mMainImage.setImgResource(R.mipmap.icon_wawa_start);
        }
    }

    /**
     * 直播间用户上机/排队/取消排队
     */
    @Override
    public void onSJ(JSONObject obj) {
        String uid = obj.getString("uid");
        String uname = obj.getString("uname");
        String uhead = obj.getString("uhead");
        String next_uid = obj.getString("next_uid");
        int action = obj.getIntValue("action");
        mQueueCount = obj.getIntValue("queue_count");
        mQueueBefore = obj.getIntValue("queue_before");
        switch (action) {
            case 1:
                onSJPlayGame(uid, uname, uhead);
                break;
            case 2:
                if (!TextUtils.isEmpty(uid)) {
                    if (uid.equals(App.getInstance().getUid())) {
                        mQueueTimeStamp = obj.getLongValue("timestamp");
                        onQueueSuccess();
                    } else {
                        onOtherPeopleQueue();
                    }
                }
                break;
            case 3:
                onCancelQueue(uid, next_uid);
                break;
        }
    }

    /**
     * 有其他人预约排队了,当前状态：暂无预约。
     */
    private void onOtherPeopleQueue() {
        if (mStatus == APPOINTMENT_NOT) {
            mQueueBefore++;
            mQueueCountTextView.setText("前面" + mQueueBefore + "人");
            mMainImage.setImageResource(R.mipmap.icon_wawa_yuyue);
        }
    }

    /**
     * 有人上机进入游戏
     */
    private void onSJPlayGame(String uid, String uname, String uhead) {
        L.e(TAG, "-----onUserShangji---->uid-->" + uid + "-->" + uname + "上机了！！");
        if (mUserGroup.getVisibility() != View.VISIBLE) {
            mUserGroup.setVisibility(View.VISIBLE);
        }
        mUserName.setText(uname);
        ImgLoader.display(uhead, mUserHead, R.mipmap.ic_launcher);

        DanMuBean danMuBean = new DanMuBean();
        danMuBean.setAction(2);
        danMuBean.setContent(uname + WordUtil.getString(R.string.wawa_shangji));
        danMuBean.setUname(uname);
        danMuBean.setUid(uid);
        danMuBean.setUhead(uhead);
        if (mLiveAnimPresenter != null) {
            mLiveAnimPresenter.addDanmu(danMuBean);
        }
    }

    /**
     * 自己预约成功
     */
    private void onQueueSuccess() {
        if (mStatus == APPOINTMENT_NOT) {
            L.e(TAG, "-----onQueueSuccess---->预约成功，等待上机");
            mStatus = APPOINTMENT_SUCCESS;
            mMainImage.setImageResource(R.mipmap.icon_wawa_yuyue_cancel);
            if (mQueueBefore > 0) {
                mQueueCountTextView.setText("前面" + mQueueBefore + "人");
            } else if (mQueueBefore == 0) {
                L.e(TAG, "-----onQueueSuccess---->预约成功，轮到自己上机了");
                onTurnMe();
            }
        }
    }

    /**
     * The user's own cancel resets the state and shows the total queue. Another user's cancel
     * refreshes the players ahead while waiting and calls onTurnMe if next_uid is this user; when
     * not queued it refreshes the total. While playing it changes nothing.
     */
    private void onCancelQueue(String uid, String next_uid) {
        if (uid.equals(App.getInstance().getUid())) {
            mStatus = APPOINTMENT_NOT;
            if (mQueueCount > 0) {
                mQueueCountTextView.setText("前面" + mQueueCount + "人");
                mMainImage.setImgResource(R.mipmap.icon_wawa_yuyue);
            } else {
                mQueueCountTextView.setText("");
                mMainImage.setImgResource(R.mipmap.icon_wawa_start);
            }
        } else {
            if (mStatus == APPOINTMENT_SUCCESS) {
                mQueueCountTextView.setText("前面" + mQueueBefore + "人");
                if (App.getInstance().getUid().equals(next_uid)) {
                    onTurnMe();
                }
            } else if (mStatus == APPOINTMENT_NOT) {
                if (mQueueCount > 0) {
                    mQueueCountTextView.setText("前面" + mQueueCount + "人");
                    mMainImage.setImgResource(R.mipmap.icon_wawa_yuyue);
                } else {
                    mQueueCountTextView.setText("");
                    mMainImage.setImgResource(R.mipmap.icon_wawa_start);
                }
            }
        }
    }

    /**
     * 直播间用户下机
     */
    @Override
    public void onXJ(JSONObject obj) {
        String uid = obj.getString("uid");
        String uname = obj.getString("uname");
        String uhead = obj.getString("uhead");
        String next_uid = obj.getString("next_uid");
        mQueueCount = obj.getIntValue("queue_count");
        L.e(TAG, "-----onUserXiaji---->uid-->" + uid + "-->" + uname + "下机了~~~");
        mUserName.setText("");
        if (mUserGroup.getVisibility() == View.VISIBLE) {
            mUserGroup.setVisibility(View.INVISIBLE);
        }

        DanMuBean danMuBean = new DanMuBean();
        danMuBean.setAction(3);
        danMuBean.setContent(uname + WordUtil.getString(R.string.wawa_xiaji));
        danMuBean.setUname(uname);
        danMuBean.setUid(uid);
        danMuBean.setUhead(uhead);
        if (mLiveAnimPresenter != null) {
            mLiveAnimPresenter.addDanmu(danMuBean);
        }
        if (mStatus == APPOINTMENT_NOT) {
            if (mQueueCount > 0) {
                mQueueCountTextView.setText("前面" + mQueueCount + "人");
                mMainImage.setImgResource(R.mipmap.icon_wawa_yuyue);
            } else {
                mQueueCountTextView.setText("");
                mMainImage.setImgResource(R.mipmap.icon_wawa_start);
            }
        } else if (mStatus == APPOINTMENT_SUCCESS) {
            // Only a player whose queue timestamp is earlier than this user's counts as ahead.
            // Example: mQueueBefore 1 and an earlier player leaves, so it becomes 0 and shows 0
            // ahead; the clamp keeps it from going below 0.
            long timeStamp = obj.getLongValue("timestamp");
            if (timeStamp < mQueueTimeStamp) {
                mQueueBefore--;
                if (mQueueBefore <= 0) {
                    mQueueBefore = 0;
                }
                mQueueCountTextView.setText("前面" + mQueueBefore + "人");
                if (App.getInstance().getUid().equals(next_uid)) {
                    onTurnMe();
                }
            }
        }

    }

    /**
     * 轮到自己上机
     */
    private void onTurnMe() {
        WaWaReadyFragment fragment = new WaWaReadyFragment();
        fragment.show(mFragmentManager, "WaWaReadyFragment");
    }

    /**
     * Action 1 gets the success text and every other action the failure text; the bean's content
     * is overwritten, and nothing happens while the presenter is null.
     */
    @Override
    public void onDanmu(DanMuBean bean) {
        if (mLiveAnimPresenter != null) {
            if (bean.getAction() == 1) {
                bean.setContent(bean.getUname() + WordUtil.getString(R.string.wawa_grab_success));
                L.e(TAG, "-----抓取成功弹幕---->uid-->" + bean.getUid() + "-->" + bean.getUname() + "抓取成功");
            } else {
                bean.setContent(bean.getUname() + WordUtil.getString(R.string.wawa_grab_failed));
                L.e(TAG, "-----抓取失败弹幕---->uid-->" + bean.getUid() + "-->" + bean.getUname() + "抓取失败");

            }
            mLiveAnimPresenter.addDanmu(bean);
        }
    }

    @Override
    public void closeXMZZ() {
        L.e(TAG, "-----closeXMZZ---->断开熊猫抓抓socket");
        if (mStatus == APPOINTMENT_SJ) {
            L.e(TAG, "-----closeXMZZ---->继续游戏，重新连接socket");
        }
    }

    @Override
    public void onError() {
        L.e(TAG, "-----onError---->控制失败");
        ToastUtil.show("控制失效");
    }

    /**
     * 下爪
     */
    private void grab() {
        L.e(TAG, "-----grab---->下爪");
        setControlBtnClickable(false);
        mWaController.grab();
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_GRAB_COUNT);
        }
        if (mCountDownImg.getVisibility() == View.VISIBLE) {
            mCountDownImg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onGrabSuccess() {
        L.e(TAG, "-----onGrabSuccess---->抓到娃娃了");
        HttpUtil.setWin(mLiveBean.getId(), mRecordId, "1", mWinCallback);
        WaWaResultFragment fragment = new WaWaResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("result", 1);
        fragment.setArguments(bundle);
        fragment.show(mFragmentManager, "WaWaResultFragment");
        mSoundPool.playGameBgm(2);
        SocketUtil.getInstance().sendDanmu(1);
    }

    @Override
    public void onGrabFailure() {
        L.e(TAG, "-----onGrabFailure---->抓取失败");
        HttpUtil.setWin(mLiveBean.getId(), mRecordId, "0", mWinCallback);
        WaWaResultFragment fragment = new WaWaResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("result", 0);
        fragment.setArguments(bundle);
        fragment.show(mFragmentManager, "WaWaResultFragment");
        mSoundPool.playGameBgm(3);
        SocketUtil.getInstance().sendDanmu(0);
    }

    private HttpCallback mWinCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {

        }
    };

    /**
     * 开始游戏倒计时
     */
    private void startGameCountDown() {
        L.e(TAG, "------startGameCountDown------->倒计时开始");
        mSoundPool.playGameBgm(1);
        if (mCountDownImg.getVisibility() != View.VISIBLE) {
            mCountDownImg.setVisibility(View.VISIBLE);
        }
        mGrabCount = 30;
        mCountDownImg.setImageResource(IconUtil.getCountDownDrawable(mGrabCount));
        mHandler.sendEmptyMessageDelayed(WHAT_GRAB_COUNT, 1000);
    }

    /**
     * A zero or negative count only stores the value and leaves the current icon and text
     * unchanged.
     */
    public void setQueueCount(int queueCount) {
        mQueueCount = queueCount;
        if (queueCount > 0) {
            mMainImage.setImageResource(R.mipmap.icon_wawa_yuyue);
            mQueueCountTextView.setText(WordUtil.getString(R.string.cur_queue) + ":" + queueCount);
        }
    }

    /**
     * 熊猫抓抓游戏准备完毕信号接收器
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onXMZZSocketReadyEvent(XMZZSocketReadyEvent e) {
        L.e(TAG, "-----onXMZZSocketReadyEvent------>熊猫抓抓机器准备好了，可以上机,开始扣钱");
        roomCharge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void YyyRoomReadyEvent(YyyRoomReadyEvent e) {
        L.e(TAG, "-----YyyRoomReadyEvent------>游艺云开始游戏接口回调成功，可以上机,开始扣钱");
        if (e.getCode() == 0) {
            roomCharge();
        } else if (e.getCode() == 40001) {
            ToastUtil.show("设备不可用");
        } else if (e.getCode() == 40003) {
            ToastUtil.show("请求超时");
        } else {
            ToastUtil.show("网路请求错误，请重新开始");
        }
    }

    /**
     * 请求扣费，扣费成功返回recordid后，开始游戏
     */
    private void roomCharge() {
        ((WaWaRoomActivity) getActivity()).toTop();
        // The cast just above requires the host activity to be a WaWaRoomActivity. The charge
        // result arrives in mRoomChargeCallback.
        HttpUtil.roomCharge(mLiveBean.getId(), mRoomChargeCallback);
    }

    /**
     * On code 0 with a non-empty info array, info[0] gives the new coin balance and the
     * toyrecordid, and then the game starts. Code 0 with an empty array does nothing. Any other
     * code shows the message and gives up, which drops the queue place or leaves the machine.
     */
    private HttpCallback mRoomChargeCallback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, String[] info) {
            if (code == 0) {
                if (info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    int coin = obj.getIntValue("coin");
                    App.getInstance().getUserBean().setCoin(coin);
                    showLastCoin();
                    mRecordId = obj.getString("toyrecordid");
                    L.e(TAG, "-----mRoomChargeCallback------>扣费成功，开始上机");
                    operationMachine();
                }
            } else {
                ToastUtil.show(msg);
                giveUpMachine();
            }
        }
    };

    /**
     * 游戏中的一系列事件,事件目前只有四种状态，0，1，2，3
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGrabEvent(GrabEvent e) {
        switch (e.getAction()) {
            case 0:
                L.e(TAG, "-----onGrabEvent------>确认上机,连接熊猫抓抓的socket");
                mWaController.startGame();
                break;
            case 1:
                L.e(TAG, "-----onGrabEvent------>放弃上机");
                giveUpMachine();
                break;
            case 2:
                L.e(TAG, "-----onGrabEvent------>继续游戏");
                mWaController.startGame();
                break;
            case 3:
                L.e(TAG, "-----onGrabEvent------>轮到自己的时候 放弃了");
                SocketUtil.getInstance().sendCancelQueue(String.valueOf(mQueueTimeStamp));
        }
    }

    /**
     * grab turns these five flags off and operationMachine turns them back on.
     */
    private void setControlBtnClickable(boolean clickable) {
        mBtnUp.setClickable(clickable);
        mBtnDown.setClickable(clickable);
        mBtnLeft.setClickable(clickable);
        mBtnRight.setClickable(clickable);
        mBtnGo.setClickable(clickable);
    }

    /**
     * true shows the control panel and hides the start panel, false does the reverse; each view is
     * touched only when its visibility has to change.
     */
    public void togglePanel(boolean control) {
        if (control) {
            if (mStartPanel.getVisibility() == View.VISIBLE) {
                mStartPanel.setVisibility(View.INVISIBLE);
            }
            if (mControlPanel.getVisibility() != View.VISIBLE) {
                mControlPanel.setVisibility(View.VISIBLE);
            }
        } else {
            if (mStartPanel.getVisibility() != View.VISIBLE) {
                mStartPanel.setVisibility(View.VISIBLE);
            }
            if (mControlPanel.getVisibility() == View.VISIBLE) {
                mControlPanel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 确认上机，加入游戏
     */
    private void operationMachine() {
        if (mStatus != APPOINTMENT_SJ) {
            mStatus = APPOINTMENT_SJ;
            SocketUtil.getInstance().sendShangjiMsg();
            upToVideoMember();
        }
        togglePanel(true);
        setControlBtnClickable(true);
        startGameCountDown();

    }

    /**
     * 放弃上机，退出游戏
     */
    private void giveUpMachine() {
        if (mStatus == APPOINTMENT_SUCCESS) {
            SocketUtil.getInstance().sendCancelQueue(String.valueOf(mQueueTimeStamp));
        } else if (mStatus == APPOINTMENT_SJ) {
            downToNorMember();
            SocketUtil.getInstance().sendXiajiMsg(String.valueOf(mQueueTimeStamp));
        }
        mStatus = APPOINTMENT_NOT;
        mWaController.disconnXMZZSocket();
        mRecordId = "";
        if (mStatus == APPOINTMENT_SJ) {
        }
        togglePanel(false);
    }

    private void upToVideoMember() {
    }

    private void downToNorMember() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitRoomEvent(ExitRoomEvent e) {
        ((WaWaRoomActivity) mContext).realGoBack();
    }

    /**
     * While playing, the claw is dropped before the machine is released; while queued, only the
     * cancel is sent; in APPOINTMENT_NOT nothing happens.
     */
    public void onExitRoom() {
        if (mStatus == APPOINTMENT_SJ) {
            mWaController.grab();
            giveUpMachine();
        } else if (mStatus == APPOINTMENT_SUCCESS) {
            SocketUtil.getInstance().sendCancelQueue(String.valueOf(mQueueTimeStamp));
        }
    }


    @Override
    public void onDestroy() {
        HttpUtil.cancel(HttpUtil.ENTER_ROOM);
        HttpUtil.cancel(HttpUtil.CHECK_COIN);
        HttpUtil.cancel(HttpUtil.ROOM_CHARGE);
        HttpUtil.cancel(HttpUtil.SET_WIN);
        HttpUtil.cancel(HttpUtil.APPLY_GAME);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        EventBus.getDefault().unregister(this);
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        mWaController = null;
        super.onDestroy();
    }
}
