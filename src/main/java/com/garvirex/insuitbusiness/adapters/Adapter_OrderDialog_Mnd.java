/*
 * Shows each entry of a JSON array as an order row with name, description, a formatted price and
 * an X button, using one layout and holder for every position. Releasing an X button passes the
 * holder's adapter position to the listener kept in a static field, which the latest constructed
 * adapter of this class sets. Whether the buttons respond rests on one static flag that each bind
 * recomputes from the array length.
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

import com.garvirex.insuitbusiness.Fragment_MenuOfTheDay;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.MyCustomBounceInterpolator;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_OrderDialog_Mnd extends RecyclerView.Adapter<Adapter_OrderDialog_Mnd.ViewHolder> {

    public final JSONArray mValues;
    Context mContext = GarvirexBusiness.getContext();
    public boolean canclick = true;
    /**
     * Static, so every instance of this adapter shares the listener last passed to a constructor.
     */
    static Fragment_MenuOfTheDay.OrderDialogListener mListener;
    LayoutInflater mInflater;
    int pos;

    public static class ViewHolder extends RecyclerView.ViewHolder  {
        public final View mView;
        public final TextView mItemName;
        public final TextView mItemPrice;
        public final TextView mItemDesc;
        public final ImageView mItemXbtn;
        public JSONObject mItem;
        public RelativeLayout mContainer;
        /**
         * One flag for all holders of this class; onBindViewHolder rewrites it on each bind, so
         * the last bind decides for every row.
         */
        public static boolean canclick = true;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mItemName = (TextView) view.findViewById(R.id.ordedialogiteme_itemname);
            mItemDesc = (TextView) view.findViewById(R.id.ordedialogiteme_itemdesc);
            mItemPrice = (TextView) view.findViewById(R.id.ordedialogiteme_itemprice);
            mItemXbtn = (ImageView) view.findViewById(R.id.ordedialogiteme_xbtn);

            // Consuming ACTION_DOWN by returning true is what lets the matching ACTION_UP reach
            // this listener.
            mItemXbtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            Animation anim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);
                            MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                            anim.setInterpolator(interpolator);
                            mItemXbtn.startAnimation(anim);
                        }
                        break;
                        case MotionEvent.ACTION_UP:

                            if(canclick) {
                                // The position is read on release, so a reused holder reports its
                                // current row, or RecyclerView.NO_POSITION (-1) while a layout is
                                // pending.
                                mListener.onListOrderDialogListener(getAdapterPosition());
                            }
                            break;
                    }
                    return true;
                }

            });

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItemName.getText() + "'";
        }
    }



    public Adapter_OrderDialog_Mnd(JSONArray mData, Fragment_MenuOfTheDay.OrderDialogListener mListener) {
        // The array is held by reference, so changes made to it elsewhere are seen by getItemCount
        // and later binds.
        mValues = mData;
        this.mListener = mListener;
        mInflater = (LayoutInflater)  mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent but attachToRoot false applies the parent's layout params
        // without adding the view, which RecyclerView does itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_orderdialoglist, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

                // A non-object entry throws here, as nothing in this method catches it; a missing
                // or non-numeric "it_price" is shown as 0.
                holder.mItem = mValues.optJSONObject(position);
                holder.mItemName.setText(mValues.optJSONObject(position).optString("it_name"));
                holder.mItemDesc.setText(mValues.optJSONObject(position).optString("it_description"));


                String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);

                // Two decimals with default-locale grouping, e.g. 12 becomes "12.00".
                DecimalFormat formater = new DecimalFormat("###,##0.00");

                // Only "usd" adds the "$ " prefix; the stored currency code is appended in both
                // branches, e.g. "$ 12.00 usd".
                if (currency.equals("usd")) {
                    holder.mItemPrice.setText("$ " + formater.format(mValues.optJSONObject(position).optDouble("it_price", 0)) + " " + currency);
                } else {
                    holder.mItemPrice.setText(formater.format(mValues.optJSONObject(position).optDouble("it_price", 0)) + " " + currency);
                }

                    if(mValues.length() == 1) {     // the last remaining item cannot be removed
                        holder.mItemXbtn.setVisibility(View.INVISIBLE);
                        holder.canclick = false;
                    } else if(mValues.length() > 1){
                        holder.mItemXbtn.setVisibility(View.VISIBLE);
                        holder.canclick = true;
                    }



    }



    @Override
    public int getItemCount() {
        // One row per array entry.
        return mValues.length();
    }

}
