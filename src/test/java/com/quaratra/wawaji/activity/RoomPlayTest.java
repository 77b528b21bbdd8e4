/*
 * Tests booking and playing a claw machine in WaWaRoomActivity against the server, through its
 * visible state: the main button's icon, the queue label, dialog fragments, toasts and the
 * server's coin and doll counts. enter logs a user in, records the claw requests the app makes,
 * binds the room service by hand and waits until the server counts the new member; other adds a
 * second member over a raw websocket that books or cancels. leave runs after each test, closes
 * both and waits until the room is empty again, so each test starts from zero members.
 */
package com.quaratra.wawaji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.AppTestBase;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.LiveBean;
import com.quaratra.wawaji.tencent.WaWaRoomService;
import com.quaratra.wawaji.utils.IconUtil;
import com.quaratra.wawaji.utils.SharedPreferencesUtil;
import com.quaratra.wawaji.utils.WordUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** J12 queue and J13 play in WaWaRoomActivity, with a second chat member standing in the queue. */
public class RoomPlayTest extends AppTestBase {

    /**
     * The test's own client for the hot list and the second member, so these calls skip the app's
     * interceptor and never land in mClaw.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    private ActivityController<WaWaRoomActivity> mRoom;
    private String mRoomId;
    private WebSocket mOther;
    /**
     * Copy-on-write lists because okhttp threads add to them while the test thread reads.
     */
    private final List<JSONObject> mOtherFrames = new CopyOnWriteArrayList<>();
    /**
     * Path parts after /doll/api/ of the claw requests the app sent, in order.
     */
    private final List<String> mClaw = new CopyOnWriteArrayList<>();

    @Test
    public void queueCountsWhoIsAheadCancelsAndCallsMeOnMyTurn() throws Exception {
        enter("10001", "3");
        // 10004 books first, so this user is one behind.
        other("10004", true);
        idleUntil(() -> "前面1人".equals(text(R.id.queue_count)));
        click(R.id.btn_main);
        idleUntil(() -> image(R.id.btn_main) == R.mipmap.icon_wawa_yuyue_cancel);
        assertEquals("前面1人", text(R.id.queue_count));
        click(R.id.btn_main);
        // Cancelling is seen by the other member as a shangji frame with action 3 and this uid.
        idleUntil(() -> otherSaw("shangji", 3, "10001"));
        idleUntil(() -> image(R.id.btn_main) == R.mipmap.icon_wawa_yuyue);
        click(R.id.btn_main);
        idleUntil(() -> image(R.id.btn_main) == R.mipmap.icon_wawa_yuyue_cancel);
        // The other member leaves the queue, so the turn passes to this user, shown by the ready
        // dialog.
        mOther.send("{\"_method_\":\"cancelQueue\"}");
        idleUntil(() -> dialog("WaWaReadyFragment") != null);
        assertEquals("前面0人", text(R.id.queue_count));
    }

    @Test
    public void playChargesMovesGrabsAndKeepsTheCaughtDoll() throws Exception {
        int coins = sServer.coin("10001");
        int dolls = sServer.dollCount("10001", 0);
        enter("10001", "1");
        confirmTurn();
        idleUntil(() -> visible(R.id.controlPanel));
        // Starting a game in room 1 took 10 coins on the server and the coin label shows the new
        // balance.
        assertEquals(coins - 10, sServer.coin("10001"));
        assertTrue(text(R.id.coin).endsWith(String.valueOf(coins - 10)));
        // running animations move Robolectric's clock too: the count is near 30 and goes down by the second
        int count = count();
        assertTrue(count > 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time lower the shown count by at least two.
        assertTrue(count() <= count - 2);
        for (int id : new int[]{R.id.btn_up, R.id.btn_down, R.id.btn_left, R.id.btn_right}) {
            // Each button acts on press and again on release, so all four moves and stop must
            // reach the claw.
            touch(id, MotionEvent.ACTION_DOWN);
            touch(id, MotionEvent.ACTION_UP);
        }
        idleUntil(() -> mClaw.containsAll(Arrays.asList("forward", "backward", "left", "right", "stop")));
        click(R.id.btn_go);
        idleUntil(() -> dialog("WaWaResultFragment") != null);
        // Go sends grab and then the result request; result_1 is the caught text and the doll
        // lands in the saved list.
        assertTrue(mClaw.containsAll(Arrays.asList("grab", "result")));
        assertEquals(WordUtil.getString(R.string.wawa_result_1), message("WaWaResultFragment"));
        idleUntil(() -> sServer.dollCount("10001", 0) == dolls + 1);
        // The negative button ends play and brings back the start panel.
        button("WaWaResultFragment", DialogInterface.BUTTON_NEGATIVE);
        idleUntil(() -> visible(R.id.startPanel) && !visible(R.id.controlPanel));
    }

    @Test
    public void missAtCountdownEndKeepsNoDollAndAgainChargesANewGame() throws Exception {
        int coins = sServer.coin("10003");
        int dolls = sServer.dollCount("10003", 0);
        enter("10003", "2");
        confirmTurn();
        idleUntil(() -> visible(R.id.controlPanel));
        // Letting the 30 s countdown run out ends the game without a grab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(() -> dialog("WaWaResultFragment") != null);
        assertEquals(WordUtil.getString(R.string.wawa_result_0), message("WaWaResultFragment"));
        assertEquals(dolls, sServer.dollCount("10003", 0));
        button("WaWaResultFragment", DialogInterface.BUTTON_POSITIVE);
        // Again starts a second charged game; the two games cost 40 coins together, and the
        // countdown restarts at 30.
        idleUntil(() -> sServer.coin("10003") == coins - 40);
        idleUntil(() -> image(R.id.count_down_img) == R.mipmap.countdown_wawa_30);
    }

    @Test
    public void tooFewCoinsShowTheServersMessageAndBookNothing() throws Exception {
        enter("10002", "1");
        click(R.id.btn_main);
        idleUntil(() -> "余额不足，请先充值".equals(lastToast()));
        // After a short wait the button still shows the start icon, so nothing was booked.
        idleFor(300);
        assertEquals(R.mipmap.icon_wawa_start, image(R.id.btn_main));
        // booked with enough coins, but spent before the charge: the booking is given back
        int coins = sServer.coin("10004");
        enterAgain("10004", "2");
        // Coins are drained after the ready dialog shows but before confirming, so the charge
        // fails after booking.
        confirmTurnThen(() -> sServer.setCoin("10004", 0));
        try {
            idleUntil(() -> "余额不足，请先充值".equals(lastToast()) && image(R.id.btn_main) == R.mipmap.icon_wawa_start);
            assertTrue(visible(R.id.startPanel));
        } finally {
            sServer.setCoin("10004", coins);
        }
    }

    @Test
    public void givingUpTheTurnCancelsAndAnUnreachableClawToastsAndChargesNothing() throws Exception {
        int coins = sServer.coin("10001");
        enter("10001", "3");
        click(R.id.btn_main);
        idleUntil(() -> dialog("WaWaReadyFragment") != null);
        button("WaWaReadyFragment", DialogInterface.BUTTON_NEGATIVE);
        // Refusing the turn cancels the booking: start icon and an empty queue label.
        idleUntil(() -> image(R.id.btn_main) == R.mipmap.icon_wawa_start && "".equals(text(R.id.queue_count)));
        // The claw address now points to a host that cannot be reached, so confirming fails with a
        // network toast and no coins are taken.
        App.getInstance().setYyyApiUrl("http://claw.unreachable.example");
        confirmTurn();
        idleUntil(() -> "网路请求错误，请重新开始".equals(lastToast()));
        idleFor(300);
        assertEquals(coins, sServer.coin("10001"));
        assertTrue(visible(R.id.startPanel));
    }

    @After
    public void leave() throws Exception {
        // Close code 1000 is a normal close.
        if (mOther != null) {
            mOther.close(1000, null);
        }
        if (mRoom != null) {
            mRoom.pause().stop().destroy();
        }
        // Waits until the server lists no members in the room, so the next test starts from an
        // empty room; skipped when no room was entered.
        idleUntil(() -> mRoomId == null || hot(mRoomId).getIntValue("nums") == 0);
    }

    private void enter(String uid, String roomId) throws Exception {
        login(uid);
        SharedPreferencesUtil.getInstance().saveBgmSwitch(false);
        OkHttpClient c = App.getInstance().getOkHttpClient();
        // Wraps the app's client with an interceptor that records claw paths; substring(10) drops
        // the 10 characters of /doll/api/, so /doll/api/grab is stored as grab.
        App.getInstance().setOkHttpClient(c.newBuilder().addInterceptor(chain -> {
            String p = chain.request().url().encodedPath();
            if (p.startsWith("/doll/api/")) {
                mClaw.add(p.substring(10));
            }
            return chain.proceed(chain.request());
        }).build());
        // the host's part: Robolectric binds services only to a binder it was given
        Intent service = new Intent(App.getInstance(), WaWaRoomService.class);
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
                Robolectric.buildService(WaWaRoomService.class, service).create().get().onBind(service));
        Intent intent = new Intent(App.getInstance(), WaWaRoomActivity.class);
        // The room data goes through JSON into a LiveBean, as the room list would hand it over.
        intent.putExtra(WaWaRoomActivity.LIVE_DATA, JSON.parseObject(hot(roomId).toJSONString(), LiveBean.class));
        mRoomId = roomId;
        // Member count read before entering, so the wait below sees this user join.
        int members = hot(roomId).getIntValue("nums");
        mRoom = Robolectric.buildActivity(WaWaRoomActivity.class, intent).setup();
        // joined (not the welcome line: SocketHandler drops a text equal to the last one, on a clock each test restarts)
        idleUntil(() -> hot(roomId).getIntValue("nums") == members + 1);
    }

    /** Leaves the room and enters another as another user. */
    private void enterAgain(String uid, String roomId) throws Exception {
        leave();
        // Clears the previous session from App so only the next login applies.
        App.getInstance().setUid(null);
        App.getInstance().setToken(null);
        App.getInstance().setUserBean(null);
        enter(uid, roomId);
    }

    private void confirmTurn() throws Exception {
        confirmTurnThen(() -> { });
    }

    private void confirmTurnThen(Runnable beforeConfirm) throws Exception {
        click(R.id.btn_main);
        try {
            idleUntil(() -> dialog("WaWaReadyFragment") != null);
        } catch (AssertionError e) {
            // Adds the queue label, latest toast, clock and fragments to the failure to show why
            // no turn came.
            throw new AssertionError("no turn: queue \"" + text(R.id.queue_count) + "\", toast " + lastToast()
                    + ", clock " + SystemClock.uptimeMillis() + ", fragments " + mRoom.get().getSupportFragmentManager().getFragments(), e);
        }
        // Runs while the ready dialog shows, before the turn is accepted.
        beforeConfirm.run();
        button("WaWaReadyFragment", DialogInterface.BUTTON_POSITIVE);
    }

    /** A second member of the room, on the chat protocol; books the machine first when asked. */
    private void other(String uid, boolean queue) throws Exception {
        JSONObject u = sServer.user(uid);
        mOther = HTTP.newWebSocket(new Request.Builder().url("http://app.clawgame.example:19968").build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                // Joins mRoomId's room with the user's server token, then books the machine if
                // queue is set.
                ws.send("{\"_method_\":\"join\",\"uid\":\"" + uid + "\",\"token\":\"" + u.getString("token") + "\",\"roomnum\":\"" + mRoomId + "\"}");
                if (queue) {
                    ws.send("{\"_method_\":\"queue\"}");
                }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                // Only the msg object of each frame is kept.
                mOtherFrames.add(JSON.parseObject(text).getJSONObject("msg"));
            }
        });
    }

    private boolean otherSaw(String method, int action, String uid) {
        for (JSONObject m : mOtherFrames) {
            if (method.equals(m.getString("_method_")) && m.getIntValue("action") == action && uid.equals(m.getString("uid"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject hot(String roomId) throws Exception {
        // The response is closed by try-with-resources; a room missing from the list fails the
        // test.
        try (Response r = HTTP.newCall(new Request.Builder().url("https://app.clawshop.example/api/public/?service=Home.getHot").build()).execute()) {
            for (Object o : JSON.parseObject(r.body().string()).getJSONObject("data").getJSONArray("info")) {
                if (roomId.equals(((JSONObject) o).getString("id"))) {
                    return (JSONObject) o;
                }
            }
        }
        throw new AssertionError("no room " + roomId);
    }

    private View view(int id) {
        return mRoom.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int image(int id) {
        // The resource id the shown drawable was created from, via Robolectric's shadow.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private int count() {
        int n = 30;
        // Counts down from 30 to the first value whose drawable is shown; for 27 it checks 30, 29,
        // 28, then returns 27, and 0 when none matches.
        while (n > 0 && IconUtil.getCountDownDrawable(n) != image(R.id.count_down_img)) {
            n--;
        }
        return n;
    }

    private boolean visible(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        view(id).performClick();
    }

    private void touch(int id, int action) {
        // Down time and event time are both now, at x 1, y 1 with no meta state.
        view(id).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    private AlertDialog dialog(String tag) {
        DialogFragment f = (DialogFragment) mRoom.get().getSupportFragmentManager().findFragmentByTag(tag);
        // Null unless the fragment exists and its dialog is showing; such dialogs are AlertDialogs
        // here.
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : (AlertDialog) f.getDialog();
    }

    private String message(String tag) {
        return shadowOf(dialog(tag)).getMessage().toString();
    }

    private void button(String tag, int which) {
        dialog(tag).getButton(which).performClick();
        // Idles so the click's effects run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
