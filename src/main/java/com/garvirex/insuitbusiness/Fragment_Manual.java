/*
 * Lets staff build and send an order for one table by hand: menu categories load into a tabbed
 * pager, picked items go into a running order list, and the proceed button either sends that list
 * to the server or opens payment. Almost all state is static and shared: order_array holds the
 * rows shown by Adapter_OrderDialog, storedorders holds orders sent earlier, and canOrder,
 * shouldPay and new_orders decide what the proceed button does. Static entry points such as
 * getDatafromHome, openCustomizableView and openSimpleDialog are called from outside and work on
 * the views and listeners that onCreateView set up, so onCreateView must have run first.
 * Customizable items go through an overlay view and option dialogs whose listeners build a choice
 * text, and the item is then merged into order_array by name and description. Server calls go
 * through Volley and update lists and labels in their response callbacks.
 */
package com.garvirex.insuitbusiness;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvirex.insuitbusiness.adapters.Adapter_CustomizableList;
import com.garvirex.insuitbusiness.adapters.Adapter_CustomizableOptions;
import com.garvirex.insuitbusiness.adapters.Adapter_CustomizableOptions_MultiSelection;
import com.garvirex.insuitbusiness.adapters.Adapter_OrderDialog;
import com.garvirex.insuitbusiness.adapters.Adapter_Waiters;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are static, so every instance and every static helper share one order state, and a
 * newer instance's onCreateView replaces the views and adapters that the static helpers touch.
 */
public class Fragment_Manual extends Fragment {

    // Initialize Widgets
    View view; ImageView bghelper; TextView field_tbname; ImageView btn_back; ImageView mImg_blurholder; ViewPager mPager; TabLayout mPagerTabs;
    /**
     * mPagedata holds the category objects that getCategoryItems loads and that MenuFragAdapter
     * pages over; mCurrentItems is cleared and refilled by getCategoryListItems.
     */
    private BroadcastReceiver mReceiver; MenuFragAdapter mAdapter; public static ArrayList<JSONObject> mPagedata, mCurrentItems;
    public static ArrayList<JSONObject> mData; Bundle bnd; static RecyclerView orderv; static LinearLayoutManager orderv_manager;
    /**
     * mPrg first points at the fragment's main progress view, but openCustomizableDialog reassigns
     * it to the dialog's progress view, so getItemOptions stops whichever one was assigned last.
     */
    public static GarviRex_Progress mPrg; static RelativeLayout mContainer; private static LayoutInflater mInflater; Dialog builder; static ArrayList<JSONObject> mCustomizableData, mCustomizableOptions,
            mOrderDialogData; static RecyclerView mCustomizableList; static Adapter_CustomizableList mCustomizable_Adapter; static Adapter_CustomizableOptions mCustomizable_Options;
    static Adapter_CustomizableOptions_MultiSelection mCustomizable_Options_Multi; static Adapter_OrderDialog mOrderDialog_Adapter; Intent intent;
    TextView button_cancel, button_done, slide_orderbtn; private TextView uis_message;
    static TextView customizable_orderbtn, slideorder_orderbtn, actionbar_title; private static TextView expandialog_totalprice; static ImageView customizable_backbtn;
    static GarviRex_Progress mCustomizable_Prg; View sl_panel; static OnListOptionsListener mCustomizableOptionsListener;
    static OnListCustomizableListener mCustomizableListener; static  OnListOptionsMultiListener mCustomizableOptionsMultiListener; static ImageView draggable_shadow; static ImageView right_blurholder;
    static View view_customizable; View menulist; static Runnable handlR; static Handler handl; RelativeLayout slide_container; private RelativeLayout uis_container;

    // Initialialize Variables
    int sep = 0; Adapter_Waiters mWaitersADap; private static final float BITMAP_SCALE = 0.22f; private static final float BLUR_RADIUS = 12.20f; String wid = ""; String ordernr = "";
    /**
     * clicked_customizable is the index into mCustomizableData whose option dialog is open,
     * new_orders counts the items added on top of stored orders, and clicked_multiornot ("0"
     * single, "1" multi) decides which options adapter getItemOptions refreshes.
     */
    static OrderDialogListener mOrderDialogListener;  static int clicked_customizable, new_orders; static String clicked_multiornot; private static String ordered_item_category, ordered_item_name, ordered_item_id,
            ordered_item_choices, ordered_item_lastchoice, ordered_item_desc, ordered_item_is_customizable, ordered_item_price, ordered_item_choices_multiple, ordered_item_selected_option,
            temp_selection, ordered_last_customized_option, translated_desc; static Double totalpr; static JSONObject order_obj, waiter; static JSONObject ordered_obj_choices = new JSONObject(); static Bitmap initial_blur, bitmap_scaledown;
    /**
     * order_array rows are either item objects (it_menu, it_name, it_description, it_price,
     * it_quantity as strings, plus o_id and o_seen for stored orders) or separator objects holding
     * only should_separate "1"; storedorders is the array of already sent orders parsed from the
     * arguments.
     */
    static JSONArray order_array, storedorders, waiters_array; static Animation bounce_scale; public static String device_language = Locale.getDefault().getLanguage(); static boolean order_hasbeensent = false,
            isToolbar_visible, toolbar_hasbeen = false, toolbar_isOpen = false, customizableview_active = false;

    /**
     * current_tableid comes from the "tbid" argument and order_uniqueid from "ordernr" or from
     * getUniqueOrderID; both go into the send-order and payment requests.
     */
    static ImageView blur_holder; static String current_tableid = "", order_uniqueid ="";

    //Booleans
    static boolean canOrder = false; public static boolean shouldPay = false;

    /**
     * Inflates the layouts, reads the arguments, wires the proceed and back buttons, starts the
     * menu load and rebuilds the order list from stored orders. The order of steps matters:
     * EnableListItemListener must create mOrderDialogListener before expandedSlide hands it to the
     * adapter, and expandedSlide must create mOrderDialog_Adapter before the stored-order loop
     * calls notifyDataSetChanged on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_manual, null);
        // UI_STATE is read outside this class; the customizable view and its back button switch it
        // to "CUSTOMIZABLE" and "MANUAL".
        MainActivity.UI_STATE = Utils.VAR_STATE_MAIN_FRAG;
        // view_customizable and menulist are inflated without a parent, so openCustomizableView
        // can add view_customizable to mContainer later and removeCustomizable can take it out
        // again.
        view_customizable = ((Activity)getActivity()).getLayoutInflater().inflate(R.layout.view_customizable, null, false);
        menulist =  ((Activity)getActivity()).getLayoutInflater().inflate(R.layout.view_menulist, null);
        bghelper = (ImageView) view.findViewById(R.id.manual_bghelper); field_tbname = (TextView) view.findViewById(R.id.payfrag_tbname);
        // An empty click listener makes bghelper clickable, so it takes taps that would otherwise
        // reach views beneath it.
        bghelper.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {   } } );
        // order_array gets a new empty array on every view creation, so the stored orders added
        // further down are the only rows a fresh screen starts with.
        mInflater = inflater; bnd = getArguments(); mData = new ArrayList<JSONObject>(); order_array = new JSONArray();

        // Without arguments none of the fields below are read, and the static storedorders keeps
        // whatever value an earlier instance left in it.
        if(bnd != null) {
            /* Retrieve the passed table-id */
            if(bnd.getString("tbid") != null) { current_tableid = bnd.getString("tbid"); }

            /* Retrieve the passed waiter-id */
            if(bnd.getString("wid") != null) { wid = bnd.getString("wid"); }

            /* Retrieve the passed order-nr */
            if(bnd.getString("ordernr") != null) { ordernr = bnd.getString("ordernr"); }

            /* Retrieve the passed table-name */
            if(bnd.get("tbname") != null) { field_tbname.setText(bnd.getString("tbname")); }

            // The "storedorders" argument is a JSON array text; an empty string means there is
            // nothing stored yet.
            if(bnd.getString("storedorders") != null) {
                try {
                    // storedorders is set to an empty array before parsing, so if the text fails
                    // to parse it stays empty and the later length checks see 0.
                    storedorders = new JSONArray(); if(!bnd.getString("storedorders").equals("")) { storedorders = new JSONArray(bnd.getString("storedorders")); }
                } catch (JSONException e) { e.printStackTrace(); }

                if(bnd.getString("storedorders").equals("")) {
                    /* No stored orders: delete existing items */
                    mData.clear();
                    if(order_array != null) { for(int del= 0; del < order_array.length(); del++) { order_array.remove(del); } }
                }

                /* Remove arguments after retrieval */
                bnd.remove("storedorders"); bnd.remove("ordernr"); bnd.remove("tbid"); bnd.remove("wid"); setArguments(bnd);
            }

            /* No stored orders passed: start with an empty array */
            else { storedorders = new JSONArray(); }

            /* If no order-nr was passed, retrieve the Unique-ID for the associated table */
            if(ordernr.equals("") || ordernr.equals(" ")) { getUniqueOrderID(current_tableid, "0"); }

            /* If the order-nr was passed in the fragment arguments, use it as Unique-ID */
            else { order_uniqueid = ordernr; }
        }

        // These widgets are looked up before the stored-order check because that check sets the
        // proceed button's label and background.
        right_blurholder = (ImageView) view.findViewById(R.id.manual_rightcontainer_blurholder);
        btn_back = (ImageView) view.findViewById(R.id.menu_backbtn); slideorder_orderbtn = (TextView) view.findViewById(R.id.manual_proceedbtn);
        expandialog_totalprice = (TextView) view.findViewById(R.id.manual_price);

        // With stored orders present the button turns into "Pay" (shouldPay true, canOrder false).
        // A null storedorders shows a deactivated "Order" button with canOrder true, and a
        // non-null empty array leaves the button and both flags as they were.
        if(storedorders != null) {
            /* Check if Storedorders array contains items and change Order-btn to Pay-btn */
            if(storedorders.length() > 0) { slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active); slideorder_orderbtn.setText("Pay"); shouldPay = true; canOrder = false; }
        } else { slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_deactivated); slideorder_orderbtn.setText("Order"); shouldPay = false; canOrder = true; }

        // Returns true for every event so the button gets the whole gesture. DOWN plays the bounce
        // only when an action is available; UP picks one action from canOrder and shouldPay.
        slideorder_orderbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View sview, MotionEvent s_event) {
                switch(s_event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(canOrder || shouldPay
                        ) { Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce); MyCustomBounceInterpolator iterpolater = new MyCustomBounceInterpolator(); anim.setInterpolator(iterpolater); slideorder_orderbtn.startAnimation(anim);  }
                        break;

                    case MotionEvent.ACTION_UP:
                        // When no waiter id was passed the waiter dialog must pick one first;
                        // otherwise a waiter object is built from wid, because uploadOrder reads
                        // the waiter id from the static waiter. In Pay mode the payment dialog
                        // gets String.valueOf(totalpr), for example "12.5", without currency
                        // formatting.
                        if(canOrder && !shouldPay) { if(wid.equals("")) { openWaitersDialog(); } else { waiter = new JSONObject(); try { waiter.put("w_id", wid); } catch (JSONException e) { e.printStackTrace(); } executeSendOrder(); } }
                        else if(shouldPay) { openPaymentDialog(getActivity(), "Choose Your Payment Method", "close", String.valueOf(totalpr), order_uniqueid); }
                        break;

                    default: break;
                } return true;
            }
        });

        view.findViewById(R.id.manual_rightcontainer);

        /* Go back to Homepage*/
        btn_back.setOnTouchListener(new View.OnTouchListener() {
            // DOWN only plays the bounce animation; UP leaves the screen.
            @Override
            public boolean onTouch(View sview, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        MyCustomBounceInterpolator iterpolater = new MyCustomBounceInterpolator();
                        anim.setInterpolator(iterpolater);
                        btn_back.startAnimation(anim); break;

                    case MotionEvent.ACTION_UP:
                        // The flags are static, so they are cleared here or the next instance of
                        // this screen would start with this one's button state.
                        shouldPay = false; canOrder = false;
                        getActivity().getSupportFragmentManager().popBackStackImmediate(); break;
                } return true; }
        });

        /* Setup the menu Pager & Pagertabs */
        mPager = (ViewPager) view.findViewById(R.id.manual_mainpager); mPagerTabs = (TabLayout) view.findViewById(R.id.menu_pagertabs);
        // blur_holder and mPrg are stored statically for the helpers; the main progress starts
        // spinning before the menu request is sent.
        blur_holder = (ImageView) view.findViewById(R.id.blur_holder); mPrg = (GarviRex_Progress) view.findViewById(R.id.manual_mainPrg);
        mPrg.start(); mContainer = (RelativeLayout) view.findViewById(R.id.manual_leftcontainer);
        // bounce_scale is loaded once and shared by the card and cash buttons of the payment
        // dialog.
        mPagedata = new ArrayList<JSONObject>(); bounce_scale = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce); MyCustomBounceInterpolator iterp = new MyCustomBounceInterpolator();
        bounce_scale.setInterpolator(iterp); mAdapter = new MenuFragAdapter(getChildFragmentManager(), getActivity(), mPagedata);
        /* Change the statusbar icons to dark on API 23 and above */setLightStatusBar(view, getActivity());

        /* Initialize and feed the menuinformation into the lists */mPager.setAdapter(mAdapter); mPager.setOffscreenPageLimit(10); new getItemsAsync().execute();
        /* Set tabs on mainMenu */mPagerTabs.setupWithViewPager(mPager); for (int i = 0 ;i < mPagedata.size(); i++) { mPagerTabs.addTab(mPagerTabs.newTab().setText(""), i); }

        /* Remove existing items from the order list */ for(int o = 0; o < order_array.length(); o++) { order_array.remove(o); }
        /* Enable listeners for the lists and dialogs */ EnableListItemListener();
        /* Setup the order list */ expandedSlide();

        // Rebuilds the order list from stored orders. Each stored order is copied into
        // order_array; one whose o_seen is "2" is followed by a separator object and increments
        // sep. Example: stored [A with o_seen "2", B with o_seen "1"] gives order_array [A,
        // separator, B] and sep 1.
        if(storedorders != null) {
            /* Add the stored orders to the order list */ if(storedorders.length() > 0) {
            // Logs the stored orders before they are copied.
            Log.e("Storedorders preport", storedorders.toString());
            // Once the loop ends the screen is put in Pay mode and the total is computed with the
            // currency saved by getCategoryItems.
            for(int l = 0; l < storedorders.length(); l++) {
                /* Seen orders are followed by a separator object telling the list to draw a divider */
                if(storedorders.optJSONObject(l).optString("o_seen").equals("2")) {
                    /* Store the item, then the separator object, and increment the seperator-variable */order_array.put(storedorders.optJSONObject(l));
                    // The separator carries no price or name, so calculateTotal skips it by its
                    // should_separate flag and uploadOrder strips it before sending.
                    JSONObject sitemobj = new JSONObject(); try { sitemobj.put("should_separate", "1"); } catch (JSONException e) { e.printStackTrace(); }
                    order_array.put(sitemobj); mData.add(order_array.optJSONObject(l)); sep++;
                } else { order_array.put(storedorders.optJSONObject(l)); mData.add(order_array.optJSONObject(l)); }
            } mOrderDialog_Adapter.notifyDataSetChanged(); canOrder = false; shouldPay = true;
            /* Calculate and set the total field */ calculateTotal(Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_CURRENCY));
        } else { expandialog_totalprice.setText(""); }
        }
        /* Notify Adapter about data changes */mOrderDialog_Adapter.notifyDataSetChanged();
        return view;
    }

    /**
     * Shows a dialog listing the waiters who are clocked in. Tapping a row sets the static waiter
     * through OnWaitersListInteraction, and Done sends the order only when that waiter has a
     * usable w_id.
     */
    private void openWaitersDialog() {
        //Initialize the variable
        mCustomizableOptions = new ArrayList<JSONObject>();

        // Initialize and find the widgets that are gonna be used.
        final Dialog builder = new Dialog(getActivity());
        // The same choice layout as the option dialogs is reused, with a different title and a
        // waiter list.
        View dialog = mInflater.inflate(R.layout.util_alertdialog_choice, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);

        /* Get the waiters and feed them into the inflated view */
        String cpid = Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_ID);
        RecyclerView mRecyclerList = (RecyclerView) dialog.findViewById(R.id.dialog_customizable_mainlist);
        mRecyclerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Create Object for List-interaction
        OnWaitersListInteraction mLis = new OnWaitersListInteraction() {
            @Override
            public void onWaitersSelected(JSONObject item) { waiter = item; }
        };

        // Create adapter and set it to the list
        waiters_array = new JSONArray();
        // The adapter wraps waiters_array, which starts empty and is filled by getWaiters when the
        // server answers, so the list stays blank until then.
        mWaitersADap = new Adapter_Waiters(waiters_array, mLis);
        for(int i = 0; i < waiters_array.length(); i++) { if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) { remove(waiters_array, i); } else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) { waiters_array.remove(i); } }
        // selected_wid is reset to -1 so that no row shows as selected when the dialog opens.
        Adapter_Waiters.selected_wid = -1; mWaitersADap.notifyDataSetChanged(); getWaiters(cpid); mRecyclerList.setAdapter(mWaitersADap);

        // Setup the title for the inflated view and apply button-listeners
        TextView text_title = (TextView) dialog.findViewById(R.id.dialog_customizable_title); button_cancel = (TextView) dialog.findViewById(R.id.dialog_customizable_cancel); button_done = (TextView) dialog.findViewById(R.id.dialog_customizable_done); text_title.setText("Select Waiter");
        // Pressed and released backgrounds are swapped by hand; only UP dismisses, while
        // ACTION_CANCEL just restores the look when the finger slides away.
        button_cancel.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN: button_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_clicked); break;
                case MotionEvent.ACTION_UP: button_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked); builder.dismiss(); break;
                case MotionEvent.ACTION_CANCEL: button_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked); break;
                default: break;
            } return true;
        } });

        button_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: button_done.setBackgroundResource(R.drawable.st_dialog_button_right_clicked); break;

                    case MotionEvent.ACTION_UP:
                        button_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);

                        // optString returns "null" for a JSON null and "" for a missing key, so
                        // both cases are rejected and the dialog stays open until a waiter with a
                        // real id is chosen.
                        if(waiter != null && !waiter.optString("w_id").equals("") && !waiter.optString("w_id").equals("null")) {
                            // The upload starts before the dialog closes; its result shows up on
                            // the proceed button label.
                            executeSendOrder();
                            builder.dismiss();
                        } break;

                    case MotionEvent.ACTION_CANCEL: button_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked); break;
                    default: break;
                }
                return true;
            }
        });

        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.show();
    }

    /**
     * Starts the upload task and prepares handlR, which resets the order state and leaves the
     * screen. The runnable is only posted by the upload's response handler when the server answers
     * "1", 200 ms later; a failed answer removes it. handl is created on the calling main thread,
     * so the runnable runs there.
     */
    private void executeSendOrder() {
        /* Upload the order to the server */ new doUploadingOrder().execute();
        /* Runs 200ms after a successful upload to reset the order state */
        handl = new Handler(); handlR = new Runnable() {
        @Override
        public void run() {
            /* Clear the order list and the stored item values */ if(order_array != null) { for(int del= 0; del < order_array.length(); del++) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    order_array.remove(del);
                    ordered_item_choices = ""; ordered_item_price = ""; ordered_item_desc = ""; ordered_item_lastchoice = ""; ordered_item_name = ""; ordered_item_choices_multiple = "";
                    ordered_item_selected_option = "";
                }
            } order_array = null; }
             // Clearing the waiter's w_id makes the waiter dialog's Done check reject it until a
             // waiter is chosen again. The flags go back to false because they are static.
             shouldPay = false; canOrder = false; try { waiter.put("w_id", ""); } catch (JSONException e) { e.printStackTrace(); }
             // new_orders goes back to 0 so the next screen does not count items from this order.
             if(mWaitersADap != null) { mWaitersADap.notifyDataSetChanged(); } new_orders = 0;
             /* Leave the fragment */ getActivity().getSupportFragmentManager().popBackStack(); MainActivity.UI_STATE = "MAIN";
        } };
    }

    /**
     * Looks up the framework boolean resource config_showNavigationBar by name; getIdentifier
     * returns 0 when it does not exist, and then the result is false.
     */
    private static boolean hasNavBar() {
        int id = GarvirexBusiness.getContext().getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && GarvirexBusiness.getContext().getResources().getBoolean(id);
    }

    /**
     * Binds the order RecyclerView to a new Adapter_OrderDialog over the current order_array and
     * mOrderDialogListener, then sets the button state and total. It must follow
     * EnableListItemListener, or the adapter receives a null listener.
     */
    public void expandedSlide() {
        orderv = (RecyclerView) view.findViewById(R.id.manual_oderlist); orderv_manager = new LinearLayoutManager(GarvirexBusiness.getContext());
        mOrderDialogData = new ArrayList<JSONObject>(); mOrderDialog_Adapter = new Adapter_OrderDialog(order_array, mOrderDialogListener); orderv.setAdapter(mOrderDialog_Adapter); orderv.setLayoutManager(orderv_manager);
        // A non-empty list activates the button and sets canOrder; an empty one only clears
        // canOrder and leaves the background unchanged.
        if(order_array.length() > 0) { slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active); canOrder = true; } else { canOrder = false; } mOrderDialog_Adapter.notifyDataSetChanged(); calculateTotal(Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY));
    }

    /* Change Statusbar-color for >API 23 */public static void setLightStatusBar(View view, Activity activity){
        // On API 23 and above the light-status-bar flag gives dark status icons and the status bar
        // is made transparent; on older versions nothing changes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { int flags = view.getSystemUiVisibility(); flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; view.setSystemUiVisibility(flags); activity.getWindow().setStatusBarColor(Color.TRANSPARENT); } }

    /**
     * Loads the waiters of company cpid. On response "1", only entries whose status is "1" are
     * added to waiters_array before the adapter is refreshed; any other response shows a toast,
     * and a request error is only logged.
     */
    private void getWaiters(String cpid) {
            String url = String.format(Utils.URL_CHECK_CLOCKIN, "1", cpid); Log.d("url",url);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() { @Override public void onResponse(String response) {
                        // The response is expected as {"response": "...", "data": [...]}; a JSON
                        // parse error is logged and the list stays as it was.
                        try { JSONObject resp = new JSONObject(response); if(resp.optString("response").equals("1")) { JSONArray arr = resp.optJSONArray("data"); for(int i = 0; i < arr.length(); i++) {
                            if(arr.optJSONObject(i).optString("status").equals("1")) { waiters_array.put(arr.optJSONObject(i)); } } mWaitersADap.notifyDataSetChanged(); } else { Utils.showToast("Connection Problem"); } } catch (JSONException e)
                        { Log.e("JSONERROR: ", e.toString()); e.printStackTrace(); }
                    } }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { System.out.println("Something went wrong!"); error.printStackTrace(); } }
            );

            // Add the request to the RequestQueue
            VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
        }

    /**
     * Asks the server for the current order number of table tbid with room id rmid. The table
     * order number wins unless it is "0", then the room order number is used; if both are "0",
     * order_uniqueid keeps its earlier value. The request waits up to 10 s per attempt with
     * Volley's default retry count.
     */
    private void getUniqueOrderID(String tbid, String rmid) {
        String url = String.format(Utils.URL_GET_ORDER_UNIQUEID, tbid, rmid); Log.d("cipuli",url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() { @Override public void onResponse(String response) {
                     Log.e("data uniqueid", response); if(!response.equals("") || response != null) {
                         try { JSONObject resobj = new JSONObject(response); JSONArray dataArr = resobj.getJSONArray("data");
                             // Reads only the first element of data; a missing or empty data array
                             // ends in the empty catch and leaves order_uniqueid unchanged.
                             if(!dataArr.getJSONObject(0).optString("t_order_nr").equals("0")) { order_uniqueid = dataArr.getJSONObject(0).optString("t_order_nr"); }
                             else if(!dataArr.getJSONObject(0).optString("r_order_nr").equals("0")) { order_uniqueid = dataArr.getJSONObject(0).optString("r_order_nr"); }
                         } catch (JSONException e) { } }
            } }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) { System.out.println("Something went wrong!"); error.printStackTrace();
        } }
        ); stringRequest.setRetryPolicy(new DefaultRetryPolicy( 10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest); }

    /**
     * Loads the items of one menu into mCurrentItems and refreshes the pager adapter; the old
     * items are cleared only after the response has been parsed.
     */
    public void getCategoryListItems(String menuId){
        String url = String.format(Utils.URL_GET_ITEMS, menuId);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() { @Override public void onResponse(String response) {
                    System.out.println(response);
                    try {
                        JSONObject resobj = new JSONObject(response);
                        JSONArray dataArr = resobj.optJSONArray("data");
                        mCurrentItems.clear();
                        for(int i = 0; i < dataArr.length(); i++){ mCurrentItems.add(dataArr.optJSONObject(i)); }
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e){ e.printStackTrace(); }
                } }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { System.out.println("Something went wrong!"); error.printStackTrace(); } }
        );

        // Add the request to the RequestQueue
        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the options of one customizable into mCustomizableOptions, the list object
     * openCustomizableDialog just handed to the options adapter. The progress stops in both cases,
     * but with no data the list and adapters are left untouched.
     */
    public void getItemOptions(String itemId){
        String url = String.format(Utils.URL_GET_CUSTOM_OPTIONS, itemId);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() { @Override public void onResponse(String response) {
                    System.out.println(response);
                    try {
                        JSONObject resobj = new JSONObject(response);
                        JSONArray dataArr = resobj.optJSONArray("data");
                        if(dataArr == null || dataArr.length() == 0){
                            mPrg.stop();
                        } else{
                            mPrg.stop();
                            // The list is cleared and refilled in place because the adapter keeps
                            // a reference to this same ArrayList object.
                            mCustomizableOptions.clear();
                            for (int i = 0; i < dataArr.length(); i++) {
                                mCustomizableOptions.add(dataArr.optJSONObject(i));
                            }
                            // clicked_multiornot is set by the customizable listener before the
                            // dialog opens, so it matches the adapter that openCustomizableDialog
                            // created; any other value refreshes nothing.
                            if (clicked_multiornot.equals("0")) {
                                mCustomizable_Options.notifyDataSetChanged();
                            } else if (clicked_multiornot.equals("1")) {
                                mCustomizable_Options_Multi.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e){ e.printStackTrace(); }
                } }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { System.out.println("Something went wrong!"); error.printStackTrace(); } }
        );

        // Add the request to the RequestQueue
        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Shows the customization overlay for one item: fades in the right blur holder over 350 ms,
     * adds view_customizable to the left container and loads the item's customizables.
     * view_customizable must not already be in a parent, because a View can have only one parent;
     * removeCustomizable takes it out again.
     */
    public static void openCustomizableView(String itemid, final Context context) {
        MainActivity.UI_STATE = "CUSTOMIZABLE"; mCustomizableData = new ArrayList<JSONObject>();

        // The empty click listener makes the overlay consume taps, so the menu underneath cannot
        // be used while customizing.
        final AlphaAnimation anim = new AlphaAnimation( 0, 1 ); anim.setDuration(350); right_blurholder.setVisibility(View.VISIBLE); right_blurholder.startAnimation(anim); right_blurholder.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {   } } );

        // customizableview_active lets onBackPressed know the overlay is showing; the progress
        // stays visible until getCustomizableData gets a non-empty answer.
        customizableview_active = true; mContainer.addView(view_customizable); mCustomizable_Prg = (GarviRex_Progress) view_customizable.findViewById(R.id.customizable_prg);
        mCustomizable_Prg.setVisibility(View.VISIBLE); mCustomizable_Prg.start(); getCustomizableData(itemid); mCustomizableList = (RecyclerView) view_customizable.findViewById(R.id.customizable_mainlist); customizable_backbtn = (ImageView) view_customizable.findViewById(R.id.customizable_categorybar_backbtn);
        // A new adapter and a new mCustomizableData list are created on every open, so choices
        // shown from an earlier item do not carry over.
        customizable_orderbtn = (TextView) view_customizable.findViewById(R.id.customizable_orderbtn); mCustomizable_Adapter = new Adapter_CustomizableList(mCustomizableData, mCustomizableListener); mCustomizableList.setAdapter(mCustomizable_Adapter); mCustomizableList.setLayoutManager(new LinearLayoutManager(GarvirexBusiness.getContext()));

        // Back closes the overlay without adding anything; ordered_obj_choices is not reset here.
        customizable_backbtn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { customizableview_active = false; removeCustomizable(); MainActivity.UI_STATE = "MANUAL"; } });

        // Joins the stored choice text of every customizable, in list order, and adds the item
        // only when that text contains at least one of the lowercase letters a, e, i, o, u or y;
        // otherwise openNonCustomedDialog offers to add it without options. Example: nothing
        // chosen gives "" and opens the dialog.
        customizable_orderbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When all item fields are empty, only a toast is shown and the overlay stays
                // open.
                if(ordered_item_category.equals("") && ordered_item_name.equals("") && ordered_item_id.equals("") && ordered_item_choices.equals("") && ordered_item_price.equals("")) { Toast.makeText(GarvirexBusiness.getContext(), GarvirexBusiness.getContext().getString(R.string.alert_connectionprb), Toast.LENGTH_SHORT).show(); }
                else { String candidate_order = "";
                // Example: customizables with cst_id 3 and 5 and choices {"3": "Size: Large, ",
                // "5": "Sauce: Mayo, "} give "Size: Large, Sauce: Mayo, "; a customizable with no
                // choice adds "".
                for(int i = 0; i < mCustomizableData.size(); i++) { candidate_order += ordered_obj_choices.optString(mCustomizableData.get(i).optString("cst_id")); }
                // The joined text becomes the item's description, so the same item with different
                // choices gets its own row. ordered_obj_choices is then reset so the next item
                // starts with no choices.
                if(candidate_order.contains("a") || candidate_order.contains("e") || candidate_order.contains("i") || candidate_order.contains("o") || candidate_order.contains("u") || candidate_order.contains("y")) { sendCustomizedOrder(ordered_item_category, ordered_item_name, ordered_item_id, candidate_order, ordered_item_price); mOrderDialog_Adapter.notifyDataSetChanged(); ordered_obj_choices = new JSONObject();
                    // With stored orders the new item is counted in new_orders and the button
                    // returns to "Order". A non-null but empty storedorders leaves the button as
                    // it is, and only a null storedorders uses the order_array length check. The
                    // overlay is closed in every case.
                    if(mCustomizable_Options != null) { mCustomizable_Options.notifyDataSetChanged(); } if(mCustomizable_Options_Multi != null) { mCustomizable_Options_Multi.notifyDataSetChanged(); } if(storedorders != null) {
                        /* Stored orders exist: count the new item and switch the button back to ordering */if(storedorders.length() > 0) { new_orders++; slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active); slideorder_orderbtn.setText("Order"); shouldPay = false; }
                    } else { if(order_array.length() > 0) { slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active); shouldPay = false; canOrder = true; }
                    else if(order_array.length() <= 0) { slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_deactivated); canOrder = false; shouldPay = false; } } removeCustomizable(); } else { openNonCustomedDialog(context); } } } });
    }

    /**
     * Loads the customizables of one item. Only a non-empty data array fills mCustomizableData and
     * hides the progress; an empty or failed answer leaves the progress spinning and the list
     * empty.
     */
    public static void getCustomizableData(String itemId){
        String url = String.format(Utils.URL_GET_CUSTOMIZABLE, itemId);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() { @Override public void onResponse(String response) {
                    System.out.println(response);
                    try {
                        JSONObject resobj = new JSONObject(response);
                        JSONArray dataArr = resobj.optJSONArray("data");
                        if(dataArr != null && dataArr.length() != 0){
                            mCustomizableData.clear();
                            for(int i = 0; i < dataArr.length(); i++){ mCustomizableData.add(dataArr.optJSONObject(i)); }
                            mCustomizable_Prg.stop(); mCustomizable_Prg.setVisibility(View.GONE); mCustomizable_Adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e){ e.printStackTrace(); }
                } }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { System.out.println("Something went wrong!"); error.printStackTrace(); } }
        ); // Add the request to the RequestQueue
        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest); }

    /**
     * Asks whether to add the item without customization. Done adds it with the ordered_item_*
     * values stored earlier, as CustomizableDefault does, then closes the overlay and makes the
     * order button active as the other add paths do; Back only
     * dismisses, and the overlay stays open.
     */
    public static void openNonCustomedDialog(final Context context) {
        final Dialog builder = new Dialog(context); View dialog = mInflater.inflate(R.layout.util_alertdialog_simple, null);
        // Initialize and find the widgets that are gonna be used.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE); builder.setContentView(dialog);
        TextView title = (TextView) dialog.findViewById(R.id.simpledialog_title); TextView messageview = (TextView) dialog.findViewById(R.id.simpledialog_message);
        final TextView btn_cancel = (TextView) dialog.findViewById(R.id.simpledialog_cancel); final TextView btn_done = (TextView) dialog.findViewById(R.id.simpledialog_donebtn);
        // Labels come from string resources here, unlike openSimpleDialog where the caller passes
        // them in.
        btn_cancel.setText(R.string.btn_back); btn_done.setText(R.string.txt_orderdefault); title.setText(R.string.txt_nocst); messageview.setText(R.string.txt_nocst_alert);
        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getAction()) { case MotionEvent.ACTION_DOWN: btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_clicked);
            break; case MotionEvent.ACTION_UP: btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked); builder.dismiss();
            break; case MotionEvent.ACTION_CANCEL: btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
            break; default: break; } return true; } });

        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN: btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked); break;
                    case MotionEvent.ACTION_UP: btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked); CustomizableDefault(ordered_item_category, ordered_item_name, ordered_item_desc, ordered_item_price); builder.dismiss(); removeCustomizable();
                        canOrder = true; shouldPay = false; slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active); slideorder_orderbtn.setText("Order"); if(storedorders != null && storedorders.length() > 0) { new_orders++; } break;
                    case MotionEvent.ACTION_CANCEL: btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked); break;
                    default: break; } return true; } }); builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); builder.show();
    }

    /**
     * Lets the user pick card or cash payment for order ordernr with amount total. Both choices
     * add a payment fragment to m_fullscrecontainer on the back stack, so going back returns to
     * this screen, and both close the dialog.
     */
    public void openPaymentDialog(Context context, String txt_title, String txt_cancelbtn, final String total, final String ordernr) {
        final Dialog builder = new Dialog(context); View dialog = mInflater.inflate(R.layout.util_alertdialog_paymethod, null);
        // Initialize and find the widgets that are gonna be used.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE); builder.setContentView(dialog);
        TextView title = (TextView) dialog.findViewById(R.id.pmdialog_title);
        final TextView btn_cancel = (TextView) dialog.findViewById(R.id.pmdialog_cancel); final RelativeLayout cardbtn = (RelativeLayout) dialog.findViewById(R.id.payview_crdbtn); final RelativeLayout cashbtn = (RelativeLayout) dialog.findViewById(R.id.payview_cashbtn); title.setText(txt_title); btn_cancel.setText(txt_cancelbtn);
        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getAction()) { case MotionEvent.ACTION_DOWN: btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_center_clicked);
            break; case MotionEvent.ACTION_UP: btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_center_unclicked); builder.dismiss();
            break; case MotionEvent.ACTION_CANCEL: btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_center_unclicked);
            break; default: break; } return true; } });

        cardbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN: cardbtn.startAnimation(bounce_scale); break;
                    // The card fragment also receives the whole order_array as JSON text under
                    // "data", and this path alone clears canOrder; the cash fragment gets no order
                    // data.
                    case MotionEvent.ACTION_UP: canOrder = false; Fragment_Card frag = new Fragment_Card(); Bundle bnd = new Bundle(); bnd.putString("ordernr", ordernr); bnd.putString("total", total); bnd.putString("data", order_array.toString()); bnd.putString("tbid", current_tableid); bnd.putString("wid", wid); frag.setArguments(bnd);
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.m_fullscrecontainer, frag).addToBackStack(null).commit(); builder.dismiss(); break; case MotionEvent.ACTION_CANCEL: break; default: break; } return true; } });
        cashbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN: cashbtn.startAnimation(bounce_scale); break;
                    case MotionEvent.ACTION_UP: Fragment_Cash frag = new Fragment_Cash(); Bundle bnd = new Bundle(); bnd.putString("ordernr", ordernr); bnd.putString("total", total); bnd.putString("wid", wid); bnd.putString("tbid", current_tableid); frag.setArguments(bnd); getActivity().getSupportFragmentManager().beginTransaction().add(R.id.m_fullscrecontainer, frag).addToBackStack(null).commit(); builder.dismiss(); break; case MotionEvent.ACTION_CANCEL: break; default: break; } return true; } });

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); builder.show();
    }

    /**
     * Stores the tapped item's details in the ordered_item_* fields, using txt_title as the item
     * name, and asks how to add it. The cancel button opens the customization overlay for the
     * item; the done button adds it without customization. Both button labels come from the
     * caller.
     */
    public static void openSimpleDialog(final Context context, String order_category, String order_itemid, String order_desc, String order_price, String txt_title, String txt_message, String txt_cancelbtn, String txt_donebtn) {
        final Dialog builder = new Dialog(context); View dialog = mInflater.inflate(R.layout.util_alertdialog_simple, null); ordered_item_category = order_category; ordered_item_name = txt_title; ordered_item_desc = order_desc; ordered_item_id = order_itemid; ordered_item_price = order_price;
        // Initialize and find the widgets that are gonna be used.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE); builder.setContentView(dialog);
        TextView title = (TextView) dialog.findViewById(R.id.simpledialog_title); TextView messageview = (TextView) dialog.findViewById(R.id.simpledialog_message);
        final TextView btn_cancel = (TextView) dialog.findViewById(R.id.simpledialog_cancel); final TextView btn_done = (TextView) dialog.findViewById(R.id.simpledialog_donebtn);
        title.setText(txt_title); messageview.setText(txt_message); btn_cancel.setText(txt_cancelbtn); btn_done.setText(txt_donebtn);
        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN: btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_clicked); break;
                    // The overlay is opened before the dialog closes; it needs mContainer and
                    // view_customizable from onCreateView.
                    case MotionEvent.ACTION_UP: btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked); openCustomizableView(ordered_item_id, context); builder.dismiss(); break;
                    case MotionEvent.ACTION_CANCEL: btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked); break;
                    default: break; } return true; } });
        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN: btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_clicked); break;
                    // Adds the item as a default order, activates the button and sets canOrder
                    // before the stored-order check adjusts the rest.
                    case MotionEvent.ACTION_UP: btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked); CustomizableDefault(ordered_item_category, ordered_item_name, ordered_item_desc, ordered_item_price); mOrderDialog_Adapter.notifyDataSetChanged(); canOrder = true; slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);
                        // With stored orders the added item is counted in new_orders and the
                        // button shows "Order", so the next tap sends instead of paying. A null
                        // storedorders only needs the label, and only if the list is not empty.
                        if(storedorders != null) {
                    /* Stored orders exist: count the new item and enable the Order-button */ if (storedorders.length() > 0) {    new_orders++;   slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);    slideorder_orderbtn.setText("Order");       canOrder = true;    shouldPay = false; }
                        }
                else {
                    if (order_array.length() > 0) {
                        slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);
                        slideorder_orderbtn.setText("Order");
                        canOrder = true;
                    }
                }
                // The total is refreshed with the saved currency before the dialog closes.
                calculateTotal(Utils.getStringFromPref(context, Utils.VAR_COMPANY_CURRENCY)); builder.dismiss();
                    break; case MotionEvent.ACTION_CANCEL: btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
            break; default: break; } return true; } } ); builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); builder.show();
    }

    /* Add item to order-arrays */private static void CustomizableDefault(String category, String itemname, String item_desc, String item_price) {
            // Merges the item into order_array. The first row with the same it_name and
            // it_description, a non-empty quantity and no o_id (not yet sent) is removed, and a new
            // object with quantity plus one is appended at the end. Example: [Cola q "2", Fries
            // q "1"] plus Cola gives [Fries q "1", Cola q "3"]. An item with no match, or a first
            // item, is appended with quantity "1".
            try { order_obj = new JSONObject(); order_obj.put("it_menu", category); order_obj.put("it_name", itemname); order_obj.put("it_description", item_desc); order_obj.put("it_price", item_price); boolean has_added = false; if(order_array.length() >= 1) {
                for(int i = 0; i < order_array.length(); i++) { if(order_array.optJSONObject(i).optString("it_name").equals(order_obj.optString("it_name")) && order_array.optJSONObject(i).optString("it_description").equals(order_obj.optString("it_description")) && !order_array.optJSONObject(i).optString("it_quantity").equals("") && order_array.optJSONObject(i).optString("o_id").equals("") && !has_added) { int existing = Integer.parseInt(order_array.optJSONObject(i).optString("it_quantity")); existing++; order_obj.put("it_quantity", String.valueOf(existing)); order_array.remove(i); order_array.put(order_obj); has_added = true; } }
            } Log.e("ManualData x1", order_array.toString());
                // has_added stops a second match from also being bumped and keeps the item from
                // also being appended with quantity "1".
                if(order_array.length() >= 1 && !has_added) { order_obj.put("it_quantity", "1"); order_array.put(order_obj); }
                else if(order_array.length() == 0) { order_obj.put("it_quantity", "1"); order_array.put(order_obj); }
                mOrderDialog_Adapter.notifyItemChanged(order_array.length()-2); mOrderDialog_Adapter.notifyDataSetChanged(); calculateTotal(Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY)); } catch (JSONException e) { e.printStackTrace(); } }

    /**
     * Opens the option dialog for one customizable. choice_multi "0" uses the single-choice
     * adapter and "1" the multi-choice adapter; any other value leaves the list without an
     * adapter. The options arrive asynchronously through getItemOptions.
     */
    public void openCustomizableDialog(String customizeItemId, String choice_multi) {
        //Initialize the variable
        mCustomizableOptions = new ArrayList<JSONObject>();

        // Initialize and find the widgets that are gonna be used.
        final Dialog builder = new Dialog(getActivity());
        View dialog = mInflater.inflate(R.layout.util_alertdialog_choice, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);
        // mPrg is pointed at the dialog's own progress view so getItemOptions stops this spinner
        // and not the main one.
        mPrg = (GarviRex_Progress) dialog.findViewById(R.id.dialogcst_prg);
        mPrg.start();

        /* Get Options and feed them into the inflated view */
        getItemOptions(customizeItemId);
        RecyclerView mRecyclerList = (RecyclerView) dialog.findViewById(R.id.dialog_customizable_mainlist);
        mRecyclerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter keeps a reference to mCustomizableOptions, which was just replaced with a
        // new list, so getItemOptions fills the list this adapter shows.
        if(choice_multi.equals("0")) {
            /* Create the adapter to fill every Option-Item into the customizables-list */
            mCustomizable_Options = new Adapter_CustomizableOptions(mCustomizableOptions, mCustomizableOptionsListener);

            /* Set the adapter to the list */
            mRecyclerList.setAdapter(mCustomizable_Options);
        } else if(choice_multi.equals("1")) {
            /* Create the adapter to fill every Option-Item into the customizables-list */
            mCustomizable_Options_Multi = new Adapter_CustomizableOptions_MultiSelection(mCustomizableOptions, mCustomizableOptionsMultiListener);

            /* Set the adapter to the list */
            mRecyclerList.setAdapter(mCustomizable_Options_Multi);
        }
        /* empty multi-selection strings */
        if(temp_selection != null) { temp_selection = ""; } if(ordered_item_choices_multiple != null) { ordered_item_choices_multiple = ""; }

        // Setup the title for the inflated view and apply button-listeners
        TextView text_title = (TextView) dialog.findViewById(R.id.dialog_customizable_title); button_cancel = (TextView) dialog.findViewById(R.id.dialog_customizable_cancel); button_done = (TextView) dialog.findViewById(R.id.dialog_customizable_done); text_title.setText(R.string.txt_customize);
        button_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: button_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_clicked); break;
                    case MotionEvent.ACTION_UP: button_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked); builder.dismiss(); break;
                    case MotionEvent.ACTION_CANCEL: button_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked); break;
                    default: break;
                } return true;
             }
        });

        button_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: button_done.setBackgroundResource(R.drawable.st_dialog_button_right_clicked); break;

                    case MotionEvent.ACTION_UP:
                        button_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        // Done copies ordered_item_lastchoice, the choice text the option
                        // listeners built, into cst_selected of the customizable that was tapped,
                        // so its card shows the choice. Cancel leaves ordered_obj_choices as it
                        // is, so a choice already tapped still counts when the item is ordered.
                        try {
                            /* Add the selected Option to the field of the tapped customizable */
                            mCustomizableData.get(clicked_customizable).put("cst_selected", ordered_item_lastchoice);
                            mCustomizable_Adapter.notifyDataSetChanged();
                        } catch (JSONException e) { e.printStackTrace(); } builder.dismiss() ; break;

                    case MotionEvent.ACTION_CANCEL: button_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked); break;
                    default: break;
                }
                return true;
            }
        });

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.show();
    }

    /* Remove blur while exiting customizable view */public static void removeCustomizable() {
        /* Remove view from relative layout */ mContainer.removeView(view_customizable);
        // The overlay view is removed at once and only the blur fades out over 350 ms; the holder
        // is set to GONE when the fade ends, so it stops catching taps.
        final AlphaAnimation anim = new AlphaAnimation( 1, 0 ); anim.setDuration(350);
        anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) { } @Override
        public void onAnimationEnd(Animation animation) { right_blurholder.setVisibility(View.GONE); }
        @Override
        public void onAnimationRepeat(Animation animation) { } });
        right_blurholder.startAnimation(anim);
    }

    /**
     * Runs on the main thread once the upload task is done. It builds {"data": [...]} from the rows
     * not yet sent and POSTs it as the form field user_order_array, with company, table, room "0",
     * user "manual", order number and waiter id in the URL. The static waiter must be set before
     * this runs, by the proceed button or by the waiter dialog. The rows are stripped from a copy
     * of order_array that is swapped back afterwards, so a failed send leaves every row listed.
     */
    private static void uploadOrder() {
        JSONObject final_order = new JSONObject();
        JSONArray shown = order_array; try { order_array = new JSONArray(shown.toString()); } catch (JSONException e) { e.printStackTrace(); }

        Log.e("orderarray initial", order_array.toString());
        /* Remove the separator items */
        for(int o = 0; o < order_array.length(); o++) { if(order_array.optJSONObject(o).optString("should_separate").equals("1")) { if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) { order_array.remove(o); } else { remove(order_array, o); } } }

        try {
            /* Remove the stored orders before the new ones */
            if(storedorders != null && storedorders.length() > 0) {
                if(new_orders > 0) {
                    for(int i = 0; i < order_array.length() - new_orders; i++) {       if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)     {       order_array.remove(i);       }      else          {            remove(order_array, i);        }       }
                }
            }

            /* Removing all Object that have been sent to the server before */
            for(int m = 0; m < order_array.length(); m++) { if(!order_array.optJSONObject(m).optString("o_id").equals("")) { if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) { order_array.remove(m); } else { remove(order_array, m); }  } }

            // Every remaining row gets "separator": "1" when its o_seen is "2" and "0" otherwise,
            // and the last row always gets "1". Example: two new rows X and Y give X "0" and Y
            // "1".
            for(int p = 0; p < order_array.length(); p++) {
                if(p < order_array.length()-1) {
                    JSONObject obj = order_array.optJSONObject(p); if(obj.optString("o_seen").equals("2")) { obj.put("separator", "1"); } else { obj.put("separator", "0"); } order_array.put(p, obj);
                } else if( p == order_array.length()-1) { JSONObject obj = order_array.optJSONObject(p); obj.put("separator", "1"); order_array.put(p, obj); }
            }

            /* Filter Orders and remove the  already sent once */
            JSONArray filtered = new JSONArray(); for(int f = 0; f < order_array.length(); f++) { if(order_array.optJSONObject(f).optString("o_id").equals("")) { filtered.put(order_array.optJSONObject(f)); } }
            // Only rows whose o_id is empty are sent, so rows that came from storedorders never go
            // to the server again.
            Log.e("sent orders", filtered.toString());    final_order.put("data", filtered);
        }
        catch (JSONException e) { e.printStackTrace(); } order_array = shown;

        // These values are read now, because the request is built here and the statics may change
        // before it is sent.
        final String company_id = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_ID);
        final String table_id = current_tableid;
        final String room_id = "0";
        final String user_id = "manual";
        final String waiterid = waiter.optString("w_id");
        final String order_unique_id = order_uniqueid;

        Log.e("To Send data", final_order.toString());

        // The format arguments are company, table, room, user, order number and waiter, in the
        // order the URL_SEND_ORDER pattern expects them.
        String url = String.format(Utils.URL_SEND_ORDER, company_id, table_id, room_id, user_id, order_unique_id, waiterid); Log.d("send orders url",url);
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() { @Override public void onResponse(String response) {
                Log.e("Execute Orders Response", response); JSONObject objres; try {
                    objres = new JSONObject(response);
                    // Response "1" marks the order as sent, shows the done label and posts handlR
                    // after 200 ms, which resets the order and leaves the screen. Any other
                    // response shows the connection problem text and removes handlR if it is still
                    // pending.
                    if(objres.optString("response").equals("1")) { order_hasbeensent = true; slideorder_orderbtn.setText(R.string.btn_done); handl.postDelayed(handlR, 200); }
                    else { slideorder_orderbtn.setText(R.string.alert_connectionprb); handl.removeCallbacks(handlR); } } catch (JSONException e) { e.printStackTrace(); } } },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // A network error only clears order_hasbeensent; the button keeps the
                        // loading label that the upload task set.
                        order_hasbeensent = false; }
                    }
            ) { @Override
        protected Map<String, String> getParams() {
            // Volley sends this map form-encoded in the POST body. The request waits 10 s with no
            // retries and no caching, so a POST that times out is not sent a second time by
            // Volley.
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_order_array", final_order.toString());
            /* Return the parameter */ return params;
        } }; jsonRequest.setRetryPolicy(new DefaultRetryPolicy( 10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); jsonRequest.setShouldCache(false);
        // Add the request to the RequestQueue
        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(jsonRequest);
    }

    /**
     * Loads the menu categories of the saved company into mPagedata for the pager. The response's
     * cp_currency is saved in preferences, and every calculateTotal call reads it from there; a
     * request error shows the connection problem toast.
     */
    public void getCategoryItems(){
        String company_id = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_ID);
        String url = String.format(Utils.URL_GET_MENU, company_id);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() { @Override public void onResponse(String response) {
                    System.out.println(response);
                    try {
                        JSONObject resobj = new JSONObject(response);
                        // The currency is saved before the data array is read, so it is stored
                        // even if that array is missing.
                        JSONArray dataArr = resobj.optJSONArray("data"); Utils.storeStringData(getActivity(), Utils.VAR_COMPANY_CURRENCY, resobj.optString("cp_currency"));
                        mPagedata.clear();
                        for(int i = 0; i < dataArr.length(); i++){ JSONObject data = dataArr.optJSONObject(i); mPagedata.add(data); }
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e){ e.printStackTrace(); }
            }}, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                Utils.showToast(getString(R.string.alert_connectionprb));
                error.printStackTrace();
            }}
        );
        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest); }

    /**
     * Adds a customized item. The merge rule is the same as in CustomizableDefault, but the
     * description is the joined choice text, so the same item with different choices gets its own
     * row. Example: "Burger" with "Size: Large, " twice gives one row with quantity "2".
     */
    public static void sendCustomizedOrder(String item_category, String item_name, String item_id, String item_choices, String item_price) {
        order_obj = new JSONObject();
        try {
            order_obj.put("it_menu", item_category); order_obj.put("it_name", item_name); order_obj.put("it_description", item_choices); order_obj.put("it_price", item_price); boolean has_added = false;
            if(order_array.length() >= 1) {
                for(int i = 0; i < order_array.length(); i++) { if(order_array.optJSONObject(i).optString("it_name").equals(order_obj.optString("it_name")) && order_array.optJSONObject(i).optString("it_description").equals(order_obj.optString("it_description")) && !order_array.optJSONObject(i).optString("it_quantity").equals("") && order_array.optJSONObject(i).optString("o_id").equals("") && !has_added) {     int existing = Integer.parseInt(order_array.optJSONObject(i).optString("it_quantity"));
                    existing++; order_obj.put("it_quantity", String.valueOf(existing));    order_array.remove(i);  order_array.put(order_obj);   has_added = true;   } }
            } if(order_array.length() >= 1 && !has_added) { order_obj.put("it_quantity", "1"); order_array.put(order_obj); }
            else if(order_array.length() == 0) { order_obj.put("it_quantity", "1"); order_array.put(order_obj); }

            // Adding always activates the button and sets canOrder; the stored-order state is
            // adjusted by the caller in openCustomizableView.
            mOrderDialog_Adapter.notifyItemChanged(order_array.length()-2); mOrderDialog_Adapter.notifyDataSetChanged(); canOrder = true; slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);
        } catch (JSONException e) { }
        calculateTotal(Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY));
    }

    /* Method used to bridge Manual_Fragment and Home-Fragment */public static void getDatafromHome(Context context, String item_category, String item_name, String item_id, String item_desc, String item_price, String is_customizable) {
        // Called when an item is picked in the menu. The details are kept in the static
        // ordered_item_* fields, which the customization flow and its dialogs read later. Items
        // whose is_customizable is "1" open the customization overlay; all others are merged into
        // order_array at once.
        ordered_item_category = item_category; ordered_item_name = item_name; ordered_item_desc = item_desc; ordered_item_is_customizable = is_customizable; ordered_item_id = item_id; ordered_item_price = item_price;
        /* Check if it is customizble, if true open customizable view or add straight to order_array */
        if(ordered_item_is_customizable.equals("1")) { openCustomizableView(ordered_item_id, context); } else {
            try { order_obj = new JSONObject(); order_obj.put("it_menu", ordered_item_category); order_obj.put("it_name", ordered_item_name); order_obj.put("it_description", ordered_item_desc); order_obj.put("it_price", ordered_item_price); boolean has_added = false;
                if(order_array.length() >= 1) {
                    // Same merge rule as CustomizableDefault: the first unsent row with matching name
                    // and description moves to the end with quantity plus one; otherwise the item is
                    // appended with quantity "1".
                    for(int i = 0; i < order_array.length(); i++) { if(order_array.optJSONObject(i).optString("it_name").equals(order_obj.optString("it_name")) && order_array.optJSONObject(i).optString("it_description").equals(order_obj.optString("it_description")) && !order_array.optJSONObject(i).optString("it_quantity").equals("") && order_array.optJSONObject(i).optString("o_id").equals("") && !has_added) {     int existing = Integer.parseInt(order_array.optJSONObject(i).optString("it_quantity"));
                        existing++; order_obj.put("it_quantity", String.valueOf(existing));    order_array.remove(i);  order_array.put(order_obj);   has_added = true;   } }
                }  if(order_array.length() >= 1 && !has_added) { order_obj.put("it_quantity", "1"); order_array.put(order_obj); }
                else if(order_array.length() == 0) { order_obj.put("it_quantity", "1"); order_array.put(order_obj); } mOrderDialog_Adapter.notifyItemChanged(order_array.length()-2); mOrderDialog_Adapter.notifyDataSetChanged();
                /* Check if total Array contains items and enable Order-button */
                if(order_array.length() > 0) { canOrder = true; slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active); slideorder_orderbtn.setText("Order"); }
                // With stored orders, each item added directly is counted in new_orders and
                // switches the screen from paying back to ordering.
                if(storedorders != null) {
                    /* Stored orders exist: count the new item and switch the button back to ordering */ if(storedorders.length() > 0) {
                    new_orders++; slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active); slideorder_orderbtn.setText("Order"); shouldPay = false; } } calculateTotal(Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY));
            } catch (JSONException e) { e.printStackTrace(); }
        } }

    /**
     * Removes one trailing 'x' if there is one and returns anything else unchanged. Example: "12x"
     * gives "12", "xx" gives "x", and "" or null come back as they are.
     */
    public static String cutter(String str) {
        // Check if Null and length is above zero to prevent errors
        if(str != null && str.length() > 0 && str.charAt(str.length() - 1) == 'x') {
            // Truncate the last letter and return the stored value
            str = str.substring(0, str.length() - 1);
        }
            // Return the modified string
            return str;
        }

    /**
     * Creates the four static listeners that the adapters call back into. It must run before
     * expandedSlide and before openCustomizableView builds its adapters, which receive these
     * objects. The customizable listener records the tapped card's name, position and multi_select
     * flag, then opens its option dialog.
     */
    void EnableListItemListener() {
        // Enable Listener for the CUSTOMIZABLE categories that are found in left, main panel
        mCustomizableListener = new OnListCustomizableListener() {
        @Override
        public void onListCustomizableListener(JSONObject item) {
            /* Store the last value to a variable to make it visible to the overall function and bridge with the open dialog */
            ordered_item_selected_option = item.optString("cst_name");
            /* Stored the position of the clicked card item */
            clicked_customizable = item.optInt("current_position");
            /* Saving the extra information if it is multi-select or single-select */
            clicked_multiornot = item.optString("multi_select");

            /* Open Choices-Dialog for items that are clicked  && Send the received customizable-ID to add their corresponding choices */
            openCustomizableDialog(item.optString("cst_id"), item.optString("multi_select"));

            /* Recalculate total price */
            calculateTotal(Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY));
        } }; mCustomizableOptionsListener = new OnListOptionsListener() {
        // The single-choice listener stores "<customizable name>: <option name>, " under the
        // customizable id, replacing any earlier choice. Example: "Size" and "Large" give "Size:
        // Large, " under that cst_id.
        @Override
        public void onListOptionsListener(JSONObject item) {
            // Insert the selected item-choice to the prenamed field
            try { ordered_obj_choices.put(item.optString("cst_id"), ordered_item_selected_option+": "+item.optString("co_name")+", "); }
            catch (JSONException e) { e.printStackTrace(); }
            ordered_item_lastchoice = ordered_obj_choices.optString(item.optString("cst_id"));
        } }; mCustomizableOptionsMultiListener = new OnListOptionsMultiListener() {
        // The multi-choice listener toggles option names in temp_selection and stores the result
        // under the customizable id. Example for customizable "Sauce": tap Mayo, then Ketchup
        // gives "Sauce: Mayo, Ketchup, "; tapping Mayo again gives "Sauce: Ketchup, ".
        @Override
        public void onListOptionsMultiListener(JSONObject item) {
            // Insert the selected item-choice to the prenamed field
            try {
            // A different customizable than the last one starts a new selection, so choices from
            // another customizable are not mixed in.
            if(ordered_last_customized_option == null || !ordered_last_customized_option.equals(item.optString("cst_id"))) { temp_selection = ""; ordered_item_choices_multiple = ""; }

            if(temp_selection == null) { temp_selection = ""; }

            // Check if item is already in array; if so remove it if it is not then add it to the string
            if(temp_selection.contains(item.optString("co_name"))) { temp_selection = temp_selection.replace(item.optString("co_name") + ", ", ""); } else { temp_selection = temp_selection + item.optString("co_name") + ", "; }

            // Place changes after editing to the original-field
            ordered_item_choices_multiple = temp_selection; /* Place The data-array's current changes to its field */
            ordered_obj_choices.put(item.optString("cst_id"), ordered_item_selected_option + ": " + ordered_item_choices_multiple);

            // Change the Last-Choice value to store it in the corresponding adapters cardviews
            ordered_item_lastchoice = ordered_obj_choices.optString("cst_id");

            // Enter the current ID to support positioning required to edit the lists saved value
            ordered_last_customized_option = item.optString("cst_id");
            } catch (JSONException e) { e.printStackTrace(); }
            // The last choice is read by the customizable id, which is what the option dialog's
            // Done writes into cst_selected.
            ordered_item_lastchoice = ordered_obj_choices.optString(item.optString("cst_id"));
        } };  mOrderDialogListener = new OrderDialogListener() {
        // Handles a tap on an order row. Without stored orders or new items, a quantity above 1
        // goes down by one, and otherwise the row is removed. With stored orders, a row before the
        // new items asks for confirmation and removal on the server, while a new row is
        // decremented or removed locally and new_orders goes down. The button then shows "Pay"
        // when no new items remain and "Order" otherwise.
        @Override
        public void onListOrderDialogListener(int pos) {
            // Below API 19 the helper remove() is used on the order array
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // This branch applies below API 19 and uses the remove helper for deletions.
                if(order_array.length() > 0 && new_orders == 0 && storedorders.length() == 0) {
                    /* Decrease quantity by -1 */ if(!order_array.optJSONObject(pos).optString("it_quantity").equals("") && !order_array.optJSONObject(pos).optString("it_quantity").equals("0") && !order_array.optJSONObject(pos).optString("it_quantity").equals("1")) {
                        try { JSONObject obj = order_array.optJSONObject(pos);   int doubler = Integer.parseInt(obj.optString("it_quantity")); doubler--;
                            obj.put("it_quantity", doubler);  order_array.put(pos, obj); mOrderDialog_Adapter.notifyDataSetChanged(); } catch (JSONException e) { e.printStackTrace(); }
                    } else {         /* Remove the Position the user just clicked */              remove(order_array, pos);               mOrderDialog_Adapter.notifyItemRemoved(pos);
                        mOrderDialog_Adapter.notifyItemRangeChanged(pos, mOrderDialog_Adapter.getItemCount()); }
                    /* Reset the complete orderarray */ if(order_array.length() == 1 || order_array.length() == 2) { mOrderDialog_Adapter.notifyDataSetChanged(); }
                } else if(storedorders != null) {
                    if(storedorders.length() > 0) { if(pos < order_array.length() -1 - new_orders) {
                        /* Confirm-Dialog to confirm item deletion */ openConfirmDialog(getActivity(), "Remove Item", "Are you sure that you want to remove this item ?", "cancel", "remove", order_array, pos);
                    } else { if((pos == order_array.length()-sep && new_orders > 0) || (pos >= order_array.length()-sep-new_orders)) { new_orders--;
                        if(!order_array.optJSONObject(pos).optString("it_quantity").equals("") && !order_array.optJSONObject(pos).optString("it_quantity").equals("0") && !order_array.optJSONObject(pos).optString("it_quantity").equals("1")) {
                            try { JSONObject obj = order_array.optJSONObject(pos); int doubler = Integer.parseInt(obj.optString("it_quantity")); doubler--; obj.put("it_quantity", doubler); order_array.put(pos, obj); mOrderDialog_Adapter.notifyDataSetChanged(); } catch (JSONException e) { e.printStackTrace(); }
                        } else {         /* Remove the Position the user just clicked */ remove(order_array, pos); mOrderDialog_Adapter.notifyDataSetChanged();
                        } /* Reset the complete orderarray */ if(order_array.length() == 1 || order_array.length() == 2) { mOrderDialog_Adapter.notifyDataSetChanged(); }
                    } }
                        /* Switch buttons */ if(new_orders < 1) { slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active); slideorder_orderbtn.setText("Pay"); shouldPay = true; canOrder = false; }
                        else if(new_orders >= 1) { slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active); slideorder_orderbtn.setText("Order"); shouldPay = false; canOrder = true; } if(order_array.length() > 1 && order_array.optJSONObject(order_array.length()-1).optString("should_separate").equals("1") && order_array.optJSONObject(order_array.length()-2).optString("should_separate").equals("1")) { remove(order_array, order_array.length()-1); mOrderDialog_Adapter.notifyDataSetChanged(); } }
                } /* Recalculate total price */ calculateTotal(Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_CURRENCY));
                /* Reset buttons as well as variable values */                if(storedorders == null && order_array.length() + sep <= 0) { slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_deactivated); slideorder_orderbtn.setText("Order"); canOrder = false; }
            } /* Above and under KITKAT use different list-handling methods */
            // From API 19 on, JSONArray.remove exists and is used directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // A null row at pos skips the change, so a tap on a position that no longer holds
                // an object does nothing here.
                if(order_array.length() > 0 && new_orders == 0 && storedorders.length() == 0) {
                    /* Decrease quantity by -1 for selected item */ if(order_array.optJSONObject(pos) != null) { if(!order_array.optJSONObject(pos).optString("it_quantity").equals("") && !order_array.optJSONObject(pos).optString("it_quantity").equals("0") && !order_array.optJSONObject(pos).optString("it_quantity").equals("1")) {
                        try { JSONObject obj = order_array.optJSONObject(pos);   int doubler = Integer.parseInt(obj.optString("it_quantity")); doubler--; obj.put("it_quantity", doubler);  order_array.put(pos, obj); mOrderDialog_Adapter.notifyDataSetChanged(); }
                        catch (JSONException e) {   e.printStackTrace(); }
                    } else {
                        /* Remove the Position the user just clicked */             order_array.remove(pos);               mOrderDialog_Adapter.notifyItemRemoved(pos);      mOrderDialog_Adapter.notifyItemRangeChanged(pos, mOrderDialog_Adapter.getItemCount());
                    } /* Reset the complete orderarray */ if(order_array.length() == 1 || order_array.length() == 2) { mOrderDialog_Adapter.notifyDataSetChanged(); }
                }           }    else if(storedorders != null) {
                    if(storedorders.length() > 0) {
                        // Example: five rows and one new item give 5 - 1 - 1 = 3, so rows 0 to 2
                        // need confirmation and a server call, while the later rows are handled
                        // locally.
                        if(pos < order_array.length() -1 - new_orders) {
                            /* Confirm-Dialog to confirm item deletion */ openConfirmDialog(getActivity(), "Remove Item", "Are you sure that you want to remove this item ?", "cancel", "remove", order_array, pos);
                        } else { if((pos == order_array.length()-sep && new_orders > 0) || (pos >= order_array.length()-sep-new_orders)) { new_orders--;
                            if(!order_array.optJSONObject(pos).optString("it_quantity").equals("") && !order_array.optJSONObject(pos).optString("it_quantity").equals("0") && !order_array.optJSONObject(pos).optString("it_quantity").equals("1")) {
                                try { JSONObject obj = order_array.optJSONObject(pos); int doubler = Integer.parseInt(obj.optString("it_quantity")); doubler--; obj.put("it_quantity", doubler); order_array.put(pos, obj); mOrderDialog_Adapter.notifyDataSetChanged(); } catch (JSONException e) { e.printStackTrace(); }
                            } else {         /* Remove the Position the user just clicked */ order_array.remove(pos); mOrderDialog_Adapter.notifyItemRemoved(pos); mOrderDialog_Adapter.notifyItemRangeChanged(pos, mOrderDialog_Adapter.getItemCount());
                            } /* Reset the complete orderarray */ if(order_array.length() == 1 || order_array.length() == 2) { mOrderDialog_Adapter.notifyDataSetChanged(); }
                        } }
                    /* Switch buttons */ if(new_orders < 1) { slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active); slideorder_orderbtn.setText("Pay"); shouldPay = true; canOrder = false; } else if(new_orders >= 1) { slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active); slideorder_orderbtn.setText("Order"); shouldPay = false; canOrder = true; } if(order_array.length() > 1 && order_array.optJSONObject(order_array.length()-1).optString("should_separate").equals("1") && order_array.optJSONObject(order_array.length()-2).optString("should_separate").equals("1")) { order_array.remove(order_array.length()-1); mOrderDialog_Adapter.notifyItemRemoved(pos);  mOrderDialog_Adapter.notifyItemRangeChanged(pos, mOrderDialog_Adapter.getItemCount()); } }
                } /* Reset buttons as well as variable values */
                // With no stored orders and an empty list, the button is deactivated and shows
                // "Order"; the total is recalculated after both branches.
                if(storedorders == null && order_array.length() + sep <= 0) { slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_deactivated); slideorder_orderbtn.setText("Order"); canOrder = false; } }
            /* Recalculate total price */ calculateTotal(Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_CURRENCY));
            }
        }; }

    /**
     * Asks the server to remove or reduce one stored order row. The server answer decides whether
     * the local list changes: on "1" the row's quantity drops by one or the row is removed, and
     * two separators left next to each other at the start or end are collapsed into one. Any other
     * answer shows a toast and leaves the dialog open.
     */
    private void removeOrder(final String o_id, final String sepid, final int pos, String quantity, final Dialog builder) {
        String identifier;
        // When the quantity is above 1 the identifier is "0"; for a last unit it is sepid from
        // openConfirmDialog. Example: quantity "3" sends "0", quantity "1" sends sepid.
        if(!quantity.equals("0") && !quantity.equals("1") && !quantity.equals("")) { identifier = "0"; } else { identifier = sepid; }
        String url = String.format(Utils.URL_REMOVE_ITEM, o_id, identifier, quantity);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() { @Override public void onResponse(String response) {
                    System.out.println(response); Log.e("Remove Response", response);
                    try { JSONObject res_object = new JSONObject(response); if(res_object.optString("response").equals("1")) {
                        Utils.showToast("Item Removed"); builder.dismiss(); if(!order_array.optJSONObject(pos).optString("it_quantity").equals("") && !order_array.optJSONObject(pos).optString("it_quantity").equals("1") && !order_array.optJSONObject(pos).optString("it_quantity").equals("0")) {
                            JSONObject obj = order_array.optJSONObject(pos);   int doubler = Integer.parseInt(obj.optString("it_quantity")); doubler--; obj.put("it_quantity", doubler);  order_array.put(pos, obj); mOrderDialog_Adapter.notifyDataSetChanged();
                        } else {         /* Remove the Position the user just clicked */              order_array.remove(pos);               mOrderDialog_Adapter.notifyItemRemoved(pos); mOrderDialog_Adapter.notifyItemRangeChanged(pos, mOrderDialog_Adapter.getItemCount());
                            // After a removal at the top, rows 0 and 1 are checked for two
                            // separators in a row; elsewhere the last two rows are checked, and
                            // the trailing one is removed.
                            if(pos == 0 || pos == 1) { if(order_array.optJSONObject(0).optString("should_separate").equals("1") && order_array.optJSONObject(1).optString("should_separate").equals("1")) { order_array.remove(1); mOrderDialog_Adapter.notifyItemRemoved(pos); mOrderDialog_Adapter.notifyItemRangeChanged(pos, mOrderDialog_Adapter.getItemCount()); } }
                            else { if(order_array.optJSONObject(order_array.length()-1).optString("should_separate").equals("1") && order_array.optJSONObject(order_array.length()-2).optString("should_separate").equals("1")) { order_array.remove(order_array.length()-1); mOrderDialog_Adapter.notifyItemRemoved(pos); mOrderDialog_Adapter.notifyItemRangeChanged(pos, mOrderDialog_Adapter.getItemCount()); } } if(order_array.length() == 1 || order_array.length() == 2) { mOrderDialog_Adapter.notifyDataSetChanged(); }
                        }
                        // The total is recalculated only after a successful removal, from the rows
                        // still in order_array.
                        calculateTotal(Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_CURRENCY));
                    } else { Utils.showToast("Item cannot be removed, please try again"); } }
                    catch (JSONException e) { Log.e("JSONERROR: ", e.toString()); e.printStackTrace(); } }
                }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { System.out.println("Something went wrong!"); error.printStackTrace(); } }
        );
        // Add the request to the RequestQueue
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    /**
     * Confirms removing a stored row and works out the sepid that removeOrder sends. Row 0 uses
     * "0". A row after an item row (whose should_separate is "") uses that row's o_id; a row after
     * a separator uses the o_id two rows back, or "0" at row 1. Nothing is sent when the array has
     * one row or fewer.
     */
    private void openConfirmDialog(Context context, String txt_title, String txt_message, String txt_cancelbtn, String txt_donebtn, final JSONArray orderarray, final int position) {
        final Dialog builder = new Dialog(context); View dialog = mInflater.inflate(R.layout.util_alertdialog_simple, null);
        // Initialize and find the widgets that are gonna be used.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE); builder.setContentView(dialog);
        TextView title = (TextView) dialog.findViewById(R.id.simpledialog_title); TextView messageview = (TextView) dialog.findViewById(R.id.simpledialog_message);
        final TextView btn_cancel = (TextView) dialog.findViewById(R.id.simpledialog_cancel); final TextView btn_done = (TextView) dialog.findViewById(R.id.simpledialog_donebtn);
        title.setText(txt_title); messageview.setText(txt_message); btn_cancel.setText(txt_cancelbtn); btn_done.setText(txt_donebtn);
        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce); MyCustomBounceInterpolator iterpolater = new MyCustomBounceInterpolator(); anim.setInterpolator(iterpolater); btn_cancel.startAnimation(anim); break;
                    case MotionEvent.ACTION_UP: builder.dismiss(); break;
                    case MotionEvent.ACTION_CANCEL: break;
                    default: break; } return true; } }); btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce); MyCustomBounceInterpolator iterpolater = new MyCustomBounceInterpolator(); anim.setInterpolator(iterpolater); btn_done.startAnimation(anim);
            break; case MotionEvent.ACTION_UP:
            if(orderarray.length() > 1) {
                // optString never returns null, so the null checks further on always pass, and the
                // branch is chosen by whether the previous row's should_separate is empty.
                if(position == 0) { String sep = "0"; String quan = orderarray.optJSONObject(position).optString("it_quantity"); removeOrder(orderarray.optJSONObject(position).optString("o_id"), sep, position, quan, builder); } else if(position == 1) {
                    if(orderarray.optJSONObject(position - 1).optString("should_separate") != null) { if(orderarray.optJSONObject(position - 1).optString("should_separate").equals("")) {     String sep = orderarray.optJSONObject(position - 1).optString("o_id"); String quan = orderarray.optJSONObject(position).optString("it_quantity"); removeOrder(orderarray.optJSONObject(position).optString("o_id"), sep, position, quan, builder);
                    } else { String sep = "0"; String quan = orderarray.optJSONObject(position).optString("it_quantity"); removeOrder(orderarray.optJSONObject(position).optString("o_id"), sep, position, quan, builder); } } } else { if(orderarray.optJSONObject(position - 1).optString("should_separate") != null) { if(orderarray.optJSONObject(position - 1).optString("should_separate").equals("")) {     String sep = orderarray.optJSONObject(position - 1).optString("o_id"); String quan = orderarray.optJSONObject(position).optString("it_quantity"); removeOrder(orderarray.optJSONObject(position).optString("o_id"), sep, position, quan, builder); } else {
                    // Two rows back skips the separator and reaches the stored item before it.
                    String sep = orderarray.optJSONObject(position - 2).optString("o_id"); String quan = orderarray.optJSONObject(position).optString("it_quantity"); removeOrder(orderarray.optJSONObject(position).optString("o_id"), sep, position, quan, builder);
                } } } } case MotionEvent.ACTION_CANCEL: break; default: break; } return true; } });
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); builder.show();
    }

    /**
     * Called by Adapter_OrderDialog with the position of the tapped order row.
     */
    public interface OrderDialogListener { void onListOrderDialogListener(int pos); }

    /* Removes the item at indexrem and stores the result in order_array */public static void remove(JSONArray JSarray, int indexrem) {
        // Copies every entry except indexrem. Example: three entries with indexrem 1 keep entries
        // 0 and 2.
        JSONArray JSarray_new = new JSONArray(); for(int i = 0; i < JSarray.length(); i++) { if(i != indexrem) { JSarray_new.put(JSarray.opt(i)); } }
        // order_array is replaced by a new JSONArray object rather than edited in place, and the
        // argument array is not modified.
        order_array = new JSONArray(); for(int e = 0; e < JSarray_new.length(); e++) { order_array.put(JSarray_new.opt(e)); } }

    /* Returns a list of the JSONOBject contained in the JSONArray */public static List<JSONObject> asList(final JSONArray ja) {
        // Keeps only entries that are JSON objects. Example: [obj, "text", obj] gives a list of
        // two.
        final int len = ja.length(); final ArrayList<JSONObject> result = new ArrayList<>(len);
        for (int i = 0; i < len; i++) { final JSONObject obj = ja.optJSONObject(i); if (obj != null) { result.add(obj); } } return result;
    }

    /**
     * Turns each entry into its string form, drops the one at pos and builds a new array of those
     * strings, so the result holds JSON text strings, not objects. An out-of-range pos throws
     * IndexOutOfBoundsException from list.remove.
     */
    public JSONArray remover(int pos, JSONArray jarray) {
        ArrayList<String> list = new ArrayList<String>(); int len = jarray.length(); if (jarray != null) { for (int i=0;i<len;i++){ try { list.add(jarray.get(i).toString()); } catch (JSONException e) { e.printStackTrace(); } } } list.remove(pos);
        JSONArray jsArray = new JSONArray(list); Log.e("updated_order", jsArray.toString());
        return jsArray;
    }

    /**
     * Adds price times quantity for each item row. Separators and rows with an empty or "null"
     * price are skipped. A quantity of "", "0" or "1" adds the price once. Example: {price "2.50",
     * quantity "3"} and {price "4", quantity "1"} give 11.5.
     */
    public static void calculateTotal(String currency) {
        totalpr = 0.0; for(int i = 0; i < order_array.length(); i++) { try { if(!order_array.optJSONObject(i).optString("should_separate").equals("1") && !order_array.getJSONObject(i).optString("it_price").equals("null") && !order_array.getJSONObject(i).optString("it_price").equals("")) {
            if(!order_array.optJSONObject(i).optString("it_quantity").equals("") && !order_array.optJSONObject(i).optString("it_quantity").equals("1") && !order_array.optJSONObject(i).optString("it_quantity").equals("0")) { totalpr    +=    Double.parseDouble(order_array.getJSONObject(i).optString("it_price"))*Integer.parseInt(order_array.getJSONObject(i).optString("it_quantity")); } else { totalpr += Double.parseDouble(order_array.getJSONObject(i).optString("it_price")); } } } catch (JSONException e) { } }
            // "#.00" always shows two decimals but no leading zero below one. Example: 11.5 shows
            // "$11.50 USD" for USD and "11.50 EUR" for EUR, and 0 shows ".00". The list scrolls to
            // the last row, and the recycled view pool is cleared so rows are bound again.
            DecimalFormat formater = new DecimalFormat("#.00"); if(currency.equals("USD")) { expandialog_totalprice.setText("$" + formater.format(totalpr) + " " + currency); } else { expandialog_totalprice.setText(formater.format(totalpr) + " " + currency); } if(order_array.length() > 1) { orderv.smoothScrollToPosition(order_array.length() - 1); } orderv.getRecycledViewPool().clear();
    }

    /**
     * Called by Adapter_CustomizableList with the tapped customizable, including its
     * current_position and multi_select.
     */
    public interface OnListCustomizableListener { void onListCustomizableListener(JSONObject item); }

    /**
     * Called by the single-choice options adapter with the chosen option.
     */
    public interface OnListOptionsListener { void onListOptionsListener(JSONObject item); }

    /**
     * Called by the multi-choice options adapter each time an option is toggled.
     */
    public interface OnListOptionsMultiListener { void onListOptionsMultiListener(JSONObject item); }

    /**
     * Called by Adapter_Waiters with the waiter the user picked.
     */
    public interface OnWaitersListInteraction { void onWaitersSelected(JSONObject item); }

    /**
     * Fragment has no such callback, so this runs only when something calls it. Unlike
     * removeCustomizable, it drops the overlay view without the fade and does not hide
     * right_blurholder.
     */
    public void onBackPressed() {
        if(customizableview_active) { customizableview_active = false; mContainer.removeView(view_customizable); }
    }

    /**
     * onPreExecute shows the loading label on the main thread; onPostExecute builds and queues the
     * request there too, since it works on the shown order_array, and its answer arrives later
     * through Volley.
     */
    class doUploadingOrder extends AsyncTask<String, String, String> {
    @Override
    protected void onPreExecute() { super.onPreExecute(); slideorder_orderbtn.setText(R.string.txt_loading); }
    @Override
    protected String doInBackground(String... strings) { return null; }
    @Override
    protected void onPostExecute(String file_url) { super.onPostExecute(file_url); uploadOrder(); } }

    /**
     * Sends the menu-category request from a background thread; the pager is filled in the Volley
     * response.
     */
    private class getItemsAsync extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(String... strings) {  getCategoryItems(); return null; }
    @Override protected void onPostExecute(String file_url) { super.onPostExecute(file_url); } }

    /**
     * Clears mData, or mCurrentItems only when mData is null, and resets the stored item fields
     * and the choice object, so the next instance starts with no choices left over. order_array,
     * storedorders and the flags are left as they are.
     */
    @Override
    public void onDestroy() { super.onDestroy(); if(mData != null) { mData.clear(); } else if(mCurrentItems != null) { mCurrentItems.clear(); }
        ordered_item_choices = ""; ordered_item_category = ""; ordered_item_lastchoice = ""; ordered_item_id = "";  ordered_item_price = ""; ordered_item_choices_multiple = ""; ordered_item_selected_option = ""; ordered_item_desc = ""; ordered_item_desc = ""; ordered_obj_choices = new JSONObject(); }

    /**
     * Resets the same shared item state as onDestroy, but clears both lists; both must be
     * non-null, or clear throws NullPointerException.
     */
    public static void clearData() { mData.clear(); mCurrentItems.clear();
        ordered_item_choices = ""; ordered_item_category = ""; ordered_item_lastchoice = "";  ordered_item_id = ""; ordered_item_price = ""; ordered_item_choices_multiple = ""; ordered_item_selected_option = ""; ordered_item_desc = ""; ordered_item_desc = ""; ordered_obj_choices = new JSONObject();
    } }
