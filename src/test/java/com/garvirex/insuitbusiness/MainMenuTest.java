/*
 * Robolectric tests that drive MainActivity's main menu through taps and check both the views and
 * the JSON state of a test backend. Every test starts with openMenu, which signs in, builds the
 * activity, passes the clock-in overlay and taps the main-menu button. Each menu tile puts a
 * screen into the full-screen container, and screen() reads that container to tell which screen is
 * on top. The helpers find views inside list rows by the text those rows show, type PINs on the
 * keypad dialog, and read waiter and item records from the backend by their 1-based id. Several
 * tests leave a screen while a reply is still pending, then check that the screen is gone and that
 * the backend holds the expected values.
 */
package com.garvirex.insuitbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainMenuTest extends AppTest {

    /**
     * Set by openMenu for each test. reopenMenu, screen, open and the assertions all read it, so
     * openMenu must run before any of them.
     */
    private MainActivity activity;

    /** The home screen after the clock-in overlay's Proceed, then the bottom bar's main-menu button. */
    private View openMenu() {
        // The pause after Proceed lets the home screen settle before the bottom bar's menu button
        // is tapped.
        signedIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity.findViewById(R.id.clockin_proceedbtn));
        idleFor(500);
        return reopenMenu();
    }

    /**
     * Taps the menu button again and returns the view of whatever fragment now fills
     * m_fragmentcontainer. Tests use it to get a fresh menu after changing backend state, because
     * the old view keeps the values it already showed.
     */
    private View reopenMenu() {
        tap(activity.findViewById(R.id.nav_mainmenu));
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.m_fragmentcontainer).getView();
    }

    /** The screen on top of the menu, or null. */
    private Fragment screen() {
        // Idling first lets a fragment transaction queued by the last tap or popBackStack run
        // before the container is read. Fragment commits are asynchronous, so without this a
        // screen that was just opened or closed would still read as the old one.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.m_fullscrecontainer);
    }

    /**
     * If the tile opens nothing into the full-screen container, screen() returns null and getView
     * throws, so the test fails at the tap itself.
     */
    private View open(View menu, int tile) {
        tap(menu.findViewById(tile));
        idle();
        return screen().getView();
    }

    private static TextView text(View root, int id) {
        // Buttons and EditTexts are TextView subclasses, so this cast also serves the clock-in
        // button labels and the stock fields.
        return (TextView) root.findViewById(id);
    }

    /** The view with that id in the list row that shows the text. */
    private static View inRow(View root, String shown, int id) {
        // Climbing from the view that shows the text stops at the nearest ancestor holding the id.
        // When every row has a button with the same id, this returns the button in that text's
        // row, for example the second waiter's PIN button rather than the first's.
        View row = findText(root, shown);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    private static JSONObject waiter(String id) throws Exception {
        // Ids are 1-based positions in the backend's "waiters" array, so waiter("2") reads index
        // 1. An id that is not a number throws NumberFormatException.
        return backend.state().getJSONArray("waiters").getJSONObject(Integer.parseInt(id) - 1);
    }

    private static String stock(String itId) throws Exception {
        // Same 1-based mapping over "items". Stock is kept as a string: the tests see digits, ""
        // for a row never given a stock, and "-1" for a field saved empty.
        return backend.state().getJSONArray("items").getJSONObject(Integer.parseInt(itId) - 1).getString("stock");
    }

    /** Taps the PIN digits on the dialog's keypad, then its done button. */
    private static void typePin(String pin) {
        // Only the most recent dialog gets the keys, so a caller expecting a new dialog waits for
        // it first, as the PIN-change steps do.
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] keys = {R.id.clockinpad_n0, R.id.clockinpad_n1, R.id.clockinpad_n2, R.id.clockinpad_n3, R.id.clockinpad_n4,
                R.id.clockinpad_n5, R.id.clockinpad_n6, R.id.clockinpad_n7, R.id.clockinpad_n8, R.id.clockinpad_n9};
        for (char c : pin.toCharArray()) {
            // c - '0' maps the characters '0' to '9' onto indexes 0 to 9, so "4567" taps n4, n5,
            // n6 and n7. Any other character falls outside the array and throws.
            tap(dialog.findViewById(keys[c - '0']));
        }
        tap(dialog.findViewById(R.id.clockindialog_donebtn));
    }

    private View clockIn(View menu, String name, String pin) {
        // Opens the clock-in screen, waits until the waiter is listed, taps that row's clock-in
        // button and types the PIN. It returns without waiting for the outcome, so callers wait on
        // the button label or a toast.
        View screen = open(menu, R.id.mainm_clockoutbtn);
        waitFor("the waiters", () -> findText(screen, name) != null);
        tap(inRow(screen, name, R.id.item_clockinpwd_clockinbtn));
        typePin(pin);
        return screen;
    }

    @Test
    public void theMenuShowsTheRegisterBalanceAnd0000WhenNoneIsStored() throws Exception {
        View menu = openMenu();
        // The idle gives the balance time to load. With no stored balance the menu shows "00.00"
        // and the currency "eur".
        idleFor(1000);
        assertEquals("00.00", text(menu, R.id.mainm_regcash).getText().toString());
        assertEquals("eur", text(menu, R.id.mainm_regcurrency).getText().toString());

        // Setting "1234.5" on the backend and reopening the menu shows it with grouping and two
        // decimals: "1,234.50".
        backend.state().getJSONObject("register").put("init_solde", "1234.5");
        View again = reopenMenu();
        waitFor("the balance", () -> text(again, R.id.mainm_regcash).getText().toString().equals("1,234.50"));
    }

    @Test
    public void signingOutClearsTheSignInAndShowsTheLoginScreen() {
        View menu = openMenu();
        tap(menu.findViewById(R.id.mainm_signoutbtn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to sign out?", text(dialog.getWindow().getDecorView(), R.id.simpledialog_message).getText().toString());
        // Cancel closes the dialog and keeps the stored company username "demo".
        tap(dialog.findViewById(R.id.simpledialog_cancel));
        assertFalse(dialog.isShowing());
        assertEquals("demo", Utils.getStringFromPref(activity, Utils.VAR_COMPANY_UNAME));

        tap(menu.findViewById(R.id.mainm_signoutbtn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.simpledialog_donebtn));
        // Confirming clears both the company username and the company id to "", then starts
        // LoginActivity.
        assertEquals("", Utils.getStringFromPref(activity, Utils.VAR_COMPANY_UNAME));
        assertEquals("", Utils.getStringFromPref(activity, Utils.VAR_COMPANY_ID));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set so the old task is dropped and back cannot return
        // to the menu.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        // With the sign-in cleared, a newly built LoginActivity does not finish at once: it stays
        // on screen.
        assertFalse(Robolectric.setupActivity(LoginActivity.class).isFinishing());
    }

    @Test
    public void aWorkerClocksInAndOutWithThePin() throws Exception {
        View menu = openMenu();
        View screen = clockIn(menu, "Anna Rossi", "1111");
        // After a correct PIN, the row's button reads "Clock out" and the backend's status for
        // waiter 1 becomes "1".
        waitFor("Anna clocked in", () -> "Clock out".equals(((TextView) inRow(screen, "Anna Rossi", R.id.item_clockinpwd_clockinbtn)).getText().toString()));
        assertEquals("1", waiter("1").getString("status"));
        // This row is expected to read "Clock out" without any PIN typed in this test, so each
        // row's label follows that waiter's own status.
        assertEquals("Clock out", ((TextView) inRow(screen, "Lena Weber", R.id.item_clockinpwd_clockinbtn)).getText().toString());

        tap(inRow(screen, "Anna Rossi", R.id.item_clockinpwd_clockinbtn));
        // For a clocked-in waiter, the dialog's done button reads "Clock out" rather than offering
        // to clock in.
        assertEquals("Clock out", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.clockindialog_donebtn).getText().toString());
        typePin("1111");
        // equals compares exactly, so the expected label "Clock in " includes its trailing space.
        waitFor("Anna clocked out", () -> "Clock in ".equals(((TextView) inRow(screen, "Anna Rossi", R.id.item_clockinpwd_clockinbtn)).getText().toString()));
        assertEquals("0", waiter("1").getString("status"));

        // Proceed on the clock-in screen closes it. The idle covers the delay before the container
        // is empty.
        tap(screen.findViewById(R.id.clockin_proceedbtn));
        idleFor(1000);
        assertNull(screen());
    }

    @Test
    public void aWorkerChangesThePinThenClocksInWithTheNewOneOnly() throws Exception {
        View menu = openMenu();
        View screen = open(menu, R.id.mainm_clockoutbtn);
        waitFor("the waiters", () -> findText(screen, "Marco Bianchi") != null);
        // The PIN button first asks for the current PIN. Waiter 2 starts with "2222", as the final
        // assertion of aWrongPinIsRefused shows.
        tap(inRow(screen, "Marco Bianchi", R.id.item_clockinpwd_pwdbtn));
        assertEquals("Enter your PIN", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.clockindialog_pwdshower)).getHint().toString());
        Dialog old = ShadowDialog.getLatestDialog();
        typePin("2222");
        // A correct old PIN closes the first dialog and opens a second one for the new PIN. The
        // reference comparison detects that the newer dialog has appeared.
        waitFor("the new PIN dialog", () -> ShadowDialog.getLatestDialog() != old);
        assertFalse(old.isShowing());
        typePin("4567");
        waitFor("the PIN saved", () -> "PIN changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4567", waiter("2").getString("w_pwd"));

        // Clearing earlier toasts means the next wait can only match a toast raised by this step.
        ShadowToast.reset();
        tap(inRow(screen, "Marco Bianchi", R.id.item_clockinpwd_clockinbtn));
        typePin("2222");
        // The old PIN is now refused and waiter 2 stays at status "0".
        waitFor("the old PIN refused", () -> "Wrong PIN".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", waiter("2").getString("status"));
        // A refused PIN leaves the dialog open with its four digits still entered. Four erases
        // empty it so that the new PIN is typed from an empty entry.
        for (int i = 0; i < 4; i++) {
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.clockinpad_neraser));
        }
        typePin("4567");
        waitFor("Marco clocked in", () -> waiter2Status().equals("1"));
    }

    /**
     * waiter throws checked exceptions, but the conditions passed to waitFor elsewhere throw none.
     * This wrapper rethrows them unchecked so a condition can read the backend.
     */
    private static String waiter2Status() {
        try {
            return waiter("2").getString("status");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aWrongPinIsRefused() throws Exception {
        View menu = openMenu();
        View screen = clockIn(menu, "Marco Bianchi", "9999");
        // A wrong PIN raises "Wrong PIN", leaves the dialog showing and leaves the status at "0".
        waitFor("the wrong PIN toast", () -> "Wrong PIN".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", waiter("2").getString("status"));

        ShadowToast.reset();
        // The refused clock-in dialog is closed before the PIN-change dialog is opened.
        ShadowDialog.getLatestDialog().dismiss();
        tap(inRow(screen, "Marco Bianchi", R.id.item_clockinpwd_pwdbtn));
        Dialog check = ShadowDialog.getLatestDialog();
        typePin("1111");
        // A wrong old PIN in the PIN-change flow raises a different toast, "Wrong PIN entered".
        // That dialog stays open and w_pwd keeps "2222".
        waitFor("the wrong old PIN toast", () -> "Wrong PIN entered".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(check.isShowing());
        assertEquals("2222", waiter("2").getString("w_pwd"));
    }

    @Test
    public void pinsTravelInTheRequestBodyNotInTheUrl() {
        View menu = openMenu();
        // urlsOf returns the URLs requested while the block runs. It covers one clock-in and one
        // PIN change, so both the status and the old-PIN endpoints are called.
        List<String> urls = urlsOf(() -> {
            View screen = clockIn(menu, "Anna Rossi", "1111");
            waitFor("Anna clocked in", () -> "Clock out".equals(((TextView) inRow(screen, "Anna Rossi", R.id.item_clockinpwd_clockinbtn)).getText().toString()));
            tap(inRow(screen, "Marco Bianchi", R.id.item_clockinpwd_pwdbtn));
            Dialog old = ShadowDialog.getLatestDialog();
            typePin("2222");
            waitFor("the new PIN dialog", () -> ShadowDialog.getLatestDialog() != old);
            typePin("4567");
            waitFor("the PIN saved", () -> "PIN changed".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The URL list itself is the failure message, so a failing run shows every URL.
        assertTrue(urls.toString(), urls.toString().contains("changeStatus.php") && urls.toString().contains("checkOldPwd.php"));
        // No URL may carry a "_pwd=" query parameter, so the PINs must travel outside the URL.
        assertFalse(urls.toString(), urls.toString().contains("_pwd="));
    }

    @Test
    public void leavingTheClockInScreenBeforeItsListArrivesIsSafe() throws Exception {
        View menu = openMenu();
        // With cp_id changed to "2", the test expects the clock-in screen to report "Connection
        // problem" instead of listing waiters.
        backend.state().getJSONObject("company").put("cp_id", "2");
        // The tile's touch with no idle after it: the list's reply can only come once the screen is left.
        View tile = menu.findViewById(R.id.mainm_clockoutbtn);
        // The down and up pair at (1,1) registers as a click on the tile. No idle follows, so the
        // opening transaction is still pending.
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // popBackStackImmediate runs pending transactions before popping, so the screen is added
        // and removed before any reply arrives. It returns true only if the screen was on the back
        // stack.
        assertTrue(activity.getSupportFragmentManager().popBackStackImmediate());
        assertNull(screen());
        open(menu, R.id.mainm_clockoutbtn);
        waitFor("the connection problem", () -> "Connection problem".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theCashRegisterRecordsATypedAmountAndTheMenuShowsIt() throws Exception {
        backend.state().getJSONObject("register").put("init_solde", "80.00");
        View menu = openMenu();
        View screen = open(menu, R.id.mainm_cashregistertbtn);
        TextView field = text(screen, R.id.numpad_currencyshower);
        // The last-amount key shows the stored balance, and tapping it copies that balance into
        // the amount field.
        waitFor("the last amount", () -> text(screen, R.id.numpad_lastval).getText().toString().equals("80.00"));
        tap(screen.findViewById(R.id.numpad_lastval));
        assertEquals("80.00", field.getText().toString());

        // A long click on the eraser clears the whole field, as anEmptyAmountIsNotRecorded
        // confirms.
        screen.findViewById(R.id.numpad_neraser).performLongClick();
        // Keys 1, 2, 3, 4, point, 5, 0 build "1234.50".
        for (int key : new int[] {R.id.numpad_n1, R.id.numpad_n2, R.id.numpad_n3, R.id.numpad_n4, R.id.numpad_npoint, R.id.numpad_n5, R.id.numpad_n0}) {
            tap(screen.findViewById(key));
        }
        assertEquals("1234.50", field.getText().toString());
        tap(screen.findViewById(R.id.cashregister_donebtn));
        waitFor("the amount recorded", () -> "Cash Registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1234.50", backend.state().getJSONObject("register").getString("init_solde"));
        // Right after recording, the menu shows the amount as typed, "1234.50", while a reopened
        // menu formats it as "1,234.50".
        assertEquals("1234.50", text(menu, R.id.mainm_regcash).getText().toString());
        // The register screen closes itself after a delay, which this idle covers.
        idleFor(600);
        assertNull(screen());

        View again = reopenMenu();
        waitFor("the new balance", () -> text(again, R.id.mainm_regcash).getText().toString().equals("1,234.50"));
    }

    @Test
    public void anEmptyAmountIsNotRecorded() throws Exception {
        backend.state().getJSONObject("register").put("init_solde", "80.00");
        View screen = open(openMenu(), R.id.mainm_cashregistertbtn);
        tap(screen.findViewById(R.id.numpad_n5));
        // Typing a digit and then clearing gives an empty field, not the untouched state.
        screen.findViewById(R.id.numpad_neraser).performLongClick();
        assertEquals("", text(screen, R.id.numpad_currencyshower).getText().toString());
        tap(screen.findViewById(R.id.cashregister_donebtn));
        // An empty amount raises "Cannot connect". The backend balance stays "80.00" and the
        // register screen stays open.
        waitFor("the refusal", () -> "Cannot connect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("80.00", backend.state().getJSONObject("register").getString("init_solde"));
        assertTrue(screen() instanceof Fragment_CashRegister);
    }

    @Test
    public void leavingTheRegisterBeforeItClosesIsSafe() throws Exception {
        View screen = open(openMenu(), R.id.mainm_cashregistertbtn);
        tap(screen.findViewById(R.id.numpad_n5));
        tap(screen.findViewById(R.id.cashregister_donebtn));
        waitFor("the amount recorded", () -> "Cash Registered".equals(ShadowToast.getTextOfLatestToast()));
        // The screen is popped before its own delayed close has run, and the following idle must
        // then pass without error.
        activity.getSupportFragmentManager().popBackStack();
        idleFor(600);
        assertNull(screen());
        // A single 5 key with no point is recorded as "0.05".
        assertEquals("0.05", backend.state().getJSONObject("register").getString("init_solde"));
    }

    private EditText stockField(View screen, String item) {
        // Waits until the item is listed, then returns the stock field in that item's row.
        waitFor(item, () -> findText(screen, item) != null);
        return (EditText) inRow(screen, item, R.id.item_menuitem_inputstockfield);
    }

    @Test
    public void stockEditsAreSavedAndShownAgain() throws Exception {
        View menu = openMenu();
        View screen = open(menu, R.id.mainm_stockbtn);
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.stock_pagertabs);
        // The tabs arrive with the categories, so the count is awaited. Three are expected, and
        // the second is "Drinks".
        waitFor("the tabs", () -> tabs.getTabCount() == 3);
        assertEquals("Drinks", tabs.getTabAt(1).getText().toString());
        assertEquals("48", stockField(screen, "Cola").getText().toString());
        EditText margherita = stockField(screen, "Margherita");
        assertEquals("20", margherita.getText().toString());

        margherita.setText("7");
        tap(screen.findViewById(R.id.stock_donebtn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Update Stock", text(dialog.getWindow().getDecorView(), R.id.simpledialog_title).getText().toString());
        tap(dialog.findViewById(R.id.simpledialog_donebtn));
        // Confirming saves the stock and closes the screen. Only item 1 changes; item 2 keeps
        // "15".
        waitFor("the stock saved", () -> screen() == null);
        assertEquals("7", stock("1"));
        assertEquals("15", stock("2"));

        View again = open(menu, R.id.mainm_stockbtn);
        // A reopened stock screen reads the saved value back from the backend.
        assertEquals("7", stockField(again, "Margherita").getText().toString());
    }

    @Test
    public void anEmptyStockFieldDisablesTheStockAndCancelDiscardsEdits() throws Exception {
        View menu = openMenu();
        View screen = open(menu, R.id.mainm_stockbtn);
        // An empty stock field is saved as "-1" for item 5.
        stockField(screen, "Tiramisu").setText("");
        stockField(screen, "Cola").setText("3");
        tap(screen.findViewById(R.id.stock_donebtn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.simpledialog_donebtn));
        waitFor("the stock saved", () -> screen() == null);
        assertEquals("-1", stock("5"));

        View again = open(menu, R.id.mainm_stockbtn);
        EditText tiramisu = stockField(again, "Tiramisu");
        // A "-1" stock comes back as an empty field with the hint "stock disabled".
        assertEquals("", tiramisu.getText().toString());
        assertEquals("stock disabled", tiramisu.getHint().toString());
        stockField(again, "Cola").setText("99");
        tap(again.findViewById(R.id.stock_donebtn));
        // Cancel in the confirm dialog closes the screen at once without saving, so item 3 keeps
        // the "3" saved before.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.simpledialog_cancel));
        assertNull(screen());
        assertEquals("3", stock("3"));
    }

    @Test
    public void leavingTheStockScreenBeforeTheRepliesIsSafe() throws Exception {
        View menu = openMenu();
        View screen = open(menu, R.id.mainm_stockbtn);
        stockField(screen, "Margherita").setText("7");
        tap(screen.findViewById(R.id.stock_donebtn));
        // The backend answers only once the user has left.
        synchronized (backend) {
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.simpledialog_donebtn));
            tap(screen.findViewById(R.id.stock_backbtn));
        }
        // Once the lock is released the held replies are delivered. The screen must stay closed,
        // and the save still reaches the backend.
        letRepliesArrive();
        assertNull(screen());
        assertEquals("7", stock("1"));

        // The categories cannot be read.
        backend.state().remove("menus");
        synchronized (backend) {
            // The screen is opened and left while the lock is held, so the failing category read
            // is answered only after the screen has gone.
            tap(open(menu, R.id.mainm_stockbtn).findViewById(R.id.stock_backbtn));
        }
        letRepliesArrive();
        assertNull(screen());
    }

    @Test
    public void scrolledRowsShowTheirOwnItemAndOnlyTheEditedItemIsSaved() throws Exception {
        JSONArray items = backend.state().getJSONArray("items");
        // Twenty extra items, 6 to 25, with stock "" make the list longer than the screen, so row
        // views are recycled while scrolling.
        for (int i = 6; i <= 25; i++) {
            items.put(new JSONObject().put("it_id", String.valueOf(i)).put("menu_id", "1").put("it_name", "Special " + i)
                    .put("img_url", "pictures/pizza.png").put("stock", ""));
        }
        View screen = open(openMenu(), R.id.mainm_stockbtn);
        View list = stockField(screen, "Margherita");
        // Climbs from a stock field to its RecyclerView so the list can be scrolled directly.
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        RecyclerView rows = (RecyclerView) list;
        // Down the list the views of the first rows show other items: no stock, no price.
        while (rows.canScrollVertically(1)) {
            // Each step of 300 pixels checks every row now laid out, until the list can scroll no
            // further.
            rows.scrollBy(0, 300);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (row.findViewById(R.id.item_stockmenu_itemname) != null && text(row, R.id.item_stockmenu_itemname).getText().toString().startsWith("Special")) {
                    assertEquals("", text(row, R.id.item_menuitem_inputstockfield).getText().toString());
                    assertEquals("", text(row, R.id.item_stockmenu_itemprice).getText().toString());
                }
            }
        }
        // Scrolling back to the top brings the first item's row into view before it is edited.
        while (rows.canScrollVertically(-1)) {
            rows.scrollBy(0, -300);
        }
        idle();
        stockField(screen, "Margherita").setText("7");
        tap(screen.findViewById(R.id.stock_donebtn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.simpledialog_donebtn));
        waitFor("the stock saved", () -> screen() == null);
        assertEquals("7", stock("1"));
        // Item 2 keeps "15" and every added item keeps "", so only the row that was typed in is
        // saved despite the recycling.
        assertEquals("15", stock("2"));
        for (int i = 6; i <= 25; i++) {
            assertEquals("Special " + i, "", stock(String.valueOf(i)));
        }
    }

    @Test
    public void theDashboardAndThePrinterOpenAndTheirBackButtonsReturnToTheMenu() {
        View menu = openMenu();
        View dashboard = open(menu, R.id.mainm_dashboardbtn);
        assertTrue(screen() instanceof Fragment_Dashboard);
        assertNotNull(dashboard.findViewById(R.id.dashboard_mainwebview));
        tap(dashboard.findViewById(R.id.dashboard_backbtn));
        // A back button empties the full-screen container, which leaves the menu visible.
        assertNull(screen());

        View printer = open(menu, R.id.mainm_printerbtn);
        assertTrue(screen() instanceof Fragment_Printer);
        tap(printer.findViewById(R.id.printer_backbtn));
        assertNull(screen());
        // The menu fragment is still in the main container after both screens close.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.m_fragmentcontainer) instanceof Fragment_MainMenu);
    }

    @Test
    public void theDashboardStopsItsProgressWhenItsPageHasLoaded() {
        View dashboard = open(openMenu(), R.id.mainm_dashboardbtn);
        WebView page = dashboard.findViewById(R.id.dashboard_mainwebview);
        GarviRex_Progress progress = dashboard.findViewById(R.id.dashboard_prgbar);
        // The progress indicator starts as soon as the dashboard opens.
        assertTrue(progress.isStart());
        // onPageFinished is called by hand on the WebView's client with the last loaded URL, which
        // stands for the page finishing its load.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertFalse(progress.isStart());
    }

    @Test
    public void eachTileOpensTheScreenItsIdNames() {
        View menu = openMenu();
        // tiles and screens are parallel arrays: index i pairs a tile with the fragment class it
        // must open.
        int[] tiles = {R.id.mainm_stockbtn, R.id.mainm_cashregistertbtn, R.id.mainm_dashboardbtn, R.id.mainm_marketingbtn,
                R.id.mainm_clockoutbtn, R.id.mainm_printerbtn};
        Class<?>[] screens = {Fragment_Stock.class, Fragment_CashRegister.class, Fragment_Dashboard.class, Fragment_Marketing.class,
                Fragment_Clockin.class, Fragment_Printer.class};
        for (int i = 0; i < tiles.length; i++) {
            open(menu, tiles[i]);
            assertEquals(screens[i], screen().getClass());
            // popBackStack is asynchronous, and screen() idles before reading the container, so
            // the assertion sees the screen already removed.
            activity.getSupportFragmentManager().popBackStack();
            assertNull(screen());
        }
    }
}
