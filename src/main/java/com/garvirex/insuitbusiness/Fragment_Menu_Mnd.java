/*
 * Lists the items of one menu for the menu-of-the-day screen, and sends a tapped item into that
 * screen's customize dialog or direct order path, including the item's image URL. The listener is
 * built in onAttach and kept in a static field. onCreateView passes that listener, with a list
 * that starts empty, to Adapter_Listmenu_Mnd and then queues a Volley request. The response fills
 * the list in place and refreshes the adapter. Arguments must supply "menu_id" and "menu_name".
 */
package com.garvirex.insuitbusiness;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvirex.insuitbusiness.adapters.Adapter_Listmenu_Mnd;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Menu_Mnd extends Fragment {

    RelativeLayout mContainer;
    RecyclerView mList,mCustomizable_List;
    ArrayList<JSONObject> mCurrentItems;
    /**
     * Shared by every instance of this class; the most recent onAttach wins, and its getActivity()
     * is the one used on a tap.
     */
    static OnListFragmentInteractionListener mListener;
    View view, view_customizable;
    Adapter_Listmenu_Mnd mAdapter;
    LayoutInflater mInflater;
    TextView mTitle;
    String category;
    HashMap<String, ArrayList> spinner_map = new HashMap<>();
    TextView button_done, button_cancel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.view_menulist,null);
        // Retaining the instance does not skip onCreateView, so each view rebuild makes a new list
        // and repeats the request.
        setRetainInstance(true);
        // A fragment created without arguments gets null here and fails on the following line.
        Bundle bundle = getArguments();
        String bundledata = bundle.getString("menu_id");
        category = bundle.getString("menu_name");
        mInflater = inflater;

        // Owned by this fragment but read by the adapter; it must be changed in place, never
        // reassigned, for updates to reach the RecyclerView.
        mCurrentItems = new ArrayList<>();

        mContainer = (RelativeLayout) view.findViewById(R.id.container_menu);
        mList = (RecyclerView) view.findViewById(R.id.menulist_mainlist);

        mAdapter = new Adapter_Listmenu_Mnd(mCurrentItems, mListener);
        // Volley answers asynchronously, so the adapter and layout manager are in place before any
        // response arrives.
        getCategoryListItems(bundledata);

        mList.setLayoutManager(new LinearLayoutManager(GarvirexBusiness.getContext()));
        mList.setAdapter(mAdapter);


        return view;
    }

    public void getCategoryListItems(String menuId){
        // Formats the endpoint template with the menu id exactly as passed in.
        String url = String.format(Utils.URL_GET_ITEMS,menuId);
        Log.d("url",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        System.out.println(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing or non-array "data" gives null; the length call throws after the
                            // list was cleared, and the adapter is not notified.
                            JSONArray dataArr = jsonObject.optJSONArray("data");

                            // Emptying before the loop replaces rather than appends, so a second
                            // response for the same menu does not double the rows.
                            mCurrentItems.clear();
                            for (int i = 0; i < dataArr.length(); i++) {
                                mCurrentItems.add(dataArr.optJSONObject(i));
                            }
                            mAdapter.notifyDataSetChanged();
                            // On an empty result this stops the progress indicator of
                            // Fragment_MenuOfTheDay.
                            if (mCurrentItems.size() <= 0){
                                Fragment_MenuOfTheDay.mPrg.stop();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        System.out.println("Something went wrong!");
                        // On error nothing else happens: old items stay shown and the progress
                        // indicator keeps running.
                        error.printStackTrace();
                    }
                });


        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onAttach(Context context) {
        // The listener must be set before onCreateView reads it; the lifecycle runs onAttach
        // first.
        super.onAttach(context);
        EnableListItemListener();
    }

    void EnableListItemListener(){
        mListener = new OnListFragmentInteractionListener(){

            @Override
            public void onListFragmentInteraction(JSONObject item, final ImageView preview) {
                // A missing flag reads as an empty string, so only the string "1" leads to the
                // customize dialog; every other value, or none, goes straight to ordering.
                if (item.optString("it_customizable").equals("1")){
                    // Same arguments as the other menu lists plus the item's "img_url", which
                    // becomes an empty string when absent. The preview ImageView is not used.
                    Fragment_MenuOfTheDay.openSimpleDialog(getActivity(), " ",item.optString("it_id"), item.optString("it_desc"), item.optString("it_price"),item.optString("it_name"),
                            item.optString("it_name")+" "+getString(R.string.txt_iscustomizable), getString(R.string.btn_customize), getString(R.string.txt_btnorder), item.optString("img_url"));
                }else{
                    Fragment_MenuOfTheDay.getDatafromHome(getActivity(), "", item.optString("it_name"), item.optString("it_id"), item.optString("it_desc"), item.optString("it_price"), item.optString("it_customizable"), item.optString("img_url"));
                }
            }
        };


    }


    /**
     * The background step only enqueues the request; onPostExecute runs straight after, usually
     * before the response, and this response callback does not notify the adapter itself.
     */
    private class getDataInBg extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings){
            String resp = "";
            final String menuId = strings[0];
            String url = String.format(Utils.URL_GET_ITEMS,menuId);
            Log.d("url",url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                    new Response.Listener<String>(){
                        @Override
                        public void onResponse(String response) {

                            System.out.println(response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray dataArr = jsonObject.optJSONArray("data");

                                mCurrentItems.clear();
                                for (int i = 0; i < dataArr.length(); i++) {
                                    mCurrentItems.add(dataArr.optJSONObject(i));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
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


            VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
            return resp;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Implementations receive the tapped row's JSON and an ImageView.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(JSONObject object, final ImageView preview);
    }



}
