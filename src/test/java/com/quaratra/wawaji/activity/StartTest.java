package com.quaratra.wawaji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.quaratra.wawaji.App;
import com.quaratra.wawaji.AppTestBase;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.utils.SharedPreferencesUtil;
import com.quaratra.wawaji.utils.WordUtil;

import org.junit.Test;

/** J1 Start: the launcher's three branches, through the stand-in server. */
public class StartTest extends AppTestBase {

    @Test
    public void freshInstallStartsOnTheLoginScreen() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        assertNotNull(nextStarted(LoginActivity.class));
        assertEquals(true, main.isFinishing());
    }

    @Test
    public void acceptedTokenStartsOnTheMainScreenWithTheConfig() throws Exception {
        login("10001");
        MainActivity main = open(MainActivity.class, null);
        idleUntil(() -> App.getInstance().getConfigBean().getYyy_api_url() != null);
        assertEquals("http://app.clawshop.example", App.getInstance().getConfigBean().getYyy_api_url());
        assertEquals(false, main.isFinishing());
    }

    @Test
    public void refusedTokenShowsTheTokenExpiredScreen() throws Exception {
        SharedPreferencesUtil.getInstance().saveUidAndToken("10001", "wrong-token");
        open(MainActivity.class, null);
        Intent intent = nextStarted(LoginInvalidActivity.class);
        LoginInvalidActivity invalid = open(LoginInvalidActivity.class, intent);
        TextView msg = invalid.findViewById(R.id.msg);
        assertEquals(WordUtil.getString(R.string.token_time_out), msg.getText().toString());
    }
}
