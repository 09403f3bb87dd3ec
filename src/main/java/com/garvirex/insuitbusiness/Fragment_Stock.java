/*
 * Shows a stock-editing screen: it loads the company's menu categories into a tabbed ViewPager,
 * collects the stock changes that the category pages write into the shared static stock_array, and
 * posts them to the server once the user confirms. onCreateView wires the views, starts the
 * progress indicator and requests the categories. getCategoryItems then fills mPagedata, the list
 * the pager adapter was built over. Fragment_SubStock works through the static fields: it stops
 * mPrg when its items load, adds entries to stock_array, and sets canclick and done_btn's colour.
 * Done opens a confirmation dialog whose update button calls sendStock, and a "1" response closes
 * this fragment.
 */
package com.garvirex.insuitbusiness;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Stock extends Fragment {
    ImageView btn_back, bg_helper, act_bghelper;

    /**
     * Pending stock edits shared with Fragment_SubStock, holding one entry per it_id; filled by
     * the pages' listener and sent as a whole by sendStock.
     */
    public static JSONArray stock_array;

    TabLayout mPagerTabs;
    ViewPager mPager;

    ArrayList<JSONObject> mPagedata;
    StockFragAdapter mAdapter;

    View view;
    RecyclerView mList;
    ArrayList<JSONObject> mCurrentItems;

    LayoutInflater mInflater;

    /**
     * Static so Fragment_SubStock can recolour it when it records an edit.
     */
    public static TextView done_btn;

    /**
     * Started in onCreateView and stopped from Fragment_SubStock once a page's item list comes
     * back non-empty.
     */
    public static GarviRex_Progress mPrg;
    RelativeLayout mContainer;

    String category;
    /**
     * Gates the done button: it is false until Fragment_SubStock records the first edit, false
     * while sendStock's request is pending, and set true again when sendStock fails. Each new view
     * starts it false, as it starts stock_array empty.
     */
    static boolean canclick = false;

    static OnListFragmentInteractionListener mListener;

    public Fragment_Stock() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_stock, null);
        MainActivity.UI_STATE = Utils.VAR_STATE_MAIN_FRAG;


        mInflater = inflater;
        mPagedata = new ArrayList<>();
        // Replaced with an empty array each time the view is created, so edits from an earlier
        // visit are not sent again.
        stock_array = new JSONArray();
        canclick = false;

        btn_back = (ImageView) view.findViewById(R.id.stock_backbtn);

        mPager = (ViewPager) view.findViewById(R.id.stock_mainpager);
        mPagerTabs = (TabLayout) view.findViewById(R.id.stock_pagertabs);

        done_btn = (TextView) view.findViewById(R.id.stock_donebtn);
        bg_helper = (ImageView) view.findViewById(R.id.stock_bghelper);
        act_bghelper = (ImageView) view.findViewById(R.id.stock_actbghelper);

        // The empty click listeners make these overlay images clickable, so they consume taps
        // instead of passing them to the views underneath.
        act_bghelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        bg_helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mPrg = (GarviRex_Progress) view.findViewById(R.id.stock_mainPrg);
        mPrg.start();

        // The adapter keeps this same mPagedata list, so getCategoryItems only has to refill it
        // and call notifyDataSetChanged.
        mAdapter = new StockFragAdapter(getChildFragmentManager(), getActivity(), mPagedata);
        mPager.setAdapter(mAdapter);
        // Keeps up to 10 pages on each side of the current one alive, so pages are not destroyed
        // and reloaded while swiping.
        mPager.setOffscreenPageLimit(10);
        btn_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The button bounces on press and leaves the screen on release; returning true
                // consumes ACTION_DOWN, which is what lets ACTION_UP reach this listener.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Set a scale animtion when you click this icon
                        final Animation animScale = AnimationUtils.loadAnimation(getContext(), R.anim.button_bounce);
                        animScale.setInterpolator(new MyCustomBounceInterpolator());
                        btn_back.startAnimation(animScale);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                    }
                }
                return true;
            }
        });

        mPagerTabs.setupWithViewPager(mPager);
        // mPagedata is still empty at this point, so this loop adds no tabs; the tabs come from
        // setupWithViewPager once the adapter has pages.
        for (int i = 0; i < mPagedata.size(); i++) {
            mPagerTabs.addTab(mPagerTabs.newTab().setText(""), i);
        }


        getCategoryItems();
        doOnClick();

        return view;
    }

    /**
     * Posts every pending edit in one request: stock_array is wrapped as {"data": [...]} and sent
     * as the form field stock_array. A JSON reply whose response field is "1" closes the screen.
     * Any other value shows a toast and keeps the edits; it and a network error or timeout
     * re-enable the done button.
     */
    private void sendStock() {

        final JSONObject final_order = new JSONObject();
        try {
            final_order.put("data", stock_array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String company_id = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_ID);
        // A fixed id fills the first placeholder of URL_SEND_STOCK, and the stored company id
        // fills the second.
        String garvirexId = "1";
        String url = String.format(Utils.URL_SEND_STOCK, garvirexId, company_id);
        Log.d("url", url);
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("url", response);
                try {
                    JSONObject res = new JSONObject(response);
                    String value = res.optString("response");
                    if (value.equals("1")) {
                        // A screen the user has already left has nothing to close.
                        if (isAdded()) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    } else {
                        Utils.showToast("Cannot connect");
                        canclick = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                canclick = true;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("stock_array", final_order.toString());
                return params;
            }
        };
        // setting the timeout manually, without retries
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(jsonRequest);
    }

    /**
     * Both branches check canclick, so before the first recorded edit the done button neither
     * animates nor opens the dialog.
     */
    public void doOnClick() {


        done_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        if (canclick) {
                            // Set a scale animtion when you click this icon
                            final Animation animScale = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce_large);
                            animScale.setInterpolator(new MyCustomBounceInterpolator());
                            done_btn.startAnimation(animScale);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {

                        if (canclick) {
                            openSimpleDialog(getActivity(), "Update Stock", "Your stock will be updated with your new changes, do you want to continue ?", "cancel changes", "update stock");
                        }
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Builds a borderless custom dialog from util_alertdialog_simple. Its cancel button discards
     * the edits by closing this screen, and its done button sends them.
     */
    private void openSimpleDialog(Context context, String txt_title, String txt_message, String txt_cancelbtn, String txt_donebtn) {

        final Dialog builder = new Dialog(context);

        View dialog = mInflater.inflate(R.layout.util_alertdialog_simple, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);

        TextView title = (TextView) dialog.findViewById(R.id.simpledialog_title);
        TextView messageview = (TextView) dialog.findViewById(R.id.simpledialog_message);
        final TextView btn_cancel = (TextView) dialog.findViewById(R.id.simpledialog_cancel);
        final TextView btn_done = (TextView) dialog.findViewById(R.id.simpledialog_donebtn);

        title.setText(txt_title);
        messageview.setText(txt_message);
        btn_cancel.setText(txt_cancelbtn);
        btn_done.setText(txt_donebtn);

        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Set a scale animtion when you click this icon
                        final Animation animScale = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        animScale.setInterpolator(new MyCustomBounceInterpolator());
                        btn_cancel.startAnimation(animScale);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        builder.dismiss();
                        // Leaving the screen drops the pending edits, because stock_array is reset
                        // the next time the view is created.
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                    }
                }
                return true;
            }
        });

        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Set a scale animtion when you click this icon
                        final Animation animScale = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        animScale.setInterpolator(new MyCustomBounceInterpolator());
                        btn_done.startAnimation(animScale);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // The request runs asynchronously, so the dialog closes before the server
                        // answers; the screen itself closes only on a successful response. Done
                        // stays off until the answer, so the edits are not sent twice.
                        canclick = false;
                        sendStock();
                        builder.dismiss();
                        break;
                    }
                }
                return true;
            }
        });
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        builder.show();
    }

    /**
     * Requests the company's menu categories and saves cp_currency in preferences. It then clears
     * mPagedata and refills it with the entries of the reply's data array. If data is missing,
     * optJSONArray gives null, and the exception from length() is caught and printed before the
     * adapter is notified. A network error shows the connection-problem toast.
     */
    public void getCategoryItems() {

        String company_id = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_ID);
        String url = String.format(Utils.URL_GET_MENU, company_id);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                try {
                    JSONObject result = new JSONObject(response);
                    JSONArray dataArr = result.optJSONArray("data");

                    // save a company currency
                    Utils.storeStringData(getActivity(), Utils.VAR_COMPANY_CURRENCY, result.optString("cp_currency"));

                    mPagedata.clear();
                    for (int i = 0; i < dataArr.length(); i++) {
                        JSONObject data = dataArr.optJSONObject(i);
                        mPagedata.add(data);
                    }

                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Utils.showToast(getString(R.string.alert_connectionprb));
                error.printStackTrace();
            }
        });

        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Callback type for mListener, taking the chosen item together with its image view.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(JSONObject item, ImageView image_view);
    }
}
