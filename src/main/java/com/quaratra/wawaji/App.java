/*
 * Process-wide application object. It sets up leak watching, crash reporting, Volley and HttpUtil
 * when the process starts, and holds the shared session state: user, uid, token, config, location
 * and socket server. Other classes reach it through the static getInstance. The user, uid, token
 * and config getters load lazily from SharedPreferencesUtil the first time they are asked, and
 * keep the result in memory. logout resets those fields so later reads show a signed-out session.
 */
package com.quaratra.wawaji;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.alibaba.fastjson.JSON;
import com.quaratra.wawaji.bean.ConfigBean;
import com.quaratra.wawaji.bean.UserBean;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.http.volley.VolleyUtil;
import com.quaratra.wawaji.utils.LoginUtil;
import com.quaratra.wawaji.utils.SharedPreferencesUtil;
import com.quaratra.wawaji.utils.WordUtil;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.crashreport.CrashReport;

import okhttp3.OkHttpClient;

public class App extends MultiDexApplication {

    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static App sInstance;
    public static RefWatcher sRefWatcher;
    private UserBean mUserBean;
    private String mUid;
    private String mToken;
    /**
     * Default socket server address, used until setSocketServer replaces it.
     */
    private String mSocketServer = "http://app.clawgame.example:19968";
    private ConfigBean mConfigBean;
    private String yyyApiUrl;
    private boolean isGetResult;
    private String lat;
    private String lng;
    private String province;
    private String city;
    private String district;

    /**
     * One client built when the application is constructed and handed out by getOkHttpClient, so
     * callers share one instance unless setOkHttpClient swaps it.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initialisers below run, so getInstance already returns this object when
        // they use it.
        sInstance = this;

        sRefWatcher = LeakCanary.install(this);
        CrashReport.initCrashReport(getApplicationContext());
        VolleyUtil.getInstance(this);
        HttpUtil.init();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Loads the secondary dex files before the application is created, so classes in them are
        // available from onCreate on.
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    public static App getInstance() {
        return sInstance;
    }

    public UserBean getUserBean() {
        // Null means the user has not been loaded yet. An empty stored string gives a blank
        // UserBean whose id comes from getUid, which may itself trigger the token timeout.
        if (mUserBean == null) {
            String userInfo = SharedPreferencesUtil.getInstance().readUserInfo();
            if (!"".equals(userInfo)) {
                mUserBean = JSON.parseObject(userInfo, UserBean.class);
            } else {
                mUserBean = new UserBean();
                mUserBean.setId(getUid());
            }
        }
        return mUserBean;
    }

    public void setUserBean(UserBean userBean) {
        mUserBean = userBean;
    }

    public static void setInstance(App instance) {
        sInstance = instance;
    }

    public String getUid() {
        // Null means storage has not been read yet. An empty stored uid calls
        // LoginUtil.tokenTimeOut once, but the empty string is still cached, so later calls return
        // "" without reading storage or timing out again.
        if (mUid == null) {
            mUid = SharedPreferencesUtil.getInstance().readUid();
            if ("".equals(mUid)) {
                LoginUtil.tokenTimeOut();
            }
        }
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getToken() {
        // Same lazy read as getUid: an empty stored token calls tokenTimeOut once and is then
        // cached as "".
        if (mToken == null) {
            mToken = SharedPreferencesUtil.getInstance().readToken();
            if ("".equals(mToken)) {
                LoginUtil.tokenTimeOut();
            }
        }
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getSocketServer() {
        return mSocketServer;
    }

    public void setSocketServer(String socketServer) {
        mSocketServer = socketServer;
    }

    public void setConfigBean(ConfigBean configBean) {
        this.mConfigBean = configBean;
    }

    public ConfigBean getConfigBean() {
        // If nothing is stored, a default ConfigBean is built with only the coin name set from the
        // string resource, so callers always get a non-null bean.
        if (mConfigBean == null) {
            mConfigBean = SharedPreferencesUtil.getInstance().readConfig();
            if (mConfigBean == null) {
                mConfigBean = new ConfigBean();
                mConfigBean.setName_coin(WordUtil.getString(R.string.wawa_bi));
            }
        }
        return mConfigBean;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void logout() {
        // uid and token become "" rather than null, so getUid and getToken return "" without
        // rereading storage or calling tokenTimeOut again. The user and config beans become null,
        // so they reload lazily on their next read.
        mUserBean = null;
        mUid = "";
        mToken = "";
        mConfigBean = null;
    }

    public String getYyyApiUrl() {
        return yyyApiUrl;
    }

    public void setYyyApiUrl(String yyyApiUrl) {
        this.yyyApiUrl = yyyApiUrl;
    }

    public boolean isGetResult() {
        return isGetResult;
    }

    public void setGetResult(boolean getResult) {
        isGetResult = getResult;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }
}
