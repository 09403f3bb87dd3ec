/*
 * Builds a take-away ordering screen. It loads the company menu into pager tabs and lets staff add
 * plain or customized items to a running order. It shows that order as a list with a live total,
 * then sends it to card or cash payment once a waiter is picked. Nearly all state sits in static
 * fields, so static entry points such as getDatafromHome, openCustomizableView and calculateTotal
 * work on the views and lists that onCreateView set up, and onCreateView must therefore run first.
 * Items go into order_array as JSONObjects, and entries with the same name and description merge
 * by raising it_quantity.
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
import com.garvirex.insuitbusiness.adapters.Adapter_CustomizableList_TakeAway;
import com.garvirex.insuitbusiness.adapters.Adapter_CustomizableOptions_MultiSelection_TakeAway;
import com.garvirex.insuitbusiness.adapters.Adapter_CustomizableOptions_TakeAway;
import com.garvirex.insuitbusiness.adapters.Adapter_OrderDialog_TakeAway;
import com.garvirex.insuitbusiness.adapters.Adapter_Waiters_TakeAway;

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
 * Instance fields hold this fragment's own views and dialog buttons, while the static fields are
 * shared by the static methods; statics keep their values across fragment instances until
 * onDestroy or the send runnable resets them.
 */
public class Fragment_TakeAway extends Fragment  {

    ImageView btn_back;
    Dialog builder;
    /**
     * Static so the static dialog builders openSimpleDialog and openNonCustomedDialog can inflate
     * layouts; it holds the inflater passed to the latest onCreateView.
     */
    private static LayoutInflater mInflater;
    /**
     * getCategoryListItems clears and refills this list in place, so it must already exist when
     * that response arrives.
     */
    public static ArrayList<JSONObject> mCurrentItems;
    View menulist;
    View view;
    /**
     * Left-hand container that the customizable panel is added to and removed from.
     */
    static RelativeLayout mContainer;
    /**
     * Inflated once per onCreateView and reused: openCustomizableView adds it to mContainer, and
     * removeCustomizable or onBackPressed detach it, so it has at most one parent at a time.
     */
    static View view_customizable;
    MenuFragAdapterTakeAway mAdapter;
    ImageView mImg_blurholder;

    /**
     * Shared progress indicator: it starts as the page's main spinner, but openCustomizableDialog
     * repoints it to the dialog's spinner, which getItemOptions then stops.
     */
    public static GarviRex_Progress mPrg;
    ViewPager mPager;
    TabLayout mPagerTabs;
    private BroadcastReceiver mReceiver;
    private static final float BLUR_RADIUS = 12.2f;
    private static final float BITMAP_SCALE = 0.22f;
    /**
     * Menu categories from getCategoryItems; the pager adapter is built on this same list, so
     * refilling it and notifying the adapter updates the pages.
     */
    public static ArrayList<JSONObject> mPagedata;
    public static ArrayList<JSONObject> mData;
    static Adapter_CustomizableOptions_TakeAway mCustomizable_Options;
    static Adapter_CustomizableList_TakeAway mCustomizable_Adapter;
    static OnListCustomizableListener mCustomizableListener;
    static Adapter_OrderDialog_TakeAway mOrderDialog_Adapter;
    static OrderDialogListener mOrderDialogListener;
    static Bitmap initial_blur;
    static OnListOptionsListener mCustomizableOptionsListener;
    static OnListOptionsMultiListener mCustomizableOptionsMultiListener;
    /**
     * Set true when the upload response reports success and false on a Volley error.
     */
    static boolean order_hasbeensent = false;
    /**
     * Row index of the customization group last tapped; the option dialog's done button writes the
     * chosen text back into that row.
     */
    static int clicked_customizable;
    /**
     * The tapped row's multi_select value, "0" or "1"; getItemOptions uses it to pick which
     * options adapter to refresh, so it must match the adapter openCustomizableDialog created.
     */
    static String clicked_multiornot;
    public static String device_language = Locale.getDefault().getLanguage();
    static ArrayList<JSONObject> mCustomizableOptions;
    static ArrayList<JSONObject> mCustomizableData;
    static Adapter_CustomizableOptions_MultiSelection_TakeAway mCustomizable_Options_Multi;
    /**
     * Maps each customization group's cst_id to its chosen text, such as "Size: Large, "; the
     * order button joins these in list order, and a customized add and onDestroy replace the map
     * with an empty one.
     */
    static JSONObject ordered_obj_choices = new JSONObject();
    private static String ordered_item_choices, ordered_item_category;
    static ImageView right_blurholder;
    static Animation bounce_scale;
    static ArrayList<JSONObject> mOrderDialogData;
    /**
     * The running order. Each entry carries it_menu, it_name, it_description, it_price and
     * it_quantity, and the list adapter, calculateTotal, the payment arguments and uploadOrder all
     * read this one array.
     */
    static JSONArray order_array;
    static RecyclerView orderv, mCustomizableList;
    static boolean toolbar_hasbeen = false;
    static boolean toolbar_isOpen = false;
    static TextView customizable_orderbtn, slideorder_orderbtn;
    /**
     * Set by executeSendOrder; the upload response removes handlR from handl after a rejected
     * send.
     */
    static Handler handl;
    static Runnable handlR;
    static boolean customizableview_active = false;
    static ImageView customizable_backbtn, draggable_shadow, blur_holder;
    /**
     * Scratch object for the item being added; every add path assigns a fresh one before filling
     * it.
     */
    static JSONObject order_obj;
    private static String ordered_item_choices_multiple, ordered_item_lastchoice, ordered_item_desc, ordered_item_name, ordered_item_id, translated_desc, ordered_item_is_customizable, ordered_item_selected_option, ordered_item_price, temp_selection, ordered_last_customized_option ;
    static Bitmap bitmap_scaledown;
    static boolean isToolbar_visible;
    private static TextView expandialog_totalprice;
    static TextView actionbar_title;
    private RelativeLayout uis_container;
    private TextView uis_message;
    TextView button_cancel, button_done;
    Adapter_Waiters_TakeAway mWaitersADap;
    /**
     * Waiters shown in the selection dialog, filled by the getWaiters response.
     */
    static JSONArray waiters_array;
    /**
     * Cleared when the waiter dialog opens and assigned by its listener; its w_id goes into the
     * payment arguments and the upload URL.
     */
    static JSONObject waiter;
    /**
     * Last total from calculateTotal; the payment dialog passes it as String.valueOf, so 13.5
     * becomes "13.5".
     */
    static Double totalpr;
    View sl_panel;
    RelativeLayout slide_container;
    TextView slide_orderbtn;
    /**
     * Gate for the proceed button: its touch handler bounces and opens the waiter dialog only
     * while this is true. It starts false at each opening, with the empty order, and is set true
     * whenever an add leaves order_array non-empty.
     */
    static boolean canOrder = false;
    static String current_tableid = "";
    /**
     * Order number from getUniqueOrderID; it stays "" until that response is parsed, and it is
     * sent with payments and in the upload URL.
     */
    static String order_uniqueid = "";
    Intent intent;

    /**
     * Callbacks from the option, order and customizable-list adapters; EnableListItemListener
     * supplies the implementations, which write into the shared static choice fields.
     */
    public interface OnListOptionsMultiListener {
        void onListOptionsMultiListener(JSONObject jo);
    }
    public interface OnListOptionsListener {
        void onListOptionsListener(JSONObject jo);
    }

    public interface OrderDialogListener {
        void onListOrderDialogListener(int pos);
    }

    public interface OnListCustomizableListener {
        void onListCustomizableListener(JSONObject jo);
    }
    public static GarviRex_Progress mCustomizable_Prg;

    /**
     * Callback from the waiter list; openWaitersDialog's implementation stores the tapped waiter.
     */
    public interface OnWaitersListInteraction {
        void onWaitersSelected(JSONObject item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_manual, null);
        MainActivity.UI_STATE = Utils.VAR_STATE_MAIN;
        
        // The customizable panel and menu list are inflated detached; the panel is attached to
        // mContainer only when an item is customized.
        view_customizable = getActivity().getLayoutInflater().inflate(R.layout.view_customizable, null, false);
        menulist = getActivity().getLayoutInflater().inflate(R.layout.view_menulist, null);
        mInflater = inflater;
        // Queues the order-number request at screen start; order_uniqueid stays "" until its
        // response arrives.
        getUniqueOrderID("1");
        right_blurholder = (ImageView) view.findViewById(R.id.manual_rightcontainer_blurholder);
        btn_back = (ImageView) view.findViewById(R.id.menu_backbtn);
        slideorder_orderbtn = (TextView) view.findViewById(R.id.manual_proceedbtn);
        expandialog_totalprice = (TextView) view.findViewById(R.id.manual_price);


        slideorder_orderbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Until canOrder is true the button neither bounces nor reacts to the
                        // release.
                        if(canOrder){
                            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                            MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                            anim.setInterpolator(interpolator);
                            slideorder_orderbtn.startAnimation(anim);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if(canOrder){
                            openWaitersDialog();
                        }
                        break;

                }
                // Returning true for every action keeps the later events of the gesture, including
                // ACTION_UP, coming to this listener.
                return true;
            }
        });

        view.findViewById(R.id.manual_rightcontainer);

        btn_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                        anim.setInterpolator(interpolator);
                        btn_back.startAnimation(anim);
                break;
                case MotionEvent.ACTION_UP:
                    // Restores the home bar and pops this fragment, then fades navbar_helper out
                    // and hides it only when the fade ends, so it stays visible during the
                    // animation.
                    MainActivity.doHomeBar(getActivity());
                    getActivity().getSupportFragmentManager().popBackStack();
                    Animation animm = new AlphaAnimation(1f, 0.0f);
                    animm.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            MainActivity.navbar_helper.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    MainActivity.navbar_helper.startAnimation(animm);
                    break;
            }
                return true;
            }
        });

        mPager = (ViewPager) view.findViewById(R.id.manual_mainpager);
        mPagerTabs = (TabLayout) view.findViewById(R.id.menu_pagertabs);
        blur_holder = (ImageView) view.findViewById(R.id.blur_holder);

        mPrg = (GarviRex_Progress) view.findViewById(R.id.manual_mainPrg);
        mPrg.start();
        mContainer = (RelativeLayout) view.findViewById(R.id.manual_leftcontainer);
        mPagedata = new ArrayList<>();

        mData= new ArrayList<>();

        order_array = new JSONArray();
        canOrder = false;

        // One shared bounce animation, reused by the card and cash buttons of the payment dialog.
        bounce_scale = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
        bounce_scale.setInterpolator(interpolator);

        // The adapter gets the same mPagedata list that getCategoryItems refills, so no new
        // adapter is needed when the menu arrives.
        mAdapter = new MenuFragAdapterTakeAway(getChildFragmentManager(), getActivity(), mPagedata);

        setLightStatusBar(view ,getActivity());

        mPager.setAdapter(mAdapter);

        // Keeps up to ten pages on each side of the current one alive, so category pages are not
        // rebuilt while swiping.
        mPager.setOffscreenPageLimit(10);

        // Only queues the menu request; the pages appear when its response fills mPagedata.
        new getItemsAsync().execute();

        mPagerTabs.setupWithViewPager(mPager);

        // Runs over mPagedata as it stands now; the queued menu request fills it later, on its
        // response.
        for(int i=0; i<mPagedata.size(); i++){
            mPagerTabs.addTab(mPagerTabs.newTab().setText(""), i);
        }

        // Must run before expandedSlide, which hands mOrderDialogListener to the order list
        // adapter, and before any customizable panel needs mCustomizableListener.
        EnableListItemListener();

        expandedSlide();
        // expandedSlide has just written a formatted total; blanking it means a new screen shows
        // no total until an item is added.
        expandialog_totalprice.setText("");
         return view;
    }

    /**
     * Shows the waiter picker; its done button opens the payment dialog with this fragment's
     * activity as context.
     */
    private void openWaitersDialog(){
        mCustomizableOptions = new ArrayList<>();
        final Dialog builder = new Dialog(getActivity());
        View dialog = mInflater.inflate(R.layout.util_alertdialog_choice, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);

        String cpid = Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_ID);
        // getWaiters only queues the request; its response, delivered later on the main thread,
        // fills waiters_array and notifies mWaitersADap, both of which are assigned below before
        // it can arrive.
        getWaiters(cpid);
        RecyclerView mRecyclerList = (RecyclerView) dialog.findViewById(R.id.dialog_customizable_mainlist);
        mRecyclerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        OnWaitersListInteraction mLis = new OnWaitersListInteraction() {
            @Override
            public void onWaitersSelected(JSONObject item) {
                    waiter = item;
            }
        };

        // A fresh array for each opening, so the list holds only waiters from this opening's
        // response, and no waiter until one is tapped, so an earlier order's waiter is not reused.
        waiters_array = new JSONArray();
        waiter = null;

        mWaitersADap = new Adapter_Waiters_TakeAway(waiters_array, mLis);

        for(int i=0;i<waiters_array.length(); i++){
            if(Build.VERSION.SDK_INT == 19){
                remove(waiters_array, i);
            }else if(Build.VERSION.SDK_INT > 19){
                waiters_array.remove(i);
            }

        }

        // Resets the adapter's selected_wid to -1, as the send runnable also does, before the list
        // is shown.
        mWaitersADap.selected_wid = -1;
        mWaitersADap.notifyDataSetChanged();

        mRecyclerList.setAdapter(mWaitersADap);


        TextView text_title = (TextView) dialog.findViewById(R.id.dialog_customizable_title);
        button_cancel = (TextView) dialog.findViewById(R.id.dialog_customizable_cancel);
        button_done = (TextView) dialog.findViewById(R.id.dialog_customizable_done);

        text_title.setText("Select Waiter");

        button_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        button_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_clicked);
                        break;
                    case MotionEvent.ACTION_UP:
                        button_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        builder.dismiss();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        button_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        break;
                }
                return true;
            }
        });

        button_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        button_done.setBackgroundResource(R.drawable.st_dialog_button_right_clicked);
                        break;
                    case MotionEvent.ACTION_UP:
                        button_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        // Once a waiter is tapped, uploads the order's lines, then opens the
                        // payment dialog before dismissing this one; until then the dialog stays.
                        if(waiter != null) {
                            executeSendOrder();
                            openPaymentDialog(getActivity(),"Choose Your Payment Method", "close");
                            builder.dismiss();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        button_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        break;

                }
                return true;
            }
        });


        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }

    /**
     * Starts the upload and prepares handlR; a successful upload does not post it, since the
     * payment that follows needs this screen and closes it.
     */
    private void executeSendOrder(){
        new doUploadingOrder().execute();
        // handl and handlR are assigned right after execute; the upload's response arrives later
        // through Volley on the main thread, by which time both exist.
        handl = new Handler();
        handlR = new Runnable() {
            @Override
            public void run() {
                // Clears the sent order and the stored item strings, sets order_array to null,
                // resets the waiter selection and leaves this screen by popping the back stack.
                if(order_array != null) {
                    for (int i = 0; i < order_array.length(); i++) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                            order_array.remove(i);
                            ordered_item_choices = "";
                            ordered_item_price = "";
                            ordered_item_desc = "";
                            ordered_item_lastchoice = "";
                            ordered_item_name = "";
                            ordered_item_choices_multiple = "";
                            ordered_item_selected_option = "";
                        }
                    }
                    order_array = null;
                }
                mWaitersADap.selected_wid = -1;
                getActivity().getSupportFragmentManager().popBackStack();
                MainActivity.UI_STATE = "MAIN";
            }
        };
    }

    /**
     * Looks up the framework boolean resource config_showNavigationBar by name; getIdentifier
     * returns 0 when the resource does not exist, which yields false.
     */
    private static boolean hasNavBar() {
        int id = GarvirexBusiness.getContext().getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && GarvirexBusiness.getContext().getResources().getBoolean(id);
    }

    /**
     * Binds the order list to order_array, which must already exist, and refreshes the total with
     * the stored currency.
     */
    public void expandedSlide(){
        orderv  = (RecyclerView)view.findViewById(R.id.manual_oderlist);
        LinearLayoutManager mLmanager = new LinearLayoutManager(GarvirexBusiness.getContext());
        mOrderDialogData = new ArrayList<>();
        mOrderDialog_Adapter = new Adapter_OrderDialog_TakeAway(order_array, mOrderDialogListener);
        orderv.setAdapter(mOrderDialog_Adapter);

        orderv.setLayoutManager(mLmanager);

        // Enables proceed only when the array already has items; an empty array leaves the button
        // as the layout defines it.
        if(order_array.length() > 0){
            slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);
            canOrder = true;
        }

        mOrderDialog_Adapter.notifyDataSetChanged();
        calculateTotal(Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY));
    }
    /**
     * Only on API 23 (M) and later, where the light status bar flag exists: ORs the flag into the
     * current system UI flags so the others are kept, giving dark status icons, and makes the
     * status bar transparent.
     */
    public static void setLightStatusBar(View view, Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = view.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
    /**
     * Fetches the take-away order number and stores it in order_uniqueid for the payment arguments
     * and the upload URL.
     */
    private void getUniqueOrderID(String param){
        String url = String.format(Utils.URL_GET_TAWAY_ORDERNR, param);
        Log.d("cipuli",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("data uniqueid",response);
                        JSONObject result = null;
                        // An empty response leaves order_uniqueid unchanged; otherwise the number
                        // is read as orderNr from the first element of data.
                        if (response.equals("") || response == null) {
                        }else {
                            try {
                                result = new JSONObject(response);
                                JSONArray dataArr = result.optJSONArray("data");
                                order_uniqueid = dataArr.optJSONObject(0).optString("orderNr");
                            } catch (JSONException e) {
                              }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Something went wrong!");
                        error.printStackTrace();
                    }
                });

        // 10 s timeout and one retry; with a multiplier of 1.0 Volley doubles the timeout for the
        // retry, to 20 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the items of one menu into mCurrentItems and then notifies the pager adapter.
     */
    public void getCategoryListItems(String menuId){
        String url = String.format(Utils.URL_GET_ITEMS, menuId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        JSONObject result;
                        try {
                            result = new JSONObject(response);

                            JSONArray dataArr = result.optJSONArray("data");

                            // Cleared and refilled in place, so every holder of this list sees the
                            // new items.
                            mCurrentItems.clear();
                            for(int i = 0; i < dataArr.length(); i++){
                                mCurrentItems.add(dataArr.optJSONObject(i));
                            }

                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Something went wrong!");
                        error.printStackTrace();
                    }
                });

        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the waiters for the company into waiters_array and refreshes the waiter dialog's list.
     */
    private void getWaiters(String cpid){
        String url = String.format(Utils.URL_CHECK_CLOCKIN, "1", cpid);
        Log.d("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray arr;

                        try {
                            JSONObject resp = new JSONObject(response);
                            // A response other than "1" shows a toast and adds nothing.
                            if(resp.optString("response").equals("1")){
                                arr = resp.optJSONArray("data");
                                // only waiters whose status is "1" are offered
                                for(int i=0; i<arr.length(); i++){
                                    if(arr.optJSONObject(i).optString("status").equals("1")){
                                          waiters_array.put(arr.optJSONObject(i));
                                    }
                                }
                                mWaitersADap.notifyDataSetChanged();
                            }else{
                                Utils.showToast("Connection Problem");
                            }
                        } catch (JSONException e) {
                            Log.e("JSONERROR: ", e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();
            }
        });
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the options of one customization group into mCustomizableOptions, the list the option
     * dialog's adapter was built on.
     */
    public void getItemOptions(String itemId){
        String url = String.format(Utils.URL_GET_CUSTOM_OPTIONS, itemId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        JSONObject result;
                        try {
                            result = new JSONObject(response);
                            JSONArray dataArr = result.optJSONArray("data");
                            // A missing or empty data array changes nothing, leaving the dialog's
                            // spinner running and its list empty.
                            if(dataArr == null){

                            }else if(dataArr.length() == 0){

                            }else{
                                mPrg.stop();
                                mPrg.setVisibility(View.GONE);
                                mCustomizableOptions.clear();
                                for(int i = 0; i < dataArr.length(); i++){
                                    mCustomizableOptions.add(dataArr.optJSONObject(i));
                                }
                                // Refreshes whichever adapter openCustomizableDialog created;
                                // clicked_multiornot carries the same multi_select value that
                                // chose it.
                                if(clicked_multiornot.equals("0")){
                                    mCustomizable_Options.notifyDataSetChanged();
                                }
                                else if(clicked_multiornot.equals("1")){
                                    mCustomizable_Options_Multi.notifyDataSetChanged();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Something went wrong!");
                        error.printStackTrace();
                    }
                });

        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Static, so it runs without a fragment instance; it relies on mContainer, view_customizable,
     * right_blurholder and mCustomizableListener, which onCreateView and EnableListItemListener
     * set.
     */
    public static void openCustomizableView(String itemid, Context context){
        MainActivity.UI_STATE = "CUSTOMIZABLE";
        // A fresh list for each opening; the adapter built below wraps it and getCustomizableData
        // fills it.
        mCustomizableData = new ArrayList<>();
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(350);
        MainActivity.navbar_helper.setVisibility(View.VISIBLE);
        Animation animm = new AlphaAnimation(0.0f, 1.0f);
        animm.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });
        MainActivity.navbar_helper.startAnimation(animm);
        // An empty click listener makes navbar_helper clickable, so it takes taps instead of
        // passing them to views behind it; right_blurholder gets the same treatment below.
        MainActivity.navbar_helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        right_blurholder.setVisibility(View.VISIBLE);
        right_blurholder.startAnimation(anim);
        right_blurholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        customizableview_active = true;

        // addView needs view_customizable to have no parent, so removeCustomizable or
        // onBackPressed must have detached it since the last opening.
        mContainer.addView(view_customizable);
        mCustomizable_Prg = (GarviRex_Progress) view_customizable.findViewById(R.id.customizable_prg);
        mCustomizable_Prg.setVisibility(View.VISIBLE);
        mCustomizable_Prg.start();
        // Only queues the request; mCustomizable_Adapter is assigned a few lines below, before the
        // response can arrive on the main thread.
        getCustomizableData(itemid);

        mCustomizableList = (RecyclerView) view_customizable.findViewById(R.id.customizable_mainlist);
        customizable_backbtn = (ImageView) view_customizable.findViewById(R.id.customizable_categorybar_backbtn);
        customizable_orderbtn = (TextView) view_customizable.findViewById(R.id.customizable_orderbtn);
        mCustomizable_Adapter = new Adapter_CustomizableList_TakeAway(mCustomizableData, mCustomizableListener);
        mCustomizableList.setAdapter(mCustomizable_Adapter);
        mCustomizableList.setLayoutManager(new LinearLayoutManager(GarvirexBusiness.getContext()));



        customizable_backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizableview_active = false;
                removeCustomizable();
                MainActivity.UI_STATE = "MANUAL";
            }
        });


        customizable_orderbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When all five stored fields are empty, no item details reached this panel; the
                // user gets the connection-problem toast and nothing is added.
                if (ordered_item_category.equals("") && ordered_item_name.equals("") &&
                        ordered_item_id.equals("") && ordered_item_choices.equals("") && ordered_item_price.equals("")) {
                    Toast.makeText(GarvirexBusiness.getContext(), GarvirexBusiness.getContext().getString(R.string.alert_connectionprb), Toast.LENGTH_SHORT).show();
                }else{
                     // Joins the stored choice texts in list order. A group with no entry adds ""
                     // because optString returns an empty string for a missing key. For example,
                     // with groups A and B and only A chosen as "Size: Large, ", the result is
                     // "Size: Large, ".
                     String ordered_item_customized_choices = "";
                     for(int i=0; i<mCustomizableData.size(); i++){
                         ordered_item_customized_choices += ordered_obj_choices.optString(mCustomizableData.get(i).optString("cst_id"));
                     }
                    // choices text without any of these letters counts as nothing customized
                    if(ordered_item_customized_choices.contains("a") || ordered_item_customized_choices.contains("e") || ordered_item_customized_choices.contains("i") ||
                            ordered_item_customized_choices.contains("o") || ordered_item_customized_choices.contains("u") || ordered_item_customized_choices.contains("y")){
                      // The joined choice text becomes the item's description, so the same item
                      // with different choices stays on separate order lines; the choices are
                      // then reset so the next item starts with none.
                      sendCustomizedOrder(ordered_item_category, ordered_item_name, ordered_item_id, ordered_item_customized_choices, ordered_item_price);
                      ordered_obj_choices = new JSONObject();
                      mOrderDialog_Adapter.notifyDataSetChanged();
                      // Unlike the other add paths, this one also switches the proceed button off
                      // when the order is empty.
                      if(order_array.length() > 0){
                            slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);
                            canOrder = true;
                      }
                      else if(order_array.length() <= 0){
                        slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_deactivated);
                        canOrder = false;
                      }
                        removeCustomizable();
                    }else{
                            openNonCustomedDialog(context);
                    }
                }
            }
        });

    }

    /**
     * Loads the customization groups of one item into mCustomizableData for the customizable
     * panel's list.
     */
    public static void getCustomizableData(String itemId){
        String url = String.format(Utils.URL_GET_CUSTOMIZABLE, itemId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        JSONObject result;
                        try {
                            result = new JSONObject(response);
                            JSONArray dataArr = result.optJSONArray("data");
                            // Only a non-empty data array replaces the list and stops the spinner;
                            // otherwise the spinner keeps running.
                            if(dataArr != null && dataArr.length() != 0){
                                mCustomizableData.clear();
                                for(int i = 0; i < dataArr.length(); i++){
                                    mCustomizableData.add(dataArr.optJSONObject(i));
                                }
                                mCustomizable_Prg.stop();
                                mCustomizable_Prg.setVisibility(View.GONE);
                                mCustomizable_Adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Something went wrong!");
                        error.printStackTrace();
                    }
                });

        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Copies only entries that are JSONObjects and skips other values, including nulls, so the
     * result can be shorter than the array; an empty array gives an empty list.
     */
    public static List<JSONObject> asList(final JSONArray ja) {
        final int len = ja.length();
        final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
        for (int i = 0; i < len; i++) {
            final JSONObject obj = ja.optJSONObject(i);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }


    /**
     * Returns a new array without the entry at pos. Each entry is copied as its JSON text, so the
     * result holds strings, not JSONObjects: {"a":1} comes back as the string "{\"a\":1}". A pos
     * outside 0 to length-1 throws IndexOutOfBoundsException from list.remove.
     */
    public JSONArray remover(int pos, JSONArray jarray){

        ArrayList<String> list = new ArrayList<String>();
        int len = jarray.length();
        if (jarray != null) {

            for (int i=0;i<len;i++){

                try {
                    list.add(jarray.get(i).toString());
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }

        }

        list.remove(pos);

        JSONArray jsArray = new JSONArray(list);

        Log.e("updated_order", jsArray.toString());

        return jsArray;
    }

    // rebuilds order_array from source without the entry at index
    public static void remove(JSONArray source, int index) {
        JSONArray filtered = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            if (i == index) {
                continue;
            }
            filtered.put(source.opt(i));
        }
        // order_array gets a new instance rather than the filtered one; the order list's
        // below-API-19 path builds a new adapter from order_array after calling this.
        order_array = new JSONArray();
        for(int e=0; e<filtered.length(); e++){
            order_array.put(filtered.opt(e));
        }
    }

    /**
     * Shown when the order button finds no choice text. Cancel only closes the dialog and keeps
     * the customizable panel open. Done adds the item uncustomized through CustomizableDefault
     * with the stored description, enables proceed, then closes the panel.
     */
    public static  void openNonCustomedDialog(final Context context){
        final Dialog builder = new Dialog(context);
        View dialog = mInflater.inflate(R.layout.util_alertdialog_simple, null);

        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);
        TextView title = (TextView) dialog.findViewById(R.id.simpledialog_title);
        TextView messageview = (TextView) dialog.findViewById(R.id.simpledialog_message);
        TextView btn_cancel = (TextView) dialog.findViewById(R.id.simpledialog_cancel);
        TextView btn_done = (TextView) dialog.findViewById(R.id.simpledialog_donebtn);
        btn_cancel.setText(R.string.btn_back);
        btn_done.setText(R.string.txt_orderdefault);
        title.setText(R.string.txt_nocst);
        messageview.setText(R.string.txt_nocst_alert);

        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_clicked);
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        builder.dismiss();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        break;

                }
                return true;
            }
        });
        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_clicked);
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        CustomizableDefault(ordered_item_category, ordered_item_name, ordered_item_desc, ordered_item_price);
                        if (order_array.length() > 0) {
                            slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);
                            canOrder = true;
                        }
                        builder.dismiss();
                        removeCustomizable();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        break;
                }
                return true;
            }
        });
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }

    /**
     * Lets the user pick card or cash; either choice opens the matching fragment in
     * m_fullscrecontainer on the back stack, with the order passed as string arguments.
     */
    public void openPaymentDialog(final Context context, String txt_title, String txt_cancelbtn){
        final Dialog builder = new Dialog(context);
        View dialog = mInflater.inflate(R.layout.util_alertdialog_paymethod, null);

        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);
        TextView title = (TextView) dialog.findViewById(R.id.pmdialog_title);
        TextView btn_cancel = (TextView) dialog.findViewById(R.id.pmdialog_cancel);
        RelativeLayout cardbtn = (RelativeLayout) dialog.findViewById(R.id.payview_crdbtn);
        RelativeLayout cashbtn = (RelativeLayout) dialog.findViewById(R.id.payview_cashbtn);

        title.setText(txt_title);
        btn_cancel.setText(txt_cancelbtn);

        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_center_clicked);
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_center_unclicked);
                        builder.dismiss();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_center_unclicked);
                        break;
                }
                return true;
            }
        });
        cardbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Shares bounce_scale with the cash button.
                        cardbtn.startAnimation(bounce_scale);
                        break;
                    case MotionEvent.ACTION_UP:
                        Fragment_Card frag = new Fragment_Card();
                        Bundle bnd = new Bundle();
                        // Arguments: ordernr from getUniqueOrderID, total as
                        // String.valueOf(totalpr) such as "13.5", data as the JSON text of
                        // order_array, the table id, takeaway "1" and the waiter's w_id.
                        bnd.putString("ordernr", order_uniqueid);
                        bnd.putString("total", String.valueOf(totalpr));
                        bnd.putString("data", order_array.toString());
                        bnd.putString("tbid",current_tableid);
                        bnd.putString("takeaway", "1");
                        bnd.putString("wid", waiter.optString("w_id"));
                        frag.setArguments(bnd);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.m_fullscrecontainer,frag)
                                .addToBackStack(null).commit();
                        builder.dismiss();

                        break;
                }
                return true;
            }
        });

        cashbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cashbtn.startAnimation(bounce_scale);
                        break;
                    case MotionEvent.ACTION_UP:
                        Fragment_Cash frag = new Fragment_Cash();
                        Bundle bnd = new Bundle();
                        // Same arguments as the card path, passed to the cash fragment.
                        bnd.putString("ordernr", order_uniqueid);
                        bnd.putString("total", String.valueOf(totalpr));
                        bnd.putString("data", order_array.toString());
                        bnd.putString("tbid",current_tableid);
                        bnd.putString("takeaway", "1");
                        bnd.putString("wid", waiter.optString("w_id"));
                        frag.setArguments(bnd);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.m_fullscrecontainer,frag)
                                .addToBackStack(null).commit();
                        builder.dismiss();
                        break;

                }
                return true;
            }
        });

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();

    }

    /**
     * Offers an item either as is or customized. The item details are stored in the shared static
     * fields first, because both buttons read them back from there.
     */
    public static void openSimpleDialog(final Context context, final String order_category, final String order_itemid, final String order_desc, String order_price, String txt_title, String txt_message, String txt_cancelbtn, String txt_donebtn){
        final Dialog builder = new Dialog(context);
        View dialog = mInflater.inflate(R.layout.util_alertdialog_simple, null);
        ordered_item_category = order_category;
        // The dialog title is what gets stored as the item name, so the text shown as title is the
        // name later added to the order.
        ordered_item_name = txt_title;
        ordered_item_desc = order_desc;
        ordered_item_id = order_itemid;
        ordered_item_price = order_price;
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
                switch (ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_clicked);
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        // Cancel does more than dismiss: it opens the customizable panel for the
                        // stored item id.
                        openCustomizableView(ordered_item_id, context);
                        builder.dismiss();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        break;

                }
                return true;
            }
        });
        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_clicked);
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        // Done adds the item unchanged and refreshes the list; when the order has
                        // items, it also enables proceed and sets its label.
                        CustomizableDefault(ordered_item_category, ordered_item_name, ordered_item_desc, ordered_item_price);
                        mOrderDialog_Adapter.notifyDataSetChanged();
                        if(order_array.length() > 0){
                            slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);
                            slideorder_orderbtn.setText("Order");
                            canOrder = true;
                        }

                        calculateTotal(Utils.getStringFromPref(context, Utils.VAR_COMPANY_CURRENCY));
                        builder.dismiss();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        break;

                }
                return true;
            }
        });
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }

    /**
     * Adds an uncustomized item to order_array, merging it with an existing line that has the same
     * name and description.
     */
    private static void CustomizableDefault(String category, String itemname, String item_desc, String item_price){
        try {
            order_obj = new JSONObject();
            order_obj.put("it_menu", category);
            order_obj.put("it_name",itemname);
            order_obj.put("it_description", item_desc);
            order_obj.put("it_price", item_price);
            boolean has_added = false;
            // Merge example: adding Burger to [Cola q1, Burger q2] removes the Burger entry and
            // appends a new one with quantity "3", giving [Cola q1, Burger q3]. has_added keeps a
            // second match from merging again.
            if(order_array.length() >= 1) {
                for (int i = 0; i < order_array.length(); i++) {
                    if (order_array.optJSONObject(i).optString("it_name").equals(order_obj.optString("it_name")) &&
                            order_array.optJSONObject(i).optString("it_description").equals(order_obj.optString("it_description"))
                            && !order_array.optJSONObject(i).optString("it_quantity").equals("") && !has_added){
                            int existing = Integer.parseInt(order_array.optJSONObject(i).optString("it_quantity"));
                            existing = existing + 1;
                            order_obj.put("it_quantity", String.valueOf(existing));
                            order_array.remove(i);
                              order_array.put(order_obj);
                            has_added = true;
                    }
                }
            }
            // Without a match the item is appended with quantity "1"; the empty-array case does
            // the same.
            if(order_array.length() >=1 && has_added == false){
                order_obj.put("it_quantity", "1");
                order_array.put(order_obj);
            }
            else if(order_array.length()  == 0){
                order_obj.put("it_quantity", "1");
                order_array.put(order_obj);
            }
            mOrderDialog_Adapter.notifyItemChanged(order_array.length()-2);
            mOrderDialog_Adapter.notifyDataSetChanged();
            calculateTotal(Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the option picker for one customization group. Callers must set clicked_customizable
     * and clicked_multiornot first, as mCustomizableListener does.
     */
    public void openCustomizableDialog(String customizeItemId, String choice_multi){
        mCustomizableOptions = new ArrayList<>();
        final Dialog builder = new Dialog(getActivity());
        View dialog = mInflater.inflate(R.layout.util_alertdialog_choice, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);
        // Repoints the shared mPrg to this dialog's spinner, so getItemOptions stops this one when
        // options arrive.
        mPrg = (GarviRex_Progress) dialog.findViewById(R.id.dialogcst_prg);
        mPrg.start();
        getItemOptions(customizeItemId);
        RecyclerView mRecyclerList = (RecyclerView) dialog.findViewById(R.id.dialog_customizable_mainlist);
        mRecyclerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // multi_select "0" gets the single-choice adapter and "1" the multi-selection one; any
        // other value leaves the list without an adapter.
        if(choice_multi.equals("0")){
            mCustomizable_Options = new Adapter_CustomizableOptions_TakeAway(mCustomizableOptions, mCustomizableOptionsListener);
            mRecyclerList.setAdapter(mCustomizable_Options);
        }else if(choice_multi.equals("1")){
            mCustomizable_Options_Multi = new Adapter_CustomizableOptions_MultiSelection_TakeAway(mCustomizableOptions, mCustomizableOptionsMultiListener);
            mRecyclerList.setAdapter(mCustomizable_Options_Multi);
        }

        TextView text_title = (TextView) dialog.findViewById(R.id.dialog_customizable_title);
        button_cancel = (TextView) dialog.findViewById(R.id.dialog_customizable_cancel);
        button_done = (TextView) dialog.findViewById(R.id.dialog_customizable_done);

        text_title.setText(R.string.txt_customize);

        button_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        button_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_clicked);
                        break;
                    case MotionEvent.ACTION_UP:
                        button_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        // Cancel only closes the dialog; choices tapped inside it stay in
                        // ordered_obj_choices, because the option listeners write them on every
                        // tap.
                        builder.dismiss();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        button_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        break;
                }
                return true;
            }
        });

        button_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        button_done.setBackgroundResource(R.drawable.st_dialog_button_right_clicked);
                        break;
                    case MotionEvent.ACTION_UP:
                        button_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        try {
                            // Writes the last choice text into cst_selected of the tapped row so
                            // the group list shows it; ordered_obj_choices already holds the same
                            // text from the option listener.
                            mCustomizableData.get(clicked_customizable).put("cst_selected", ordered_item_lastchoice);
                            mCustomizable_Adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        builder.dismiss();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        button_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        break;
                }
                return true;
            }
        });


        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }
    /**
     * Detaches the customizable panel at once, then fades the blur overlay and hides it only when
     * the 350 ms fade ends.
     */
    public static void removeCustomizable(){
        mContainer.removeView(view_customizable);

        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(350);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {}
            @Override
            public void onAnimationEnd(Animation anim) {
                right_blurholder.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation anim) {}
        });
        right_blurholder.startAnimation(anim);
    }

    private static void uploadOrder(){
        JSONObject final_order = new JSONObject();
        try {
            // The body is {"data": order_array}, posted as the form field user_order_array through
            // getParams.
            final_order.put("data", order_array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String company_id = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_ID);
        String current_tableid = Fragment_TakeAway.current_tableid;
        String waiterid = waiter.optString("w_id");
        String order_unique_id = order_uniqueid;

        // The order number, company id and waiter id go into the URL, so waiter must have been set
        // by the waiter dialog.
        final String url = String.format(Utils.URL_SEND_TAKEAWAY, order_unique_id, company_id, waiterid);
        Log.d("url",url);
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                      Log.e("order response",response);
                        try{
                          JSONObject resp = new JSONObject(response);
                          // Only response "1" counts as sent: the button then reads done; the
                          // payment that follows closes the screen. Any other response shows the
                          // connection text and cancels a pending handlR.
                          if(resp.optString("response").equals("1")){
                              order_hasbeensent = true;
                              slideorder_orderbtn.setText(R.string.btn_done);
                          }else{
                              slideorder_orderbtn.setText(R.string.alert_connectionprb);
                              handl.removeCallbacks(handlR);
                          }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failed request leaves the order and handlR untouched.
                order_hasbeensent = false;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                  Map<String, String> params = new HashMap<>();
                   params.put("user_order_array", final_order.toString());
                   return params;
            }
        };

        // Zero retries: the order post is attempted once with a 10 s timeout, so Volley does not
        // resend it after a timeout.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(jsonRequest);
      }

    /**
     * onPreExecute shows the loading label on the UI thread; doInBackground only queues the Volley
     * request, whose callbacks do the rest.
     */
    class doUploadingOrder extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            slideorder_orderbtn.setText(R.string.txt_loading);
        }
        @Override
        protected String doInBackground(String... params) {
            uploadOrder();
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Queues the menu request off the UI thread; onPostExecute adds nothing, since the response
     * listener updates the pages.
     */
    private class getItemsAsync extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {

            getCategoryItems();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Loads the company's menu categories into mPagedata and saves the company currency.
     */
    public void getCategoryItems(){
        String company_id = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_ID);
                String url = String.format(Utils.URL_GET_MENU, company_id);
              StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        JSONObject result;
                        try {
                            result = new JSONObject(response);
                            JSONArray dataArr = result.optJSONArray("data");
                            // Stores cp_currency in preferences; calculateTotal reads that stored
                            // value when it formats totals.
                            Utils.storeStringData(getActivity(), Utils.VAR_COMPANY_CURRENCY, result.optString("cp_currency"));
                            mPagedata.clear();
                            for(int i = 0; i < dataArr.length(); i++){
                                JSONObject data = dataArr.optJSONObject(i);

                                mPagedata.add(data);
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the pages stay as they were and only a toast is shown.
                        Utils.showToast(getString(R.string.alert_connectionprb));
                        error.printStackTrace();
                    }
                });
        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Same merge as CustomizableDefault, but the description is the joined choice text, so only an
     * identical name and identical choices raise the quantity. Two Burgers with "Size: Large, "
     * merge into quantity "2", while one with "Size: Small, " stays a separate line.
     */
    public static void sendCustomizedOrder(String item_category, String item_name, String item_id, String item_choices, String item_price){
        order_obj = new JSONObject();
        try {
              order_obj.put("it_menu", item_category);
              order_obj.put("it_name",item_name);
              order_obj.put("it_description", item_choices);
              order_obj.put("it_price", item_price);
                  boolean has_added = false;
                  if(order_array.length() >= 1) {
                        for (int i = 0; i < order_array.length(); i++) {
                            if (order_array.optJSONObject(i).optString("it_name").equals(order_obj.optString("it_name")) &&
                                    order_array.optJSONObject(i).optString("it_description").equals(order_obj.optString("it_description"))
                                    && !order_array.optJSONObject(i).optString("it_quantity").equals("") && !has_added){
                                int existing = Integer.parseInt(order_array.optJSONObject(i).optString("it_quantity"));
                                existing = existing + 1;
                                order_obj.put("it_quantity", String.valueOf(existing));
                                order_array.remove(i);
                                  order_array.put(order_obj);
                                has_added = true;
                            }
                        }
                  }
                  if(order_array.length() >=1 && has_added == false){
                      order_obj.put("it_quantity", "1");
                      order_array.put(order_obj);
                   }
                  else if(order_array.length()  == 0){
                      order_obj.put("it_quantity", "1");
                      order_array.put(order_obj);
                   }
            mOrderDialog_Adapter.notifyItemChanged(order_array.length() - 2);
            mOrderDialog_Adapter.notifyDataSetChanged();

           } catch (JSONException e) {

           }
        // The total is recomputed even when a JSONException cut the add short.
        calculateTotal(Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY));
    }
    /**
     * Entry point for adding a menu item. It stores the item in the shared static fields, then
     * either opens the customizable panel (is_customizable "1") or adds the item straight to
     * order_array, merging by name and description.
     */
    public static void getDatafromHome(Context context, String item_category, String item_name,
                                       String item_id, String item_desc, String item_price, String is_customizable){
                    ordered_item_category = item_category;
                    ordered_item_name = item_name;
                    ordered_item_desc = item_desc;
                    ordered_item_is_customizable = is_customizable;
                    ordered_item_id = item_id;
                    ordered_item_price = item_price;

                    if(ordered_item_is_customizable.equals("1")){
                    openCustomizableView(ordered_item_id, context);
                    }else{
                        try {
                            order_obj = new JSONObject();
                            order_obj.put("it_menu", ordered_item_category);
                            order_obj.put("it_name",ordered_item_name);
                            order_obj.put("it_description", ordered_item_desc);
                            order_obj.put("it_price", ordered_item_price);
                            boolean has_added = false;
                            if(order_array.length() >= 1) {
                                for (int i = 0; i < order_array.length(); i++) {
                                    if (order_array.optJSONObject(i).optString("it_name").equals(order_obj.optString("it_name")) &&
                                            order_array.optJSONObject(i).optString("it_description").equals(order_obj.optString("it_description"))
                                            && !order_array.optJSONObject(i).optString("it_quantity").equals("") && !has_added){
                                        int existing = Integer.parseInt(order_array.optJSONObject(i).optString("it_quantity"));
                                        existing = existing + 1;
                                        order_obj.put("it_quantity", String.valueOf(existing));
                                        order_array.remove(i);
                                        order_array.put(order_obj);
                                        has_added = true;
                                    }
                                }
                            }
                            if(order_array.length() >=1 && has_added == false){
                                order_obj.put("it_quantity", "1");
                                order_array.put(order_obj);
                            }
                            else if(order_array.length()  == 0){
                                order_obj.put("it_quantity", "1");
                                order_array.put(order_obj);
                            }

                            mOrderDialog_Adapter.notifyItemChanged(order_array.length()-2);
                            mOrderDialog_Adapter.notifyDataSetChanged();
                            // A successful add leaves the array non-empty, which enables proceed
                            // and resets its label.
                            if(order_array.length() > 0){
                                canOrder = true;
                                slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);
                                slideorder_orderbtn.setText("Order");
                                     }
                            mOrderDialog_Adapter.notifyDataSetChanged();
                            calculateTotal(Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY));
                        } catch (JSONException e) {
                            e.printStackTrace();
                          }
                }

    }

    /**
     * Strips one trailing 'x' if present: "12x" gives "12" and "xx" gives "x"; null, "" and
     * strings not ending in 'x' come back unchanged.
     */
    public static String cutter(String str) {
        if(str != null && str.length() > 0 && str.charAt(str.length() - 1) == 'x') {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Creates the four listener objects the adapters call back into. They write the shared static
     * choice state, so this must run before the adapters that receive them are built.
     */
    void EnableListItemListener(){
        mCustomizableListener = new OnListCustomizableListener() {
            @Override
            public void onListCustomizableListener(JSONObject item) {
                // Records the group's name, row position and multi flag before the dialog opens,
                // since the dialog, the option listeners and getItemOptions read them.
                ordered_item_selected_option = item.optString("cst_name");
                clicked_customizable = item.optInt("current_position");
                 clicked_multiornot = item.optString("multi_select");
                 openCustomizableDialog(item.optString("cst_id"), item.optString("multi_select"));
                calculateTotal(Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY));
            }
        };
        mCustomizableOptionsListener = new OnListOptionsListener() {
            @Override
            public void onListOptionsListener(JSONObject jo) {
                try {
                    // A single choice overwrites the group's entry: picking Large in group "Size"
                    // stores "Size: Large, ", and a later pick replaces it.
                    ordered_obj_choices.put(jo.optString("cst_id"), ordered_item_selected_option+": "+jo.optString("co_name")+", ");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                 ordered_item_lastchoice = ordered_obj_choices.optString(jo.optString("cst_id"));
            }
        };

        mCustomizableOptionsMultiListener = new OnListOptionsMultiListener() {
            @Override
            public void onListOptionsMultiListener(JSONObject jo) {

                try {
                    // Moving to another group resets the running selection, so reopening an
                    // earlier group starts from an empty selection, and its next tap overwrites
                    // that group's stored text.
                    if(ordered_last_customized_option == null || !ordered_last_customized_option.equals(jo.optString("cst_id"))){
                        temp_selection = "";
                        ordered_item_choices_multiple = "";
                    }
                    if(temp_selection == null) {
                        temp_selection = "";
                    }

                    // a second tap on an option removes it from the selection
                    if (temp_selection.contains(jo.optString("co_name"))) {
                        temp_selection = temp_selection.replace(jo.optString("co_name") + ", ", "");
                    } else {
                        temp_selection += jo.optString("co_name") + ", ";
                    }

                    // Example in group "Extras": Cheese gives "Cheese, ", then Bacon gives
                    // "Cheese, Bacon, ", and Cheese again gives "Bacon, ", so the stored text
                    // becomes "Extras: Bacon, ".
                    ordered_item_choices_multiple = temp_selection;
                    ordered_obj_choices.put(jo.optString("cst_id"),ordered_item_selected_option+": "+ordered_item_choices_multiple);
                    ordered_item_lastchoice = ordered_obj_choices.optString(jo.optString("cst_id"));
                    ordered_last_customized_option = jo.optString("cst_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ordered_item_lastchoice = ordered_obj_choices.optString(jo.optString("cst_id"));
            }
        };

        // A tap on an order row takes one off its quantity: "3" becomes 2, while "", "0" or "1"
        // removes the row.
        mOrderDialogListener = new OrderDialogListener() {
            @Override
            public void onListOrderDialogListener(int pos) {

                // JSONArray.remove exists only from API 19 (KITKAT), so older devices use the
                // static remove helper, which replaces order_array, and then get a new adapter
                // built on the new array.
                if(Build.VERSION.SDK_INT < 19) {
                    if (order_array.length() > 0) {
                        if (order_array.optJSONObject(pos).optString("it_quantity").equals("")
                                || order_array.optJSONObject(pos).optString("it_quantity").equals("0")
                                || order_array.optJSONObject(pos).optString("it_quantity").equals("1")) {
                            remove(order_array, pos);
                            mOrderDialog_Adapter.notifyItemRemoved(pos);
                            mOrderDialog_Adapter.notifyItemRangeChanged(pos, mOrderDialog_Adapter.getItemCount());
                        }
                        else{
                            try {
                                JSONObject obj;
                                obj = order_array.optJSONObject(pos);
                                int doubler = Integer.parseInt(obj.optString("it_quantity"));
                                doubler = doubler - 1;
                                // Stored back as an int; optString later turns it into text such
                                // as "2", so calculateTotal and the merge paths still read it.
                                obj.put("it_quantity", doubler);

                                order_array.put(pos, obj);
                                mOrderDialog_Adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mOrderDialog_Adapter.notifyDataSetChanged();
                    mOrderDialog_Adapter = new Adapter_OrderDialog_TakeAway(order_array, mOrderDialogListener);
                    orderv.setAdapter(mOrderDialog_Adapter);
                    mOrderDialog_Adapter.notifyDataSetChanged();
                } else if(Build.VERSION.SDK_INT >= 19) {
                    if (order_array.length() >= 0) {
                        if (order_array.optJSONObject(pos).optString("it_quantity").equals("")
                                || order_array.optJSONObject(pos).optString("it_quantity").equals("0")
                                || order_array.optJSONObject(pos).optString("it_quantity").equals("1")) {
                            order_array.remove(pos);
                            mOrderDialog_Adapter.notifyItemRemoved(pos);
                            mOrderDialog_Adapter.notifyItemRangeChanged(pos, mOrderDialog_Adapter.getItemCount());
                        } else {
                            try {

                                JSONObject obj;
                                obj = order_array.optJSONObject(pos);
                                int doubler = Integer.parseInt(obj.optString("it_quantity"));
                                doubler = doubler - 1;
                                obj.put("it_quantity", doubler);
                                order_array.put(pos, obj);
                                mOrderDialog_Adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Proceed is switched on again here whenever rows remain, and off once the
                    // last one is gone.
                    if (order_array.length() > 0) {
                        slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);
                        slideorder_orderbtn.setText("Order");
                        canOrder = true;
                    } else {
                        slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_deactivated);
                        canOrder = false;
                    }
                }

                calculateTotal(Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_CURRENCY));
            }
        };

    }

    /**
     * Sums price times quantity over order_array, skipping rows whose should_separate is "1" and
     * rows whose price is empty or the text "null". A quantity of "", "0" or "1" adds the price
     * once: price "4.50" with quantity "3" adds 13.50, and with quantity "1" it adds 4.50.
     */
    public static void calculateTotal(String currency){

        totalpr = 0.00;
        for(int i=0; i<order_array.length(); i++){
            try {
                if (!order_array.optJSONObject(i).optString("should_separate").equals("1")) {
                    if(!order_array.getJSONObject(i).optString("it_price").equals("null")&& !order_array.getJSONObject(i).optString("it_price").equals("")){
                        if(!order_array.optJSONObject(i).optString("it_quantity").equals("") && !order_array.optJSONObject(i).optString("it_quantity").equals("1")
                                && !order_array.optJSONObject(i).optString("it_quantity").equals("0")) {
                            totalpr += Double.parseDouble(order_array.getJSONObject(i).optString("it_price")) *
                                    (Integer.parseInt(order_array.getJSONObject(i).optString("it_quantity")));
                        }else{
                            totalpr += Double.parseDouble(order_array.getJSONObject(i).optString("it_price")) ;
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }

        // The pattern #.00 always shows two decimals but no leading zero, so 13.5 prints "13.50"
        // and 0 prints ".00". USD then gives "$13.50 USD"; other currencies give, for example,
        // "13.50 EUR".
        DecimalFormat formater = new DecimalFormat("#.00");
        if(currency.equals("USD")){
            expandialog_totalprice.setText("$"+ formater.format(totalpr)+ " "+currency);
        }else{
            expandialog_totalprice.setText(formater.format(totalpr)+ " "+currency);
        }
        // Scrolls only when there are at least two rows, to the last one, where new and merged
        // items are appended.
        if(order_array.length() > 1) {
            orderv.smoothScrollToPosition(order_array.length() - 1);
        }
        // A positive total fades navbar_helper in and makes it swallow clicks; a zero total fades
        // it out and hides it when the fade ends.
        if(totalpr > 0){
            MainActivity.navbar_helper.setVisibility(View.VISIBLE);
            Animation animm = new AlphaAnimation(0.0f, 1.0f);
            animm.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                }
                @Override
                public void onAnimationEnd(Animation anim) {

                }
                @Override
                public void onAnimationRepeat(Animation anim) {
                }
            });
            MainActivity.navbar_helper.startAnimation(animm);
            MainActivity.navbar_helper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }else{
            Animation animm = new AlphaAnimation(1.0f, 0.0f);
            animm.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    MainActivity.navbar_helper.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }
            });
            MainActivity.navbar_helper.startAnimation(animm);
        }
    }

    /**
     * Only detaches the customizable panel, without the blur fade that removeCustomizable runs,
     * and does nothing when the panel is not active.
     */
    public void onBackPressed() {
        if(customizableview_active){
            customizableview_active = false;
            mContainer.removeView(view_customizable);
        }
    }

    /**
     * Resets the static item fields and the choices map, because static fields outlive this
     * fragment and would otherwise carry over into the next instance.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
               for(int i=0;i<order_array.length(); i++){
             order_array.remove(i);
                               }
        ordered_item_choices = "";
        ordered_item_category = "";
        ordered_item_lastchoice = "";
        ordered_item_id = "";
        ordered_item_price = "";
        ordered_item_choices_multiple = "";
        ordered_item_selected_option = "";
        ordered_item_desc = "";
        ordered_item_desc = "";
        ordered_obj_choices = new JSONObject();
    }

}
