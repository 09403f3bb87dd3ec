/*
 * Shows the entries of an order in a RecyclerView as read-only rows, with name, description, unit
 * price and a quantity label. There is one row per JSON object and a single layout. Unlike the
 * removable list it has no separators, no buttons and no touch handling, so binding only sets
 * text. The currency is read from shared preferences on each bind.
 */
package com.garvirex.insuitbusiness.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirex.insuitbusiness.Fragment_Delivery;
import com.garvirex.insuitbusiness.GarviRex_Progress;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Adapter_RemovableItems_Delivery
        extends RecyclerView.Adapter<Adapter_RemovableItems_Delivery.ViewHolder> {

    public final List<JSONObject> mValues;
    Context mContext;
    int pos;

    /**
     * Because this field is static, each new adapter replaces the listener seen by every instance.
     */
    static Fragment_Delivery.RemovableItemsDialogListener mListener;

    LayoutInflater mInflater;

    public Adapter_RemovableItems_Delivery(Context ctx, List<JSONObject> mData, Fragment_Delivery.RemovableItemsDialogListener listener) {
        mValues = mData;
        mListener = listener;
        mContext = ctx;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_preorderlist_removable, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The holder keeps the bound object and the whole list.
        holder.mItem = mValues.get(position);
        holder.mData = mValues;

        /** Bind Values **/
        holder.mItemName.setText(mValues.get(position).optString("it_name"));
        holder.mItemDesc.setText(mValues.get(position).optString("it_description"));
        String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);
        // 1234.5 is shown as "1,234.50", and 0.5 as "0.50".
        DecimalFormat formater = new DecimalFormat("###,##0.00");

        // The shown price is it_price itself, not multiplied by quantity: a quantity of 3 at 4.25
        // shows "4.25" next to "x3". Only an empty it_price clears the text; any other value is
        // parsed as a number.
        if(!mValues.get(position).optString("it_price").equals("")){
            // "usd" gets both a "$ " prefix and the code as suffix, while other codes only get the
            // suffix.
            if (currency.equals("usd")) {
                holder.mItemPrice.setText("$ " + formater.format(Double.parseDouble(mValues.get(position).optString("it_price"))) + " " + currency);
            } else {
                holder.mItemPrice.setText(formater.format(Double.parseDouble(mValues.get(position).optString("it_price"))) + " " + currency);
            }
        } else holder.mItemPrice.setText("");

        // The multiplier label is shown only for quantities other than "1", "0" or empty;
        // otherwise the text is cleared.
        if(mValues.get(position).optString("it_quantity") != null && !mValues.get(position).optString("it_quantity").equals("1") && !mValues.get(position).optString("it_quantity").equals("") && !mValues.get(position).optString("it_quantity").equals("0")){
            // For example, a quantity of "2" shows "x2".
            holder.mItemDoubler.setText("x" + mValues.get(position).optString("it_quantity"));
        } else holder.mItemDoubler.setText("");

    }

    @Override
    public int getItemCount() {
        // There is one row per object, with no footer or separator.
        return mValues.size();
    }

    /**
     * Holds the text views of one read-only row. mItem and mData are refreshed on every bind.
     */
    public static class ViewHolder
            extends RecyclerView.ViewHolder{

        public final View mView;
        public RelativeLayout mConfirmer;
        public RelativeLayout mContainer;
        public final TextView mItemName;
        public final TextView mItemDoubler;
        public final TextView mItemDesc;
        public final TextView mItemPrice;
        public JSONObject mItem;
        GarviRex_Progress mProgress;
        List<JSONObject> mData;
        /**
         * This flag belongs to this class alone and is separate from the flag of the same name in
         * Adapter_RemovableItems.
         */
        public static boolean canClick = true;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mItem = new JSONObject();
            mData = new ArrayList<>();

            mContainer = (RelativeLayout) view.findViewById(R.id.preordedialogitem_container);
            mItemName = (TextView) view.findViewById(R.id.preordedialogitem_itemname);
            mItemDoubler = (TextView) view.findViewById(R.id.preordedialogitem_itemdoubler);
            mItemDesc = (TextView) view.findViewById(R.id.preordedialogitem_itemdesc);
            mItemPrice = (TextView) view.findViewById(R.id.preordedialogitem_itemprice);
        }

        @Override
        public String toString() {
            // Adds the item name shown in the row to the default description, which helps when
            // logging holders.
            return super.toString() + " '" + mItemName.getText() + "'";
        }
    }
}
