/*
 * Drives the menu-of-the-day screens of MainActivity through Robolectric against the test backend,
 * whose JSON state each test seeds beforehand and reads back afterwards. Each test signs in,
 * builds the activity and taps through the main menu to Marketing. It then opens either the
 * display of the current menu or the builder, depending on whether the backend's "mnd" menus hold
 * one. Helpers find list rows by their text, walk the option dialogs and read the builder's order
 * list. Some tests tap inside a block synchronized on the backend, so replies arrive only after
 * the user has moved on.
 */
package com.garvirex.insuitbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The menu of the day: main menu -> Marketing -> its menu-of-the-day row, against the backend replacement. */
public class MenuOfTheDayTest extends AppTest {

    private MainActivity activity;

    /** Leaves a builder still open, so its layout listener does not fire into the next test. */
    @After
    public void leaveTheBuilder() {
        // Pops only when the builder is the current screen, so tests that end on the display or on
        // Marketing are left as they are.
        if (activity != null && top() instanceof Fragment_MenuOfTheDay) {
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /** Starts the home screen and taps through the main menu and Marketing to the menu-of-the-day row. */
    private void openHome() {
        signedIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Leaves the clock-in screen first; the bottom bar's main-menu button is tapped only after
        // a short idle.
        tap(activity.findViewById(R.id.clockin_proceedbtn));
        idleFor(400);
        tap(activity.findViewById(R.id.nav_mainmenu));
        tap(activity.findViewById(R.id.mainm_marketingbtn));
        // Fails here if navigation went wrong, so later failures point at the menu-of-the-day
        // screens rather than at the way there.
        assertTrue(top() instanceof Fragment_Marketing);
    }

    /**
     * The Marketing row opens Fragment_ShowMnd when the backend reports a current menu and the
     * builder (Fragment_MenuOfTheDay) when it reports none, as the tests below show. The method
     * returns whichever appears first, and callers assert which one they expected.
     */
    private Fragment openMnd() {
        tap(activity.findViewById(R.id.marketing_mndbtn));
        waitFor("a menu-of-the-day screen", () -> top() instanceof Fragment_ShowMnd || top() instanceof Fragment_MenuOfTheDay);
        return top();
    }

    /** The builder for a new menu: the company has none yet; waits for the Pizza tab's items. */
    private View openBuilder() throws Exception {
        // An empty "menus" array, put in place before the activity starts, is what makes the row
        // open the builder instead of the display.
        backend.state().getJSONObject("mnd").put("menus", new JSONArray());
        openHome();
        Fragment builder = openMnd();
        assertTrue(builder instanceof Fragment_MenuOfTheDay);
        View view = builder.getView();
        waitFor("the items", () -> row(view, "Tiramisu") != null);
        return view;
    }

    private Fragment top() {
        // The fragment in the full-screen container stands for the current screen in every
        // assertion.
        return activity.getSupportFragmentManager().findFragmentById(R.id.m_fullscrecontainer);
    }

    /** The list row (a RecyclerView child) that shows the text, or null. */
    private static View row(View root, String text) {
        // Climbs from the view showing the text until its parent is a RecyclerView, so a text deep
        // inside an item layout gives back the item's root. The result is null when the text is
        // absent or no RecyclerView is found above it.
        View view = findText(root, text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private static View dialogView() {
        // Uses the decor view so lookups cover the whole window of the dialog shown last.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void order(View builder, String item) {
        // Items load asynchronously, hence the wait. The search is confined to the item pager
        // because the order list below shows the same names; searching the whole builder could tap
        // an order-list row instead.
        waitFor(item, () -> row(builder.findViewById(R.id.mnd_mainpager), item) != null);
        tap(row(builder.findViewById(R.id.mnd_mainpager), item).findViewById(R.id.item_btn_order));
    }

    /** Picks options of a customization group of the open panel in its option dialog, then Done. */
    private static void choose(View builder, String group, String... options) {
        // Tapping the group's row opens its option dialog. At least one option must be given,
        // since the wait reads options[0].
        tap(row(builder, group));
        View dialog = dialogView();
        waitFor("the options of " + group, () -> row(dialog, options[0]) != null);
        // Options are tapped in the given order, and the group decides what a second tap means. In
        // the first test, Size with "Small" then "Large" ends on Large, while Extras keeps both
        // Olives and Mushrooms.
        for (String option : options) {
            tap(row(dialog, option));
        }
        tap(dialog.findViewById(R.id.dialog_customizable_done));
    }

    /**
     * Description goes in before price; the create button's look changes as these texts change, as
     * the tests of its state show.
     */
    private static void fill(View builder, String desc, String price) {
        ((EditText) builder.findViewById(R.id.mnd_descfield)).setText(desc);
        ((EditText) builder.findViewById(R.id.mnd_price)).setText(price);
    }

    private static boolean active(View button) {
        // Compares the resource the background was inflated from; the tests treat
        // btn_proceed_active as the sign that the create button will act.
        return shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.btn_proceed_active;
    }

    private static JSONObject menu() throws Exception {
        JSONArray menus = backend.state().getJSONObject("mnd").getJSONArray("menus");
        // Returns the last menu in the backend, or null when there is none; tests read it after
        // sending to see what the app posted.
        return menus.length() == 0 ? null : menus.getJSONObject(menus.length() - 1);
    }

    /** Lets replies still under way arrive. */
    private static void settle() {
        // The condition turns true only once a real second has passed, so this keeps waitFor
        // running for that long before any assertion.
        long end = System.currentTimeMillis() + 1000;
        waitFor("the late replies", () -> System.currentTimeMillis() > end);
    }

    /** How many global layout listeners the activity's window holds. */
    private int layoutListeners() {
        // Reads the ViewTreeObserver's private listener list by reflection. A missing list (no
        // listener ever added) counts as 0, so a before-and-after comparison works either way.
        Object listeners = ReflectionHelpers.getField(activity.getWindow().getDecorView().getViewTreeObserver(), "mOnGlobalLayoutListeners");
        return listeners == null ? 0 : (int) ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    private static String list(View builder, int index, int id) {
        RecyclerView orders = builder.findViewById(R.id.mnd_oderlist);
        // The index counts children currently attached to the order list, which is why callers
        // idle before reading.
        return ((TextView) orders.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void aNewMenuIsBuiltFromPlainAndCustomizedItemsAndSent() throws Exception {
        View builder = openBuilder();
        RecyclerView orders = builder.findViewById(R.id.mnd_oderlist);
        TextView create = builder.findViewById(R.id.mnd_proceedbtn);
        assertEquals("Create menu", create.getText().toString());

        // Diavola is added directly, while Margherita first asks in a dialog titled with its name.
        // Cancel there opens the customization panel, and the done button (used for Lemonade
        // below) adds the item as it is.
        order(builder, "Diavola");
        order(builder, "Margherita");
        assertEquals("Margherita", ((TextView) dialogView().findViewById(R.id.simpledialog_title)).getText().toString());
        tap(dialogView().findViewById(R.id.simpledialog_cancel));
        waitFor("the customization groups", () -> row(builder, "Extras") != null);
        choose(builder, "Size", "Small", "Large");
        choose(builder, "Extras", "Olives", "Mushrooms");
        assertTrue(((TextView) row(builder, "Extras").findViewById(R.id.pref_dualtext_summary)).getText().toString().contains("Olives Mushrooms"));
        // Adds the customized Margherita as the second entry.
        tap(builder.findViewById(R.id.customizable_orderbtn));
        order(builder, "Lemonade");
        tap(dialogView().findViewById(R.id.simpledialog_donebtn));
        idleFor(500);
        assertEquals(3, orders.getChildCount());
        // The description joins each group as "Name: options, ", trailing comma and space
        // included. The price shown is the one for Large with both extras.
        assertEquals("Size: Large, Extras: Olives, Mushrooms, ", list(builder, 1, R.id.ordedialogiteme_itemdesc));
        assertEquals("8.50 eur", list(builder, 1, R.id.ordedialogiteme_itemprice));

        // Removing Diavola at index 0 shifts the customized Margherita to the front; the idle lets
        // the list lay out again.
        tap(orders.getChildAt(0).findViewById(R.id.ordedialogiteme_xbtn));
        idleFor(600);
        assertEquals(2, orders.getChildCount());
        assertEquals("Margherita", list(builder, 0, R.id.ordedialogiteme_itemname));
        // Entries alone are not enough: the button stays inactive until a description and a price
        // are typed.
        assertFalse(active(create));

        fill(builder, "Pizza & lemonade", "11.90");
        assertTrue(active(create));
        tap(create);
        // A new menu sends the user back to Marketing.
        waitFor("the builder to close", () -> top() instanceof Fragment_Marketing);
        idleFor(500);

        JSONObject menu = menu();
        // cp_id, total and desc are stored as strings, the total exactly as typed.
        assertEquals("1", menu.getString("cp_id"));
        assertEquals("11.90", menu.getString("total"));
        assertEquals("Pizza & lemonade", menu.getString("desc"));
        JSONArray items = menu.getJSONArray("items");
        // Diavola was removed, so two items remain. The customized one carries its choices as
        // it_description, while the uncustomized Lemonade keeps the description it has in the item
        // list.
        assertEquals(2, items.length());
        assertEquals("Size: Large, Extras: Olives, Mushrooms, ", items.getJSONObject(0).getString("it_description"));
        assertEquals("Lemonade", items.getJSONObject(1).getString("it_name"));
        assertEquals("Home made", items.getJSONObject(1).getString("it_description"));

        // checkMnd.php reports it: the row now shows it.
        assertTrue(openMnd() instanceof Fragment_ShowMnd);
        // The display's items arrive asynchronously after the screen opens.
        waitFor("its items", () -> findText(top().getView(), "Lemonade") != null);
    }

    @Test
    public void theCurrentMenuShowsItsItemsPicturesPriceAndDescription() {
        // Uses the seeded menu, so the row opens the display; its price is written currency first,
        // unlike the builder's order list.
        openHome();
        View show = openMnd().getView();
        waitFor("the items", () -> row(show, "Lemonade") != null);
        assertNotNull(row(show, "Diavola"));
        assertEquals("eur 12.50", ((TextView) show.findViewById(R.id.shmnd_price)).getText().toString());
        assertEquals("Pizza with a drink", ((TextView) show.findViewById(R.id.shmnd_desc)).getText().toString());
        ImageView picture = row(show, "Lemonade").findViewById(R.id.item_mnd_thumbnail);
        // The thumbnail loads after the row is shown, hence the wait for a drawable.
        waitFor("the picture", () -> picture.getDrawable() != null);
    }

    @Test
    public void aChangedDescriptionIsShownWhenTheMenuReloads() throws Exception {
        openHome();
        View show = openMnd().getView();
        waitFor("the menu", () -> row(show, "Lemonade") != null);
        // The edit dialog starts with the current description filled in.
        tap(show.findViewById(R.id.shmnd_descbtn));
        EditText field = dialogView().findViewById(R.id.editsimple_message);
        assertEquals("Pizza with a drink", field.getText().toString());
        field.setText("Pizza, drink & coffee");
        tap(dialogView().findViewById(R.id.editsimple_donebtn));
        TextView desc = show.findViewById(R.id.shmnd_desc);
        // The screen shows the new text only after reloading, and the backend holds the same text.
        waitFor("the new description", () -> desc.getText().toString().equals("Pizza, drink & coffee"));
        assertEquals("Pizza, drink & coffee", menu().getString("desc"));
    }

    @Test
    public void aDeletedMenuIsGoneAndTheRowOpensTheBuilder() throws Exception {
        openHome();
        View show = openMnd().getView();
        // The first removal is cancelled in its confirmation dialog, and the menu must still be in
        // the backend.
        tap(show.findViewById(R.id.shmnd_removebtn));
        tap(dialogView().findViewById(R.id.simpledialog_cancel));
        assertNotNull(menu());
        tap(show.findViewById(R.id.shmnd_removebtn));
        assertEquals(activity.getString(R.string.txt_rmvmenumnd), ((TextView) dialogView().findViewById(R.id.simpledialog_title)).getText().toString());
        // Confirming deletes the menu and returns to Marketing; with no menu left, the row then
        // opens the builder.
        tap(dialogView().findViewById(R.id.simpledialog_donebtn));
        waitFor("Marketing again", () -> top() instanceof Fragment_Marketing);
        assertNull(menu());
        assertTrue(openMnd() instanceof Fragment_MenuOfTheDay);
    }

    @Test
    public void aRebuiltMenuReplacesItsItemsPriceAndDescription() throws Exception {
        openHome();
        View show = openMnd().getView();
        // The change button opens the builder on top of the display, for the existing menu.
        tap(show.findViewById(R.id.shmnd_changemndbtn));
        assertTrue(top() instanceof Fragment_MenuOfTheDay);
        View builder = top().getView();
        waitFor("the items", () -> row(builder, "Tiramisu") != null);
        order(builder, "Tiramisu");
        order(builder, "Cola");
        fill(builder, "Sweet break", "7");
        tap(builder.findViewById(R.id.mnd_proceedbtn));
        // Unlike a new menu, a rebuilt one returns to the display rather than to Marketing.
        waitFor("the menu screen again", () -> top() instanceof Fragment_ShowMnd);

        JSONArray menus = backend.state().getJSONObject("mnd").getJSONArray("menus");
        // Still exactly one menu with mnd_id "1": the existing menu is replaced, not appended. A
        // whole-number price such as "7" is stored as typed.
        assertEquals(1, menus.length());
        JSONObject menu = menus.getJSONObject(0);
        assertEquals("1", menu.getString("mnd_id"));
        assertEquals("7", menu.getString("total"));
        assertEquals("Sweet break", menu.getString("desc"));
        assertEquals("Tiramisu", menu.getJSONArray("items").getJSONObject(0).getString("it_name"));
        assertEquals(2, menu.getJSONArray("items").length());
    }

    @Test
    public void createMenuActsOnlyWithEntriesADescriptionAndAPriceTypedLast() throws Exception {
        View builder = openBuilder();
        TextView create = builder.findViewById(R.id.mnd_proceedbtn);
        EditText price = builder.findViewById(R.id.mnd_price);
        // A description and a price with no entries leave the button inactive.
        fill(builder, "Lunch", "9");
        assertFalse(active(create));

        // Each added or removed entry clears the price.
        order(builder, "Margherita");
        tap(dialogView().findViewById(R.id.simpledialog_cancel));
        waitFor("the customization groups", () -> row(builder, "Size") != null);
        choose(builder, "Size", "Small");
        tap(builder.findViewById(R.id.customizable_orderbtn));
        // Adding the customized Margherita emptied the price typed earlier.
        assertEquals("", price.getText().toString());
        assertFalse(active(create));
        // Tapping an inactive button sends nothing: the label stays and the backend has no menu.
        tap(create);
        idleFor(300);
        assertEquals("Create menu", create.getText().toString());
        assertNull(menu());

        // A price typed after the entries activates the button, and clearing the description turns
        // it off again.
        price.setText("9");
        assertTrue(active(create));
        ((EditText) builder.findViewById(R.id.mnd_descfield)).setText("");
        assertFalse(active(create));
    }

    @Test
    public void theLastEntryStaysAndAnUncustomizedItemIsAddedByDefault() throws Exception {
        View builder = openBuilder();
        RecyclerView orders = builder.findViewById(R.id.mnd_oderlist);
        // Margherita is ordered twice: the first time with Size Large, the second time with
        // nothing chosen.
        for (int i = 0; i < 2; i++) {
            order(builder, "Margherita");
            tap(dialogView().findViewById(R.id.simpledialog_cancel));
            waitFor("the customization groups", () -> row(builder, "Size") != null);
            if (i == 0) {
                choose(builder, "Size", "Large");
            }
            tap(builder.findViewById(R.id.customizable_orderbtn));
        }
        // The second time nothing was chosen: the earlier choice is not reused.
        assertEquals(activity.getString(R.string.txt_nocst), ((TextView) dialogView().findViewById(R.id.simpledialog_title)).getText().toString());
        tap(dialogView().findViewById(R.id.simpledialog_donebtn));
        idleFor(500);
        assertEquals(2, orders.getChildCount());
        // The second entry carries Margherita's own description, not the Large choice made for the
        // first entry.
        assertEquals("Tomato, mozzarella, basil", list(builder, 1, R.id.ordedialogiteme_itemdesc));

        // Two taps on the first row's remove button still leave one entry.
        tap(orders.getChildAt(0).findViewById(R.id.ordedialogiteme_xbtn));
        tap(orders.getChildAt(0).findViewById(R.id.ordedialogiteme_xbtn));
        idleFor(600);
        assertEquals(1, orders.getChildCount());
    }

    @Test
    public void backClosesTheBuildersPanelAndLeavingTheBuilderIsSafe() throws Exception {
        View builder = openBuilder();
        order(builder, "Lemonade");
        tap(dialogView().findViewById(R.id.simpledialog_cancel));
        waitFor("the customization group", () -> row(builder, "Ice") != null);
        // Back closes the customization panel without leaving the builder: its order button is
        // gone and the blur holder is hidden.
        activity.onBackPressed();
        idleFor(500);
        assertNull(builder.findViewById(R.id.customizable_orderbtn));
        assertEquals(View.GONE, builder.findViewById(R.id.mnd_rightcontainer_blurholder).getVisibility());

        // The panel opens again, and after leaving the screen layout passes go on.
        order(builder, "Lemonade");
        tap(dialogView().findViewById(R.id.simpledialog_cancel));
        assertNotNull(builder.findViewById(R.id.customizable_orderbtn));
        // The panel's back button, then the builder's own back button, lead out to Marketing.
        tap(builder.findViewById(R.id.customizable_categorybar_backbtn));
        tap(builder.findViewById(R.id.mnd_backbtn));
        idleFor(300);
        assertTrue(top() instanceof Fragment_Marketing);
        // Forces a layout pass after leaving; the test passes only if nothing from the builder
        // reacts with an error.
        activity.findViewById(R.id.m_fullscrecontainer).requestLayout();
        idleFor(500);
    }

    @Test
    public void anEmptyCategoryStopsTheSpinnerAndAFailedSendSaysSo() throws Exception {
        // Adds a category, "Salads", that has no items, which is the empty category this test is
        // named for.
        backend.state().getJSONArray("menus").put(new JSONObject().put("menu_id", "9").put("menu_name", "Salads"));
        openHome();
        View show = openMnd().getView();
        tap(show.findViewById(R.id.shmnd_changemndbtn));
        View builder = top().getView();
        // The progress bar must hide even though one category returns nothing.
        waitFor("the spinner to stop", () -> builder.findViewById(R.id.mnd_mainPrg).getVisibility() == View.GONE);
        waitFor("the items", () -> row(builder, "Cola") != null);

        // The menu was deleted meanwhile: the send is refused.
        backend.state().getJSONObject("mnd").put("menus", new JSONArray());
        order(builder, "Cola");
        fill(builder, "Drinks", "2");
        TextView create = builder.findViewById(R.id.mnd_proceedbtn);
        tap(create);
        // The refusal is shown as the connection-problem text on the create button itself; the
        // builder stays open and no menu is stored.
        waitFor("the refusal", () -> create.getText().toString().equals(activity.getString(R.string.alert_connectionprb)));
        assertTrue(top() instanceof Fragment_MenuOfTheDay);
        assertNull(menu());
    }

    @Test
    public void aPricelessItemIsOrderedAtZeroAndATapTwiceSendsOneMenu() throws Exception {
        // Removes the price of the seeded item at index 4; Tiramisu, ordered next, then shows 0.00
        // eur.
        backend.state().getJSONArray("items").getJSONObject(4).remove("it_price");
        View builder = openBuilder();
        order(builder, "Tiramisu");
        idleFor(500);
        assertEquals("0.00 eur", list(builder, 0, R.id.ordedialogiteme_itemprice));

        fill(builder, "Sweet break", "5");
        TextView create = builder.findViewById(R.id.mnd_proceedbtn);
        // The backend answers only after both taps.
        synchronized (backend) {
            tap(create);
            tap(create);
        }
        waitFor("the builder to close", () -> top() instanceof Fragment_Marketing);
        // After the late replies, the screen is still Marketing and exactly one menu exists, so
        // the second tap sent nothing more.
        settle();
        assertTrue(top() instanceof Fragment_Marketing);
        assertEquals(1, backend.state().getJSONObject("mnd").getJSONArray("menus").length());
    }

    @Test
    public void leavingBeforeTheReplyIsSafeAndTheBuilderLeavesNoListener() throws Exception {
        openHome();
        // Baseline taken on Marketing, before any menu screen has added listeners.
        int listeners = layoutListeners();
        View show = openMnd().getView();
        waitFor("the menu", () -> row(show, "Lemonade") != null);
        // In each case the backend answers only after the user has left the screen.
        // The builder's categories fail to load.
        Object categories = backend.state().remove("menus");
        synchronized (backend) {
            tap(show.findViewById(R.id.shmnd_changemndbtn));
            assertTrue(top() instanceof Fragment_MenuOfTheDay);
            activity.onBackPressed();
            idle();
        }
        settle();
        // The late failure does not move the user away from the display they went back to.
        assertTrue(top() instanceof Fragment_ShowMnd);
        backend.state().put("menus", categories);

        // The shown menu's delete fails.
        JSONArray menus = (JSONArray) backend.state().getJSONObject("mnd").remove("menus");
        synchronized (backend) {
            tap(show.findViewById(R.id.shmnd_removebtn));
            tap(dialogView().findViewById(R.id.simpledialog_donebtn));
            activity.onBackPressed();
            idle();
        }
        settle();
        // Back from the display leads to Marketing, and the late failed delete leaves it there.
        assertTrue(top() instanceof Fragment_Marketing);

        // A new menu is sent.
        menus.remove(0);
        backend.state().getJSONObject("mnd").put("menus", menus);
        View builder = openMnd().getView();
        order(builder, "Tiramisu");
        fill(builder, "Dinner", "12");
        synchronized (backend) {
            tap(builder.findViewById(R.id.mnd_proceedbtn));
            tap(builder.findViewById(R.id.mnd_backbtn));
        }
        settle();
        assertTrue(top() instanceof Fragment_Marketing);
        // The menu was stored although the user left before the reply, and the listener count is
        // back to the baseline, so the builder left nothing behind.
        assertEquals("Dinner", menu().getString("desc"));
        assertEquals(listeners, layoutListeners());
    }
}
