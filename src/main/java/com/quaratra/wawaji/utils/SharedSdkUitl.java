/*
 * Singleton around ShareSDK for WeChat login and web-page sharing. login and share both store the
 * caller's listener in mShareListener and attach the shared mActionListener to the platform.
 * ShareSDK's completion and error callbacks are reposted to the main thread and forwarded to
 * whichever listener is current at that moment. Because one field holds the listener, a newer call
 * replaces an earlier caller's listener, and releaseShareListener drops it so nothing is delivered
 * afterwards.
 */
package com.quaratra.wawaji.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class SharedSdkUitl {

    private static SharedSdkUitl sInstance;
    /**
     * Posting through a main-looper handler makes listeners always run on the main thread,
     * whichever thread ShareSDK calls back on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ShareListener mShareListener;

    public static SharedSdkUitl getInstance() {
        if (sInstance == null) {
            sInstance = new SharedSdkUitl();
        }
        return sInstance;
    }

    private PlatformActionListener mActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(final Platform platform, int action, HashMap<String, Object> map) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is checked when the posted runnable runs, not when the result
                    // arrives, so a listener released in between receives nothing.
                    if (mShareListener != null) {
                        mShareListener.onSuccess(platform);
                    }
                }
            });
        }

        @Override
        public void onError(final Platform platform, int action, Throwable throwable) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mShareListener != null) {
                        mShareListener.onError(platform);
                    }
                }
            });
        }
    };

    /**
     * 微信授权登录，成功后platform.getDb()里有用户信息
     */
    public void login(ShareListener listener) {
        mShareListener = listener;
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(mActionListener);
        // A null argument to showUser requests the authorized user's own info.
        platform.showUser(null);
    }

    public void share(String type, String title, String desc, String imgUrl, String webUrl, ShareListener listener) {
        mShareListener = listener;
        Platform.ShareParams params = new Platform.ShareParams();
        // Shares a web page card built from the title, text, image URL and link.
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        params.setText(desc);
        params.setImageUrl(imgUrl);
        params.setUrl(webUrl);
        params.setTitleUrl(webUrl);
        // The type "wchat" selects WechatMoments; any other value, including null, selects Wechat.
        Platform platform = ShareSDK.getPlatform("wchat".equals(type) ? WechatMoments.NAME : Wechat.NAME);
        platform.setPlatformActionListener(mActionListener);
        platform.share(params);
    }

    public void releaseShareListener() {
        mShareListener = null;
    }

    public interface ShareListener {
        void onSuccess(Platform platform);

        void onError(Platform platform);

        void onCancel(Platform platform);
    }
}
