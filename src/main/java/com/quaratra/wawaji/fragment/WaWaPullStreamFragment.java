/*
 * Plays two live RTMP streams of a room in a main view and a side view, and forwards movement and
 * grab commands to a bound WaWaRoomService. main() reads the LiveBean, starts binding the service
 * and starts both players. Each player's begin and disconnect events go through onVideoLoaded,
 * which records per-stream success and shows a failure cover only for the stream being viewed.
 * switchCamera flips the viewed stream and rechecks the covers from those flags. Service results
 * reach the controller callback once the service connects. leaveRoom unbinds, stops and releases
 * both players and views, then posts ExitRoomEvent.
 */
package com.quaratra.wawaji.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.activity.WaWaRoomActivity;
import com.quaratra.wawaji.bean.LiveBean;
import com.quaratra.wawaji.event.ExitRoomEvent;
import com.quaratra.wawaji.interfaces.WaWaController;
import com.quaratra.wawaji.tencent.Livable;
import com.quaratra.wawaji.tencent.LiveException;
import com.quaratra.wawaji.tencent.WaWaRoomService;
import com.quaratra.wawaji.utils.L;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.greenrobot.eventbus.EventBus;

/**
 * 拉流：支持双流
 */
public class WaWaPullStreamFragment extends WaWaController implements Livable {

    private static final String TAG = "推拉流";

    private TXCloudVideoView mVideoViewMain;
    private TXCloudVideoView mVideoViewSide;
    private WaWaRoomService mService;
    private TXLivePlayConfig mPlayConfigMain;
    private TXLivePlayConfig mPlayConfigSide;
    private TXLivePlayer mLivePlayerMain;
    private TXLivePlayer mLivePlayerSide;
    private LiveBean mLiveBean;
    private ImageView mCover1;
    private ImageView mCover2;
    /**
     * True while the main stream is the one being viewed; switchCamera is the only place it
     * changes.
     */
    private boolean mIsVideo1 = true;
    /**
     * Last result that onVideoLoaded recorded for each stream; both start false until a begin
     * event arrives.
     */
    private boolean mIsVideo1LoadSuccess;
    private boolean mIsVideo2LoadSuccess;

    @Override
    protected int getLayoutId() {
        return R.layout.wawa_pull_stream;
    }

    @Override
    protected void main() {
        mLiveBean = getArguments().getParcelable(WaWaRoomActivity.LIVE_DATA);
        mVideoViewMain = mRootView.findViewById(R.id.video_view_main);
        mVideoViewSide = mRootView.findViewById(R.id.video_view_side);
        mCover1 = mRootView.findViewById(R.id.cover1);
        mCover2 = mRootView.findViewById(R.id.cover2);

        Intent intent = new Intent(mContext, WaWaRoomService.class);
        // Binding completes later, in onServiceConnected. mService stays null until then, so the
        // control methods below need the connection to have finished.
        getActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

        initLivePlayMain();
        initLivePlaySide();
    }

    /**
     * 初始化主画面播放器
     */
    private void initLivePlayMain() {
        mPlayConfigMain = new TXLivePlayConfig();
        mLivePlayerMain = new TXLivePlayer(mContext);
        // The player adjusts its cache on its own, within the minimum and maximum set on the next
        // two lines; the side player uses the same values.
        mPlayConfigMain.setAutoAdjustCacheTime(true);
        mPlayConfigMain.setMinAutoAdjustCacheTime(1f);
        mPlayConfigMain.setMaxAutoAdjustCacheTime(5f);
        mLivePlayerMain.setConfig(mPlayConfigMain);
        mLivePlayerMain.setPlayerView(mVideoViewMain);
        mLivePlayerMain.startPlay(mLiveBean.getStream_one(), TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
        mLivePlayerMain.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle bundle) {
                // Only the play-begin and network-disconnect events change state; every other
                // event is ignored. Index 0 marks the main stream.
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    onVideoLoaded(0, true, 0);
                } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                    onVideoLoaded(0, false, 0);
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });
    }

    /**
     * 初始化侧面画面播放器
     */
    private void initLivePlaySide() {
        mPlayConfigSide = new TXLivePlayConfig();
        mLivePlayerSide = new TXLivePlayer(mContext);
        mPlayConfigSide.setAutoAdjustCacheTime(true);
        mPlayConfigSide.setMinAutoAdjustCacheTime(1f);
        mPlayConfigSide.setMaxAutoAdjustCacheTime(5f);
        mLivePlayerSide.setConfig(mPlayConfigSide);
        mLivePlayerSide.setPlayerView(mVideoViewSide);
        mLivePlayerSide.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle bundle) {
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    // Index 1 marks the side stream in onVideoLoaded.
                    onVideoLoaded(1, true, 0);
                } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                    onVideoLoaded(1, false, 0);
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });
        mLivePlayerSide.startPlay(mLiveBean.getStream_two(), TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
    }

    /**
     * Grab results and errors are forwarded only when a controller callback is set. onQuitXMZZ
     * has no effect.
     */
    private WaWaRoomService.MessageCallback mMessageCallback = new WaWaRoomService.MessageCallback() {
        @Override
        public void onError(int err_code, String errorMsg) {
            if (mControlCallback != null) {
                mControlCallback.onError();
            }
        }

        @Override
        public void onGrabSuccess() {
            if (mControlCallback != null) {
                mControlCallback.onGrabSuccess();
            }
        }

        @Override
        public void onGrabFailure() {
            if (mControlCallback != null) {
                mControlCallback.onGrabFailure();
            }
        }

        @Override
        public void onQuitXMZZ() {
            if (mControlCallback != null) {

            }
        }
    };

    /**
     * Starts false while mIsVideo1 starts true, and both are flipped together in switchCamera, so
     * isSideVideo always equals !mIsVideo1.
     */
    private boolean isSideVideo;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to WsServiceBinder, so the service must return that binder type.
            // Once connected, mMessageCallback receives the service's messages.
            mService = ((WaWaRoomService.WsServiceBinder) service).getService();
            mService.setCallback(mMessageCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The callback is cleared before the reference is dropped, so the service holds no
            // link back to this fragment.
            mService.setCallback(null);
            mService = null;
        }
    };

    @Override
    public void connXMZZSocket() {

    }

    @Override
    public void startGame() {
        // The whole LiveBean passed in the arguments is handed to the service.
        mService.startGame(mLiveBean);
    }

    @Override
    public void disconnXMZZSocket() {
        mService.quitGame();
    }

    @Override
    public void left(boolean is_press) {
        // The press state is passed unchanged, and the service decides how to move. up, down and
        // right do the same.
        mService.toLeft(is_press);
    }

    @Override
    public void right(boolean is_press) {
        mService.toRight(is_press);
    }

    @Override
    public void up(boolean is_press) {
        mService.toUp(is_press);
    }

    @Override
    public void down(boolean is_press) {
        mService.toDown(is_press);
    }

    @Override
    public void grab() {
        mService.grab();
    }

    @Override
    public void showLinkView() {

    }

    @Override
    public void hideLinkView() {

    }

    /**
     * Trace from the start (mIsVideo1 true, isSideVideo false): one call shows the side view and
     * hides the main one. It sets mIsVideo1 false, hides cover1, and shows cover2 only if stream 2
     * has not loaded.
     */
    @Override
    public void switchCamera() {
        toggleRightCamera();
        mIsVideo1 = !mIsVideo1;
        if (mIsVideo1) {
            if (mCover2.getVisibility() == View.VISIBLE) {
                mCover2.setVisibility(View.INVISIBLE);
            }
            if (mIsVideo1LoadSuccess) {
                if (mCover1.getVisibility() == View.VISIBLE) {
                    mCover1.setVisibility(View.INVISIBLE);
                }
            } else {
                if (mCover1.getVisibility() != View.VISIBLE) {
                    mCover1.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mCover1.getVisibility() == View.VISIBLE) {
                mCover1.setVisibility(View.INVISIBLE);
            }
            if (mIsVideo2LoadSuccess) {
                if (mCover2.getVisibility() == View.VISIBLE) {
                    mCover2.setVisibility(View.INVISIBLE);
                }
            } else {
                if (mCover2.getVisibility() != View.VISIBLE) {
                    mCover2.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void toggleRightCamera() {
        isSideVideo = !isSideVideo;
        if (isSideVideo) {
            mVideoViewSide.setVisibility(View.VISIBLE);
            mVideoViewMain.setVisibility(View.GONE);
        } else {
            mVideoViewMain.setVisibility(View.VISIBLE);
            mVideoViewSide.setVisibility(View.GONE);
        }
    }

    @Override
    public void leaveRoom() {
        // unbindService throws if the connection is not bound, for example on a second leaveRoom,
        // so the exception is caught and cleanup continues.
        try {
            getActivity().unbindService(mServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mLivePlayerMain != null) {
            // Each player and view is nulled after release, so a repeated call skips it instead of
            // stopping it twice.
            mLivePlayerMain.stopPlay(true);
            mLivePlayerMain = null;
        }
        if (mVideoViewMain != null) {
            mVideoViewMain.onDestroy();
            mVideoViewMain = null;
        }

        if (mLivePlayerSide != null) {
            mLivePlayerSide.stopPlay(true);
            mLivePlayerSide = null;
        }
        if (mVideoViewSide != null) {
            mVideoViewSide.onDestroy();
            mVideoViewSide = null;
        }
        L.e("WaWaGrabFragment", "-----leaveRoom---->" + "释放资源成功");
        // The event is posted only after both players and views have been released.
        EventBus.getDefault().post(new ExitRoomEvent());
    }

    @Override
    public void onVideoLoaded(int index, boolean success, int retValue) {
        // Success hides the stream's cover whichever stream is viewed. Failure sets the failure
        // image, but shows the cover only if that stream is the viewed one; the other cover stays
        // hidden until switchCamera checks the flag. Indexes other than 0 and 1 are ignored.
        if (index == 0) {
            mIsVideo1LoadSuccess = success;
            if (mIsVideo1LoadSuccess) {
                if (mCover1.getVisibility() == View.VISIBLE) {
                    mCover1.setVisibility(View.INVISIBLE);
                }
            } else {
                mCover1.setImageResource(R.mipmap.video_load_failed_1);
                if (mIsVideo1) {
                    mCover1.setVisibility(View.VISIBLE);
                }
            }
        } else if (index == 1) {
            mIsVideo2LoadSuccess = success;
            if (mIsVideo2LoadSuccess) {
                if (mCover2.getVisibility() == View.VISIBLE) {
                    mCover2.setVisibility(View.INVISIBLE);
                }
            } else {
                mCover2.setImageResource(R.mipmap.video_load_failed_2);
                if (!mIsVideo1) {
                    mCover2.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * These Livable callbacks are empty here; playback state is tracked only through
     * onVideoLoaded.
     */
    @Override
    public void onJoinChannel() {

    }

    @Override
    public void onSwitchChannel() {

    }

    @Override
    public void onLeaveChannel() {

    }

    @Override
    public void onError(LiveException e) {

    }
}
