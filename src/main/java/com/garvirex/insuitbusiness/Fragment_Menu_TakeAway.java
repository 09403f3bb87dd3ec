/*
 * Displays one menu's items for the take-away screen and hands a tapped item to Fragment_TakeAway,
 * either as a customize dialog or as a direct order. onAttach creates the click listener in a
 * static field. onCreateView gives it and an initially empty list to Adapter_Listmenu_TakeAway,
 * then queues a Volley GET whose callback refills that list and refreshes the adapter. The
 * fragment must be created with "menu_id" and "menu_name" arguments.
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
import com.garvirex.insuitbusiness.adapters.Adapter_Listmenu_TakeAway;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Menu_TakeAway extends Fragment {

    RelativeLayout mContainer;
    RecyclerView mList,mCustomizable_List;
    ArrayList<JSONObject> mCurrentItems;
    /**
     * One static slot for the whole class: each attach overwrites it, and the adapter built in
     * onCreateView keeps the value present then.
     */
    static OnListFragmentInteractionListener mListener;
    View view, view_customizable;
    Adapter_Listmenu_TakeAway mAdapter;
    LayoutInflater mInflater;
    TextView mTitle;
    String category;
    HashMap<String, ArrayList> spinner_map = new HashMap<>();
    TextView button_done, button_cancel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.view_menulist,null);
        // The retained instance still gets onCreateView after a configuration change, which
        // re-creates the list and fetches again.
        setRetainInstance(true);
        // Null when no arguments were given, which breaks the next line.
        Bundle bundle = getArguments();
        String bundledata = bundle.getString("menu_id");
        category = bundle.getString("menu_name");
        mInflater = inflater;

        // Passed by reference to the adapter, so filling it and calling notifyDataSetChanged
        // updates the visible list.
        mCurrentItems = new ArrayList<>();

        mContainer = (RelativeLayout) view.findViewById(R.id.container_menu);
        mList = (RecyclerView) view.findViewById(R.id.menulist_mainlist);

        mAdapter = new Adapter_Listmenu_TakeAway(mCurrentItems, mListener);
        // The fetch completes later on Volley's callback, so ordering it before setAdapter is
        // harmless.
        getCategoryListItems(bundledata);

        mList.setLayoutManager(new LinearLayoutManager(GarvirexBusiness.getContext()));
        mList.setAdapter(mAdapter);


        return view;
    }

    public void getCategoryListItems(String menuId){
        // The menu id is substituted into the URL template without encoding.
        String url = String.format(Utils.URL_GET_ITEMS,menuId);
        Log.d("url",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        System.out.println(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // No usable "data" array gives null, so length throws after the
                            // list was cleared, and the adapter is not notified.
                            JSONArray dataArr = jsonObject.optJSONArray("data");

                            // Replacing the contents rather than appending means a repeated
                            // response for the same menu does not add rows twice.
                            mCurrentItems.clear();
                            for (int i = 0; i < dataArr.length(); i++) {
                                mCurrentItems.add(dataArr.optJSONObject(i));
                            }
                            // Runs only when every element was read, so the adapter sees the full
                            // new list at once.
                            mAdapter.notifyDataSetChanged();
                            // Empty results stop this screen's progress indicator.
                            if (mCurrentItems.size() <= 0){
                                Fragment_TakeAway.mPrg.stop();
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
                        // A failed request is just logged; the previous rows stay and the progress
                        // indicator is not stopped.
                        error.printStackTrace();
                    }
                });


        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onAttach(Context context) {
        // Must precede onCreateView so the adapter is not given a null listener; fragment
        // lifecycle guarantees that order.
        super.onAttach(context);
        EnableListItemListener();
    }

    void EnableListItemListener(){
        mListener = new OnListFragmentInteractionListener(){

            @Override
            public void onListFragmentInteraction(JSONObject item, final ImageView preview) {
                // The flag must be the string "1" to open the dialog; a missing key becomes "" and
                // orders directly. The preview ImageView is unused here.
                if (item.optString("it_customizable").equals("1")){
                    Fragment_TakeAway.openSimpleDialog(getActivity(), " ",item.optString("it_id"), item.optString("it_desc"), item.optString("it_price"),item.optString("it_name"),
                            item.optString("it_name")+" "+getString( R.string.txt_iscustomizable),getString(R.string.btn_customize),getString(R.string.txt_btnorder));
                }else{
                    // The customizable value passed here is whatever the item held other than "1",
                    // possibly an empty string.
                    Fragment_TakeAway.getDatafromHome(getActivity(), "" , item.optString("it_name"),item.optString("it_id"),item.optString("it_desc"), item.optString("it_price"),item.optString("it_customizable"));
                }
            }
        };


    }


    /**
     * Queues the same request from doInBackground and returns "" immediately; onPostExecute
     * therefore notifies the adapter before the response, and this callback fills the list without
     * a later notify.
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
     * Implementations receive the tapped item's JSON and an ImageView.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(JSONObject object, final ImageView preview);
    }



}
