/*
 * Lets the user build a menu of the day from the company's menu items and send it to the server
 * with a description and a price. Menu data from the server feeds a tabbed pager. Picking an item
 * either appends an entry straight to the static order_array, or opens an overlaid customizable
 * view whose option dialogs build choice texts in ordered_obj_choices. Nearly all state sits in
 * static fields shared by the static dialog helpers, the adapters' callbacks and the fragment
 * instance, so onCreateView must run before static entry points such as getDatafromHome or
 * openSimpleDialog. Sending is allowed only while the entry list, the description and the price
 * are all non-empty. uploadOrder posts the list, and on a reply of "1" a delayed runnable drops
 * the list and leaves the screen.
 */
package com.garvirex.insuitbusiness;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvirex.insuitbusiness.adapters.Adapter_CustomizableList_Mnd;
import com.garvirex.insuitbusiness.adapters.Adapter_CustomizableOptions_Mnd;
import com.garvirex.insuitbusiness.adapters.Adapter_CustomizableOptions_MultiSelection_Mnd;
import com.garvirex.insuitbusiness.adapters.Adapter_OrderDialog_Mnd;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields hold the views of one screen, while static fields carry the menu being built so
 * the static helpers can reach it; each onCreateView call reassigns those statics.
 */
public class Fragment_MenuOfTheDay extends Fragment {

    private static final float BITMAP_SCALE = 0.22f;
    private static final float BLUR_RADIUS = 12.2f;

    View view;

    //Static variables accessed in many methods:
    //default fields for order
    private static String ordered_item_category,ordered_item_name,ordered_item_desc,ordered_item_id,ordered_item_choices,ordered_item_is_customizable,ordered_item_choices_multiple,ordered_item_selected_option,
            ordered_item_lastchoice,ordered_item_price,ordered_item_imgurl,translated_desc;

    //pager components
    ViewPager mPager;
    /**
     * Item list for one pager page; getCategoryListItems clears and refills this same list object
     * rather than replacing it.
     */
    public static ArrayList<JSONObject> mCurrentItems;
    TabLayout mPagerTabs;
    /**
     * mPagedata is the list handed to the pager adapter at construction; getCategoryItems clears
     * and refills it in place, so the adapter keeps reading the same object.
     */
    public static ArrayList<JSONObject> mPagedata,mData;


    TextView slide_orderbtn;

    //slide/dialog components
    RelativeLayout slide_container;
    /**
     * Price field typed by the user; its text becomes total in the upload URL, and calculateTotal
     * empties it whenever the entry list changes.
     */
    private static EditText expandialog_totalprice;
    View sl_panel,menulist;

    private RelativeLayout uis_container;
    private TextView uis_message;

    //customizable
    static RecyclerView mCustomizableList;
    static Adapter_CustomizableList_Mnd mCustomizable_Adapter;
    private static LayoutInflater mInflater;
    static RelativeLayout mContainer;
    static ImageView customizable_backbtn;
    static TextView customizable_orderbtn,actionbar_title;
    static View view_customizable;

    public static GarviRex_Progress mPrg;
    static GarviRex_Progress mCustomizable_Prg;

    //order array for concatenating data
    static JSONObject order_obj;
    /**
     * Entries of the menu being built, one JSON object per item with it_menu, it_name,
     * it_description, it_price and img_url. The order adapter is built on this same array object,
     * so code that replaces it needs a new adapter, as the pre-KitKat removal path does.
     */
    static JSONArray order_array,waiters_array;
    static JSONObject waiter;

    static Bitmap bitmap_scaledown;
    static Bitmap initial_blur;

    static ImageView blur_holder,draggable_shadow,right_blurholder;
    ImageView mImg_blurholder;



    //variables
    static String current_tableid = "",order_uniqueid = "",total = "";
    public static String  device_language = Locale.getDefault().getLanguage();
    /**
     * Set true only after the server answers "1" to an upload, and set false by a failed request.
     */
    static boolean order_hasbeensent = false;


    //dialogs
    Dialog builder;

    //buttons of the customizable options dialog
    TextView button_cancel,button_done;

    //chosen options of the customizable item, keyed by cst_id
    static JSONObject ordered_obj_choices= new JSONObject();


    //whether the order can be sent
    static boolean canOrder = false;
    static boolean toolbar_hasbeen = false;
    static boolean toolbar_isOpen = false;
    static boolean isToolbar_visible;

    static boolean customizableview_active = false;

    //lengths of the description and price fields
    int desclength = 0,pricelength = 0;


    /**
     * Row index in mCustomizableData of the customizable whose options dialog is open; that
     * dialog's done button writes cst_selected into this row.
     */
    static int clicked_customizable;

    //handler for sending order
    static Handler handl;
    /**
     * handl and handlR are read by uploadOrder's reply handler, which posts handlR on success and
     * removes it when the server refuses; executeSendOrder assigns both.
     */
    static Runnable handlR;


    //customizable
    static ArrayList<JSONObject> mCustomizableData,mCustomizableOptions;
    static Adapter_CustomizableOptions_Mnd mCustomizable_Options;
    static Adapter_CustomizableOptions_MultiSelection_Mnd mCustomizable_Options_Multi;
    static OnListCustomizableListener mCustomizableListener;
    static OnListOptionsListener mCustomizableOptionsListener;
    static OnListOptionsMultiListener mCustomizableOptionsMultiListener;
    /**
     * ordered_last_customized_option holds the cst_id of the last multi-select toggle and
     * temp_selection the running comma list for it; both outlive the dialog, so reopening the same
     * customizable continues the earlier selection.
     */
    private static String ordered_last_customized_option,temp_selection;

    static Animation bounce_scale;
    /**
     * multi_select value of the clicked customizable, "0" for single choice and "1" for multi
     * choice; getItemOptions uses it to notify the adapter that openCustomizableDialog attached.
     */
    static String clicked_multiornot;

    //orderdialog

    static OrderDialogListener mOrderDialogListener;
    /**
     * Implemented in EnableListItemListener, where it removes the entry at the given position; the
     * order adapter receives the implementation when it is constructed.
     */
    public interface OrderDialogListener{
        void onListOrderDialogListener(int itemIndex);
    }
    RecyclerView orderv;
    static Adapter_OrderDialog_Mnd mOrderDialog_Adapter;
    static ArrayList<JSONObject> mOrderDialogData;


    /**
     * Sum of it_price over order_array, recomputed by calculateTotal and passed as "total" to the
     * card and cash screens.
     */
    static Double totalpr;
    /**
     * Mirrors the description field; uploadOrder URL-encodes it into the request URL and checks
     * its length to allow sending again after a failure.
     */
    static String desc = "";
    /**
     * Taken from the "mnd" argument in onCreateView and sent as a URL parameter by uploadOrder;
     * keeps its previous value when the argument is absent.
     */
    static String mnd = "";

    static TextView slideorder_orderbtn;

    private BroadcastReceiver mReceiver;

    //keypad listener on the activity's window, removed with this screen's view
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;




    //main adapter
    MenuFragAdapter_Mnd mAdapter;


    Intent intent;
    ImageView btn_back;
    EditText field_desc,mEnterPrice;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The static views below are looked up in this root, so the static helpers only work after
        // this method has run.
        view = inflater.inflate(R.layout.fragment_menuoftheday,null);
        MainActivity.UI_STATE = Utils.VAR_STATE_MAIN_FRAG_FRAG;
        // Inflated once per onCreateView and reused by every openCustomizableView and
        // removeCustomizable pair.
        view_customizable = getActivity().getLayoutInflater().inflate(R.layout.view_customizable,null,false);

        menulist = getActivity().getLayoutInflater().inflate(R.layout.view_menulist,null);

        // Arguments are required: getArguments returns null when none were set, and the next line
        // would then throw.
        Bundle bnd = getArguments();

        if(bnd.getString("mnd") != null) {
            mnd = bnd.getString("mnd");

        }

        //inflater kept static for inflating the dialogs
        mInflater = inflater;

        //Order UniqueID
        getUniqueOrderID("1");

        right_blurholder = (ImageView) view.findViewById(R.id.mnd_rightcontainer_blurholder);
        btn_back = (ImageView) view.findViewById(R.id.mnd_backbtn);
        field_desc = (EditText) view.findViewById(R.id.mnd_descfield);
        slideorder_orderbtn = (TextView) view.findViewById(R.id.mnd_proceedbtn);
        expandialog_totalprice = (EditText) view.findViewById(R.id.mnd_price);

        slideorder_orderbtn.setText(R.string.txt_createmnmnd);

        if(getActivity() != null) {
            // The listener is kept in layoutListener because the decor view belongs to the
            // activity and outlives this view; onDestroyView removes it through that reference.
            getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getActivity() == null) return;

                    Rect r = new Rect();
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();

                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    int keypadHeight = screenHeight - r.bottom;

                }
            });
        }

        // The two watchers gate sending together: canOrder turns true only when the price, the
        // description and order_array are all non-empty. Example: with "Soup" already typed as
        // description and one entry in the list, typing "1" here activates the button; deleting
        // back to empty deactivates it.
        expandialog_totalprice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                pricelength = charSequence.length();
                total = charSequence.toString();

                if(charSequence.length() > 0 && order_array.length() > 0 && desclength > 0)
                {
                    canOrder = true;
                    slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);
                }
                // Only an empty field turns sending off; a non-empty field with the other
                // conditions unmet leaves canOrder as it was.
                if(charSequence.length() <=0)
                {
                    canOrder = false;
                    slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_deactivated);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        field_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same rule as the price watcher, with the roles of desclength and pricelength
                // swapped.
                desclength = charSequence.length();
                desc = charSequence.toString();

                if(charSequence.length() > 0 && order_array.length() > 0 && pricelength > 0)
                {
                    canOrder = true;
                    slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);
                }
                if(charSequence.length() <=0)
                {
                    canOrder = false;
                    slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_deactivated);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        // The bounce plays on press and the send runs on release, both only while canOrder is
        // true; returning true keeps the whole gesture for this view.
        slideorder_orderbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        if(canOrder) {
                            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                            anim.setInterpolator(new MyCustomBounceInterpolator());
                            slideorder_orderbtn.startAnimation(anim);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if(canOrder) {
                            executeSendOrder();
                        }
                        break;
                }

                return true;
            }
        });

        view.findViewById(R.id.mnd_rightcontainer);


        //expanded buttons


        btn_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                switch (ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(),R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        btn_back.startAnimation(anim);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        // canOrder is static, so it is reset here to keep a later screen from
                        // starting with sending enabled.
                        canOrder = false;
                        MainActivity.doHomeBar(getActivity());
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                }
                return true;
            }
        });

        


        //slide variables
        mPager = (ViewPager) view.findViewById(R.id.mnd_mainpager);
        mPagerTabs = (TabLayout) view.findViewById(R.id.mnd_pagertabs);

        blur_holder = (ImageView) view.findViewById(R.id.blur_holder);

        //progressbar
        mPrg = (GarviRex_Progress) view.findViewById(R.id.mnd_mainPrg);
        // This starts the screen's spinner; openCustomizableDialog later points mPrg at the
        // dialog's spinner, so getItemOptions stops that one instead.
        mPrg.start();

        //container
        mContainer = (RelativeLayout) view.findViewById(R.id.mnd_leftcontainer);


        //ArrayLists
        mPagedata = new ArrayList<>();

        mData = new ArrayList<>();

        //order_list

        order_array = new JSONArray();

        //bouncing animation for buttons
        bounce_scale = AnimationUtils.loadAnimation(getActivity(),R.anim.button_bounce);
        // One shared animation instance is reused by the buttons of the payment and options
        // dialogs.
        bounce_scale.setInterpolator(new MyCustomBounceInterpolator());

        //main_adapter
        mAdapter = new MenuFragAdapter_Mnd(getChildFragmentManager(), getActivity(),mPagedata);

        setLightStatusBar(view, getActivity());



        //initiate Pager and EnableListItemListener settings (mainfragmentadapter, onViewCreated)
        //1. set adapter
        mPager.setAdapter(mAdapter);
        //2. add additional settings for pager
        mPager.setOffscreenPageLimit(10);
        //3. get all items from the servers
        new getItemsAsync().execute();
        //4. set up the pager
        mPagerTabs.setupWithViewPager(mPager);
        //5. add tabs dynamically to the pagers
        for(int i = 0; i < mPagedata.size(); i++)
        {
            // Adds one empty-titled tab for each entry present in mPagedata at this moment.
            mPagerTabs.addTab(mPagerTabs.newTab().setText(""), i);

        }

        // The listeners must exist before expandedSlide, because the order adapter is constructed
        // with mOrderDialogListener and keeps that reference.
        EnableListItemListener();

        expandedSlide();

        return view;
    }

    /**
     * Starts the upload and prepares the runnable that uploadOrder posts on success; that runnable
     * clears the per-item fields, sets order_array to null and pops this screen off the back
     * stack.
     */
    private void executeSendOrder() {
        // No second send while this one is under way; a failed one can be sent again.
        canOrder = false;
        new doUploadingOrder().execute();

        // A new Handler is created for each send and binds to the looper of the thread running
        // this method, where the delayed runnable later runs.
        handl = new Handler();
        handlR = new Runnable() {
            @Override
            public void run() {

                if(order_array != null) {
                    for (int i = 0; i < order_array.length(); i++) {

                            if (Build.VERSION.SDK_INT >= 19) {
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
                // The user may have left the screen before the reply.
                if (!isAdded()) return;
                getActivity().getSupportFragmentManager().popBackStack();
                MainActivity.UI_STATE = Utils.VAR_STATE_MAIN_FRAG;

            }
        };
    }

    //checks whether the device shows a software navigation bar
    private static boolean hasNavBar ()
    {
        // Looks up the platform's config_showNavigationBar boolean by name; getIdentifier returns
        // 0 when no such resource exists, which counts as no navigation bar.
        int id = GarvirexBusiness.getContext().getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && GarvirexBusiness.getContext().getResources().getBoolean(id);
    }


    //drag to bottom for order
    public void expandedSlide()
    {
        // Binds the order list to order_array through a new adapter, activates the button if
        // entries already exist, and recomputes the total, which also empties the price field.
        orderv = (RecyclerView) view.findViewById(R.id.mnd_oderlist);
        LinearLayoutManager mLmanager = new LinearLayoutManager(GarvirexBusiness.getContext());

        mOrderDialogData = new ArrayList<>();

        //adapter for the order list
        mOrderDialog_Adapter = new Adapter_OrderDialog_Mnd(order_array, mOrderDialogListener);
        orderv.setAdapter(mOrderDialog_Adapter);
        orderv.setLayoutManager(mLmanager);


        if(order_array.length() > 0)
        {
            slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);
            canOrder = true;
        }

        mOrderDialog_Adapter.notifyDataSetChanged();

        calculateTotal(Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY));

    }

    /**
     * Below Android M nothing changes. From M on, the light-status-bar flag is ORed into the
     * view's existing flags so other system UI flags stay set, and the status bar is made
     * transparent.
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
     * Fetches an order number for the given parameter and stores it in order_uniqueid, which the
     * card and cash screens receive as "ordernr". A JSON parse failure is ignored and leaves
     * order_uniqueid as it was.
     */
    private void getUniqueOrderID(String orderParam){
        String url = String.format(Utils.URL_GET_TAWAY_ORDERNR, orderParam);
        Log.d("cipuli",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(!response.equals("") || response != null) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        order_uniqueid = jo.optJSONArray("data").optJSONObject(0).optString("orderNr");

                    } catch (JSONException e) {

                    }
                }

            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();
            }
        });

        // 10 second timeout with Volley's default retry count and backoff, unlike the upload,
        // which gets no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
    }
    //items in each tab
    public void getCategoryListItems(String menuId){
        // Replaces the contents of mCurrentItems with the reply's data array, then refreshes the
        // pager adapter; exceptions are printed and swallowed.
        String url = String.format(Utils.URL_GET_ITEMS, menuId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                try {
                    JSONObject jo = new JSONObject(response);
                    JSONArray dataArr = jo.optJSONArray("data");
                    mCurrentItems.clear();
                    for(int i =0; i<dataArr.length(); i++){
                        JSONObject data = dataArr.optJSONObject(i);
                        mCurrentItems.add(data);
                    }
                    mAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();

                }
            }

        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();
            }
        });
        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);

    }

    /*
     * dynamically get the item options from server while opening up dialog.
     * */
    public void getItemOptions(String itemId){
        // Loads the options of one customizable into mCustomizableOptions, the list object the
        // open dialog's adapter holds, so it is cleared and refilled rather than replaced. An
        // empty or missing data array returns before the spinner stops and before the list
        // changes.
        String url = String.format(Utils.URL_GET_CUSTOM_OPTIONS, itemId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                try {
                    JSONObject jo = new JSONObject(response);
                    JSONArray dataArr = jo.optJSONArray("data");
                    if(dataArr == null || dataArr.length() == 0)
                        return;
                    mPrg.stop();
                    mPrg.setVisibility(View.GONE);
                    mCustomizableOptions.clear();
                    for(int i =0; i<dataArr.length(); i++){
                        JSONObject data = dataArr.optJSONObject(i);
                        mCustomizableOptions.add(data);
                    }
                    // The same "0"/"1" value chose the adapter in openCustomizableDialog, so only
                    // the adapter actually attached is notified.
                    if(clicked_multiornot.equals("0"))
                        mCustomizable_Options.notifyDataSetChanged();
                    else if(clicked_multiornot.equals("1"))
                        mCustomizable_Options_Multi.notifyDataSetChanged();

                }catch (Exception e){
                    e.printStackTrace();

                }
            }

        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();
            }
        });
        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);

    }
    /*
    * do listener for customizableList item click
    * */
    void EnableListItemListener() {
        // Tap on a customizable row: remembers the row's name, index and selection mode, opens the
        // options dialog for its cst_id, then recomputes the total.
        mCustomizableListener = new OnListCustomizableListener() {
            @Override
            public void onListCustomizableListener(JSONObject item) {
                ordered_item_selected_option = item.optString("cst_name");
                    clicked_customizable = item.optInt("current_position");
                    clicked_multiornot = item.optString("multi_select");
                    openCustomizableDialog(item.optString("cst_id"), item.optString("multi_select"));
                    calculateTotal(Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY));
            }
        };

        mCustomizableOptionsListener = new OnListOptionsListener() {
            @Override
            public void onListOptionsListener(JSONObject item) {

                try {
                    // One text per customizable, keyed by cst_id, so a later pick replaces the
                    // earlier one. Example: customizable "Size" and option "Large" give "Size:
                    // Large, ".
                    ordered_obj_choices.put(item.optString("cst_id"), ordered_item_selected_option + ": "+ item.optString("co_name") + ", ");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ordered_item_lastchoice = ordered_obj_choices.optString(item.optString("cst_id"));
            }
        };

        mCustomizableOptionsMultiListener = new OnListOptionsMultiListener() {
            @Override
            public void onListOptionsMultiListener(JSONObject item) {
                try {
                    //a different customizable was clicked, start a new selection
                    if (ordered_last_customized_option == null || !ordered_last_customized_option.equals(item.optString("cst_id"))) {
                        temp_selection = "";
                        ordered_item_choices_multiple = "";
                    }

                    if (temp_selection == null) temp_selection = "";
                    // Each tap toggles one option. Example: tapping Ketchup then Mayo under
                    // customizable Sauces builds "Ketchup, Mayo, "; tapping Ketchup again removes
                    // "Ketchup, " and leaves "Mayo, ", stored as "Sauces: Mayo, ".
                    if (temp_selection.contains(item.optString("co_name"))) { //if already selected
                        temp_selection = temp_selection.replace(item.optString("co_name") + ", ","");
                    } else {
                        temp_selection += item.optString("co_name") + ", ";
                    }
                    ordered_item_choices_multiple = temp_selection;
                    ordered_obj_choices.put(item.optString("cst_id"), ordered_item_selected_option + ": " + ordered_item_choices_multiple);
                    ordered_item_lastchoice = ordered_obj_choices.optString("cst_id");
                    ordered_last_customized_option = item.optString("cst_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This final read is what the dialog's done button stores as cst_selected.
                ordered_item_lastchoice = ordered_obj_choices.optString(item.optString("cst_id"));
            }
        };

        mOrderDialogListener = new OrderDialogListener() {
            @Override
            public void onListOrderDialogListener(int pos) {


                // JSONArray.remove exists only from API 19 (KitKat), so older devices go through
                // remove(), which assigns a new order_array; the old adapter still holds the
                // previous array, hence the new adapter bound to orderv.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){

                    if(order_array.length() > 1) {
                        Fragment_MenuOfTheDay.remove(order_array, pos);
                    }
                    //for backwards compatibility
                    mOrderDialog_Adapter.notifyDataSetChanged();
                    mOrderDialog_Adapter = new Adapter_OrderDialog_Mnd(order_array, mOrderDialogListener);
                    orderv.setAdapter(mOrderDialog_Adapter);
                    mOrderDialog_Adapter.notifyDataSetChanged();

                }

                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

                    // Removal happens only while more than one entry exists, so the last entry
                    // stays in the list.
                    if(order_array.length() > 1) {
                        order_array.remove(pos);
                        mOrderDialog_Adapter.notifyItemRemoved(pos);
                        // Rows after pos shift up by one; notifying from pos onward makes them
                        // rebind with their new positions.
                        mOrderDialog_Adapter.notifyItemRangeChanged(pos, mOrderDialog_Adapter.getItemCount());


                        //refresh the whole list once a single item is left
                        if(order_array.length() == 1)
                        {
                            // With one entry left the whole list is redrawn after a 500 ms delay,
                            // leaving the row removal animation time to play.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                   mOrderDialog_Adapter.notifyDataSetChanged();
                                }
                            },500);

                        }
                    }
                    if(order_array.length() > 0) {
                        slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);
                        slideorder_orderbtn.setText(R.string.txt_creeatemenu);
                        canOrder = true;
                    }

                }
                // Runs on both branches; as calculateTotal empties the price field, sending stays
                // off afterwards until a price is typed again.
                Fragment_MenuOfTheDay.calculateTotal(Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_CURRENCY));
            }
        };

    }


    /*
    *  opens the customizable view of the chosen item and loads its customizable data from server
    * */
    public static void openCustomizableView(final String itemid,final Context context,final String img)
    {

        // Sets up the overlaid customizable view for one item: the blur overlay fades in over 350
        // ms, view_customizable is added to mContainer, its list is bound to a fresh
        // mCustomizableData and the data is requested.
        MainActivity.UI_STATE = "CUSTOMIZABLE";
        //arraylists and adapter
        mCustomizableData = new ArrayList<>();

        //screen animations
        Animation anim = new AlphaAnimation(0.0f,1.0f);
        anim.setDuration(350);
        right_blurholder.setVisibility(View.VISIBLE);
        right_blurholder.startAnimation(anim);
        
        // An empty click listener makes the overlay clickable, so it takes the taps aimed at the
        // views beneath it while the customizable view is open.
        right_blurholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        customizableview_active = true;
        // view_customizable can have only one parent; adding it again before removeCustomizable
        // has run throws IllegalStateException.
        mContainer.addView(view_customizable);
        mCustomizable_Prg = (GarviRex_Progress) view_customizable.findViewById(R.id.customizable_prg);
        mCustomizable_Prg.setVisibility(View.VISIBLE);
        mCustomizable_Prg.start();

        //get data from the server
        getCustomizableData(itemid);

        //get and set listview and adapter
        mCustomizableList = (RecyclerView) view_customizable.findViewById(R.id.customizable_mainlist);
        customizable_backbtn = (ImageView) view_customizable.findViewById(R.id.customizable_categorybar_backbtn);
        customizable_orderbtn = (TextView) view_customizable.findViewById(R.id.customizable_orderbtn);

        //set and get adapters,layoutmanager and listeners
        mCustomizable_Adapter = new Adapter_CustomizableList_Mnd(mCustomizableData, mCustomizableListener);
        mCustomizableList.setAdapter(mCustomizable_Adapter);
        mCustomizableList.setLayoutManager(new LinearLayoutManager(GarvirexBusiness.getContext()));


        customizable_backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customizableview_active = false;
                removeCustomizable();
                MainActivity.UI_STATE = "MANUAL";
            }
        });

        customizable_orderbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toast shows only when all five fields are empty strings; one non-empty field
                // is enough to go on.
                if(ordered_item_category.equals("") && ordered_item_name.equals("") && ordered_item_id.equals("") &&
                        ordered_item_choices.equals("") && ordered_item_price.equals("")){
                    Toast.makeText(GarvirexBusiness.getContext(),GarvirexBusiness.getContext().getString(R.string.alert_connectionprb),Toast.LENGTH_SHORT).show();

                }
                else {

                    //checks whether there is a (a,e,i,o,u,y) choice and calls sendCustomizedOrder if true
                    String ordered_item_customized_choices = "";
                    // Joins the stored choice texts in list order; a customizable without a choice
                    // adds an empty string. Example: "Size: Large, " and nothing for Sauces give
                    // "Size: Large, ".
                    for(int i=0;i<mCustomizableData.size();i++)
                    {
                        ordered_item_customized_choices+= ordered_obj_choices.optString(mCustomizableData.get(i).optString("cst_id"));
                    }


                    // Text without any of the lowercase letters a, e, i, o, u, y counts as no
                    // choice made, such as the empty string from an untouched list; the user is
                    // then asked about ordering the item without customization.
                    if(!ordered_item_customized_choices.contains("a") && !ordered_item_customized_choices.contains("e") && !ordered_item_customized_choices.contains("i") && !ordered_item_customized_choices.contains("o") && !ordered_item_customized_choices.contains("u") && !ordered_item_customized_choices.contains("y"))
                    {
                        openNonCustomedDialog(context,img);
                    }
                    else
                    {
                        // The joined choice text becomes the entry's description;
                        // ordered_obj_choices is reset afterwards so the next item starts without
                        // choices.
                        sendCustomizedOrder(ordered_item_category,ordered_item_name,ordered_item_id,ordered_item_customized_choices,ordered_item_price,img);
                        mOrderDialog_Adapter.notifyDataSetChanged();
                        ordered_obj_choices = new JSONObject();

                        // calculateTotal has just cleared the price, so sending waits for a new one.
                        if(order_array.length() > 0 && expandialog_totalprice.length() > 0)
                        {
                            slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);
                            canOrder = true;
                        }
                        else if (order_array.length() <=0)
                        {
                            slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_deactivated);
                            canOrder = false;
                        }
                        removeCustomizable();

                    }
                }
            }
        });
    }

    /*
    * getCustomizableData checks and add json objects to the RecyclerView adapter for the current item customizables js arrays
    * It also cancels the progress
    * */
    public static void getCustomizableData(String itemId){
         // Fills mCustomizableData, the list the customizable adapter was built on, and stops the
         // customizable spinner; an empty or missing data array returns with the spinner still
         // running and the list unchanged.
         String url = String.format(Utils.URL_GET_CUSTOMIZABLE, itemId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                try {
                    JSONObject jo = new JSONObject(response);
                    JSONArray dataArr = jo.optJSONArray("data");
                    if(dataArr == null || dataArr.length() == 0)
                        return;

                    mCustomizableData.clear();
                    for(int i=0; i<dataArr.length(); i++)
                    {
                        mCustomizableData.add(dataArr.optJSONObject(i));
                    }
                    mCustomizable_Prg.stop();
                    mCustomizable_Prg.setVisibility(View.GONE);

                    mCustomizable_Adapter.notifyDataSetChanged();


                }catch (Exception e){
                    e.printStackTrace();

                }
            }

        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();
            }
        });
        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);

    }

    public static void openNonCustomedDialog(final Context context, final String img)
    {
        // Asks whether to order the item without customization: the back button only closes the
        // dialog, leaving the customizable view open, while the order button adds the item with
        // its stored description and closes the customizable view too.
        final Dialog builder = new Dialog(context);
        View dialog = mInflater.inflate(R.layout.util_alertdialog_simple, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);

        final TextView title = (TextView) dialog.findViewById(R.id.simpledialog_title);
        final TextView messageview = (TextView) dialog.findViewById(R.id.simpledialog_message);
        final TextView btn_cancel = (TextView) dialog.findViewById(R.id.simpledialog_cancel);
        final TextView btn_done = (TextView) dialog.findViewById(R.id.simpledialog_donebtn);


        btn_cancel.setText(R.string.btn_back);
        btn_done.setText(R.string.txt_orderdefault);

        title.setText(R.string.txt_nocst);
        messageview.setText(R.string.txt_nocst_alert);

        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                switch (ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_clicked);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);

                        builder.dismiss();
                        break;
                    }

                    // ACTION_CANCEL arrives when the gesture is taken away, for example by a
                    // parent view, so only the pressed background is undone and no action runs.
                    case MotionEvent.ACTION_CANCEL:
                    {
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        break;
                    }
                }
                return true;
            }
        });

        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                switch (ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_clicked);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        CustomizableDefault(ordered_item_category, ordered_item_name, ordered_item_desc, ordered_item_price,img);
                        builder.dismiss();

                        removeCustomizable();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                    }
                        break;
                }
                return true;
            }
        });

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }

    public void openPaymentDialog(final Context context,String txt_title,String txt_cancelbtn)
    {
        // Card and cash each open their own screen in m_fullscrecontainer with the same arguments:
        // order number, totalpr as text, the entries as JSON text, table id and waiter id; the
        // screen goes on the back stack so back returns here.
        final Dialog builder = new Dialog(context);
        View dialog = mInflater.inflate(R.layout.util_alertdialog_paymethod,null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);


        final TextView title = (TextView) dialog.findViewById(R.id.pmdialog_title);
        final TextView btn_cancel = (TextView) dialog.findViewById(R.id.pmdialog_cancel);
        final RelativeLayout cardbtn = (RelativeLayout) dialog.findViewById(R.id.payview_crdbtn);
        final RelativeLayout cashbtn = (RelativeLayout) dialog.findViewById(R.id.payview_cashbtn);
        final RelativeLayout giftbtn = (RelativeLayout) dialog.findViewById(R.id.payview_giftcrdbtn);

        title.setText(txt_title);
        btn_cancel.setText(txt_cancelbtn);

        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                switch (ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        btn_cancel.startAnimation(bounce_scale);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                            builder.dismiss();
                        break;
                    }
                }
                return true;
            }
        });

        cardbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                switch (ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        cardbtn.startAnimation(bounce_scale);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        Fragment_Card frag = new Fragment_Card();
                        Bundle bnd = new Bundle();
                        bnd.putString("ordernr", order_uniqueid);
                        // String.valueOf of a Double gives text such as "7.5", or "null" while
                        // totalpr has never been computed.
                        bnd.putString("total", String.valueOf(totalpr));
                        bnd.putString("data", order_array.toString());
                        bnd.putString("tbid", current_tableid);
                        bnd.putString("wid",waiter.optString("w_id"));

                        frag.setArguments(bnd);

                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.m_fullscrecontainer,frag).addToBackStack(null).commit();

                        builder.dismiss();
                        break;
                    }
                }
                return true;
            }
        });

        cashbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                switch (ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        cashbtn.startAnimation(bounce_scale);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        Fragment_Cash frag = new Fragment_Cash();
                        Bundle bnd = new Bundle();
                        bnd.putString("ordernr", order_uniqueid);
                        bnd.putString("total", String.valueOf(totalpr));
                        bnd.putString("data", order_array.toString());
                        bnd.putString("tbid", current_tableid);
                        bnd.putString("wid",waiter.optString("w_id"));

                        frag.setArguments(bnd);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.m_fullscrecontainer,frag).addToBackStack(null).commit();

                        builder.dismiss();
                        break;
                    }
                }
                return true;
            }
        });

        giftbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                switch (ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        giftbtn.startAnimation(bounce_scale);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        builder.dismiss();

                        break;
                    }
                }
                return true;
            }
        });

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }
    /*
    *  openSimpleDialog asks whether the item is ordered as it is or gets customized first
    * */
    public static void openSimpleDialog(final Context context, String order_category, String order_itemid, String order_desc, final String order_price, String txt_title, String txt_message, String txt_cancelbtn, String txt_donebtn, final String img) {
        // Stores the item in the ordered_item_* fields first, so both buttons and any customizable
        // view opened later read it; the item name is taken from txt_title. The cancel button,
        // labelled by the caller, opens the customizable view, and the done button adds the item
        // as it is.
        final Dialog builder = new Dialog(context);
        View dialog = mInflater.inflate(R.layout.util_alertdialog_simple, null);

        ordered_item_category = order_category;
        ordered_item_name = txt_title;
        ordered_item_desc = order_desc;

        ordered_item_id= order_itemid;
        ordered_item_price = order_price;

        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);

        final TextView title = (TextView) dialog.findViewById(R.id.simpledialog_title);
        final TextView messageview = (TextView) dialog.findViewById(R.id.simpledialog_message);
        final TextView btn_cancel = (TextView) dialog.findViewById(R.id.simpledialog_cancel);
        final TextView btn_done = (TextView) dialog.findViewById(R.id.simpledialog_donebtn);

        title.setText(txt_title);
        messageview.setText(txt_message);
        btn_cancel.setText(txt_cancelbtn);
        btn_done.setText(txt_donebtn);

        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                switch (ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_clicked);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        openCustomizableView(ordered_item_id,context,img);
                        builder.dismiss();
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    {
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        break;
                    }
                }
                return true;
            }
        });

        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                switch (ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_clicked);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        // CustomizableDefault already notifies the adapter and recomputes the
                        // total; the calls below refresh again after the button state is set.
                        CustomizableDefault(ordered_item_category, ordered_item_name, ordered_item_desc, ordered_item_price,img);

                        mOrderDialog_Adapter.notifyDataSetChanged();

                        if(order_array.length() > 0)
                        {
                            slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);
                            slideorder_orderbtn.setText("Create Menu");
                            canOrder = true;
                        }

                        calculateTotal(Utils.getStringFromPref(context,Utils.VAR_COMPANY_CURRENCY));

                        builder.dismiss();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                    }

                        break;
                }
                return true;
            }
        });

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }

    private static void  CustomizableDefault(String category,String itemname,String item_desc,String item_price,String img) {

        // Builds an entry in the shape every adder here uses (it_menu, it_name, it_description,
        // it_price, img_url) and appends it, then refreshes the list and the total. If a put
        // throws, nothing is appended.
        order_obj = new JSONObject();
        try {
            order_obj.put("it_menu", category);
            order_obj.put("it_name", itemname);
            order_obj.put("it_description", item_desc);
            order_obj.put("it_price", item_price);
            order_obj.put("img_url", img);
            order_array.put(order_obj);
            mOrderDialog_Adapter.notifyDataSetChanged();

            calculateTotal(Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY));


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }




    public static void removeCustomizable()
    {
        // The view goes at once; only the overlay fades out over 350 ms and is set GONE at the
        // end, which also stops it taking taps.
        mContainer.removeView(view_customizable);
        Animation anim = new AlphaAnimation(1.0f,0.0f);
        anim.setDuration(350);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                right_blurholder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        right_blurholder.startAnimation(anim);
    }



    private static void uploadOrder() {
        // Wraps the entries as {"data": [...]} and posts that text as the form field
        // user_order_array; the mnd id, company id, price and description travel in the URL
        // instead.
        final JSONObject final_order = new JSONObject();


        try {
            final_order.put("data",order_array);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("order array data: ",order_array.toString());

        String company_id  = Utils.getStringFromPref(GarvirexBusiness.getContext(),Utils.VAR_COMPANY_ID);
        String url = "";

        try {
            // The description is URL-encoded, e.g. "Soup & salad" becomes "Soup+%26+salad"; if
            // encoding fails the url stays empty.
            url = String.format(Utils.URL_SEND_MND, "1", mnd, company_id, total, URLEncoder.encode(desc, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d("url",url);

        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("order response", response);

                JSONObject order_obj = null;
                try {
                    order_obj = new JSONObject(response);
                    // Only a "response" value of "1" counts as success: the button shows done and
                    // handlR runs 200 ms later to drop the list and leave the screen.
                    if(order_obj.optString("response").equals("1")) {
                        order_hasbeensent = true;
                        slideorder_orderbtn.setText(R.string.btn_done);
                        handl.postDelayed(handlR,200);


                    }
                    else
                    {
                        // On a refused send the pending runnable is dropped and sending is allowed
                        // again while both fields still hold text.
                        slideorder_orderbtn.setText(R.string.alert_connectionprb);
                        handl.removeCallbacks(handlR);
                        canOrder = total.length() > 0 && desc.length() > 0;
                    }


                } catch (JSONException e1) {
                    e1.printStackTrace();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                // A network or server error allows sending again the same way; the button keeps
                // the text doUploadingOrder set.
                order_hasbeensent = false;
                canOrder = total.length() > 0 && desc.length() > 0;


            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                // final_order is built before the request is queued and captured here through the
                // final local.
                params.put("user_order_array", final_order.toString());

                return params;
            }
        };

        // With zero retries, a timed-out POST is not sent again by Volley; the user has to press
        // the button again.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(jsonRequest);

    }

    public void getCategoryItems() {
        String company_id  = Utils.getStringFromPref(GarvirexBusiness.getContext(),Utils.VAR_COMPANY_ID);
        // Loads the company's menu data into mPagedata and stores the reply's cp_currency in
        // preferences, where the calculateTotal callers read it.
        String url = String.format(Utils.URL_GET_MENU, company_id);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                try {
                    JSONObject alldata = new JSONObject(response);
                    JSONArray dataArr = alldata.optJSONArray("data");

                    Utils.storeStringData(getActivity(),Utils.VAR_COMPANY_CURRENCY,alldata.optString("cp_currency"));

                    mPagedata.clear();
                    for(int i =0; i<dataArr.length(); i++){
                        JSONObject data = dataArr.optJSONObject(i);
                        mPagedata.add(data);
                    }
                    mAdapter.notifyDataSetChanged();

                }catch (Exception e){
                    e.printStackTrace();

                }
            }

        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
               // getString needs an attached fragment, and the reply can arrive after the user has
               // left the screen.
               if (!isAdded()) return;
               Utils.showToast(getString(R.string.alert_connectionprb));
                error.printStackTrace();
            }
        });
        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);

    }




    public static void sendCustomizedOrder(String item_category,String item_name,String item_id,String item_choices,String item_price,String img) {

        // Same entry shape as CustomizableDefault with the choice text as it_description; unlike
        // there, the entry is appended even when a put throws, and the list adapter is not
        // notified here, so the caller does it.
        order_obj = new JSONObject();
        try {
            order_obj.put("it_menu", item_category);
            order_obj.put("it_name", item_name);
            order_obj.put("it_description", item_choices);
            order_obj.put("it_price", item_price);
            order_obj.put("img_url", img);

        } catch (JSONException e) {
        }


        order_array.put(order_obj);
        calculateTotal(Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY));
    }

    public static void getDatafromHome(Context context,String item_category, String item_name, String item_id,String item_desc,String item_price,String is_customizable,String img)
    {
        // Stores the item's fields, then opens the customizable view when is_customizable is "1",
        // or appends an entry directly otherwise; is_customizable must not be null.
        ordered_item_category = item_category;
        ordered_item_name = item_name;
        ordered_item_desc = item_desc;
        ordered_item_is_customizable = is_customizable;
        ordered_item_id = item_id;
        ordered_item_price = item_price;
        if(ordered_item_is_customizable.equals("1")) {
            openCustomizableView(ordered_item_id,context,img);

        }
        else //if not customizable add it to orderqueue
        {
            try {
                order_obj = new JSONObject();
                order_obj.put("it_menu", ordered_item_category);
                order_obj.put("it_name", ordered_item_name);
                order_obj.put("it_description", ordered_item_desc);
                order_obj.put("it_price", ordered_item_price);
                order_obj.put("img_url", img);

                order_array.put(order_obj);

                if(order_array.length() > 0)
                {
                    canOrder = true;

                    slideorder_orderbtn.setBackgroundResource(R.drawable.btn_proceed_active);
                    slideorder_orderbtn.setText("Create Menu");
                }

                mOrderDialog_Adapter.notifyDataSetChanged();
                calculateTotal(Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public static String cutter(String str) {

        // Strips one trailing 'x' only: "12x" gives "12" and "xx" gives "x"; null and empty
        // strings are returned unchanged.
        if (str != null && str.length() > 0 && str.charAt(str.length()-1)=='x') {
            str = str.substring(0, str.length()-1);
        }
        return str;
    }

    /**
     * Callbacks handed to the customizable list and option adapters; EnableListItemListener
     * supplies the implementations.
     */
    public interface OnListCustomizableListener {
        void onListCustomizableListener(JSONObject item);
    }

    public interface OnListOptionsListener {
        void onListOptionsListener(JSONObject item);
    }

    public interface OnListOptionsMultiListener {
        void onListOptionsMultiListener(JSONObject item);
    }

    public interface OnWaitersListInteraction {
        void onWaitersSelected(JSONObject item);
    }

    /**
     * doInBackground only queues a Volley request; the reply is handled by the listener in
     * getCategoryItems, not in onPostExecute.
     */
    private class getItemsAsync extends AsyncTask<String,String,String>
    {
        @Nullable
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
     * Closes the customizable view as its own back button does, blur overlay included.
     */
    public void onBackPressed() {
        // Does nothing while the customizable view is closed.
        if(customizableview_active)
        {
            customizableview_active = false;
            removeCustomizable();
            MainActivity.UI_STATE = "MANUAL";

        }

    }

    /**
     * Copies every entry but index into a new array, and the result always goes to order_array,
     * whatever array is passed as source. Example: [A, B, C] with index 1 gives [A, C]; an index
     * out of range copies everything. Adapters built on the old array keep seeing it.
     */
    public static void remove(JSONArray source, int index) {

        JSONArray newArray = new JSONArray();
        for (int ix = 0; ix < source.length(); ++ix)
            if (ix != index)
                newArray.put(source.opt(ix));

        order_array = new JSONArray();

        for(int j =0;j<newArray.length();j++)
        {
            order_array.put(newArray.opt(j));
        }

    }

    /**
     * Keeps only object entries: [{a}, 5, {b}] gives a list of two, holding the same objects as
     * the array.
     */
    public static List<JSONObject> asList(JSONArray ja) {

        int len = ja.length();
        ArrayList<JSONObject> result = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            JSONObject obj = ja.optJSONObject(i);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }
    /**
     * Returns a new array without position pos whose entries are the string forms of the
     * originals, so objects come back as JSON text, not JSONObjects; the input array stays
     * unchanged. A pos outside 0..length-1 throws IndexOutOfBoundsException.
     */
    public JSONArray remover(int pos, JSONArray jarray) {
        List<String>list = new ArrayList<String>();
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
        Log.e("updated_order",jsArray.toString());

        return jsArray;
    }


    public void openCustomizableDialog(String customizeItemId, String choice_multi)
    {

        // mCustomizableOptions is replaced before the request so the new adapter and
        // getItemOptions share the fresh list, and mPrg is pointed at the dialog's spinner for
        // getItemOptions to stop.
        mCustomizableOptions = new ArrayList<>();
        final Dialog builder = new Dialog(getActivity());
        final View dialog = mInflater.inflate(R.layout.util_alertdialog_choice,null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);


        mPrg = (GarviRex_Progress) dialog.findViewById(R.id.dialogcst_prg);
        mPrg.start();

        getItemOptions(customizeItemId);

        final RecyclerView mRecyclerList = (RecyclerView) dialog.findViewById(R.id.dialog_customizable_mainlist);

        mRecyclerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // multi_select "0" gets the single-choice adapter and "1" the multi-selection one; any
        // other value leaves the list without an adapter.
        if(choice_multi.equals("0"))
        {
            mCustomizable_Options = new Adapter_CustomizableOptions_Mnd(mCustomizableOptions, mCustomizableOptionsListener);
            mRecyclerList.setAdapter(mCustomizable_Options);
        }
        else if(choice_multi.equals("1"))
        {
            mCustomizable_Options_Multi = new Adapter_CustomizableOptions_MultiSelection_Mnd(mCustomizableOptions, mCustomizableOptionsMultiListener);
            mRecyclerList.setAdapter(mCustomizable_Options_Multi);
        }




        final TextView text_title = (TextView) dialog.findViewById(R.id.dialog_customizable_title);
        button_cancel = (TextView) dialog.findViewById(R.id.dialog_customizable_cancel);
        button_done = (TextView) dialog.findViewById(R.id.dialog_customizable_done);
        text_title.setText(R.string.txt_customize);
        button_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                switch (ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        button_cancel.startAnimation(bounce_scale);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        builder.dismiss();
                        break;
                    }
                }
                return true;
            }
        });

        button_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        button_done.startAnimation(bounce_scale);
                        break;
                    }


                    case MotionEvent.ACTION_UP: {

                        try {
                            // Writes the last choice text into the row at clicked_customizable as
                            // cst_selected and redraws the list; cancel closes without writing,
                            // although choices already tapped stay in ordered_obj_choices.
                            mCustomizableData.get(clicked_customizable).put("cst_selected",ordered_item_lastchoice);
                            mCustomizable_Adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        builder.dismiss();
                        break;
                    }


                }
                return true;
            }
        });

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();


    }

    public static  void calculateTotal(String currency)
    {
        // Resets and resums totalpr from the it_price values, e.g. "4.5" and "3" give 7.5. The
        // price field is emptied whatever currency is passed; setText("") runs the price watcher
        // with empty text, which sets canOrder false and greys the order button until a price is
        // typed again.
        totalpr = 0.0;


        for(int i=0;i<order_array.length();i++)
        {

            try {
                // An entry without a numeric "it_price" counts as 0.
                totalpr+=order_array.getJSONObject(i).optDouble("it_price", 0);
            } catch (JSONException e) {

            }
        }
        if(currency.equals("USD"))
        {
            expandialog_totalprice.setText("");
        }
        else
        {
            expandialog_totalprice.setText("");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener sits on the activity's decor view, which outlives this view; without
        // removal it keeps firing for a destroyed screen.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * onPreExecute shows the loading text on the main thread; doInBackground only queues the
     * Volley request, whose listeners in uploadOrder handle the reply.
     */
    class doUploadingOrder extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            slideorder_orderbtn.setText(R.string.txt_loading);
        }

        @Nullable
        @Override
        protected String doInBackground(String... strings) {

            uploadOrder();


            return null;
        }

        @Override
        protected void onPostExecute(String aString) {
            super.onPostExecute(aString);
        }
    }

}
