/*
 * Lists customization options as two-line rows: cst_name as the title, and a summary cut from
 * cst_selected. Rows come from the JSONObject list passed to the constructor. Releasing a touch on
 * a row writes "is_multiple" = "0" and "current_position" = its index into that object, then
 * passes the object to the Fragment_Manual listener. The object is changed in place, so the
 * caller's list keeps those keys after the callback.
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

import com.garvirex.insuitbusiness.Fragment_Manual;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.R;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_CustomizableList extends RecyclerView.Adapter<Adapter_CustomizableList.ViewHolder>{

    private final List<JSONObject> mValues;
    Fragment_Manual.OnListCustomizableListener mListener;
    LayoutInflater mInflater;
    /**
     * Set at declaration, which runs before the constructor body, so the inflater lookup there can
     * use it.
     */
    Context mContext = GarvirexBusiness.getContext();

    public Adapter_CustomizableList(List<JSONObject> items, Fragment_Manual.OnListCustomizableListener listener) {
        mValues = items;
        mListener = listener;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dualtext, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        // Logs every bound object at error level under the tag "cipul".
        Log.e("cipul", mValues.get(position).toString());
        // Alpha is reset to fully opaque on each bind, so a recycled row never keeps an alpha set
        // elsewhere.
        holder.mItemName.setAlpha(1.0f);
        holder.mItemHint.setAlpha(1.0f);

        holder.mItemName.setText(mValues.get(position).optString("cst_name"));

        // Builds the summary by deleting the leading "cst_name: " from cst_selected, then turning
        // ", " into a space. For example "Size: Large, " becomes "Large ".
        final String hint = mValues.get(position).optString("cst_selected").replaceFirst("^" + Pattern.quote(mValues.get(position).optString("cst_name") + ": "),"").replaceAll(", "," ");
        holder.mItemHint.setText(hint);

        // The listener is on the whole row while the highlight goes on mContainer. Returning true
        // consumes the gesture.
        holder.mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        holder.mContainer.setBackgroundResource(R.drawable.listitem_blured_selected);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_UP:
                        holder.mContainer.setBackgroundResource(R.drawable.listitem_blured_unselected);
                        // With a null listener, release only restores the background.
                        if (mListener != null) {
                            try {
                                // A JSONException here is only printed, and the listener is still
                                // called with the object.
                                mValues.get(position).put("is_multiple", "0");
                                    // Stores the bound index, for example 2 for the third row.
                                    mValues.get(position).put("current_position",position);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mListener.onListCustomizableListener(mValues.get(position));
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        holder.mContainer.setBackgroundResource(R.drawable.listitem_blured_unselected);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per list entry.
        return mValues.size();
    }

    /**
     * Finds the item_dualtext container, title and summary once per holder. mItem is set on each
     * bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mItemName;
        public final TextView mItemHint;
        public JSONObject mItem;
        RelativeLayout mContainer;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mContainer = (RelativeLayout) view.findViewById(R.id.dualtext_container);
            mItemHint = (TextView) view.findViewById(R.id.pref_dualtext_summary);
            mItemName = (TextView) view.findViewById(R.id.pref_dualtext_title);
        }

        @Override
        public String toString() {
            // Uses the summary text, not the title, in the string form.
            return super.toString() + " '" + mItemHint.getText() + "'";
        }
    }
}
