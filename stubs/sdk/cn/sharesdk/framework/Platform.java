// Stand-in for ShareSDK's Platform: without a test-signed user every action reports onError.
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    HashMap<String, Object> mAccount;
    private final PlatformDb mDb = new PlatformDb(this);
    private PlatformActionListener mListener;

    public abstract String getName();

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void showUser(String account) {
        if (mAccount == null) {
            mListener.onError(this, ACTION_USER_INFOR, new Throwable("WeChat client is not installed"));
        } else {
            mDb.mData.putAll(mAccount);
            mListener.onComplete(this, ACTION_USER_INFOR, new HashMap<>(mAccount));
        }
    }

    public void share(ShareParams params) {
        // Every share fails here, whatever the params, whereas ShareSDK hands the share to the
        // platform's client.
        mListener.onError(this, ACTION_SHARE, new Throwable("WeChat client is not installed"));
    }

    /**
     * These setters keep nothing, unlike ShareSDK's ShareParams, which stores each value.
     */
    public static class ShareParams {
        public void setTitle(String title) {
        }

        public void setText(String text) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setUrl(String url) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setShareType(int shareType) {
        }
    }
}
