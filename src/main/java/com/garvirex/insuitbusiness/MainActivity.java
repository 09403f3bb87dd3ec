/*
 * Runs a landscape table-management screen: it polls a server for each table's state, shows the
 * tables in a grid, and opens a dialog or fragment for a tapped table according to its status
 * code. onCreate wires a static bottom navigation bar, a clock-in overlay filled by checkClockin,
 * and the grid adapter whose listener routes taps into the dialog builders. onResume starts a
 * getData loop that reschedules itself every 1500 ms until onPause clears canrefresh. Each dialog
 * fires Volley requests whose callbacks fill shared list fields and notify the adapter last built
 * for them. Removals change those lists only after the server answers "1".
 */
package com.garvirex.insuitbusiness;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvirex.insuitbusiness.adapters.Adapter_Bill;
import com.garvirex.insuitbusiness.adapters.Adapter_Clockin;
import com.garvirex.insuitbusiness.adapters.Adapter_Main;
import com.garvirex.insuitbusiness.adapters.Adapter_OrderItems;
import com.garvirex.insuitbusiness.adapters.Adapter_RemovableItems;
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.CircularToggle;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;

public class MainActivity extends FragmentActivity {

    /**
     * Back-navigation state read by onBackPressed. It is public and static, so every instance
     * shares it and code outside this class can set it.
     */
    public static String UI_STATE = "";

    ///BOTTOM NAVIGATION
    static TextView nav_takeawaybtn, nav_preordertbn, nav_homebtn, nav_deliverybtn,nav_preordernotif,nav_deliverynotif,nav_mainmenubtn;
    public static RelativeLayout navbar_helper;
    /**
     * Set by the do...Bar methods to mark whether the pre-order or delivery section is on screen.
     * getData checks them and writes a badge count only for a section that is not currently open.
     */
    static boolean ispreorderactive = false, isdeliveryactive = false;

    ///CLOCKING

    RelativeLayout view_clockin;
    RecyclerView mClockinList;
    Adapter_Clockin mClockinAdapter;
    /**
     * Rows from the clock-in endpoint. mClockinAdapter holds this same list object, so
     * checkClockin clears and refills it in place; assigning a new list here would leave the
     * adapter showing the old one.
     */
    ArrayList<JSONObject> clockinData;
    TextView mClockinProceedbtn;
    GarviRex_Progress mClockinprg;
    /**
     * Built in onCreate and handed to Adapter_Clockin. It turns a tapped row into a clock-in or
     * clock-out PIN dialog for that row's w_id.
     */
    ClockinListener mClockinListener;

    /**
     * Notification sound created once in onCreate with looping off. getData starts it when a table
     * switches to status 1, 2 or 5, but only while it is not already playing and the ringer is in
     * normal mode.
     */
    private MediaPlayer mp;
    /**
     * cpid is the company id from preferences and scopes the company URLs; onResume re-reads it if
     * it is still empty. selected_time holds the minutes string chosen with the timer toggles, and
     * confirmOrder sends it.
     */
    String cpid = "", selected_time = "";
    ///MainList

    ImageView statusbar;
    /**
     * Loading indicator over the grid; getData hides it when it appends rows.
     */
    ImageView mListLoading;
    LayoutInflater mInflater;
    RecyclerView mList;
    Adapter_Main mAdap;
    /**
     * Rows shown in the table grid. mAdap wraps this same list, so getData edits it in place by
     * index and then notifies the adapter.
     */
    ArrayList<JSONObject> data;
    /**
     * Schedules the next getData call 1500 ms after each response or error, which keeps the grid
     * polling.
     */
    Handler handler;
    /**
     * Grid tap callback; it maps the tapped table's status code to the dialog or screen for that
     * table.
     */
    public OnTableClickListener mListener;

    //InsideTable Busy
    Adapter_RemovableItems mAdapter;
    /**
     * List behind the busy-table dialog. It is allocated once in onCreate and reused by every busy
     * dialog, so getBusy clears it before refilling and removeOrder edits it by index. Besides
     * server rows it can hold separator objects whose only key is should_separate set to "1".
     */
    ArrayList<JSONObject> removableData;
    /**
     * Waiter rows whose status is "1", replaced by getWaiters each time an order dialog opens.
     * Entries are appended together with waiters_names, so spinner position i is index i here. The
     * done buttons rely on this to turn the spinner position into a w_id.
     */
    JSONArray waiters = new JSONArray();
    /**
     * Incremented by getBusy once for each separator row it inserts.
     */
    int sep = 0;
    TextView mBusyEmpty;
    /**
     * Progress view of the busy dialog; getBusy stops and hides it on every outcome of its
     * request.
     */
    GarviRex_Progress mBusyLoading;

    ///PreOrder
    Adapter_OrderItems mOrderAdapter;
    GarviRex_Progress mOrderLoading;
    /**
     * Order rows for the order or pre-order dialog. A fresh list is created each time one of those
     * dialogs opens, getOrder or getPreOrder append to it, and the confirm calls send every row's
     * o_id.
     */
    ArrayList<JSONObject> ordersData;
    /**
     * JSON body rebuilt by confirmOrder and confirmPreOrder, shaped as {"data":[{"o_id":...}]}.
     * Their requests read it inside getParams, that is, when Volley builds the request body, not
     * when the request object is created.
     */
    JSONObject final_order;
    Spinner mSpinner;
    String orders_waiter = "";

    //Remove Bill
    public RemovableBillListener mBillListener;
    /**
     * Bill rows for the bill dialog, recreated when that dialog opens. getBill appends the server
     * rows, removeOrderPay edits them by index, and the pay button reads the bill-level ids from
     * row 0.
     */
    ArrayList<JSONObject> billData;
    Adapter_Bill mBillAdapter;
    GarviRex_Progress mBillLoading;

    /**
     * Spinner adapter over waiters_names. Because it wraps that list, getWaiters clears and
     * refills waiters_names in place and calls notifyDataSetChanged on this adapter.
     */
    ArrayAdapter<String> dataAdapter;
    ArrayList<String> waiters_names;

    /**
     * Last non-empty manual order array from getManualOrders, passed as a string argument to
     * Fragment_Manual.
     */
    JSONArray storedorders;

    int startFrom;
    /**
     * Removal callback for Adapter_RemovableItems. openBusyDialog and openManualDialog both assign
     * it, and each adapter receives whichever listener was assigned just before that adapter was
     * built.
     */
    public RemovableItemsDialogListener mRemovableListener;

    /**
     * Gate for the polling loop: getData does nothing while it is false. onResume sets it and
     * onPause clears it, so a scheduled getData that runs after a pause ends the chain.
     */
    boolean canrefresh = true;
    //Manual Order
    Adapter_RemovableItems mManualAdapter;
    GarviRex_Progress mManualLoading;
    /**
     * List handed to the manual dialog's adapter; a fresh one is created each time that dialog
     * opens.
     */
    ArrayList<JSONObject> manualData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Forces landscape regardless of how the device is rotated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        view_clockin = findViewById(R.id.m_view_clockincontainer);

        // On API 19 the status bar can only be made translucent, so the tint library draws a
        // coloured view beneath it, and the window flag lets content extend under the bar.
        if (Build.VERSION.SDK_INT == 19) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintColor(Color.parseColor("#f4f4f4"));
            tintManager.setStatusBarTintEnabled(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Above API 19 the fullscreen flag is cleared and FLAG_LAYOUT_NO_LIMITS lets the window
        // draw behind the system bars.
        if (Build.VERSION.SDK_INT > 19) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23. It is OR-ed into the current
            // flags so the other visibility flags are kept, which gives dark icons on a
            // transparent bar.
            if (Build.VERSION.SDK_INT >= 23) {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }

        // The sound player is created once here and reused. getData checks isPlaying before
        // starting it, so an alert that is already playing is not restarted.
        mp = MediaPlayer.create(this, R.raw.notification);
        mp.setLooping(false);

        // Allocated before any dialog opens, because the spinner adapter in the order dialogs
        // wraps this list directly.
        waiters_names = new ArrayList<>();
        removableData = new ArrayList<>();
        statusbar = (ImageView) findViewById(R.id.m_statusbar);

        // Both branches set the same white background, so the status-bar view looks the same on
        // every API level.
        if (Build.VERSION.SDK_INT == 19){
            statusbar.setBackgroundColor(Color.parseColor("#ffffff"));
        }else {
            statusbar.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        /////////NAVIGATION

        navbar_helper = (RelativeLayout)findViewById(R.id.navbar_container_helper);
        nav_takeawaybtn = (TextView) findViewById(R.id.nav_takeaway);
        nav_preordertbn = (TextView) findViewById(R.id.nav_preorderbtn);
        nav_homebtn = (TextView) findViewById(R.id.nav_home);
        nav_deliverybtn = (TextView) findViewById(R.id.nav_delivery);
        nav_preordernotif = (TextView) findViewById(R.id.nav_preorderbtnnotif);
        nav_deliverynotif = (TextView) findViewById(R.id.nav_deliverybtnnotif);
        nav_mainmenubtn = (TextView) findViewById(R.id.nav_mainmenu);

        // Each navigation button follows the same pattern: ACTION_DOWN plays the bounce, and
        // ACTION_UP highlights the section and swaps the fragment. Returning true consumes the
        // whole gesture, so no click listener on the view would fire. ACTION_UP is still delivered
        // to this view when the finger lifts outside it, so dragging off the button still
        // navigates.
        nav_takeawaybtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {
                        animate(nav_takeawaybtn);

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // The highlight comes first, then the fragment swap. doTakeAwayBar also
                        // clears both section flags, so getData may show badges for pre-orders and
                        // deliveries again.
                        doTakeAwayBar(getApplicationContext());
                        // popBackStack is queued ahead of the replace, so the previous section's
                        // entry is removed before the new one is added, instead of one entry being
                        // stacked per switch.
                        getSupportFragmentManager().popBackStack();
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.m_fragmentcontainer, new Fragment_TakeAway())
                                .addToBackStack("mainmenu")
                                .commit();

                        break;
                    }
                }

                return true;
            }
        });

        nav_deliverybtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {
                        animate(nav_deliverybtn);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // doDeliveryBar also sets isdeliveryactive and hides the delivery badge,
                        // so getData stops writing a delivery count while this section is open.
                        doDeliveryBar(getApplicationContext());
                        getSupportFragmentManager().popBackStack();
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.m_fragmentcontainer, new Fragment_Delivery())
                                .addToBackStack("mainmenu")
                                .commit();

                        break;
                    }
                }

                return true;
            }
        });

        nav_homebtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {
                        animate(nav_homebtn);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // Home only pops the current section and adds no fragment, so whatever
                        // lies beneath the popped entry shows again.
                        getSupportFragmentManager().popBackStack();
                        doHomeBar(getApplicationContext());

                        break;
                    }
                }

                return true;
            }
        });

        nav_preordertbn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {
                        animate(nav_preordertbn);

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // doPreOrderBar sets ispreorderactive and hides the pre-order badge before
                        // the pre-order list replaces the current section.
                        doPreOrderBar(getApplicationContext());
                        getSupportFragmentManager().popBackStack();
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.m_fragmentcontainer, new Fragment_Preorders())
                                .addToBackStack("mainmenu")
                                .commit();

                        break;
                    }


                }

                return true;
            }
        });

        nav_mainmenubtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {
                        animate(nav_mainmenubtn);
                         break;
                    }

                    // This case has no break, which has no effect because it is the last case in
                    // the switch.
                    case MotionEvent.ACTION_UP: {
                        doMainMenuBar(getApplicationContext());
                        getSupportFragmentManager().popBackStack();
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.m_fragmentcontainer, new Fragment_MainMenu())
                                .addToBackStack("mainmenu")
                                .commit();
                    }
                }

                return true;
            }
        });

        // Starts with home highlighted and both section flags cleared, so getData may show both
        // badges.
        doHomeBar(getApplicationContext());

        mListLoading = (ImageView) findViewById(R.id.m_mainlistloading);

        mInflater = getLayoutInflater();
        mList = (RecyclerView) findViewById(R.id.m_mainlist);

        data = new ArrayList<>();
        clockinData = new ArrayList<>();


        // Row taps from the clock-in overlay. A clockin value of true sends status "1" and false
        // sends "0" through the PIN dialog to sendClockin, together with the row's w_id.
        mClockinListener = new ClockinListener() {
            @Override
            public void onClockinListener(JSONObject obj, boolean clockin) {
                if (clockin) {
                    openClockinDialog("Clock in", obj.optString("w_id"), "1");
                } else {
                    openClockinDialog("Clock out", obj.optString("w_id"), "0");
                }
            }
        };

        // Status routing for a tapped table. "1" opens the order confirmation, "2" the bill, "3"
        // the busy-table view and "5" the pre-order confirmation. "4" goes straight to
        // getManualOrders, which opens a fragment instead of a dialog, and "0" or any other value
        // does nothing.
        mListener = new OnTableClickListener() {
            @Override
            public void onTableClickListener(String tb_id, String tb_name, String status) {
                if (status.equals("1")) {
                    openOrdersDialog(getString(R.string.txt_cnf), tb_name, tb_id);
                } else if (status.equals("2")) {
                    openBillDialog(getString(R.string.txt_backbtn), getString(R.string.txt_paybtn), tb_name, tb_id);
                } else if (status.equals("3")) {
                    openBusyDialog(getString(R.string.txt_backbtn), getString(R.string.txt_releasetable), tb_name, tb_id);
                } else if (status.equals("4")) {
                    getManualOrders(tb_id, tb_name);
                } else if (status.equals("5")) {
                    openPreorderDialog(getString(R.string.txt_backbtn), getString(R.string.txt_confirm), tb_name, tb_id);
                } else if (status.equals("0")) {
                }
            }
        };

        mClockinProceedbtn = (TextView) findViewById(R.id.clockin_proceedbtn);
        // The adapters wrap the lists allocated above. That is why those lists are created before
        // this point and are later mutated rather than replaced.
        mClockinAdapter = new Adapter_Clockin(clockinData, mClockinListener);
        mClockinprg = (GarviRex_Progress) findViewById(R.id.m_clockin_prg);
        // The overlay's progress starts spinning here; checkClockin stops it once a successful
        // response has been parsed.
        mClockinprg.start();

        mClockinList = (RecyclerView) findViewById(R.id.clockin_mainlist);
        mClockinList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mClockinList.setAdapter(mClockinAdapter);


        mAdap = new Adapter_Main(getApplicationContext(), data, getResources(), mListener);

        // The layout manager receives 140 dp converted to pixels for this screen's density.
        mList.setLayoutManager(new AutoDetectGridLayoutManager(getApplicationContext(), dpToPx(140), LinearLayoutManager.VERTICAL, false));

        mList.setAdapter(mAdap);

        // Company id saved in preferences. It scopes checkClockin here and the getData loop that
        // onResume starts.
        cpid = Utils.getStringFromPref(this, Utils.VAR_COMPANY_ID);

        handler = new Handler();



        // The proceed button fades the clock-in overlay out over 350 ms and only then sets it to
        // GONE, so the overlay stays in the layout during the fade. checkClockin disables this
        // button when no row has status "1". Android passes touches to an OnTouchListener only
        // while the view is enabled, so the overlay cannot be dismissed in that state.
        mClockinProceedbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_bounce);

                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        mClockinProceedbtn.startAnimation(anim);
                        break;
                    }
                    case ACTION_UP: {
                        Animation a = new AlphaAnimation(1.00f, 0.00f); // Fade out

                        a.setDuration(350);
                        // Set a listener to the animation and configure onAnimationEnd
                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                               // GONE is set at the end because a view animation does not change
                               // visibility by itself; without this the overlay would reappear at
                               // full opacity after the fade.
                               view_clockin.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // Set the animation on the custom view
                        view_clockin.startAnimation(a);
                        break;
                    }
                }
                return true;
            }
        });

        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                },
                9837);
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                },
                9991);

        // Fills the clock-in overlay at startup. The grid starts polling in onResume, which runs
        // after onCreate.
        checkClockin(cpid);
    }

    /**
     * Each do...Bar method paints the five navigation buttons: the chosen one gets light_red text
     * and a faint translucent background, and the rest get grey text on a transparent background.
     * They are static and write to static view fields, so they work only after onCreate has
     * assigned those views. Any caller outside the activity reaches the views of the last created
     * instance.
     */
    public static void doTakeAwayBar(Context ctx) {
        nav_takeawaybtn.setTextColor(ctx.getResources().getColor(R.color.light_red));
        nav_takeawaybtn.setBackgroundColor(Color.parseColor("#05000000"));

        nav_preordertbn.setTextColor(Color.parseColor("#A5282828"));
        nav_preordertbn.setBackgroundColor(Color.parseColor("#00000000"));

        nav_mainmenubtn.setTextColor(Color.parseColor("#A5282828"));
        nav_mainmenubtn.setBackgroundColor(Color.parseColor("#00000000"));

        nav_deliverybtn.setTextColor(Color.parseColor("#A5282828"));
        nav_deliverybtn.setBackgroundColor(Color.parseColor("#00000000"));

        nav_homebtn.setTextColor(Color.parseColor("#A5282828"));
        nav_homebtn.setBackgroundColor(Color.parseColor("#00000000"));

        // Neither section is on screen now, so getData may show both badges again; the badges
        // themselves are left as they are.
        isdeliveryactive = false;
        ispreorderactive = false;
    }

    public static void doDeliveryBar(Context ctx) {
        nav_deliverybtn.setTextColor(ctx.getResources().getColor(R.color.light_red));
        nav_deliverybtn.setBackgroundColor(Color.parseColor("#05000000"));

        nav_preordertbn.setTextColor(Color.parseColor("#A5282828"));
        nav_preordertbn.setBackgroundColor(Color.parseColor("#00000000"));

        nav_mainmenubtn.setTextColor(Color.parseColor("#A5282828"));
        nav_mainmenubtn.setBackgroundColor(Color.parseColor("#00000000"));

        nav_takeawaybtn.setTextColor(Color.parseColor("#A5282828"));
        nav_takeawaybtn.setBackgroundColor(Color.parseColor("#00000000"));

        nav_homebtn.setTextColor(Color.parseColor("#A5282828"));
        nav_homebtn.setBackgroundColor(Color.parseColor("#00000000"));

        // Marks deliveries as open so getData stops updating that badge, and hides the badge
        // straight away.
        isdeliveryactive = true;
        ispreorderactive = false;

        nav_deliverynotif.setVisibility(View.INVISIBLE);

    }

    public static void doMainMenuBar(Context ctx) {
        nav_mainmenubtn.setTextColor(ctx.getResources().getColor(R.color.light_red));
        nav_mainmenubtn.setBackgroundColor(Color.parseColor("#05000000"));

        nav_preordertbn.setTextColor(Color.parseColor("#A5282828"));
        nav_preordertbn.setBackgroundColor(Color.parseColor("#00000000"));

        nav_homebtn.setTextColor(Color.parseColor("#A5282828"));
        nav_homebtn.setBackgroundColor(Color.parseColor("#00000000"));

        nav_takeawaybtn.setTextColor(Color.parseColor("#A5282828"));
        nav_takeawaybtn.setBackgroundColor(Color.parseColor("#00000000"));

        nav_deliverybtn.setTextColor(Color.parseColor("#A5282828"));
        nav_deliverybtn.setBackgroundColor(Color.parseColor("#00000000"));

        // Clears both section flags, which lets getData show both badges while the main menu is
        // open.
        ispreorderactive = false;
        isdeliveryactive = false;

    }

    public static void doPreOrderBar(Context ctx) {
        nav_preordertbn.setTextColor(ctx.getResources().getColor(R.color.light_red));
        nav_preordertbn.setBackgroundColor(Color.parseColor("#05000000"));

        nav_mainmenubtn.setTextColor(Color.parseColor("#A5282828"));
        nav_mainmenubtn.setBackgroundColor(Color.parseColor("#00000000"));

        nav_homebtn.setTextColor(Color.parseColor("#A5282828"));
        nav_homebtn.setBackgroundColor(Color.parseColor("#00000000"));

        nav_takeawaybtn.setTextColor(Color.parseColor("#A5282828"));
        nav_takeawaybtn.setBackgroundColor(Color.parseColor("#00000000"));

        nav_deliverybtn.setTextColor(Color.parseColor("#A5282828"));
        nav_deliverybtn.setBackgroundColor(Color.parseColor("#00000000"));

        // Marks pre-orders as open and hides its badge; getData will not show it again until
        // another section clears the flag.
        ispreorderactive = true;
        isdeliveryactive = false;

        nav_preordernotif.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the section flags first, then paints home as the selected button. onCreate, the home
     * button and onBackPressed call it.
     */
    public static void doHomeBar(Context ctx) {
        ispreorderactive = false;
        isdeliveryactive = false;
        nav_homebtn.setTextColor(ctx.getResources().getColor(R.color.light_red));
        nav_homebtn.setBackgroundColor(Color.parseColor("#05000000"));

        nav_preordertbn.setTextColor(Color.parseColor("#A5282828"));
        nav_preordertbn.setBackgroundColor(Color.parseColor("#00000000"));

        nav_mainmenubtn.setTextColor(Color.parseColor("#A5282828"));
        nav_mainmenubtn.setBackgroundColor(Color.parseColor("#00000000"));

        nav_takeawaybtn.setTextColor(Color.parseColor("#A5282828"));
        nav_takeawaybtn.setBackgroundColor(Color.parseColor("#00000000"));

        nav_deliverybtn.setTextColor(Color.parseColor("#A5282828"));
        nav_deliverybtn.setBackgroundColor(Color.parseColor("#00000000"));
    }
    
    /**
     * Builds the busy-table dialog: a list of the table's ordered items backed by removableData,
     * whose rows can be removed one by one, and a done button that leads to a release
     * confirmation. getBusy starts before the dialog is shown and fills the list asynchronously.
     * The listener below decides which neighbouring order id is sent with each removal.
     */
    private void openBusyDialog(String txt_cancelbtn, String txt_donebtn, String table_name, String table_id) {

        final Dialog builder = new Dialog(this);
        View dialog = mInflater.inflate(R.layout.util_dialog_insidetable_busy, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.setContentView(dialog);

        mBusyEmpty = (TextView) dialog.findViewById(R.id.itablebusy_empty);
        mBusyLoading = (GarviRex_Progress)dialog.findViewById(R.id.itablebusy_prg);
        mBusyLoading.setVisibility(View.VISIBLE);
        mBusyLoading.start();

        RecyclerView iList = (RecyclerView)dialog.findViewById(R.id.itablebusy_mainlist);

        // Chooses the tosep argument for removeOrder: the o_id of the nearest real item above the
        // tapped row, skipping one separator, or "0" for the top row. optString returns "" for a
        // missing key, so a server row reads as "" and a separator row as "1". Example with [A,
        // sep, B, C]: tapping C sends B's id, tapping B sends A's id (two rows up, past the
        // separator), and tapping A sends "0".
        mRemovableListener = new RemovableItemsDialogListener() {
            @Override
            public void onRemovableItemListener(int position, String o_id) {
                if (Build.VERSION.SDK_INT >= 19) {
                    // With one row or none, taps are ignored. In every branch the quantity comes
                    // from the tapped row itself.
                    if(removableData.size() > 1) {
                        String quan,sepid;

                        if (position == 0) {
                            sepid = removableData.get(position).optString("o_id");
                            quan = removableData.get(position).optString("it_quantity");
                            removeOrder(removableData.get(position).optString("o_id"), position, "0",quan);
                        } else if (position == 1) {
                            if(removableData.get(position - 1).optString("should_separate") != null) {
                                if (removableData.get(position - 1).optString("should_separate").equals("")) {
                                    sepid = removableData.get(position - 1).optString("o_id");
                                    quan = removableData.get(position).optString("it_quantity");
                                    removeOrder(removableData.get(position).optString("o_id"), position, sepid ,quan);
                                } else {
                                    sepid = removableData.get(position).optString("o_id");
                                    quan = removableData.get(position).optString("it_quantity");
                                    removeOrder(removableData.get(position).optString("o_id"), position, "0", quan);
                                }
                            }
                        } else {
                            if(removableData.get(position - 1).optString("should_separate") != null) {
                                if (removableData.get(position - 1).optString("should_separate").equals("")) {
                                    sepid = removableData.get(position - 1).optString("o_id");
                                    quan = removableData.get(position).optString("it_quantity");
                                    removeOrder(removableData.get(position).optString("o_id"), position, sepid ,quan);
                                } else {
                                    sepid = removableData.get(position-2).optString("o_id");
                                    quan = removableData.get(position).optString("it_quantity");
                                    removeOrder(removableData.get(position).optString("o_id"), position, sepid,quan);
                                }
                            }
                        }
                        if(removableData.size() <= 1){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            },500);

                        }
                    }
                }
            }
        };

        // The new adapter is stored in mAdapter, the field that getBusy and removeOrder notify, so
        // their updates reach this dialog's list.
        mAdapter = new Adapter_RemovableItems(getApplicationContext(),removableData,mRemovableListener);
        iList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        iList.setAdapter(mAdapter);


        TextView title = (TextView) dialog.findViewById(R.id.itablebusy_title);
        final TextView btn_cancel = (TextView) dialog.findViewById(R.id.itablebusy_cancelbtn);
        final TextView btn_done = (TextView) dialog.findViewById(R.id.itablebusy_donebtn);

        // This call is asynchronous: the rows arrive, and the progress is hidden, in the callback
        // after the dialog below is shown.
        getBusy(table_id);
        title.setText(table_name);
        btn_cancel.setText(txt_cancelbtn);
        btn_done.setText(txt_donebtn);


        // ACTION_CANCEL resets the pressed background when the gesture is taken away from the
        // button, so the button does not stay in its pressed look.
        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {

                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_clicked);

                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        builder.dismiss();
                        break;
                    }

                }

                return true;
            }
        });

        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_clicked);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        break;

                    }

                    case MotionEvent.ACTION_UP: {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        // The table is not released here. The confirmation dialog calls
                        // doReleaseTable only when its own done button is released.
                        openSimpleDialog(table_name,"Do you want to release this table ?","cancel","release table",table_id);
                        builder.dismiss();
                        break;
                    }

                }

                return true;
            }
        });




        // A transparent window background leaves only the inflated layout's own background
        // visible.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.show();
    }

    /**
     * Builds the pre-order confirmation dialog: order rows from getPreOrder, a waiter spinner
     * filled by getWaiters, a timer toggle group and a confirm button. Both requests run at the
     * same time. getPreOrder can preselect and lock the waiter only if the waiter list has already
     * arrived when its response is handled; otherwise the spinner stays free.
     */
    private void openPreorderDialog(String txt_cancelbtn, String txt_donebtn, String table_name, String table_id) {

        final Dialog builder = new Dialog(this);
        View dialog = mInflater.inflate(R.layout.util_dialog_confirmorder, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.setContentView(dialog);

        mOrderLoading = (GarviRex_Progress) dialog.findViewById(R.id.itableconfirm_prg);
        mOrderLoading.setVisibility(View.VISIBLE);
        mOrderLoading.start();

        RecyclerView iList = (RecyclerView)dialog.findViewById(R.id.itableconfirm_mainlist);
        ordersData = new ArrayList<>();

        // Spinner over waiters_names; its positions line up with the waiters array built by
        // getWaiters.
        mSpinner = (Spinner) dialog.findViewById(R.id.itableconfirm_spinner);

        dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, waiters_names);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.item_spinner);
        // attaching data adapter to spinner

        getWaiters(cpid);

        mSpinner.setAdapter(dataAdapter);

        mOrderAdapter = new Adapter_OrderItems(getApplicationContext(),ordersData);
        iList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        iList.setAdapter(mOrderAdapter);

        TextView title = (TextView) dialog.findViewById(R.id.itableconfirm_title);
        TextView btn_done = (TextView) dialog.findViewById(R.id.itableconfirm_donebtn);
        final SingleSelectToggleGroup mtimer = (SingleSelectToggleGroup) dialog.findViewById(R.id.itableconfirm_radiogroup);
        // Default timer for pre-orders. confirmPreOrder takes no timer argument, so this value
        // stays in the field until the next dialog changes it.
        selected_time = "5";

        final TextView helper = (TextView) dialog.findViewById(R.id.itableconfirm_timerhelper);

        final CircularToggle toggle = (CircularToggle)dialog.findViewById(R.id.min5);
        final CircularToggle toggle1 = (CircularToggle)dialog.findViewById(R.id.min10);
        final CircularToggle toggle2 = (CircularToggle)dialog.findViewById(R.id.min20);
        final CircularToggle toggle3 = (CircularToggle)dialog.findViewById(R.id.min30);

        // The helper text view doubles as the pre-order number field that getPreOrder writes. The
        // empty click listener makes it clickable, so taps on it are consumed and do not reach the
        // views beneath.
        helper.setBackgroundColor(Color.parseColor("#fafafa"));

        helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Maps the checked toggle id to a minutes string; an id outside the four toggles leaves
        // the previous value.
        mtimer.setOnCheckedChangeListener(new SingleSelectToggleGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SingleSelectToggleGroup group, @IdRes int checkedId) {

                if (checkedId == R.id.min5){
                    selected_time = "5";
                }else if (checkedId == R.id.min10){
                    selected_time = "10";
                }else if (checkedId == R.id.min20){
                    selected_time = "20";
                }else if (checkedId == R.id.min30){
                    selected_time = "30";
                }
            }
        });

        // Starts the pre-order load; helper receives the pre-order number when the response
        // arrives.
        getPreOrder(table_id,helper);
        title.setText(table_name);
        btn_done.setText(txt_donebtn);


        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {
                        animate(btn_done);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // optJSONObject returns null for an index outside the array, such as -1
                        // from an empty spinner, so the button does nothing until a waiter can be
                        // resolved.
                        if (waiters.optJSONObject(mSpinner.getSelectedItemPosition()) == null) {
                            break;
                        }
                        // The request is sent and the dialog dismissed at once, with whatever
                        // ordersData holds at the tap. Any change of the table's status reaches
                        // the grid through the getData polling.
                        confirmPreOrder(table_id,waiters.optJSONObject(mSpinner.getSelectedItemPosition()).optString("w_id"),builder);
                        builder.dismiss();
                        break;
                    }

                }

                return true;
            }
        });

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.show();
    }

    /**
     * Converts dp to whole pixels for the current display density. The cast truncates: 141 dp at
     * density 1.33 gives 187.53 and returns 187, while 140 dp at density 2.0 gives 280.
     */
    private int dpToPx(int value) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,value, getResources().getDisplayMetrics());
        int filtered_px = (int)px;
        return filtered_px;
    }

    /**
     * Builds the PIN pad dialog for one waiter. The EditText is not focusable and swallows its own
     * touches, so the soft keyboard does not open and only the pad buttons change the text. action
     * labels the done button; wid and status are passed to sendClockin together with the typed
     * PIN.
     */
    private void openClockinDialog(String action,String wid,String status){
        final Dialog builder = new Dialog(this);
        View dialog = mInflater.inflate(R.layout.util_dialog_clockin, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.setContentView(dialog);

        final EditText pwdshow = (EditText)dialog.findViewById(R.id.clockindialog_pwdshower);
        TextView btn_done = (TextView)dialog.findViewById(R.id.clockindialog_donebtn);

        pwdshow.setFocusable(false);
        pwdshow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        TextView n1 = (TextView) dialog.findViewById(R.id.clockinpad_n1);
        TextView n2 = (TextView) dialog.findViewById(R.id.clockinpad_n2);
        TextView n3 = (TextView) dialog.findViewById(R.id.clockinpad_n3);
        TextView n4 = (TextView) dialog.findViewById(R.id.clockinpad_n4);
        TextView n5 = (TextView) dialog.findViewById(R.id.clockinpad_n5);
        TextView n6 = (TextView) dialog.findViewById(R.id.clockinpad_n6);
        TextView n7 = (TextView) dialog.findViewById(R.id.clockinpad_n7);
        TextView n8 = (TextView) dialog.findViewById(R.id.clockinpad_n8);
        TextView n9 = (TextView) dialog.findViewById(R.id.clockinpad_n9);
        TextView n0 = (TextView) dialog.findViewById(R.id.clockinpad_n0);
        TextView nEraser = (TextView) dialog.findViewById(R.id.clockinpad_neraser);

        // Each digit key appends its value on release. The eraser removes one character on release
        // and clears everything on a long press.
        doNumpad(n1,"1",pwdshow);
        doNumpad(n2,"2",pwdshow);
        doNumpad(n3,"3",pwdshow);
        doNumpad(n4,"4",pwdshow);
        doNumpad(n5,"5",pwdshow);
        doNumpad(n6,"6",pwdshow);
        doNumpad(n7,"7",pwdshow);
        doNumpad(n8,"8",pwdshow);
        doNumpad(n9,"9",pwdshow);
        doNumpad(n0,"0",pwdshow);
        doClear(nEraser,pwdshow);

        // The long press works because doClear's touch listener returns false, which lets the
        // view's own touch handling still detect long clicks.
        nEraser.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                pwdshow.setText("");
                return true;
            }
        });

        btn_done.setText(action);

        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_center_clicked);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_center_unclicked);
                        break;

                    }

                    case MotionEvent.ACTION_UP: {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_center_unclicked);
                        // The dialog is dismissed right after the request is queued. sendClockin's
                        // response either refreshes the overlay or shows a wrong-password toast.
                        sendClockin(wid,status,pwdshow.getText().toString(),builder);

                        builder.dismiss();
                        break;
                    }

                }

                return true;
            }
        });

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.show();
    }

    /**
     * Wires one pad key: pressed look on ACTION_DOWN, restore on ACTION_CANCEL, and on ACTION_UP
     * append value to the holder's text. Returning true consumes the gesture, so no long press or
     * click is detected on a digit key.
     */
    private void doNumpad(final TextView tview, final String value, final EditText holder) {
        tview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {
                        tview.setTextColor(Color.parseColor("#ffffff"));
                        tview.setBackgroundResource(R.drawable.bg_numpad_active_red);

                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {

                        tview.setTextColor(getResources().getColor(R.color.light_black));
                        tview.setBackgroundResource(R.drawable.bg_numpad_deactivated);

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        tview.setTextColor(getResources().getColor(R.color.light_black));

                        String newval = holder.getText().toString().replace(holder+" ","") ;

                        // Appends the digit: with "12" shown, releasing the 3 key sets "123".
                        // Nothing limits the length.
                        newval = newval + value;
                        holder.setText(newval);

                        tview.setBackgroundResource(R.drawable.bg_numpad_deactivated);
                        break;

                    }

                }

                return true;
            }
        });
    }

    /**
     * Wires the eraser key like a digit key, except that its release removes the last character.
     */
    private void doClear(final TextView tview, final EditText holder) {
        tview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {
                        tview.setTextColor(Color.parseColor("#ffffff"));
                        tview.setBackgroundResource(R.drawable.bg_numpad_active_red);

                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {

                        tview.setTextColor(getResources().getColor(R.color.light_black));
                        tview.setBackgroundResource(R.drawable.bg_numpad_deactivated);

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        tview.setTextColor(getResources().getColor(R.color.light_black));

                        String lastval  = holder.getText().toString();
                        // Guards the empty case: an empty field stays empty, while "123" becomes
                        // "12".
                        if(lastval.length()>0)
                        {
                            lastval = lastval.substring(0, lastval.length()-1);
                        }
                        holder.setText(lastval);

                        tview.setBackgroundResource(R.drawable.bg_numpad_deactivated);
                        break;

                    }

                }

                // Unlike doNumpad, this returns false, which lets the view process the events
                // itself; that is what allows the long-press clear set in openClockinDialog.
                return false;
            }
        });
    }

    /**
     * Posts a clock-in or clock-out for one waiter. wid and status ("1" in, "0" out) go into the
     * URL, while the PIN travels only in the POST form body built by getParams. Response "1"
     * reloads the overlay through checkClockin, and any other value shows the wrong-password
     * toast. A network error shows the connection toast, and a body that is not JSON is only
     * logged.
     */
    private void sendClockin(String wid,String status,final String pwd,final Dialog builder) {
        String url = String.format(Utils.URL_SEND_CLOCKIN,"1",wid,status);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);

                        try {
                            JSONObject query = new JSONObject(response);
                            if (query.optString("response").equals("1")) {
                                checkClockin(cpid);
                            }else{
                                Utils.showToast(getString(R.string.txt_wrongpassword));
                            }

                        } catch (JSONException e) {
                            Log.e("JSONERROR: ",e.toString());
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();
                Utils.showToast(getString(R.string.txt_connectionproblem));
            }
        }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("w_pwd",pwd);
                return params;

            }
        };

        VolleyRequestQue.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Builds the bill dialog for a table: bill rows in billData, labels for invoice, payment type
     * and split, the fee line and the total, all filled later by getBill, plus a pay button that
     * confirms the bill. Rows removed through the adapter go through removeOrderPay, with the same
     * neighbour rule as the busy dialog.
     */
    private void openBillDialog(String txt_cancelbtn, String txt_donebtn, String table_name, String table_id) {

        final Dialog builder = new Dialog(this);
        View dialog = mInflater.inflate(R.layout.util_dialog_bill, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.setContentView(dialog);

        mBillLoading = (GarviRex_Progress)dialog.findViewById(R.id.itablebill_prg);
        mBillLoading.setVisibility(View.VISIBLE);
        mBillLoading.start();

        RecyclerView iList = (RecyclerView)dialog.findViewById(R.id.itablebill_list);
        billData = new ArrayList<>();

        // Same tosep rule as the busy dialog: the o_id of the nearest real row above, skipping one
        // separator, or "0" for the top row. The quantity comes from the tapped row. Taps are
        // ignored while the bill has one row or none.
        mBillListener = new RemovableBillListener() {
            @Override
            public void onBillitemRemoved(int pos, String o_id) {
                if (Build.VERSION.SDK_INT >= 19) {
                    if(billData.size() > 1) {
                        String sepid,quan;
                        if (pos == 0) {
                            quan = billData.get(pos).optString("o_id");
                            quan = billData.get(pos).optString("it_quantity");
                            removeOrderPay(billData.get(pos).optString("o_id"), pos, "0",quan);
                        } else if (pos == 1) {
                            if(billData.get(pos - 1).optString("should_separate") != null) {
                                if (billData.get(pos - 1).optString("should_separate").equals("")) {
                                    sepid = billData.get(pos - 1).optString("o_id");
                                    quan = billData.get(pos).optString("it_quantity");

                                    removeOrderPay(billData.get(pos).optString("o_id"), pos, sepid,quan);
                                } else {
                                    quan = billData.get(pos).optString("o_id");
                                    quan = billData.get(pos).optString("it_quantity");

                                    removeOrderPay(billData.get(pos).optString("o_id"), pos, "0",quan);
                                }
                            }
                        } else {
                            if(billData.get(pos - 1).optString("should_separate") != null) {
                                if (billData.get(pos - 1).optString("should_separate").equals("")) {
                                    sepid = billData.get(pos - 1).optString("o_id");
                                    quan = billData.get(pos).optString("it_quantity");

                                    removeOrderPay(billData.get(pos).optString("o_id"), pos, sepid,quan);
                                } else {
                                     sepid = billData.get(pos-2).optString("o_id");
                                    quan = billData.get(pos).optString("it_quantity");
                                    removeOrderPay(billData.get(pos).optString("o_id"), pos, sepid,quan);
                                }
                            }
                        }
                    }
                }
            }
        };
        mBillAdapter = new Adapter_Bill(getApplicationContext(),billData,mBillListener);
        iList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        iList.setAdapter(mBillAdapter);

        TextView title = (TextView) dialog.findViewById(R.id.itablebill_title);
        title.setText(table_name);
        TextView btn_done = (TextView) dialog.findViewById(R.id.itablebill_donebtn);
        TextView totalpr = (TextView) dialog.findViewById(R.id.itablebill_price);


        TextView trnhint = (TextView) dialog.findViewById(R.id.itablebill_trnhint);
        TextView trnfee = (TextView) dialog.findViewById(R.id.itablebill_trnfee);
        TextView invoice = (TextView) dialog.findViewById(R.id.itablebill_invoice);

        TextView card = (TextView) dialog.findViewById(R.id.itablebill_cash);
        TextView individual = (TextView) dialog.findViewById(R.id.itablebill_individual);

        // This call is asynchronous; the views passed in are filled when the bill arrives.
        getBill(table_id,invoice,card,individual,totalpr,trnfee,trnhint);

        btn_done.setText(txt_donebtn);

        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {
                        animate(btn_done);

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // Nothing is confirmed before getBill has delivered rows. Row 0 carries
                        // the bill-level ids (bill, table, order number, group, user) that
                        // identify the whole bill.
                        if (billData.isEmpty()) {
                            break;
                        }
                        String bid = billData.get(0).optString("b_id");
                        String tbid  = billData.get(0).optString("b_tb_id");
                        String ordernr = billData.get(0).optString("b_ordernr");
                        String grp = billData.get(0).optString("b_group");
                        String uid = billData.get(0).optString("b_user_id");
                        // A local value re-read from preferences; inside this listener it shadows
                        // the cpid field.
                        String cpid = Utils.getStringFromPref(getApplicationContext(),Utils.VAR_COMPANY_ID);

                        confirmBill(bid,tbid,ordernr,grp,uid,cpid,builder);
                        // Dismissed straight after the request is queued; confirmBill's response
                        // only logs or shows a toast.
                        builder.dismiss();
                        break;
                    }

                }

                return true;
            }
        });

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.show();
    }

    /**
     * Builds a dialog for a manual order with a progress view, a list and a pay button that only
     * dismisses the dialog. getManualOrders is started for the table, and when it returns rows it
     * opens Fragment_Manual in the full-screen container.
     */
    private void openManualDialog(String txt_cancelbtn, String txt_donebtn, final String table_name, final String table_id) {

        final Dialog builder = new Dialog(this);
        View dialog = mInflater.inflate(R.layout.util_dialog_insidetable_manual, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.setContentView(dialog);

        mManualLoading = (GarviRex_Progress)dialog.findViewById(R.id.itablemanual_prg);
        mManualLoading.setVisibility(View.VISIBLE);
        mManualLoading.start();

        final RecyclerView iList = (RecyclerView)dialog.findViewById(R.id.itablemanual_mainlist);
        manualData = new ArrayList<>();

        mRemovableListener = new RemovableItemsDialogListener() {
            @Override
            public void onRemovableItemListener(int position, String o_id) {
                // Below API 19 the row is dropped locally and the busy adapter is rebuilt. From
                // API 19, while removableData has more than one row, removeOrder is sent with the
                // o_id and quantity of the row above, or of the row two above when the row above
                // is a separator.
                if (Build.VERSION.SDK_INT < 19) {
                        removableData.remove(position);
                    mAdapter.notifyDataSetChanged();
                    mAdapter = new Adapter_RemovableItems(getApplicationContext(),removableData,mRemovableListener);
                    iList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }else if (Build.VERSION.SDK_INT >= 19) {
                    if(removableData.size() > 1) {
                        if (removableData.get(position - 1).optString("should_separate").equals("")) {
                            String tosep = removableData.get(position - 1).optString("o_id");
                            String quan = removableData.get(position - 1).optString("it_quantity");

                            removeOrder(o_id, position, tosep, quan);
                        } else {
                            String tosep = removableData.get(position - 2).optString("o_id");
                            String quan = removableData.get(position - 2).optString("it_quantity");
                            removeOrder(o_id, position, tosep, quan);
                        }
                    }
                }
            }
        };
        mManualAdapter = new Adapter_RemovableItems(getApplicationContext(),manualData,mRemovableListener);
        iList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        iList.setAdapter(mManualAdapter);
        TextView title = (TextView) dialog.findViewById(R.id.itablemanual_title);
        TextView btn_close = (TextView) dialog.findViewById(R.id.itablemanual_closebtn);
        TextView btn_done = (TextView) dialog.findViewById(R.id.itablemanual_paybtn);

        getManualOrders(table_id,table_name);

        title.setText(table_name);
        btn_done.setText(txt_cancelbtn);
        btn_done.setText(txt_donebtn);


        // Done only closes the dialog; nothing is sent.
        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {
                        animate(btn_done);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        builder.dismiss();
                        break;
                    }

                }

                return true;
            }
        });



        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.show();
    }

    /**
     * Builds the order confirmation dialog used for status "1": order rows from getOrder, the
     * waiter spinner from getWaiters, and a timer group whose choice is sent with confirmOrder. As
     * in the pre-order dialog the two requests race. A waiter is preselected and locked only when
     * the waiter list is already loaded when getOrder's response is handled.
     */
    private void openOrdersDialog(String txt_donebtn, String table_name, String table_id) {

        final Dialog builder = new Dialog(this);
        View dialog = mInflater.inflate(R.layout.util_dialog_confirmorder, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.setContentView(dialog);
        mOrderLoading = (GarviRex_Progress) dialog.findViewById(R.id.itableconfirm_prg);
        mOrderLoading.setVisibility(View.VISIBLE);
        mOrderLoading.start();

        RecyclerView iList = (RecyclerView)dialog.findViewById(R.id.itableconfirm_mainlist);
        ordersData = new ArrayList<>();

        mSpinner = (Spinner) dialog.findViewById(R.id.itableconfirm_spinner);


        dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, waiters_names);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.item_spinner);
        // attaching data adapter to spinner

        getWaiters(cpid);

        mSpinner.setAdapter(dataAdapter);

        mOrderAdapter = new Adapter_OrderItems(getApplicationContext(),ordersData);
        iList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        iList.setAdapter(mOrderAdapter);
        TextView title = (TextView) dialog.findViewById(R.id.itableconfirm_title);
        TextView btn_done = (TextView) dialog.findViewById(R.id.itableconfirm_donebtn);
        final SingleSelectToggleGroup mtimer = (SingleSelectToggleGroup) dialog.findViewById(R.id.itableconfirm_radiogroup);
        // Default timer for orders. The toggle listener replaces it, and confirmOrder sends the
        // value held at the moment of the tap.
        selected_time = "10";

        CircularToggle toggle = (CircularToggle)dialog.findViewById(R.id.min5);
        CircularToggle toggle1 = (CircularToggle)dialog.findViewById(R.id.min10);
        CircularToggle toggle2 = (CircularToggle)dialog.findViewById(R.id.min20);
        CircularToggle toggle3 = (CircularToggle)dialog.findViewById(R.id.min30);

        mtimer.setOnCheckedChangeListener(new SingleSelectToggleGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SingleSelectToggleGroup group, @IdRes int checkedId) {

                if (checkedId == R.id.min5){
                    selected_time = "5";
                }else if (checkedId == R.id.min10){
                    selected_time = "10";
                }else if (checkedId == R.id.min20){
                    selected_time = "20";
                }else if (checkedId == R.id.min30){
                    selected_time = "30";
                }
            }
        });

        // Starts loading the order rows. The confirm button is usable meanwhile and sends whatever
        // ordersData holds when it is tapped.
        getOrder(table_id);
        title.setText(table_name);

        btn_done.setText(txt_donebtn);


        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {
                        animate(btn_done);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {

                        // Skips the confirm while the spinner position has no waiter row, for
                        // example -1 on an empty spinner.
                        if (waiters.optJSONObject(mSpinner.getSelectedItemPosition()) == null) {
                            break;
                        }
                        confirmOrder(table_id,selected_time,waiters.optJSONObject(mSpinner.getSelectedItemPosition()).optString("w_id"),builder);
                        builder.dismiss();
                        break;
                    }

                }
                return true;
            }
        });

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.show();
    }

    /**
     * Generic two-button confirmation with free texts. Whatever the texts say, the done button
     * releases the table tbid through doReleaseTable before dismissing.
     */
    public void openSimpleDialog(String txt_title, String txt_message, String txt_cancelbtn, String txt_donebtn,final String tbid) {

        final Dialog builder = new Dialog(this);
        View dialog = mInflater.inflate(R.layout.util_alertdialog_simple, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.setContentView(dialog);
        TextView title = (TextView) dialog.findViewById(R.id.simpledialog_title);
        TextView messageview = (TextView) dialog.findViewById(R.id.simpledialog_message);
        TextView btn_cancel = (TextView) dialog.findViewById(R.id.simpledialog_cancel);
        TextView btn_done = (TextView) dialog.findViewById(R.id.simpledialog_donebtn);

        title.setText(txt_title);
        messageview.setText(txt_message);
        btn_cancel.setText(txt_cancelbtn);
        btn_done.setText(txt_donebtn);

        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_bounce);

                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        btn_cancel.startAnimation(anim);

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        builder.dismiss();
                        break;
                    }

                }

                return true;
            }
        });

        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case ACTION_DOWN: {

                        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_bounce);

                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        btn_done.startAnimation(anim);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        doReleaseTable(tbid);
                        builder.dismiss();
                        break;
                    }

                }

                return true;
            }
        });

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.show();
    }

    /**
     * Shared press feedback: the bounce animation with its duration forced to 350 ms and the
     * custom bounce interpolator.
     */
    private void animate(View view) {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_bounce);
        anim.setDuration(350);
        anim.setInterpolator(new MyCustomBounceInterpolator());
        view.startAnimation(anim);
    }

    /**
     * Back handling as a small state machine over UI_STATE. super is never called, so back never
     * finishes the activity and does nothing in a state that matches no branch. For example,
     * VAR_STATE_MAIN_FRAG_FRAG pops to VAR_STATE_MAIN_FRAG, the next press pops to VAR_STATE_MAIN,
     * and the next pops again, repaints home and sets "HOME".
     */
    @Override
    public void onBackPressed() {

        // The customizable panel is closed by the static removeCustomizable of whichever fragment
        // sits in the full-screen container. Anything else there, including no fragment, falls
        // back to Fragment_Manual. No fragment is popped in this case.
        if (UI_STATE.equals("CUSTOMIZABLE")) {
            // The panel belongs to the screen shown in the full-screen container.
            android.support.v4.app.Fragment shown = getSupportFragmentManager().findFragmentById(R.id.m_fullscrecontainer);
            if (shown instanceof Fragment_MenuOfTheDay) Fragment_MenuOfTheDay.removeCustomizable();
            else if (shown instanceof Fragment_TakeAway) Fragment_TakeAway.removeCustomizable();
            else Fragment_Manual.removeCustomizable();
            UI_STATE  = "MANUAL";
        }else if (UI_STATE.equals(Utils.VAR_STATE_MAIN_FRAG)) {
            getSupportFragmentManager().popBackStack();
            UI_STATE = Utils.VAR_STATE_MAIN;
        } else if (UI_STATE.equals(Utils.VAR_STATE_MAIN_FRAG_FRAG)) {
            getSupportFragmentManager().popBackStack();
            UI_STATE = Utils.VAR_STATE_MAIN_FRAG;
        }else if (UI_STATE.equals(Utils.VAR_STATE_MAIN_FRAG_FRAG_EXPLORE)) {
            getSupportFragmentManager().popBackStack();
            doStatusBar();
            UI_STATE = Utils.VAR_STATE_MAIN;
        } else  if (UI_STATE.equals(Utils.VAR_STATE_MAIN)) {
            getSupportFragmentManager().popBackStack();
            doHomeBar(getApplicationContext());
            UI_STATE = "HOME";
        }
    }

    /**
     * Repeats the status-bar setup from onCreate: tint on API 19, drawing behind the bars above
     * 19, and light icons on a transparent bar from 23.
     */
    private void doStatusBar(){
        if (Build.VERSION.SDK_INT == 19) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintColor(Color.parseColor("#f4f4f4"));
            tintManager.setStatusBarTintEnabled(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (Build.VERSION.SDK_INT > 19) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            if (Build.VERSION.SDK_INT >= 23) {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * One round of table polling. While canrefresh is set it fetches the tables, merges them into
     * data, updates the navigation badges and alerts on new statuses. It then schedules itself
     * again 1500 ms later, on success, failure and parse errors alike. When canrefresh is false it
     * returns without scheduling, which is how onPause ends the loop.
     */
    private void getData(final String cpid) {

        if(canrefresh) {
        String url = String.format(Utils.URL_GETDATA, cpid);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {

                            JSONObject result = new JSONObject(response);
                            if (result.optString("response").equals("1")) {

                                // A response without a data array leaves dataArr null. The length
                                // check below then throws, and the outer catch falls through to
                                // the reschedule.
                                JSONArray dataArr = result.optJSONArray("data");

                                // Badges are written only for a section that is not on screen.
                                // Values "", " " and "0" leave the badge as it is, so a badge is
                                // hidden only by doDeliveryBar or doPreOrderBar.
                                if(!ispreorderactive){
                                    if(!result.optString("preOrders").equals("") && !result.optString("preOrders").equals(" ") && !result.optString("preOrders").equals("0")){
                                        nav_preordernotif.setVisibility(View.VISIBLE);
                                        nav_preordernotif.setText(result.optString("preOrders"));
                                    }
                                }

                                if(!isdeliveryactive){
                                    if(!result.optString("deliveries").equals("") && !result.optString("deliveries").equals(" ") && !result.optString("deliveries").equals("0")){
                                        nav_deliverynotif.setVisibility(View.VISIBLE);
                                        nav_deliverynotif.setText(result.optString("deliveries"));
                                    }
                                }

                                // Update path, taken when the server list is no longer than the
                                // shown one; rows are compared index by index. A row with the same
                                // tb_id and a different tb_status is replaced, and a row with a
                                // different tb_id is removed. Example: shown [7:"0", 8:"0"] and
                                // server [7:"1", 8:"0"] replace row 0, and because "1" is an alert
                                // status the sound plays.
                                if (data.size() >= dataArr.length()){

                                    for (int i = 0; i < data.size(); ++i) {
                                        // Each row is guarded on its own. When the shown list is
                                        // longer than the server list, latest is null for the
                                        // extra indexes, the call on it throws, and that row is
                                        // kept unchanged.
                                        try {
                                            JSONObject shown = data.get(i);
                                            JSONObject latest = dataArr.optJSONObject(i);

                                            if (shown.optInt("tb_id") == latest.optInt("tb_id")) {

                                                if (!shown.optString("tb_status").equals(latest.optString("tb_status"))) {

                                                    data.remove(i);
                                                    data.add(i, latest);
                                                    mAdap.notifyDataSetChanged();

                                                    // Statuses 1, 2 and 5 raise an alert. Silent mode
                                                    // does nothing, normal mode plays the sound and
                                                    // vibrates for 50 ms, and vibrate mode only
                                                    // vibrates. VibrationEffect is used from API 26 and
                                                    // the older vibrate(long) below that.
                                                    if (latest.optString("tb_status").equals("1") || latest.optString("tb_status").equals("2") || latest.optString("tb_status").equals("5")) {
                                                        if (!mp.isPlaying()) {
                                                            Log.e("played", "from mainactivity");
                                                            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                                            switch (am.getRingerMode()) {
                                                                case AudioManager.RINGER_MODE_SILENT:

                                                                    break;
                                                                case AudioManager.RINGER_MODE_NORMAL:
                                                                    mp.start();
                                                                    Vibrator ve = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                                                    // Vibrate for 50 milliseconds
                                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                        ve.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                                                                    } else {
                                                                        ve.vibrate(50);
                                                                    }
                                                                    break;
                                                                case AudioManager.RINGER_MODE_VIBRATE:
                                                                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                                                    // Vibrate for 50 milliseconds
                                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                        v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                                                                    } else {
                                                                        v.vibrate(50);
                                                                    }
                                                                    break;
                                                            }
                                                        }
                                                    }

                                                }

                                            } else {

                                                // After a removal the loop index still advances, so
                                                // the row that slides into index i is compared on
                                                // the next poll.
                                                data.remove(i);
                                                mAdap.notifyItemRemoved(i);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Reschedules here and returns, so the shared reschedule at
                                    // the end of onResponse does not also run, which would start a
                                    // second polling chain.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            getData(cpid);
                                        }
                                    },1500);
                                    return;

                                } else {

                                    // Growth path, taken when the server has more rows than are
                                    // shown. Only the indexes beyond the current size are
                                    // appended; existing rows are not compared in this pass. With
                                    // 3 shown and 5 returned, indexes 3 and 4 are added. On the
                                    // first load every row is added and the loading indicator is
                                    // hidden.
                                    int startFrom;
                                    if (data.size() > 0)
                                        startFrom = data.size();
                                    else
                                        startFrom = 0;
                                    for (int i = startFrom; i < dataArr.length(); ++i) {

                                        data.add(dataArr.optJSONObject(i));
                                    }

                                    mListLoading.setVisibility(View.GONE);


                                    mAdap.notifyDataSetChanged();

                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Reached after the growth path, after a response other than "1" and after
                        // any exception, so each of those keeps the loop alive.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                getData(cpid);
                            }
                        },1500);

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();

                // Network errors retry on the same 1500 ms rhythm.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        getData(cpid);
                    }
                },1500);
            }
        });

        // Caching is off, so every poll reaches the server instead of being answered from Volley's
        // cache.
        stringRequest.setShouldCache(false);

        // Adding request to volley request queue
        VolleyRequestQue.getInstance(this).addToRequestQueue(stringRequest);
        }
    }

    /**
     * Loads the waiters for the spinner from the same endpoint as checkClockin, keeping only rows
     * whose status is "1". waiters and waiters_names are reset before the request and appended in
     * step, so their indexes match. Any response other than "1" shows the connection toast.
     * Network errors are only logged, leaving both lists empty.
     */
    private void getWaiters(String cpid){
        String url = String.format(Utils.URL_CHECK_CLOCKIN,"1",cpid);
        Log.d("getWaiters",url);

        waiters = new JSONArray();
        waiters_names.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resp = new JSONObject(response);

                            if (resp.optString("response").equals("1")) {
                                JSONArray arr = resp.optJSONArray("data");

                                if(arr != null){
                                    for(int i = 0;i<arr.length();++i){
                                        if(arr.optJSONObject(i).optString("status").equals("1")) {
                                            waiters.put(arr.optJSONObject(i));
                                            waiters_names.add(arr.optJSONObject(i).optString("w_full_name"));
                                        }
                                        // The adapter is notified once per array row, skipped rows
                                        // included.
                                        dataAdapter.notifyDataSetChanged();
                                    }
                                }

                            }else{
                                Utils.showToast(getString(R.string.txt_connectionproblem));
                            }

                        } catch (JSONException e) {
                            Log.e("JSONERROR: ",e.toString());
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();

            }
        });

        VolleyRequestQue.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Fills the clock-in overlay with every row of the response. The proceed button is enabled
     * only when at least one row has status "1"; otherwise it is shown deactivated and disabled.
     * The overlay progress is stopped when a successful response is parsed. A response value other
     * than "1" shows a connection toast and keeps the previous rows.
     */
    private void checkClockin(String cpid){
        String url = String.format(Utils.URL_CHECK_CLOCKIN,"1",cpid);
        Log.d("url",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resp = new JSONObject(response);
                            boolean hasclockin = false;

                            if (resp.optString("response").equals("1")) {
                                JSONArray arr = resp.optJSONArray("data");
                                // Cleared in place because mClockinAdapter holds this list.
                                clockinData.clear();

                                for(int i = 0;i < arr.length();++i){
                                  if(arr.optJSONObject(i).optString("status").equals("1")){
                                      hasclockin = true;
                                  }
                                  clockinData.add(arr.optJSONObject(i));
                                }

                                if(mClockinprg.isStart()) {
                                    mClockinprg.stop();
                                }

                                if(!hasclockin){
                                    mClockinProceedbtn.setBackgroundResource(R.drawable.btn_proceed_deactivated);
                                    mClockinProceedbtn.setEnabled(false);
                                }else{
                                    mClockinProceedbtn.setBackgroundResource(R.drawable.btn_proceed_active);
                                    mClockinProceedbtn.setEnabled(true);
                                }

                                mClockinAdapter.notifyDataSetChanged();

                            }else{
                                Utils.showToast("Connection Problem");
                            }

                        } catch (JSONException e) {
                            Log.e("JSONERROR: ",e.toString());
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();
            }
        });
        VolleyRequestQue.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Confirms payment of a bill with all of its ids formatted into the URL of a GET. This
     * endpoint reports its result under "success" rather than "response". A value other than "1"
     * shows the connection toast, and a successful answer triggers nothing further here.
     */
    private void confirmBill(String bid,String tbid,String ordernr,String grp,String uid,String cpid,final Dialog builder){
        String url = String.format(Utils.URL_BILL_CONFIRM,bid,ordernr,tbid,grp,uid,cpid);
        Log.d("url",url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("confirmbill",response);
                        try {
                            JSONObject resp = new JSONObject(response);
                            if (resp.optString("success").equals("1")) {

                            }else{
                                Utils.showToast(getString(R.string.txt_connectionproblem));
                            }
                        } catch (JSONException e) {
                            Log.e("JSONERROR: ",e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();

            }
        });

        VolleyRequestQue.getInstance(this).addToRequestQueue(stringRequest);
    }

     @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads a table's bill, fills the labels from the first row's flags and computes the total
     * shown. The progress view is hidden as soon as any response or error arrives. Rows are
     * appended to billData, which the bill dialog created empty.
     */
    private void getBill(String tb_id,final TextView invoice, final TextView card, final TextView individual, final TextView mtotal, final TextView trnfee, final TextView trnhint){
        String url = String.format(Utils.URL_GET_BILLS,tb_id);
        Log.d("url",url);


        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("getbill",response);
                        mBillLoading.stop();
                        mBillLoading.setVisibility(View.GONE);

                        try {
                            JSONObject resp = new JSONObject(response);
                            if (resp.optString("response").equals("1")) {
                                JSONArray arr = resp.optJSONArray("data");

                                for(int i = 0;i<arr.length();++i){

                                    billData.add(arr.optJSONObject(i));

                                }
                                // With no rows, the labels and the total keep their layout
                                // defaults.
                                if (billData.isEmpty()) {
                                    return;
                                }

                                // Bill-level flags come from row 0 only; b_invoice, b_card and
                                // b_grp are each compared with "1".
                                String inv = billData.get(0).optString("b_invoice");
                                String crd = billData.get(0).optString("b_card");
                                String ind = billData.get(0).optString("b_grp");


                                if(inv.equals("1")){
                                    invoice.setText(R.string.txt_invocie);
                                }else{
                                    invoice.setText(R.string.txt_noinvoice);
                                }

                                if(crd.equals("1")){
                                    card.setText(R.string.txt_carddd);
                                }else{
                                    card.setText(R.string.txt_cashhh);
                                }

                                if(ind.equals("1")){
                                    individual.setText(R.string.txt_feveeryone);
                                }else{
                                    individual.setText(R.string.txt_individuuual);
                                }

                                Double totalpr = 0.00;
                                // Sums price × quantity over the counted rows, and a quantity of
                                // "", "1" or "0" counts the price once. Example: 4.50 with
                                // quantity "2", plus 3.00 with quantity "1", plus a separator
                                // gives 12.00.
                                for (int i = 0;i<billData.size();++i){

                                    // Separator rows and items without a price are left out of the total
                                    if (!(billData.get(i).optString("should_separate").equals("1")) && !billData.get(i).optString("it_price").equals("null") && !billData.get(i).optString("it_price").equals("")){
                                     if(!billData.get(i).optString("it_quantity").equals("") && !billData.get(i).optString("it_quantity").equals("1") && !billData.get(i).optString("it_quantity").equals("0")){
                                        totalpr = totalpr + Double.parseDouble(billData.get(i).optString("it_price"))*Integer.parseInt(billData.get(i).optString("it_quantity"));
                                    }else {
                                        totalpr = totalpr + Double.parseDouble(billData.get(i).optString("it_price"));
                                        }
                                    }
                                }

                                Double ammount = Double.valueOf(0);
                                // Defaults for the fixed fee, the gateway fee and the gateway
                                // percentage. They are replaced only when the response carries all
                                // three values non-empty.
                                Double insuitfees = 0.2;
                                Double pfees = 0.13;
                                Double pperc = 1.3;

                                Log.e("insuitfeesqr",billData.toString());

                                // Formats with two decimals and thousands grouping in the default
                                // locale's symbols; with English symbols 1234.5 becomes 1,234.50.
                                DecimalFormat formater = new DecimalFormat("###,##0.00");

                                if(!resp.optString("garvirexPreorderFees").equals("") && !resp.optString("payment_gateway_fees").equals("") && !resp.optString("payment_gateway_percentage").equals("")) {
                                    insuitfees = Double.parseDouble(resp.optString("garvirexPreorderFees"));
                                    pfees = Double.parseDouble(resp.optString("payment_gateway_fees"));
                                    pperc = Double.parseDouble(resp.optString("payment_gateway_percentage"));
                                }

                                // Card fee: the fixed fee plus the gateway fee plus the percentage
                                // of the subtotal. With the defaults and a subtotal of 12.00: 0.2
                                // + 0.13 + 12.00 × 0.013 = 0.486, shown as 0.49, for a total of
                                // 12.49.
                                Double fees = insuitfees+pfees+totalpr*(0.01*pperc);

                                // Without card payment a flat 0.20 is shown and added instead, so
                                // 12.00 becomes 12.20. The fee settings from the response are not
                                // used in this case.
                                if(!crd.equals("1")){
                                    trnhint.setText(R.string.txt_servicefee);
                                    trnfee.setText("0.20"+" "+Utils.getStringFromPref(getApplicationContext(),Utils.VAR_COMPANY_CURRENCY));
                                    totalpr = totalpr + 0.2;

                                }else {

                                    trnhint.setText(R.string.txt_transactionfees);
                                    trnfee.setText(formater.format(fees) + " " + Utils.getStringFromPref(getApplicationContext(), Utils.VAR_COMPANY_CURRENCY));

                                    totalpr = totalpr + fees;

                                }

                                mtotal.setText(formater.format(totalpr) +" "+ Utils.getStringFromPref(getApplicationContext(),Utils.VAR_COMPANY_CURRENCY));

                                mBillAdapter.notifyDataSetChanged();

                            }else{
                                 Utils.showToast("Probleme de Connection");
                                mBillLoading.stop();
                                mBillLoading.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                            mBillLoading.stop();
                            mBillLoading.setVisibility(View.GONE);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBillLoading.stop();
                mBillLoading.setVisibility(View.GONE);

                System.out.println("Something went wrong!");
                error.printStackTrace();

            }
        });
        VolleyRequestQue.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Confirms a pre-order for a table and waiter. Every o_id in ordersData is wrapped into
     * final_order and sent as the user_order_array form field. With o_ids 11 and 12 the field is
     * {"data":[{"o_id":"11"},{"o_id":"12"}]}. The response is parsed, but neither outcome changes
     * the screen.
     */
    private void confirmPreOrder(String tb_id,String wid,final Dialog builder){

        String url = String.format(Utils.URL_CONFIRM_PREORDER,"1",tb_id,wid);
        Log.d("url",url);

        final_order = new JSONObject();

        JSONArray arr = new JSONArray();

        for (int i = 0;i < ordersData.size();++i){
            JSONObject obj = new JSONObject();
            try {
                obj.put("o_id",ordersData.get(i).optString("o_id"));
                arr.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            final_order.put("data",arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequest jsonRequest = new StringRequest(
                Request.Method.POST,
                url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject resp = new JSONObject(response);
                            if (resp.optString("response").equals("1")) {

                            }else {

                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        ){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                // the POST parameters:

                params.put("user_order_array",final_order.toString());
                return params;

            }
        };

        VolleyRequestQue.getInstance(this).addToRequestQueue(jsonRequest);

    }

    /**
     * Builds the same body as confirmPreOrder, but the URL also carries the chosen timer and the
     * company id read from preferences, and the response is logged. Neither outcome changes the
     * screen.
     */
    private void confirmOrder(String tb_id,String timer,String waiter_id,final Dialog builder){

        String cpid = Utils.getStringFromPref(getApplicationContext(), Utils.VAR_COMPANY_ID);
        String url = String.format(Utils.URL_CONFIRM_ORDER,tb_id,timer,waiter_id,cpid);

        Log.d("url",url);

        final_order = new JSONObject();

        JSONArray arr = new JSONArray();

        for (int i = 0;i < ordersData.size();++i){
            JSONObject obj = new JSONObject();
            try {
                obj.put("o_id",ordersData.get(i).optString("o_id"));
                arr.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            final_order.put("data",arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequest jsonRequest = new StringRequest(
                Request.Method.POST,
                url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("confirmorderr",response);
                        try {
                            JSONObject resp = new JSONObject(response);
                            if(resp != null) {
                                if (resp.optString("response").equals("1")) {

                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                },new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }

        ){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                // the POST parameters:

                params.put("user_order_array",final_order.toString());
                return params;

            }
        };

        VolleyRequestQue.getInstance(this).addToRequestQueue(jsonRequest);
    }

    /**
     * Loads the order rows for the confirmation dialog into ordersData. If the first row has a
     * w_id that matches a loaded waiter, the spinner is set to that waiter and locked by a touch
     * listener that consumes every touch. The progress stops and the list refreshes only when the
     * data array is present.
     */
    private void getOrder(String tb_id){

            String url = String.format(Utils.URL_GET_ORDER,tb_id);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println(response);
                            Log.e("orders response tb", response);


                            try {
                                JSONObject resp = new JSONObject(response);
                                if (resp.optString("response").equals("1")) {
                                    JSONArray arr = resp.optJSONArray("data");

                                    if(arr != null) {
                                        for (int i = 0; i < arr.length(); ++i) {
                                            ordersData.add(arr.optJSONObject(i));
                                        }

                                        // optString returns "" for a missing key, so the
                                        // empty-string test decides whether a waiter is already
                                        // assigned.
                                        if(ordersData.size() > 0 && ordersData.get(0).optString("w_id") != null && !ordersData.get(0).optString("w_id").equals("")){

                                            for(int i =0;i<waiters.length();++i){
                                                if(waiters.optJSONObject(i).optString("w_id").equals(ordersData.get(0).optString("w_id"))){

                                                    mSpinner.setSelection(i);

                                                    mSpinner.setOnTouchListener(new View.OnTouchListener() {
                                                        @Override
                                                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                                            return true;
                                                        }
                                                    });

                                                }
                                            }
                                        }

                                        mOrderLoading.stop();
                                        mOrderLoading.setVisibility(View.GONE);
                                        mOrderAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("JSONERROR: ",e.toString());
                                e.printStackTrace();

                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("Something went wrong!");
                    error.printStackTrace();

                }
            });
            VolleyRequestQue.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Asks the server to release a table. The response is only logged; the grid shows the released
     * table once the getData polling sees its new status.
     */
    private void doReleaseTable(String tb_id){
        String url = String.format(Utils.URL_RELEASE_TABLE,"1",tb_id);
        Log.d("checkbusy",url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        Log.e("release response", response);


                        try {
                            JSONObject resp = new JSONObject(response);
                            if(resp.optString("response").equals("1")){

                            }

                        } catch (JSONException e) {
                            Log.e("JSONERROR: ",e.toString());
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();

            }
        });
        VolleyRequestQue.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Refills removableData with the raw rows from the busy-order endpoint, without separator rows
     * and without notifying any adapter.
     */
    private void checkBusy(String tb_id){
        String url = String.format(Utils.URL_GETBUSYORDER,tb_id);
        Log.d("checkbusy",url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("preorderqr res",response);

                        try {
                            JSONObject resp = new JSONObject(response);
                            if(resp.optString("response").equals("1")){
                                JSONArray arr = resp.optJSONArray("data");

                                if(removableData.size() > 0){
                                    removableData.clear();
                                }
                                if(arr != null) {
                                    for (int i = 0; i < arr.length(); ++i) {
                                        removableData.add(arr.optJSONObject(i));
                                    }
                                }

                                Log.d("rmvdata", "" + removableData.toString());

                            }

                        } catch (JSONException e) {
                            Log.e("JSONERROR: ",e.toString());
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();

            }
        });
        VolleyRequestQue.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Loads pre-order rows into ordersData, writes row 0's pre-order number into field_ordenr and,
     * as getOrder does, preselects and locks the assigned waiter. With no rows it returns early,
     * leaving the progress running and the list empty.
     */
    private void getPreOrder(String tb_id, final TextView field_ordenr){
        String url = String.format(Utils.URL_GET_PREQR,"1",tb_id);

        Log.e("PreorderQRGet",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        Log.e("preorderqr get", response);


                        try {
                            JSONObject resp = new JSONObject(response);
                            if(resp.optString("response").equals("1")){
                                JSONArray arr = resp.optJSONArray("data");

                                if(arr != null) {
                                    for (int i = 0; i < arr.length(); ++i) {
                                        ordersData.add(arr.optJSONObject(i));
                                    }
                                }

                                if(ordersData != null) {
                                    if (ordersData.size() <= 0) {
                                        return;
                                    }
                                    field_ordenr.setText(getString(R.string.txt_preorderdoublepoint) + " " + ordersData.get(0).optString("o_unique_nr"));
                                }
                                if(ordersData.get(0).optString("w_id") != null && !ordersData.get(0).optString("w_id").equals("")){

                                    for(int i =0;i<waiters.length();++i){
                                        if(waiters.optJSONObject(i).optString("w_id").equals(ordersData.get(0).optString("w_id"))){

                                            mSpinner.setSelection(i);

                                            mSpinner.setOnTouchListener(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                                    return true;
                                                }
                                            });

                                        }
                                    }
                                }

                                mOrderLoading.stop();
                                mOrderLoading.setVisibility(View.GONE);
                                mOrderAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            Log.e("JSONERROR: ",e.toString());
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();

            }
        });
        VolleyRequestQue.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the busy table's items into removableData. After each item whose o_seen is "2", a
     * separator object {"should_separate":"1"} is inserted, so [A, B(o_seen "2"), C] becomes [A,
     * B, sep, C]; the removal listeners and removeOrder depend on this layout. The progress is
     * hidden on every outcome. A response other than "1" shows the txt_userisordering text in the
     * empty view instead.
     */
    private void getBusy(String tb_id){
        String url = String.format(Utils.URL_GETBUSYORDER,tb_id);

        Log.e("getbusy url",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("busy resp re",response);
                        mBusyLoading.stop();
                        mBusyLoading.setVisibility(View.GONE);

                        try {
                            JSONObject resp = new JSONObject(response);
                            if(resp.optString("response").equals("1")){
                                JSONArray arr = resp.optJSONArray("data");

                                // With an empty or missing array the list is cleared here, but the
                                // adapter is not notified.
                                removableData.clear();
                                if (arr != null) {
                                    if(arr.length() != 0) {
                                        for (int i = 0; i < arr.length(); ++i) {
                                            if (arr.optJSONObject(i).optString("o_seen").equals("2")) {
                                                JSONObject obj = new JSONObject();
                                                try {
                                                    obj.put("should_separate", "1");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                removableData.add(arr.optJSONObject(i));
                                                removableData.add(obj);
                                                sep = sep + 1;

                                            } else
                                                removableData.add(arr.optJSONObject(i));
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }else{
                                mBusyLoading.stop();
                                mBusyEmpty.setText(R.string.txt_userisordering);
                            }
                        } catch (JSONException e) {
                            mBusyLoading.stop();
                            mBusyLoading.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                            Log.e("JSONERROR: ",e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();
                mBusyLoading.stop();
                mBusyLoading.setVisibility(View.GONE);

            }
        });
        VolleyRequestQue.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Opens the manual-order screen for a table; only a non-empty data array leads anywhere. The
     * rows, the table id and name, the first row's w_id and o_unique_nr, and takeaway false go
     * into the arguments of a new Fragment_Manual. That fragment replaces the full-screen
     * container and is pushed on the back stack. Empty results and errors change nothing on
     * screen.
     */
    private void getManualOrders(String tb_id, final String tbname){
        String url = String.format(Utils.URL_GETMANUALORDER,tb_id);
        Log.e("murl",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("stored orders manual",response);

                        try {
                            JSONObject resp = new JSONObject(response);
                            if(resp.optString("response").equals("1")){
                                JSONArray arr = resp.optJSONArray("data");

                                if(arr != null) {
                                    if (arr.length() != 0) {
                                        storedorders = arr;

                                        Fragment_Manual frag = new Fragment_Manual();
                                        Bundle bnd = new Bundle();

                                        bnd.putString("storedorders",storedorders.toString());

                                        bnd.putString("tbid",tb_id);
                                        bnd.putString("tbname",tbname);
                                        bnd.putString("wid",arr.optJSONObject(0).optString("w_id"));
                                        bnd.putBoolean("takeaway",false);
                                        bnd.putString("ordernr",arr.optJSONObject(0).optString("o_unique_nr"));
                                        frag.setArguments(bnd);

                                        getSupportFragmentManager().beginTransaction().replace(R.id.m_fullscrecontainer,frag).addToBackStack(null).commit();
                                    }
                                }


                            }


                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();

            }
        });
        VolleyRequestQue.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Removes one unit of a busy-table item on the server, then mirrors the change in
     * removableData once the response is "1". pos is the index at tap time and is used unchanged
     * when the response arrives. A quantity of "", "1" or "0" removes the row, and a larger one is
     * decremented in place, so "3" becomes 2.
     */
    private void removeOrder(String o_id,final int pos,String tosep,final String quan){
        String url = String.format(Utils.URL_REMOVE_ITEM,o_id,tosep,quan);
        Log.e("remove url",url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        Log.e("removeorder", response);


                        try {
                            JSONObject resp = new JSONObject(response);
                            if(resp.optString("response").equals("1")){

                                if(removableData.get(pos).optString("it_quantity").equals("") || removableData.get(pos).optString("it_quantity").equals("1") || removableData.get(pos).optString("it_quantity").equals("0")){

                                    removableData.remove(pos);
                                    mAdapter.notifyItemRemoved(pos);
                                    mAdapter.notifyItemRangeChanged(pos,mAdapter.getItemCount());

                                    // Removing a row can leave separators side by side. Near the
                                    // top, two leading separators lose the second, and a lone
                                    // remaining separator is removed; elsewhere, two trailing
                                    // separators lose the last. Example: [A, sep] with A removed
                                    // leaves [sep], then []. [A, sep, B, sep] with B removed
                                    // leaves [A, sep, sep], then [A, sep].
                                    if(pos == 0 || pos == 1){

                                        if(removableData.size() > 1) {

                                            if (removableData.get(0).optString("should_separate").equals("1") && removableData.get(1).optString("should_separate").equals("1")) {
                                                removableData.remove(1);
                                                mAdapter.notifyItemRemoved(pos);
                                                mAdapter.notifyItemRangeChanged(pos, mAdapter.getItemCount());
                                            }
                                        }else if(removableData.size() == 1 && removableData.get(0).optString("should_separate").equals("1")) {
                                            removableData.remove(0);
                                            mAdapter.notifyItemRemoved(0);
                                            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                                        }
                                    }else{
                                        if (removableData.get(removableData.size()-1).optString("should_separate").equals("1") && removableData.get(removableData.size()-2).optString("should_separate").equals("1")) {
                                            removableData.remove(removableData.size()-1);
                                            mAdapter.notifyItemRemoved(pos);
                                            mAdapter.notifyItemRangeChanged(pos, mAdapter.getItemCount());
                                        }
                                    }

                                    // A full refresh once one or two rows are left, after the
                                    // finer notifications above.
                                    if( removableData.size() == 1 ||  removableData.size() == 2) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }else {

                                    JSONObject obj = removableData.get(pos);
                                    // Quantities above one are decremented and stored back as a
                                    // number; optString turns it back into "2" on the next read.
                                    int doubler = Integer.parseInt(obj.optString("it_quantity"));
                                    doubler--;
                                    obj.put("it_quantity", doubler);
                                    removableData.set(pos, obj);
                                    mAdapter.notifyDataSetChanged();
                                }


                            }else{
                                // A response other than "1" leaves the list as it is and shows the
                                // item-not-removed toast.
                                Utils.showToast(getString(R.string.txt_itemnotrmv));
                            }

                        } catch (JSONException e) {
                            Log.e("JSONERROR: ",e.toString());
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();

            }
        });

        VolleyRequestQue.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Callback from Adapter_RemovableItems when a row's remove control is used; pos is the row's
     * index in the adapter's list and o_id is its order id.
     */
    public interface RemovableItemsDialogListener{
        void onRemovableItemListener(int pos, String o_id);
    }

    /**
     * Callback from Adapter_Bill for removing a bill row, with the same meaning for pos and o_id.
     */
    public interface RemovableBillListener{
        void onBillitemRemoved(int pos, String o_id);
    }


    /**
     * Callback from Adapter_Main when a table is tapped; status is the table's tb_status string,
     * which decides the dialog.
     */
    public interface OnTableClickListener{
        void onTableClickListener(String tb_id,String tb_name,String status);
    }

   /**
    * Callback from Adapter_Clockin with the tapped waiter row and whether the action is a
    * clock-in.
    */
   public interface ClockinListener{
        void onClockinListener(JSONObject obj,boolean clockin);
    }

    /**
     * Bill-dialog counterpart of removeOrder, working on billData and mBillAdapter with the same
     * quantity and separator rules. The total label written by getBill is not recalculated here.
     */
    private void removeOrderPay(String o_id,final int pos,String tosep,String quan){
        String url = String.format(Utils.URL_REMOVE_ITEM,o_id,tosep,quan);
        Log.e("remove url",url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        Log.e("removeorder", response);


                        try {
                            JSONObject resp = new JSONObject(response);

                            if(resp.optString("response").equals("1")){

                                if(billData.get(pos).optString("it_quantity").equals("") || billData.get(pos).optString("it_quantity").equals("1") || billData.get(pos).optString("it_quantity").equals("0")){

                                    billData.remove(pos);
                                    mBillAdapter.notifyItemRemoved(pos);

                                    mBillAdapter.notifyItemRangeChanged(pos,mBillAdapter.getItemCount());

                                    if(pos == 0 || pos == 1){

                                        if(billData.size() > 1) {

                                            if (billData.get(0).optString("should_separate").equals("1") && billData.get(1).optString("should_separate").equals("1")) {
                                                billData.remove(1);
                                                mBillAdapter.notifyItemRemoved(pos);
                                                mBillAdapter.notifyItemRangeChanged(pos, mBillAdapter.getItemCount());
                                            }
                                        }else if(billData.size() == 1 && billData.get(0).optString("should_separate").equals("1")) {
                                            billData.remove(pos);
                                            mBillAdapter.notifyItemRemoved(pos);
                                            mBillAdapter.notifyItemRangeChanged(pos, mBillAdapter.getItemCount());
                                        }
                                    }else{
                                        if (billData.get(billData.size()-1).optString("should_separate").equals("1") && billData.get(billData.size()-2).optString("should_separate").equals("1")) {
                                            billData.remove(billData.size()-1);
                                            mBillAdapter.notifyItemRemoved(pos);
                                            mBillAdapter.notifyItemRangeChanged(pos, mBillAdapter.getItemCount());
                                        }
                                    }

                                    if( billData.size() == 1 ||   billData.size() == 2) {
                                        mBillAdapter.notifyDataSetChanged();
                                    }
                                }else {

                                    JSONObject obj = billData.get(pos);
                                    int doubler = Integer.parseInt(obj.optString("it_quantity"));
                                    doubler--;
                                    obj.put("it_quantity", doubler);
                                    billData.set(pos, obj);
                                    mBillAdapter.notifyDataSetChanged();
                                }


                            }else{
                                Utils.showToast(getString(R.string.txt_itemnotrmv));
                            }

                        } catch (JSONException e) {
                            Log.e("JSONERROR: ",e.toString());
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();

            }
        });

        VolleyRequestQue.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Re-enables polling and starts a new getData chain after 500 ms, first reading the company id
     * from preferences if it is still empty.
     */
    @Override
    protected void onResume() {
        super.onResume();

        canrefresh = true;
        if(!cpid.equals("")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getData(cpid);
                }
            }, 500);
        }else{
            cpid = Utils.getStringFromPref(getApplicationContext(), Utils.VAR_COMPANY_ID);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getData(cpid);
                }
            }, 500);
        }
    }

    /**
     * Stops polling: a getData already scheduled exits at the canrefresh gate instead of sending a
     * request.
     */
    @Override
    protected void onPause() {
        super.onPause();

        canrefresh = false;

    }
}
