/*
 * Binds customization options for the menu-of-the-day screen into item_dualtext rows: cst_name as
 * the title, and the cst_selected text with its name prefix removed as the summary. Data comes
 * from the caller's JSONObject list. A released touch marks the row's object with "is_multiple" =
 * "0" and "current_position" = the bound index, then hands it to the Fragment_MenuOfTheDay
 * listener. The object is modified in place, so the caller's list sees the added keys.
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

import com.garvirex.insuitbusiness.Fragment_MenuOfTheDay;
import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.R;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_CustomizableList_Mnd extends RecyclerView.Adapter<Adapter_CustomizableList_Mnd.ViewHolder>{

    private final List<JSONObject> mValues;
    Fragment_MenuOfTheDay.OnListCustomizableListener mListener;
    LayoutInflater mInflater;
    /**
     * Assigned at declaration, before the constructor body uses it to get the inflater.
     */
    Context mContext = GarvirexBusiness.getContext();

    public Adapter_CustomizableList_Mnd(List<JSONObject> items, Fragment_MenuOfTheDay.OnListCustomizableListener listener) {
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
        // Links the holder to the object it now shows; it is replaced on every bind.
        holder.mItem = mValues.get(position);
        // Each bind writes the object's JSON to the error log under "cipul".
        Log.e("cipul", mValues.get(position).toString());
        // Restores full opacity on both texts for each bind, whatever alpha a recycled view
        // carried.
        holder.mItemName.setAlpha(1.0f);
        holder.mItemHint.setAlpha(1.0f);

        holder.mItemName.setText(mValues.get(position).optString("cst_name"));

        // Removes the leading "cst_name: " from cst_selected and turns ", " into a space. For
        // example "Side: Rice, Beans" with cst_name "Side" becomes "Rice Beans".
        final String hint = mValues.get(position).optString("cst_selected").replaceFirst("^" + Pattern.quote(mValues.get(position).optString("cst_name") + ": "),"").replaceAll(", "," ");
        holder.mItemHint.setText(hint);

        // Touches on the whole row drive the mContainer background. Returning true consumes them.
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
                        // Without a listener the release only resets the background.
                        if (mListener != null) {
                            try {
                                // put failures are printed and skipped, and the callback still
                                // receives the object.
                                mValues.get(position).put("is_multiple", "0");
                                // Records the index this row was bound at, for example 0 for the
                                // first row.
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
        // Exactly the list size, one row each.
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mItemName;
        public final TextView mItemHint;
        public JSONObject mItem;
        RelativeLayout mContainer;

        /**
         * Looks up the container, summary and title views once, so binds only set text and
         * listeners.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mContainer = (RelativeLayout) view.findViewById(R.id.dualtext_container);
            mItemHint = (TextView) view.findViewById(R.id.pref_dualtext_summary);
            mItemName = (TextView) view.findViewById(R.id.pref_dualtext_title);
        }

        @Override
        public String toString() {
            // Identifies the holder by its summary text.
            return super.toString() + " '" + mItemHint.getText() + "'";
        }
    }
}
