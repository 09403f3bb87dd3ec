/*
 * Renders JSON item objects as RecyclerView rows using the compact
 * item_preorderlist_removable_small layout. On each bind, the row object's it_name,
 * it_description, it_price and it_quantity strings are written into the holder's text views.
 * Prices get two decimals and a suffix from the stored company currency. Quantities other than
 * trivial ones become an "x" multiplier. The constructor keeps its
 * Adapter_RightPreorders_Delivery.ViewHolderItem listener in a static field, so every instance of
 * this class shares the most recently passed listener.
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

public class Adapter_RemovableItems_PreordersList_Delivery extends RecyclerView.Adapter<Adapter_RemovableItems_PreordersList_Delivery.ViewHolder> {

    public final List<JSONObject> mValues;
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Static: the last adapter constructed sets the listener for all instances of this class.
     */
    static Adapter_RightPreorders_Delivery.ViewHolderItem.RemovableItemsDialogListener mListener;
    int pos;

    /**
     * The caller's list becomes the backing data by reference, so edits to it show in getItemCount
     * and in later binds.
     */
    public Adapter_RemovableItems_PreordersList_Delivery(Context context, List<JSONObject> items, Adapter_RightPreorders_Delivery.ViewHolderItem.RemovableItemsDialogListener listener) {
        mValues = items;
        mListener = listener;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent supplies
        // layout parameters only.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_preorderlist_removable_small, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Since holders are recycled, each bind must reset every field and view; mData is the
        // adapter's own list, not a copy.
        holder.mItem = mValues.get(position);
        holder.mData = mValues;
        holder.mItemName.setText(mValues.get(position).optString("it_name"));
        holder.mItemDesc.setText(mValues.get(position).optString("it_description"));

        // Fetched anew on each bind, so a changed currency preference reaches rows as they rebind.
        String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);

        // Always two decimals with at least one integer digit and thousands grouping: "1234.5"
        // becomes "1,234.50" and "0.5" becomes "0.50". The default locale picks the separators.
        DecimalFormat formater = new DecimalFormat("###,##0.00");
        // An absent price gives "" and clears the price text.
        if(!mValues.get(position).optString("it_price").equals("")){

            // Only exactly "usd" adds the "$ " prefix, as in "$ 1,234.50 usd". A price that cannot
            // be parsed throws NumberFormatException from parseDouble.
            if(currency.equals("usd")){
                holder.mItemPrice.setText("$ "+formater.format(Double.parseDouble(mValues.get(position).optString("it_price")))+ " " +currency);
            }else {
                // Any other currency, as in "1,234.50 eur", gets only the suffix.
                holder.mItemPrice.setText(formater.format(Double.parseDouble(mValues.get(position).optString("it_price")))+ " " +currency);
            }
        }
        else holder.mItemPrice.setText("");

        // Quantities "1", "0" and "" show no multiplier.
        if (mValues.get(position).optString("it_quantity") != null && !mValues.get(position).optString("it_quantity").equals("1")
                && !mValues.get(position).optString("it_quantity").equals("") && !mValues.get(position).optString("it_quantity").equals("0")) {
            // A quantity of "4" shows "x4". The else branch is needed so a recycled holder loses
            // the multiplier of its previous row.
            holder.mItemDoubler.setText("x" + mValues.get(position).optString("it_quantity"));
        }
        else holder.mItemDoubler.setText("");
    }

    @Override
    public int getItemCount() {
        // Reflects the backing list's size at each call.
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public RelativeLayout mContainer;
        public final TextView mItemName, mItemDoubler, mItemDesc, mItemPrice;
        public JSONObject mItem;
        public RelativeLayout mConfirmer;
        /**
         * Static, so holders from every adapter of this class share one flag.
         */
        public static boolean canClick = true;
        List<JSONObject> mData;
        GarviRex_Progress mProgress;


        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            // Keeps mItem and mData non-null before the first bind sets them.
            mItem = new JSONObject();
            mData = new ArrayList<JSONObject>();

            // These ids must exist in the small layout; a missing id leaves its field null, and
            // the first use of that field throws.
            mContainer = (RelativeLayout) itemView.findViewById(R.id.preordedialogitems_container);
            mItemName = (TextView) itemView.findViewById(R.id.preordedialogitems_itemname);
            mItemDoubler = (TextView) itemView.findViewById(R.id.preordedialogitems_itemdoubler);
            mItemDesc = (TextView) itemView.findViewById(R.id.preordedialogitems_itemdesc);
            mItemPrice = (TextView) itemView.findViewById(R.id.preordedialogitems_itemprice);
        }

        @Override
        public String toString() {
            // Appends the shown name in single quotes to the base ViewHolder text.
            return super.toString() + " '" + mItemName.getText() + "'";
        }


    }


}
