/*
 * Tests the web-backed screens and the user tab: ShopFragment and ShopActivity, WebActivity,
 * WebChooseImgActivity, and UserFragment's menu together with CustomerServiceActivity. The
 * WebViews here are Robolectric shadows that fetch nothing. page() pushes a history entry and
 * calls onPageFinished by hand, and links are followed through the client's
 * shouldOverrideUrlLoading. Every app page URL must carry the SESSION parameters. Back steps
 * through web history before it closes the screen, and on the shop tab the bottom bar and back
 * button switch with whether the first page is showing.
 */
package com.quaratra.wawaji.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.AppTestBase;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.activity.*;
import com.quaratra.wawaji.adapter.UserFunctionAdapter;
import com.quaratra.wawaji.bean.UserFunctionBean;
import com.quaratra.wawaji.utils.WordUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** J23 shop, J24 "me" (and J27 customer service from it), J25 web page, J26 feedback page. */
public class UserWebTest extends AppTestBase {

    /**
     * The query suffix every session-carrying URL for user 10001 must include.
     */
    private static final String SESSION = "&uid=10001&token=token10001";
    /**
     * A second page that walk() and the web tests follow, so back has an entry to return to.
     */
    private static final String INNER = "http://app.host.example/index.php?g=Appapi&m=detail&a=index";

    @Test
    public void shopTabCarriesTheSessionPicksACityAndHidesTheBarOnInnerPages() throws Exception {
        MainActivity main = main("10001");
        View root = frag(main, ShopFragment.class).getView(), bar = main.findViewById(R.id.bottom);
        View back = root.findViewById(R.id.btn_back);
        WebView w = web(root);
        // The shop fragment loads nothing until its tab is first shown.
        assertNull(shadowOf(w).getLastLoadedUrl()); // loads when first shown
        main.performClick(4);
        idleUntil(() -> shadowOf(w).getLastLoadedUrl() != null);
        String home = walk(w);
        // On an inner page the main bottom bar is hidden and the shop's back button is shown.
        assertEquals(View.GONE + " " + View.VISIBLE, bar.getVisibility() + " " + back.getVisibility());

        // Calls chooseCity from another thread, where JavaScript bridge calls arrive, and then
        // waits for the picker dialog to appear.
        Thread js = new Thread(((ShopFragment) shadowOf(w).getJavascriptInterface("android"))::chooseCity);
        js.start();
        js.join();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(2)).setValue(1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !picker.isShowing());
        assertEquals("javascript:androidChooseCity('北京市北京市西城区')", shadowOf(w).getLastLoadedUrl());

        // The first back returns the WebView to home; once home finishes loading, the bar shows
        // again and back hides; a second back with no history finishes MainActivity.
        back.performClick();
        assertEquals(home, w.getUrl());
        client(w).onPageFinished(w, home);
        assertEquals(View.VISIBLE + " " + View.INVISIBLE, bar.getVisibility() + " " + back.getVisibility());
        back.performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void shopScreenLoadsAtOnceAndBackWalksThePagesBeforeClosing() throws Exception {
        login("10001");
        ShopActivity a = open(ShopActivity.class, null);
        WebView w = web(a.findViewById(R.id.root));
        String home = walk(w);
        a.findViewById(R.id.btn_back).performClick();
        // Joining the URL and isFinishing checks both in one comparison.
        assertEquals(home + false, w.getUrl() + a.isFinishing());
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void meShowsTheHeaderAndEveryMenuIdOpensItsScreen() throws Exception {
        MainActivity main = main("10001");
        RecyclerView rv = me(main);
        // One header cell plus 12 menu cells.
        assertEquals(1 + 12, rv.getAdapter().getItemCount());
        View head = holder(rv, 0);
        JSONObject u = sServer.user("10001");
        assertEquals("ID:10001 " + u.get("count_win") + " " + u.get("score") + " " + u.get("coin"), text(head, R.id.id_value)
                + " " + text(head, R.id.grab_count) + " " + text(head, R.id.score) + " " + text(head, R.id.my_wawa_coin));

        // Expected screens for menu cells 1 to 11 in order; cell 12 must start nothing.
        Class<?>[] screens = {WaWaActivity.class, WebActivity.class, WebActivity.class, ChargeActivity.class,
                CustomerServiceActivity.class, WebChooseImgActivity.class, SettingActivity.class, WebActivity.class,
                WebActivity.class, ShopActivity.class, WebActivity.class};
        Intent[] started = new Intent[screens.length];
        for (int i = 0; i < screens.length; i++) {
            holder(rv, i + 1).performClick();
            started[i] = nextStarted(screens[i].asSubclass(Activity.class));
            String url = started[i].getStringExtra("url");
            // Screens given no url pass; web screens must get an app URL that carries the session.
            assertTrue(url, url == null || url.startsWith("https://app.host.example/index.php?g=Appapi&m=") && url.contains(SESSION));
        }
        holder(rv, 12).performClick();
        idleFor(100);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // a shorter menu: the padding cell, bound to a row that showed an entry, shows none
        List<UserFunctionBean> three = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            UserFunctionBean b = new UserFunctionBean();
            b.setId(id);
            b.setName("m" + id);
            three.add(b);
        }
        ((UserFunctionAdapter) rv.getAdapter()).setList(App.getInstance().getUserBean(), three);
        // The adapter now has the current user and only three entries, so position 4 lies past
        // them; its name must be empty and its icon null, not left over from the earlier binding.
        assertEquals("", text(holder(rv, 4), R.id.name));
        assertNull(((ImageView) holder(rv, 4).findViewById(R.id.icon)).getDrawable());

        // an expired session (code 700, no info) leaves the header as it was
        synchronized (sServer) {
            u.put("token", "expired");
        }
        try {
            // Leaving tab 5 and returning makes the user fragment ask for the user info again.
            main.performClick(0);
            main.performClick(5);
            idleFor(1000);
            assertEquals("ID:10001", text(holder(rv, 0), R.id.id_value));
        } finally {
            synchronized (sServer) {
                u.put("token", "token10001");
            }
        }

        // J27: the service contact comes from the config the main screen fetched
        CustomerServiceActivity service = open(CustomerServiceActivity.class, started[4]);
        assertEquals(service.getString(R.string.customer_service_info, "400-800-1234", "800012345", "clawshop_kefu"),
                text(service.getWindow().getDecorView(), R.id.content));
    }

    @Test
    public void headerShortensCountsAboveTenThousand() throws Exception {
        MainActivity main = main("10003");
        int before = sServer.coin("10003");
        RecyclerView rv = me(main);
        // 12345 / 10000 = 1.2345, shown as 1.23 with the wan unit; 123456789 / 100000000 =
        // 1.23456789, shown as 1.23 with the yi unit.
        String[][] cases = {{"12345", "1.23" + WordUtil.getString(R.string.wan)}, {"123456789", "1.23" + WordUtil.getString(R.string.yi)}};
        for (String[] c : cases) {
            sServer.setCoin("10003", Integer.parseInt(c[0]));
            main.performClick(0);
            main.performClick(5);
            // Each case re-enters tab 5 and waits until the header shows the shortened coin count.
            idleUntil(() -> c[1].equals(text(holder(rv, 0), R.id.my_wawa_coin)));
        }
        sServer.setCoin("10003", before);
    }

    @Test
    public void webPageTitlesItselfSharesToWeChatAndWalksBack() throws Exception {
        login("10001");
        String url = "https://app.host.example/index.php?g=Appapi&m=level&a=index" + SESSION;
        WebActivity a = open(WebActivity.class, new Intent().putExtra(WebActivity.URL, url));
        WebView w = web(a.findViewById(R.id.rootView));
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
        page(w, url);
        // Once the page has loaded, the activity's title follows the page's title.
        assertEquals(w.getTitle(), a.getTitle().toString());
        for (String share : new String[]{"share://wechat", "share://friends"}) {
            // Clearing toasts keeps the previous share's toast from ending this wait early.
            ShadowToast.reset();
            // Each share link is consumed, ends in the share-error toast, and loads no new URL.
            assertTrue(client(w).shouldOverrideUrlLoading(w, share));
            idleUntil(() -> WordUtil.getString(R.string.share_error).equals(lastToast()));
            assertEquals(url, shadowOf(w).getLastLoadedUrl());
        }
        // Following INNER and then going back twice must return to the first URL and then finish
        // the activity.
        client(w).shouldOverrideUrlLoading(w, INNER);
        page(w, INNER);
        a.onBackPressed();
        assertEquals(url + false, w.getUrl() + a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void feedbackFileInputHandsBackTheChosenImageOrNone() throws Exception {
        WebChooseImgActivity a = open(WebChooseImgActivity.class, new Intent().putExtra("url", INNER));
        WebView w = web(a.findViewById(R.id.rootView));
        assertEquals(INNER, shadowOf(w).getLastLoadedUrl());
        List<Uri[]> got = new ArrayList<>();
        Uri img = Uri.parse("content://media/external/images/media/7");
        for (Intent data : new Intent[]{new Intent().setData(img), null}) {
            // The chooser must accept the request and start an image GET_CONTENT for a result;
            // got::add collects what is handed back.
            assertTrue(shadowOf(w).getWebChromeClient().onShowFileChooser(w, got::add, null));
            Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT + " image/*", chooser.getAction() + " " + chooser.getType());
            // A chosen image comes back as a one-element array and a cancel as null, so the page's
            // callback is answered either way.
            shadowOf(a).receiveResult(chooser, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        }
        assertEquals(2, got.size());
        assertArrayEquals(new Uri[]{img}, got.get(0));
        assertNull(got.get(1));
    }

    /** The main screen once its login bonus is booked, so the balance stays put. */
    private static MainActivity main(String uid) throws Exception {
        login(uid);
        MainActivity main = open(MainActivity.class, null);
        // Waits until sServer has booked today's bonus for uid, so the balance stays put
        // afterwards.
        idleUntil(() -> LocalDate.now().toString().equals(sServer.user(uid).getString("bonus_date")));
        return main;
    }

    private static RecyclerView me(MainActivity main) throws Exception {
        main.performClick(5);
        idleUntil(() -> frag(main, UserFragment.class).getView() != null);
        // The user fragment's root view is itself the RecyclerView.
        RecyclerView rv = (RecyclerView) frag(main, UserFragment.class).getView();
        idleUntil(() -> rv.getAdapter() != null);
        return rv;
    }

    private static View holder(RecyclerView rv, int position) throws Exception {
        rv.scrollToPosition(position);
        // Scrolling alone does not bind the holder at once, so the helper waits for it.
        idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static <T extends Fragment> T frag(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static WebView web(View root) {
        // In these layouts the WebView is the root's second child.
        return (WebView) ((ViewGroup) root).getChildAt(1);
    }

    private static WebViewClient client(WebView w) {
        return shadowOf(w).getWebViewClient();
    }

    /** The first page carries the session; the page opens an inner one. Returns the first. */
    private static String walk(WebView w) {
        String home = shadowOf(w).getLastLoadedUrl();
        // The home URL must be https and end with the session suffix; after the INNER link, the
        // last loaded URL is INNER.
        assertTrue(home, home.startsWith("https://") && home.endsWith(SESSION));
        page(w, home);
        assertTrue(client(w).shouldOverrideUrlLoading(w, INNER));
        page(w, shadowOf(w).getLastLoadedUrl());
        return home;
    }

    /** The page has loaded, as the WebView reports it. */
    private static void page(WebView w, String url) {
        // Pushing the history entry lets getUrl and back navigation see the page before the client
        // hears that it finished.
        shadowOf(w).pushEntryToHistory(url);
        client(w).onPageFinished(w, url);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
