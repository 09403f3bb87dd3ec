/*
 * Shows a JSONArray as a list in which each element is either a separator row or an item row with
 * name, description and price plus the company currency. getItemViewType picks the type from each
 * element's "should_separate" field, and onCreateViewHolder and onBindViewHolder branch on that
 * same type.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_CardView_List extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final JSONArray mValues;
    int pos;
    LayoutInflater mInflater;
    Context mContext;

    /**
     * Values returned by getItemViewType and matched in onCreateViewHolder.
     */
    public final int VIEW_SEPARATOR = 0, VIEW_ITEM_CAT = 1;

    public Adapter_CardView_List(Context ctx, JSONArray mData){
        mValues = mData;
        mContext = ctx;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(viewType == VIEW_SEPARATOR) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_order_separator, parent, false);
            // Separator rows use the holder type from Adapter_OrderDialog.
            holder = new Adapter_OrderDialog.SeparatorViewHolder(view);
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_preorderlist_removable, parent, false);
            holder = new ItemViewHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Separator rows get no binding and show only what the separator layout inflates.
        if(getItemViewType(position) == VIEW_ITEM_CAT) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            holder.mItem = mValues.optJSONObject(position);
            holder.mItemName.setText(mValues.optJSONObject(position).optString("it_name"));
            holder.mItemDesc.setText(mValues.optJSONObject(position).optString("it_description"));

            // The price is shown as sent, unformatted: it_price "4.5" with currency "usd" gives "$
            // 4.5 usd", and with any other code c it gives "4.5 c".
            String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);
            if (currency.equals("usd")) {
                holder.mItemPrice.setText("$ " + mValues.optJSONObject(position).optString("it_price") + " " + currency);
            } else {
                holder.mItemPrice.setText(mValues.optJSONObject(position).optString("it_price") + " " + currency);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "1" makes a separator; a missing field reads as "" through
        // optString and gives an item row.
        return mValues.optJSONObject(position).optString("should_separate").equals("1") ? VIEW_SEPARATOR : VIEW_ITEM_CAT;
    }

    @Override
    public int getItemCount() {
        // Counts every element, separators included, so positions index the array directly.
        return mValues.length();
    }

    public static class SepViewHolder extends RecyclerView.ViewHolder {

        public SepViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView mItemName,mItemPrice,mItemDesc;
        public RelativeLayout mContainer;
        GarviRex_Progress mProgress;
        public static boolean canClick = true;
        public JSONObject mItem;

        public ItemViewHolder(final View view) {
            super(view);
            mView = view;
            // Empty object until onBindViewHolder sets the row.
            mItem = new JSONObject();
            mContainer = (RelativeLayout) view.findViewById(R.id.preordedialogitem_container);
            mItemName = (TextView) view.findViewById(R.id.preordedialogitem_itemname);
            mItemDesc = (TextView) view.findViewById(R.id.preordedialogitem_itemdesc);
            mItemPrice = (TextView) view.findViewById(R.id.preordedialogitem_itemprice);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItemName.getText() + "'";
        }
    }
}
