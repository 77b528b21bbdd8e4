// Stand-in for iLiveSDK's AVVideoView, a GL sub-view; draws nothing.
package com.tencent.ilivesdk.view;

import android.os.Handler;
import android.os.Looper;

public class AVVideoView extends BaseVideoView {
    String mIdentifier;
    int mSrcType;

    public String getIdentifier() {
        return mIdentifier;
    }

    /**
     * A bound stream reports its first frame and video to the listener at once (posted).
     */
    public void setVideoListener(final VideoListener listener) {
        if (mIdentifier != null) {
            final String id = mIdentifier;
            new Handler(Looper.getMainLooper()).post(() -> {
                // Width, height and angle are fixed values, not read from any stream.
                listener.onFirstFrameRecved(640, 480, 0, id);
                listener.onHasVideo(id, mSrcType);
            });
        }
    }

    public void setVisibility(int visibility) {
    }

    public void setDragable(boolean dragable) {
    }

    public void setMirror(boolean mirror) {
    }

    public void setRotate(boolean rotate) {
    }

    public void setRotation(int rotation) {
    }

    public void setPosTop(int top) {
    }

    public void setPosLeft(int left) {
    }

    public void setPosWidth(int width) {
    }

    public void setPosHeight(int height) {
    }

    public void setDiffDirectionRenderMode(BaseRenderMode mode) {
    }
}
