/*
 * Shows a list of workers as rows, each with a name, an icon, a clock button and a second button,
 * using the JSONObjects passed to the constructor. Every row inflates item_clockin. The look and
 * action of the clock button depend on the row's "status" string. Releasing the clock button
 * reports the row's object to the MainActivity.ClockinListener, with false for status "1" and true
 * for status "0". Touching the row outside the button only swaps its background. The list is kept
 * by reference, so the caller's changes to it appear only after the adapter is notified.
 */
package com.garvirex.insuitbusiness.adapters;

import android.content.Context;
import android.graphics.Color;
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

import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.MainActivity;
import com.garvirex.insuitbusiness.MyCustomBounceInterpolator;
import com.garvirex.insuitbusiness.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Adapter_Clockin extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<JSONObject> mCustomizableData;
    /**
     * The list shared with the caller, not copied. The item count and every bound row are read
     * from it, and touch handlers read it again when a button is released.
     */
    private final List<JSONObject> mValues;
    /**
     * Receives the worker object and a clock-in flag when a clock button is released.
     */
    MainActivity.ClockinListener mListener;
    String translated = "";
    /**
     * getItemViewType keeps the base default, so onCreateViewHolder never branches on these
     * constants and every row becomes a ViewHolderItem.
     */
    public final int VIEW_ITEM = 0;
    public final int VIEW_FOOTER = 1;
    LayoutInflater mInflater;
    Context mContext;
    TextView button_cancel;
    TextView button_done;

    /**
     * The inflater is taken from the context returned by GarvirexBusiness.getContext(), so that
     * context must exist before any adapter is built.
     */
    public Adapter_Clockin(List<JSONObject> items, MainActivity.ClockinListener listener) {
        mContext = GarvirexBusiness.getContext();
        mValues = items;
        mListener = listener;
        mCustomizableData = new ArrayList<>();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // The base class returns 0 for every position, which matches the single layout inflated
        // below.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row layout params from the
        // RecyclerView and leaves attaching it to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_clockin, parent, false);
        return new ViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder mHolder, final int position) {

        // getItemCount returns mValues.size(), so this check holds for every position the
        // RecyclerView asks to bind.
        if (position < mValues.size()){
            final ViewHolderItem holder = (ViewHolderItem) mHolder;

            holder.mItemName.setText(mValues.get(position).optString("w_full_name"));

            // optString gives "" for a missing key. A status that is neither "1" nor "0" takes no
            // branch, so a recycled holder keeps the icon, colors, text and touch listener of the
            // row it last showed.
            String status = mValues.get(position).optString("status");
            // Status "1" gets the active icon, red name and button, the order background and
            // "Clock out". Releasing the button sends false.
            if (status.equals("1")) {
                Picasso.with(GarvirexBusiness.getContext()).load(R.drawable.ic_clockin_wactive).into(holder.mItemPic);
                holder.mItemName.setTextColor(GarvirexBusiness.getContext().getResources().getColor(R.color.light_red));
                holder.mClockbtn.setTextColor(GarvirexBusiness.getContext().getResources().getColor(R.color.light_red));
                holder.mClockbtn.setBackgroundResource(R.drawable.btn_order);
                holder.mClockbtn.setText("Clock out");
                // A touch listener is used instead of a click listener so the bounce plays on
                // press and the callback fires on release.
                holder.mClockbtn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent ev) {
                        switch (ev.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                                Animation anim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);
                                MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                                anim.setInterpolator(interpolator);
                                holder.mClockbtn.startAnimation(anim);
                                break;

                            case MotionEvent.ACTION_UP:
                                // Uses the position captured when this row was bound, so it sends
                                // whatever object sits at that index when the finger lifts.
                                mListener.onClockinListener(mValues.get(position), false);
                                break;
                        }
                        // Returning true consumes the gesture, which is what lets ACTION_UP reach
                        // this listener; no click handling on the button runs.
                        return true;
                    }
                });
            }else if (status.equals("0")) {
                Picasso.with(GarvirexBusiness.getContext()).load(R.drawable.ic_clockin_w).into(holder.mItemPic);
                holder.mItemName.setTextColor(Color.parseColor("#a8000000"));
                holder.mClockbtn.setBackgroundResource(R.drawable.btn_clockin_deactive);
                holder.mClockbtn.setTextColor(Color.parseColor("#a8000000"));
                holder.mClockbtn.setText("Clock in ");
                holder.mClockbtn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent ev) {
                        switch (ev.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                                Animation anim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);
                                MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                                anim.setInterpolator(interpolator);
                                holder.mClockbtn.startAnimation(anim);
                                break;

                            case MotionEvent.ACTION_UP:
                                mListener.onClockinListener(mValues.get(position), true);
                                break;
                        }
                        return true;
                    }
                });
            }

            // Highlights the row only: press sets the selected background, release or cancel
            // restores the unselected one, and move leaves it unchanged.
            holder.view_container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent ev) {
                    switch (ev.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            holder.view_container.setBackgroundResource(R.drawable.listitem_blured_selected);
                            break;

                        case MotionEvent.ACTION_MOVE:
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
        }

    }

    @Override
    public int getItemCount() {
        // No footer row is added; the count is exactly the list size.
        return mValues.size();
    }

    /**
     * Looks up the item_clockin views by id once per holder, so each bind only sets text, colors,
     * images and listeners. mItem and mContainer are never assigned here.
     */
    public static class ViewHolderItem extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mItemName;
        public final ImageView mItemPic;
        public final TextView mClockbtn;
        public JSONObject mItem;
        LinearLayout mContainer;
        public final RelativeLayout view_container;

        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            view_container = (RelativeLayout) view.findViewById(R.id.clockin_container);
            mClockbtn   = (TextView) view.findViewById(R.id.item_clockin_clockinbtn);
            mItemName = (TextView) view.findViewById(R.id.item_clockin_wname);
            mItemPic = (ImageView) view.findViewById(R.id.item_clockin_mimg);
        }

        @Override
        public String toString() {
            // Adds the shown worker name so a logged holder can be identified.
            return super.toString() + " '" + mItemName.getText() + "'";
        }
    }

    /**
     * Wraps a view without looking anything up; onCreateViewHolder in this adapter never creates
     * one.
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
