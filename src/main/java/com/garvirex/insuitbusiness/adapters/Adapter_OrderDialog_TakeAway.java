/*
 * Binds a JSON array of order entries to a RecyclerView as item rows showing name, description,
 * unit price, a quantity badge and an X button, with one layout and holder type for all positions.
 * Releasing an X button sends the holder's adapter position to the listener kept in a static field
 * set by the latest constructor call. Nothing in this adapter writes the holder's static canclick
 * flag, so the buttons respond as long as it keeps its initial true.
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

import com.garvirex.insuitbusiness.Fragment_TakeAway;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.MyCustomBounceInterpolator;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_OrderDialog_TakeAway extends RecyclerView.Adapter<Adapter_OrderDialog_TakeAway.ViewHolder> {

    public final JSONArray mValues;
    Context mContext = GarvirexBusiness.getContext();
    public boolean canclick = true;
    /**
     * Static, so each new adapter of this class replaces the listener used by holders of all
     * instances.
     */
    static Fragment_TakeAway.OrderDialogListener mListener;
    LayoutInflater mInflater;
    int pos;

    public static class ViewHolder extends RecyclerView.ViewHolder  {
        public final View mView;
        public final TextView mItemName;
        public final TextView mItemPrice;
        public final TextView mItemDoubler;
        public final TextView mItemDesc;
        public final ImageView mItemXbtn;
        public JSONObject mItem;
        public RelativeLayout mContainer;
        /**
         * Starts true and is not changed anywhere in this file; being static, any change would
         * apply to every holder of this class at once.
         */
        public static boolean canclick = true;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mItemName = (TextView) view.findViewById(R.id.ordedialogiteme_itemname);
            mItemDesc = (TextView) view.findViewById(R.id.ordedialogiteme_itemdesc);
            mItemPrice = (TextView) view.findViewById(R.id.ordedialogiteme_itemprice);
            mItemDoubler = (TextView) view.findViewById(R.id.ordedialogiteme_itemdoubler);
            mItemXbtn = (ImageView) view.findViewById(R.id.ordedialogiteme_xbtn);

            // Returning true from every event keeps ACTION_UP coming here after ACTION_DOWN.
            mItemXbtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // The press only plays the bounce animation; the listener is told on
                            // release.
                            Animation anim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);
                            MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                            anim.setInterpolator(interpolator);
                            mItemXbtn.startAnimation(anim);
                        }
                        break;
                        case MotionEvent.ACTION_UP:

                            if(canclick) {
                                // The position is read at release time, so a recycled holder
                                // reports its current row, or RecyclerView.NO_POSITION (-1) while
                                // a layout is pending.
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


    public Adapter_OrderDialog_TakeAway(JSONArray mData, Fragment_TakeAway.OrderDialogListener mListener) {
        // Held by reference, so edits to the caller's array are what getItemCount and later binds
        // see.
        mValues = mData;
        this.mListener = mListener;
        mInflater = (LayoutInflater)  mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_orderdialoglist, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
                holder.setIsRecyclable(true);
                // optJSONObject gives null for an entry that is not an object, and the following
                // line then throws, as nothing here catches it.
                holder.mItem = mValues.optJSONObject(position);
                holder.mItemName.setText(mValues.optJSONObject(position).optString("it_name"));
                holder.mItemDesc.setText(mValues.optJSONObject(position).optString("it_description"));


                String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);

                // Two decimals with default-locale grouping, e.g. 1500 becomes "1,500.00" in an
                // English locale; only "usd" also gets the "$ " prefix.
                DecimalFormat formater = new DecimalFormat("###,##0.00");

                if (currency.equals("usd")) {
                    // This shows the unit price, not the price times quantity; an empty or
                    // non-numeric "it_price" is shown as 0, as the order total counts it.
                    holder.mItemPrice.setText("$ " + formater.format(mValues.optJSONObject(position).optDouble("it_price", 0)) + " " + currency);
                } else {
                    holder.mItemPrice.setText(formater.format(mValues.optJSONObject(position).optDouble("it_price", 0)) + " " + currency);
                }

                // The badge text is "x" followed by the raw quantity unless it is "", "0" or "1",
                // e.g. "4" shows "x4"; clearing it otherwise keeps a recycled holder from showing
                // an old count.
                if (!(mValues.optJSONObject(position).optString("it_quantity") == null)) {
                    if(!mValues.optJSONObject(position).optString("it_quantity").equals("") && !mValues.optJSONObject(position).optString("it_quantity").equals("0") && !mValues.optJSONObject(position).optString("it_quantity").equals("1")) {

                        holder.mItemDoubler.setText("x" + mValues.optJSONObject(position).optString("it_quantity"));
                    }
                    else{
                        holder.mItemDoubler.setText("");
                    }
                }


            }



    @Override
    public int getItemCount() {
        // One row per array entry.
        return mValues.length();
    }

}
