/*
 * Shows pending and accepted preorders as rows built from JSON objects in a list the caller owns,
 * which filterList can replace. Every row uses one layout. Binding picks the order label from
 * inPlace and the status texts from b_seen, and a release on a pending or accepted row goes to the
 * accepted-listener with a flag telling which of the two it was. Each row holder can also fetch an
 * order's remaining time from the server and run its own countdown in a text view. When that
 * countdown ends it passes the row to the sort-listener unless the row is marked finished.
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

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_LeftPreorders_Top extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final public int VIEW_ITEM = 0;
    public final int VIEW_CATEGORY = 1;
    public final int VIEW_FOOTER = 2;

    /**
     * The caller's list itself, not a copy. Touch listeners and timers index into whichever list
     * this field holds when they run, not the one present at bind time.
     */
    private ArrayList<JSONObject> mValues;
    Fragment_Preorders.OnLeftListInteractionListener mListener;
    Fragment_Preorders.OnLeftOnSortListener mSoftListener;
    Fragment_Preorders.OnLeftAcceptedListener mAcceptedListener;
    LayoutInflater mInflater;
    Context mContext;

    String translated = "";
    private ArrayList<JSONObject> mCustomizableData;

    TextView button_done;
    TextView button_cancel;

    /**
     * Always VIEW_ITEM, so every row is created as an ItemHolder from the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }

    public Adapter_LeftPreorders_Top(ArrayList<JSONObject> data, Fragment_Preorders.OnLeftListInteractionListener listener, Fragment_Preorders.OnLeftOnSortListener sortlistener, Fragment_Preorders.OnLeftAcceptedListener acclistener) {
        // The context comes from GarvirexBusiness.getContext() rather than from a constructor
        // argument, and binding uses it for strings and dimensions.
        mContext = GarvirexBusiness.getContext();
        mValues = data;
        mListener = listener;
        mCustomizableData = new ArrayList<>();
        mSoftListener = sortlistener;
        mAcceptedListener = acclistener;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's own params apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_preorder_dualtext, parent, false);
        holder = new ItemHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder mHolder, final int position) {
            final ItemHolder holder;
            String type;

            holder = (ItemHolder) mHolder;
            // optString returns "" for a missing key, so only an explicit "0" gives the takeaway
            // label; any other value, a missing one included, gives the table label.
            if(mValues.get(position).optString("inPlace").equals("0")) {
                type = mContext.getString(R.string.txt_takeawaypreorder);
            } else {
                type = mContext.getString(R.string.txt_tablepreorder);
            }

            holder.mItemIcon.setImageResource(R.drawable.bg_order_pending);
            // The same 20dp dimension goes on all four sides; getDimension returns pixels as a
            // float, which the int cast truncates.
            holder.mItemIcon.setPadding( (int)mContext.getResources().getDimension(R.dimen.dimen_20dp), (int)mContext.getResources().getDimension(R.dimen.dimen_20dp), (int)mContext.getResources().getDimension(R.dimen.dimen_20dp), (int)mContext.getResources().getDimension(R.dimen.dimen_20dp) );
            // Label and order number joined by " - ", e.g. the table-preorder text followed by " -
            // 1042".
            holder.mItemNumber.setText( type + " - " + mValues.get(position).optString("b_ordernr") );

            // For "3" the row shows the pending texts and reports a release with false; for "2" it
            // shows the accepted texts and reports true. Other values set neither the texts nor a
            // listener here, so a recycled holder keeps whatever its last bind set.
            if (mValues.get(position).optString("b_seen").equals("3")){
                holder.mItemTimer.setText(R.string.txt_pending);
                holder.mItemDetails.setText(R.string.txt_waitinguserconf);

                // Returning true consumes every event, so the view keeps receiving the gesture
                // through ACTION_UP. DOWN plays the bounce and UP reports the row.
                holder.view_container.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent ev) {
                        switch (ev.getAction()) {
                            case MotionEvent.ACTION_DOWN:

                                Animation animationPM = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.bounce_preorder);

                                // Use custom animation interpolator to achieve the bounce effect
                                MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                                animationPM.setInterpolator(interpolator);

                                holder.view_container.startAnimation(animationPM);

                                break;

                            case MotionEvent.ACTION_UP:

                                // position is the value captured when this bind ran, looked up in
                                // whatever list mValues holds at the moment of release.
                                mAcceptedListener.onLeftAccept(mValues.get(position), position, false);

                                break;
                        }
                        return true;
                    }
                });
            } else if (mValues.get(position).optString("b_seen").equals("2")){
                holder.mItemTimer.setText(R.string.txt_accepted);
                holder.mItemDetails.setText(R.string.txt_taptostart);

                holder.view_container.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent ev) {
                        switch (ev.getAction()) {
                            case MotionEvent.ACTION_DOWN:

                                Animation animationPM = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.bounce_preorder);

                                // Use custom animation interpolator to achieve the bounce effect
                                MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                                animationPM.setInterpolator(interpolator);

                                holder.view_container.startAnimation(animationPM);

                                break;

                            case MotionEvent.ACTION_UP:

                                // Same gesture handling as the pending case, but the third
                                // argument is true.
                                mAcceptedListener.onLeftAccept(mValues.get(position), position, true);

                                break;
                        }
                        return true;
                    }
                });
            }

            // Returns false, so a long press is not reported as handled.
            holder.view_container.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }

    @Override

    public int getItemCount() {
            // One row per element, with no header or footer rows.
            return mValues.size();
        }

    /**
     * Replaces the list by reference and redraws every row; the previous list is no longer read.
     */
    public void filterList(ArrayList<JSONObject> filterdData) {
        mValues = filterdData;
        notifyDataSetChanged();
    }

    /**
     * Besides its views, each holder owns one CountDownTimer. The countdown writes to the TextView
     * it was started with, even if the holder is later rebound to another order.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public ImageView mItemIcon;
        public final RelativeLayout view_container;
        public TextView mItemDetails;
        public TextView mItemTimer;
        public TextView mItemNumber;

        LinearLayout mContainer;
        public JSONObject mItem;

        CountDownTimer mTimer;
        /**
         * Set on every tick and cleared in onFinish. doTimer reads it to cancel a running
         * countdown before starting a new one.
         */
        boolean isRunning = false;

        public ItemHolder(View view) {
            super(view);
            mView = view;

            view_container = (RelativeLayout) view.findViewById(R.id.item_preorderleft_container);

            mItemIcon = (ImageView) view.findViewById(R.id.item_preorderleft_img);
            mItemDetails = (TextView) view.findViewById(R.id.item_preorderleft_details);
            mItemTimer = (TextView) view.findViewById(R.id.item_preorderleft_timer);
            mItemNumber = (TextView) view.findViewById(R.id.item_preorderleft_ordernr);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItemNumber.getText() + "'";
        }

        /**
         * The order number fills the URL template and Volley runs the GET, delivering onResponse
         * on the main thread. A reply whose response field is "true" and whose m and s strings are
         * both non-empty starts doTimer. Any other reply leaves the field unchanged.
         */
        private void getTimer(String ordernr, final TextView field, final int position, final JSONObject item) {
            String url = String.format(Utils.URL_GET_REMAINING_TIME, ordernr);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // An empty reply also reaches the parser. Text that is not valid
                                // JSON throws JSONException, which the catch below swallows, so
                                // the timer text stays as it was.
                                if ( !response.equals("") || response != null) {
                                    JSONObject result = new JSONObject(response);
                                    if (result.optString("response").equals("true")) {
                                        result.optJSONArray("items");

                                        String m = result.optString("m");
                                        String s = result.optString("s");

                                        Log.e("min", m);
                                        Log.e("sec", s);

                                        // Both parts must be present because doTimer parses each
                                        // one as an integer.
                                        if (!m.equals("") && !s.equals("")){
                                            doTimer(m, s, field, position, item);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // TODO: handle failure
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error is only printed; the field is not touched.
                    error.printStackTrace();
                }
            });

            // The request goes through the app-wide queue singleton.
            VolleyRequestQue.getInstance(GarvirexBusiness.getContext()).addToRequestQueue(stringRequest);
        }

        /**
         * Converts whole minutes and seconds to milliseconds by appending "000" to their decimal
         * text, then counts down in one-second ticks. Example: m="2" and s="30" give fmin=120,
         * filtered_time=120000, fsec=30000 and result_time=150000 ms. Text that is not an integer
         * throws NumberFormatException.
         */
        private void doTimer(String minutes, String seconds, final TextView field_timer, final int position, final JSONObject item){
            int fmin = Integer.parseInt(minutes) * 60;
            // Appending "000" multiplies by 1000, so "30" becomes 30000.
            int fsec = Integer.parseInt(seconds + "000");


            int filtered_time  = Integer.parseInt(String.valueOf(fmin) +"000");
            int result_time = filtered_time + fsec;

            // Cancelling first leaves only one countdown per holder writing to a field.
            if (isRunning){
                mTimer.cancel();
            }

            mTimer = new CountDownTimer(result_time, 1000){
                public void onTick(long millisUntilFinished) {
                    isRunning = true;
                    // Splits the remaining milliseconds into whole minutes and leftover seconds:
                    // 150000 shows "02 : 30" and 59000 shows "00 : 59".
                    field_timer.setText(""+  String.format("%02d : %02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                public void onFinish() {
                    isRunning = false;

                    // The guard stops an empty list from being indexed. getAdapterPosition is read
                    // at finish time, so the row checked is the one the holder shows then.
                    if (mValues.size() > 0){

                        // optString never returns null, and both branches run the same check:
                        // unless the row's finish field is "1", the row and its current position
                        // go to onLeftSort.
                        if (mValues.get(getAdapterPosition()).optString("finish") != null){
                            if (!mValues.get(getAdapterPosition()).optString("finish").equals("1")){
                                mSoftListener.onLeftSort(mValues.get(getAdapterPosition()), getAdapterPosition());
                            }
                        } else {
                            if (!mValues.get(getAdapterPosition()).optString("finish").equals("1")){
                                mSoftListener.onLeftSort(mValues.get(getAdapterPosition()), getAdapterPosition());
                            }
                        }

                        // The final display is a fixed "00:00", without the spaces the tick format
                        // uses.
                        field_timer.setText("00:00");
                    }
                }
            };
            mTimer.start();
        }
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        final TextView category;

        public CategoryHolder(View itemView) {
            super(itemView);
            category = (TextView) itemView.findViewById(R.id.itca_categorytxt);
        }
    }
}
