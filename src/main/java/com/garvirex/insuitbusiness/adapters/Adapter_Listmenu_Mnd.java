/*
 * Shows menu items, each held as a JSON object, as rows with a name, a description, a formatted
 * price, a thumbnail and an order button, and adds one footer row after them. getItemCount
 * reserves one slot past the data and getItemViewType marks that slot as the footer.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only the data rows.
 * When the order button is released, the row's JSON object and its thumbnail view go to the
 * listener given at construction. The list is kept by reference, so the caller's later changes
 * appear once the adapter is notified.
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

import com.garvirex.insuitbusiness.Fragment_Menu_Mnd;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.MyCustomBounceInterpolator;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Adapter_Listmenu_Mnd extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    TextView button_cancel, button_done;
    LayoutInflater mInflater;
    /**
     * Equals the 0 that the base getItemViewType returns, so data rows get VIEW_ITEM without
     * returning it here.
     */
    public final int VIEW_ITEM = 0;
    public final int VIEW_FOOTER = 1;
    Fragment_Menu_Mnd.OnListFragmentInteractionListener mListener;
    String translated = "";
    /**
     * Items in display order; the adapter reads the keys it_name, it_desc, it_price, img_url and
     * it_customizable from each one.
     */
    private final List<JSONObject> mValues;
    private ArrayList<JSONObject> mCustomizableData;
    /**
     * The application context, taken when the adapter is created; the constructor uses it to get
     * the inflater service.
     */
    Context mContext = GarvirexBusiness.getContext();

    public Adapter_Listmenu_Mnd(List<JSONObject> data, Fragment_Menu_Mnd.OnListFragmentInteractionListener listener) {
        mValues = data;
        mListener = listener;
        mCustomizableData = new ArrayList<>();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // The slot just past the last item is the footer; with an empty list that slot is position
        // 0, so only the footer shows.
        return position == mValues.size() ? VIEW_FOOTER : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // onBindViewHolder casts every non-footer holder to ViewHolderItem, so both methods must
        // use the same footer test.
        if (viewType == VIEW_FOOTER) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_footer, parent, false);
            holder = new ViewHolderFooter(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_doubleitem, parent, false);
            holder = new ViewHolderItem(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mHolder, final int position) {
        // The footer position equals mValues.size() and is skipped here, so the footer keeps its
        // inflated layout with nothing bound.
        if (position < mValues.size()) {
            final ViewHolderItem holder = (ViewHolderItem) mHolder;
            // Alpha is set back to fully opaque on every bind, so a recycled row shows at full
            // opacity whatever was set on it before.
            holder.mItemName.setAlpha(1f);
            holder.mItemDetails.setAlpha(1f);
            holder.mItemName.setText(mValues.get(position).optString("it_name"));
            holder.mItemDetails.setText(mValues.get(position).optString("it_desc"));
            // The currency code is read from preferences on each bind, so a changed setting
            // appears as rows are rebound.
            String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);
            // "#.00" always prints two decimals and drops a zero integer part: 12.5 gives "12.50"
            // and 0.5 gives ".50".
            final DecimalFormat formater = new DecimalFormat("#.00");
            // The comparison is case-sensitive. Price 12.5 with "usd" shows "$ 12.50 usd"; any
            // other code c shows "12.50 c", and "USD" also takes the second branch.
            if(currency.equals("usd")) {
                // A missing or non-numeric "it_price" is shown as 0.
                holder.mItemPrice.setText("$ " + formater.format(mValues.get(position).optDouble("it_price", 0)) + " " + currency);
            } else {
                holder.mItemPrice.setText(formater.format(mValues.get(position).optDouble("it_price", 0)) + " " + currency);
            }
            // Picasso loads the thumbnail asynchronously from the server base URL plus
            // "appscripts/" plus img_url. Loading into the same ImageView on a rebind replaces any
            // pending request for it.
            Picasso.with(GarvirexBusiness.getContext()).load(Utils.VAR_HTTP + "appscripts/" + mValues.get(position).optString("img_url")).into(holder.mItemPic);
            // Both branches set the visibility because holders are recycled. Only the exact string
            // "1" shows the label; a missing key reads as an empty string and hides it.
            if (mValues.get(position).optString("it_customizable").equals("1")) {
                holder.mItemCustomizable.setVisibility(View.VISIBLE);
            } else {
                holder.mItemCustomizable.setVisibility(View.GONE);
            }
            // Switches the row background between the selected and unselected drawables as press
            // feedback. ACTION_CANCEL also restores it, for example when the list starts scrolling
            // mid-press. Returning true consumes every event, so the row gets no click of its own.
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
                        default:
                            break;
                    }
                    return true;
                }
            });
            // Pressing the button bounces it with the custom interpolator. Releasing it reports
            // the item at the position captured when this row was bound.
            holder.mOrderbtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent ev) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Animation anim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);
                            anim.setInterpolator(new MyCustomBounceInterpolator());
                            holder.mOrderbtn.startAnimation(anim);
                            break;
                        case MotionEvent.ACTION_UP:
                            mListener.onListFragmentInteraction(mValues.get(position), holder.mItemPic);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows. Otherwise the count is one more than the data: an empty list
        // gives just the footer, and 4 items give positions 0–3 plus the footer at 4.
        return mValues == null ? 0 : mValues.size() == 0 ? 1 : mValues.size() + 1;
    }

    /**
     * Holds the views of one menu row, looked up once by id from the double-item layout so binding
     * does not search the view tree again.
     */
    public static class ViewHolderItem extends RecyclerView.ViewHolder {
        public final View mView;
        public final RelativeLayout view_container;
        public final TextView mOrderbtn;
        public final TextView mItemName, mItemDetails, mItemPrice, mItemCustomizable;
        public final ImageView mItemPic;
        public JSONObject mItem;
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
            // Appends the shown item name, which helps identify the holder in debug output.
            return super.toString() + " '" + mItemName.getText() + "'";
        }
    }

    /**
     * The footer row; it has no views to look up or bind.
     */
    public static class ViewHolderFooter extends RecyclerView.ViewHolder {

        public ViewHolderFooter(View view) {
            super(view);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
