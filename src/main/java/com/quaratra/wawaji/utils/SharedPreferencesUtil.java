/*
 * Keeps small persistent state in one private preferences file through a lazily created singleton:
 * uid and token, user info text, config JSON, three sound switches and the zego_id value. Each
 * save builds an editor and commits it synchronously, so the value is written when the method
 * returns. Reads return an empty string when nothing is stored, true for the switches, and null
 * for the config and for the uid/token pair.
 */
package com.quaratra.wawaji.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.bean.ConfigBean;

public class SharedPreferencesUtil {

    private static SharedPreferencesUtil sInstance;
    private SharedPreferences mSharedPreferences;

    private final String UID = "uid";
    private final String TOKEN = "token";
    private final String USER_INFO = "userInfo";
    private final String CONFIG = "config";
    private final String BGM = "bgm";
    private final String BGM_GAME = "bgm_game";
    private final String BGM_KEY = "bgm_key";
    private final String ZEGO_ID = "zego_id";

    private SharedPreferencesUtil() {
        // The file is named token, though it holds every key below.
        mSharedPreferences = App.getInstance().getSharedPreferences("token", Context.MODE_PRIVATE);
    }

    /**
     * Created on first use; later calls return the same instance.
     */
    public static SharedPreferencesUtil getInstance() {
        if (sInstance == null) {
            synchronized (SharedPreferencesUtil.class) {
                if (sInstance == null) {
                    sInstance = new SharedPreferencesUtil();
                }
            }
        }
        return sInstance;
    }

    public void clear() {
        // The three sound switches are read first, defaulting to true, so wiping the file below
        // does not reset the user's sound choices.
        boolean bgm = mSharedPreferences.getBoolean(BGM, true);
        boolean bgmGame = mSharedPreferences.getBoolean(BGM_GAME, true);
        boolean bgmKey = mSharedPreferences.getBoolean(BGM_KEY, true);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The first commit empties the file; the same editor then writes the switches back in a
        // second commit.
        editor.clear().commit();
        editor.putBoolean(BGM, bgm);
        editor.putBoolean(BGM_GAME, bgmGame);
        editor.putBoolean(BGM_KEY, bgmKey);
        editor.commit();
    }

    public void saveUidAndToken(String uid, String token) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(UID, uid);
        editor.putString(TOKEN, token);
        editor.commit();
    }

    public String readUid() {
        return mSharedPreferences.getString(UID, "");
    }

    public String readToken() {
        return mSharedPreferences.getString(TOKEN, "");
    }

    public String[] readUidAndToken() {
        // Stays null unless both uid and token are non-empty, so callers get either a full pair or
        // nothing.
        String[] ss = null;
        String uid = mSharedPreferences.getString(UID, "");
        if (!"".equals(uid)) {
            String token = mSharedPreferences.getString(TOKEN, "");
            if (!"".equals(token)) {
                ss = new String[]{uid, token};
            }
        }
        return ss;
    }

    public void saveUserInfo(String userInfo) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(USER_INFO, userInfo);
        editor.commit();
    }

    public String readUserInfo() {
        return mSharedPreferences.getString(USER_INFO, "");
    }

    public void saveConfig(String s) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(CONFIG, s);
        editor.commit();
    }

    public ConfigBean readConfig() {
        // Null when no config was saved; otherwise fastjson parses the stored text into a
        // ConfigBean.
        String s = mSharedPreferences.getString(CONFIG, "");
        ConfigBean bean = null;
        if (!"".equals(s)) {
            bean = JSON.parseObject(s, ConfigBean.class);
        }
        return bean;
    }

    public void saveBgmSwitch(boolean open) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(BGM, open);
        editor.commit();
    }

    public boolean readBgmSwitch() {
        // Switches default to on until a value is saved.
        return mSharedPreferences.getBoolean(BGM, true);
    }

    public void saveGameBgmSwitch(boolean open) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(BGM_GAME, open);
        editor.commit();
    }

    public boolean readGameBgmSwitch() {
        return mSharedPreferences.getBoolean(BGM_GAME, true);
    }

    public void saveKeyBgmSwitch(boolean open) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(BGM_KEY, open);
        editor.commit();
    }

    public boolean readKeyBgmSwitch() {
        return mSharedPreferences.getBoolean(BGM_KEY, true);
    }

    /**
     * Read back by getZegoUserID, which returns an empty string when nothing is set.
     */
    public void saveZegoUserID(String zegoID) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(ZEGO_ID, zegoID);
        editor.commit();
    }

    public String getZegoUserID() {
        return mSharedPreferences.getString(ZEGO_ID, "");
    }
}
