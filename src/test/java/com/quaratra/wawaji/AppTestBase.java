/*
 * Base for the app's Robolectric tests: before each test it starts the shared server once and
 * resets the app's process-wide state, then offers helpers to log in, open screens and wait on the
 * paused main looper. Answers come in on okhttp threads and reach the app only when the main
 * looper is idled, so tests poll with idleUntil rather than asserting right after an action.
 * Subclasses rely on sServer both for setup and for their checks.
 */
package com.quaratra.wawaji;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quaratra.wawaji.server.StandInServer;
import com.quaratra.wawaji.socket.SocketUtil;
import com.quaratra.wawaji.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The host's part for the tests: the stand-in servers (started once), the real App, and waits
 * on the paused main looper until an answer has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static so that every later test reuses the running server instead of starting a second one.
     */
    protected static StandInServer sServer;

    @Before
    public void startServers() throws Exception {
        // Bugly installs a handler that exits the JVM on any uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (sServer == null) {
            sServer = new StandInServer().start();
        }
        // The app's singletons outlive one test's App: start each test logged out, with an
        // EventBus that screens left over from earlier tests are not registered on, and with a
        // new socket handler (it drops a frame equal to the last one within 1 s of the clock,
        // which Robolectric restarts each test).
        SharedPreferencesUtil.getInstance().clear();
        reset(EventBus.class, "defaultInstance");
        reset(SocketUtil.class, "sInstance");
    }

    /**
     * Sets the named private static field to null by reflection; the class then builds a new
     * instance on its next access, as EventBus.getDefault does.
     */
    private static void reset(Class<?> type, String singleton) throws Exception {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Stores a session as a finished login would. */
    protected static void login(String uid) {
        // The token comes from the server's own user record, so the saved session is one the
        // server accepts.
        SharedPreferencesUtil.getInstance().saveUidAndToken(uid, sServer.user(uid).getString("token"));
    }

    /** Runs the main looper until the condition holds (answers arrive from okhttp threads). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of idle, check and 20 ms sleep, so a condition gets roughly 20 s; the
        // final assert checks once more and fails with "timed out".
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    protected static void idleFor(long millis) throws Exception {
        // Integer division: 300 ms gives 15 rounds, and anything under 20 ms gives none.
        for (long i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected static Intent nextStarted(Class<? extends Activity> type) throws Exception {
        // One-element array so the lambda can hand its match back.
        final Intent[] found = new Intent[1];
        idleUntil(() -> {
            // getNextStartedActivity takes the intent off the queue, so intents for other
            // activities are dropped while waiting.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(type.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
