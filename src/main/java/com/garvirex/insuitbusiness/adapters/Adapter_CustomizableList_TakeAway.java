/*
 * Shows customizable options held as JSON objects in two-line rows, with the title from "cst_name"
 * and a summary from "cst_selected". Each bound row gets a touch listener. It highlights the row's
 * background while pressed. On release it tags the row's object with "is_multiple" = "0" and its
 * position, then passes that same object to the listener. The adapter keeps the caller's list
 * itself, so those tags are written into the caller's objects.
 */
package com.garvirex.insuitbusiness.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirex.insuitbusiness.Fragment_TakeAway;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.R;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that can display a {@link JSONObject} and makes a call to the
 * specified {@link Fragment_TakeAway.OnListCustomizableListener}.
 */
public class Adapter_CustomizableList_TakeAway extends RecyclerView.Adapter<Adapter_CustomizableList_TakeAway.ViewHolder> {

    /**
     * This is the caller's list, not a copy, so the row count and contents follow whatever the
     * list holds when the RecyclerView asks.
     */
    private final List<JSONObject> mValues;
    LayoutInflater mInflater;
    Context mContext = GarvirexBusiness.getContext();
    Fragment_TakeAway.OnListCustomizableListener mListener;

    public Adapter_CustomizableList_TakeAway(List<JSONObject> data, Fragment_TakeAway.OnListCustomizableListener listener) {
        mValues = data;
        mListener = listener;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates item_dualtext. Attaching is left to the RecyclerView, hence false.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dualtext, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        Log.e("cipul",mValues.get(position).toString());
        // Both texts are set to full opacity on every bind, whatever this holder showed before.
        holder.mItemName.setAlpha(1f);
        holder.mItemHint.setAlpha(1f);
        holder.mItemName.setText(mValues.get(position).optString("cst_name"));
        // The hint is derived from cst_selected by removing the leading "cst_name: ", then
        // turning ", " into a space. For example, name "Sauce" and selected "Sauce: Ketchup, Mayo"
        // give "Ketchup Mayo".
        String hint = mValues.get(position).optString("cst_selected").replaceFirst("^" + Pattern.quote(mValues.get(position).optString("cst_name") + ": "),"").replaceAll(", ", " ");
        holder.mItemHint.setText(hint);

        // The listener is replaced on every bind. It captures this bind's position, which is used
        // to index mValues when the row is touched.
        holder.mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true below consumes every event, so the row needs no click listener.
                // Only DOWN, UP and CANCEL change anything.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.mContainer.setBackgroundResource(R.drawable.listitem_blured_selected);
                        break;

                    case MotionEvent.ACTION_UP:

                        holder.mContainer.setBackgroundResource(R.drawable.listitem_blured_unselected);
                        if (null != mListener) {
                            try {
                                // The tags go onto the list's own object, so they stay on it after
                                // the callback. A JSONException is only printed, and the listener
                                // is still called.
                                mValues.get(position).put("is_multiple","0");
                                mValues.get(position).put("current_position", position);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mListener.onListCustomizableListener(mValues.get(position));
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL: {
                        holder.mContainer.setBackgroundResource(R.drawable.listitem_blured_unselected);
                        break;
                    }
                }

                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's views by id once, so later binds reuse them. mItem holds the object most
     * recently bound to this holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mItemHint;
        public final TextView mItemName;
        RelativeLayout mContainer;
        public JSONObject mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mContainer = (RelativeLayout) view.findViewById(R.id.dualtext_container);
            mItemHint = (TextView) view.findViewById(R.id.pref_dualtext_summary);
            mItemName = (TextView) view.findViewById(R.id.pref_dualtext_title);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItemHint.getText() + "'";
        }
    }
}
