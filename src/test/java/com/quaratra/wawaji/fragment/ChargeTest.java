/*
 * Drives the charge tab of MainActivity and ChargeActivity against sServer. It reads the balance
 * head row and the rule rows, then places orders through the pay-method dialog, first with the
 * payment SDK set to unpaid and then to paid. An unpaid answer must leave the shown balance alone
 * even when the server's balance has moved. A paid answer must bring the success toast and the
 * credited balance. Every activity built here is kept in mStarted, so that @After can destroy it
 * and reset both paid flags.
 */
package com.quaratra.wawaji.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.*;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.quaratra.wawaji.App;
import com.quaratra.wawaji.AppTestBase;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.activity.ChargeActivity;
import com.quaratra.wawaji.activity.MainActivity;
import com.quaratra.wawaji.utils.WordUtil;
import com.quaratra.wawaji.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** J22 Charge: balance and rules; a rule and a method -> order -> billing stand-in, unpaid and paid. */
public class ChargeTest extends AppTestBase {

    private static final String UID = "10004";
    /**
     * Holds the controllers that start() builds; unpaid() destroys each one after every test.
     */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    /** Unpaid again, and no fragment of this test stays registered on the shared EventBus. */
    @After
    public void unpaid() {
        // Both SDK flags go back to unpaid, so orders in the next test fail by default.
        PayTask.setPaidForTest(false);
        WXAPIFactory.setPaidForTest(false);
        for (ActivityController<?> c : mStarted) {
            c.destroy();
        }
    }

    @Test
    public void tabShowsBalanceAndRulesAndAlipayCreditsOnlyWhenPaid() throws Exception {
        MainActivity main = main();
        int before = sServer.coin(UID);
        ListView list = tab(main);
        assertEquals(String.valueOf(before), coin(list));
        // One balance head row plus three rule rows gives four adapter items.
        assertEquals(1 + 3, list.getAdapter().getCount());
        // Position 1 is the first rule; its coin and money texts are joined to compare against one
        // expected string.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("60" + App.getInstance().getConfigBean().getName_coin() + " ¥6",
                text(row, R.id.coin) + " " + text(row, R.id.money));

        // With the server one coin higher, a balance refresh after the unpaid order would show
        // before+1 instead of before.
        sServer.setCoin(UID, before + 1); // a balance asked after an unpaid answer would show it
        order(main, list, 1, 0);
        // An unpaid answer gives no signal to wait for, so the test idles a fixed 300 ms before it
        // reads the head row.
        idleFor(300);
        assertEquals(String.valueOf(before), coin(list));

        PayTask.setPaidForTest(true);
        // the payment provider notifies the server before the app hears "paid" and asks the balance
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            okhttp3.Response r = chain.proceed(chain.request());
            if (chain.request().url().toString().contains("getAliOrder")) {
                sServer.payOrder(sServer.lastOrderId());
            }
            return r;
        }).build());
        order(main, list, 1, 0);
        idleUntil(() -> success().equals(lastToast()));
        // 61 is the 60 coins of rule 1 plus the extra coin added before the unpaid order.
        assertEquals(String.valueOf(before + 61), coin(list));
        // Restores the balance so that later tests reading coin(UID) start from the same value.
        sServer.setCoin(UID, before);
    }

    @Test
    public void chargeScreenTakesOnlyItsOwnPickAndWeChatCreditsWhenPaid() throws Exception {
        MainActivity main = main();
        int before = sServer.coin(UID);
        ListView tab = tab(main);
        // The tab gets a pick of its own that is then cancelled, so the test can show that
        // ChargeActivity's later picks are handled by ChargeActivity alone.
        shadowOf(tab).performItemClick(3);
        dialog(main).getDialog().findViewById(R.id.btn_cancel).performClick();
        ChargeActivity a = start(ChargeActivity.class);
        ListView list = a.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter() != null);

        // Rule 2 with method 1 (WeChat); with the flag unpaid, the result must change nothing.
        pick(a, list, 2, 1);
        sServer.setCoin(UID, before + 1);
        // nextStarted returns the intent ChargeActivity sent to WXPayEntryActivity; opening it
        // plays the SDK's return to the app.
        open(WXPayEntryActivity.class, nextStarted(WXPayEntryActivity.class));
        idleFor(300);
        // After an unpaid result, no further activity may be started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(String.valueOf(before), coin(list));

        WXAPIFactory.setPaidForTest(true);
        pick(a, list, 2, 1);
        Intent entry = nextStarted(WXPayEntryActivity.class);
        // The order is marked paid on the server before the entry screen reports back, matching
        // the order of events in the paid Alipay case.
        sServer.payOrder(sServer.lastOrderId());
        open(WXPayEntryActivity.class, entry);
        idleUntil(() -> success().equals(lastToast()));
        // 301 is the 300 coins that follow from rule 2 plus the extra coin; both the charge screen
        // and the tab must show it.
        assertEquals(before + 301 + " " + (before + 301), coin(list) + " " + coin(tab));
        sServer.setCoin(UID, before);
    }

    /** The main screen once its login bonus is booked, so the balance stays put. */
    private MainActivity main() throws Exception {
        login(UID);
        MainActivity main = start(MainActivity.class);
        // Waits until sServer has booked today as the user's bonus date, so the bonus is credited
        // before `before` is read and does not shift the balance during the test.
        idleUntil(() -> LocalDate.now().toString().equals(sServer.user(UID).getString("bonus_date")));
        return main;
    }

    private <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start and resume before it is handed back.
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        mStarted.add(c);
        return c.get();
    }

    private static ListView tab(MainActivity main) throws Exception {
        // Index 3 selects the charge tab; the loop keeps the last ChargeFragment found among the
        // manager's fragments.
        main.performClick(3);
        Fragment f = null;
        for (Fragment g : main.getSupportFragmentManager().getFragments()) {
            f = g instanceof ChargeFragment ? g : f;
        }
        ListView list = f.getView().findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static DialogFragment dialog(FragmentActivity a) throws Exception {
        // The pay-method dialog is a DialogFragment added under this tag, and it appears only
        // after the click is handled.
        idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("ChargeTypeFragment") != null);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ChargeTypeFragment");
    }

    /** Taps a rule row (0 is the balance head) and then a pay method (0 Alipay, 1 WeChat). */
    private static void pick(FragmentActivity a, ListView list, int rule, int method) throws Exception {
        shadowOf(list).performItemClick(rule);
        shadowOf((ListView) dialog(a).getDialog().findViewById(R.id.listView)).performItemClick(method);
    }

    /** Picks and waits until the server has made the order. */
    private static void order(FragmentActivity a, ListView list, int rule, int method) throws Exception {
        String last = sServer.lastOrderId();
        pick(a, list, rule, method);
        // The id read before picking lets the wait end only once a new order exists;
        // Objects.equals also copes with a null id when no order has been made yet.
        idleUntil(() -> !Objects.equals(last, sServer.lastOrderId()));
    }

    private static String success() {
        return WordUtil.getString(R.string.charge_success);
    }

    private static String coin(ListView list) {
        // Position 0 is the balance head; it is asked for with no view to reuse, so its text
        // reflects the adapter's current data.
        return text(list.getAdapter().getView(0, null, list), R.id.coin);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
