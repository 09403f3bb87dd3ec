/*
 * Binds a list of JSON item objects into RecyclerView rows inflated from the compact
 * item_preorderlist_removable_small layout. For each row, the object's it_name, it_description,
 * it_price and it_quantity strings fill the holder's text views. The price gains two decimals and
 * a suffix from the company currency preference. A quantity becomes an "x" multiplier only when it
 * is not trivial. The constructor stores an Adapter_RightPreorders.ViewHolderItem listener in a
 * static field shared by all instances of this class.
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

public class Adapter_RemovableItems_PreordersList_Small extends RecyclerView.Adapter<Adapter_RemovableItems_PreordersList_Small.ViewHolder> {

    public final List<JSONObject> mValues;
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Static, so each newly built adapter overwrites the listener used by all instances of this
     * class.
     */
    static Adapter_RightPreorders.ViewHolderItem.RemovableItemsDialogListener mListener;
    int pos;

    /**
     * The list is kept as is, not copied, so the caller's changes to it are what getItemCount and
     * later binds read.
     */
    public Adapter_RemovableItems_PreordersList_Small(Context context, List<JSONObject> items, Adapter_RightPreorders.ViewHolderItem.RemovableItemsDialogListener listener) {
        mValues = items;
        mListener = listener;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is not attached here because RecyclerView does that; the parent only provides
        // layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_preorderlist_removable_small, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Holders move between rows, so this resets all of their state; mData is the same list
        // object as mValues.
        holder.mItem = mValues.get(position);
        holder.mData = mValues;
        holder.mItemName.setText(mValues.get(position).optString("it_name"));
        holder.mItemDesc.setText(mValues.get(position).optString("it_description"));

        // Read on every bind, so a change to the stored currency shows as rows rebind.
        String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);

        // Two decimals always, with at least one integer digit and thousands grouping: "1234.5"
        // gives "1,234.50" and "0.5" gives "0.50". Separators depend on the default locale.
        DecimalFormat formater = new DecimalFormat("###,##0.00");
        // With no price, optString gives "" and the price text is cleared.
        if(!mValues.get(position).optString("it_price").equals("")){

            // Case-sensitive: only "usd" adds "$ ", as in "$ 1,234.50 usd". Non-numeric price text
            // makes parseDouble throw NumberFormatException.
            if(currency.equals("usd")){
                holder.mItemPrice.setText("$ "+formater.format(Double.parseDouble(mValues.get(position).optString("it_price")))+ " " +currency);
            }else {
                // Other currencies show only the suffix, as in "1,234.50 eur".
                holder.mItemPrice.setText(formater.format(Double.parseDouble(mValues.get(position).optString("it_price")))+ " " +currency);
            }
        }
        else holder.mItemPrice.setText("");

        // No multiplier for "1", "0" or "".
        if (mValues.get(position).optString("it_quantity") != null && !mValues.get(position).optString("it_quantity").equals("1")
                && !mValues.get(position).optString("it_quantity").equals("") && !mValues.get(position).optString("it_quantity").equals("0")) {
            // "5" shows "x5". Without the else branch, a recycled holder would keep the previous
            // row's multiplier.
            holder.mItemDoubler.setText("x" + mValues.get(position).optString("it_quantity"));
        }
        else holder.mItemDoubler.setText("");
    }

    @Override
    public int getItemCount() {
        // Returns the backing list's size as it stands at each call.
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public RelativeLayout mContainer;
        public final TextView mItemName, mItemDoubler, mItemDesc, mItemPrice;
        public JSONObject mItem;
        public RelativeLayout mConfirmer;
        /**
         * Static, so a single flag covers the holders of every adapter of this class.
         */
        public static boolean canClick = true;
        List<JSONObject> mData;
        GarviRex_Progress mProgress;


        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            // Non-null placeholders until the first bind assigns the real row object and list.
            mItem = new JSONObject();
            mData = new ArrayList<JSONObject>();

            // The small layout must define these ids; a missing one leaves its field null, and
            // using it throws.
            mContainer = (RelativeLayout) itemView.findViewById(R.id.preordedialogitems_container);
            mItemName = (TextView) itemView.findViewById(R.id.preordedialogitems_itemname);
            mItemDoubler = (TextView) itemView.findViewById(R.id.preordedialogitems_itemdoubler);
            mItemDesc = (TextView) itemView.findViewById(R.id.preordedialogitems_itemdesc);
            mItemPrice = (TextView) itemView.findViewById(R.id.preordedialogitems_itemprice);
        }

        @Override
        public String toString() {
            // Adds the currently displayed name, in single quotes, after the default ViewHolder
            // text.
            return super.toString() + " '" + mItemName.getText() + "'";
        }


    }


}
