/*
 * Lists the items of one bill, each with name, description, a formatted price in the company
 * currency and an "xN" quantity marker. Each row's X button opens a confirm panel; confirm reports
 * the row's current adapter position and its "o_id" to the RemovableBillListener, while cancel
 * only closes the panel. A static canClick flag shared by every holder lets one panel be open at a
 * time, and the X is hidden and ignored while the list holds one item or fewer. The adapter itself
 * never removes items from mValues.
 */
package com.garvirex.insuitbusiness.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirex.insuitbusiness.GarviRex_Progress;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.MainActivity;
import com.garvirex.insuitbusiness.MyCustomBounceInterpolator;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Adapter_Bill extends RecyclerView.Adapter<Adapter_Bill.ViewHolder> {
    
    /**
     * Static, so every Adapter_Bill shares one listener; the most recently constructed adapter's
     * listener receives all removals, including taps on holders of an older adapter.
     */
    static MainActivity.RemovableBillListener mListener;
    /**
     * Held by reference, not copied; each bound holder also keeps this same list in mData to check
     * its size on taps.
     */
    public final List<JSONObject> mValues;
    int pos;
    LayoutInflater mInflater;
    Context mContext;
    
    public Adapter_Bill (Context ctx, List<JSONObject> mData, MainActivity.RemovableBillListener listener){
        mValues = mData;
        mListener = listener;
        // A new list has no confirm panel open, so none may keep the X buttons blocked.
        ViewHolder.canClick = true;
        mContext = ctx;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_orderlist_removable_bill, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // The holder's touch handlers read mData and mItem at tap time, so they act on whichever
        // row was bound last.
        holder.mData = mValues;
        // With one item or fewer the X is made transparent; the touch handler also checks
        // mData.size() > 1, because a transparent view still receives touches.
        if(mValues.size() <= 1){
            holder.mItemXbtn.setAlpha(0.0f);
        }
        else if(mValues.size()>1){
            holder.mItemXbtn.setAlpha(1.0f);
        }
        holder.mItemName.setText(mValues.get(position).optString("it_name"));
        holder.mItemDesc.setText(mValues.get(position).optString("it_description"));

        String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);
        // Example: it_price "1234.5" formats as "1,234.50", giving "$ 1,234.50 usd" for usd and
        // "1,234.50 " plus the code otherwise; grouping and decimal marks follow the default
        // locale.
        DecimalFormat formater = new DecimalFormat("###,##0.00");
        // An empty price clears the TextView, so a recycled holder does not keep the previous row's
        // price.
        if(!mValues.get(position).optString("it_price").equals("")) {
            // A non-empty it_price must parse as a double, or parseDouble throws
            // NumberFormatException while binding.
            if (currency.equals("usd")) {
                holder.mItemPrice.setText("$ " + formater.format(Double.parseDouble(mValues.get(position).optString("it_price"))) + " " + currency);
            } else {
                holder.mItemPrice.setText(formater.format(Double.parseDouble(mValues.get(position).optString("it_price"))) + " " + currency);
            }
        } else holder.mItemPrice.setText("");
        if(mValues.get(position).optString("it_quantity") != null){
            // Quantities "", "0" and "1" show no marker and any other text such as "3" shows "x3";
            // both branches set the text, so a recycled holder loses the previous marker.
            if(mValues.get(position).optString("it_quantity").equals("") || mValues.get(position).optString("it_quantity").equals("0") || mValues.get(position).optString("it_quantity").equals("1")){
                holder.mItemDoubler.setText("");
            }
            else{
                holder.mItemDoubler.setText("x"+mValues.get(position).optString("it_quantity"));
            }

        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView mItemName,mItemPrice,mItemDesc,mItemConfirmbtn,mItemCancelbtn,mItemDoubler;
        public final ImageView mItemXbtn;
        public RelativeLayout mContainer,mConfirmer;
        GarviRex_Progress mProgress;
        /**
         * Static, so at most one row in the whole app can have its confirm panel open; opening one
         * blocks the X on every other row until confirm, cancel or a new adapter.
         */
        public static boolean canClick = true;
        public JSONObject mItem;
        /**
         * Empty until the first bind, so the X of a holder not yet bound opens nothing.
         */
        List<JSONObject> mData;

        /**
         * Touch listeners are attached once per holder here, not in onBindViewHolder; they read
         * mItem and mData when a tap happens.
         */
        public ViewHolder(final View view) {
            super(view);
            mView = view;
            mItem = new JSONObject();
            mData = new ArrayList<JSONObject>();
            mConfirmer = (RelativeLayout) view.findViewById(R.id.bill_confirmer);
            mContainer = (RelativeLayout) view.findViewById(R.id.bill_container);
            mItemName = (TextView) view.findViewById(R.id.bill_itemname);
            mItemDoubler = (TextView) view.findViewById(R.id.bill_itemdoubler);
            mItemDesc = (TextView) view.findViewById(R.id.bill_itemdesc);
            mItemConfirmbtn = (TextView) view.findViewById(R.id.bill_donebtn);
            mItemCancelbtn = (TextView) view.findViewById(R.id.bill_cancelbtn);
            mItemPrice = (TextView) view.findViewById(R.id.bill_itemprice);
            mItemXbtn = (ImageView) view.findViewById(R.id.bill_xbtn);
            mItemXbtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Animation anim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);
                            anim.setInterpolator(new MyCustomBounceInterpolator());
                            mItemXbtn.startAnimation(anim);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Opens the panel only when no other panel is open and more than one
                            // item remains; otherwise the tap only bounces.
                            if (canClick == true && mData.size() > 1) {
                                mItemXbtn.setAlpha(0.0f);
                                mConfirmer.setVisibility(View.VISIBLE);
                                // The panel is shown by widening it to WRAP_CONTENT and later
                                // hidden by setting its width to 0, while its visibility stays
                                // VISIBLE.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mConfirmer.getLayoutParams();
                                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                mConfirmer.setLayoutParams(params);
                                // Blocks every other row's X until this panel's confirm or cancel,
                                // or a new Adapter_Bill, resets the static flag.
                                canClick = false;
                                // Confirm and cancel listeners are set anew on each open,
                                // replacing those from any earlier open of this holder.
                                mItemConfirmbtn.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_DOWN:
                                                Animation anim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);
                                                anim.setInterpolator(new MyCustomBounceInterpolator());
                                                mItemConfirmbtn.startAnimation(anim);
                                                break;
                                            case MotionEvent.ACTION_UP:
                                                // Uses getAdapterPosition at tap time so the
                                                // reported index matches the current list even after
                                                // earlier removals; while the list is being
                                                // changed it is NO_POSITION and the tap is ignored.
                                                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                                                    break;
                                                }
                                                // mValues is not changed here; the listener only
                                                // gets the index and the row's o_id.
                                                mListener.onBillitemRemoved(getAdapterPosition(), mItem.optString("o_id"));
                                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mConfirmer.getLayoutParams();
                                                params.width = 0;
                                                mConfirmer.setLayoutParams(params);
                                                mItemXbtn.setAlpha(1.0f);
                                                canClick = true;
                                                break;
                                        }
                                        // Returning true consumes the gesture, so this button
                                        // keeps receiving events up to ACTION_UP.
                                        return true;
                                    }
                                });
                                mItemCancelbtn.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_DOWN:
                                                Animation anim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);
                                                anim.setInterpolator(new MyCustomBounceInterpolator());
                                                mItemCancelbtn.startAnimation(anim);
                                                break;
                                            // Closes the panel and restores the X without calling
                                            // the listener.
                                            case MotionEvent.ACTION_UP:
                                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mConfirmer.getLayoutParams();
                                                params.width = 0;
                                                mConfirmer.setLayoutParams(params);
                                                canClick = true;
                                                mItemXbtn.setAlpha(1.0f);
                                                break;
                                        }
                                        return true;
                                    }
                                });
                            }
                            break;
                    }
                        // Consuming ACTION_DOWN as well makes the X receive the matching
                        // ACTION_UP, where the panel is opened.
                        return true;
                }
            });
        }

        /**
         * Makes the X transparent only; it stays touchable, so a tap can still open the panel when
         * canClick is true and more than one item remains.
         */
        public void cipul(){
            mItemXbtn.setAlpha(0);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItemName.getText() + "'";
        }
    }
}
