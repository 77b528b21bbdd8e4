/*
 * Sets up and signs in to the Tencent live SDK for a user. loginTxSdk fetches the server config,
 * decodes its ak and tk fields into the SDK app ID and account type, and initialises the SDK and
 * live manager. Only then does it log in with the given uid and token; success and failure are
 * only logged. The live manager can later be torn down and re-created, and logout ends the SDK
 * session.
 */
package com.quaratra.wawaji.utils;

import com.quaratra.wawaji.App;
import com.quaratra.wawaji.bean.ConfigBean;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.interfaces.CommonCallback;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.livesdk.ILVLiveConfig;
import com.tencent.livesdk.ILVLiveManager;

/**
 * 腾讯云直播sdk工具类
 * 初始化sdk
 */
public class TxSdkUtil {
    private static TxSdkUtil sInstance;

    private TxSdkUtil() {
    }

    public static TxSdkUtil getInstance() {
        if (sInstance == null) {
            synchronized (TxSdkUtil.class) {
                if (sInstance == null) {
                    sInstance = new TxSdkUtil();
                }
            }
        }
        return sInstance;
    }

    public void loginTxSdk(final String uid, final String token) {
        HttpUtil.getConfig(new CommonCallback<ConfigBean>() {
            @Override
            public void callback(ConfigBean bean) {
                // Init runs inside the config callback because the numbers it needs come from that
                // response, and login must follow init.
                init(bean.getAk(), bean.getTk());
                L.e("腾讯sdk初始化成功");
                ILiveLoginManager.getInstance().iLiveLogin(uid, token, new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        L.e("腾讯sdk服务器登录成功");
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        L.e("腾讯sdk服务器登录失败-----module->" + module + "-----errCode---->" + errCode + "------errMsg---->" + errMsg);
                    }
                });
            }
        }, false, null);
    }


    private void init(String ak, String tk) {
        // parseInt throws NumberFormatException if a decoded value is not a plain decimal int.
        int sdkappid = Integer.parseInt(getDecrypt(ak));
        int accountType = Integer.parseInt(getDecrypt(tk));
        ILiveSDK.getInstance().initSdk(App.getInstance(), sdkappid, accountType);
        ILVLiveManager.getInstance().init(new ILVLiveConfig());
    }

    public void destroyLiveManager() {
        ILVLiveManager.getInstance().onDestory();
    }

    /**
     * Re-creates the live manager with a default config, for use after destroyLiveManager.
     */
    public void initLiveManager() {
        ILVLiveManager.getInstance().init(new ILVLiveConfig());
    }

    public void logout() {
        ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                L.e("腾讯sdk服务器登出成功------>");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                L.e("腾讯sdk服务器登出失败-----module->" + module + "-----errCode---->" + errCode + "------errMsg---->" + errMsg);
            }
        });
    }

    private static final String SDK_SIGN = "YOUR_SDK_SIGN";

    /**
     * sdk签名解析：每个字符替换为其在SDK_SIGN中的前一个字符（首字符对应末字符）
     */
    private String getDecrypt(String code) {
        // Characters absent from SDK_SIGN are dropped, and a character found at several positions
        // adds one output character per match. With a key abc, b becomes a and a wraps to c, so ba
        // decodes to ac.
        StringBuilder sb = new StringBuilder();
        int strLen = SDK_SIGN.length();
        int codeLen = code.length();

        for (int i = 0; i < codeLen; i++) {
            for (int j = 0; j < strLen; j++) {
                if (code.charAt(i) == SDK_SIGN.charAt(j)) {
                    if (j - 1 < 0) {
                        sb.append(SDK_SIGN.charAt(strLen - 1));
                    } else {
                        sb.append(SDK_SIGN.charAt(j - 1));
                    }
                }
            }
        }
        return sb.toString();
    }
}
