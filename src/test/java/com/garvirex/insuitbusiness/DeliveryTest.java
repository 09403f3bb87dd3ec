/*
 * Robolectric tests of MainActivity's deliveries screen against the backend replacement that
 * AppTest seeds before each test. Most tests sign in, open the screen, tap cards and dialogs, and
 * wait for the asynchronous replies. They then check both what the screen shows and the delivery
 * records in backend.state(). Two tests bind adapters directly to check that recycled holders keep
 * nothing from their previous row. The last test calls the backend's endpoints over HTTP to check
 * its state rules.
 */
package com.garvirex.insuitbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import backend.Backend;

import com.garvirex.insuitbusiness.adapters.Adapter_AcceptDeliveries;
import com.garvirex.insuitbusiness.adapters.Adapter_RemovableItems_Delivery;
import com.garvirex.insuitbusiness.adapters.Adapter_RemovableItems_PreordersList_Delivery;
import com.nex3z.togglebuttongroup.button.CircularToggle;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeliveryTest extends AppTest {

    /** The home screen, then the bottom bar's delivery button. */
    private MainActivity openDeliveries() {
        // The sign-in data is stored before the activity is built, so it is already there when
        // setup() runs the lifecycle.
        signedIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity.findViewById(R.id.nav_delivery));
        // The list fills only after the backend answers, so the test polls instead of asserting at
        // once.
        waitFor("the incoming deliveries", () -> list(activity, R.id.delivery_rightlist).getChildCount() > 0);
        return activity;
    }

    private static RecyclerView list(MainActivity activity, int id) {
        // Looked up on each call because the screen's views are replaced on navigation; after
        // leaving the screen this returns null.
        return (RecyclerView) activity.findViewById(id);
    }

    /** The card (or row) of the list that shows the text. */
    private static View row(MainActivity activity, int list, String text) {
        // Only attached children are searched, so null also means the row is gone, which the
        // waitFor conditions rely on.
        RecyclerView rv = list(activity, list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (findText(rv.getChildAt(i), text) != null) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static JSONObject delivery(String orderNr) {
        // Tests also put fields on the returned record to change what the backend serves next.
        return Backend.find(backend.state().optJSONArray("deliveries"), "b_ordernr", orderNr);
    }

    private static Dialog dialog() {
        // The most recently shown dialog; the assert fails the test if none was opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void theIncomingDeliveriesShowAddressTimeLinesFeesAndTotal() {
        MainActivity activity = openDeliveries();
        // The seed holds two pending deliveries and none accepted, so the accepted list on the
        // left is empty.
        assertEquals(2, list(activity, R.id.delivery_rightlist).getChildCount());
        assertEquals(0, list(activity, R.id.delivery_leftlist).getChildCount());

        View card = row(activity, R.id.delivery_rightlist, "Via Roma 12, Milano");
        assertEquals("25 min", text(card, R.id.item_delivery_timer));
        assertNotNull(findText(card, "Margherita"));
        assertNotNull(findText(card, "x2"));
        assertNotNull(findText(card, "8.50 eur"));
        assertNotNull(findText(card, "Cola"));
        // 0.50 + 0.13 + 1.5 % of 20.00
        assertEquals(activity.getString(R.string.txt_transactionfees), text(card, R.id.item_delivery_trnhint));
        // 1.5 % of 20.00 is 0.30, so the fee reads 0.50 + 0.13 + 0.30 = 0.93.
        assertEquals("0.93 eur", text(card, R.id.item_delivery_trnfee));
        // Lines of 20.00 plus the 0.93 fee.
        assertEquals("20.93 eur", text(card, R.id.item_delivery_total));

        // Paid in cash: the flat service fee.
        View cash = row(activity, R.id.delivery_rightlist, "Corso Como 5, Milano");
        assertEquals("0.20 eur", text(cash, R.id.item_delivery_trnfee));
        // 5.70 − 0.20 means the cash order's lines come to 5.50.
        assertEquals("5.70 eur", text(cash, R.id.item_delivery_total));
        assertEquals(View.GONE, activity.findViewById(R.id.delivery_empty).getVisibility());
    }

    @Test
    public void acceptingWithATimeMovesTheDeliveryToTheAcceptedListWithItsCountdown() {
        MainActivity activity = openDeliveries();
        tap(row(activity, R.id.delivery_rightlist, "Via Roma 12, Milano").findViewById(R.id.item_delivery_donebtn));
        Dialog dialog = dialog();
        // The dialog preselects the delivery's asked time, the same 25 that the card shows.
        assertEquals("25", ((CircularToggle) dialog.findViewById(R.id.deliverytime_asked)).getText().toString());
        tap(dialog.findViewById(R.id.min30));
        tap(dialog.findViewById(R.id.deliverytime_donebtn));

        // The accepted list shows the order number, so the row is looked up by D2001 instead of
        // the address.
        waitFor("the accepted row", () -> row(activity, R.id.delivery_leftlist, "D2001") != null);
        View left = row(activity, R.id.delivery_leftlist, "D2001");
        assertEquals("To be ready in 30 min", text(left, R.id.item_preorderleft_details));
        // Accepted for 30 minutes, so the first tick reads 29 minutes and some seconds.
        waitFor("the countdown", () -> text(left, R.id.item_preorderleft_timer).startsWith("29 : "));
        waitFor("the card to leave", () -> row(activity, R.id.delivery_rightlist, "Via Roma 12, Milano") == null);
        assertFalse(dialog.isShowing());
        assertEquals("accepted", delivery("D2001").optString("state"));
        // The chosen 30 is stored as arrival_time on the backend record.
        assertEquals("30", delivery("D2001").optString("arrival_time"));
    }

    @Test
    public void decliningAfterTheConfirmationRemovesTheDelivery() {
        MainActivity activity = openDeliveries();
        tap(row(activity, R.id.delivery_rightlist, "Corso Como 5, Milano").findViewById(R.id.item_delivery_cancelbtn));
        Dialog dialog = dialog();
        assertEquals(activity.getString(R.string.txt_declinedelivery), text(dialog.getWindow().getDecorView(), R.id.simpledialog_title));

        // Cancel keeps it.
        tap(dialog.findViewById(R.id.simpledialog_cancel));
        assertFalse(dialog.isShowing());
        // After the cancel, the backend record is still pending.
        assertEquals("pending", delivery("D2002").optString("state"));

        tap(row(activity, R.id.delivery_rightlist, "Corso Como 5, Milano").findViewById(R.id.item_delivery_cancelbtn));
        // The second tap opens a new dialog, so dialog() is asked again for it.
        tap(dialog().findViewById(R.id.simpledialog_donebtn));
        waitFor("the card to leave", () -> row(activity, R.id.delivery_rightlist, "Corso Como 5, Milano") == null);
        assertEquals("declined", delivery("D2002").optString("state"));
        // Only D2001 is left in the incoming list.
        assertEquals(1, list(activity, R.id.delivery_rightlist).getChildCount());
    }

    @Test
    public void anAcceptedDeliveryCountsDownAndItsDetailsFinishIt() throws Exception {
        // Accepted a minute ago for 25 minutes.
        delivery("D2001").put("state", "accepted").put("started_at", System.currentTimeMillis() - 60000);
        MainActivity activity = openDeliveries();
        waitFor("the accepted row", () -> row(activity, R.id.delivery_leftlist, "D2001") != null);
        View left = row(activity, R.id.delivery_leftlist, "D2001");
        // Accepted 60 s ago for 25 minutes leaves about 24:00, so the early ticks read 23 : 5x.
        waitFor("the countdown", () -> text(left, R.id.item_preorderleft_timer).startsWith("23 : 5"));
        String before = text(left, R.id.item_preorderleft_timer);
        idleFor(3000);
        // A string comparison is enough here because the minutes stay at 23 while the seconds
        // fall, for example 23 : 52 becoming 23 : 49.
        assertTrue(text(left, R.id.item_preorderleft_timer).compareTo(before) < 0);

        tap(left.findViewById(R.id.item_preorderleft_container));
        Dialog dialog = dialog();
        View details = dialog.getWindow().getDecorView();
        assertEquals("D2001 - Via Roma 12, Milano", text(details, R.id.itablebusy_title));
        // Lets the dialog's list bind before the test searches it for the lines.
        idle();
        assertNotNull(findText(details, "Margherita"));
        assertNotNull(findText(details, "x2"));
        tap(dialog.findViewById(R.id.itablebusy_donebtn));
        waitFor("the row to leave", () -> row(activity, R.id.delivery_leftlist, "D2001") == null);
        assertFalse(dialog.isShowing());
        assertEquals("finished", delivery("D2001").optString("state"));
    }

    @Test
    public void aRecycledLineDropsTheOldQuantity() throws Exception {
        signedIn();
        // an accepted delivery's details, and the incoming card's lines
        assertEquals("", reboundQuantity(lines -> new Adapter_RemovableItems_Delivery(GarvirexBusiness.getContext(), lines, null), R.id.preordedialogitem_itemdoubler));
        assertEquals("", reboundQuantity(lines -> new Adapter_RemovableItems_PreordersList_Delivery(GarvirexBusiness.getContext(), lines, null), R.id.preordedialogitems_itemdoubler));
    }

    @Test
    public void aRecycledAcceptedRowDropsTheOldCountdown() throws Exception {
        signedIn();
        delivery("D2001").put("state", "accepted").put("started_at", System.currentTimeMillis() - 60000);
        ArrayList<JSONObject> rows = new ArrayList<>();
        rows.add(new JSONObject().put("b_ordernr", "D2001"));
        // not accepted (any more): no countdown comes for it
        rows.add(new JSONObject().put("b_ordernr", "D2002"));
        // The adapter is built without its other two arguments because nothing in this test is
        // tapped.
        Adapter_AcceptDeliveries adapter = new Adapter_AcceptDeliveries(rows, null, null);
        Adapter_AcceptDeliveries.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(GarvirexBusiness.getContext()), 0);
        adapter.onBindViewHolder(holder, 0);
        // The countdown follows the accepted state put on D2001 above, hence 23 : 5x as in the
        // earlier test.
        waitFor("the countdown", () -> text(holder.itemView, R.id.item_preorderleft_timer).startsWith("23 : 5"));
        adapter.onBindViewHolder(holder, 1);
        // Two seconds give any tick left over from D2001's countdown time to write into the
        // rebound timer. An empty text shows those ticks stopped.
        idleFor(2000);
        assertEquals("", text(holder.itemView, R.id.item_preorderleft_timer));
    }

    @Test
    public void theToggleShowsAndChangesThePauseOfDeliveries() {
        MainActivity activity = openDeliveries();
        TextView toggle = (TextView) activity.findViewById(R.id.delivery_pausebtn);
        // The initial status comes from the backend, where the seed has delivery_paused "0".
        waitFor("the status", () -> toggle.getText().toString().equals(activity.getString(R.string.txt_deliveriesactive)));

        tap(toggle);
        waitFor("paused", () -> toggle.getText().toString().equals(activity.getString(R.string.txt_deliveriespaused)));
        // The backend stores a pause as "1" and active deliveries as "0".
        assertEquals("1", backend.state().optString("delivery_paused"));

        tap(toggle);
        waitFor("active", () -> toggle.getText().toString().equals(activity.getString(R.string.txt_deliveriesactive)));
        assertEquals("0", backend.state().optString("delivery_paused"));
    }

    @Test
    public void backAndTheBottomBarLeaveTheScreen() {
        MainActivity activity = openDeliveries();
        // The delivery badge in the bottom bar stays INVISIBLE while this screen is open, even
        // with pending deliveries.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nav_deliverybtnnotif).getVisibility());

        activity.onBackPressed();
        idle();
        // After back, the deliveries views are gone and the static UI_STATE reads "HOME".
        assertNull(activity.findViewById(R.id.delivery_rightlist));
        assertEquals("HOME", MainActivity.UI_STATE);

        tap(activity.findViewById(R.id.nav_delivery));
        // No wait is needed because the list view exists right after the tap, before any data
        // arrives.
        assertNotNull(activity.findViewById(R.id.delivery_rightlist));
        tap(activity.findViewById(R.id.nav_home));
        assertNull(activity.findViewById(R.id.delivery_rightlist));

        tap(activity.findViewById(R.id.nav_delivery));
        tap(activity.findViewById(R.id.nav_preorderbtn));
        assertNull(activity.findViewById(R.id.delivery_rightlist));
        // The preorder button replaces the container's fragment with Fragment_Preorders.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.m_fragmentcontainer) instanceof Fragment_Preorders);
    }

    @Test
    public void aRefusedActionKeepsTheDialogAndTellsTheUser() throws Exception {
        MainActivity activity = openDeliveries();
        tap(row(activity, R.id.delivery_rightlist, "Via Roma 12, Milano").findViewById(R.id.item_delivery_donebtn));
        // Meanwhile the customer's order was declined on another tablet.
        delivery("D2001").put("state", "declined");
        // The dialog was opened before the state changed, so the accept request it sends is
        // refused.
        Dialog dialog = dialog();
        tap(dialog.findViewById(R.id.deliverytime_donebtn));
        waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.txt_connectionproblem), ShadowToast.getTextOfLatestToast());
        // A refusal shows the connection-problem toast and leaves the dialog open; the record
        // stays declined.
        assertTrue(dialog.isShowing());
        assertEquals("declined", delivery("D2001").optString("state"));
    }

    @Test
    public void theBackendKeepsToTheDeliveryStates() throws Exception {
        // These checks bypass the app and send requests straight to the backend's endpoints.
        String pos = backend.url() + "appscripts/pos/";
        // Only accepted deliveries are finished or counted down; a time must be given.
        assertEquals("0", get(pos + "delivery/finishDelivery.php?finish_delivery=1&deliveryOrder_nr=D2001&user_id=51").optString("success"));
        assertEquals("false", get(pos + "delivery/getRemainingTime.php?orderNr=D2001").optString("response"));
        assertEquals("0", get(pos + "delivery/getDelivery.php?confirm_delivery=1&orderNr=D2001&timer=&user_id=51").optString("success"));
        // A finished delivery can no longer be declined; another company sees none.
        assertEquals("0", get(pos + "delivery/declineDelivery.php?decline_delivery=1&delivery_nr=D2000&user_id=50").optString("success"));
        assertEquals(0, get(pos + "delivery/getDelivery.php?delivery_bills=1&cp_id=2").getJSONArray("data").length());
        assertEquals("0", get(pos + "preOrders/pauseDelivery.php?pause=1&cp_id=2&getvalue=1").optString("success"));

        // Past its time the countdown is 0 : 0.
        delivery("D2001").put("state", "accepted").put("started_at", System.currentTimeMillis() - 26 * 60000);
        JSONObject time = get(pos + "delivery/getRemainingTime.php?orderNr=D2001");
        assertEquals("true", time.optString("response"));
        // Accepted 26 minutes ago for 25 means one minute past, which reads 0 and 0 rather than a
        // negative time.
        assertEquals("0", time.optString("m"));
        assertEquals("0", time.optString("s"));
    }

    private static JSONObject get(String url) throws Exception {
        // Reads the whole body as UTF-8 and parses it as one JSON object; try-with-resources
        // closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
