/*
 * Shows delivery orders as cards, each with its address, arrival minutes, a nested list of ordered
 * items, a fee line and a grand total. On bind, the "items" array is copied into listdata, the
 * list the holder's nested Adapter_RemovableItems_PreordersList_Delivery was built on, and that
 * adapter is refreshed. The total is b_total plus either 0.20 for cash orders or a fee made of two
 * flat amounts and a percentage. The cancel and done buttons bounce on press and, on release, pass
 * the row's object and position to the Fragment_Delivery listener with false or true.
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
import android.widget.TextView;

import com.garvirex.insuitbusiness.Fragment_Delivery;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.MyCustomBounceInterpolator;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Delivery version of the preorder list. The card header shows delivery_address rather than the
 * order number, and the Garvirex fee is read from garvirexDeliveryFees.
 */
public class Adapter_RightPreorders_Delivery extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Indexed by adapter position and sized by getItemCount; changes made by the owner need an
     * adapter notify before they show up.
     */
    private final List<JSONObject> mValues;
    Fragment_Delivery.OnRightListInteractionListener mListener;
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
     * Keeps the caller's list reference; the context is the static application-level one.
     */
    public Adapter_RightPreorders_Delivery(List<JSONObject> items, Fragment_Delivery.OnRightListInteractionListener listener) {
        mContext = GarvirexBusiness.getContext();
        mValues = items;
        mListener = listener;
        mCustomizableData = new ArrayList<>();
        rightdata = rightdata;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    /**
     * The base implementation answers 0 everywhere, so every row is inflated from item_delivery.
     */
    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }
    /**
     * Row views are created unattached, because RecyclerView adds them to the parent itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_delivery, parent, false);
        return new ViewHolderItem(view);

    }

    /**
     * Every displayed field and both listeners are reset here, because holders are reused for
     * other rows.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, int position) {


        final ViewHolderItem holder = (ViewHolderItem) vh;
        // The view named for an order number holds the delivery address here.
        holder.mOrdernr.setText(mValues.get(position).optString("delivery_address"));
        holder.mTimer.setText(mValues.get(position).optString("arrival_time")+" "+mContext.getString(R.string.txt_minutes));

        // Cleared and refilled in place, because the nested adapter was constructed with this list
        // instance.
        holder.listdata.clear();

        // A missing or non-array "items" value gives null and leaves the nested list empty.
        JSONArray arr = mValues.get(position).optJSONArray("items");
        if (arr!=null)
        {
            for (int i=0; i<arr.length();++i)
            {
                holder.listdata.add(arr.optJSONObject(i));
            }
        }

        // The stored currency code is appended to both amounts, and "usd" also gets a "$ " prefix.
        String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);

        // The pattern forces two decimals; for example, 0.5 becomes "0.50" and 2500 becomes
        // "2,500.00" with English grouping.
        DecimalFormat formater = new DecimalFormat("###,##0.00");
        Double totalpr =0.00d;
        Double insuitfees = 0.30; // garvirex base fees for each transaction
        Double pfees=0.13, pperc=1.3; // payment gateways fees

        // An empty or absent total leaves 0.00; text that is not a number makes parseDouble throw.
        if (!mValues.get(position).optString("b_total").equals(""))
        {
            totalpr =  Double.parseDouble(mValues.get(position).optString("b_total"));
        }
        // The delivery fee, the gateway flat fee and the gateway percentage must all be present to
        // replace the defaults 0.30, 0.13 and 1.3.
        if (!mValues.get(position).optString("garvirexDeliveryFees").equals("") && !mValues.get(position).optString("payment_gateway_fees").equals("") && !mValues.get(position).optString("payment_gateway_percentage").equals(""))
        {
            insuitfees =  Double.parseDouble(mValues.get(position).optString("garvirexDeliveryFees"));
            pfees =  Double.parseDouble(mValues.get(position).optString("payment_gateway_fees"));
            pperc =  Double.parseDouble(mValues.get(position).optString("payment_gateway_percentage"));
        }

        // pperc is a percentage, hence the 0.01 factor. With server values 0.50, 0.13 and 1.3 and
        // a b_total of 20.00: 0.50 + 0.13 + 0.26 = 0.89, so the total is 20.89.
        Double fees = insuitfees + pfees + (totalpr * (0.01 * pperc));
        // Cash orders get the service-fee label and a fixed 0.20 instead of the computed fee.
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
        // This is an exact, case-sensitive match, so "USD" would get no dollar sign.
        if (currency.equals("usd"))
        {
            holder.mItemTotalPrice.setText("$ "+formater.format(totalpr) +" "+ currency);
        }
        else {
            holder.mItemTotalPrice.setText(formater.format(totalpr) +" "+ currency);
        }


        // Refreshes the nested list after listdata was rebuilt above.
        holder.mListAdap.notifyDataSetChanged();

        // Returning true claims the whole touch stream, so the UP event arrives here.
        holder.mCancelbtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        // The press feedback uses the bounce_preorder animation with the custom
                        // interpolator.
                        Animation myAnim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.bounce_preorder);

                        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                        myAnim.setInterpolator(interpolator);

                        holder.mCancelbtn.startAnimation(myAnim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        // false reports a cancel for the position this row was bound at.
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

                        Animation myAnim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.bounce_preorder);

                        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                        myAnim.setInterpolator(interpolator);

                        holder.mDonebtn.startAnimation(myAnim);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        // true reports the order as done, for the bound position.
                        mListener.onRightListInteractionListener(mValues.get(position), position, true);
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
     * One delivery card's views; its nested item list and adapter are set up once here and reused
     * on every bind.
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
        Adapter_RemovableItems_PreordersList_Delivery mListAdap;

        public interface RemovableItemsDialogListener {
            void onRemovableItemListener(int position, String o_id);
        }


        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            mDonebtn = (TextView) view.findViewById(R.id.item_delivery_donebtn);
            mCancelbtn = (TextView) view.findViewById(R.id.item_delivery_cancelbtn);
            mOrdernr = (TextView) view.findViewById(R.id.item_delivery_ordernr);
            mTimer = (TextView) view.findViewById(R.id.item_delivery_timer);
            trnhint = view.findViewById(R.id.item_delivery_trnhint);
            trnfees = view.findViewById(R.id.item_delivery_trnfee);
            mItemTotalPrice = (TextView) view.findViewById(R.id.item_delivery_total);
            mList = (RecyclerView) view.findViewById(R.id.item_delivery_mainlist);

            listdata = new ArrayList<>();
            // An empty callback, so removal actions from the nested list trigger nothing in this
            // holder.
            mListener = new RemovableItemsDialogListener() {
                @Override
                public void onRemovableItemListener(int position, String o_id) {
                }
            };
            mListAdap = new Adapter_RemovableItems_PreordersList_Delivery(GarvirexBusiness.getContext(), listdata, mListener);
            mList.setLayoutManager(new LinearLayoutManager(GarvirexBusiness.getContext()));
            mList.setAdapter(mListAdap);
            // Turns on nested scrolling so the item list can take part in the parent's nested
            // scroll handling.
            mList.setNestedScrollingEnabled(true);

            // keep the parent from stealing scroll gestures of the nested list
            final RecyclerView.OnItemTouchListener mScrollTouchListener = new RecyclerView.OnItemTouchListener() {
                // MOVE events make the parent stop intercepting until the gesture ends; returning
                // false lets the nested list process them normally.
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
         * Includes the bound delivery address text, for logs.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + mOrdernr.getText() + "'";
        }

    }
}
