/*
 * Drives a table's manual order screen inside a real MainActivity under Robolectric, using the
 * stub backend's JSON state as the seed and as the place to check what was sent, removed or paid.
 * Each test opens a table through openTable, which gives the screen that table's stored manual
 * lines the way the home screen would. The test then taps menu rows, customization dialogs and
 * order rows, all found by their visible text. Sends and payments are checked by reading the
 * backend state once waitFor polls succeed. Taps made inside synchronized blocks on the backend
 * happen back to back before its answer comes.
 */
package com.garvirex.insuitbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A manual order at a table (Fragment_Manual) and its payment by card or cash. */
public class ManualOrderTest extends AppTest {

    /**
     * Built on the first openTable call and reused, so a test that opens a table twice reopens it
     * on the same activity and fragment manager.
     */
    private MainActivity home;
    /**
     * The screen from the latest openTable call; tests check isAdded on it to see that a send or
     * payment closed it.
     */
    private Fragment_Manual manual;

    /** A new app process starts with the screen's static order state empty. */
    @Before
    public void freshProcess() {
        // These statics are shared by every Fragment_Manual instance and survive from one test to
        // the next in this JVM, so without the reset an earlier test's order state would carry
        // into this one.
        Fragment_Manual.new_orders = 0;
        Fragment_Manual.canOrder = false;
        Fragment_Manual.shouldPay = false;
    }

    /** The home screen, then the table's manual order screen opened as MainActivity.getManualOrders opens it. */
    private void openTable(String tbId) throws Exception {
        // signedIn and the activity build run only on the first call; a second openTable in the
        // same test puts a fresh screen on the existing home screen.
        if (home == null) {
            signedIn();
            home = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // Collects the backend's lines for this table that are still in state manual; each is
        // copied through its JSON text so the screen gets objects separate from the backend's own.
        JSONArray stored = new JSONArray();
        JSONArray orders = backend.state().getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject line = orders.getJSONObject(i);
            if (line.optString("tb_id").equals(tbId) && line.optString("o_state").equals("manual")) {
                stored.put(new JSONObject(line.toString()));
            }
        }
        manual = new Fragment_Manual();
        Bundle bnd = new Bundle();
        // With no stored lines the argument is an empty string rather than an empty JSON array,
        // and wid and ordernr are left unset, as for table 1, whose order number the server then
        // supplies.
        bnd.putString("storedorders", stored.length() == 0 ? "" : stored.toString());
        bnd.putString("tbid", tbId);
        bnd.putString("tbname", "Table " + tbId);
        if (stored.length() > 0) {
            // Only the first stored line is read for the waiter and the order number.
            bnd.putString("wid", stored.optJSONObject(0).optString("w_id"));
            bnd.putString("ordernr", stored.optJSONObject(0).optString("o_unique_nr"));
        }
        bnd.putBoolean("takeaway", false);
        manual.setArguments(bnd);
        // Added to the back stack in the full-screen container, the same container that assertPaid
        // expects to be empty once the screen closes.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.m_fullscrecontainer, manual).addToBackStack(null).commit();
        // Tiramisu serves only as a sign that the menu pages have loaded and bound their rows.
        waitFor("the menu", () -> menuRow("Tiramisu") != null);
    }

    private View screen() {
        return home.findViewById(R.id.m_fullscrecontainer);
    }

    private String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    /** The list row (a direct child of a RecyclerView) that shows the text, or null. */
    private static View row(View list, String text) {
        // Climbs from the view holding the text to the ancestor whose parent is the RecyclerView,
        // which is that row's item view; null when the text is not found.
        View v = findText(list, text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private View menuRow(String name) {
        // Only rows currently bound by the pager's lists are found, so an item scrolled out of
        // view gives null until it is scrolled to.
        return row(screen().findViewById(R.id.manual_mainpager), name);
    }

    private View orderRow(String name) {
        return row(screen().findViewById(R.id.manual_oderlist), name);
    }

    private void order(String item) {
        // Waits until the row is bound, then taps that row's own order button.
        waitFor(item, () -> menuRow(item) != null);
        tap(menuRow(item).findViewById(R.id.item_menu_itemorderbtn));
    }

    private static Dialog dialog() {
        // The latest dialog shown by any code, so the helpers below act on whatever dialog the
        // last tap opened.
        return ShadowDialog.getLatestDialog();
    }

    private static void tapDialog(int id) {
        tap(dialog().findViewById(id));
    }

    /** Picks the named options of a customization group in the overlay, then Done. */
    private void choose(String group, String... options) {
        View overlay = screen().findViewById(R.id.customizable_mainlist);
        waitFor("the groups", () -> row(overlay, group) != null);
        // Tapping the group row opens a dialog with that group's options; the first option is
        // awaited as a sign the list is filled, so at least one option must be passed.
        tap(row(overlay, group));
        View list = dialog().findViewById(R.id.dialog_customizable_mainlist);
        waitFor("the options", () -> row(list, options[0]) != null);
        for (String option : options) {
            tap(row(list, option));
        }
        // Done only closes the group dialog; the caller still taps customizable_orderbtn to add
        // the line.
        tapDialog(R.id.dialog_customizable_done);
    }

    private void customize(String item) {
        order(item);
        // Cancel on the can-be-customized dialog opens the customization overlay, while its done
        // button adds the item as it is, as the first test shows.
        tapDialog(R.id.simpledialog_cancel);
    }

    private String lineOf(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Finds a backend order line by o_id; null when no line has it.
     */
    private JSONObject line(String oId) throws Exception {
        JSONArray orders = backend.state().getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).optString("o_id").equals(oId)) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void buildAnOrderWithPlainCustomizedAndDefaultItemsThenLowerAndRemoveLines() throws Exception {
        openTable("5");
        assertEquals("Table 5", text(R.id.payfrag_tbname));
        TabLayout tabs = (TabLayout) screen().findViewById(R.id.menu_pagertabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Drinks", tabs.getTabAt(1).getText().toString());
        assertEquals("8.50 eur", lineOf(menuRow("Margherita"), R.id.item_menu_itemprice));
        assertEquals(View.VISIBLE, menuRow("Margherita").findViewById(R.id.item_menu_itemcustomizable).getVisibility());
        // The thumbnail loads after its row, so it is polled for rather than asserted at once.
        waitFor("the picture", () -> ((ImageView) menuRow("Diavola").findViewById(R.id.item_menu_thumbnail)).getDrawable() != null);
        // The sent lines, two batches, and the total: 8.50 + 2 x 2.50 + 5.50.
        assertEquals("x2", lineOf(orderRow("Cola"), R.id.ordedialogiteme_itemdoubler));
        assertEquals(5, ((RecyclerView) screen().findViewById(R.id.manual_oderlist)).getAdapter().getItemCount());
        assertEquals("19.00 eur", text(R.id.manual_price));
        assertEquals("Pay", text(R.id.manual_proceedbtn));

        // Two taps on the same new item give one x2 line: 19.00 + 2 x 10.00 = 39.00. Any new line
        // turns the button from Pay to Order.
        order("Diavola");
        order("Diavola");
        assertEquals("x2", lineOf(orderRow("Diavola"), R.id.ordedialogiteme_itemdoubler));
        assertEquals("Order", text(R.id.manual_proceedbtn));
        assertEquals("39.00 eur", text(R.id.manual_price));

        // A customizable item ordered as it is, then customized: a single and a multiple choice.
        order("Margherita");
        // The first tap on a customizable item asks first; its done button adds the item
        // uncustomized, with its description as the line text.
        assertEquals("Margherita can be customized", ((TextView) dialog().findViewById(R.id.simpledialog_message)).getText().toString());
        tapDialog(R.id.simpledialog_donebtn);
        assertNotNull(orderRow("Tomato, mozzarella, basil"));
        customize("Margherita");
        choose("Size", "Small");
        choose("Extras", "Olives", "Mushrooms");
        tap(screen().findViewById(R.id.customizable_orderbtn));
        // The line text lists each group with its choices, each followed by a comma and space, the
        // last one included.
        assertNotNull(orderRow("Size: Small, Extras: Olives, Mushrooms, "));
        // The plain and the customized Margherita lines add 17.00 between them: 39.00 + 17.00 =
        // 56.00.
        assertEquals("56.00 eur", text(R.id.manual_price));

        // Nothing chosen: "Order default" adds the item with its description.
        customize("Lemonade");
        tap(screen().findViewById(R.id.customizable_orderbtn));
        // With no choices made, the order button asks before adding the default: 56.00 + 3.00 =
        // 59.00.
        assertEquals("Order default", ((TextView) dialog().findViewById(R.id.simpledialog_donebtn)).getText().toString());
        tapDialog(R.id.simpledialog_donebtn);
        assertNotNull(orderRow("Home made"));
        assertEquals("59.00 eur", text(R.id.manual_price));

        // A new line is lowered on the screen; a sent one only through removeOrder.php after its confirmation.
        tap(orderRow("Diavola").findViewById(R.id.ordedialogiteme_xbtn));
        // One Diavola fewer leaves an empty multiplier rather than x1, with no confirmation for a
        // new line: 59.00 - 10.00 = 49.00.
        assertEquals("", lineOf(orderRow("Diavola"), R.id.ordedialogiteme_itemdoubler));
        assertNotNull(orderRow("Tomato, mozzarella, basil"));
        assertEquals("49.00 eur", text(R.id.manual_price));
        tap(orderRow("Cola").findViewById(R.id.ordedialogiteme_xbtn));
        assertEquals("Remove Item", ((TextView) dialog().findViewById(R.id.simpledialog_title)).getText().toString());
        tapDialog(R.id.simpledialog_donebtn);
        waitFor("the removal", () -> lineOf(orderRow("Cola"), R.id.ordedialogiteme_itemdoubler).equals(""));
        assertEquals(1, line("502").getInt("it_quantity"));
        assertEquals("Item Removed", ShadowToast.getTextOfLatestToast());
        assertEquals("46.50 eur", text(R.id.manual_price));
    }

    @Test
    public void aFirstOrderIsSentWithAClockedInWaiterAndShowsAsSentWhenTheTableIsOpenedAgain() throws Exception {
        openTable("1");
        // The wait ends once the backend's first table holds order number 1001.
        waitFor("the order number", () -> "1001".equals(backend.state().optJSONArray("tables").optJSONObject(0).optString("t_order_nr")));
        // The only line added through "Order default" makes the order button active.
        customize("Lemonade");
        tap(screen().findViewById(R.id.customizable_orderbtn));
        tapDialog(R.id.simpledialog_donebtn);
        assertEquals("Order", text(R.id.manual_proceedbtn));

        tap(screen().findViewById(R.id.manual_proceedbtn));
        // Sending needs a waiter, and only waiters the backend has clocked in are listed, so Anna
        // Rossi is absent.
        assertEquals("Select Waiter", ((TextView) dialog().findViewById(R.id.dialog_customizable_title)).getText().toString());
        View waiters = dialog().findViewById(R.id.dialog_customizable_mainlist);
        waitFor("the clocked-in waiters", () -> row(waiters, "Lena Weber") != null);
        assertNull(row(waiters, "Anna Rossi"));
        tap(row(waiters, "Lena Weber"));
        tapDialog(R.id.dialog_customizable_done);
        // A successful send closes the screen, so isAdded turning false marks the end of the send.
        waitFor("the screen to close", () -> !manual.isAdded());

        JSONArray orders = backend.state().getJSONArray("orders");
        // The newly sent line is the last one appended to the backend's orders.
        JSONObject sent = orders.getJSONObject(orders.length() - 1);
        assertEquals("1", sent.getString("tb_id"));
        assertEquals("1001", sent.getString("o_unique_nr"));
        assertEquals("3", sent.getString("w_id"));
        assertEquals("Lemonade", sent.getString("it_name"));
        assertEquals("Home made", sent.getString("it_description"));
        assertEquals(1, sent.getInt("it_quantity"));
        // Pins the exact o_seen value on the line and the tb_status value on the table that the
        // send leaves behind.
        assertEquals("2", sent.getString("o_seen"));
        assertEquals("4", backend.state().getJSONArray("tables").getJSONObject(0).getString("tb_status"));

        // Reopened, the line comes back as a stored manual line, so it now counts as sent: the
        // button reads Pay and the total is 3.00.
        openTable("1");
        assertNotNull(orderRow("Home made"));
        assertEquals("Pay", text(R.id.manual_proceedbtn));
        assertEquals("3.00 eur", text(R.id.manual_price));
    }

    /** Table 5's order (19.00 eur), then Pay and the chosen method's tile. */
    private void payTable5(int method) throws Exception {
        openTable("5");
        // With only sent lines the proceed button reads Pay and opens the payment-method dialog;
        // method is the id of the card or cash tile in it.
        tap(screen().findViewById(R.id.manual_proceedbtn));
        assertEquals("Choose Your Payment Method", ((TextView) dialog().findViewById(R.id.pmdialog_title)).getText().toString());
        tapDialog(method);
    }

    private void assertPaid(String card) throws Exception {
        // optJSONArray stays null until the first payment is stored, which makes it the readiness
        // check.
        waitFor("the payment", () -> backend.state().optJSONArray("payments") != null);
        JSONObject payment = backend.state().getJSONArray("payments").getJSONObject(0);
        assertEquals("501", payment.getString("order_nr"));
        assertEquals("5", payment.getString("tb_id"));
        assertEquals("3", payment.getString("w_id"));
        // The total arrives in a number's string form, 19.0, not as the screen's 19.00.
        assertEquals("19.0", payment.getString("total"));
        assertEquals(card, payment.getString("card"));
        assertEquals("paid", line("503").getString("o_state"));
        assertEquals("0", backend.state().getJSONArray("tables").getJSONObject(4).getString("tb_status"));
        // The full-screen container is empty once the paid screen has closed back to the tables.
        waitFor("the table grid", () -> home.getSupportFragmentManager().findFragmentById(R.id.m_fullscrecontainer) == null);
    }

    @Test
    public void payByCard() throws Exception {
        payTable5(R.id.payview_crdbtn);
        assertEquals("19.00 eur", text(R.id.cardview_price));
        assertNotNull(findText(screen().findViewById(R.id.cardview_oderlist), "Size: Large, "));
        tap(screen().findViewById(R.id.card_donebtn));
        assertEquals("Card Payment", ((TextView) dialog().findViewById(R.id.simpledialog_title)).getText().toString());
        // Proceed again before the server answers asks nothing more.
        synchronized (backend) {
            tapDialog(R.id.simpledialog_donebtn);
            tap(screen().findViewById(R.id.card_donebtn));
            assertFalse(dialog().isShowing());
        }
        assertPaid("1");
    }

    private void key(String... keys) {
        for (String k : keys) {
            // Digits map to the id named cash_n plus the digit, looked up by name; "." and "<" go
            // to the point and eraser keys.
            tap(screen().findViewById(k.equals(".") ? R.id.cash_npoint : k.equals("<") ? R.id.cash_neraser
                    : home.getResources().getIdentifier("cash_n" + k, "id", home.getPackageName())));
        }
    }

    @Test
    public void payByCashRefusesLessThanTheTotalAndShowsTheChange() throws Exception {
        payTable5(R.id.payview_cashbtn);
        assertEquals("Total: 19.00", text(R.id.cash_currencyshower));
        assertEquals("eur", text(R.id.cash_cwshower));
        // 15 is below 19.00, so done only shows a toast and nothing reaches the backend.
        key("1", "5");
        tap(screen().findViewById(R.id.cash_donebtn));
        assertEquals("You cannot pay less than eur 19.00", ShadowToast.getTextOfLatestToast());
        assertNull(backend.state().optJSONArray("payments"));

        // Two erasures clear 15 before 20 is keyed; after confirming, 20 - 19.00 = 1.00 is shown
        // as change and the button becomes pay for the second step.
        key("<", "<", "2", "0");
        assertEquals("20", text(R.id.cash_wshower));
        tap(screen().findViewById(R.id.cash_donebtn));
        assertEquals("Cash Payment", ((TextView) dialog().findViewById(R.id.simpledialog_title)).getText().toString());
        tapDialog(R.id.simpledialog_donebtn);
        assertEquals("return:", text(R.id.cash_toreturnhint));
        assertEquals("eur 1.00", text(R.id.cash_toreturn));
        assertEquals("pay", text(R.id.cash_donebtn));
        tap(screen().findViewById(R.id.cash_donebtn));
        assertPaid("0");
    }

    @Test
    public void theSameItemAndChoicesMergeIntoOneLineMovedLastOthersGetTheirOwnAndTheTotalFollows() throws Exception {
        // Table 1 has no sent lines here; the stored line count is kept to prove at the end that
        // nothing was sent.
        openTable("1");
        int stored = backend.state().getJSONArray("orders").length();
        order("Cola");
        order("Tiramisu");
        // The second Cola merges into the first line and moves it after Tiramisu: child 1 is Cola
        // x2 at 5.00, and the total is 2 x 2.50 + 5.50 = 10.50.
        order("Cola");
        RecyclerView list = (RecyclerView) screen().findViewById(R.id.manual_oderlist);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Cola", lineOf(list.getChildAt(1), R.id.ordedialogiteme_itemname));
        assertEquals("x2", lineOf(list.getChildAt(1), R.id.ordedialogiteme_itemdoubler));
        assertEquals("5.00 eur", lineOf(list.getChildAt(1), R.id.ordedialogiteme_itemprice));
        assertEquals("10.50 eur", text(R.id.manual_price));

        // Two Small Margheritas merge into one x2 line, while Large differs in its choice and gets
        // its own: four lines, with 36.00 - 10.50 = 25.50 for the three.
        for (String size : new String[] {"Small", "Small", "Large"}) {
            customize("Margherita");
            choose("Size", size);
            tap(screen().findViewById(R.id.customizable_orderbtn));
        }
        assertEquals("x2", lineOf(orderRow("Size: Small, "), R.id.ordedialogiteme_itemdoubler));
        assertNotNull(orderRow("Size: Large, "));
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("36.00 eur", text(R.id.manual_price));

        // Without sent lines a line is lowered, then removed, on the screen only.
        tap(orderRow("Cola").findViewById(R.id.ordedialogiteme_xbtn));
        // The first x lowers Cola x2 to one and the second removes the line: 36.00 - 2 x 2.50 =
        // 31.00, with no backend call because nothing was sent.
        tap(orderRow("Cola").findViewById(R.id.ordedialogiteme_xbtn));
        assertNull(orderRow("Cola"));
        assertEquals("31.00 eur", text(R.id.manual_price));
        assertEquals(stored, backend.state().getJSONArray("orders").length());
    }

    @Test
    public void oneMoreOfASentItemGetsItsOwnLineAndOnlyItIsSent() throws Exception {
        openTable("5");
        // A new Cola does not merge with the sent Cola x2; it adds a sixth row, and the sent row
        // keeps its x2.
        order("Cola");
        assertEquals(6, ((RecyclerView) screen().findViewById(R.id.manual_oderlist)).getAdapter().getItemCount());
        assertEquals("x2", lineOf(orderRow("Cola"), R.id.ordedialogiteme_itemdoubler));

        // A send the server refuses keeps every line listed.
        backend.state().getJSONObject("company").put("cp_id", "2");
        // While cp_id is 2 the backend refuses the send and no line is dropped, so the same lines
        // go out once cp_id is back to 1.
        tap(screen().findViewById(R.id.manual_proceedbtn));
        waitFor("the refusal", () -> text(R.id.manual_proceedbtn).equals("Connection problem"));
        assertEquals(6, ((RecyclerView) screen().findViewById(R.id.manual_oderlist)).getAdapter().getItemCount());
        backend.state().getJSONObject("company").put("cp_id", "1");

        tap(screen().findViewById(R.id.manual_proceedbtn));
        waitFor("the screen to close", () -> !manual.isAdded());
        assertEquals(2, line("502").getInt("it_quantity"));
        int colas = 0;
        JSONArray orders = backend.state().getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            colas += o.optString("tb_id").equals("5") && o.optString("it_name").equals("Cola") ? o.getInt("it_quantity") : 0;
        }
        assertEquals(3, colas);
    }

    @Test
    public void cashWithoutAnAmountAsksForOneAndADecimalAmountGivesItsChange() throws Exception {
        payTable5(R.id.payview_cashbtn);
        // Done with nothing keyed asks for an amount.
        tap(screen().findViewById(R.id.cash_donebtn));
        assertEquals("Enter value", ShadowToast.getTextOfLatestToast());
        // A bare point, or two, is no amount either.
        key(".");
        tap(screen().findViewById(R.id.cash_donebtn));
        key(".");
        tap(screen().findViewById(R.id.cash_donebtn));
        // Three toasts in all: one for the empty amount and one for each of the two point-only
        // attempts.
        assertEquals(3, ShadowToast.shownToastCount());
        // One erasure, then 19.5: 19.5 - 19.00 leaves a change of .50, shown without a leading
        // zero, and no payment is stored before the second tap.
        key("<", "1", "9", ".", "5");
        tap(screen().findViewById(R.id.cash_donebtn));
        tapDialog(R.id.simpledialog_donebtn);
        assertEquals("eur .50", text(R.id.cash_toreturn));
        assertNull(backend.state().optJSONArray("payments"));

        // Pay, then back before the server answers: the payment still counts.
        synchronized (backend) {
            // Pay, then back, both before the answer; once the reply arrives the payment is
            // stored, and a second later table 5's order screen shows again.
            tap(screen().findViewById(R.id.cash_donebtn));
            tap(screen().findViewById(R.id.cash_backbtn));
        }
        waitFor("the payment", () -> backend.state().optJSONArray("payments") != null);
        idleFor(1000);
        assertEquals("Table 5", text(R.id.payfrag_tbname));
    }

    @Test
    public void aFailedCashPaymentSaysSoAndPayTappedTwiceBeforeTheAnswerPaysOnce() throws Exception {
        payTable5(R.id.payview_cashbtn);
        key("2", "0");
        tap(screen().findViewById(R.id.cash_donebtn));
        tapDialog(R.id.simpledialog_donebtn);
        // The server fails (HTTP 500) while the company is missing from its state.
        Object company = backend.state().remove("company");
        // With the company removed, pay fails; after the failure toast the company is put back so
        // the next attempt can succeed.
        tap(screen().findViewById(R.id.cash_donebtn));
        waitFor("the failure", () -> "Payment failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        backend.state().put("company", company);
        synchronized (backend) {
            // Two pay taps land before the answer; the final count checks that only one payment is
            // stored.
            tap(screen().findViewById(R.id.cash_donebtn));
            tap(screen().findViewById(R.id.cash_donebtn));
        }
        assertPaid("0");
        assertEquals(1, backend.state().getJSONArray("payments").length());
    }

    @Test
    public void aFailedCardPaymentSaysSoAndTheTableCanStillBePaidAlsoFromAScreenLeftBeforeTheAnswer() throws Exception {
        payTable5(R.id.payview_crdbtn);
        // The server fails (HTTP 500) while the company is missing from its state.
        Object company = backend.state().remove("company");
        // Done, then the confirmation, while the company is removed, so this attempt fails.
        tap(screen().findViewById(R.id.card_donebtn));
        tapDialog(R.id.simpledialog_donebtn);
        waitFor("the failure", () -> "Payment failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        backend.state().put("company", company);

        // Back from the card screen, then Pay and the card tile again, start the flow over on the
        // same order.
        tap(screen().findViewById(R.id.cardview_backbtn));
        tap(screen().findViewById(R.id.manual_proceedbtn));
        tapDialog(R.id.payview_crdbtn);
        tap(screen().findViewById(R.id.card_donebtn));
        synchronized (backend) {
            // The confirmation and back both land before the backend answers; the payment is still
            // recorded as a card payment.
            tapDialog(R.id.simpledialog_donebtn);
            tap(screen().findViewById(R.id.cardview_backbtn));
        }
        waitFor("the payment", () -> backend.state().optJSONArray("payments") != null);
        idleFor(1000);
        assertEquals("1", backend.state().getJSONArray("payments").getJSONObject(0).getString("card"));
    }

    @Test
    public void aRowWithoutPriceShowsNoneAndALineWithoutQuantityCountsOnce() throws Exception {
        // Fifteen extra drinks in menu 2 make its list long enough for rows to be recycled while
        // scrolling; their ids run from 11 to 115.
        JSONArray items = backend.state().getJSONArray("items");
        for (int i = 1; i <= 15; i++) {
            items.put(new JSONObject().put("it_id", "1" + i).put("menu_id", "2").put("it_name", "Juice " + i).put("it_desc", "Fresh")
                    .put("it_price", "4.00").put("img_url", "pictures/drink.png").put("it_customizable", "0"));
        }
        // Water has an empty price string.
        items.put(new JSONObject().put("it_id", "6").put("menu_id", "2").put("it_name", "Water")
                .put("it_desc", "Tap").put("it_price", "").put("img_url", "pictures/drink.png").put("it_customizable", "0"));
        // A stored manual line for table 1 with an empty it_quantity; the screen shows it at 3.00,
        // one unit.
        backend.state().getJSONArray("orders").put(new JSONObject().put("o_id", "504").put("tb_id", "1").put("o_unique_nr", "504").put("w_id", "3")
                .put("it_name", "Lemonade").put("it_description", "Home made").put("it_price", "3.00").put("it_quantity", "").put("o_seen", "2").put("o_state", "manual"));
        openTable("1");
        assertEquals("3.00 eur", lineOf(orderRow("Home made"), R.id.ordedialogiteme_itemprice));

        // Scrolled to the end of the drinks, Water takes a row that showed a price.
        RecyclerView drinks = (RecyclerView) menuRow("Cola").getParent();
        // Scrolls by 200 pixels at most 40 times, until Water's row is bound.
        for (int i = 0; i < 40 && menuRow("Water") == null; i++) {
            drinks.scrollBy(0, 200);
        }
        assertEquals("", lineOf(menuRow("Water"), R.id.item_menu_itemprice));

        // The second Water moves its line to the end, into the row that showed the juice.
        order("Water");
        // Water, Juice 15, Water: the merged Water x2 moves last, and 3.00 + 4.00 = 7.00 shows
        // that the priceless Water adds nothing.
        order("Juice 15");
        order("Water");
        assertEquals("x2", lineOf(orderRow("Tap"), R.id.ordedialogiteme_itemdoubler));
        assertEquals("", lineOf(orderRow("Tap"), R.id.ordedialogiteme_itemprice));
        assertEquals("7.00 eur", text(R.id.manual_price));
    }

    /** A table the server does not know: its order-number answer has no data. */
    @Test
    public void aTableUnknownToTheServerStillOpens() throws Exception {
        // The screen still opens with its title, even though the order-number answer carries no
        // data.
        openTable("9");
        assertEquals("Table 9", text(R.id.payfrag_tbname));
    }
}
