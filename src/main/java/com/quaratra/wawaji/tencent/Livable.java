package com.quaratra.wawaji.tencent;

/**
 * Receiver of room and video events reported by a LiveHandler.
 */
public interface Livable
{

    void onJoinChannel(); //加入频道成功

    void onSwitchChannel(); //切换频道成功

    void onLeaveChannel(); //离开频道成功

    /**
     * 视频加载成功埋点
     *
     * @param index    加载的是哪个view
     * @param loadType 加载类型
     */
    void onVideoLoaded(int index, boolean isSuccess, int loadType);

    //错误回调
    void onError(LiveException e);
}
