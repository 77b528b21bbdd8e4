// Stand-in for ShareSDK's PlatformDb: the signed-in user's data.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    private final Platform mPlatform;
    /**
     * This stub keeps the data only in memory, unlike ShareSDK, which stores it on the device.
     */
    final HashMap<String, Object> mData = new HashMap<>();

    PlatformDb(Platform platform) {
        mPlatform = platform;
    }

    public String getPlatformNname() {
        return mPlatform.getName();
    }

    public String get(String key) {
        Object value = mData.get(key);
        return value == null ? null : value.toString();
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }
}
