// Stand-in for LiteAV's TXLivePlayConfig (settings are accepted and ignored).
package com.tencent.rtmp;

public class TXLivePlayConfig {

    public void setAutoAdjustCacheTime(boolean auto) {
    }

    public void setMinAutoAdjustCacheTime(float time) {
    }

    public void setMaxAutoAdjustCacheTime(float time) {
    }
}
