/*
 * Puts ILVLiveManager and ILiveRoomManager behind LiveHandler, so a Livable view can receive a
 * room's camera streams without sending camera or mic. init must run before setAVRootView, which
 * reads stream ids from the LiveBean and binds them to render slots 0 and 1. joinRoom, switchRoom
 * and leaveRoom parse or ignore the room id and pass asynchronous outcomes to the Livable through
 * getMvpView, which returns null after release. refreshviewsRotation resets sub-view layout when
 * sub-views are created and when the camera preview changes. toggleRightCamera and setLinkVisible
 * change shared flags that later layout calls read.
 */
package com.quaratra.wawaji.tencent;

import com.quaratra.wawaji.bean.LiveBean;
import com.quaratra.wawaji.utils.DpUtil;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.adapter.CommonConstants;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.ilivesdk.view.BaseVideoView;
import com.tencent.ilivesdk.view.VideoListener;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;

public class TLiveHandler implements LiveHandler
{
    /**
     * Render root shared by setAVRootView, refreshviewsRotation and toggleRightCamera; null until
     * setAVRootView runs, and null again after release.
     */
    private AVRootView mAVRootView;
    /**
     * Receiver of every SDK outcome; release clears it, so later callbacks that check getMvpView
     * do nothing.
     */
    private Livable mLivableView;
    /**
     * Supplies the stream ids bound in setAVRootView and the identifier prefix tested in
     * onHasVideo; it must be set by init before setAVRootView is called.
     */
    private LiveBean mLiveBean;
    /**
     * Records which way slots 0 and 1 are currently swapped; only toggleRightCamera changes it.
     */
    private boolean isRightCamera = false;  //是否需要切换

    @Override
    public void init(Livable livableView, LiveBean liveBean)
    {
        mLivableView = livableView;
        mLiveBean = liveBean;
    }

    /**
     * Detaches the listeners from the root view and destroys it, drops both references, then calls
     * onDestroy so the live manager is torn down too. When no root view was ever set, the view
     * block is skipped but onDestroy still runs.
     */
    public void release()
    {
        if (mAVRootView != null)
        {
            mAVRootView.setSubCreatedListener(null);
            mAVRootView.setSurfaceCreateListener(null);
            mAVRootView.setOnCreateContextMenuListener(null);
            mAVRootView.setContentPane(null);
            mAVRootView.onDestory();
        }
        mLivableView = null;
        mAVRootView = null;
        onDestroy();
    }

    /**
     * Can return null after release, which is why most callbacks check it before calling into the
     * view.
     */
    private Livable getMvpView()
    {
        return mLivableView;
    }

    /**
     * Registers the view with ILVLiveManager, binds the two LiveBean streams and installs a
     * listener that configures each sub-view once the sub-views exist. It dereferences both view
     * and mLiveBean, so init must come first and view must not be null.
     */
    public void setAVRootView(AVRootView view)
    {
        mAVRootView = view;
        ILVLiveManager.getInstance().setAvVideoView(mAVRootView);
        mAVRootView.setAutoOrientation(false);
        // Slot 0 gets stream_one and slot 1 gets stream_two; toggleRightCamera later swaps the
        // contents of these two slots.
        mAVRootView.bindIdAndView(0, 1, mLiveBean.getStream_one());
        mAVRootView.bindIdAndView(1, 1, mLiveBean.getStream_two());
        mAVRootView.setSubCreatedListener(
                new AVRootView.onSubViewCreatedListener()
                {
                    @Override
                    public void onSubViewCreated()
                    {
                        // Layout is applied before the video listeners are attached, so each
                        // sub-view already has its rotation and position when frames start
                        // arriving.
                        refreshviewsRotation();
                        // Slots 0 to 2 are scanned; a slot whose view is null gets no listener and
                        // no drag setting.
                        for (int i = 0; i < 3; i++)
                        {
                            // A final copy of the loop counter, so each listener reports its own
                            // slot number to onVideoLoaded.
                            final int index = i;
                            final AVVideoView subview = mAVRootView.getViewByIndex(i);
                            if (subview != null)
                            {
                                subview.setDragable(false);
                                subview.setVideoListener(
                                        new VideoListener()
                                        {
                                            // The first frame received on this slot is reported as
                                            // a successful load with load type 0.
                                            @Override
                                            public void onFirstFrameRecved(int width, int height, int angle, String identifier)
                                            {
                                                //视频加载埋点
                                                if (getMvpView() != null)
                                                    getMvpView().onVideoLoaded(index, true, 0);
                                            }

                                            // A stream whose identifier does not start with
                                            // getStream_info() is laid out as an unrotated 80x80
                                            // dp box at the left edge, 24 dp from the top, the
                                            // same box refreshviewsRotation gives slot 2.
                                            // Visibility follows isVisiable as it stands when
                                            // video arrives, so setLinkVisible only takes effect
                                            // on the next onHasVideo.
                                            @Override
                                            public void onHasVideo(String identifier, int srcType)
                                            {
                                                if (!subview.getIdentifier().startsWith(mLiveBean.getStream_info()))
                                                {
                                                    subview.setMirror(false);
                                                    subview.setRotate(false);
                                                    subview.setPosTop(DpUtil.dp2px(24));
                                                    subview.setPosLeft(0);
                                                    subview.setPosWidth(DpUtil.dp2px(80));
                                                    subview.setPosHeight(DpUtil.dp2px(80));
                                                    if (isVisiable)
                                                    {
                                                        subview.setVisibility(0);
                                                    }
                                                    else
                                                    {
                                                        subview.setVisibility(1);
                                                    }
                                                }
                                            }

                                            // Loss of video on this slot is reported as a failed
                                            // load for the same index.
                                            @Override
                                            public void onNoVideo(String identifier, int srcType)
                                            {
                                                if (getMvpView() != null)
                                                    getMvpView().onVideoLoaded(index, false, 0);
                                            }
                                        }
                                );
                            }
                        }
                    }
                });
    }

    /**
     * Empty; joinRoom and switchRoom set the "Guest" control role in their room options.
     */
    public void setRole()
    {

    }

    /**
     * Returns 0 without creating a room.
     */
    public int createRoom(String roomID)
    {
        return 0;
    }

    /**
     * Builds receive-only options (member auth, camera streams received automatically, no local
     * camera or mic), parses roomID and joins. It returns the SDK's immediate code, or -1 when
     * parsing fails; in that case onError gets ERR_JOIN_ROOM and no join is tried. The
     * asynchronous result arrives later as onJoinChannel or onError.
     */
    public int joinRoom(String roomID)
    {
        ILVLiveRoomOption hostOption = new ILVLiveRoomOption("")
                .autoCamera(false)
                .controlRole("Guest")
                .authBits(CommonConstants.Const_Auth_Member)
                .videoRecvMode(CommonConstants.Const_AutoRecv_Camera)
                .autoMic(false)
                .cameraListener(new ILiveCameraListener()
                {
                    @Override
                    public void onCameraEnable(int cameraId)
                    {

                    }

                    @Override
                    public void onCameraDisable(int cameraId)
                    {

                    }

                    // A change of camera preview reapplies the fixed sub-view layout.
                    @Override
                    public void onCameraPreviewChanged(int cameraId)
                    {
                        refreshviewsRotation();
                    }
                });
        int ret = 0;
        int room = 0;
        try
        {
            // Integer.valueOf throws for input such as "abc", "" or "3000000000", which is beyond
            // int range; every case lands in the catch below.
            room = Integer.valueOf(roomID);
        }
        catch (Exception e)
        {
            LiveException ex = new LiveException("Parse room number error : " + e.getMessage());
            ex.type = LiveException.ERR_JOIN_ROOM;
            if (getMvpView() != null)
                getMvpView().onError(ex);
            return -1;
        }
        ret = ILVLiveManager.getInstance().joinRoom(room, hostOption,
                new ILiveCallBack()
                {
                    // After the join succeeds, ILiveRoomManager turns off both speaker and mic, so
                    // the client neither plays nor captures room audio.
                    public void onSuccess(Object data)
                    {
                        if (getMvpView() != null)
                            getMvpView().onJoinChannel();
                        ILiveRoomManager.getInstance().enableSpeaker(false);
                        ILiveRoomManager.getInstance().enableMic(false);
                    }

                    public void onError(String module, int errCode, String errMsg)
                    {
                        String errinfo = "Join room err. Module : " + module;
                        errinfo += "\nErrCode : " + errCode;
                        errinfo += "\nErrMsg : " + errMsg;
                        LiveException ex = new LiveException(errinfo);
                        ex.type = LiveException.ERR_JOIN_ROOM;
                        if (getMvpView() != null)
                            getMvpView().onError(ex);
                    }
                });

        // Any nonzero immediate code makes checkEnterReturn report a channel leave; the code is
        // still returned to the caller.
        checkEnterReturn(ret);
        return ret;
    }


    /**
     * A return code of 0 does nothing. For 8010 the room is quit first, and onLeaveChannel follows
     * whether the quit succeeds or fails; any other nonzero code sends onLeaveChannel at once.
     */
    private void checkEnterReturn(int iRet)
    {
        if (0 != iRet)
        {
            if (8010 == iRet)
            {
                ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack()
                {
                    @Override
                    public void onSuccess(Object data)
                    {
                        //退房成功
                        if (getMvpView() != null)
                            getMvpView().onLeaveChannel();
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg)
                    {
                        //无需处理退房出错,假设退房成功
                        if (getMvpView() != null)
                            getMvpView().onLeaveChannel();
                    }
                });
            }
            else
                getMvpView().onLeaveChannel();
        }
    }

    /**
     * roomID is not read: the call quits whatever room ILVLiveManager is in and returns its
     * immediate code. The result later reaches the view as onLeaveChannel, or as an onError whose
     * LiveException has no type assigned.
     */
    public int leaveRoom(String roomID)
    {
        int flag = ILVLiveManager.getInstance().quitRoom(new
                ILiveCallBack()
                {
                    public void onSuccess(Object data)
                    {
                        if (getMvpView() != null)
                            getMvpView().onLeaveChannel();
                    }

                    public void onError(String module, int errCode, String errMsg)
                    {
                        String errinfo = "LeaveChannel error! " + "Module: " + module + ", ErrCoce: " + errCode + ", ErrMsg: " + errMsg;
                        LiveException e = new LiveException(errinfo);
                        if (getMvpView() != null)
                            getMvpView().onError(e);
                    }
                });
        return flag;
    }

    /**
     * Returns 0 without pausing anything.
     */
    public int pauseVideo()
    {
        return 0;
    }

    /**
     * Returns 0 without resuming anything.
     */
    public int resumeVideo()
    {
        return 0;
    }

    /**
     * Parses roomID the same way as joinRoom, returning -1 and reporting ERR_JOIN_ROOM on failure.
     * It then switches rooms with similar receive-only options that also turn on autofocus, set
     * video mode 0 and keep the speaker off. The immediate SDK code is returned, and completion
     * comes as onSwitchChannel or onError.
     */
    public int switchRoom(String roomID)
    {
        int room = 0;
        try
        {
            room = Integer.valueOf(roomID);
        }
        catch (Exception e)
        {
            LiveException ex = new LiveException("Parse room number error : " + e.getMessage());
            ex.type = LiveException.ERR_JOIN_ROOM;
            getMvpView().onError(ex);
            return -1;
        }

        ILVLiveRoomOption hostOption = new ILVLiveRoomOption("")
                .autoCamera(false)
                .autoFocus(true)
                .videoMode(0)
                .controlRole("Guest")
                .authBits(CommonConstants.Const_Auth_Member)
                .videoRecvMode(CommonConstants.Const_AutoRecv_Camera)
                .autoSpeaker(false)
                .autoMic(false);

        int flag = ILVLiveManager.getInstance().switchRoom(room, hostOption, new ILiveCallBack()
        {
            @Override
            public void onSuccess(Object data)
            {
                if (getMvpView() != null)
                    getMvpView().onSwitchChannel();
            }

            @Override
            public void onError(String module, int errCode, String errMsg)
            {
                String errinfo = "Switch room error. " + "Module: " + module + ", ErrCode: " + errCode + ", ErrMsg: " + errMsg;
                LiveException e = new LiveException(errinfo);
                if (getMvpView() != null)
                    getMvpView().onError(e);
            }
        });
        return flag;
    }

    /**
     * Applies a fixed layout. Slots 0 and 1 are rotated 270 degrees, placed at the top left and
     * scaled to fit. Slot 2 becomes the unmirrored, unrotated 80x80 dp box 24 dp from the top.
     * Each slot is looked up and skipped when null, but mAVRootView itself must be set.
     */
    private void refreshviewsRotation()
    {
        if (mAVRootView.getViewByIndex(0) != null)
        {
            final AVVideoView avVideoView = mAVRootView.getViewByIndex(0);
            avVideoView.setRotate(true);
            avVideoView.setRotation(270);
            avVideoView.setPosLeft(0);
            avVideoView.setPosTop(0);
            avVideoView.setDiffDirectionRenderMode(
                    BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
        }
        if (mAVRootView.getViewByIndex(1) != null)
        {
            final AVVideoView avVideoView = mAVRootView.getViewByIndex(1);
            avVideoView.setRotate(true);
            avVideoView.setRotation(270);
            avVideoView.setPosLeft(0);
            avVideoView.setPosTop(0);
            // Only slot 1 has its width and height set to 0; slot 0 keeps its current size.
            avVideoView.setPosWidth(0);
            avVideoView.setPosHeight(0);
            avVideoView.setDiffDirectionRenderMode(
                    BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
        }
        if (mAVRootView.getViewByIndex(2) != null)
        {
            AVVideoView avVideoView = mAVRootView.getViewByIndex(2);
            avVideoView.setMirror(false);
            avVideoView.setRotate(false);
            avVideoView.setPosTop(DpUtil.dp2px(24));
            avVideoView.setPosLeft(0);
            avVideoView.setPosWidth(DpUtil.dp2px(80));
            avVideoView.setPosHeight(DpUtil.dp2px(80));
            avVideoView.setDiffDirectionRenderMode(
                    BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
        }
    }

    /**
     * Forwards the host's pause to ILVLiveManager.
     */
    public void onPause()
    {
        ILVLiveManager.getInstance().onPause();
    }

    public void onResume()
    {
        ILVLiveManager.getInstance().onResume();
    }

    /**
     * Tears down ILVLiveManager; release also calls this.
     */
    public void onDestroy()
    {
        ILVLiveManager.getInstance().onDestory();
    }

    public void sendMsg(String Msg)
    {

    }

    /**
     * Flips isRightCamera, then swaps the contents of slots 0 and 1. The argument order follows
     * the new flag value: (0, 1) when it becomes true, (1, 0) when it becomes false.
     */
    public void toggleRightCamera()
    {
        isRightCamera = !isRightCamera;
        if (isRightCamera)
        {
            mAVRootView.swapVideoView(0, 1);
        }
        else
        {
            mAVRootView.swapVideoView(1, 0);
        }
    }

    /**
     * Read by onHasVideo when it shows or hides the non-matching stream box; true until
     * setLinkVisible changes it.
     */
    private boolean isVisiable = true;

    public void setLinkVisible(boolean visible)
    {
        isVisiable = visible;
    }

    public boolean isRightCamera()
    {
        return isRightCamera;
    }
}
