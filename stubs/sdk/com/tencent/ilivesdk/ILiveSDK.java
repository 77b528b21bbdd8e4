// Stand-in for iLiveSDK's ILiveSDK: remembers the app id it was initialised with.
package com.tencent.ilivesdk;

import android.content.Context;

public class ILiveSDK {
    private static final ILiveSDK sInstance = new ILiveSDK();
    private int mAppId;

    public static ILiveSDK getInstance() {
        return sInstance;
    }

    public void initSdk(Context context, int appId, int accountType) {
        // Context and accountType are ignored, and nothing is initialised.
        mAppId = appId;
    }

    public int getAppId() {
        return mAppId;
    }
}
