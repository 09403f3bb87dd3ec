/*
 * Lists the entries of an order in a RecyclerView, drawing entries flagged should_separate = "1"
 * as separator rows and the rest as removable item rows with name, description, line total and
 * quantity. Each item row's X button opens an inline confirm/cancel strip. Confirming passes the
 * row's current adapter position and its o_id to a listener, and cancelling just closes the strip.
 * The holder's touch handlers are built once in its constructor and read mItem and mData, which
 * onBindViewHolder refreshes on every bind. The listener and the canClick flag are static, so
 * every instance shares them.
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

import com.garvirex.insuitbusiness.GarviRex_Progress;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.MainActivity;
import com.garvirex.insuitbusiness.MyCustomBounceInterpolator;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Adapter_RemovableItems
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Separator is type 0 and item is type 1, so every type is decided here and none comes from
     * the base class default.
     */
    public final int VIEW_SEPARATOR = 0;
    public final int VIEW_ITEM_CAT = 1;
    /**
     * This is the caller's list itself, and its size counts separator rows as well as items.
     */
    public final List<JSONObject> mValues;
    Context mContext;
    int pos;

    /**
     * Because this field is static, the listener of the most recently built adapter is the one
     * every holder calls, including holders that belong to older adapters.
     */
    static MainActivity.RemovableItemsDialogListener mListener;

    LayoutInflater mInflater;

    public Adapter_RemovableItems(Context ctx, List<JSONObject> mData, MainActivity.RemovableItemsDialogListener listener) {
        mValues = mData;
        mListener = listener;
        // A new list has no confirm prompt open, so none may keep the X buttons blocked.
        ItemViewHolder.canClick = true;
        mContext = ctx;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {

        // Only the exact text "1" makes a separator. A missing key reads as "" and gives an item
        // row.
        if(mValues.get(position).optString("should_separate").equals("1"))
            return VIEW_SEPARATOR;
        else
            return VIEW_ITEM_CAT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder mHolder;

        if(viewType == VIEW_SEPARATOR){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_order_separator, parent, false);
            mHolder = new SeparatorViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_orderlist_removable, parent, false);
            mHolder = new ItemViewHolder(view);
        }

        return mHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder mhld, final int position) {

        if (getItemViewType(position) == VIEW_ITEM_CAT) {

            final ItemViewHolder holder = (ItemViewHolder) mhld;
            // The holder is pointed at this row's object and at the whole list, because the touch
            // handlers built in the constructor read these fields instead of a position.
            holder.mItem = mValues.get(position);
            holder.mData = mValues;

            /** Disable XButton if only one item details on screen **/
            if (mValues.size() <= 1) {
                holder.mItemXbtn.setAlpha(0.0f);
            } else if (mValues.size() > 1) {
                holder.mItemXbtn.setAlpha(1.0f);
            }

            /** Bind Values **/
            holder.mItemName.setText(mValues.get(position).optString("it_name"));
            holder.mItemDesc.setText(mValues.get(position).optString("it_description"));
            String currency = Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);
            // "###,##0.00" groups thousands and keeps two decimals, so 1234.5 gives "1,234.50" and
            // 0.5 gives "0.50".
            DecimalFormat formater = new DecimalFormat("###,##0.00");

            // A JSON null reaches optString as the text "null", so it is cleared along with an
            // empty price.
            if (!mValues.get(position).optString("it_price").equals("") && !mValues.get(position).optString("it_price").equals("null") && mValues.get(position).optString("it_price") != null) {
                double pr;
                Double totalpr = Double.valueOf(0);

                // For "usd" the text reads like "$ 12.75 usd". Other codes only get the suffix, as
                // in "12.75 eur".
                if (currency.equals("usd")) {
                    pr = Double.parseDouble(mValues.get(position).optString("it_price"));
                    // The line total is quantity times unit price, e.g. 3 x 4.25 = 12.75; a
                    // missing or empty quantity counts as 1.
                    totalpr = mValues.get(position).optInt("it_quantity", 1) * pr;
                    holder.mItemPrice.setText("$ " + formater.format(totalpr) + " " + currency);
                } else {
                    pr = Double.parseDouble(mValues.get(position).optString("it_price"));
                    totalpr = mValues.get(position).optInt("it_quantity", 1) * pr;
                    holder.mItemPrice.setText(formater.format(totalpr) + " " + currency);
                }
            } else holder.mItemPrice.setText("");

            // The multiplier label is shown only for quantities other than "1", "0" or empty;
            // otherwise the text is cleared.
            if (mValues.get(position).optString("it_quantity") != null && !mValues.get(position).optString("it_quantity").equals("1") && !mValues.get(position).optString("it_quantity").equals("") && !mValues.get(position).optString("it_quantity").equals("0")) {
                // For example, a quantity of "3" shows "x3".
                holder.mItemDoubler.setText("x" + mValues.get(position).optString("it_quantity"));
            } else holder.mItemDoubler.setText("");

        }else if(getItemViewType(position) == VIEW_SEPARATOR){
            // Separator rows have nothing to bind; the cast only matches the holder to its type.
            final SeparatorViewHolder holder = (SeparatorViewHolder) mhld;
        }

    }

    @Override
    public int getItemCount() {
        // There is one row per entry, separators included, with no header or footer.
        return mValues.size();
    }

    /**
     * The separator holder keeps no view references, because its layout is static.
     */
    public static class SeparatorViewHolder extends RecyclerView.ViewHolder{
        public SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds one item row plus its hidden confirm strip, mConfirmer, which contains the confirm and
     * cancel buttons.
     */
    public static class ItemViewHolder
            extends RecyclerView.ViewHolder{

        public final View mView;
        public RelativeLayout mConfirmer;
        public RelativeLayout mContainer;
        public final TextView mItemName;
        public final TextView mItemDoubler;
        public final TextView mItemDesc;
        public final TextView mItemPrice;
        public final TextView mItemConfirmbtn;
        public final TextView mItemCancelbtn;
        public final ImageView mItemXbtn;
        public JSONObject mItem;
        GarviRex_Progress mProgress;
        List<JSONObject> mData;
        /**
         * Static, so while one row's confirm prompt is open, the X button of every other row on
         * any list is ignored until confirm, cancel or a new adapter sets it back.
         */
        public static boolean canClick = true;

        public ItemViewHolder(View view) {
            super(view);
            mView = view;

            setIsRecyclable(true);
            // The holder starts with an empty object and an empty list, so the handlers have
            // non-null data before the first bind.
            mItem = new JSONObject();
            mData = new ArrayList<>();

            mConfirmer = (RelativeLayout) view.findViewById(R.id.ordedialogitem_confirmer);
            mContainer = (RelativeLayout) view.findViewById(R.id.ordedialogitem_container);
            mItemName = (TextView) view.findViewById(R.id.ordedialogitem_itemname);
            mItemDoubler = (TextView) view.findViewById(R.id.ordedialogitem_itemdoubler);
            mItemDesc = (TextView) view.findViewById(R.id.ordedialogitem_itemdesc);
            mItemConfirmbtn = (TextView) view.findViewById(R.id.ordedialogitem_donebtn);
            mItemCancelbtn = (TextView) view.findViewById(R.id.ordedialogitem_cancelbtn);
            mItemPrice = (TextView) view.findViewById(R.id.ordedialogitem_itemprice);
            mItemXbtn = (ImageView) view.findViewById(R.id.ordedialogitem_xbtn);

            /** Listener on button **/
            mItemXbtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // Every event is consumed. Down only animates, and this animation plays even
                    // while canClick is false. The prompt logic runs on up.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            /** TouchDown Animation **/
                            Animation anim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);
                            MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                            anim.setInterpolator(interpolator);
                            mItemXbtn.startAnimation(anim);

                            break;
                        case MotionEvent.ACTION_UP:

                            /** TouchUp **/
                            if(canClick) {

                                // The prompt opens only when the bound list holds more than one
                                // entry, counting separators.
                                if (mData.size() > 1) {

                                    /** Confirm or cancel the deletion of the item **/
                                    mItemXbtn.setAlpha(0.0f);
                                    // The X is hidden and the strip is widened from its collapsed
                                    // width to WRAP_CONTENT, so it appears in place. Closing sets
                                    // the width back to 0 and hides it again.
                                    mConfirmer.setVisibility(View.VISIBLE);
                                    RelativeLayout.LayoutParams conf_params = (RelativeLayout.LayoutParams) mConfirmer.getLayoutParams();
                                    conf_params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                    mConfirmer.setLayoutParams(conf_params);

                                    // Once this is set, no X on any row can open a second prompt
                                    // until this one closes. The confirm and cancel handlers below
                                    // are attached each time a prompt opens, replacing the
                                    // previous ones.
                                    canClick = false;

                                    /** Listener on button **/
                                    mItemConfirmbtn.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent e) {

                                            switch (e.getAction()) {
                                                case MotionEvent.ACTION_DOWN:
                                                    /** TouchDown Animation **/
                                                    Animation anim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);
                                                    MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                                                    anim.setInterpolator(interpolator);
                                                    mItemConfirmbtn.startAnimation(anim);
                                                    break;
                                                case MotionEvent.ACTION_UP:

                                                    /** Removing the item **/
                                                    // NO_POSITION while the list is being changed: the tap is ignored.
                                                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                                                        break;
                                                    }
                                                    mListener.onRemovableItemListener(getAdapterPosition(), mItem.optString("o_id"));

                                                    // The listener received getAdapterPosition(), the
                                                    // row's index at tap time (for example 2 after a row
                                                    // above it was removed), together with this row's
                                                    // o_id. Afterwards the strip collapses and the X and
                                                    // canClick are restored.
                                                    RelativeLayout.LayoutParams conf_params = (RelativeLayout.LayoutParams) mConfirmer.getLayoutParams();
                                                    conf_params.width = 0;
                                                    mConfirmer.setLayoutParams(conf_params);
                                                    mConfirmer.setVisibility(View.GONE);
                                                    mItemXbtn.setAlpha(1.0f);
                                                    canClick = true;

                                                    break;
                                                // If the gesture on confirm is cancelled, the strip
                                                // stays open and canClick stays false.
                                                case MotionEvent.ACTION_CANCEL:
                                                    break;
                                            }/** fin de swtich **/
                                            return true;
                                        }
                                    });

                                    /** Cancel **/
                                    mItemCancelbtn.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent e) {
                                            switch (e.getAction()) {

                                                case MotionEvent.ACTION_DOWN:
                                                    /** TouchDown Animation **/
                                                    Animation anim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);
                                                    MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                                                    anim.setInterpolator(interpolator);
                                                    mItemCancelbtn.startAnimation(anim);
                                                    break;
                                                case MotionEvent.ACTION_UP:

                                                    // Cancel closes the strip the same way confirm does,
                                                    // but it never calls the listener.
                                                    RelativeLayout.LayoutParams conf_params = (RelativeLayout.LayoutParams) mConfirmer.getLayoutParams();
                                                    conf_params.width = 0;
                                                    mConfirmer.setLayoutParams(conf_params);
                                                    mConfirmer.setVisibility(View.GONE);

                                                    canClick = true;
                                                    mItemXbtn.setAlpha(1.0f);
                                                    break;
                                                case MotionEvent.ACTION_CANCEL:
                                                    break;
                                            }/** fin de swtich **/
                                            return true;
                                        }
                                    });
                                }
                            }
                            break;
                    }

                    // Returning true consumes the event, so nothing under the X reacts to it.
                    return true;
                }
            });

        }
    }
}
