/*
 * Binds a JSON array of order entries to a RecyclerView, with two kinds of row. Entries whose
 * "should_separate" is "1" become separator rows, and all other entries become item rows showing
 * name, description, line price, a quantity badge and an X button. getItemViewType picks the row
 * kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills item rows from
 * the same array position. Pressing and releasing an X button reports the holder's adapter
 * position to the listener given to the constructor, which is kept in a static field shared by
 * every instance of this class. Whether X buttons react depends on one static flag on
 * ItemViewHolder, which each item bind rewrites from the array's length.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirex.insuitbusiness.Fragment_Manual;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.MyCustomBounceInterpolator;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_OrderDialog extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final JSONArray mValues;
    Context mContext = GarvirexBusiness.getContext();
    public boolean canclick = true;
    /**
     * Static, so constructing another adapter replaces the listener that holders of every instance
     * of this class call.
     */
    static Fragment_Manual.OrderDialogListener mListener;
    LayoutInflater mInflater;
    int pos;

    /**
     * Holds the views of one item row; the touch listener is attached once here and reads the
     * position only on release, so it stays correct after the holder is reused for another row.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder  {
        public final View mView;
        public final TextView mItemName;
        public final TextView mItemPrice;
        public final TextView mItemDoubler;
        public final TextView mItemDesc;
        public final ImageView mItemXbtn;
        public JSONObject mItem;
        public RelativeLayout mContainer;
        /**
         * Static, so a single flag is shared by every item holder; the value written by the latest
         * bind governs all X buttons at once.
         */
        public static boolean canclick = true;

        public ItemViewHolder(View view) {
            super(view);
            mView = view;
            mItemName = (TextView) view.findViewById(R.id.ordedialogiteme_itemname);
            mItemDoubler = (TextView) view.findViewById(R.id.ordedialogiteme_itemdoubler);
            mItemDesc = (TextView) view.findViewById(R.id.ordedialogiteme_itemdesc);
            mItemPrice = (TextView) view.findViewById(R.id.ordedialogiteme_itemprice);
            mItemXbtn = (ImageView) view.findViewById(R.id.ordedialogiteme_xbtn);

            // Returning true for every event, ACTION_DOWN included, keeps the gesture routed here
            // so that ACTION_UP arrives; other actions such as ACTION_CANCEL fall through with no
            // effect.
            mItemXbtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // The press only plays the bounce animation on the button itself, with
                            // the custom interpolator set over whatever the animation resource
                            // defines; the listener is told on release.
                            Animation anim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);
                            MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                            anim.setInterpolator(interpolator);
                            mItemXbtn.startAnimation(anim);
                        }
                        break;
                        case MotionEvent.ACTION_UP:
                            if(canclick) {

                                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while
                                // the holder's position waits for a layout pass, and that value is
                                // passed on unchanged.
                                mListener.onListOrderDialogListener(getAdapterPosition());
                            }
                            break;
                    }
                    return true;
                }

            });


        }



        @Override
        public String toString() {
            return super.toString() + " '" + mItemName.getText() + "'";
        }
    }


    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        public SeparatorViewHolder (View itemView) {
            super(itemView);
        }
    }


    /**
     * Keeps the caller's array itself rather than a copy, so later edits to it show up once the
     * RecyclerView is notified.
     */
    public Adapter_OrderDialog(JSONArray mData, Fragment_Manual.OrderDialogListener mListener) {
        mValues = mData;
        this.mListener = mListener;
        mInflater = (LayoutInflater)  mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Type 0 draws a separator and type 1 an item row; onCreateViewHolder and onBindViewHolder
     * both compare against these constants.
     */
    public final int VIEW_SEPARATOR = 0;
    public final int VIEW_ITEM_CAT = 1;
    @Override
    public int getItemViewType(int position) {
        // An entry is a separator only when "should_separate" reads exactly "1"; a missing key
        // yields "" and so an item row.
        return (mValues.optJSONObject(position).optString("should_separate").equals("1") ? VIEW_SEPARATOR : VIEW_ITEM_CAT);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Each view type gets its own holder class, which is what lets onBindViewHolder cast by
        // type.
        if (viewType == VIEW_SEPARATOR) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_order_separator, parent, false);
            holder = new SeparatorViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_orderdialoglist, parent, false);
            holder = new ItemViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A JSONException from getJSONObject, raised when the entry is not an object, is printed
        // and leaves the row unbound.
        try{
            if (getItemViewType(position) == VIEW_ITEM_CAT) {
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;
            holder.setIsRecyclable(true);
            // mItem keeps the bound object so the row's data can be read back from the holder.
            holder.mItem = mValues.getJSONObject(position);
            holder.mItemName.setText(mValues.getJSONObject(position).optString("it_name"));
            holder.mItemDesc.setText(mValues.getJSONObject(position).optString("it_description"));


            String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);

                // The pattern forces two decimals and groups thousands with the default locale's
                // symbols, e.g. 1234.5 becomes "1,234.50" in an English locale.
                DecimalFormat formater = new DecimalFormat("###,##0.00");

            // optString never returns null, so the last check is always true; the price text is
            // only set when "it_price" is neither "" nor the literal "null", and cleared otherwise,
            // since holders are reused.
            if (!(mValues.optJSONObject(position).optString("it_price").equals("")) && !(mValues.optJSONObject(position).optString("it_price").equals("null")) && !(mValues.optJSONObject(position).optString("it_price") == null)) {
                Double ttampr = 0.00;
                // An empty quantity counts as one, as in the order total.
                String quantity = mValues.optJSONObject(position).optString("it_quantity").equals("") ? "1" : mValues.optJSONObject(position).optString("it_quantity");
                // Only the "usd" setting gets a "$ " prefix; both branches append the stored
                // currency code, e.g. "$ 7.50 usd" or "7.50 eur".
                if (currency.equals("usd")) {
                    // The line total is unit price times quantity, e.g. "2.5" x "3" gives 7.5,
                    // shown as "7.50"; a quantity that is not an integer throws
                    // NumberFormatException, as it does in the order total.
                    ttampr = (Double.parseDouble(mValues.optJSONObject(position).optString("it_price")) * Integer.parseInt(quantity));
                    holder.mItemPrice.setText("$ " + formater.format(ttampr) + " " + currency);
                } else {
                    ttampr = (Double.parseDouble(mValues.optJSONObject(position).optString("it_price")) * Integer.parseInt(quantity));
                    holder.mItemPrice.setText(formater.format(ttampr) + " " + currency);
                }
            } else {
                holder.mItemPrice.setText("");
            }

            // The badge shows "x" plus the raw quantity only for values other than "", "0" and
            // "1", e.g. "3" gives "x3" and "1" gives an empty badge; the else branch clears text
            // left by a reused holder.
            if (!(mValues.optJSONObject(position).optString("it_quantity") == null)) {
                if(!mValues.optJSONObject(position).optString("it_quantity").equals("") && !mValues.optJSONObject(position).optString("it_quantity").equals("0") && !mValues.optJSONObject(position).optString("it_quantity").equals("1")) {

                    holder.mItemDoubler.setText("x" + mValues.optJSONObject(position).optString("it_quantity"));
                }
                else{
                    holder.mItemDoubler.setText("");
                }
            }

                if (mValues.length() == 0) {
                    holder.mItemXbtn.setVisibility(View.INVISIBLE);
                    holder.canclick = false;
                } else if (mValues.length() == 2){       // with two entries, the last one being a separator means only one item is left
                    if(mValues.optJSONObject(mValues.length()-1).optString("should_separate").equals("1")) {
                        holder.mItemXbtn.setVisibility(View.INVISIBLE);
                        holder.canclick = false;
                    }
                    else{
                        holder.mItemXbtn.setVisibility(View.VISIBLE);
                        holder.canclick = true;
                    }
                }else{
                    // Any length other than 0 and 2 lands here, a single entry included, so the
                    // button is shown and enabled.
                    holder.mItemXbtn.setVisibility(View.VISIBLE);
                    holder.canclick = true;
                }

        } else if (getItemViewType(position) == VIEW_SEPARATOR) {
            // Separator rows carry no data, so binding only casts the holder.
            final SeparatorViewHolder holder = (SeparatorViewHolder) viewHolder;

        }
        }catch(JSONException e){
            e.printStackTrace();
        }

    }



    @Override
    public int getItemCount() {
        // Separators take positions too, so the count is the array's full length.
        return mValues.length();
    }

}
