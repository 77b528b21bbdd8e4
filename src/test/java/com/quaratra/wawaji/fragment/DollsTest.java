/*
 * Checks the my-dolls screens against sServer: WaWaFragment's header and its save, send, received
 * and exchanged tabs, each a child fragment whose RecyclerView is filled in pages of ten. The last
 * argument of addDoll picks the state, as the tabs show: 0 saved, 1 sending, 2 received, 3
 * exchanged. Each test adds a doll in the state it needs, opens the screen, and waits until the
 * first page holds min(10, count) rows. It then clicks through the screen and compares sServer's
 * counts with the shown lists. The static helpers find fragments by exact class, force a layout to
 * reach rows, and answer the delete dialog.
 */
package com.quaratra.wawaji.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.quaratra.wawaji.AppTestBase;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.activity.MainActivity;
import com.quaratra.wawaji.activity.WaWaActivity;
import com.quaratra.wawaji.utils.LoginUtil;
import com.quaratra.wawaji.utils.WordUtil;

import org.junit.Test;

/** J16, J17, J19-J21: my dolls (header, tabs, the four lists) against the stand-in server. */
public class DollsTest extends AppTestBase {

    private static final String U = "10001";

    @Test
    public void headerAndTabsInTheMainScreen() throws Exception {
        // Ensures at least one saved doll, so that the save list's first page is not empty.
        sServer.addDoll(U, "3", 0);
        login(U);
        MainActivity main = open(MainActivity.class, null);
        main.performClick(2);
        WaWaFragment f = find(main.getSupportFragmentManager(), WaWaFragment.class);
        WaWaSaveFragmment save = find(f.getChildFragmentManager(), WaWaSaveFragmment.class);
        TextView sum = f.getView().findViewById(R.id.tv_grab_count_sum);
        // count() is -1 until an adapter exists, so the wait also covers the list not being loaded
        // yet.
        idleUntil(() -> sum.length() > 0 && count(save) == Math.min(10, sServer.dollCount(U, 0)));
        String nums = sServer.user(U).getString("count_win");
        assertEquals(sServer.user(U).getString("user_nicename"), text(f, R.id.name));
        assertEquals(WordUtil.getString(R.string.grab_count_5) + nums + WordUtil.getString(R.string.count_2), text(f, R.id.grab_count));
        String s = sum.getText().toString();
        assertEquals(WordUtil.getString(R.string.grab_count_6) + nums, s);
        Spanned sp = (Spanned) sum.getText();
        // The one color span must cover exactly the number after the full-width colon: it starts
        // one past the colon and runs to the end of the text.
        ForegroundColorSpan span = sp.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
        assertEquals(s.indexOf("：") + 1, sp.getSpanStart(span));
        assertEquals(s.length(), sp.getSpanEnd(span));

        // The send and save buttons swap which child fragment is hidden.
        click(f, R.id.btn_send);
        WaWaSendFragmment send = find(f.getChildFragmentManager(), WaWaSendFragmment.class);
        idleUntil(() -> !send.isHidden() && save.isHidden());
        click(f, R.id.btn_save);
        idleUntil(() -> send.isHidden() && !save.isHidden());
    }

    @Test
    public void savedDollIsCheckedAndExchanged() throws Exception {
        sServer.addDoll(U, "2", 0);
        WaWaSaveFragmment save = find(dolls(U).getChildFragmentManager(), WaWaSaveFragmment.class);
        idleUntil(() -> count(save) == Math.min(10, sServer.dollCount(U, 0)));
        // Checking the first row makes the checked-count label read its prefix followed by 1.
        row(save, 0, R.id.btn_check).performClick();
        assertEquals(WordUtil.getString(R.string.wawa_checked_count) + 1, text(save, R.id.checked_count));
        // The row's coin text ends, after the full-width colon, with the doll's value; the
        // exchange must add exactly that value to the server balance and move one doll into state
        // 3.
        String c = ((TextView) row(save, 0, R.id.coin)).getText().toString();
        int coin = sServer.coin(U), exchanged = sServer.dollCount(U, 3);
        click(save, R.id.btn_exchange);
        idleUntil(() -> WordUtil.getString(R.string.wawa_change_success).equals(lastToast()));
        assertEquals(coin + Integer.parseInt(c.substring(c.indexOf("：") + 1)), sServer.coin(U));
        assertEquals(exchanged + 1, sServer.dollCount(U, 3));
        // Once the list reloads after the exchange, the checked count falls back to zero.
        idleUntil(() -> text(save, R.id.checked_count).endsWith("0"));
    }

    @Test
    public void selectAllTogglesAndNothingCheckedIsRefused() throws Exception {
        // Two more saved dolls give n of at least two.
        sServer.addDoll(U, "1", 0);
        sServer.addDoll(U, "3", 0);
        WaWaSaveFragmment save = find(dolls(U).getChildFragmentManager(), WaWaSaveFragmment.class);
        idleUntil(() -> count(save) == Math.min(10, sServer.dollCount(U, 0)));
        int n = count(save);
        String pre = WordUtil.getString(R.string.wawa_checked_count);
        View all = save.getView().findViewById(R.id.btn_select_all);
        // Select-all from nothing checks all n rows; after one row is unchecked it checks all n
        // again; pressed with everything checked it clears the count to 0.
        all.performClick();
        assertEquals(pre + n, text(save, R.id.checked_count));
        row(save, 0, R.id.btn_check).performClick();
        assertEquals(pre + (n - 1), text(save, R.id.checked_count));
        all.performClick();
        assertEquals(pre + n, text(save, R.id.checked_count));
        all.performClick();
        assertEquals(pre + 0, text(save, R.id.checked_count));
        // Exchanging with nothing checked is refused at once with the choose-tip toast, so no wait
        // is needed.
        click(save, R.id.btn_exchange);
        assertEquals(WordUtil.getString(R.string.wawa_choose_tip), lastToast());
    }

    @Test
    public void sendingListShowsTheDollsOnTheirWay() throws Exception {
        sServer.addDoll(U, "3", 1);
        WaWaFragment f = dolls(U);
        click(f, R.id.btn_send);
        WaWaSendFragmment send = find(f.getChildFragmentManager(), WaWaSendFragmment.class);
        idleUntil(() -> count(send) == Math.min(10, sServer.dollCount(U, 1)));
        assertTrue(((TextView) row(send, 0, R.id.time)).getText().toString().startsWith(WordUtil.getString(R.string.wawa_send_time)));
        assertEquals(WordUtil.getString(R.string.wawa_sending), ((TextView) row(send, 0, R.id.tip)).getText().toString());
        // Rows in the sending list have no delete button.
        assertEquals(View.GONE, row(send, 0, R.id.btn_delete).getVisibility());
    }

    @Test
    public void receivedDollIsDeletedAfterConfirming() throws Exception {
        sServer.addDoll(U, "2", 2);
        int n = sServer.dollCount(U, 2);
        WaWaFragment f = dolls(U);
        click(f, R.id.btn_received);
        WaWaReceivedFragmment r = find(f.getChildFragmentManager(), WaWaReceivedFragmment.class);
        idleUntil(() -> count(r) == Math.min(10, n));
        row(r, 0, R.id.btn_delete).performClick();
        // The negative answer closes the dialog without deleting, so after the positive answer the
        // server has lost exactly one received doll.
        confirm(f, DialogInterface.BUTTON_NEGATIVE);
        row(r, 0, R.id.btn_delete).performClick();
        confirm(f, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> WordUtil.getString(R.string.delete_success).equals(lastToast()));
        assertEquals(n - 1, sServer.dollCount(U, 2));
        // The row is removed from the list in place, leaving min(10, n) - 1 rows.
        assertEquals(Math.min(10, n) - 1, count(r));
    }

    @Test
    public void exchangedListPagesToTheEndDeletesAndReshowsFromPageOne() throws Exception {
        // Adds at least twelve exchanged dolls and keeps adding while the total is a multiple of
        // ten, so the last page is short. For example, 18 existing dolls become 30 after twelve,
        // then 31.
        for (int i = 0; i < 12 || sServer.dollCount(U, 3) % 10 == 0; i++) {
            sServer.addDoll(U, "2", 3);
        }
        int n = sServer.dollCount(U, 3);
        WaWaChangeFragmment c = change(U);
        String noMore = WordUtil.getString(R.string.no_more_data);
        idleUntil(() -> count(c) == 10);
        // Each scroll to the bottom should load the next page; every wait also ends on the
        // no-more-data toast, so the last scroll does not hang.
        while (!noMore.equals(lastToast())) {
            int k = count(c);
            list(c).scrollBy(0, 100000);
            idleUntil(() -> count(c) > k || noMore.equals(lastToast()));
        }
        assertEquals(n, count(c));
        row(c, 0, R.id.btn_delete).performClick();
        confirm(c, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> count(c) == n - 1);
        assertEquals(n - 1, sServer.dollCount(U, 3));
        // Switching to save and back to change reloads the exchanged list from page one, so it
        // holds ten rows again rather than the n - 1 already scrolled in.
        click(c.getParentFragment(), R.id.btn_save);
        click(c.getParentFragment(), R.id.btn_change);
        idleUntil(() -> count(c) != n - 1);
        assertEquals(10, count(c));

        // User 10004's exchanged list checks the empty case: the no-data view must be visible
        // exactly when the server holds none for that user.
        WaWaChangeFragmment empty = change("10004");
        idleUntil(() -> empty.getView().findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(sServer.dollCount("10004", 3) == 0 ? View.VISIBLE : View.GONE,
                empty.getView().findViewById(R.id.no_data).getVisibility());
    }

    private static WaWaFragment dolls(String uid) {
        // Logs in with the token sServer holds for uid, then opens WaWaActivity and returns its
        // WaWaFragment.
        LoginUtil.login(uid, sServer.user(uid).getString("token"));
        return find(open(WaWaActivity.class, null).getSupportFragmentManager(), WaWaFragment.class);
    }

    private static WaWaChangeFragmment change(String uid) {
        WaWaFragment f = dolls(uid);
        click(f, R.id.btn_change);
        return find(f.getChildFragmentManager(), WaWaChangeFragmment.class);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment c : fm.getFragments()) {
            // Matches the exact class, so a subclass is never returned; when nothing matches, the
            // test fails with the type.
            if (c.getClass() == type) {
                return (T) c;
            }
        }
        throw new AssertionError(type);
    }

    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.recyclerView);
    }

    private static int count(Fragment f) {
        RecyclerView.Adapter a = list(f).getAdapter();
        // Returns -1 when there is no adapter, so "not loaded" differs from an empty list.
        return a == null ? -1 : a.getItemCount();
    }

    /** Lays the list out (scrolled to the row) and returns a view of that row. */
    private static View row(Fragment f, int position, int id) {
        RecyclerView rv = list(f);
        // After scrolling, a measure and layout at 480x800 create the holder for that position,
        // which findViewHolderForAdapterPosition needs; the flag ORed into the size builds an
        // exact measure spec.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.EXACTLY | 480, View.MeasureSpec.EXACTLY | 800);
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Answers the delete confirmation with the given button. */
    private static void confirm(Fragment f, int button) throws Exception {
        FragmentManager fm = f.getActivity().getSupportFragmentManager();
        // Waits for the dialog, presses the button, then waits for the dialog to close, so the
        // next step sees the result.
        idleUntil(() -> fm.findFragmentByTag("WaWaDeleteFragment") != null);
        ((AlertDialog) ((WaWaDeleteFragment) fm.findFragmentByTag("WaWaDeleteFragment")).getDialog()).getButton(button).performClick();
        idleUntil(() -> fm.findFragmentByTag("WaWaDeleteFragment") == null);
    }
}
