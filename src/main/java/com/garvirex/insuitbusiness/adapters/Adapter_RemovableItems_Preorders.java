/*
 * Shows a list of JSON item objects as RecyclerView rows built from the
 * item_preorderlist_removable layout. The caller's list is the adapter's backing data, and each
 * bind copies the row's it_name, it_description, it_price and it_quantity strings into the
 * holder's text views. The price gets two decimals and a currency suffix read from a stored
 * company setting. The quantity becomes an "x" multiplier only when it is more than a trivial
 * value. The constructor puts a Fragment_Preorders listener in a static field, so one listener is
 * shared by every instance of this class.
 */
package com.garvirex.insuitbusiness.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirex.insuitbusiness.Fragment_Preorders;
import com.garvirex.insuitbusiness.GarviRex_Progress;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Adapter_RemovableItems_Preorders extends RecyclerView.Adapter<Adapter_RemovableItems_Preorders.ViewHolder> {

    public final List<JSONObject> mValues;
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Static, so each new adapter replaces the listener seen by all existing instances of this
     * class.
     */
    static Fragment_Preorders.RemovableItemsDialogListener mListener;
    int pos;

    /**
     * The list is kept by reference, not copied, so the caller's later edits to it change what
     * getItemCount and later binds see.
     */
    public Adapter_RemovableItems_Preorders(Context context, List<JSONObject> items, Fragment_Preorders.RemovableItemsDialogListener listener) {
        mValues = items;
        mListener = listener;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's own layout parameters are applied.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_preorderlist_removable, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Holders are reused across rows, so each bind overwrites every field and text view; mData
        // points at the same list as mValues.
        holder.mItem = mValues.get(position);
        holder.mData = mValues;
        holder.mItemName.setText(mValues.get(position).optString("it_name"));
        holder.mItemDesc.setText(mValues.get(position).optString("it_description"));

        // The setting is read from preferences on every bind, so a changed currency shows the next
        // time each row is bound.
        String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);

        // Forces at least one integer digit and exactly two decimals, grouped by thousands:
        // "1234.5" becomes "1,234.50" and "0.5" becomes "0.50". Separators follow the default
        // locale.
        DecimalFormat formater = new DecimalFormat("###,##0.00");
        // A missing price gives "" from optString, and the price text is cleared.
        if(!mValues.get(position).optString("it_price").equals("")){

            // Only the exact lowercase "usd" gets a "$ " prefix, as in "$ 1,234.50 usd". A price
            // that is not numeric makes parseDouble throw NumberFormatException out of this
            // method.
            if(currency.equals("usd")){
                holder.mItemPrice.setText("$ "+formater.format(Double.parseDouble(mValues.get(position).optString("it_price")))+ " " +currency);
            }else {
                // Any other currency gets only the suffix, as in "1,234.50 eur".
                holder.mItemPrice.setText(formater.format(Double.parseDouble(mValues.get(position).optString("it_price")))+ " " +currency);
            }
        }
        else holder.mItemPrice.setText("");

        // Quantities "1", "0" and "" show no multiplier.
        if (mValues.get(position).optString("it_quantity") != null && !mValues.get(position).optString("it_quantity").equals("1")
                && !mValues.get(position).optString("it_quantity").equals("") && !mValues.get(position).optString("it_quantity").equals("0")) {
            // A quantity of "3" shows "x3". The else branch clears text left over from the row
            // this holder showed before.
            holder.mItemDoubler.setText("x" + mValues.get(position).optString("it_quantity"));
        }
        else holder.mItemDoubler.setText("");
    }

    @Override
    public int getItemCount() {
        // The count is the size of the backing list at the moment of each call.
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public RelativeLayout mContainer;
        public final TextView mItemName, mItemDoubler, mItemDesc, mItemPrice;
        public JSONObject mItem;
        public RelativeLayout mConfirmer;
        /**
         * Static, so one flag is shared by the holders of every adapter of this class.
         */
        public static boolean canClick = true;
        List<JSONObject> mData;
        GarviRex_Progress mProgress;


        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            // Empty placeholders keep mItem and mData non-null until the first bind replaces them.
            mItem = new JSONObject();
            mData = new ArrayList<JSONObject>();

            // The layout must contain these ids; if one is missing, its field stays null and the
            // first use of it throws.
            mContainer = (RelativeLayout) itemView.findViewById(R.id.preordedialogitem_container);
            mItemName = (TextView) itemView.findViewById(R.id.preordedialogitem_itemname);
            mItemDoubler = (TextView) itemView.findViewById(R.id.preordedialogitem_itemdoubler);
            mItemDesc = (TextView) itemView.findViewById(R.id.preordedialogitem_itemdesc);
            mItemPrice = (TextView) itemView.findViewById(R.id.preordedialogitem_itemprice);
        }

        @Override
        public String toString() {
            // Appends the currently shown name, in single quotes, to the default ViewHolder text.
            return super.toString() + " '" + mItemName.getText() + "'";
        }


    }


}
