/*
 * Shows the item list for one menu category as a page inside Fragment_Stock's pager. onAttach
 * installs the static listener, and onCreateView then hands it to Adapter_StockList, reads the
 * category from the arguments and loads the items into mCurrentItems, the list the adapter
 * displays. Each edit the adapter reports through the listener is merged into
 * Fragment_Stock.stock_array by it_id, which enables and recolours Fragment_Stock's done button.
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
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvirex.insuitbusiness.adapters.Adapter_StockList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_SubStock extends Fragment {

    View view;
    RecyclerView mList;
    /**
     * mCurrentItems is the list the adapter renders; each response refills it in place rather than
     * replacing it.
     */
    ArrayList<JSONObject> mCurrentItems, mUpdatedItems;
    Adapter_StockList mAdapter;

    LayoutInflater mInflater;

    GarviRex_Progress mPrg;
    RelativeLayout mContainer;

    String category;

    public Fragment_SubStock() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.view_menulist, null);

        // Keeps this fragment object across configuration changes, so its fields survive when the
        // activity is recreated.
        setRetainInstance(true);

        // The arguments must carry menu_id and menu_name; if no Bundle was set, getString on null
        // throws here.
        Bundle bundle = getArguments();
        String bundledata = bundle.getString("menu_id");
        category = bundle.getString("menu_name");

        mInflater = inflater;
        mCurrentItems = new ArrayList<>();
        mUpdatedItems = new ArrayList<>();

        mContainer = (RelativeLayout) view.findViewById(R.id.container_menu);

        mList = (RecyclerView) view.findViewById(R.id.menulist_mainlist);

        // mListener is already set here because onAttach runs before onCreateView. The adapter
        // keeps whatever the static field holds at this moment.
        mAdapter = new Adapter_StockList(mCurrentItems, mListener);

        getCategoryListItems(bundledata);

        mList.setLayoutManager(new LinearLayoutManager(GarvirexBusiness.getContext()));
        mList.setAdapter(mAdapter);

        return view;
    }

    /**
     * Fetches the items of menuId and replaces mCurrentItems with the reply's data array. An empty
     * array shows a toast, while a non-empty one stops Fragment_Stock's shared progress indicator.
     * The first page that returns items therefore ends the loading state for the whole screen.
     */
    public void getCategoryListItems(String menuId) {

        String url = String.format(Utils.URL_GET_ITEMS, menuId);
        Log.d("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                try {
                    JSONObject result = new JSONObject(response);

                    JSONArray dataArr = result.optJSONArray("data");
                    mCurrentItems.clear();
                    for (int i = 0; i < dataArr.length(); i++) {
                        mCurrentItems.add(dataArr.optJSONObject(i));
                    }

                    if (mCurrentItems.size() <= 0) {
                        Utils.showToast("cannot connect");
                    } else if (mCurrentItems.size() > 0) {
                        Fragment_Stock.mPrg.stop();
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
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

        VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Creating the listener here guarantees it exists before onCreateView passes it to the
        // adapter.
        EnableListItemListener();

    }

    /**
     * Static, so each page that attaches replaces it for all pages created afterwards.
     */
    static OnListFragmentInteractionListener mListener;

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(JSONObject item);
    }

    /**
     * Merges an edited item into Fragment_Stock.stock_array, keyed by it_id. For example, given
     * [{it_id:"5", stock:"2"}], an item {it_id:"5", stock:"7"} changes that entry's stock to "7"
     * without adding a row, while an item with it_id "6" is appended. Only the first recorded item
     * sets canclick, and every edit turns the done button light red.
     */
    void EnableListItemListener() {

        mListener = new OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(final JSONObject item) {

                if (Fragment_Stock.stock_array.length() <= 0) {
                    Fragment_Stock.stock_array.put(item);
                    Fragment_Stock.canclick = true;
                    Fragment_Stock.done_btn.setBackgroundColor(getActivity().getResources().getColor(R.color.light_red));
                } else {
                    // update the stock of an already listed item, otherwise add the item once
                    boolean found = false;
                    for (int i = 0; i < Fragment_Stock.stock_array.length(); i++) {
                        if (Fragment_Stock.stock_array.optJSONObject(i).optString("it_id").equals(item.optString("it_id"))) {
                            try {
                                // Only the stock value is copied, so the other fields of the
                                // stored entry keep their first recorded values.
                                Fragment_Stock.stock_array.optJSONObject(i).put("stock", item.optString("stock"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        Fragment_Stock.stock_array.put(item);
                    }
                    Fragment_Stock.done_btn.setBackgroundColor(getActivity().getResources().getColor(R.color.light_red));
                }
            }
        };
    }

    /**
     * Queues the same item request as getCategoryListItems from a background thread.
     * doInBackground returns an empty string as soon as the request is queued, and the response
     * listener fills mCurrentItems when the reply arrives.
     */
    private class getDataInBg extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            String url = params[0];
            String resp = "";
            url = String.format(Utils.URL_GET_ITEMS, url);
            Log.d("url", url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println(response);
                    try {
                        JSONObject result = new JSONObject(response);

                        JSONArray dataArr = result.optJSONArray("data");
                        mCurrentItems.clear();
                        for (int i = 0; i < dataArr.length(); i++) {
                            mCurrentItems.add(dataArr.optJSONObject(i));
                        }
                    } catch (Exception e) {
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

            VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
            return resp;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs on the main thread after doInBackground returns.
            mAdapter.notifyDataSetChanged();
        }
    }
}
