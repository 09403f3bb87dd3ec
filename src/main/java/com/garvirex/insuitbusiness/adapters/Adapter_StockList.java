/*
 * Shows a list of stock items, each a JSON object, as rows with name, description, price, picture,
 * a customizable label and an editable stock field, followed by one footer row. getItemCount adds
 * the footer slot, getItemViewType picks it out by position, onCreateViewHolder inflates the
 * matching layout and onBindViewHolder fills only item rows. Each edit in a row's stock field is
 * written straight into that position's JSON object in the shared list and then passed to the
 * listener.
 */
package com.garvirex.insuitbusiness.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirex.insuitbusiness.Fragment_SubStock;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_StockList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so stock edits change the caller's JSON objects
     * in place; a null list is treated by getItemCount as no rows at all.
     */
    private final List<JSONObject> mValues;
    private ArrayList<JSONObject> mCustomizableData;
    Context mContext;
        LayoutInflater mInflater;
    String translated = "";
    TextView button_done, button_cancel;
    Fragment_SubStock.OnListFragmentInteractionListener mListener;
    /**
     * Item rows use 0, the value RecyclerView's default getItemViewType returns, so only the
     * footer needs its own type.
     */
    public final int VIEW_ITEM = 0;
    public final int VIEW_FOOTER = 1;

    public Adapter_StockList(List<JSONObject> items, Fragment_SubStock.OnListFragmentInteractionListener listener) {
        mContext = GarvirexBusiness.getContext();
        mValues = items;
        mListener = listener;
        mCustomizableData = new ArrayList<>();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }



    @Override
    public int getItemViewType(int position) {

        // The slot just past the last item is the footer: with 3 items position 3 is the footer,
        // and with an empty list the only row, position 0, is the footer.
        if(position == mValues.size()){
            return VIEW_FOOTER;
        }
        return super.getItemViewType(position);    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if(viewType == VIEW_FOOTER){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_footer, parent, false);
            holder = new ViewHolderFooter(view);
        }else{

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu_doubleitem_stock, parent, false);
            holder = new ViewHolderItem(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder mHolder, final int position) {
        // Footer rows fall outside this range and are left as inflated; the cast is valid because
        // every lower position got the item layout.
        if (position < mValues.size()) {
            final ViewHolderItem holder = (ViewHolderItem) mHolder;

            holder.mItemName.setAlpha(1);
            holder.mItemDetails.setAlpha(1);
            // The watcher of the item this view showed before goes first, so neither the text set
            // below nor a later edit is written into that item.
            holder.mField_StockInput.removeTextChangedListener(holder.mStockWatcher);


            holder.mItemName.setText(mValues.get(position).optString("it_name"));
            holder.mItemDetails.setText(mValues.get(position).optString("it_desc"));
            // A stock of "-1" means stock is disabled, so the field is cleared and shows a hint
            // instead. An empty stock value empties the field.
            if(mValues.get(position).optString("stock").equals("-1")) {
                holder.mField_StockInput.setText("");
                holder.mField_StockInput.setHint("stock disabled");
            }else {
                holder.mField_StockInput.setText(mValues.get(position).optString("stock"));
            }
            String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(),Utils.VAR_COMPANY_CURRENCY);
            // With no price the price text is emptied. A price that is not a number makes
            // parseDouble throw NumberFormatException.
            if(!mValues.get(position).optString("it_price").equals("")) {
                // The pattern groups thousands and always shows two decimals but forces no leading
                // zero: price "1234.5" becomes "1,234.50" and "0.5" becomes ".50".
                DecimalFormat formater = new DecimalFormat("###,###.00");

                // Only the currency code "usd" gets a "$ " prefix, as in "$ 1,234.50 usd"; any
                // other code is only appended after the number.
                if(currency.equals("usd")){
                    holder.mItemPrice.setText("$ "+formater.format(Double.parseDouble(mValues.get(position).optString("it_price")))+" "+currency);
                }else{

                    holder.mItemPrice.setText(formater.format(Double.parseDouble(mValues.get(position).optString("it_price")))+" "+currency);
                }
            }else {
                holder.mItemPrice.setText("");
            }
            // The item's image path is appended to the server base plus "appscripts/", and Picasso
            // loads it into the thumbnail asynchronously.
            Picasso.with(GarvirexBusiness.getContext())
                    .load(Utils.VAR_HTTP+"appscripts/"+mValues.get(position).optString("img_url"))
                    .into(holder.mItemPic);
            // The customizable label shows only for the exact string "1"; any other or missing
            // value hides it.
            if(mValues.get(position).optString("it_customizable").equals("1"))
                holder.mItemCustomizable.setVisibility(View.VISIBLE);
            else
                holder.mItemCustomizable.setVisibility(View.GONE);
            // Returning true consumes every touch on the container, so its own click handling
            // never runs; the listener only swaps the pressed and normal backgrounds, and
            // ACTION_CANCEL, sent when the list takes over a gesture such as a scroll, restores
            // the normal one.
            holder.view_container.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.view_container.setBackgroundResource(R.drawable.listitem_blured_selected);
                            break;
                        case MotionEvent.ACTION_UP:
                            holder.view_container.setBackgroundResource(R.drawable.listitem_blured_unselected);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.view_container.setBackgroundResource(R.drawable.listitem_blured_unselected);
                        default:
                            break;
                    }

                    return true;
                }
            });
            // A new watcher is made on each bind and kept on the holder so the next bind can
            // remove it; it captures this bind's position, so it writes to the item shown here
            // when the row was bound.
            holder.mStockWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // The field text is stored as a string, even when empty, replacing any
                        // earlier stock value, "-1" included; the listener is called after this,
                        // so it sees the new value.
                        mValues.get(position).put("stock", holder.mField_StockInput.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mListener.onListFragmentInteraction(mValues.get(position));
                }
            };
            // Attached only after the field's text has been set, so filling the field during
            // binding is not taken as an edit and never reaches the listener.
            holder.mField_StockInput.addTextChangedListener(holder.mStockWatcher);

        }

    }

    @Override
    public int getItemCount() {
        // No list gives no rows, not even the footer; an empty list gives just the footer;
        // otherwise one row per item plus the footer, so 3 items give 4 rows.
        if (mValues == null) {
            return 0;
        } else if (mValues.size() == 0) {
            return 1;
        } else {
            return mValues.size()+1;
        }
    }

    public static class ViewHolderFooter extends RecyclerView.ViewHolder {

        public ViewHolderFooter(View view) {
            super(view);
        }
        @Override
        public String toString() {
            return super.toString() + " ''" ;
        }
    }
    public static class ViewHolderItem extends RecyclerView.ViewHolder {
        public final View mView;

        LinearLayout mContainer;
        public final TextView mItemName;
        public final TextView mItemDetails;
        public final TextView mItemPrice;
        public final TextView mItemCustomizable;
        public final ImageView mItemPic;
        public final RelativeLayout view_container;
        public final EditText mField_StockInput;

        public JSONObject mItem;
        /**
         * Kept so onBindViewHolder can detach the previous bind's watcher before attaching a new
         * one; it is null before the first bind.
         */
        TextWatcher mStockWatcher;
        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            view_container = (RelativeLayout) view.findViewById(R.id.container_stocklistitem);
            mField_StockInput = (EditText) view.findViewById(R.id.item_menuitem_inputstockfield);
            mItemName = (TextView) view.findViewById(R.id.item_stockmenu_itemname);
            mItemDetails = (TextView) view.findViewById(R.id.item_stockmenu_itemdetails);
            mItemPrice = (TextView) view.findViewById(R.id.item_stockmenu_itemprice);
            mItemCustomizable = (TextView) view.findViewById(R.id.item_stockmenu_itemcustomizable);
            mItemPic = (ImageView) view.findViewById(R.id.item_stockmenu_thumbnail);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItemName.getText() + "'";
        }
    }
}
