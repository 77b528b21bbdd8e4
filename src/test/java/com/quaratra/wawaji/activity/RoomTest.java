/*
 * Drives the claw-machine room screen end to end under Robolectric. Each test logs in, looks the
 * room up through HttpUtil.checkLive, builds WaWaRoomActivity from that bean and waits for its
 * first chat line. Extra room members are plain OkHttp WebSocket clients in the same chat room.
 * They record every frame they receive, so a test can check what the activity broadcast and can
 * push in messages the activity must render. Setup registers both background tunes and binds
 * WaWaRoomService to a real binder. Teardown destroys every built room and then closes every
 * member socket.
 */
package com.quaratra.wawaji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.AppTestBase;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.adapter.UserAdapter;
import com.quaratra.wawaji.bean.LiveBean;
import com.quaratra.wawaji.http.HttpCallback;
import com.quaratra.wawaji.http.HttpUtil;
import com.quaratra.wawaji.tencent.WaWaRoomService;
import com.quaratra.wawaji.utils.DateUtil;
import com.quaratra.wawaji.utils.IconUtil;
import com.quaratra.wawaji.utils.SharedPreferencesUtil;
import com.quaratra.wawaji.utils.WordUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** J10 enter, J11 chat and presence, J14 room info, J15 charge and leave. */
public class RoomTest extends AppTestBase {

    /**
     * Filled by the ShadowMediaPlayer create listener with every player the code under test makes,
     * so tests can count them and check playing, looping or END state.
     */
    private final List<MediaPlayer> mPlayers = new ArrayList<>();
    /**
     * Each Member adds itself in its constructor, so teardown can close its socket.
     */
    private final List<Member> mMembers = new ArrayList<>();
    /**
     * Every built room controller is kept here so teardown can drive it through the rest of its
     * lifecycle.
     */
    private final List<ActivityController<WaWaRoomActivity>> mRooms = new ArrayList<>();

    @Before
    public void music() throws Exception {
        // Music defaults to on for every test; the side-stream test switches it off before
        // entering.
        SharedPreferencesUtil.getInstance().saveBgmSwitch(true);
        // The host's part: media info for the room's two tunes.
        for (int id : new int[]{R.raw.bgm, R.raw.bgm2}) {
            // ShadowMediaPlayer cannot prepare a data source it has no info for; each tune is
            // declared 60000 ms long with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.quaratra.wawaji/" + id),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Runs once for every MediaPlayer created during the test, including ones created inside
        // the activity.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
        // The host's part: bindService hands over the real service's binder.
        Intent i = new Intent(App.getInstance(), WaWaRoomService.class);
        // Robolectric's bindService delivers no binder on its own; this makes the activity's
        // ServiceConnection receive the binder of a created WaWaRoomService.
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(),
                Robolectric.buildService(WaWaRoomService.class, i).create().get().onBind(i));
    }

    @After
    public void leave() {
        // destroyed rooms leave EventBus and the chat server
        for (ActivityController<WaWaRoomActivity> c : mRooms) {
            // setup() left each room resumed, so it is walked back through pause and stop before
            // destroy.
            c.pause().stop().destroy();
        }
        for (Member m : mMembers) {
            // 1000 is the WebSocket normal-closure code.
            m.ws.close(1000, null);
        }
    }

    /** A second room member: a plain chat client speaking the chat protocol. */
    private class Member extends WebSocketListener {
        /**
         * OkHttp calls onMessage on its own thread while the test thread iterates in saw(), so the
         * list must tolerate concurrent add and read.
         */
        final List<JSONObject> frames = new CopyOnWriteArrayList<>();
        final WebSocket ws;

        /**
         * Joins by sending a join frame straight after opening the socket, because OkHttp queues
         * sends until the connection is open. The token comes from the server's record for uid,
         * and the room number doubles as the stream name.
         */
        Member(String uid, String room) {
            ws = new OkHttpClient().newWebSocket(new Request.Builder().url(App.getInstance().getSocketServer()).build(), this);
            JSONObject join = new JSONObject();
            join.put("_method_", "join");
            join.put("uid", uid);
            join.put("token", sServer.user(uid).getString("token"));
            join.put("roomnum", room);
            join.put("stream", room);
            ws.send(join.toJSONString());
            mMembers.add(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Only the "msg" object of each incoming frame is kept.
            frames.add(JSON.parseObject(text).getJSONObject("msg"));
        }

        /**
         * Compares as strings, so an int and its text match alike: saw("shangji", "action", 3) is
         * true for a frame whose action is 3 or "3", since String.valueOf(3) and fastjson's
         * getString both give "3".
         */
        boolean saw(String method, String key, Object value) {
            for (JSONObject f : frames) {
                if (method.equals(f.getString("_method_")) && String.valueOf(value).equals(f.getString(key))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Builds a frame with just the method and one field, which is all the messages these tests
         * send need.
         */
        void send(String method, String key, Object value) {
            JSONObject o = new JSONObject();
            o.put("_method_", method);
            o.put(key, value);
            ws.send(o.toJSONString());
        }
    }

    /** Opens the room as HomeFragment does, after the main screen has started. */
    private WaWaRoomActivity enter(String uid, String room) throws Exception {
        return enter(uid, room, null);
    }

    /**
     * setup() runs create, start, resume and visible. The first chat line is taken as the sign
     * that the room has finished joining chat, so callers can assert right away.
     */
    private WaWaRoomActivity enter(String uid, String room, String sideStream) throws Exception {
        mRooms.add(Robolectric.buildActivity(WaWaRoomActivity.class, intent(uid, room, sideStream)).setup());
        // Returns the first room built in this test; each test here builds one room.
        WaWaRoomActivity a = mRooms.get(0).get();
        idleUntil(() -> chat(a).size() > 0);
        return a;
    }

    /**
     * Repeats the steps HomeFragment takes before opening a room: a logged-in user, the main
     * screen started, and the room's LiveBean fetched from the server.
     */
    private Intent intent(String uid, String room, String sideStream) throws Exception {
        login(uid);
        // today's bonus already taken: the main screen leaves the balance as other tests expect it
        sServer.user(uid).put("bonus_date", LocalDate.now().toString());
        open(MainActivity.class, null);
        // A one-element array lets the anonymous callback hand the bean back to this method.
        final LiveBean[] bean = new LiveBean[1];
        HttpUtil.checkLive(room, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                bean[0] = JSON.parseObject(info[0], LiveBean.class);
            }
        });
        // Waits for both the room lookup and the user info the main screen stores, since the room
        // reads that user info.
        idleUntil(() -> bean[0] != null && !SharedPreferencesUtil.getInstance().readUserInfo().isEmpty());
        // Any non-null sideStream overrides the bean's second stream address before it is put in
        // the intent.
        if (sideStream != null) {
            bean[0].setStream_two(sideStream);
        }
        Intent intent = new Intent(App.getInstance(), WaWaRoomActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(WaWaRoomActivity.LIVE_DATA, bean[0]);
        intent.putExtras(bundle);
        return intent;
    }

    private static List<String> chat(WaWaRoomActivity a) {
        return texts(a.findViewById(R.id.chat_list));
    }

    /**
     * Measuring and laying out at 1000 by 5000 makes the RecyclerView bind its rows. A row that is
     * a TextView gives its text; any other row gives "name|info" from its two child TextViews.
     */
    private static List<String> texts(View v) {
        RecyclerView rv = (RecyclerView) v;
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            list.add(c instanceof TextView ? ((TextView) c).getText().toString()
                    : ((TextView) c.findViewById(R.id.name)).getText() + "|" + ((TextView) c.findViewById(R.id.info)).getText());
        }
        return list;
    }

    private static String text(WaWaRoomActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int audience(WaWaRoomActivity a) {
        // Deletes everything from the first non-digit on, keeping the leading count: a label of
        // "5" followed by ren_living yields 5.
        return Integer.parseInt(text(a, R.id.num).replaceAll("\\D.*", ""));
    }

    private static UserAdapter users(WaWaRoomActivity a) {
        return (UserAdapter) ((RecyclerView) a.findViewById(R.id.user_list)).getAdapter();
    }

    private static void advance(long millis) {
        // Moves the main looper's clock forward, running every task posted with a delay up to that
        // point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void enterShowsAudiencePriceBalanceVideoMusicAndWelcome() throws Exception {
        // The other member joins room 3 and queues first, and its shangji echo confirms the place,
        // so the queue count seen on entering is at least 1.
        Member other = new Member("10003", "3");
        other.send("queue", "x", 0);
        idleUntil(() -> other.saw("shangji", "uid", "10003"));
        WaWaRoomActivity a = enter("10004", "3");
        LiveBean bean = a.getIntent().getParcelableExtra(WaWaRoomActivity.LIVE_DATA);
        // Waits until the user list holds this user and the other member has received a SendMsg
        // frame with msgtype 0.
        idleUntil(() -> users(a).containsUser("10004") && other.saw("SendMsg", "msgtype", "0"));
        int n = audience(a);
        assertTrue(n >= 2 && users(a).containsUser("10003"));
        assertEquals(n + WordUtil.getString(R.string.ren_living), text(a, R.id.num));
        // The avatar list shows at most three people even when more are present.
        assertEquals(Math.min(3, n), users(a).getItemCount());
        String queue = text(a, R.id.queue_count);
        // The queue label must be exactly cur_queue, a colon and the count's digits.
        assertEquals(WordUtil.getString(R.string.cur_queue) + ":" + queue.replaceAll("\\D", ""), queue);
        assertTrue(Integer.parseInt(queue.replaceAll("\\D", "")) >= 1);
        assertEquals(WordUtil.getString(R.string.this_time) + "：" + bean.getCoin(), text(a, R.id.fee));
        assertEquals(WordUtil.getString(R.string.last_coin) + "：" + sServer.coin("10004"), text(a, R.id.coin));
        // The welcome line shown first in the chat must equal the ct of a SystemNot frame the
        // other member received.
        assertTrue(other.saw("SystemNot", "ct", chat(a).get(0)));
        // both streams began: covers hidden; the camera switch shows the side view
        assertEquals(View.INVISIBLE, a.findViewById(R.id.cover1).getVisibility());
        a.findViewById(R.id.btn_camera).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_view_side).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.video_view_main).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.cover2).getVisibility());
        // Music on with the service bound should create exactly one player, which loops.
        assertEquals(1, mPlayers.size());
        assertTrue(mPlayers.get(0).isPlaying() && mPlayers.get(0).isLooping());
    }

    @Test
    public void sideStreamDownKeepsItsCoverAndMusicOffPlaysNothing() throws Exception {
        SharedPreferencesUtil.getInstance().saveBgmSwitch(false);
        WaWaRoomActivity a = enter("10004", "3", "");
        ImageView cover2 = a.findViewById(R.id.cover2);
        a.findViewById(R.id.btn_camera).performClick();
        assertEquals(View.VISIBLE, cover2.getVisibility());
        // With the side stream unavailable, its cover stays up and shows the load-failed image.
        assertEquals(R.mipmap.video_load_failed_2, shadowOf(cover2.getDrawable()).getCreatedFromResId());
        // Switching back to the main view hides the side cover and leaves the main cover hidden.
        a.findViewById(R.id.btn_camera).performClick();
        assertEquals(View.INVISIBLE, cover2.getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.cover1).getVisibility());
        // With music switched off, no MediaPlayer is created at all.
        assertTrue(mPlayers.isEmpty());
    }

    @Test
    public void chatPresenceAndBarrageReachEveryMember() throws Exception {
        WaWaRoomActivity a = enter("10001", "2");
        String me = sServer.user("10001").getString("user_nicename");
        String name = sServer.user("10002").getString("user_nicename");
        int n = audience(a);
        a.findViewById(R.id.btn_chat).performClick();
        idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("WaWaInputFragment") != null);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Sending with an empty input only toasts chat_empty; nothing goes out.
        d.findViewById(R.id.btn_send).performClick();
        assertEquals(WordUtil.getString(R.string.chat_empty), lastToast());

        // The other member joining must raise the audience count by one and show the enter-room
        // line.
        Member other = new Member("10002", "2");
        idleUntil(() -> users(a).containsUser("10002"));
        assertEquals(n + 1, audience(a));
        assertEquals(name + " 进入了房间", text(a, R.id.enter_room_anim));
        ((EditText) d.findViewById(R.id.input)).setText(" hello ");
        d.findViewById(R.id.btn_send).performClick();
        // The input " hello " arrives trimmed: the chat line is the sender's nickname, a
        // full-width colon and "hello", and the other member receives ct "hello".
        idleUntil(() -> chat(a).contains(me + "：hello") && other.saw("SendMsg", "ct", "hello"));
        // A successful send closes the input dialog.
        assertFalse(d.isShowing());
        other.send("SendMsg", "ct", "hi");
        idleUntil(() -> chat(a).contains(name + "：hi"));

        // the line slides in and leaves again
        final List<String> runs = new ArrayList<>();
        ((ViewGroup) a.findViewById(R.id.danmu_group)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                runs.add(((TextView) child).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                runs.add("gone");
            }
        });
        // A SendBarrage with action 1 must slide in a line of the sender's name plus
        // wawa_grab_success, which is then removed; the listener records both events in order.
        other.send("SendBarrage", "action", 1);
        idleUntil(() -> runs.size() == 2);
        assertEquals(name + WordUtil.getString(R.string.wawa_grab_success), runs.get(0));
        assertEquals("gone", runs.get(1));

        // Closing the member's socket must drop it from the user list and bring the count back to
        // n.
        other.ws.close(1000, null);
        idleUntil(() -> !users(a).containsUser("10002"));
        assertEquals(n, audience(a));
    }

    @Test
    public void leavingBeforeTheRoomAnswersJoinsNoChat() throws Exception {
        Member other = new Member("10001", "2");
        // Any SystemNot frame proves the other member is in room 2 before the second user arrives.
        idleUntil(() -> other.saw("SystemNot", "_method_", "SystemNot"));
        Intent intent = intent("10002", "2", null);
        // the stand-in answers Live.enterRoom only after back has closed the room
        synchronized (sServer) {
            mRooms.add(Robolectric.buildActivity(WaWaRoomActivity.class, intent).setup());
            mRooms.get(0).get().onBackPressed();
            // Advances 600 ms so the delayed steps after back can run while the room's enterRoom
            // reply is still held back.
            advance(600);
            assertTrue(mRooms.get(0).get().isFinishing());
        }
        // Once the block is left the server answers; a second of idling gives a late join the
        // chance to broadcast, and the other member must still see no SendMsg with msgtype 0.
        idleFor(1000);
        assertFalse(other.saw("SendMsg", "msgtype", "0"));
    }

    @Test
    public void roomInfoShowsRecentGrabsAndMastersInTwoTabs() throws Exception {
        WaWaRoomActivity a = enter("10002", "1");
        // The info fragment holds two child tabs: index 0 lists recent grabs and index 1 lists
        // masters.
        List<Fragment> tabs = a.getSupportFragmentManager().findFragmentById(R.id.info_replaced).getChildFragmentManager().getFragments();
        RecyclerView records = tabs.get(0).getView().findViewById(R.id.recyclerView);
        RecyclerView masters = tabs.get(1).getView().findViewById(R.id.recyclerView);
        idleUntil(() -> records.getAdapter() != null && masters.getAdapter() != null);
        // seed: 10003 caught here at 1714620600000
        assertTrue(texts(records).contains(sServer.user("10003").getString("user_nicename") + "|" + DateUtil.getDateString(1714620600000L)));
        // Only the recent-grabs tab starts visible; btn_da_ren swaps which tab is hidden once the
        // main looper runs the fragment transaction.
        assertTrue(tabs.get(1).isHidden());
        a.findViewById(R.id.btn_da_ren).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.get(0).isHidden() && !tabs.get(1).isHidden());
        View top = masters.getChildAt(0);
        String info = ((TextView) top.findViewById(R.id.info)).getText().toString();
        // The catch count is the digits of the top master's info text, which must read
        // grab_count_5, the count, then count.
        int count = Integer.parseInt(info.replaceAll("\\D", ""));
        assertTrue(count >= 2);
        assertEquals(WordUtil.getString(R.string.grab_count_5) + count + WordUtil.getString(R.string.count), info);
        ImageView level = top.findViewById(R.id.level);
        // The level badge must be the drawable IconUtil picks for that same count.
        assertEquals(IconUtil.getDaRenDrawable(count), shadowOf(level.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chargeOpensTheChargeScreenAndBackLeavesGivingUpTheQueuePlace() throws Exception {
        WaWaRoomActivity a = enter("10003", "1");
        Member other = new Member("10001", "1");
        a.findViewById(R.id.btn_charge).performClick();
        // The charge button must start ChargeActivity.
        nextStarted(ChargeActivity.class);

        ImageView main = a.findViewById(R.id.btn_main);
        // Pressing the main button queues this user; the icon switching to the cancel image shows
        // the queue place was taken.
        main.performClick();
        idleUntil(() -> shadowOf(main.getDrawable()).getCreatedFromResId() == R.mipmap.icon_wawa_yuyue_cancel);
        // Back shows a dialog and first gives up the queue place, which the other member sees as
        // shangji action 3, while the room is not yet finishing or disconnected.
        a.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the place is given up first, the socket closes 500 ms later
        idleUntil(() -> other.saw("shangji", "action", 3));
        assertFalse(other.saw("disconnect", "uid", "10003") || a.isFinishing());
        // Advancing 600 ms runs the delayed socket close, after which the room finishes, the
        // dialog goes down, the service connection is unbound and the music player reaches END.
        advance(600);
        idleUntil(a::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shadowOf(App.getInstance()).getUnboundServiceConnections().isEmpty());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mPlayers.get(0)).getState());
        idleUntil(() -> other.saw("disconnect", "uid", "10003"));
    }
}
