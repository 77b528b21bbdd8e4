// Stand-in for iLive's ILVLiveManager: room calls go to ILiveRoomManager and succeed.
package com.tencent.livesdk;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;

public class ILVLiveManager {
    private static final ILVLiveManager sInstance = new ILVLiveManager();

    public static ILVLiveManager getInstance() {
        return sInstance;
    }

    public int init(ILVLiveConfig config) {
        return 0;
    }

    public void setAvVideoView(AVRootView view) {
    }

    public int joinRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        return ILiveRoomManager.getInstance().joinRoom(roomId, callBack);
    }

    public int switchRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        // Joins the new id as a fresh join, and the option is ignored.
        return ILiveRoomManager.getInstance().joinRoom(roomId, callBack);
    }

    public int quitRoom(ILiveCallBack callBack) {
        return ILiveRoomManager.getInstance().quitRoom(callBack);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestory() {
    }
}
