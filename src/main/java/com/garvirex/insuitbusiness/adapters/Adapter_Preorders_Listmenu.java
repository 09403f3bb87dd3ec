/*
 * Shows menu items from a list of JSON objects in a RecyclerView, each as a card with name,
 * description, formatted price, thumbnail and a customizable badge, followed by one footer row.
 * getItemCount reports one position past the data, getItemViewType marks that last position as the
 * footer, and onCreateViewHolder picks the layout from that type. onBindViewHolder fills only the
 * data rows and wires two touch listeners: one tints the card while it is pressed, and one on the
 * order button bounces and then hands the item and its thumbnail view to the listener given to the
 * constructor. The currency is read from shared preferences on each bind.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirex.insuitbusiness.Fragment_Menu;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.MyCustomBounceInterpolator;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Adapter_Preorders_Listmenu
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    TextView button_cancel;
    TextView button_done;
    private final List<JSONObject> mValues;
    /**
     * VIEW_ITEM is 0, the same value the base class getItemViewType returns, so data rows need no
     * explicit mapping.
     */
    public final int VIEW_ITEM = 0;
    public final int VIEW_FOOTER = 1;
    String translated = "";
    Context mContext;

    /** Model list **/
    private ArrayList<JSONObject> mCustomizableData;

    /** Interface **/
    Fragment_Menu.OnListFragmentInteractionListener mListener;

    LayoutInflater mInflater;

    public Adapter_Preorders_Listmenu(List<JSONObject> data,
                                      Fragment_Menu.OnListFragmentInteractionListener listener) {
        mContext = GarvirexBusiness.getContext();
        // The caller's list itself is kept, not a copy, so later changes to it show here once the
        // adapter is notified.
        mValues = data;
        mListener = listener;
        mCustomizableData = new ArrayList<>();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {

        // The position equal to the size is one past the last data row, so it is the footer: with
        // 3 items, positions 0 to 2 are items and 3 is the footer.
        if(position == mValues.size()){
            return VIEW_FOOTER;
        }
        // The base class returns 0 here, which equals VIEW_ITEM.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder mHolder;

        if(viewType == VIEW_FOOTER){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu_footer, parent, false);
            mHolder = new ViewHolderFooter(view);
        }else{

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu_doubleitem, parent, false);
            mHolder = new ViewHolderItem(view);
        }

        return mHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder mHolder,
                                 final int position) {

            // The footer position is skipped, so the footer keeps its inflated content unchanged.
            if(position < mValues.size()) {
                final ViewHolderItem holder = (ViewHolderItem) mHolder;

                // Alpha is set back to fully opaque on every bind because RecyclerView reuses
                // holders across positions.
                holder.mItemName.setAlpha(1);
                holder.mItemDetails.setAlpha(1);

                holder.mItemName.setText(mValues.get(position).optString("it_name"));
                holder.mItemDetails.setText(mValues.get(position).optString("it_desc"));

                String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);
                // "#.00" always prints two decimals but no leading zero: 4.5 gives "4.50", 0.5
                // gives ".50" and 12 gives "12.00".
                DecimalFormat formater = new DecimalFormat("#.00");
                // For "usd" a dollar sign is added in front, as in "$ 4.50 usd"; any other code is
                // only appended, as in "4.50 eur". it_price is read as text and parsed, so it must
                // hold a number.
                if (currency.equals("usd")) {
                    holder.mItemPrice.setText("$ " + formater.format(Double.parseDouble(mValues.get(position).optString("it_price"))) + " " + currency);
                } else {
                    holder.mItemPrice.setText(formater.format(Double.parseDouble(mValues.get(position).optString("it_price"))) + " " + currency);
                }

                // The thumbnail URL is Utils.VAR_HTTP, then "appscripts/", then the item's
                // img_url.
                Picasso.with(GarvirexBusiness.getContext())
                        .load(Utils.VAR_HTTP + "appscripts/" + mValues.get(position).optString("img_url"))
                        .into(holder.mItemPic);

                // The badge shows only when it_customizable is exactly the text "1". A missing key
                // reads as "" and hides it.
                if(mValues.get(position).optString("it_customizable").equals("1")){
                    holder.mItemCustomizable.setVisibility(View.VISIBLE);
                }else{
                    holder.mItemCustomizable.setVisibility(View.GONE);
                }


                /** Listener on view **/
                holder.view_container.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent e) {

                        // Every event is consumed and only the background changes. ACTION_CANCEL
                        // restores the unselected background like ACTION_UP, so a gesture taken
                        // over by the list, for instance by scrolling, does not leave the card
                        // highlighted.
                        switch (e.getAction()) {

                            case MotionEvent.ACTION_DOWN:

                                /** État appuyé **/
                                holder.view_container.setBackgroundResource(R.drawable.listitem_blured_selected);

                                break;
                            case MotionEvent.ACTION_UP:
                                /** État normal **/
                                holder.view_container.setBackgroundResource(R.drawable.listitem_blured_unselected);

                                break;
                            case MotionEvent.ACTION_CANCEL:

                                holder.view_container.setBackgroundResource(R.drawable.listitem_blured_unselected);
                                break;
                        }

                        return true;
                    }
                });


                /** Listener on button **/
                holder.mOrderbtn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        // Down only plays the bounce animation, and cancel does nothing. The order
                        // is sent only on up.
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                /** TouchDown Animation **/
                                Animation anim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);
                                MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                                anim.setInterpolator(interpolator);
                                holder.mOrderbtn.startAnimation(anim);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                break;
                            // On release the listener gets the JSON object at the position
                            // captured when this row was bound, together with the thumbnail
                            // ImageView.
                            case MotionEvent.ACTION_UP:
                                /** TouchUp **/
                               mListener.onListFragmentInteraction(mValues.get(position), holder.mItemPic);
                                break;
                        }
                        return true;
                    }
                });

        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows, not even the footer. An empty list gives only the footer.
        // Otherwise there is one row per item plus the footer, so 5 items give 6 rows.
        if(mValues == null)
            return 0;
        else if(mValues.size() == 0)
            return 1;
        else
            return mValues.size()+1;
    }


    /**
     * The footer holder keeps no view references, because nothing in the footer is bound.
     */
    public static class ViewHolderFooter extends RecyclerView.ViewHolder{
        public ViewHolderFooter(View view){
            super(view);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }


    /**
     * Holds the views of one menu card, looked up once per inflation so binding does not search
     * the view tree again.
     */
    public static class ViewHolderItem
            extends RecyclerView.ViewHolder{

        public final View mView;
        public final TextView mItemName;
        public final TextView mItemDetails;
        public final TextView mItemPrice;
        public final TextView mItemCustomizable;
        public final ImageView mItemPic;
        public final TextView mOrderbtn;
        public JSONObject mItem;
        public final RelativeLayout view_container;
        LinearLayout mContainer;


        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            view_container = (RelativeLayout) view.findViewById(R.id.container_listitem);

            mOrderbtn = (TextView) view.findViewById(R.id.item_btn_order);
            mItemName = (TextView) view.findViewById(R.id.item_menu_itemname);
            mItemDetails = (TextView) view.findViewById(R.id.item_menu_itemdetails);
            mItemPrice = (TextView) view.findViewById(R.id.item_menu_itemprice);
            mItemCustomizable = (TextView) view.findViewById(R.id.item_menu_itemcustomizable);
            mItemPic = (ImageView) view.findViewById(R.id.item_menu_thumbnail);
        }

        @Override
        public String toString() {
            // Adds the item name shown in the row to the default description, which helps when
            // logging holders.
            return super.toString() + " '" + mItemName.getText() + "'";
        }
    }
}
