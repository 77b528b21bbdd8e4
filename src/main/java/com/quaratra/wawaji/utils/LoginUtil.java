/*
 * Switches the app between logged-in and logged-out states and opens the matching login screens.
 */
package com.quaratra.wawaji.utils;

import android.content.Intent;

import com.quaratra.wawaji.App;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.activity.LoginActivity;
import com.quaratra.wawaji.activity.LoginInvalidActivity;

/**
 * 登录工具类
 * 登出
 * token过期
 * 登陆
 */
public class LoginUtil {


    public static void forwardLogin() {
        Intent intent = new Intent(App.getInstance(), LoginActivity.class);
        // Starting from the application context needs NEW_TASK; CLEAR_TASK removes existing
        // activities so the login screen is the only one left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        App.getInstance().startActivity(intent);
    }

    /**
     * 登出
     */
    public static void logout() {
        // Preferences are wiped first, keeping only the sound switches, before App state is reset
        // and the login screen opens.
        SharedPreferencesUtil.getInstance().clear();
        App.getInstance().logout();
        forwardLogin();
    }

    /**
     * 登录
     *
     * @param uid   用户id
     * @param token
     */
    public static void login(String uid, String token) {
        App.getInstance().setUid(uid);
        App.getInstance().setToken(token);
    }


    /**
     * 我的token过期了
     */
    public static void tokenTimeOut() {
        Intent intent = new Intent(App.getInstance(), LoginInvalidActivity.class);
        // Unlike forwardLogin, existing activities are left in place; the message goes in the
        // extra named msg.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", WordUtil.getString(R.string.token_time_out));
        App.getInstance().startActivity(intent);
    }
}
