// Stand-in for iLiveSDK's BaseVideoView (only its render modes are used).
package com.tencent.ilivesdk.view;

public class BaseVideoView {
    public enum BaseRenderMode {
        SCALE_TO_FIT
    }
}
