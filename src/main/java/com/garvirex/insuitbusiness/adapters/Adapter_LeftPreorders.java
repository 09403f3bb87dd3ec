/*
 * Lists preorders as rows showing the order type, order number, preparation details and a live
 * countdown. Binding a row cancels the holder's previous countdown and asks the server for that
 * order's remaining minutes and seconds. If the holder still shows the same object when the answer
 * arrives, a CountDownTimer owned by the holder rewrites the timer text every second. Pressing a
 * row plays a bounce animation, and releasing it passes the row's object and position to the
 * interaction listener. filterList swaps in another list and redraws every row.
 */
package com.garvirex.insuitbusiness.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvirex.insuitbusiness.Fragment_Preorders;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.MyCustomBounceInterpolator;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;
import com.garvirex.insuitbusiness.VolleyRequestQue;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that can display a {@link JSONObject} and makes a call to the
 * specified {@link Fragment_Preorders.OnLeftListInteractionListener}.
 */
public class Adapter_LeftPreorders extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final int VIEW_ITEM = 0;
    public final int VIEW_CATEGORY = 1;
    public final int VIEW_FOOTER = 2;
    Context mContext = GarvirexBusiness.getContext();
    Fragment_Preorders.OnLeftListInteractionListener mListener;
    Fragment_Preorders.OnLeftOnSortListener mAcceptListener , mSoftListener;
    TextView button_cancel, button_done;
    LayoutInflater mInflater;
    String translated = "";
    /**
     * mValues is replaced by filterList, so it may point to a different list from the one given to
     * the constructor.
     */
    private ArrayList<JSONObject> mValues, mCustomizableData;

    public Adapter_LeftPreorders(ArrayList<JSONObject> data, Fragment_Preorders.OnLeftListInteractionListener listener, Fragment_Preorders.OnLeftOnSortListener sortlistener) {
        mValues = data;
        mListener = listener;
        mCustomizableData = new ArrayList<>();
        mSoftListener = sortlistener;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getItemViewType(int position) {
        // Every position reports VIEW_ITEM, so onCreateViewHolder builds an ItemHolder for each
        // row, and the cast in onBindViewHolder relies on that.
        return VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_CATEGORY) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category, parent, false);
            holder = new CategoryHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_preorder_dualtext, parent, false);
            holder = new ItemHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mHolder, final int position) {
        final ItemHolder holder = (ItemHolder) mHolder;
        String type;

        // Each bind sends a network request for the remaining time, so scrolling a row back into
        // view fetches the time again and restarts its countdown. A recycled holder first stops and
        // clears the countdown of the order it showed before.
        if (holder.mTimer != null)
            holder.mTimer.cancel();
        holder.mItemTimer.setText("");
        // mItem must be set before getTimer is called, because the response compares it with the
        // requested object to drop answers meant for an order this holder no longer shows.
        holder.mItem = mValues.get(position);
        holder.getTimer(mValues.get(position).optString("b_ordernr"),holder.mItemTimer, position, mValues.get(position));

        // The "0" value gets the take-away label and icon. Any other value, including a missing
        // key read as "", gets the table label and icon.
        if (mValues.get(position).optString("inPlace").equals("0")) {
            type = mContext.getString(R.string.txt_takeawaypreorder);
            holder.mItemIcon.setImageResource(R.drawable.ic_takeaway_black);
        } else {
            type = mContext.getString(R.string.txt_tablepreorder);
            holder.mItemIcon.setImageResource(R.drawable.ic_tableblack);
        }
        holder.mItemNumber.setText(type + " - " + mValues.get(position).optString("b_ordernr"));
        // With people "3" the details read "<prep text> 15 <minutes>-3 <persons>". With "1" or an
        // empty value the persons part is left out. A non-numeric value makes parseInt throw
        // NumberFormatException.
        if (!mValues.get(position).optString("people").equals("")) {
            if (Integer.parseInt(mValues.get(position).optString("people")) > 1)
                holder.mItemDetails.setText(mContext.getString(R.string.txt_ordertobeprep) + " " + mValues.get(position).optString("arrival_time") + " " + mContext.getString(R.string.txt_minutes) + "-" + mValues.get(position).optString("people") + " " + mContext.getString(R.string.txt_persons));
            else
                holder.mItemDetails.setText(mContext.getString(R.string.txt_ordertobeprep) + " " + mValues.get(position).optString("arrival_time") + " " + mContext.getString(R.string.txt_minutes));
        } else
            holder.mItemDetails.setText(mContext.getString(R.string.txt_ordertobeprep) + " " + mValues.get(position).optString("arrival_time") + " " + mContext.getString(R.string.txt_minutes));

        holder.view_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event. DOWN only animates, and UP calls the
                // listener with the position captured at bind time. Other actions, including
                // CANCEL, do nothing.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        Animation anim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.bounce_preorder);
                        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                        anim.setInterpolator(interpolator);
                        holder.view_container.startAnimation(anim);
                        break;

                    case MotionEvent.ACTION_UP:
                        mListener.onLeftListInteractionListener(mValues.get(position), position);
                        break;
                }
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Formats the preorder URL with "1", the order number and the user id, then queues a GET. The
     * response is printed and parsed, and errors are printed.
     */
    private void confirmBill(String ordernr, JSONObject item, String userid) {
        String url = String.format(Utils.URL_SEND_PREORDER, "1", ordernr, userid);
        Log.d("sendRegister", url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);

                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optString("success").equals("1")) {

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //This code is executed if there is an error.
                        error.printStackTrace();
                    }
                }
        );
        VolleyRequestQue.getInstance(mContext).addToRequestQueue(stringRequest);
    }

    /**
     * Swaps the list reference and redraws every row. Each visible row then rebinds and fetches
     * its remaining time again.
     */
    public void filterList(ArrayList<JSONObject> filterdData) {
        mValues = filterdData;
        notifyDataSetChanged();
    }

    /**
     * Keeps a row's views and its own countdown. mTimer and isRunning belong to the holder, so
     * they go with it when the RecyclerView reuses it for another order.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final RelativeLayout view_container;
        public TextView mItemTimer;
        public TextView mItemDetails, mItemNumber;
        CountDownTimer mTimer;
        LinearLayout mContainer;
        boolean isRunning = false;
        private ImageView mItemIcon;
        public JSONObject mItem;

        public ItemHolder(View view) {
            super(view);
            mView = view;
            view_container = (RelativeLayout) view.findViewById(R.id.item_preorderleft_container);
            mItemDetails = (TextView) view.findViewById(R.id.item_preorderleft_details);
            mItemIcon = (ImageView) view.findViewById(R.id.item_preorderleft_img);
            mItemTimer = (TextView) view.findViewById(R.id.item_preorderleft_timer);
            mItemNumber = (TextView) view.findViewById(R.id.item_preorderleft_ordernr);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItemNumber.getText() + "'";
        }

        /**
         * The countdown only starts once the server returns "response" as "true" with non-empty
         * "m" and "s", and while the holder still shows the order it was asked for. JSON parse
         * errors are silently dropped.
         */
        private void getTimer(String ordernr, final TextView field, final int position, final JSONObject item) {
            // The order number is formatted into the remaining-time URL, and the request goes on
            // the shared Volley queue. Volley delivers the response later on the main thread,
            // possibly after this holder has been rebound.
            String url = String.format(Utils.URL_GET_REMAINING_TIME, ordernr);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if (!response.equals("") || response != null) {
                        try {
                            JSONObject result = new JSONObject(response);
                            if (result.optString("response").equals("true")) {
                                JSONArray items = result.optJSONArray("items");
                                String m = result.optString("m");
                                String s = result.optString("s");
                                Log.e("min", m);
                                Log.e("sec", s);
                                if (!m.equals("") && !s.equals("") && mItem == item)
                                    doTimer(m, s, field, position, item);
                            }

                        } catch (JSONException e) {

                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    error.printStackTrace();
                }
            });
            VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
        }

        private void doTimer(String minutes, String seconds, final TextView field_timer, final int position, JSONObject item) {
            // Worked example with minutes "2" and seconds "30": fmin is 120, and fsec is "30000",
            // so 30000. filtered_time parses "120000", so result_time is 150000 ms.
            int fmin = Integer.parseInt(minutes) * 60;
            // Appending "000" to the seconds string multiplies it by 1000, so a non-numeric or
            // too long value throws NumberFormatException.
            int fsec = Integer.parseInt(seconds + "000");
            int filtered_time = Integer.parseInt(String.valueOf(fmin) + "000");
            int result_time = filtered_time + fsec;
            // isRunning only turns true at the first tick. Cancelling here stops a timer that is
            // already ticking on this holder before a new one replaces it.
            if (isRunning)
                mTimer.cancel();
            // Counts down result_time milliseconds and ticks once per second.
            mTimer = new CountDownTimer(result_time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    isRunning = true;
                    // With 150000 ms left, minutes is 2 and seconds is 150 - 120 = 30, giving "02
                    // : 30".
                    field_timer.setText("" + String.format("%02d : %02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                @Override
                public void onFinish() {
                    // Clearing the flag means the next doTimer does not cancel a timer that has
                    // already finished.
                    isRunning = false;
                    field_timer.setText("00 : 00");
                }
            };
            mTimer.start();
        }
    }

    /**
     * Holder for the item_category layout and its single text view.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {
        final TextView category;

        public CategoryHolder(View itemView) {
            super(itemView);
            category = (TextView) itemView.findViewById(R.id.itca_categorytxt);
        }
    }


}
