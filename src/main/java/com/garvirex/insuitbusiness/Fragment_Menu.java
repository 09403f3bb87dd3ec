/*
 * Shows one menu category as a scrolling list of items fetched from the server, and sends a tapped
 * item either to a customize dialog or straight to ordering, both in Fragment_Manual. onAttach
 * stores the click listener in a static field. onCreateView then gives that listener and an empty
 * list to Adapter_Listmenu and starts a Volley GET. The GET's callback refills that same list in
 * place and notifies the adapter. The arguments bundle must hold "menu_id" and "menu_name" before
 * the view is built.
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
import com.garvirex.insuitbusiness.adapters.Adapter_Listmenu;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Menu extends Fragment {

    RelativeLayout mContainer;
    RecyclerView mList,mCustomizable_List;
    ArrayList<JSONObject> mCurrentItems;
    /**
     * Static, so all instances of this class share one listener; each onAttach replaces it, and an
     * adapter captures whichever listener is current when it is built.
     */
    static OnListFragmentInteractionListener mListener;
    View view, view_customizable;
    Adapter_Listmenu mAdapter;
    LayoutInflater mInflater;
    TextView mTitle;
    String category;
    HashMap<String, ArrayList> spinner_map = new HashMap<>();
    TextView button_done, button_cancel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.view_menulist,null);
        // The instance is kept across configuration changes, but onCreateView still reruns, so the
        // list is recreated and the items are fetched again.
        setRetainInstance(true);
        // With no arguments set this is null and the next line throws.
        Bundle bundle = getArguments();
        String bundledata = bundle.getString("menu_id");
        category = bundle.getString("menu_name");
        mInflater = inflater;

        // The adapter holds this same list object; the response callback mutates it rather than
        // replacing it, so notifyDataSetChanged is enough to show new rows.
        mCurrentItems = new ArrayList<>();

        mContainer = (RelativeLayout) view.findViewById(R.id.container_menu);
        mList = (RecyclerView) view.findViewById(R.id.menulist_mainlist);

        mAdapter = new Adapter_Listmenu(mCurrentItems, mListener);
        // The request is only queued here; its response arrives later, so attaching the adapter
        // afterwards is fine.
        getCategoryListItems(bundledata);

        mList.setLayoutManager(new LinearLayoutManager(GarvirexBusiness.getContext()));
        mList.setAdapter(mAdapter);


        return view;
    }

    public void getCategoryListItems(String menuId){
        // Utils.URL_GET_ITEMS is a format template, and the menu id is inserted as given.
        String url = String.format(Utils.URL_GET_ITEMS,menuId);
        Log.d("url",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        System.out.println(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray dataArr = jsonObject.optJSONArray("data");

                            // Clearing first keeps a repeated response from duplicating rows. If
                            // "data" is missing, optJSONArray returns null and the length call
                            // throws into the catch, leaving the list empty and the adapter not
                            // notified.
                            mCurrentItems.clear();
                            for (int i = 0; i < dataArr.length(); i++) {
                                mCurrentItems.add(dataArr.optJSONObject(i));
                            }
                            mAdapter.notifyDataSetChanged();
                            // Only an empty result stops Fragment_Manual's progress indicator; a
                            // non-empty one leaves it alone here.
                            if (mCurrentItems.size() <= 0){
                                Fragment_Manual.mPrg.stop();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Failures are only logged; the list keeps its old contents and the
                        // indicator is not stopped.
                        System.out.println("Something went wrong!");
                        error.printStackTrace();
                    }
                });


        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EnableListItemListener();
    }

    void EnableListItemListener(){
        mListener = new OnListFragmentInteractionListener(){

            @Override
            public void onListFragmentInteraction(JSONObject item, final ImageView preview) {
                // optString gives an empty string for a missing key, so only an explicit "1" opens
                // the customize dialog; any other value orders directly. The preview view is not
                // used.
                if (item.optString("it_customizable").equals("1")){
                    Fragment_Manual.openSimpleDialog(getActivity()," ",item.optString("it_id"), item.optString("it_desc"), item.optString("it_price"),item.optString("it_name"),
                            item.optString("it_name")+" "+getString( R.string.txt_iscustomizable),getString(R.string.btn_customize),getString(R.string.txt_btnorder));
                }else{
                    Fragment_Manual.getDatafromHome(getActivity(), "" , item.optString("it_name"),item.optString("it_id"),item.optString("it_desc"), item.optString("it_price"),item.optString("it_customizable"));
                }
            }
        };


    }


    /**
     * doInBackground only queues the request and returns "" at once, so onPostExecute notifies the
     * adapter after queuing, not after the response; this callback refills the list without
     * notifying.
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
     * Implementations receive the tapped item's JSON object together with an ImageView.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(JSONObject object, final ImageView preview);
    }



}
