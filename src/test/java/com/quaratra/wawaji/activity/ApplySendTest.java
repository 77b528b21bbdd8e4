/*
 * Tests the ship-request screen from the saved-dolls list through payment of the postage, against
 * sServer. Helpers build the screen as the saved list would open it, fill the form, pick a city
 * through the picker dialog and choose a payment row in the ChargePostDialog; outcomes are read
 * from toasts, alerts, the activity's result and the server's coin and doll counts. ShadowDialog
 * is reset before each flow so the latest dialog is always one this flow showed.
 */
package com.quaratra.wawaji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaratra.wawaji.AppTestBase;
import com.quaratra.wawaji.R;
import com.quaratra.wawaji.bean.ChargeTypeBean;
import com.quaratra.wawaji.bean.WaWaBean;
import com.quaratra.wawaji.fragment.ChargePostDialog;
import com.quaratra.wawaji.utils.WordUtil;
import com.quaratra.wawaji.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** J18 Apply to ship: the form, the address picker and the postage, against the stand-ins. */
public class ApplySendTest extends AppTestBase {

    @Test
    public void checkedDollShippedWithTheBalance() throws Exception {
        sServer.addDoll("10001", "2", 0);
        login("10001");
        WaWaActivity w = open(WaWaActivity.class, null);
        // The saved list is the first child fragment of WaWaActivity's first fragment.
        Fragment save = w.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        RecyclerView rv = save.getView().findViewById(R.id.recyclerView);
        // Waits for the first page, which holds at most 10 rows: 13 saved dolls give 10 rows, 4
        // give 4.
        idleUntil(() -> rv.getAdapter().getItemCount() == Math.min(10, sServer.dollCount("10001", 0)));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_check).performClick();
        save.getView().findViewById(R.id.btn_apply_send).performClick();
        Intent intent = nextStarted(ApplySendActivity.class);
        ApplySendActivity a = filled(open(ApplySendActivity.class, intent));
        // Accepting the picker without changing it yields this address text.
        assertEquals("北京市北京市东城区", ((TextView) a.findViewById(R.id.address_info)).getText().toString());
        // Taken just before paying, so the checks below measure only this payment.
        int coin = sServer.coin("10001"), sending = sServer.dollCount("10001", 1);
        pay(a, 0);
        idleUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The doll count with status 1 grows by one and the balance drops, so shipping moved the
        // doll and charged postage from coins.
        assertEquals(sending + 1, sServer.dollCount("10001", 1));
        assertTrue(sServer.coin("10001") < coin);

        // Hands WaWaActivity the OK result the ship screen set; the saved list is then expected to
        // clear its checks, shown as the label followed by 0.
        shadowOf(w).receiveResult(intent, Activity.RESULT_OK, null);
        TextView checked = save.getView().findViewById(R.id.checked_count);
        idleUntil(() -> checked.getText().toString().equals(WordUtil.getString(R.string.wawa_checked_count) + 0));
    }

    @Test
    public void eachEmptyFieldHasItsToast() throws Exception {
        // The form is validated field by field in this order, and each fill reveals the next
        // field's toast; with one field still empty the postage picker never opens.
        ApplySendActivity a = apply("10001");
        payToast(a, R.string.please_input_receiver);
        type(a, R.id.edit_receiver, "张三");
        payToast(a, R.string.please_input_contactInfo);
        type(a, R.id.edit_contact_info, "13900000000");
        payToast(a, R.string.please_input_addressInfo);
        pickCity(a);
        payToast(a, R.string.please_input_addressDetail);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("ChargePostDialog"));
    }

    @Test
    public void unpaidAlipayAndWeChatOfferARetry() throws Exception {
        // Types 1 and 2 are the two non-balance methods; for type 2 the test opens the entry
        // activity the app started so its result reaches the screen.
        for (int type = 1; type <= 2; type++) {
            ApplySendActivity a = filled(apply("10001"));
            int saved = sServer.dollCount("10001", 0);
            pay(a, type);
            if (type == 2) {
                open(WXPayEntryActivity.class, nextStarted(WXPayEntryActivity.class));
            }
            assertEquals(WordUtil.getString(R.string.post_fee_pay_failed), alert());
            assertFalse(a.isFinishing());
            // A failed payment leaves the doll in the saved list.
            assertEquals(saved, sServer.dollCount("10001", 0));
        }
    }

    @Test
    public void shortBalanceShowsTheServerMessageAndRetryAsksAgain() throws Exception {
        int coin = sServer.coin("10002");
        // A zero balance makes the balance payment fail; the finally block puts the coins back for
        // later tests on this user.
        sServer.setCoin("10002", 0);
        try {
            ApplySendActivity a = filled(apply("10002"));
            pay(a, 0);
            assertEquals("余额不足，请选择其他方式支付邮费", alert());
            assertFalse(a.isFinishing());
            // Confirming the alert is expected to reopen the payment picker.
            ok();
            idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("ChargePostDialog") != null);
        } finally {
            sServer.setCoin("10002", coin);
        }
    }

    /** The screen as the saved list opens it, for one new deposited doll. */
    private static ApplySendActivity apply(String uid) {
        login(uid);
        ArrayList<WaWaBean> list = new ArrayList<>();
        list.add(new WaWaBean());
        // The doll is added on the server first, so the id sent is one the server knows.
        list.get(0).setId(sServer.addDoll(uid, "1", 0));
        ShadowDialog.reset();
        return open(ApplySendActivity.class, new Intent().putParcelableArrayListExtra(ApplySendActivity.GOODS_LIST, list));
    }

    private static ApplySendActivity filled(ApplySendActivity a) throws Exception {
        type(a, R.id.edit_receiver, "李四");
        type(a, R.id.edit_contact_info, "13900000001");
        pickCity(a);
        type(a, R.id.edit_address_detail, "人民路2号");
        return a;
    }

    /**
     * The toast is read right after the click with no idling, so the check must run synchronously
     * in the click.
     */
    private static void payToast(Activity a, int tip) {
        a.findViewById(R.id.btn_pay).performClick();
        assertEquals(WordUtil.getString(tip), lastToast());
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void pickCity(ApplySendActivity a) throws Exception {
        a.findViewById(R.id.btn_choose_city).performClick();
        // Pressing OK accepts the picker's initial choice; the reset afterwards keeps that picker
        // from being seen as the next alert.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ok();
        idleUntil(() -> ((TextView) a.findViewById(R.id.address_info)).length() > 0);
        ShadowDialog.reset();
    }

    /** Pays through the method picker (0 balance, 1 Alipay, 2 WeChat). */
    private static void pay(ApplySendActivity a, int type) throws Exception {
        a.findViewById(R.id.btn_pay).performClick();
        idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("ChargePostDialog") != null);
        ListView lv = ((ChargePostDialog) a.getSupportFragmentManager().findFragmentByTag("ChargePostDialog"))
                .getDialog().findViewById(R.id.listView);
        // Clicks the row whose ChargeTypeBean id equals type, whatever its position in the list.
        for (int i = 0; i < lv.getCount(); i++) {
            if (((ChargeTypeBean) lv.getItemAtPosition(i)).getId() == type) {
                lv.performItemClick(null, i, i);
            }
        }
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Message of the alert the screen shows next. */
    private static String alert() throws Exception {
        // Waits for a showing AlertDialog, since other dialog kinds can be the latest one.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }
}
