// Stand-in for iLiveSDK's ILiveRoomManager: joining and quitting always succeed.
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveRoomManager {
    private static final ILiveRoomManager sInstance = new ILiveRoomManager();
    private int mRoomId;

    public static ILiveRoomManager getInstance() {
        return sInstance;
    }

    public int joinRoom(int roomId, final ILiveCallBack callBack) {
        mRoomId = roomId;
        // Always succeeds without connecting anywhere; the real join can end in onError.
        new Handler(Looper.getMainLooper()).post(() -> callBack.onSuccess(null));
        return 0;
    }

    public int quitRoom(final ILiveCallBack callBack) {
        mRoomId = 0;
        new Handler(Looper.getMainLooper()).post(() -> callBack.onSuccess(null));
        return 0;
    }

    public int getRoomId() {
        return mRoomId;
    }

    public void enableSpeaker(boolean enable) {
    }

    public void enableMic(boolean enable) {
    }
}
