// Stand-in for LiteAV's TXLivePlayer: an rtmp:// URL "begins playing", any other fails; draws nothing.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener mListener;

    public TXLivePlayer(Context context) {
    }

    public void setConfig(TXLivePlayConfig config) {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        mListener = listener;
    }

    /**
     * The event is posted to the main thread, so a listener set right after this call gets it.
     */
    public int startPlay(String url, int type) {
        // Only the URL prefix decides the event; type is ignored and no stream is opened.
        final int event = String.valueOf(url).startsWith("rtmp://")
                ? TXLiveConstants.PLAY_EVT_PLAY_BEGIN : TXLiveConstants.PLAY_ERR_NET_DISCONNECT;
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onPlayEvent(event, new Bundle());
            }
        });
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        mHandler.removeCallbacksAndMessages(null);
        return 0;
    }
}
