/*
 * Shows workers in a list with the item_clockin_pwd layout. Each row has a name, an icon, a clock
 * button driven by the row's "status" string, and a password button. Releasing the clock button
 * sends the row's JSONObject to the Fragment_Clockin.ClockinListener, with false for status "1"
 * and true for status "0". Releasing the password button sends the same object to the
 * ClockinPasswordListener whatever the status. Both listeners come in through the constructor and
 * are called from touch handlers that are set again on each bind. Touching the row elsewhere only
 * changes its background.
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

import com.garvirex.insuitbusiness.Fragment_Clockin;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.MyCustomBounceInterpolator;
import com.garvirex.insuitbusiness.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Adapter_Clockin_MainMenu extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<JSONObject> mCustomizableData;
    /**
     * The caller's list, held by reference. Binding and every button release read it by index.
     */
    private final List<JSONObject> mValues;
    /**
     * Called on clock-button release with the row's object and a clock-in flag.
     */
    Fragment_Clockin.ClockinListener mListener;
    /**
     * Called on password-button release with the row's object only.
     */
    Fragment_Clockin.ClockinPasswordListener pListener;
    String translated = "";
    /**
     * getItemViewType returns the base default for every row, so these values never select a
     * layout.
     */
    public final int VIEW_ITEM = 0;
    public final int VIEW_FOOTER = 1;
    LayoutInflater mInflater;
    Context mContext;
    TextView button_cancel;
    TextView button_done;

    /**
     * Stores both listeners without null checks; a null one fails only when its button is
     * released. The inflater comes from GarvirexBusiness.getContext(), which must be ready first.
     */
    public Adapter_Clockin_MainMenu(List<JSONObject> items, Fragment_Clockin.ClockinListener listener, Fragment_Clockin.ClockinPasswordListener mPwdListener) {
        mContext = GarvirexBusiness.getContext();
        mValues = items;
        mListener = listener;
        mCustomizableData = new ArrayList<>();
        pListener = mPwdListener;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // The base implementation returns 0 for every position, so all rows share one holder type.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // attachToRoot is false so the RecyclerView, not the inflater, attaches the row while the
        // row still gets layout params from the parent.
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_clockin_pwd, parent, false);
        return new ViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder mHolder, final int position) {

        // Always true for positions the RecyclerView requests, since getItemCount is
        // mValues.size().
        if (position < mValues.size()){
            final ViewHolderItem holder = (ViewHolderItem) mHolder;

            holder.mItemName.setText(mValues.get(position).optString("w_full_name"));

            // A missing key reads as "". Any value other than "1" or "0" leaves the clock button
            // styled and wired as it was for the holder's previous row.
            String status = mValues.get(position).optString("status");
            // Status "1": active icon, red name and button text, order background and "Clock out".
            // Releasing the button sends false.
            if (status.equals("1")) {
                Picasso.with(GarvirexBusiness.getContext()).load(R.drawable.ic_clockin_wactive).into(holder.mItemPic);
                holder.mItemName.setTextColor(GarvirexBusiness.getContext().getResources().getColor(R.color.light_red));
                holder.mClockbtn.setTextColor(GarvirexBusiness.getContext().getResources().getColor(R.color.light_red));
                holder.mClockbtn.setBackgroundResource(R.drawable.btn_order);
                holder.mClockbtn.setText("Clock out");
                // Bounce on ACTION_DOWN, callback on ACTION_UP. Returning true keeps the rest of
                // the gesture coming to this listener.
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
                                // position is the value captured at bind time, so the object sent
                                // is the one at that index when the finger lifts.
                                mListener.onClockinListener(mValues.get(position), false);
                                break;
                        }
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
            // Set outside the status branches, so the password button works for every row,
            // including one whose status matched neither value.
            holder.mClockPwd.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent ev) {
                    switch (ev.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            Animation anim = AnimationUtils.loadAnimation(GarvirexBusiness.getContext(), R.anim.button_bounce);
                            MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                            anim.setInterpolator(interpolator);
                            // Animates the password button itself, not the clock button.
                            holder.mClockPwd.startAnimation(anim);
                            break;

                        case MotionEvent.ACTION_UP:
                            // Only the object is passed; this path has no clock-in flag.
                            pListener.onClockinPasswordListener(mValues.get(position));
                            break;
                    }
                    return true;
                }
            });

            // Background feedback only: selected on press, unselected on release or cancel.
            // Returning true consumes row touches.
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
        // Matches the list size exactly, with no footer.
        return mValues.size();
    }

    /**
     * Finds the five views of item_clockinpwd once per holder. mItem and mContainer are left
     * unset.
     */
    public static class ViewHolderItem extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mItemName;
        public final ImageView mItemPic;
        public final TextView mClockbtn;
        public final TextView mClockPwd;
        public JSONObject mItem;
        LinearLayout mContainer;
        public final RelativeLayout view_container;

        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            view_container = (RelativeLayout) view.findViewById(R.id.clockinpwd_container);
            mClockbtn   = (TextView) view.findViewById(R.id.item_clockinpwd_clockinbtn);
            mClockPwd   = (TextView) view.findViewById(R.id.item_clockinpwd_pwdbtn);
            mItemName = (TextView) view.findViewById(R.id.item_clockinpwd_wname);
            mItemPic = (ImageView) view.findViewById(R.id.item_clockinpwd_mimg);
        }

        @Override
        public String toString() {
            // Shows the worker name in the holder's string form.
            return super.toString() + " '" + mItemName.getText() + "'";
        }
    }

    /**
     * A bare holder with no view lookups; this adapter only creates ViewHolderItem.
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
