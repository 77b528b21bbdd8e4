/*
 * Settings screen with three sound switches, an image cache entry and logout. Each switch has a
 * boolean field that is loaded from SharedPreferencesUtil in main, mirrored in its checkbox and
 * saved back on every toggle. Clearing the cache shows a loading dialog, clears the Glide image
 * cache, and after a 2000 ms TimeOutCountDown rewrites the cache label with the new size and
 * dismisses the dialog. Logout is passed straight to LoginUtil.
 */
package com.quaratra.wawaji.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaratra.wawaji.R;
import com.quaratra.wawaji.utils.DialogUitl;
import com.quaratra.wawaji.utils.GlideCatchUtil;
import com.quaratra.wawaji.utils.L;
import com.quaratra.wawaji.utils.LoginUtil;
import com.quaratra.wawaji.utils.SharedPreferencesUtil;
import com.quaratra.wawaji.utils.TimeOutCountDown;
import com.quaratra.wawaji.utils.WordUtil;

public class SettingActivity extends AbsActivity  {

    private CheckBox mBgmCheckBox;
    /**
     * The field, not the checkbox, holds the switch state: each toggle flips the field and then
     * sets the checkbox to match it.
     */
    private boolean mOpenBgm;
    private TextView mClearCacheTextView;
    private Dialog mDialog;
    private CheckBox mBgmGameCheckBox;
    private boolean mOpenGameEffect;
    private CheckBox mBgmKeyCheckBox;
    private boolean mOpenKeyEffect;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void main() {
        setTitle(getString(R.string.setting));
        mBgmCheckBox = (CheckBox) findViewById(R.id.btn_bgm_switch);
        mBgmGameCheckBox = (CheckBox) findViewById(R.id.btn_bgm_game_switch);
        mBgmKeyCheckBox = (CheckBox) findViewById(R.id.btn_bgm_key_switch);
        mOpenBgm = SharedPreferencesUtil.getInstance().readBgmSwitch();
        mOpenGameEffect = SharedPreferencesUtil.getInstance().readGameBgmSwitch();
        mOpenKeyEffect = SharedPreferencesUtil.getInstance().readKeyBgmSwitch();
        mBgmCheckBox.setChecked(mOpenBgm);
        mBgmGameCheckBox.setChecked(mOpenGameEffect);
        mBgmKeyCheckBox.setChecked(mOpenKeyEffect);
        mClearCacheTextView = (TextView) findViewById(R.id.clear_cache_text);
        // The label reads as the clear_cache text followed by the size in parentheses; clearCache
        // rebuilds it in the same format.
        mClearCacheTextView.setText(WordUtil.getString(R.string.clear_cache) + " (" + getCacheSize() + ")");
    }

    public void settingClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bgm_switch:
                switchBgm();
                break;
            case R.id.btn_bgm_game_switch:
                switchBgmEffect();
                break;
            case R.id.btn_bgm_key_switch:
                switchKeyEffect();
                break;
            case R.id.btn_clear_cache:
                clearCache();
                break;
            case R.id.btn_logout:
                // Logout is handed to LoginUtil; this screen does not finish itself here.
                LoginUtil.logout();
                break;
        }
    }

    /**
     * Flipping the field instead of reading isChecked keeps the stored value tied to what main
     * loaded, whatever the checkbox did on the click.
     */
    private void switchBgm() {
        mOpenBgm = !mOpenBgm;
        mBgmCheckBox.setChecked(mOpenBgm);
        SharedPreferencesUtil.getInstance().saveBgmSwitch(mOpenBgm);
    }
    private void switchBgmEffect() {
        mOpenGameEffect = !mOpenGameEffect;
        mBgmGameCheckBox.setChecked(mOpenGameEffect);
        SharedPreferencesUtil.getInstance().saveGameBgmSwitch(mOpenGameEffect);
    }
    private void switchKeyEffect() {
        mOpenKeyEffect = !mOpenKeyEffect;
        mBgmKeyCheckBox.setChecked(mOpenKeyEffect);
        SharedPreferencesUtil.getInstance().saveKeyBgmSwitch(mOpenKeyEffect);
    }
    /**
     * 获取缓存大小
     */
    private String getCacheSize() {
        String cache = GlideCatchUtil.getInstance().getCacheSize();
        L.e("缓存大小--->" + cache);
        // A size string equal to 0.0Byte, ignoring case, is shown as the no_cache text; any other
        // string is shown as given.
        if ("0.0Byte".equalsIgnoreCase(cache)) {
            cache = getString(R.string.no_cache);
        }
        return cache;
    }


    /**
     * 清除缓存
     */
    private void clearCache() {
        // The dialog is built on the first clear and reused for later ones.
        if (mDialog == null) {
            mDialog = DialogUitl.loadingDialog(mContext, getString(R.string.clear_ing));
        }
        mDialog.show();
        GlideCatchUtil.getInstance().clearImageAllCache();
       // The label is refreshed after a fixed 2000 ms rather than on a completion signal from the
       // clear call; the mDialog null check lets the callback skip its work once onDestroy has
       // cleared the field.
       new TimeOutCountDown(2000, new TimeOutCountDown.Callback() {
           @Override
           public void callback() {
               if (mDialog != null) {
                   mClearCacheTextView.setText(WordUtil.getString(R.string.clear_cache) + " (" + getCacheSize() + ")");
                   mDialog.dismiss();
               }
           }
       }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending count-down skips a dialog that is gone.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
