// Stand-in for iLiveSDK's AVRootView: a plain FrameLayout holding three sub-view slots.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AVRootView extends FrameLayout {
    public interface onSubViewCreatedListener {
        void onSubViewCreated();
    }

    public interface onSurfaceCreatedListener {
    }

    private final AVVideoView[] mViews = {new AVVideoView(), new AVVideoView(), new AVVideoView()};

    public AVRootView(Context context) {
        super(context);
    }

    /**
     * The sub-views count as created once this view is attached (posted).
     */
    public void setSubCreatedListener(final onSubViewCreatedListener listener) {
        if (listener != null) {
            post(listener::onSubViewCreated);
        }
    }

    public void setSurfaceCreateListener(onSurfaceCreatedListener listener) {
    }

    public void setContentPane(View pane) {
    }

    public void setAutoOrientation(boolean auto) {
    }

    public void bindIdAndView(int index, int srcType, String id) {
        // Only records the binding; no video is ever rendered into the slot.
        mViews[index].mSrcType = srcType;
        mViews[index].mIdentifier = id;
    }

    public AVVideoView getViewByIndex(int index) {
        return mViews[index];
    }

    public void swapVideoView(int index1, int index2) {
        AVVideoView view = mViews[index1];
        mViews[index1] = mViews[index2];
        mViews[index2] = view;
    }

    public void onDestory() {
    }
}
