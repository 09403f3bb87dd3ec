/*
 * Robolectric tests that drive the take-away screen of MainActivity against the backend
 * replacement and then read what its in-memory state kept. openTakeAway builds the activity once
 * per test, passes the clock-in overlay and waits until the tabs and the order number have
 * arrived. Items are ordered, found and changed through inRow, which climbs from a shown text to
 * its RecyclerView row. checkOut needs at least one line in the order, because Proceed opens no
 * dialog on an empty order. The payment taps that follow must come after it.
 */
package com.garvirex.insuitbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TakeAwayTest extends AppTest {

    /**
     * Null until openTakeAway first runs; JUnit makes a new instance for each test method, so
     * every test builds its own activity, and a later openTakeAway in the same test only taps the
     * bottom bar.
     */
    private MainActivity home;

    /** The home screen past the clock-in overlay's Proceed, then the bottom bar's take-away button. */
    private void openTakeAway() {
        if (home == null) {
            signedIn();
            home = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView proceed = home.findViewById(R.id.clockin_proceedbtn);
            // Proceed stays disabled until the clocked-in waiters are loaded, so tapping earlier
            // would leave the overlay up.
            waitFor("the clocked-in waiters", proceed::isEnabled);
            tap(proceed);
        }
        tap(home.findViewById(R.id.nav_takeaway));
        // The order number is compared with the backend's current last_order_nr, so the wait ends
        // only once the number for this opening has arrived; this is why a second opening in one
        // test reads TA102.
        waitFor("the menu tabs and the order number", () -> screen() != null
                && ((TabLayout) home.findViewById(R.id.menu_pagertabs)).getTabCount() == 3
                && Fragment_TakeAway.order_uniqueid.equals("TA" + takeAway().optString("last_order_nr")));
    }

    private Fragment_TakeAway screen() {
        // Null once the screen has left the container, which the tests that leave it wait for.
        return (Fragment_TakeAway) home.getSupportFragmentManager().findFragmentById(R.id.m_fragmentcontainer);
    }

    private JSONObject takeAway() {
        return backend.state().optJSONObject("takeaway");
    }

    private View root() {
        return home.getWindow().getDecorView();
    }

    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is dismissed, so assertNull(dialog())
        // means no dialog is up.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** The view with the id in the list row showing the text (the row itself for id 0), once it shows. */
    private static View inRow(java.util.function.Supplier<View> root, String text, int id) {
        // The root is a Supplier, so it is read again on each poll; the dialog or list may not
        // exist when the wait starts.
        waitFor(text, () -> root.get() != null && findText(root.get(), text) != null);
        View view = findText(root.get(), text);
        // The text must sit inside a RecyclerView row; the loop stops at the row, which is the
        // RecyclerView's direct child.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        // Id 0 gives the row itself, so tapping it picks that entry, such as a waiter or a choice.
        return id == 0 ? view : view.findViewById(id);
    }

    private void order(String item) {
        tap(inRow(() -> home.findViewById(R.id.manual_mainpager), item, R.id.item_btn_order));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Proceed, the clocked-in waiter, Done: the lines are uploaded and the payment dialog shows. */
    private void checkOut() {
        tap(home.findViewById(R.id.manual_proceedbtn));
        tap(inRow(TakeAwayTest::dialog, "Lena Weber", 0));
        // The waiter dialog is expected to list Lena Weber but not Anna Rossi.
        assertNull(findText(dialog(), "Anna Rossi"));
        tap(dialog().findViewById(R.id.dialog_customizable_done));
        // The Proceed button's text turning into btn_done marks that the upload has finished.
        waitFor("the uploaded lines", () -> text(R.id.manual_proceedbtn).equals(home.getString(R.string.btn_done)));
    }

    @Test
    public void theBottomBarOpensTheScreenWithANewOrderNumberAndOneTabPerCategory() {
        openTakeAway();

        TabLayout tabs = home.findViewById(R.id.menu_pagertabs);
        assertEquals("Pizza", tabs.getTabAt(0).getText().toString());
        assertEquals("Drinks", tabs.getTabAt(1).getText().toString());
        assertEquals("Desserts", tabs.getTabAt(2).getText().toString());
        // The first opening in a test gets TA101.
        assertEquals("TA101", Fragment_TakeAway.order_uniqueid);
        assertEquals(home.getResources().getColor(R.color.light_red), ((TextView) home.findViewById(R.id.nav_takeaway)).getCurrentTextColor());
        assertEquals("8.50 eur", ((TextView) inRow(this::root, "Margherita", R.id.item_menu_itemprice)).getText().toString());
        // The total is empty, not "0.00 eur", before any item is ordered.
        assertEquals("", text(R.id.manual_price));
    }

    @Test
    public void itemsAreAddedRaisedCustomizedLoweredAndRemovedWithTheTotalKeptRight() {
        openTakeAway();
        order("Diavola");
        order("Diavola");
        assertEquals("x2", ((TextView) inRow(() -> home.findViewById(R.id.manual_oderlist), "Diavola", R.id.ordedialogiteme_itemdoubler)).getText().toString());
        // Two Diavola at 10.00 each give 20.00.
        assertEquals("20.00 eur", text(R.id.manual_price));

        // A customizable item as it is.
        order("Margherita");
        assertEquals("Margherita " + home.getString(R.string.txt_iscustomizable), ((TextView) dialog().findViewById(R.id.simpledialog_message)).getText().toString());
        tap(dialog().findViewById(R.id.simpledialog_donebtn));
        // Done on the "is customizable" dialog adds the plain Margherita: 20.00 + 8.50 = 28.50.
        assertEquals("28.50 eur", text(R.id.manual_price));

        // Customized: one size, two extras.
        order("Margherita");
        // Cancel on the same dialog opens the customization screen with its Size and Extras
        // groups.
        tap(dialog().findViewById(R.id.simpledialog_cancel));
        tap(inRow(this::root, "Size", 0));
        tap(inRow(TakeAwayTest::dialog, "Large", 0));
        tap(dialog().findViewById(R.id.dialog_customizable_done));
        tap(inRow(this::root, "Extras", 0));
        tap(inRow(TakeAwayTest::dialog, "Olives", 0));
        tap(inRow(TakeAwayTest::dialog, "Mushrooms", 0));
        tap(dialog().findViewById(R.id.dialog_customizable_done));
        tap(home.findViewById(R.id.customizable_orderbtn));
        View list = home.findViewById(R.id.manual_oderlist);
        // The line is found by the description text as the list shows it, trailing comma and space
        // included.
        assertNotNull(inRow(() -> list, "Size: Large, Extras: Olives, Mushrooms, ", 0));
        // 37.00 is 28.50 + 8.50, so here the customized Margherita counts the same as the plain
        // one.
        assertEquals("37.00 eur", text(R.id.manual_price));

        // Lowered, then removed.
        tap(inRow(() -> list, "Diavola", R.id.ordedialogiteme_xbtn));
        assertEquals("", ((TextView) inRow(() -> list, "Diavola", R.id.ordedialogiteme_itemdoubler)).getText().toString());
        tap(inRow(() -> list, "Tomato, mozzarella, basil", R.id.ordedialogiteme_xbtn));
        // Gives the removal time to reach the list before the check.
        idleFor(500);
        assertNull(findText(list, "Tomato, mozzarella, basil"));
        // Left are Diavola x1 and the customized Margherita: 10.00 + 8.50 = 18.50.
        assertEquals(2, Fragment_TakeAway.order_array.length());
        assertEquals("18.50 eur", text(R.id.manual_price));
    }

    @Test
    public void anItemWithoutPriceIsListedAndOrderedAtZero() throws Exception {
        // The seed's second item is Diavola; removing its it_price makes it free.
        backend.state().getJSONArray("items").getJSONObject(1).remove("it_price");
        openTakeAway();
        // The menu row shows ".00 eur" without a leading zero, while the order line below shows
        // "0.00 eur".
        assertEquals(".00 eur", ((TextView) inRow(this::root, "Diavola", R.id.item_menu_itemprice)).getText().toString());
        order("Diavola");
        assertEquals("0.00 eur", ((TextView) inRow(() -> home.findViewById(R.id.manual_oderlist), "Diavola", R.id.ordedialogiteme_itemprice)).getText().toString());
    }

    @Test
    public void checkingOutUploadsTheLinesThenCashPaysTheOrderAndHomeShows() throws Exception {
        openTakeAway();
        order("Diavola");
        order("Cola");
        order("Cola");
        checkOut();

        JSONObject stored = takeAway().getJSONArray("orders").getJSONObject(0);
        assertEquals("TA101", stored.getString("order_nr"));
        // The id of the waiter tapped in checkOut.
        assertEquals("3", stored.getString("w_id"));
        // The order is stored unpaid until the payment step.
        assertEquals("0", stored.getString("paid"));
        JSONArray lines = stored.getJSONArray("lines");
        assertEquals(2, lines.length());
        assertEquals("Diavola", lines.getJSONObject(0).getString("it_name"));
        assertEquals("Cola", lines.getJSONObject(1).getString("it_name"));
        // Both Colas are one line of quantity 2.
        assertEquals("2", lines.getJSONObject(1).getString("it_quantity"));

        tap(dialog().findViewById(R.id.payview_cashbtn));
        // The digits 2 and 0 enter the cash amount given before Done.
        tap(home.findViewById(R.id.cash_n2));
        tap(home.findViewById(R.id.cash_n0));
        tap(home.findViewById(R.id.cash_donebtn));
        tap(dialog().findViewById(R.id.simpledialog_donebtn));
        tap(home.findViewById(R.id.cash_donebtn));
        waitFor("the paid order", () -> "1".equals(stored.optString("paid")));
        waitFor("the screen to close", () -> screen() == null);
        idleFor(1000);

        // 10.00 for Diavola plus 5.00 for the two Colas.
        assertEquals("15.0", stored.getString("total"));
        // "0" marks cash; the card test below expects "1".
        assertEquals("0", stored.getString("card"));
        assertEquals(View.GONE, home.findViewById(R.id.navbar_container_helper).getVisibility());
        assertEquals(home.getResources().getColor(R.color.light_red), ((TextView) home.findViewById(R.id.nav_home)).getCurrentTextColor());
    }

    @Test
    public void theBackArrowAndBackLeaveTheScreen() {
        openTakeAway();
        order("Tiramisu");
        // Leaving with a line in the order does not keep it: the next opening starts a new order
        // number.
        tap(home.findViewById(R.id.menu_backbtn));
        idleFor(1000);
        assertNull(screen());
        assertEquals(View.GONE, home.findViewById(R.id.navbar_container_helper).getVisibility());

        openTakeAway();
        // The number rises even though the order of the first opening was never uploaded.
        assertEquals("TA102", Fragment_TakeAway.order_uniqueid);
        home.onBackPressed();
        idleFor(1000);
        assertNull(screen());
        assertEquals(home.getResources().getColor(R.color.light_red), ((TextView) home.findViewById(R.id.nav_home)).getCurrentTextColor());
    }

    @Test
    public void aCardPaymentClosesTheOrderWithTheCardMethod() throws Exception {
        openTakeAway();
        order("Tiramisu");
        checkOut();
        tap(dialog().findViewById(R.id.payview_crdbtn));
        tap(home.findViewById(R.id.card_donebtn));
        tap(dialog().findViewById(R.id.simpledialog_donebtn));
        JSONObject stored = takeAway().getJSONArray("orders").getJSONObject(0);
        waitFor("the paid order", () -> "1".equals(stored.optString("paid")));
        waitFor("the screen to close", () -> screen() == null);
        // Tiramisu alone costs 5.50.
        assertEquals("5.5", stored.getString("total"));
        assertEquals("1", stored.getString("card"));

        // Opened again, the order is empty and Proceed does nothing, also once its only line is removed.
        openTakeAway();
        // An empty order opens no dialog on Proceed.
        tap(home.findViewById(R.id.manual_proceedbtn));
        assertNull(dialog());
        order("Tiramisu");
        View list = home.findViewById(R.id.manual_oderlist);
        tap(inRow(() -> list, "Tiramisu", R.id.ordedialogiteme_xbtn));
        tap(home.findViewById(R.id.manual_proceedbtn));
        assertNull(dialog());

        // Done before a waiter is tapped keeps the dialog: the last order's waiter is not reused.
        order("Tiramisu");
        tap(home.findViewById(R.id.manual_proceedbtn));
        // Used only to wait until the waiter dialog lists its waiters; nothing is tapped.
        inRow(TakeAwayTest::dialog, "Lena Weber", 0);
        // With no waiter tapped, Done leaves the waiter dialog open, as the title check shows.
        tap(dialog().findViewById(R.id.dialog_customizable_done));
        assertEquals("Select Waiter", ((TextView) dialog().findViewById(R.id.dialog_customizable_title)).getText().toString());
    }

    private void customizeLemonade(String choice) {
        order("Lemonade");
        tap(dialog().findViewById(R.id.simpledialog_cancel));
        // A null choice skips the Ice dialog, so the lemonade is ordered with nothing chosen.
        if (choice != null) {
            tap(inRow(this::root, "Ice", 0));
            tap(inRow(TakeAwayTest::dialog, choice, 0));
            tap(dialog().findViewById(R.id.dialog_customizable_done));
        }
        // The order button is tapped only after the Ice group row is shown.
        waitFor("the Ice group", () -> findText(root(), "Ice") != null);
        tap(home.findViewById(R.id.customizable_orderbtn));
    }

    @Test
    public void equalChoicesMergeOtherChoicesStayApartAndNoChoiceOffersTheDefault() {
        openTakeAway();
        customizeLemonade(null);
        // Ordering with no choice asks about the default; Done there adds the "Home made" line.
        assertEquals(home.getString(R.string.txt_nocst), ((TextView) dialog().findViewById(R.id.simpledialog_title)).getText().toString());
        tap(dialog().findViewById(R.id.simpledialog_donebtn));
        View list = home.findViewById(R.id.manual_oderlist);
        assertNotNull(inRow(() -> list, "Home made", 0));
        tap(home.findViewById(R.id.manual_proceedbtn));
        assertEquals("Select Waiter", ((TextView) dialog().findViewById(R.id.dialog_customizable_title)).getText().toString());
        // Cancelling the waiter dialog keeps the order as it is.
        tap(dialog().findViewById(R.id.dialog_customizable_cancel));

        customizeLemonade("With ice");
        customizeLemonade("With ice");
        customizeLemonade("No ice");
        // Two equal "With ice" choices merge into one line of x2, while "No ice" stays a line of
        // its own.
        assertEquals("x2", ((TextView) inRow(() -> list, "Ice: With ice, ", R.id.ordedialogiteme_itemdoubler)).getText().toString());
        assertNotNull(inRow(() -> list, "Ice: No ice, ", 0));
        // 12.00 covers the four lemonades now listed.
        assertEquals("12.00 eur", text(R.id.manual_price));

        customizeLemonade(null);
        // A second order with no choice asks about the default again.
        assertEquals(home.getString(R.string.txt_nocst), ((TextView) dialog().findViewById(R.id.simpledialog_title)).getText().toString());
    }
}
