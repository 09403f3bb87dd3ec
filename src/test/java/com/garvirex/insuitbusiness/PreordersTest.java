/*
 * Drives the pre-order screen through Robolectric against the test backend's "preorders" state.
 * Incoming pre-orders appear as cards in the right list. Accepting one as asked moves it to the
 * left list with a countdown, while asking for extra time parks it in the top list until the
 * customer confirms. Running ones are notified and finished from a details dialog. Helpers find a
 * row by climbing from its text to a given root id, and each test checks both the screen and the
 * pre-order's fields in the backend; the last two bind adapters directly to check what a recycled
 * view keeps.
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

import com.garvirex.insuitbusiness.adapters.Adapter_LeftPreorders;
import com.garvirex.insuitbusiness.adapters.Adapter_RemovableItems_Preorders;
import com.garvirex.insuitbusiness.adapters.Adapter_RemovableItems_PreordersList;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test here runs on a 1280dp by 800dp landscape screen, so resources resolve for that
 * qualifier set.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
public class PreordersTest extends AppTest {

    /**
     * Set by openPreorders.
     */
    private MainActivity activity;

    /** The home screen, then the bottom bar's pre-order button; waits for the incoming list. */
    private void openPreorders() {
        signedIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity.findViewById(R.id.nav_preorderbtn));
        // P1001 in the incoming list marks the screen as loaded.
        waitFor("the incoming pre-orders", () -> findText(list(R.id.preorders_rightlist), "P1001") != null);
    }

    private View list(int id) {
        // Looks up any view of the activity by id; it returns null once the screen is gone, which
        // the back test relies on.
        return activity.findViewById(id);
    }

    /** The row of a list that shows the text, found from the text up to the row's root view. */
    private View row(int listId, String text, int rootId) {
        // Climbs from the view showing the text until its id equals rootId, giving the whole card
        // or row. The result is null when the text is absent.
        View view = findText(list(listId), text);
        while (view != null && view.getId() != rootId) {
            view = (View) view.getParent();
        }
        return view;
    }

    private TextView in(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    private JSONObject preorder(String nr) {
        // optJSONArray returns null when the state has no "preorders" key.
        return Backend.find(backend.state().optJSONArray("preorders"), "b_ordernr", nr);
    }

    private View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void theIncomingPreOrdersShowNumberTimeLinesFeeAndTotal() {
        openPreorders();
        View card = row(R.id.preorders_rightlist, "P1001", R.id.item_preorderlist_containerbg);
        // The card shows the pre-order's time as minutes.
        assertEquals("15 min", in(card, R.id.item_preorder_timer).getText().toString());
        assertNotNull(findText(card, "Margherita"));
        assertNotNull(findText(card, "8.50 eur"));
        assertNotNull(findText(card, "x2"));
        assertNotNull(findText(card, "Lemonade"));
        assertEquals("Transaction fees", in(card, R.id.item_preorder_trnhint).getText().toString());
        // 0.50 + 0.20 + 2 % of 23.40
        assertEquals("1.17 eur", in(card, R.id.item_preorder_trnfee).getText().toString());
        // The total adds the fee to the lines: 23.40 + 1.17 = 24.57. The fee itself is 0.50 + 0.20
        // + 0.468 = 1.168, shown rounded as 1.17.
        assertEquals("24.57 eur", in(card, R.id.item_preorder_total).getText().toString());
        // the running one and the one the customer accepted are not incoming
        assertNull(findText(list(R.id.preorders_rightlist), "P1003"));
        assertNull(findText(list(R.id.preorders_rightlist), "P1004"));
    }

    @Test
    public void acceptingAsAskedMovesItToTheRunningListWithItsCountdown() {
        openPreorders();
        // The done button opens a time dialog, and "as is" accepts the time the customer asked
        // for.
        tap(in(row(R.id.preorders_rightlist, "P1001", R.id.item_preorderlist_containerbg), R.id.item_preorder_donebtn));
        tap(dialogView(R.id.preordertime_asis));
        waitFor("the running row", () -> row(R.id.preorders_leftlist, "Table pre-order - P1001", R.id.item_preorderleft_container) != null);
        View running = row(R.id.preorders_leftlist, "Table pre-order - P1001", R.id.item_preorderleft_container);
        // Just started, the countdown reads "15 : 00" or "14 : ss", as minutes and seconds
        // separated by " : ".
        waitFor("the countdown", () -> in(running, R.id.item_preorderleft_timer).getText().toString().matches("1[45] : \\d\\d"));
        // The details line joins the time and the number of persons with a hyphen.
        assertEquals("To be ready in 15 min-2 persons", in(running, R.id.item_preorderleft_details).getText().toString());
        assertNull(findText(list(R.id.preorders_rightlist), "P1001"));
        assertEquals("running", preorder("P1001").optString("state"));
    }

    @Test
    public void extraTimeWaitsForTheCustomerAndAnAcceptedOneStartsWhenTapped() {
        openPreorders();
        tap(in(row(R.id.preorders_rightlist, "P1002", R.id.item_preorderlist_containerbg), R.id.item_preorder_donebtn));
        // Asking for 10 more minutes sets the state to extra_time and stores the new arrival time.
        tap(dialogView(R.id.preordertime_min10));
        waitFor("the waiting row", () -> row(R.id.preorders_toplist, "Take-away pre-order - P1002", R.id.item_preorderleft_container) != null);
        View waiting = row(R.id.preorders_toplist, "Take-away pre-order - P1002", R.id.item_preorderleft_container);
        assertEquals("Pending", in(waiting, R.id.item_preorderleft_timer).getText().toString());
        assertEquals("Waiting for the customer to confirm", in(waiting, R.id.item_preorderleft_details).getText().toString());
        assertEquals("extra_time", preorder("P1002").optString("state"));
        assertEquals("30", preorder("P1002").optString("arrival_time"));
        assertNull(findText(list(R.id.preorders_rightlist), "P1002"));

        // tapping one still waiting only says so
        tap(waiting);
        assertEquals("Waiting for the customer to confirm", ShadowToast.getTextOfLatestToast());
        assertEquals("extra_time", preorder("P1002").optString("state"));

        // P1003 was already accepted by the customer; it waits in the top list until tapped, then
        // moves to the running list.
        View accepted = row(R.id.preorders_toplist, "Take-away pre-order - P1003", R.id.item_preorderleft_container);
        assertEquals("Tap to start", in(accepted, R.id.item_preorderleft_details).getText().toString());
        tap(accepted);
        waitFor("the started row", () -> findText(list(R.id.preorders_leftlist), "Take-away pre-order - P1003") != null
                && findText(list(R.id.preorders_toplist), "Take-away pre-order - P1003") == null);
        assertEquals("running", preorder("P1003").optString("state"));
    }

    @Test
    public void decliningAfterTheConfirmationRemovesIt() {
        openPreorders();
        // Declining asks for confirmation first; only done changes the state.
        tap(in(row(R.id.preorders_rightlist, "P1001", R.id.item_preorderlist_containerbg), R.id.item_preorder_cancelbtn));
        assertEquals("Decline the pre-order?", ((TextView) dialogView(R.id.simpledialog_message)).getText().toString());
        tap(dialogView(R.id.simpledialog_donebtn));
        waitFor("the declined card to go", () -> findText(list(R.id.preorders_rightlist), "P1001") == null);
        assertEquals("declined", preorder("P1001").optString("state"));
        // the card that showed P1001's lines (x2) now shows P1002's single Diavola, without a quantity
        View next = row(R.id.preorders_rightlist, "P1002", R.id.item_preorderlist_containerbg);
        assertNotNull(findText(next, "Diavola"));
        assertNull(findText(next, "x2"));
    }

    @Test
    public void aRunningOneCountsDownThenNotifiesTheCustomerAndFinishes() throws Exception {
        // started_at is in seconds, one minute ago; with 30 minutes to be ready, the countdown
        // starts at 28 or 29 minutes.
        preorder("P1004").put("started_at", String.valueOf(System.currentTimeMillis() / 1000 - 60));
        openPreorders();
        waitFor("the running row", () -> row(R.id.preorders_leftlist, "Table pre-order - P1004", R.id.item_preorderleft_container) != null);
        View running = row(R.id.preorders_leftlist, "Table pre-order - P1004", R.id.item_preorderleft_container);
        TextView timer = in(running, R.id.item_preorderleft_timer);
        waitFor("the countdown", () -> timer.getText().toString().matches("2[89] : \\d\\d"));
        String before = timer.getText().toString();
        idleFor(3000);
        // The zero-padded "MM : SS" form makes string order match time order, so a smaller string
        // means time ran down.
        assertTrue(timer.getText().toString().compareTo(before) < 0);
        assertEquals("To be ready in 30 min-3 persons", in(running, R.id.item_preorderleft_details).getText().toString());

        tap(running);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Pre-order: P1004", ((TextView) details.findViewById(R.id.preorderdialog_title)).getText().toString());
        waitFor("the lines", () -> findText(details.findViewById(R.id.preorderdialog_list), "Cola") != null);
        assertNotNull(findText(details.findViewById(R.id.preorderdialog_list), "x3"));
        // Notifying stores "notified" as "1" and confirms it with a toast.
        tap(details.findViewById(R.id.preorderdialog_notifybtn));
        waitFor("the notified toast", () -> "The customer was notified".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", preorder("P1004").optString("notified"));

        // Finishing closes the dialog at once; the row goes and the state becomes finished once
        // the reply arrives.
        tap(details.findViewById(R.id.preorderdialog_finishbtn));
        assertFalse(details.isShowing());
        waitFor("the finished row to go", () -> findText(list(R.id.preorders_leftlist), "Table pre-order - P1004") == null);
        assertEquals("finished", preorder("P1004").optString("state"));
    }

    @Test
    public void theToggleShowsAndChangesThePauseFlag() {
        openPreorders();
        TextView pause = (TextView) list(R.id.preorders_pausebtn);
        waitFor("the pause flag", () -> "Pre-orders active".equals(pause.getText().toString()));
        tap(pause);
        waitFor("paused", () -> "Pre-orders paused".equals(pause.getText().toString()));
        // The toggle flips preorders_pause between "1" and "0", and the label follows each reply.
        assertEquals("1", backend.state().optString("preorders_pause"));
        tap(pause);
        waitFor("resumed", () -> "Pre-orders active".equals(pause.getText().toString()));
        assertEquals("0", backend.state().optString("preorders_pause"));
    }

    @Test
    public void backAndTheBottomBarLeaveTheScreen() {
        openPreorders();
        // Back removes the screen and sets UI_STATE to HOME.
        activity.onBackPressed();
        idle();
        assertNull(activity.findViewById(R.id.preorders_rightlist));
        assertEquals("HOME", MainActivity.UI_STATE);

        tap(activity.findViewById(R.id.nav_preorderbtn));
        waitFor("the screen again", () -> activity.findViewById(R.id.preorders_rightlist) != null);
        // The home button also leaves the screen and clears ispreorderactive.
        tap(activity.findViewById(R.id.nav_home));
        idle();
        assertNull(activity.findViewById(R.id.preorders_rightlist));
        assertFalse(MainActivity.ispreorderactive);
    }

    @Test
    public void feeRulesCashServiceFeeAndDefaultFees() throws Exception {
        // Empties P1001's fee rules so the defaults apply.
        preorder("P1001").put("garvirexPreorderFees", "");
        openPreorders();
        // one fee field missing: the defaults 0.30 + 0.13 + 1.3 % of 23.40 for all three
        View card = row(R.id.preorders_rightlist, "P1001", R.id.item_preorderlist_containerbg);
        assertEquals("0.73 eur", in(card, R.id.item_preorder_trnfee).getText().toString());
        // Default fee 0.30 + 0.13 + 0.3042 = 0.7342, shown as 0.73; total 23.40 + 0.73 = 24.13.
        assertEquals("24.13 eur", in(card, R.id.item_preorder_total).getText().toString());
        // cash: a flat service fee
        View cash = row(R.id.preorders_rightlist, "P1002", R.id.item_preorderlist_containerbg);
        assertEquals("Service fee", in(cash, R.id.item_preorder_trnhint).getText().toString());
        assertEquals("0.20 eur", in(cash, R.id.item_preorder_trnfee).getText().toString());
        // A cash pre-order shows a flat 0.20 as its service fee, on top of 10.00 of lines.
        assertEquals("10.20 eur", in(cash, R.id.item_preorder_total).getText().toString());
    }

    @Test
    public void aRefusedActionShowsAToastAndAnOverdueOneShowsZero() throws Exception {
        openPreorders();
        // the customer withdrew it meanwhile: accepting is refused
        preorder("P1001").put("state", "declined");
        tap(in(row(R.id.preorders_rightlist, "P1001", R.id.item_preorderlist_containerbg), R.id.item_preorder_donebtn));
        tap(dialogView(R.id.preordertime_asis));
        // The backend refuses the accept, the app shows a toast and the stored state stays
        // declined.
        waitFor("the refusal", () -> "Connection problem".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("declined", preorder("P1001").optString("state"));
        // past its time (the seed's P1004): the countdown shows zero
        waitFor("the overdue row", () -> row(R.id.preorders_leftlist, "Table pre-order - P1004", R.id.item_preorderleft_container) != null);
        View overdue = row(R.id.preorders_leftlist, "Table pre-order - P1004", R.id.item_preorderleft_container);
        // A countdown past its end shows zero rather than a negative time.
        waitFor("the countdown at zero", () -> "00 : 00".equals(in(overdue, R.id.item_preorderleft_timer).getText().toString()));
    }

    @Test
    public void aRecycledLineDropsTheOldQuantity() throws Exception {
        signedIn();
        // the running pre-order's details, and the card lines' list
        assertEquals("", reboundQuantity(lines -> new Adapter_RemovableItems_Preorders(GarvirexBusiness.getContext(), lines, null), R.id.preordedialogitem_itemdoubler));
        assertEquals("", reboundQuantity(lines -> new Adapter_RemovableItems_PreordersList(GarvirexBusiness.getContext(), lines, null), R.id.preordedialogitem_itemdoubler));
    }

    @Test
    public void aRecycledRunningRowDropsTheOldCountdown() throws Exception {
        signedIn();
        preorder("P1004").put("started_at", String.valueOf(System.currentTimeMillis() / 1000 - 60));
        ArrayList<JSONObject> rows = new ArrayList<>();
        // P1004 is running, so binding it starts a countdown in the holder's timer.
        rows.add(new JSONObject().put("b_ordernr", "P1004"));
        // not running (any more): no countdown comes for it
        rows.add(new JSONObject().put("b_ordernr", "P1001"));
        Adapter_LeftPreorders adapter = new Adapter_LeftPreorders(rows, null, null);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(GarvirexBusiness.getContext()), adapter.VIEW_ITEM);
        TextView timer = (TextView) holder.itemView.findViewById(R.id.item_preorderleft_timer);
        adapter.onBindViewHolder(holder, 0);
        waitFor("the countdown", () -> timer.getText().toString().matches("2[89] : \\d\\d"));
        // Rebinding the same holder to P1001, which is not running, must clear the timer; two
        // seconds later it is still empty, so the first row's countdown no longer writes to it.
        adapter.onBindViewHolder(holder, 1);
        idleFor(2000);
        assertEquals("", timer.getText().toString());
    }
}
