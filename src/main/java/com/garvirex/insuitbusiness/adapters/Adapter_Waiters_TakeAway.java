/*
 * Lists waiters from a JSON array as single-choice rows in the same way as Adapter_Waiters, but
 * reports to Fragment_TakeAway's listener type and keeps its own static chosen id. Binding checks
 * the row whose w_id matches that id. Lifting a finger on a row stores its id, rebinds every row
 * and passes the waiter object on.
 */
package com.garvirex.insuitbusiness.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirex.insuitbusiness.Fragment_TakeAway;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Waiters_TakeAway extends RecyclerView.Adapter<Adapter_Waiters_TakeAway.ViewHolder> {

    private final JSONArray mValues;
    /**
     * A separate field from Adapter_Waiters.selected_wid, so choosing a waiter here leaves that
     * list's choice unchanged; it starts at -1, which matches nobody unless a waiter's id is "-1".
     */
    public static int selected_wid = -1;
    Context mContext = GarvirexBusiness.getContext();
    LayoutInflater mInflater;
    Fragment_TakeAway.OnWaitersListInteraction mListener;
    ArrayList<JSONArray> spinner_data;
    JSONObject selected_option;
    String translated;

    public Adapter_Waiters_TakeAway(JSONArray items, Fragment_TakeAway.OnWaitersListInteraction listener) {
        mValues = items;
        mListener = listener;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_options, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

            holder.mItemName.setAlpha(1);
            holder.mItemName.setText(mValues.optJSONObject(position).optString("w_full_name"));
            // Matching is on strings: the stored int is turned to text, so an id of "12" matches
            // 12 while " 12" or "012" do not.
            if(mValues.optJSONObject(position).optString("w_id").equals(String.valueOf(selected_wid)))
                holder.mItemSelection.setChecked(true,true);
            else
                holder.mItemSelection.setChecked(false);


            // The touch listener stands in for clicks on the row and consumes every event; the
            // pressed look is drawn on mContainer rather than on the row view.
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.mContainer.setBackgroundResource(R.drawable.listitem_blured_selected);
                            break;
                        case MotionEvent.ACTION_UP:
                            holder.mContainer.setBackgroundResource(R.drawable.listitem_blured_unselected);
                            // Order matters: the new id is stored before notifyItemRangeChanged so
                            // the rows rebind against it, and the listener is called last. Tapping
                            // waiter "12" when "5" was chosen sets 12, unchecks the "5" row and
                            // checks the "12" row; an id that is not an integer throws
                            // NumberFormatException.
                            selected_wid = Integer.parseInt(mValues.optJSONObject(position).optString("w_id"));
                            notifyItemRangeChanged(0,mValues.length());
                            mListener.onWaitersSelected(mValues.optJSONObject(position));
                            break;
                        // ACTION_CANCEL, as when the list starts scrolling under the finger,
                        // undoes the pressed background and chooses nobody.
                        case MotionEvent.ACTION_CANCEL:
                            holder.mContainer.setBackgroundResource(R.drawable.listitem_blured_unselected);
                        default:
                            break;
                    }
                    return true;
                }
            });
        }






    @Override
    public int getItemCount() {
        // One row per array element with no footer; the array is assumed non-null.
        return mValues.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mItemName;
        public final XCheckbox mItemSelection;
        public JSONObject mItem;
        public RelativeLayout mContainer;
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mItemName = (TextView) view.findViewById(R.id.spinner_itemname);
            mItemSelection = (XCheckbox) view.findViewById(R.id.spinner_item_selecticon);
            mContainer = (RelativeLayout) view.findViewById(R.id.spinner_item_container);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItemName.getText() + "'";
        }
    }
}
