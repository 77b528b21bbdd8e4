/*
 * Tests the main screen against sServer: tab switching and lazy loading, the daily login bonus
 * dialog, paging and checking rooms in the home list, and the rank list with its top-three grid
 * and mobai button. Lists and fragments are found through small helpers that scroll a RecyclerView
 * until a holder is bound, and settle waits for okhttp's dispatcher to drain so that chained
 * requests have answered before absences are asserted. The server's user and room records are
 * changed in place, and each test restores what later tests depend on.
 */
package com.quaratra.wawaji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.quaratra.wawaji.AppTestBase;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.adapter.OrderListAdaper;
import com.quaratra.wawaji.bean.LiveBean;
import com.quaratra.wawaji.bean.UserBean;
import com.quaratra.wawaji.event.MobaiEvent;
import com.quaratra.wawaji.fragment.HomeFragment;
import com.quaratra.wawaji.fragment.RankFragment;
import com.quaratra.wawaji.fragment.WaWaFragment;
import com.quaratra.wawaji.utils.WordUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;

/** J6-J9: the main screen's tabs, login bonus, room list and rank, against the stand-in server. */
public class MainScreenTest extends AppTestBase {

    /**
     * Set by onMobai once the event is posted; null until then.
     */
    private MobaiEvent mMobai;

    @Test
    public void tabsLoadWhenShownAndMyDollsBackReturnsHome() throws Exception {
        login("10001");
        MainActivity main = open(MainActivity.class, null);
        RecyclerView rooms = list(main, HomeFragment.class);
        idleUntil(() -> rooms.getAdapter().getItemCount() > 0);
        TextView reward = frag(main, RankFragment.class).getView().findViewById(R.id.reward);
        // Empty while the rank tab has not been shown, proving that the tab loads only when
        // selected.
        assertEquals("", reward.getText().toString());
        tab(main, 1);
        idleUntil(() -> reward.getText().length() > 0);
        assertTrue(frag(main, HomeFragment.class).isHidden());
        View dolls = frag(main, WaWaFragment.class).getView();
        TextView name = dolls.findViewById(R.id.name);
        tab(main, 2);
        idleUntil(() -> sServer.user("10001").getString("user_nicename").equals(name.getText().toString()));
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        // Walks tabs 5 down to 2; the fragment manager is expected to list the six tab fragments
        // in tab order, so only the one at the selected index is shown. For i = 3, index 3 is
        // visible and 0 to 2, 4 and 5 are hidden.
        for (int i = 5; i >= 2; i--) {
            tab(main, i);
            for (int k = 0; k < 6; k++) {
                assertEquals(k != i, tabs.get(k).isHidden());
            }
        }
        // The back button in the dolls tab selects the first bottom button and shows home again.
        dolls.findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup bottom = main.findViewById(R.id.bottom);
        assertEquals(bottom.getChildAt(0).getId(), bottom.getCheckedRadioButtonId());
        assertTrue(frag(main, WaWaFragment.class).isHidden());
        assertFalse(frag(main, HomeFragment.class).isHidden());
    }

    @Test
    public void loginBonusShowsOnceADayWithTheClaimedDays() throws Exception {
        JSONObject u = sServer.user("10004");
        int coin = sServer.coin("10004");
        login("10004");
        try {
            // A last bonus yesterday with 3 days claimed makes today day 4: day 3's coin is hidden
            // as already claimed, day 4's shows, and the server has already added that amount.
            u.put("bonus_date", LocalDate.now().minusDays(1).toString());
            u.put("bonus_days", 3);
            MainActivity main = open(MainActivity.class, null);
            idleUntil(() -> main.findViewById(R.id.day_4) != null);
            assertEquals(View.INVISIBLE, main.findViewById(R.id.day_3).findViewById(R.id.coin).getVisibility());
            TextView today = main.findViewById(R.id.day_4).findViewById(R.id.coin);
            assertEquals(View.VISIBLE, today.getVisibility());
            assertEquals(coin + Integer.parseInt(today.getText().toString()), sServer.coin("10004"));
            main.findViewById(R.id.btn_close).performClick();
            // Closing removes the dialog, so its day views are no longer found.
            assertNull(main.findViewById(R.id.day_1));

            MainActivity again = open(MainActivity.class, null);
            // Waits for the token check and the bonus request so that the missing dialog on a
            // second open the same day is not just a pending answer.
            settle();
            assertNull(again.findViewById(R.id.day_1));

            // Moved back to yesterday so the third open shows the dialog again, this time claimed
            // through btn_get.
            u.put("bonus_date", LocalDate.now().minusDays(1).toString());
            MainActivity third = open(MainActivity.class, null);
            idleUntil(() -> third.findViewById(R.id.btn_get) != null);
            third.findViewById(R.id.btn_get).performClick();
            assertNull(third.findViewById(R.id.day_1));
            assertEquals(WordUtil.getString(R.string.get_success), lastToast());
        } finally {
            sServer.setCoin("10004", coin);
        }
    }

    @Test
    public void roomsPageOnScrollAndATapChecksTheRoomFirst() throws Exception {
        Map<String, JSONObject> all = sServer.rooms();
        JSONObject closed = new JSONObject();
        synchronized (sServer) {
            // Keeps the last room whose room_status is not 1, to be tapped later.
            for (JSONObject r : all.values()) {
                if (r.getIntValue("room_status") != 1) {
                    closed = r;
                }
            }
            // Ten copies of room 1 with ids p0 to p9 make the list longer than one page.
            for (int i = 0; i < 10; i++) {
                JSONObject r = (JSONObject) all.get("1").clone();
                r.put("id", "p" + i);
                all.put("p" + i, r);
            }
        }
        try {
            login("10001");
            MainActivity main = open(MainActivity.class, null);
            RecyclerView rooms = list(main, HomeFragment.class);
            idleUntil(() -> rooms.getAdapter().getItemCount() > 0);
            // two flicks to the end while the server holds the next page: it is appended once
            synchronized (sServer) {
                // Holding sServer's lock across the scrolls keeps the next page pending while the
                // list is flicked to position 9, back to 0 and to 9 again, each followed by 5 s of
                // looper time.
                for (int p : new int[]{9, 0, 9}) {
                    rooms.smoothScrollToPosition(p);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                }
            }
            settle();
            // Every room once: no duplicate page and none missing.
            assertEquals(all.size(), rooms.getAdapter().getItemCount());

            item(rooms, 0).performClick();
            // The tapped first row starts the room screen with room 1's LiveBean.
            LiveBean bean = nextStarted(WaWaRoomActivity.class).getParcelableExtra(WaWaRoomActivity.LIVE_DATA);
            assertEquals("1", bean.getId());
            for (int i = 0; i < all.size(); i++) {
                // Finds the closed room by title; tapping it must toast instead of starting the
                // room.
                if (closed.getString("title").equals(text(rooms, i, R.id.title))) {
                    item(rooms, i).performClick();
                }
            }
            idleUntil(() -> "房间不存在或已关闭".equals(lastToast()));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            synchronized (sServer) {
                // Removes the copies even when an assert fails, so other tests see the original
                // room set.
                for (int i = 0; i < 10; i++) {
                    all.remove("p" + i);
                }
            }
        }
    }

    @Test
    public void rankShowsTopThreeAsSecondFirstThirdAndWorshipsOnce() throws Exception {
        List<String> ids = new ArrayList<>(Arrays.asList("10001", "10002", "10003", "10004"));
        // Descending by count_win, so ids[0] is the top player and ids[3] the lowest of the four.
        ids.sort((a, b) -> sServer.user(b).getIntValue("count_win") - sServer.user(a).getIntValue("count_win"));
        String top = ids.get(0);
        int worship = sServer.user(top).getIntValue("worship_nums");
        login(ids.get(3));
        RecyclerView rank = rank(open(MainActivity.class, null));
        // The grid shows the top three as second, first, third, so grid position 1 holds the top
        // player.
        String[] order = {ids.get(1), ids.get(0), ids.get(2)};
        for (int k = 0; k < 3; k++) {
            assertEquals(name(order[k]), text(grid(rank), k, R.id.tv_user_name));
        }
        // Rank-list position 3 holds the fourth player, the logged-in one.
        assertEquals("4", text(rank, 3, R.id.order));
        assertEquals(name(ids.get(3)), text(rank, 3, R.id.name));

        // Registered only for the tap; unregistered in finally so the shared EventBus keeps no
        // reference to this test.
        EventBus.getDefault().register(this);
        try {
            item(grid(rank), 1).findViewById(R.id.btn_mobai).performClick();
            idleUntil(() -> mMobai != null);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(top, mMobai.getUserBean().getId());
        assertEquals(worship + 1, sServer.user(top).getIntValue("worship_nums"));
        // For 5 earlier mobai the label is the mobaied_count text, a space, 6, a space and the
        // count text.
        String count = WordUtil.getString(R.string.mobaied_count) + " " + (worship + 1) + " " + WordUtil.getString(R.string.count);
        idleUntil(() -> count.equals(text(grid(rank), 1, R.id.tv_mobaied_num)));
        assertEquals(WordUtil.getString(R.string.has_mobai), text(grid(rank), 1, R.id.btn_mobai));
        // A second tap only toasts.
        item(grid(rank), 1).findViewById(R.id.btn_mobai).performClick();
        assertEquals(WordUtil.getString(R.string.has_mobai_2), lastToast());

        login(top);
        RecyclerView mine = rank(open(MainActivity.class, null));
        // As the top player, tapping one's own entry toasts, and the settled server count shows no
        // request was made.
        item(grid(mine), 1).findViewById(R.id.btn_mobai).performClick();
        assertEquals(WordUtil.getString(R.string.cannot_mobai_self), lastToast());
        settle();
        assertEquals(worship + 1, sServer.user(top).getIntValue("worship_nums"));
    }

    @Test
    public void rankAfterALonePlayerShowsSecondPlaceAgain() throws Exception {
        login("10001");
        RecyclerView rank = rank(open(MainActivity.class, null));
        OrderListAdaper adapter = (OrderListAdaper) rank.getAdapter();
        adapter.setList(users("10002"));
        // One player gives two grid items, and the second-place slot at position 0 is kept but
        // invisible.
        idleUntil(() -> grid(rank).getAdapter().getItemCount() == 2);
        assertEquals(View.INVISIBLE, item(grid(rank), 0).findViewById(R.id.rl_root).getVisibility());
        // With three players position 0 shows the second one passed in, 10001, and is visible
        // again.
        adapter.setList(users("10002", "10001", "10003"));
        idleUntil(() -> name("10001").equals(text(grid(rank), 0, R.id.tv_user_name)));
        assertEquals(View.VISIBLE, item(grid(rank), 0).findViewById(R.id.rl_root).getVisibility());

        // a first page of one player: the placeholder in front is reported as inserted too
        adapter.setList(new ArrayList<>());
        int[] inserted = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        adapter.insertList(users("10002"));
        // Equal counts mean no item of the new page went unreported to observers.
        assertEquals(adapter.getItemCount(), inserted[0]);
    }

    private static List<UserBean> users(String... ids) {
        List<UserBean> list = new ArrayList<>();
        for (String id : ids) {
            // A JSON round trip gives beans apart from the server's live records.
            list.add(JSON.parseObject(sServer.user(id).toJSONString(), UserBean.class));
        }
        return list;
    }

    @Subscribe
    public void onMobai(MobaiEvent e) {
        mMobai = e;
    }

    private static String name(String uid) {
        return sServer.user(uid).getString("user_nicename");
    }

    private static RecyclerView grid(RecyclerView rank) throws Exception {
        // The top-three grid is a RecyclerView inside rank-list item 0.
        return item(rank, 0).findViewById(R.id.recyclerView);
    }

    private static View item(RecyclerView list, int position) throws Exception {
        // Scrolls first so the holder gets bound, then waits for it.
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) throws Exception {
        return ((TextView) item(list, position).findViewById(id)).getText().toString();
    }

    private static RecyclerView rank(MainActivity main) throws Exception {
        tab(main, 1);
        RecyclerView rank = list(main, RankFragment.class);
        idleUntil(() -> rank.getAdapter().getItemCount() > 0);
        return rank;
    }

    /** Idles until no request is left, so chained requests (token check, then bonus) have answered. */
    private static void settle() throws Exception {
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        // Three rounds because idleUntil idles the looper before each check, which can deliver an
        // answer whose callback enqueues the next call; a later round then waits for that call
        // too.
        for (int i = 0; i < 3; i++) {
            idleUntil(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        }
    }

    private static void tab(MainActivity main, int index) {
        RadioGroup bottom = main.findViewById(R.id.bottom);
        bottom.getChildAt(index).performClick();
        // Idling runs the tab's fragment transaction before the caller looks at fragments.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T frag(MainActivity main, Class<T> type) {
        // First fragment of the given type, or null when none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static RecyclerView list(MainActivity main, Class<? extends Fragment> type) {
        return frag(main, type).getView().findViewById(R.id.recyclerView);
    }
}
