/*
 * Shows menu items from a list of JSON objects, followed by one footer row. getItemCount and
 * getItemViewType together put the footer at index mValues.size(), so the list drives both the row
 * count and where the footer sits. Item rows show a name, a description, a price formatted with
 * the stored company currency, a picture loaded by Picasso and a customizable tag. Pressing a row
 * toggles its background, and releasing its order button passes the item and its picture view to
 * the fragment listener.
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

public class Adapter_Listmenu extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final public int VIEW_ITEM = 0;
    public final int VIEW_FOOTER = 1;

    /**
     * A final reference to the caller's list; this class has no method to swap it, so any change
     * has to go through that same list.
     */
    private final List<JSONObject> mValues;
    Fragment_Menu.OnListFragmentInteractionListener mListener;
    LayoutInflater mInflater;
    Context mContext;

    String translated = "";
    private ArrayList<JSONObject> mCustomizableData;

    TextView button_done;
    TextView button_cancel;

    @Override
    public int getItemViewType(int position) {
        // The index one past the last item is the footer, and every other position gets the
        // default type 0, which equals VIEW_ITEM. With 3 items, positions 0 to 2 are items and 3
        // is the footer.
        if( position == mValues.size() ) {
            return VIEW_FOOTER;
        } else return super.getItemViewType(position);
    }

    public Adapter_Listmenu(List<JSONObject> data, Fragment_Menu.OnListFragmentInteractionListener listener) {
        mContext = GarvirexBusiness.getContext();
        mValues = data;
        mListener = listener;
        mCustomizableData = new ArrayList<>();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if(viewType == VIEW_FOOTER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu_footer, parent, false);
            holder = new ViewHolderFooter(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu_doubleitem, parent, false);
            holder = new ViewHolderItem(view);}
        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder mHolder, final int position) {
        // The footer position fails this test and keeps its layout as inflated.
        if (position < mValues.size()) {
            final ViewHolderItem holder = (ViewHolderItem) mHolder;

            // Restores full opacity on a recycled holder, whatever alpha it had before.
            holder.mItemName.setAlpha(1.0f);
            holder.mItemDetails.setAlpha(1.0f);

            holder.mItemName.setText(mValues.get(position).optString("it_name"));
            holder.mItemDetails.setText(mValues.get(position).optString("it_desc"));

            String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);
            // The pattern gives exactly two decimals and no leading zero, so 4.5 becomes "4.50"
            // and 0.5 becomes ".50".
            DecimalFormat formater = new DecimalFormat("#.00");

            // An empty price clears the text a recycled holder showed. A non-numeric price throws
            // NumberFormatException.
            if (!mValues.get(position).optString("it_price").equals("")) {
                // Only "usd" adds the "$ " prefix; either way the currency code follows, as in "$
                // 4.50 usd".
                if (currency.equals("usd")) {
                    holder.mItemPrice.setText("$ " + formater.format(Double.parseDouble(mValues.get(position).optString("it_price"))) + " "  + currency);
                } else {
                    holder.mItemPrice.setText(formater.format(Double.parseDouble(mValues.get(position).optString("it_price"))) + " " + currency);
                }
            } else {
                holder.mItemPrice.setText("");
            }

            // The image URL is VAR_HTTP + "appscripts/" + img_url, and Picasso loads it into the
            // thumbnail asynchronously.
            Picasso.with(GarvirexBusiness.getContext())
                    .load(Utils.VAR_HTTP + "appscripts/" + mValues.get(position).optString("img_url"))
                    .into(holder.mItemPic);

            // Only "1" shows the tag; any other value uses GONE, so the tag takes no space.
            if (mValues.get(position).optString("it_customizable").equals("1")){
                holder.mItemCustomizable.setVisibility(View.VISIBLE);
            } else {
                holder.mItemCustomizable.setVisibility(View.GONE);
            }

            // Visual feedback only: the pressed background on DOWN and the normal one on UP or
            // CANCEL. Returning true consumes the gesture, so the container never performs a
            // click.
            holder.view_container.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                switch (ev.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        holder.view_container.setBackgroundResource(R.drawable.listitem_blured_selected);

                        break;

                    case MotionEvent.ACTION_UP:

                        holder.view_container.setBackgroundResource(R.drawable.listitem_blured_unselected);

                        break;

                    case MotionEvent.ACTION_CANCEL:

                        holder.view_container.setBackgroundResource(R.drawable.listitem_blured_unselected);

                        break;
                }

                return true;
            }
        });

    // The touch is on the order image, but the bounce plays on mOrderbtn. On release the item at
    // the position captured at bind time is passed to the listener together with the picture view.
    holder.mItemOrder.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent ev) {

            switch (ev.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    Animation animationPM = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);

                    // Use custom animation interpolator to achieve the bounce effect
                    MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                    animationPM.setInterpolator(interpolator);

                    holder.mOrderbtn.startAnimation(animationPM);

                    break;

                case MotionEvent.ACTION_UP:

                    mListener.onListFragmentInteraction(mValues.get(position), holder.mItemPic);

                    break;

                case MotionEvent.ACTION_CANCEL:

                    break;
            }

            return true;
        }
    });
}
}

    @Override

public int getItemCount() {
        // A null list gives no rows and an empty list gives one row, the footer. Otherwise the
        // count is the items plus the footer, e.g. 3 items give 4 rows.
        return mValues == null ? 0 : mValues.size() == 0 ? 1 : mValues.size() + 1;
        }

/**
 * The footer binds no views and shows its layout as inflated.
 */
public static class ViewHolderFooter extends RecyclerView.ViewHolder {

    public ViewHolderFooter(View view) {
        super(view);

    }

    @Override
    public String toString() {
        return super.toString() + " '" + "" + "'";
    }
}

/**
 * Views for one menu item row, looked up by id once when the holder is created and reused on every
 * bind.
 */
public static class ViewHolderItem extends RecyclerView.ViewHolder {

        public final View mView;
        public final ImageView mItemPic;
        public final ImageView mItemOrder;
        public final RelativeLayout view_container;
        public final TextView mOrderbtn;
        public final TextView mItemName;
        public final TextView mItemDetails;
        public final TextView mItemPrice;
        public final TextView mItemCustomizable;

        LinearLayout mContainer;
        public JSONObject mItem;

        public ViewHolderItem(View view) {
            super(view);
            mView = view;

            view_container = (RelativeLayout) view.findViewById(R.id.container_listitem);

            mOrderbtn = (TextView) view.findViewById(R.id.item_btn_order);

            mItemOrder = (ImageView) view.findViewById(R.id.item_menu_itemorderbtn);
            mItemName = (TextView) view.findViewById(R.id.item_menu_itemname);
            mItemDetails = (TextView) view.findViewById(R.id.item_menu_itemdetails);
            mItemPrice = (TextView) view.findViewById(R.id.item_menu_itemprice);
            mItemCustomizable = (TextView) view.findViewById(R.id.item_menu_itemcustomizable);
            mItemPic = (ImageView) view.findViewById(R.id.item_menu_thumbnail);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItemName.getText() + "'";
        }
    }
}
