/*
 * Shows orders awaiting delivery as tappable rows, each with its order number, preparation time
 * and a live countdown of the time left. Binding a row queues a remote request for that order, and
 * the reply starts a CountDownTimer owned by the row's ViewHolder, so each holder carries its own
 * timer and the JSON of the row it currently shows. Touches on a row play a bounce animation and
 * report the row to the OnLeftListInteractionListener given at construction. filterList swaps the
 * whole backing list and rebinds every visible row, which cancels and restarts their countdowns.
 */
package com.garvirex.insuitbusiness.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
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
import com.garvirex.insuitbusiness.Fragment_Delivery;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.MyCustomBounceInterpolator;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;
import com.garvirex.insuitbusiness.VolleyRequestQue;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_AcceptDeliveries extends RecyclerView.Adapter<Adapter_AcceptDeliveries.ViewHolder> {

    /**
     * Application context from GarvirexBusiness, not the RecyclerView's context; used for string
     * resources and the inflater service.
     */
    Context mContext;
    Fragment_Delivery.OnLeftListInteractionListener mListener;
    Fragment_Delivery.OnLeftOnSortListener mSoftListener;
    LayoutInflater mInflater;
    public final int VIEW_ITEM = 0, VIEW_FOOTER = 1;
    String translated = "";
    TextView button_done,button_cancel;
    /**
     * Backing rows, one JSON object per order; the list passed in is held by reference, not
     * copied, and filterList replaces it.
     */
    private ArrayList<JSONObject> mValues;
    private ArrayList<JSONObject> mCustomizableData;

    public Adapter_AcceptDeliveries(ArrayList<JSONObject> data, Fragment_Delivery.OnLeftListInteractionListener listener, Fragment_Delivery.OnLeftOnSortListener sortlistener){
        this.mContext = GarvirexBusiness.getContext();
        mValues = data;
        mListener = listener;
        mCustomizableData = new ArrayList<>();
        mSoftListener = sortlistener;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        return position==mValues.size() ? VIEW_FOOTER : super.getItemViewType(position);
    }

    @Override
    public Adapter_AcceptDeliveries.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_preorder_dualtext, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItemIcon.setImageResource(R.drawable.ic_delivery_lines);
        // b_ordernr is both the displayed order number and the key sent in the remaining-time
        // request; optString gives an empty string when it is missing.
        holder.mItemNumber.setText(mValues.get(position).optString("b_ordernr"));
        // With arrival_time 15 this shows the txt_ordertobeprep text, then 15, then the
        // txt_minutes text; the value is shown as sent, with no parsing.
        holder.mItemDetails.setText(mContext.getString(R.string.txt_ordertobeprep) + " " + mValues.get(position).optString("arrival_time") + " " + mContext.getString(R.string.txt_minutes));
        // A recycled holder first stops and clears the countdown of the row it showed before.
        if (holder.mTimer != null)
            holder.mTimer.cancel();
        holder.mItemTimer.setText("");
        // mItem is set before the delayed request is posted, so getTimer can later compare it by
        // reference with item to tell whether the holder was rebound meanwhile.
        final JSONObject item = holder.mItem = mValues.get(position);
        // The remaining-time request is posted 10 ms later on the main looper, for the row JSON
        // bound here, so a list swapped by filterList in between does not shift the lookup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The request result drives this holder's timer only while the holder still shows
                // this row.
                holder.getTimer(item.optString("b_ordernr"), holder.mItemTimer,position,item);
            }
        }, 10);
        // Setting a long-click listener makes the container long-clickable, so the view consumes
        // ACTION_DOWN itself and the later ACTION_UP still reaches the touch listener below, even
        // though that listener returns false.
        holder.view_container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        holder.view_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN and UP are handled; a gesture that ends in ACTION_CANCEL, such as a
                // scroll taken over by the list, plays the bounce but reports no row.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.bounce_preorder);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        holder.view_container.startAnimation(anim);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Reports the row at the position captured when this holder was bound,
                        // together with that position.
                        mListener.onLeftListInteractionListener(mValues.get(position),position);
                        break;
                }
                return false;
            }

        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter; it holds one row's views, the
     * row JSON last bound and the countdown started for that row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final RelativeLayout view_container;
        public ImageView mItemIcon;
        public TextView mItemNumber,mItemDetails,mItemTimer;
        /**
         * Row last bound to this holder; getTimer compares it by reference, not by content.
         */
        public JSONObject mItem;
        LinearLayout mContainer;
        /**
         * Null until the first reply starts a countdown; cancelled on each rebind and replaced in
         * doTimer.
         */
        CountDownTimer mTimer;
        /**
         * True from the first tick until onFinish; doTimer cancels the previous countdown only
         * while this is true.
         */
        boolean isRunning = false;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            view_container = (RelativeLayout) view.findViewById(R.id.item_preorderleft_container);
            mItemDetails = (TextView) view.findViewById(R.id.item_preorderleft_details);
            mItemIcon = (ImageView) view.findViewById(R.id.item_preorderleft_img);
            mItemTimer = (TextView) view.findViewById(R.id.item_preorderleft_timer);
            mItemNumber  = (TextView) view.findViewById(R.id.item_preorderleft_ordernr);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItemNumber.getText() + "'";
        }

        /**
         * Fetches the remaining time for one order number, substituted into the URL format, and
         * starts a countdown only when the reply has "response" equal to "true" and non-empty "m"
         * and "s", and the holder still shows the row it was asked for.
         */
        private void getTimer(String ordernr, final TextView field, final int position, final JSONObject item){
            // The order number is put into the URL format as is, with no URL encoding.
            String url =  String.format(Utils.URL_GET_REMDEL_TIME,ordernr);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            boolean isEmpty = response.equals("");
                            try {
                                if (isEmpty == true && response == null) {

                                } else {
                                    // A reply that is not a JSON object, an empty body included,
                                    // makes this throw; the catch below drops it and no timer
                                    // starts.
                                    JSONObject obj = new JSONObject(response);
                                    // optString yields an empty string for a missing key, so a
                                    // reply without "response" is ignored like any other value but
                                    // "true".
                                    if (obj.optString("response").equals("true")) {
                                        obj.optJSONArray("items");
                                        String min = obj.optString("m");
                                        String second = obj.optString("s");
                                        Log.e("min",min);
                                        Log.e("sec",second);
                                        // For example m "2" and s "5" pass; an empty m or s leaves
                                        // the timer text blank as cleared in onBindViewHolder.
                                        if(!min.equals("") && !second.equals("") && mItem == item){
                                            doTimer(min,second,field,position,item);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request is only logged; the timer text stays empty and no
                            // retry is made.
                            error.printStackTrace();
                        }
                    }
            );
            // Volley delivers onResponse on the main thread, so the listener may set the TextView
            // and start the CountDownTimer directly.
            VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
        }

        /**
         * Starts a countdown on field_timer, replacing any running one; minutes and seconds must
         * be decimal integer strings, or Integer.parseInt throws NumberFormatException.
         */
        private void doTimer(String minutes,String seconds,final TextView field_timer,int position, JSONObject item){
            // minutes and seconds are turned into milliseconds by appending "000"
            final int fmin = Integer.parseInt(minutes) * 60;
            final int fsec = Integer.parseInt(seconds+"000");
            final int filtered_time = Integer.parseInt(String.valueOf(fmin)+"000");
            // Example: m "2" and s "5" give fmin 120, filtered_time 120000, fsec 5000 and
            // result_time 125000 ms.
            final int result_time = filtered_time + fsec;
            if(isRunning == true){
                mTimer.cancel();
            }
            // Ticks every 1000 ms; the minutes come from toMinutes and the seconds are the
            // remainder below a full minute, so 65000 ms left prints "01 : 05".
            mTimer = new CountDownTimer(result_time, 1000) {
                public void onTick(long millisUntilFinished) {
                    isRunning = true;
                    field_timer.setText("" + String.format("%02d : %02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }
                // The last tick's text stays in the field when the countdown ends; only isRunning
                // is reset.
                public void onFinish() {
                    isRunning = false;
                }
            };
            mTimer.start();
        }

    }

    /**
     * Replaces the list by reference and calls notifyDataSetChanged, so every visible row is
     * rebound and its countdown cancelled and fetched again.
     */
    public void filterList(ArrayList<JSONObject> filterdData)
    {
        mValues = filterdData;
        notifyDataSetChanged();
    }

}
