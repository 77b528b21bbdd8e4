/*
 * Opens MainActivity as the launcher under three login states and checks where each one lands.
 * With no saved session it must go to login, with a session sServer accepts it must stay and load
 * the config, and with a token sServer refuses it must go to the expired screen.
 */
package com.quaratra.wawaji.activity;

import static org.junit.Assert.assertEquals;

import com.quaratra.wawaji.App;
import com.quaratra.wawaji.AppTestBase;
import com.quaratra.wawaji.utils.SharedPreferencesUtil;

import org.junit.Test;

/** J1 Start: the launcher's three branches, through the stand-in server. */
public class StartTest extends AppTestBase {

    @Test
    public void freshInstallStartsOnTheLoginScreen() throws Exception {
        // With nothing saved, MainActivity must start LoginActivity and finish itself rather than
        // stay under it.
        MainActivity main = open(MainActivity.class, null);
        nextStarted(LoginActivity.class);
        assertEquals(true, main.isFinishing());
    }

    @Test
    public void acceptedTokenStartsOnTheMainScreenWithTheConfig() throws Exception {
        login("10001");
        MainActivity main = open(MainActivity.class, null);
        // The config arrives after the screen opens, so the test waits until the API URL is set
        // before comparing it.
        idleUntil(() -> App.getInstance().getConfigBean().getYyy_api_url() != null);
        assertEquals("http://app.clawshop.example", App.getInstance().getConfigBean().getYyy_api_url());
        assertEquals(false, main.isFinishing());
    }

    @Test
    public void refusedTokenStartsTheTokenExpiredScreen() throws Exception {
        // The uid exists, but this token does not match the one sServer holds for it, so the
        // server refuses the session.
        SharedPreferencesUtil.getInstance().saveUidAndToken("10001", "wrong-token");
        open(MainActivity.class, null);
        nextStarted(LoginInvalidActivity.class);
    }
}
