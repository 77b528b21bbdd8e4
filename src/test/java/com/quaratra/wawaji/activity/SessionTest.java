/*
 * Tests the session screens and settings against the test server. They cover phone-code login,
 * WeChat login through ShareSDK, the token-expired screen, and the music, logout and cache
 * settings. Tests lean on AppTestBase helpers to open activities, catch the next started intent,
 * read the last toast and idle until a condition holds. Teardown turns the three music switches
 * back on and signs WeChat out, so every test starts from the same preferences. The reflection
 * helper opens private members of Glide, ShareSDK's Platform and GameSoundPool where tests must
 * reset or inspect them.
 */
package com.quaratra.wawaji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.lzy.okgo.OkGo;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.AppTestBase;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.utils.GameSoundPool;
import com.quaratra.wawaji.utils.LoginUtil;
import com.quaratra.wawaji.utils.SharedPreferencesUtil;
import com.quaratra.wawaji.utils.WordUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.AccessibleObject;
import java.net.ConnectException;
import java.time.Duration;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/** J2-J5: phone and WeChat login, token expiry, settings and logout, against the stand-in server. */
public class SessionTest extends AppTestBase {

    /**
     * The server maps this number to user 10004, as the first test's assertions show.
     */
    private static final String PHONE = "13800000004";
    /**
     * The order matches the save and read calls for background, game and key sounds used in
     * teardown and the settings test.
     */
    private static final int[] SWITCHES = {R.id.btn_bgm_switch, R.id.btn_bgm_game_switch, R.id.btn_bgm_key_switch};

    @After
    public void restore() throws Exception {
        SharedPreferencesUtil.getInstance().saveBgmSwitch(true);
        SharedPreferencesUtil.getInstance().saveGameBgmSwitch(true);
        SharedPreferencesUtil.getInstance().saveKeyBgmSwitch(true);
        signOutWechat();
    }

    @Test
    public void phoneLoginFromTheLoginScreen() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.btn_phone).performClick();
        // Opens the phone screen with the exact intent the login screen started, so any extras it
        // passes are kept.
        PhoneLoginActivity phone = open(PhoneLoginActivity.class, nextStarted(PhoneLoginActivity.class));
        type(phone, R.id.phone_num, PHONE);
        requestCode(phone);
        // The valid code is read back from the server for this number after requestCode has asked
        // for one.
        type(phone, R.id.code, sServer.codeFor(PHONE));
        phone.findViewById(R.id.btn_login).performClick();
        nextStarted(MainActivity.class);
        assertEquals("10004", SharedPreferencesUtil.getInstance().readUid());
        assertEquals(sServer.user("10004").getString("token"), SharedPreferencesUtil.getInstance().readToken());
        assertEquals("10004", App.getInstance().getUid());
        assertTrue(phone.isFinishing());
        assertTrue(login.isFinishing()); // closed by LoginSuccessEvent
    }

    @Test
    public void phoneLoginChecksFieldsCountsDownAndShowsTheServersRefusal() throws Exception {
        PhoneLoginActivity a = open(PhoneLoginActivity.class, null);
        TextView btnCode = a.findViewById(R.id.btn_code);
        // Asking for a code with no number only toasts, and the button keeps its label.
        btnCode.performClick();
        assertEquals(s(R.string.please_input_phone_num), lastToast());
        assertEquals(s(R.string.get_validate_code), btnCode.getText().toString());
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(s(R.string.please_input_phone_num), lastToast());
        type(a, R.id.phone_num, PHONE);
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(s(R.string.please_input_validate_code), lastToast());

        requestCode(a);
        // A sent code starts a 60-second countdown: the label reads 60s and the button is not
        // clickable, one second later 59s, and after the full minute the original label returns
        // and the button works again.
        assertEquals("60s", btnCode.getText().toString());
        assertFalse(btnCode.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", btnCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(s(R.string.get_validate_code), btnCode.getText().toString());
        assertTrue(btnCode.isClickable());

        // Prefixing "x" makes the code wrong, so the server refuses it. The loading dialog must
        // come down, nothing must be stored and the screen must stay open.
        type(a, R.id.code, "x" + sServer.codeFor(PHONE));
        a.findViewById(R.id.btn_login).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idleUntil(() -> "验证码错误".equals(lastToast()));
        assertFalse(dialog.isShowing());
        assertNull(SharedPreferencesUtil.getInstance().readUidAndToken());
        assertFalse(a.isFinishing());
    }

    @Test
    public void failedLoginRequestTakesTheLoadingDialogDown() throws Exception {
        // HttpUtil.init() sets a fresh client for the next test's App.
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder()
                .addInterceptor(chain -> {
                    throw new ConnectException("offline");
                }).build());
        PhoneLoginActivity a = open(PhoneLoginActivity.class, null);
        type(a, R.id.phone_num, PHONE);
        type(a, R.id.code, "123456");
        a.findViewById(R.id.btn_login).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idleUntil(() -> "无网络连接".equals(lastToast()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void weChatLoginFailsWithoutWeChatAndLogsInASignedInUser() throws Exception {
        // Signed out of WeChat, the WeChat button must end in auth_failure with the dialog gone
        // and the screen still open.
        signOutWechat();
        LoginActivity a = open(LoginActivity.class, null);
        a.findViewById(R.id.btn_wx).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        idleUntil(() -> s(R.string.auth_failure).equals(lastToast()));
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());

        JSONObject u = sServer.user("10003");
        // Signs WeChat in as user 10003's openid, so the next click logs in as 10003 and stores
        // its token.
        ShareSDK.signInForTest(Wechat.NAME, u.getString("openid"), u.getString("user_nicename"), u.getString("avatar"));
        a.findViewById(R.id.btn_wx).performClick();
        nextStarted(MainActivity.class);
        assertEquals("10003", SharedPreferencesUtil.getInstance().readUid());
        assertEquals(u.getString("token"), SharedPreferencesUtil.getInstance().readToken());
        assertFalse(dialog.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void tokenExpiredScreenShowsTheMessageAndLeadsToLogin() throws Exception {
        // tokenTimeOut must start the token-expired screen, whose login button starts the login
        // screen as a new, cleared task.
        LoginUtil.tokenTimeOut();
        LoginInvalidActivity a = open(LoginInvalidActivity.class, nextStarted(LoginInvalidActivity.class));
        assertEquals(s(R.string.token_time_out), ((TextView) a.findViewById(R.id.msg)).getText().toString());
        a.findViewById(R.id.btn_login).performClick();
        Intent i = nextStarted(LoginActivity.class);
        // Masking keeps the check to these two flags, whatever else the intent carries.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, i.getFlags() & flags);
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingSwitchesPersistAndSurviveLogout() throws Exception {
        login("10001");
        SettingActivity a = open(SettingActivity.class, null);
        // The starting states are recorded so the test holds whichever values were saved before;
        // each click must flip its switch.
        boolean[] was = new boolean[SWITCHES.length];
        for (int k = 0; k < SWITCHES.length; k++) {
            CheckBox c = a.findViewById(SWITCHES[k]);
            was[k] = c.isChecked();
            c.performClick();
            assertEquals(!was[k], c.isChecked());
        }
        // A fresh screen reads the switches back from storage, so they must show the flipped
        // values.
        a = open(SettingActivity.class, null);
        for (int k = 0; k < SWITCHES.length; k++) {
            assertEquals(!was[k], ((CheckBox) a.findViewById(SWITCHES[k])).isChecked());
        }
        // Logout must clear uid and token but leave all three music switches as set.
        a.findViewById(R.id.btn_logout).performClick();
        nextStarted(LoginActivity.class);
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        assertNull(sp.readUidAndToken());
        assertEquals("", App.getInstance().getUid());
        assertEquals(!was[0], sp.readBgmSwitch());
        assertEquals(!was[1], sp.readGameBgmSwitch());
        assertEquals(!was[2], sp.readKeyBgmSwitch());
    }

    @Test
    public void gameSoundsFollowTheEffectAndKeySwitches() throws Exception {
        // With the game switch off, the game-start sound must not play while the key sound still
        // does.
        SharedPreferencesUtil.getInstance().saveGameBgmSwitch(false);
        GameSoundPool pool = new GameSoundPool();
        pool.playGameBgm(1);
        pool.playKeyBgm();
        // The SoundPool is private to GameSoundPool, so it is read by reflection for the shadow
        // check.
        SoundPool sp = (SoundPool) field(GameSoundPool.class.getDeclaredField("mSoundPool")).get(pool);
        assertFalse(shadowOf(sp).wasResourcePlayed(R.raw.game_start));
        assertTrue(shadowOf(sp).wasResourcePlayed(R.raw.key));
    }

    @Test
    public void clearCacheShowsTheSizeBeforeAndAfter() throws Exception {
        // Glide and its disk cache keep the cache folder of the App they were first built with.
        field(Glide.class.getDeclaredMethod("tearDown")).invoke(null);
        // Clears the static disk-cache wrapper so the next Glide build points at this App's cache
        // folder.
        field(DiskLruCacheWrapper.class.getDeclaredField("wrapper")).set(null, null);
        File dir = new File(App.getInstance().getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR);
        File img = new File(dir, "img");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(img)) {
            // Writes 3 * 1024 bytes, which the settings label must show as 3.0KB.
            out.write(new byte[3 * 1024]);
        }
        SettingActivity a = open(SettingActivity.class, null);
        TextView label = a.findViewById(R.id.clear_cache_text);
        assertEquals(s(R.string.clear_cache) + " (3.0KB)", label.getText().toString());
        a.findViewById(R.id.btn_clear_cache).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The file is deleted while the dialog is still up; only after two more seconds of looper
        // time does the label show no_cache and the dialog close.
        idleUntil(() -> !img.exists());
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(s(R.string.clear_cache) + " (" + s(R.string.no_cache) + ")", label.getText().toString());
        assertFalse(dialog.isShowing());
    }

    private static void requestCode(PhoneLoginActivity a) throws Exception {
        a.findViewById(R.id.btn_code).performClick();
        idleUntil(() -> s(R.string.validate_code_send_success).equals(lastToast()));
    }

    private static void signOutWechat() throws Exception {
        // Clearing the platform's private account leaves ShareSDK's WeChat platform signed out.
        field(Platform.class.getDeclaredField("mAccount")).set(ShareSDK.getPlatform(Wechat.NAME), null);
    }

    /**
     * Makes a private Field or Method accessible and returns it with its own type, so a call can
     * chain straight to get, set or invoke.
     */
    private static <T extends AccessibleObject> T field(T member) {
        member.setAccessible(true);
        return member;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String s(int id) {
        return WordUtil.getString(id);
    }
}
