// Stand-in for iLiveSDK's ILiveCallBack.
package com.tencent.ilivesdk;

public interface ILiveCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
