/*
 * Displays a list of order item JSON objects as read-only rows with name, description, unit price
 * and a quantity badge, using one layout for every position. The caller's context is used only to
 * obtain an inflater in the constructor, while rows are inflated from the parent's context and the
 * currency is read from preferences through the application context on every bind.
 */
package com.garvirex.insuitbusiness.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class Adapter_OrderItems extends RecyclerView.Adapter<Adapter_OrderItems.ViewHolder> {

    /**
     * Held by reference; the count and binds follow changes to the caller's list once the adapter
     * is notified.
     */
    public final List<JSONObject> mValues;
    Context mContext;
    LayoutInflater mInflater;

    public static class ViewHolder extends RecyclerView.ViewHolder  {
        public final View mView;
        public final TextView mItemName;
        public final TextView mItemPrice;
        public final TextView mItemDoubler;
        public final TextView mItemDesc;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mItemName = (TextView) view.findViewById(R.id.orderitem_itemname);
            mItemDoubler = (TextView) view.findViewById(R.id.orderitem_itemdoubler);
            mItemDesc = (TextView) view.findViewById(R.id.orderitem_itemdesc);
            mItemPrice = (TextView) view.findViewById(R.id.orderitem_itemprice);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItemName.getText() + "'";
        }
    }

    public Adapter_OrderItems(Context ctx, List<JSONObject> mData) {
        mValues = mData;
        this.mContext = ctx;
        // The constructor needs a non-null context, since it is dereferenced here.
        mInflater = (LayoutInflater)  mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_orderlist, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mItemName.setText(mValues.get(position).optString("it_name"));
            holder.mItemDesc.setText(mValues.get(position).optString("it_description"));

            String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);

            // Two decimals with default-locale grouping, e.g. 1234.5 becomes "1,234.50" in an
            // English locale.
            DecimalFormat formater = new DecimalFormat("###,##0.00");

            // Only "usd" gets the "$ " prefix; both branches append the stored code, e.g. 3.5 with
            // "eur" reads "3.50 eur".
            if (currency.equals("usd")) {
                // A missing or non-numeric "it_price" is shown as 0; the unit price is shown
                // without quantity.
                holder.mItemPrice.setText("$ " + formater.format(mValues.get(position).optDouble("it_price", 0)) + " " + currency);
            } else {
                holder.mItemPrice.setText(formater.format(mValues.get(position).optDouble("it_price", 0)) + " " + currency);
            }

        // The badge reads "x" plus the raw quantity unless it is "", "0" or "1", e.g. "2" gives
        // "x2"; the else branch blanks text a reused holder still carries.
        if (!(mValues.get(position).optString("it_quantity") == null)) {
            if(!mValues.get(position).optString("it_quantity").equals("") && !mValues.get(position).optString("it_quantity").equals("0") && !mValues.get(position).optString("it_quantity").equals("1")) {

                holder.mItemDoubler.setText("x" + mValues.get(position).optString("it_quantity"));
            }
            else{
                holder.mItemDoubler.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per list element.
        return mValues.size();
    }

}
