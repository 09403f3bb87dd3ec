/*
 * Binds a list of preorder JSON objects to cards, each showing the order number, arrival minutes,
 * a nested list of the order's items, a fee line and a grand total. onBindViewHolder copies the
 * "items" array into the holder's listdata, the same list the nested adapter in ViewHolderItem was
 * built on, then refreshes that adapter. The total is b_total plus either a flat 0.20 service fee
 * for cash orders or a computed transaction fee. Touching the cancel or done button plays a bounce
 * on press; on release it reports the row's object and position to the fragment listener, with
 * false for cancel or true for done.
 */
package com.garvirex.insuitbusiness.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirex.insuitbusiness.Fragment_Preorders;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.MyCustomBounceInterpolator;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_RightPreorders extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row data, indexed directly by adapter position; getItemCount returns its size, so whoever
     * changes this list must notify the adapter afterwards.
     */
    private final List<JSONObject> mValues;
    Fragment_Preorders.OnRightListInteractionListener mListener;
    Context mContext;
    List<JSONObject> rightdata;
    private ArrayList<JSONObject> mCustomizableData;

    public final int VIEW_ITEM = 0;
    public final int VIEW_FOOTER = 1;

    CountDownTimer mTimer;
    String translated = "";
    TextView button_cancel, button_done;
    boolean isRunning = false;
    LayoutInflater mInflater;
    double price;

    /**
     * Keeps the caller's list reference and the fragment callback; the context comes from the
     * application-wide static rather than from a view.
     */
    public Adapter_RightPreorders(List<JSONObject> items, Fragment_Preorders.OnRightListInteractionListener listener) {
        mContext = GarvirexBusiness.getContext();
        mValues = items;
        mListener = listener;
        mCustomizableData = new ArrayList<>();
        rightdata = rightdata;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    /**
     * The base adapter returns 0 for every position, so every row is an item card.
     */
    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }
    /**
     * Inflates with the parent's context and attachToRoot false, because RecyclerView attaches the
     * row itself; viewType is not consulted.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_preorder, parent, false);
        return new ViewHolderItem(view);

    }

    /**
     * Recycled holders still carry the previous row's text, list and listeners, so every displayed
     * field and both touch listeners are set again here.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, int position) {


        final ViewHolderItem holder = (ViewHolderItem) vh;
        holder.mOrdernr.setText(mValues.get(position).optString("b_ordernr"));
        holder.mTimer.setText(mValues.get(position).optString("arrival_time")+" "+mContext.getString(R.string.txt_minutes));

        // The nested adapter was constructed with this same list instance, so the list is emptied
        // and refilled in place.
        holder.listdata.clear();

        // optJSONArray yields null when "items" is absent or not an array, which leaves the nested
        // list empty.
        JSONArray arr = mValues.get(position).optJSONArray("items");
        if (arr!=null)
        {
            for (int i=0; i<arr.length();++i)
            {
                holder.listdata.add(arr.optJSONObject(i));
            }
        }

        // This preference string supplies the currency suffix, and when it equals "usd" it also
        // adds a leading dollar sign.
        String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);

        // Always two decimals with thousands grouping; for example, 1234.5 becomes "1,234.50" in
        // an English locale.
        DecimalFormat formater = new DecimalFormat("###,##0.00");
        Double totalpr =0.00d;
        Double insuitfees = 0.30; // garvirex base fees for each transaction
        Double pfees=0.13, pperc=1.3; // payment gateways fees

        // optString gives "" for a missing key, which keeps the 0.00 default; a non-numeric value
        // makes parseDouble throw NumberFormatException.
        if (!mValues.get(position).optString("b_total").equals(""))
        {
            totalpr =  Double.parseDouble(mValues.get(position).optString("b_total"));
        }
        // The fees are overridden only when all three keys are non-empty; if any one is missing,
        // all three defaults stay in effect.
        if (!mValues.get(position).optString("garvirexPreorderFees").equals("") && !mValues.get(position).optString("payment_gateway_fees").equals("") && !mValues.get(position).optString("payment_gateway_percentage").equals(""))
        {
            insuitfees =  Double.parseDouble(mValues.get(position).optString("garvirexPreorderFees"));
            pfees =  Double.parseDouble(mValues.get(position).optString("payment_gateway_fees"));
            pperc =  Double.parseDouble(mValues.get(position).optString("payment_gateway_percentage"));
        }

        // Two flat parts plus a percentage of the subtotal. With the defaults and a b_total of
        // 10.00: 0.30 + 0.13 + 10.00 × 0.013 = 0.56, so the total shown is 10.56.
        Double fees = insuitfees + pfees + (totalpr * (0.01 * pperc));
        // Only the string "1" selects the cash branch; there the computed fee is not used and a
        // fixed 0.20 is added, so 10.00 shows as 10.20.
        if (mValues.get(position).optString("cash").equals("1"))
        {
            holder.trnhint.setText(R.string.txt_servicefee);
            holder.trnfees.setText("0.20 "+currency);
            totalpr += 0.20;
        }
        else {
            holder.trnhint.setText(R.string.txt_transactionfees);
            holder.trnfees.setText(formater.format(fees) +" "+ currency);

            totalpr += fees;
        }
        if (currency.equals("usd"))
        {
            holder.mItemTotalPrice.setText("$ "+formater.format(totalpr) +" "+ currency);
        }
        else {
            holder.mItemTotalPrice.setText(formater.format(totalpr) +" "+ currency);
        }


        // Tells the nested list that its backing list was refilled above.
        holder.mListAdap.notifyDataSetChanged();

        // Returning true consumes the whole gesture, so ACTION_UP reaches this listener after
        // ACTION_DOWN has started the animation.
        holder.mCancelbtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        Animation myAnim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);

                        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                        myAnim.setInterpolator(interpolator);

                        holder.mCancelbtn.startAnimation(myAnim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        // false marks a cancel; the position is the one captured when this row was
                        // bound.
                        mListener.onRightListInteractionListener(mValues.get(position), position, false);
                        break;
                    }
                }
                return true;
            }
        });

        holder.mDonebtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        Animation myAnim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);

                        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                        myAnim.setInterpolator(interpolator);

                        holder.mDonebtn.startAnimation(myAnim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Skips the callback when the row's list entry is null.
                        if (mValues.get(position)!=null)
                        {
                            // true marks the order as done.
                            mListener.onRightListInteractionListener(mValues.get(position), position, true);
                        }
                        break;
                    }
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
     * Holds one card's views plus a nested RecyclerView whose adapter is created once per holder
     * and reused across binds.
     */
    public static class ViewHolderItem extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mOrdernr;
        public final TextView mCancelbtn, mTimer, mDonebtn;
        public JSONObject mItem;
        public final TextView trnhint, trnfees;
        public TextView mItemTotalPrice;
        double price;
        LinearLayout mContainer;
        public final RecyclerView mList;
        public ArrayList<JSONObject> listdata;
        public RemovableItemsDialogListener mListener;
        public final RelativeLayout view_container;
        Adapter_RemovableItems_PreordersList_Small mListAdap;

        public interface RemovableItemsDialogListener {
            void onRemovableItemListener(int position, String o_id);
        }
        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            view_container = (RelativeLayout) view.findViewById(R.id.item_preorderlist_containerbg);
            mDonebtn = (TextView) view.findViewById(R.id.item_preorder_donebtn);
            mCancelbtn = (TextView) view.findViewById(R.id.item_preorder_cancelbtn);
            mOrdernr = (TextView) view.findViewById(R.id.item_preorder_ordernr);
            mTimer = (TextView) view.findViewById(R.id.item_preorder_timer);
            trnhint = view.findViewById(R.id.item_preorder_trnhint);
            trnfees = view.findViewById(R.id.item_preorder_trnfee);
            mItemTotalPrice = (TextView) view.findViewById(R.id.item_preorder_total);
            mList = (RecyclerView) view.findViewById(R.id.item_preorder_mainlist);

            listdata = new ArrayList<>();
            // A no-op callback handed to the nested adapter, so removal events from it have no
            // effect here.
            mListener = new RemovableItemsDialogListener() {
                @Override
                public void onRemovableItemListener(int position, String o_id) {
                }
            };
            // listdata is handed over here; onBindViewHolder only mutates it afterwards and never
            // replaces it.
            mListAdap = new Adapter_RemovableItems_PreordersList_Small(GarvirexBusiness.getContext(), listdata, mListener);
            mList.setLayoutManager(new LinearLayoutManager(GarvirexBusiness.getContext()));
            mList.setAdapter(mListAdap);

            // keep the parent from stealing scroll gestures of the nested list
            final RecyclerView.OnItemTouchListener mScrollTouchListener = new RecyclerView.OnItemTouchListener() {
                // On a move, asks the outer scroller to stop intercepting for the rest of the
                // gesture; returning false leaves the event to the nested list's own handling.
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    final int action = e.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_MOVE:
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                    }
                    return false;
                }
                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                }
                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean b) {
                }
            };
            mList.addOnItemTouchListener(mScrollTouchListener);
        }

        /**
         * Appends the displayed order text, for logging and debugging.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + mOrdernr.getText() + "'";
        }

    }
}
