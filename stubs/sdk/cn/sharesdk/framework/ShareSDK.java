// Stand-in for ShareSDK's entry point: WeChat is not installed; only a test may sign a user in.
package cn.sharesdk.framework;

import java.util.HashMap;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static final HashMap<String, Platform> sPlatforms = new HashMap<>();

    static {
        sPlatforms.put(Wechat.NAME, new Wechat());
        sPlatforms.put(WechatMoments.NAME, new WechatMoments());
    }

    public static Platform getPlatform(String name) {
        return sPlatforms.get(name);
    }

    /**
     * Makes showUser of that platform succeed with this user.
     */
    public static void signInForTest(String platformName, String userId, String userName, String userIcon) {
        HashMap<String, Object> user = new HashMap<>();
        user.put("userID", userId);
        user.put("unionid", userId);
        user.put("nickname", userName);
        user.put("icon", userIcon);
        getPlatform(platformName).mAccount = user;
    }
}
