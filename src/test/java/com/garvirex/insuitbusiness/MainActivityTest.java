/*
 * Runs the tablet home screen in the configured 1280x800 landscape size. A MainActivity is created
 * after signedIn() against the fake backend, whose JSON state each test reads and edits. home()
 * waits for three clock-in rows and seven table tiles, and tables(), where most tests start, also
 * taps Proceed. The helpers find rows by their text, read a tile's caption and background
 * resource, open a tile's dialog, enter a PIN and look up orders and tables by id. Tests act only
 * through taps, then check both the views and the backend state the requests left.
 */
package com.garvirex.insuitbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: the clock-in overlay, the table grid, the dialogs of each table status, the bottom bar. */
@Config(qualifiers = "w1280dp-h800dp-land")
public class MainActivityTest extends AppTest {

    /** MainActivity after a sign-in, its clock-in list and its table grid loaded. */
    private MainActivity home() {
        // The sign-in comes before the activity is built; the two waits fix the fixture sizes the
        // tests rely on, three waiters and seven tables.
        signedIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the waiters", () -> list(activity, R.id.clockin_mainlist).getChildCount() == 3);
        waitFor("the tables", () -> list(activity, R.id.m_mainlist).getChildCount() == 7);
        return activity;
    }

    /** The home screen with the overlay lifted by Proceed. */
    private MainActivity tables() {
        MainActivity activity = home();
        tap(activity.findViewById(R.id.clockin_proceedbtn));
        idleFor(400);
        assertEquals(View.GONE, activity.findViewById(R.id.m_view_clockincontainer).getVisibility());
        return activity;
    }

    /**
     * Dialogs and the activity share no type that declares findViewById, so the root is taken as
     * Object and anything that is not a Dialog is cast to MainActivity, which throws
     * ClassCastException for other roots.
     */
    private static RecyclerView list(Object root, int id) {
        return (RecyclerView) (root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((MainActivity) root).findViewById(id));
    }

    /** The row of a list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Only attached children are scanned, so a row scrolled out of view is not found and null
        // is returned. When two rows show the text, the first child that findText matches wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View tile(MainActivity activity, String nr) {
        // Throws NullPointerException when no row shows nr, because row then returns null.
        return row(list(activity, R.id.m_mainlist), nr).findViewById(R.id.main_table);
    }

    private static String caption(MainActivity activity, String nr) {
        return ((TextView) tile(activity, nr).findViewById(R.id.main_tabledesc)).getText().toString();
    }

    private static int background(MainActivity activity, String nr) {
        // Resource ids are compared rather than colours: getCreatedFromResId gives the drawable id
        // the background came from, so the tests can assert against R.drawable constants.
        return shadowOf(tile(activity, nr).getBackground()).getCreatedFromResId();
    }

    /** Taps a tile and waits until its dialog has loaded. */
    private static Dialog open(MainActivity activity, String nr, String shown) {
        tap(tile(activity, nr));
        // The latest dialog is taken right after the tap, so the tap must show its dialog at once;
        // the wait covers only the loading of its content.
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(shown, () -> findText(dialog.getWindow().getDecorView(), shown) != null);
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static JSONObject order(String id) {
        // The tests treat a null result as an order deleted from the backend.
        return Backend.find(backend.state().optJSONArray("orders"), "o_id", id);
    }

    private static String status(String tbId) {
        return Backend.find(backend.state().optJSONArray("tables"), "tb_id", tbId).optString("tb_status");
    }

    private static void clock(MainActivity activity, String waiter, String pin) {
        // The row's button opens a PIN pad. Each digit is mapped at run time to the view named
        // clockinpad_n followed by that digit, so pin may hold only digits that have such a view.
        tap(row(list(activity, R.id.clockin_mainlist), waiter).findViewById(R.id.item_clockin_clockinbtn));
        Dialog pad = ShadowDialog.getLatestDialog();
        for (char digit : pin.toCharArray()) {
            tap(pad.findViewById(activity.getResources().getIdentifier("clockinpad_n" + digit, "id", activity.getPackageName())));
        }
        tap(pad.findViewById(R.id.clockindialog_donebtn));
        // Done closes the pad at once whatever the PIN; the outcome shows later through the button
        // text or a toast.
        assertFalse(pad.isShowing());
    }

    private static String button(MainActivity activity, String waiter) {
        return ((TextView) row(list(activity, R.id.clockin_mainlist), waiter).findViewById(R.id.item_clockin_clockinbtn)).getText().toString();
    }

    @Test
    public void theClockInOverlayClocksWaitersInAndOutWithTheirPinAndProceedLiftsIt() throws Exception {
        MainActivity activity = home();
        View proceed = activity.findViewById(R.id.clockin_proceedbtn);
        // At the start waiter 3 is clocked in and waiter 1 is not; the trailing space in the
        // clock-in label is part of the text the app shows.
        assertEquals("Clock out", button(activity, "Lena Weber"));
        assertEquals("Clock in ", button(activity, "Anna Rossi"));
        assertTrue(proceed.isEnabled());

        clock(activity, "Lena Weber", "3333");
        waitFor("Lena clocked out", () -> button(activity, "Lena Weber").equals("Clock in "));
        // With no waiter clocked in, Proceed is disabled until the next successful clock-in.
        assertFalse(proceed.isEnabled());

        // A wrong PIN: the code's message, and nothing changes.
        clock(activity, "Anna Rossi", "1112");
        waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.txt_wrongpassword), ShadowToast.getTextOfLatestToast());
        // The wrong PIN leaves waiter 1's status in the backend at 0.
        assertEquals("0", Backend.find(backend.state().getJSONArray("waiters"), "w_id", "1").optString("status"));

        clock(activity, "Anna Rossi", "1111");
        waitFor("Anna clocked in", () -> button(activity, "Anna Rossi").equals("Clock out"));
        assertEquals("1", Backend.find(backend.state().getJSONArray("waiters"), "w_id", "1").optString("status"));
        // Waiter 3 is still out, so clocking one waiter in does not toggle the others.
        assertEquals("0", Backend.find(backend.state().getJSONArray("waiters"), "w_id", "3").optString("status"));
        assertTrue(proceed.isEnabled());

        tap(proceed);
        idleFor(400);
        assertEquals(View.GONE, activity.findViewById(R.id.m_view_clockincontainer).getVisibility());
    }

    @Test
    public void theClockInPinTravelsInTheRequestBody() {
        MainActivity activity = home();
        // urlsOf collects the URLs requested while the block runs. changeStatus.php must be among
        // them, and the PIN parameter name must not appear in any.
        List<String> urls = urlsOf(() -> {
            clock(activity, "Anna Rossi", "1111");
            waitFor("Anna clocked in", () -> button(activity, "Anna Rossi").equals("Clock out"));
        });
        assertTrue(urls.toString(), urls.toString().contains("changeStatus.php"));
        assertFalse(urls.toString(), urls.toString().contains("w_pwd"));
    }

    @Test
    public void theGridIsPolledColouredByStatusWithBadgesAndAlertsOnANewRequest() throws Exception {
        MainActivity activity = tables();
        // The fixture tiles cover the statuses: 1 is free with no caption, 2 has new orders, 3 a
        // bill request, 4 is busy, 5 manual and 6 a pre-order, each with its own background
        // drawable.
        assertEquals("", caption(activity, "1"));
        assertEquals(R.drawable.bg_table_deactivated, background(activity, "1"));
        assertEquals(activity.getString(R.string.txt_neworderss), caption(activity, "2"));
        assertEquals(R.drawable.bg_table_red, background(activity, "2"));
        assertEquals(activity.getString(R.string.txt_billrequest), caption(activity, "3"));
        assertEquals(R.drawable.bg_table_blue, background(activity, "3"));
        assertEquals(R.drawable.bg_table_activated, background(activity, "4"));
        assertEquals(activity.getString(R.string.txt_manual), caption(activity, "5"));
        assertEquals(R.drawable.bg_table_purple, background(activity, "5"));
        assertEquals(activity.getString(R.string.txt_preorder), caption(activity, "6"));
        assertEquals(R.drawable.bg_table_green, background(activity, "6"));

        // Pending pre-orders and deliveries come in: the badges show their counts.
        backend.state().getJSONArray("preorders").put(new JSONObject().put("state", "pending"));
        backend.state().getJSONArray("deliveries").put(new JSONObject().put("state", "pending"));
        // The expected counts come from backend state rather than fixed numbers, so the check
        // holds however many pending entries the fixture already has.
        String preorders = String.valueOf(Backend.filter(backend.state().getJSONArray("preorders"), "state", "pending").length());
        String deliveries = String.valueOf(Backend.filter(backend.state().getJSONArray("deliveries"), "state", "pending").length());
        TextView preBadge = activity.findViewById(R.id.nav_preorderbtnnotif);
        TextView delBadge = activity.findViewById(R.id.nav_deliverybtnnotif);
        // Visibility and text are required together, so a badge shown with an older count does not
        // end the wait.
        waitFor("the badges", () -> preBadge.getVisibility() == View.VISIBLE && delBadge.getVisibility() == View.VISIBLE
                && preorders.equals(preBadge.getText().toString()) && deliveries.equals(delBadge.getText().toString()));
        assertEquals(preorders, preBadge.getText().toString());
        assertEquals(deliveries, delBadge.getText().toString());

        // A table freed elsewhere is redrawn without an alert; a new order at a table rings and vibrates.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        Backend.find(backend.state().getJSONArray("tables"), "tb_id", "4").put("tb_status", "0");
        waitFor("table 4 free", () -> background(activity, "4") == R.drawable.bg_table_deactivated);
        assertFalse(shadowOf(vibrator).isVibrating());
        Backend.find(backend.state().getJSONArray("tables"), "tb_id", "1").put("tb_status", "1");
        waitFor("table 1 with new orders", () -> caption(activity, "1").equals(activity.getString(R.string.txt_neworderss)));
        // The alert for a new order vibrates for 50 ms.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        // The media player sits in the private field mp and is read by reflection to check that
        // the alert sound plays; renaming that field breaks this test.
        java.lang.reflect.Field player = MainActivity.class.getDeclaredField("mp");
        player.setAccessible(true);
        assertTrue(((android.media.MediaPlayer) player.get(activity)).isPlaying());
    }

    @Test
    public void theGridIsPolledAgainAfterAFailedPoll() throws Exception {
        MainActivity activity = tables();
        JSONArray tables = backend.state().getJSONArray("tables");
        backend.state().put("tables", "down"); // the server fails the next polls
        // Each round advances the looper 1600 ms, sleeps 300 ms of real time so background
        // requests can finish, then runs what they posted; two rounds let repeated polls fail.
        for (int i = 0; i < 2; i++) {
            idleFor(1600);
            Thread.sleep(300);
            idle();
        }
        backend.state().put("tables", tables);
        // Table 4 changes only after the array is restored, so the test passes only if polling
        // resumed after the failures.
        Backend.find(tables, "tb_id", "4").put("tb_status", "0");
        waitFor("table 4 free", () -> background(activity, "4") == R.drawable.bg_table_deactivated);
    }

    @Test
    public void aTapWhileAListIsBeingUpdatedIsIgnored() throws Exception {
        MainActivity activity = tables();
        // After notifyDataSetChanged a RecyclerView reports no adapter position for its rows until
        // the next layout, and a tile tap in that window must open no dialog.
        list(activity, R.id.m_mainlist).getAdapter().notifyDataSetChanged();
        tap(tile(activity, "2"));
        assertNull(ShadowDialog.getLatestDialog());

        // Each row holds the table, the line text, the dialog's list id, the X id, the confirm id
        // and the order that must survive. The confirm is tapped while the list is invalidated, so
        // the remove must be ignored and the order stays in the backend.
        Object[][] dialogs = {{"3", "Diavola", R.id.itablebill_list, R.id.bill_xbtn, R.id.bill_donebtn, "31"},
                {"4", "Tiramisu", R.id.itablebusy_mainlist, R.id.ordedialogitem_xbtn, R.id.ordedialogitem_donebtn, "43"}};
        for (Object[] d : dialogs) {
            RecyclerView lines = list(open(activity, (String) d[0], (String) d[1]), (Integer) d[2]);
            View line = row(lines, (String) d[1]);
            tap(line.findViewById((Integer) d[3]));
            lines.getAdapter().notifyDataSetChanged();
            tap(line.findViewById((Integer) d[4]));
            idleFor(500);
            assertNotNull(order((String) d[5]));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void aNewOrderIsConfirmedWithAWaiterAndATimeAndTheTableTurnsBusy() throws Exception {
        MainActivity activity = tables();
        order("22").put("it_price", "");
        Dialog dialog = open(activity, "2", "Margherita");
        assertEquals("2", text(dialog, R.id.itableconfirm_title));
        View margherita = row(list(dialog, R.id.itableconfirm_mainlist), "Margherita");
        // Prices carry two decimals and the company currency, and x2 shows a quantity of 2.
        assertEquals("8.50 eur", ((TextView) margherita.findViewById(R.id.orderitem_itemprice)).getText().toString());
        assertEquals("x2", ((TextView) margherita.findViewById(R.id.orderitem_itemdoubler)).getText().toString());
        // A line without a price shows 0.
        assertEquals("0.00 eur", ((TextView) row(list(dialog, R.id.itableconfirm_mainlist), "Cola").findViewById(R.id.orderitem_itemprice)).getText().toString());
        Spinner waiters = (Spinner) dialog.findViewById(R.id.itableconfirm_spinner);
        // Only clocked-in waiters are offered. After tables() only waiter 3 is in, so the spinner
        // holds one entry and it is selected by default.
        waitFor("the clocked-in waiter", () -> waiters.getCount() == 1);
        assertEquals("Lena Weber", waiters.getSelectedItem());

        tap(dialog.findViewById(R.id.min20));
        // The 20-minute toggle sets the timer stored with each order, and confirm closes the
        // dialog before the request finishes.
        tap(dialog.findViewById(R.id.itableconfirm_donebtn));
        assertFalse(dialog.isShowing());
        waitFor("table 2 busy", () -> background(activity, "2") == R.drawable.bg_table_activated);
        // Status 3 is the busy state drawn with bg_table_activated, and confirming clears the
        // tile's caption.
        assertEquals("3", status("2"));
        assertEquals("", caption(activity, "2"));
        for (String id : new String[]{"21", "22"}) {
            assertEquals("confirmed", order(id).optString("o_state"));
            assertEquals("3", order(id).optString("w_id"));
            assertEquals("20", order(id).optString("timer"));
        }
        assertEquals("2", order("22").optString("o_seen"));
    }

    @Test
    public void theWaiterListIsNotRepeatedWhenADialogOpensAgain() throws Exception {
        MainActivity activity = tables();
        Dialog first = open(activity, "2", "Margherita");
        first.dismiss();
        // The second dialog loads the waiters again; the pause after the first entry gives a late
        // duplicate time to appear before the count is checked as 1.
        Dialog again = open(activity, "6", "Margherita");
        waitFor("the waiters", () -> ((Spinner) again.findViewById(R.id.itableconfirm_spinner)).getCount() > 0);
        idleFor(500);
        assertEquals(1, ((Spinner) again.findViewById(R.id.itableconfirm_spinner)).getCount());
    }

    @Test
    public void aQrPreOrderIsConfirmedWithItsNumberAndTheTableTurnsBusy() throws Exception {
        MainActivity activity = tables();
        Dialog dialog = open(activity, "6", "Lemonade");
        // A QR pre-order shows its number in the timer helper instead of a timer choice.
        assertEquals(activity.getString(R.string.txt_preorderdoublepoint) + " P-2041", text(dialog, R.id.itableconfirm_timerhelper));
        // The number covers the whole timer, so none of its toggles shows or takes a touch.
        View timer = dialog.findViewById(R.id.itableconfirm_radiogroup);
        // The heights need a real layout, which the configured screen size gives; a helper at
        // least as tall as the radio group is how covering is measured.
        assertTrue(timer.getHeight() > 0);
        assertTrue(dialog.findViewById(R.id.itableconfirm_timerhelper).getHeight() >= timer.getHeight());
        assertNotNull(row(list(dialog, R.id.itableconfirm_mainlist), "Margherita"));
        assertEquals(activity.getString(R.string.txt_confirm), text(dialog, R.id.itableconfirm_donebtn));

        // No timer is picked here, unlike a new order, and confirm still succeeds.
        tap(dialog.findViewById(R.id.itableconfirm_donebtn));
        waitFor("table 6 busy", () -> background(activity, "6") == R.drawable.bg_table_activated);
        assertEquals("3", status("6"));
        assertEquals("confirmed", order("61").optString("o_state"));
        assertEquals("3", order("62").optString("w_id"));
        assertEquals("2", order("62").optString("o_seen"));
    }

    @Test
    public void confirmWithNoWaiterClockedInOrPayWithNoBillLoadedLeavesTheDialogOpen() throws Exception {
        MainActivity activity = tables();
        JSONArray waiters = backend.state().getJSONArray("waiters");
        // Every waiter is clocked out directly in backend state, so the dialogs find no one to
        // assign and Confirm keeps both the new-order and the pre-order dialog open.
        for (int i = 0; i < waiters.length(); i++) {
            waiters.getJSONObject(i).put("status", "0");
        }
        for (String[] table : new String[][]{{"2", "Margherita"}, {"6", "Lemonade"}}) {
            Dialog dialog = open(activity, table[0], table[1]);
            tap(dialog.findViewById(R.id.itableconfirm_donebtn));
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }

        // Table 3's bill was settled elsewhere: its request fails.
        Backend.find(backend.state().getJSONArray("bills"), "b_id", "1").put("b_state", "paid");
        tap(tile(activity, "3"));
        Dialog bill = ShadowDialog.getLatestDialog();
        // The wait matches the app's error text literally; String.valueOf turns a missing toast
        // into the text null, so equals never throws.
        waitFor("the failed bill", () -> "Probleme de Connection".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        tap(bill.findViewById(R.id.itablebill_donebtn));
        // Pay with no bill loaded keeps the dialog open.
        assertTrue(bill.isShowing());
    }

    /** The line's remove X is drawn: neither the view nor its image is transparent. */
    private static void assertXShown(View line) {
        ImageView x = line.findViewById(R.id.ordedialogitem_xbtn);
        // Both the view alpha and the image alpha are checked, since either can hide the X on its
        // own.
        assertEquals(1f, x.getAlpha(), 0f);
        assertEquals(255, x.getImageAlpha());
    }

    private static void remove(RecyclerView lines, String name, int x, int confirm) {
        // The confirm is looked up in the same row view after the X tap, so that view must still
        // be attached between the two taps.
        View line = row(lines, name);
        tap(line.findViewById(x));
        tap(line.findViewById(confirm));
    }

    @Test
    public void aBusyTableShowsItsLinesLosesAUnitAndALineAndIsReleased() throws Exception {
        MainActivity activity = tables();
        Dialog dialog = open(activity, "4", "Tiramisu");
        RecyclerView lines = list(dialog, R.id.itablebusy_mainlist);
        assertEquals(5, lines.getAdapter().getItemCount()); // two batches, each followed by a separator
        View margherita = row(lines, "Margherita");
        TextView price = margherita.findViewById(R.id.ordedialogitem_itemprice);
        TextView times = margherita.findViewById(R.id.ordedialogitem_itemdoubler);
        assertEquals("x2", times.getText().toString());
        assertXShown(margherita);

        remove(lines, "Margherita", R.id.ordedialogitem_xbtn, R.id.ordedialogitem_donebtn);
        // The wait checks both the backend quantity and the price text, which then begins with the
        // single-unit 8.50.
        waitFor("one Margherita less", () -> order("41").optInt("it_quantity") == 1 && price.getText().toString().startsWith("8.50"));
        // A quantity of 1 shows no multiplier.
        assertEquals("", times.getText().toString());
        assertXShown(row(lines, "Margherita"));

        remove(lines, "Tiramisu", R.id.ordedialogitem_xbtn, R.id.ordedialogitem_donebtn);
        waitFor("Tiramisu gone", () -> row(lines, "Tiramisu") == null);
        assertNull(order("43"));
        assertEquals("2", order("42").optString("o_seen"));

        // Done opens a second, simple dialog titled with the table number; confirming it frees
        // table 4 and closes its orders.
        tap(dialog.findViewById(R.id.itablebusy_donebtn));
        Dialog release = ShadowDialog.getLatestDialog();
        assertEquals("4", text(release, R.id.simpledialog_title));
        tap(release.findViewById(R.id.simpledialog_donebtn));
        waitFor("table 4 free", () -> background(activity, "4") == R.drawable.bg_table_deactivated);
        assertEquals("0", status("4"));
        assertEquals("closed", order("41").optString("o_state"));
    }

    @Test
    public void busyLinesWithoutQuantityOrPriceShowRightAndTheLastOfTwoLinesGoesAlone() throws Exception {
        MainActivity activity = tables();
        // Three single lines that end no batch: Cola without a quantity, Tiramisu without a price.
        order("41").put("it_quantity", 1).put("o_seen", "1");
        order("42").put("o_seen", "1").remove("it_quantity");
        order("43").put("o_seen", "1").put("it_price", "");
        Dialog dialog = open(activity, "4", "Tiramisu");
        RecyclerView lines = list(dialog, R.id.itablebusy_mainlist);
        // A line with no quantity still shows a price.
        assertEquals("2.50 eur", ((TextView) row(lines, "Cola").findViewById(R.id.ordedialogitem_itemprice)).getText().toString());
        remove(lines, "Margherita", R.id.ordedialogitem_xbtn, R.id.ordedialogitem_donebtn);
        waitFor("Margherita gone", () -> row(lines, "Margherita") == null);
        // The rows are bound again, Tiramisu's to the row that showed Cola.
        assertEquals("", ((TextView) row(lines, "Tiramisu").findViewById(R.id.ordedialogitem_itemprice)).getText().toString());

        // A confirm prompt left open in a closed dialog blocks no X in the next one.
        tap(row(lines, "Cola").findViewById(R.id.ordedialogitem_xbtn));
        // The X was tapped but never confirmed before the dialog was dismissed.
        dialog.dismiss();
        RecyclerView again = list(open(activity, "4", "Tiramisu"), R.id.itablebusy_mainlist);
        remove(again, "Tiramisu", R.id.ordedialogitem_xbtn, R.id.ordedialogitem_donebtn);
        waitFor("Tiramisu gone", () -> order("43") == null && row(again, "Tiramisu") == null);
        assertNotNull(row(again, "Cola"));
    }

    @Test
    public void aBillIsShownWithItsLabelsAndFeesLosesALineAndIsPaid() throws Exception {
        MainActivity activity = tables();
        Dialog dialog = open(activity, "3", "Lemonade");
        assertEquals("3", text(dialog, R.id.itablebill_title));
        assertEquals(activity.getString(R.string.txt_invocie), text(dialog, R.id.itablebill_invoice));
        assertEquals(activity.getString(R.string.txt_carddd), text(dialog, R.id.itablebill_cash));
        assertEquals(activity.getString(R.string.txt_feveeryone), text(dialog, R.id.itablebill_individual));
        assertEquals(activity.getString(R.string.txt_transactionfees), text(dialog, R.id.itablebill_trnhint));
        // 10.00 + 2 x 3.00 + 5.50 = 21.50; fees 0.30 + 0.25 + 2 % of 21.50 = 0.98
        assertEquals("0.98 eur", text(dialog, R.id.itablebill_trnfee));
        // 22.48 is the 21.50 of the lines plus the 0.98 fee.
        assertEquals("22.48 eur", text(dialog, R.id.itablebill_price));

        // Each removal takes the list from the dialog again, since its rows are rebound after each
        // change.
        remove(list(dialog, R.id.itablebill_list), "Diavola", R.id.bill_xbtn, R.id.bill_donebtn);
        waitFor("Diavola gone", () -> row(list(dialog, R.id.itablebill_list), "Diavola") == null);
        assertNull(order("31"));
        // The last line of a two-line bill goes alone.
        remove(list(dialog, R.id.itablebill_list), "Tiramisu", R.id.bill_xbtn, R.id.bill_donebtn);
        waitFor("Tiramisu gone", () -> row(list(dialog, R.id.itablebill_list), "Tiramisu") == null);
        assertNotNull(row(list(dialog, R.id.itablebill_list), "Lemonade"));
        assertNull(order("33"));

        // Paying settles the bill and its orders and frees the table.
        tap(dialog.findViewById(R.id.itablebill_donebtn));
        waitFor("table 3 free", () -> background(activity, "3") == R.drawable.bg_table_deactivated);
        assertEquals("paid", Backend.find(backend.state().getJSONArray("bills"), "b_id", "1").optString("b_state"));
        assertEquals("paid", order("32").optString("o_state"));
    }

    @Test
    public void billRowsBoundAgainShowNoOtherPriceOrConfirmAndAClosedDialogBlocksNoX() throws Exception {
        MainActivity activity = tables();
        order("33").put("it_price", ""); // Tiramisu without a price
        Dialog dialog = open(activity, "3", "Tiramisu");
        RecyclerView lines = list(dialog, R.id.itablebill_list);
        remove(lines, "Diavola", R.id.bill_xbtn, R.id.bill_donebtn);
        waitFor("Diavola gone", () -> row(lines, "Diavola") == null);
        // The rows are bound again, each to the line below the one it showed.
        assertEquals("", ((TextView) row(lines, "Tiramisu").findViewById(R.id.bill_itemprice)).getText().toString());
        // A width of 0 means every confirm panel is collapsed after rebinding, so none carries
        // over from the removed row.
        for (int i = 0; i < lines.getChildCount(); i++) {
            assertEquals(0, lines.getChildAt(i).findViewById(R.id.bill_confirmer).getLayoutParams().width);
        }

        // A confirm panel left open in a closed dialog blocks no X in the next one.
        tap(row(lines, "Lemonade").findViewById(R.id.bill_xbtn));
        dialog.dismiss();
        View lemonade = row(list(open(activity, "3", "Lemonade"), R.id.itablebill_list), "Lemonade");
        tap(lemonade.findViewById(R.id.bill_xbtn));
        // In the new dialog the X expands its confirm panel to WRAP_CONTENT, so the panel left
        // open in the dismissed dialog does not block it.
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, lemonade.findViewById(R.id.bill_confirmer).getLayoutParams().width);
    }

    @Test
    public void aCashBillForOneCustomerHasTheFixedFeeAndLeavesTheOthersOpen() throws Exception {
        MainActivity activity = tables();
        JSONObject bill = Backend.find(backend.state().getJSONArray("bills"), "b_id", "2");
        // By card without fees from the backend the defaults apply: 0.20 + 0.13 + 1.3 % of 11.00
        bill.put("b_card", "1");
        bill.put("b_invoice", "1"); // an invoice, still for this customer alone
        Dialog card = open(activity, "7", "Tiramisu");
        assertEquals("0.47 eur", text(card, R.id.itablebill_trnfee));
        // 0.20 + 0.13 + 0.143 rounds to a 0.47 fee, and 11.00 + 0.47 gives 11.47.
        assertEquals("11.47 eur", text(card, R.id.itablebill_price));
        assertEquals(activity.getString(R.string.txt_invocie), text(card, R.id.itablebill_invoice));
        assertEquals(activity.getString(R.string.txt_individuuual), text(card, R.id.itablebill_individual));
        card.dismiss();

        // Paid in cash without an invoice, the fee is a flat 0.20 service fee.
        bill.put("b_card", "0");
        bill.put("b_invoice", "0");
        Dialog dialog = open(activity, "7", "Tiramisu");
        assertNull(row(list(dialog, R.id.itablebill_list), "Cola")); // the other customer's line
        assertEquals(activity.getString(R.string.txt_noinvoice), text(dialog, R.id.itablebill_invoice));
        assertEquals(activity.getString(R.string.txt_cashhh), text(dialog, R.id.itablebill_cash));
        assertEquals(activity.getString(R.string.txt_individuuual), text(dialog, R.id.itablebill_individual));
        assertEquals(activity.getString(R.string.txt_servicefee), text(dialog, R.id.itablebill_trnhint));
        assertEquals("0.20 eur", text(dialog, R.id.itablebill_trnfee));
        assertEquals("11.20 eur", text(dialog, R.id.itablebill_price));

        tap(dialog.findViewById(R.id.itablebill_donebtn));
        // Table 7 stays busy because the other customer's order 72 is still confirmed; only order
        // 71 is paid.
        waitFor("table 7 busy", () -> background(activity, "7") == R.drawable.bg_table_activated);
        assertEquals("paid", order("71").optString("o_state"));
        assertEquals("confirmed", order("72").optString("o_state"));

    }

    @Test
    public void aManualTableOpensTheManualScreenWithItsStoredOrders() {
        MainActivity activity = tables();
        tap(tile(activity, "5"));
        // A manual table replaces the full-screen container with Fragment_Manual instead of
        // opening a dialog.
        waitFor("the manual screen", () -> activity.getSupportFragmentManager().findFragmentById(R.id.m_fullscrecontainer) instanceof Fragment_Manual);
        View manual = activity.getSupportFragmentManager().findFragmentById(R.id.m_fullscrecontainer).getView();
        waitFor("the stored orders", () -> findText(manual, "Tiramisu") != null && findText(manual, "Cola") != null);
        assertEquals("5", ((TextView) manual.findViewById(R.id.payfrag_tbname)).getText().toString());
    }

    @Test
    public void theBottomBarOpensEachTabAndBackReturnsToTheTables() {
        MainActivity activity = tables();
        int active = activity.getResources().getColor(R.color.light_red);
        Object[][] tabs = {{R.id.nav_preorderbtn, Fragment_Preorders.class}, {R.id.nav_delivery, Fragment_Delivery.class},
                {R.id.nav_mainmenu, Fragment_MainMenu.class}};
        // For each tab, its fragment fills m_fragmentcontainer and its button turns light_red;
        // back removes the fragment and gives the active colour back to home.
        for (Object[] tab : tabs) {
            TextView button = activity.findViewById((Integer) tab[0]);
            tap(button);
            idle();
            assertTrue(((Class<?>) tab[1]).isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.m_fragmentcontainer)));
            assertEquals(active, button.getCurrentTextColor());
            activity.onBackPressed();
            idle();
            assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.m_fragmentcontainer));
            assertEquals(active, ((TextView) activity.findViewById(R.id.nav_home)).getCurrentTextColor());
        }
        // Tapping home on the bottom bar clears the fragment container just as back does.
        tap(activity.findViewById(R.id.nav_mainmenu));
        tap(activity.findViewById(R.id.nav_home));
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.m_fragmentcontainer));
        assertEquals(active, ((TextView) activity.findViewById(R.id.nav_home)).getCurrentTextColor());
    }
}
