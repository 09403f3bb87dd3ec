/*
 * Turns a list of JSON item objects into RecyclerView rows inflated from
 * item_preorderlist_removable. Each bind reads it_name, it_description, it_price and it_quantity
 * from the row's object and writes them into the holder's text views. The price is formatted to
 * two decimals with a currency suffix taken from a stored company preference. A quantity is shown
 * as an "x" multiplier unless it is trivial. The Adapter_RightPreorders.ViewHolderItem listener
 * passed to the constructor is kept in a static field, so all instances of this class share it.
 */
package com.garvirex.insuitbusiness.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirex.insuitbusiness.GarviRex_Progress;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Adapter_RemovableItems_PreordersList extends RecyclerView.Adapter<Adapter_RemovableItems_PreordersList.ViewHolder> {

    public final List<JSONObject> mValues;
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Static, so constructing another adapter of this class replaces the listener for all
     * instances.
     */
    static Adapter_RightPreorders.ViewHolderItem.RemovableItemsDialogListener mListener;
    int pos;

    /**
     * The list is not copied: later changes the caller makes to it are seen by getItemCount and by
     * later binds.
     */
    public Adapter_RemovableItems_PreordersList(Context context, List<JSONObject> items, Adapter_RightPreorders.ViewHolderItem.RemovableItemsDialogListener listener) {
        mValues = items;
        mListener = listener;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView attaches the row itself, so attachToRoot stays false; passing the parent
        // still lets the layout's parameters apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_preorderlist_removable, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A holder can be rebound to any row, so every field and text view is set again here;
        // mData shares the adapter's list.
        holder.mItem = mValues.get(position);
        holder.mData = mValues;
        holder.mItemName.setText(mValues.get(position).optString("it_name"));
        holder.mItemDesc.setText(mValues.get(position).optString("it_description"));

        // Looked up on each bind, so a currency change in preferences appears as rows are rebound.
        String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);

        // Two fixed decimals, at least one integer digit, and thousands grouping: "1234.5" gives
        // "1,234.50" and ".5" gives "0.50". Separators follow the default locale.
        DecimalFormat formater = new DecimalFormat("###,##0.00");
        // With no price, optString returns "" and the price text is cleared.
        if(!mValues.get(position).optString("it_price").equals("")){

            // The match is exact and case-sensitive, so only "usd" adds "$ ", as in "$ 1,234.50
            // usd". A non-numeric price makes parseDouble throw NumberFormatException.
            if(currency.equals("usd")){
                holder.mItemPrice.setText("$ "+formater.format(Double.parseDouble(mValues.get(position).optString("it_price")))+ " " +currency);
            }else {
                // Other currencies get just the suffix, as in "1,234.50 eur".
                holder.mItemPrice.setText(formater.format(Double.parseDouble(mValues.get(position).optString("it_price")))+ " " +currency);
            }
        }
        else holder.mItemPrice.setText("");

        // No multiplier for "1", "0" or "".
        if (mValues.get(position).optString("it_quantity") != null && !mValues.get(position).optString("it_quantity").equals("1")
                && !mValues.get(position).optString("it_quantity").equals("") && !mValues.get(position).optString("it_quantity").equals("0")) {
            // "2" shows "x2". Clearing the text in the else branch stops a recycled holder from
            // keeping the previous row's multiplier.
            holder.mItemDoubler.setText("x" + mValues.get(position).optString("it_quantity"));
        }
        else holder.mItemDoubler.setText("");
    }

    @Override
    public int getItemCount() {
        // Follows the backing list's current size.
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public RelativeLayout mContainer;
        public final TextView mItemName, mItemDoubler, mItemDesc, mItemPrice;
        public JSONObject mItem;
        public RelativeLayout mConfirmer;
        /**
         * Static: one flag for the holders of every adapter of this class.
         */
        public static boolean canClick = true;
        List<JSONObject> mData;
        GarviRex_Progress mProgress;


        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            // Placeholders so mItem and mData are never null before the first bind.
            mItem = new JSONObject();
            mData = new ArrayList<JSONObject>();

            // Each id must exist in the inflated layout; otherwise its field is null and using it
            // throws.
            mContainer = (RelativeLayout) itemView.findViewById(R.id.preordedialogitem_container);
            mItemName = (TextView) itemView.findViewById(R.id.preordedialogitem_itemname);
            mItemDoubler = (TextView) itemView.findViewById(R.id.preordedialogitem_itemdoubler);
            mItemDesc = (TextView) itemView.findViewById(R.id.preordedialogitem_itemdesc);
            mItemPrice = (TextView) itemView.findViewById(R.id.preordedialogitem_itemprice);
        }

        @Override
        public String toString() {
            // Adds the displayed item name, quoted, to the default ViewHolder description.
            return super.toString() + " '" + mItemName.getText() + "'";
        }


    }


}
