// Stand-in for iLiveSDK's ILiveLoginManager: login always succeeds and is remembered.
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveLoginManager {
    private static final ILiveLoginManager sInstance = new ILiveLoginManager();
    private String mUserId;
    private String mUserSig;

    public static ILiveLoginManager getInstance() {
        return sInstance;
    }

    public void iLiveLogin(String id, String sig, final ILiveCallBack callBack) {
        mUserId = id;
        mUserSig = sig;
        // Never fails: any id and sig log in, unlike iLiveSDK, which can answer with onError.
        new Handler(Looper.getMainLooper()).post(() -> callBack.onSuccess(null));
    }

    public void iLiveLogout(final ILiveCallBack callBack) {
        mUserId = null;
        mUserSig = null;
        new Handler(Looper.getMainLooper()).post(() -> callBack.onSuccess(null));
    }

    public String getMyUserId() {
        return mUserId;
    }

    public String getLoginUserSig() {
        return mUserSig;
    }
}
