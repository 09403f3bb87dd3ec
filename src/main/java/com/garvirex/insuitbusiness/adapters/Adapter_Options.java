/*
 * Binds each JSONObject to an item_options row. The checked state lives in a set of co_name
 * strings, not in the views, so a recycled holder gets the right mark on every bind. A touch
 * listener set at bind time updates the set on finger-up, rebinds all rows and then calls the
 * subclass hook.
 */
package com.garvirex.insuitbusiness.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirex.insuitbusiness.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * The options of one customization group, one row each with its co_name and a check mark.
 * Single choice: a tap marks that row alone. Multiple choice: a tap marks or unmarks the row.
 * Either way the tapped option goes to onOptionSelected. The list is kept, not copied, so rows
 * that the screen adds later show after notifyDataSetChanged.
 */
public abstract class Adapter_Options extends RecyclerView.Adapter<Adapter_Options.ViewHolder> {

    private final ArrayList<JSONObject> mValues;
    private final boolean mMultiple;
    /**
     * Keyed by co_name, so two options with the same name are checked and unchecked together.
     */
    private final Set<String> mChecked = new HashSet<String>();

    Adapter_Options(ArrayList<JSONObject> items, boolean multiple) {
        mValues = items;
        mMultiple = multiple;
    }

    abstract void onOptionSelected(JSONObject item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_options, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The item is captured when the row is bound. Because each bind replaces the touch
        // listener, a recycled row acts on its current option.
        final JSONObject item = mValues.get(position);
        holder.mItemName.setText(item.optString("co_name"));
        holder.mItemSelection.setChecked(mChecked.contains(item.optString("co_name")));
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // DOWN only highlights the row and UP selects it. CANCEL, sent when the gesture is
                // taken away, just restores the background without selecting.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.mContainer.setBackgroundResource(R.drawable.listitem_blured_selected);
                        break;
                    case MotionEvent.ACTION_UP:
                        holder.mContainer.setBackgroundResource(R.drawable.listitem_blured_unselected);
                        String name = item.optString("co_name");
                        // Single choice: with {Small} checked, tapping Large gives {Large}.
                        // Multiple choice: remove returns false only when the name was absent, so
                        // tapping Ham turns {Ham} into {} and {} into {Ham}.
                        if (!mMultiple) {
                            mChecked.clear();
                            mChecked.add(name);
                        } else if (!mChecked.remove(name)) {
                            mChecked.add(name);
                        }
                        // Every row is rebound because in single choice the previously checked row
                        // can be anywhere in the list and must lose its mark.
                        notifyItemRangeChanged(0, mValues.size());
                        // Called on every finger-up, so in multiple choice the listener receives
                        // the same item for an uncheck as for a check.
                        onOptionSelected(item);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        holder.mContainer.setBackgroundResource(R.drawable.listitem_blured_unselected);
                        break;
                    default:
                        break;
                }
                // Consuming every event, DOWN included, is what makes the view receive the later
                // UP or CANCEL of the same gesture.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mItemName;
        public final XCheckbox mItemSelection;
        public final RelativeLayout mContainer;

        public ViewHolder(View view) {
            super(view);
            mItemName = (TextView) view.findViewById(R.id.spinner_itemname);
            mItemSelection = (XCheckbox) view.findViewById(R.id.spinner_item_selecticon);
            mContainer = (RelativeLayout) view.findViewById(R.id.spinner_item_container);
        }
    }
}
