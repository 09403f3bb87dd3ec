/*
 * Shows menu items, each held as a JSON object, as rows with only a name and a thumbnail, and adds
 * one footer row after them. getItemCount reserves one position past the data and getItemViewType
 * marks it as the footer. onCreateViewHolder inflates either the footer layout or the item layout,
 * and onBindViewHolder fills only the data rows. Rows change their background as touch feedback,
 * but no listener is taken, so a tap reports nothing.
 */
package com.garvirex.insuitbusiness.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.R;
import com.garvirex.insuitbusiness.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Adapter_Listmenu_Shmnd extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    TextView button_cancel, button_done;
    LayoutInflater mInflater;
    /**
     * Equals the 0 that the base getItemViewType returns, so data rows get this type without
     * returning it here.
     */
    public final int VIEW_ITEM = 0;
    public final int VIEW_FOOTER = 1;
    String translated = "";
    /**
     * Items in display order; only the it_name and img_url keys are read from each one.
     */
    private final List<JSONObject> mValues;
    private ArrayList<JSONObject> mCustomizableData;
    Context mContext = GarvirexBusiness.getContext();

    public Adapter_Listmenu_Shmnd(List<JSONObject> data) {
        mValues = data;
        mCustomizableData = new ArrayList<>();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // The slot just past the last item is the footer; with an empty list that slot is position
        // 0.
        return position == mValues.size() ? VIEW_FOOTER : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Every non-footer holder must be a ViewHolderItem because onBindViewHolder casts to it.
        if (viewType == VIEW_FOOTER) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_footer, parent, false);
            holder = new ViewHolderFooter(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_mnditem, parent, false);
            holder = new ViewHolderItem(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mHolder, final int position) {
        // The footer position equals mValues.size() and is skipped, so it keeps its inflated
        // layout.
        if (position < mValues.size()) {
            final ViewHolderItem holder = (ViewHolderItem) mHolder;
            // Alpha is set back to fully opaque on each bind, so a recycled row does not keep an
            // earlier alpha.
            holder.mItemName.setAlpha(1f);
            holder.mItemName.setText(mValues.get(position).optString("it_name"));
            Utils.getStringFromPref(GarvirexBusiness.getContext(), Utils.VAR_COMPANY_CURRENCY);
            // Picasso loads the thumbnail asynchronously from the base URL plus "appscripts/" plus
            // img_url, and a rebind replaces any pending load for the same ImageView.
            Picasso.with(GarvirexBusiness.getContext()).load(Utils.VAR_HTTP + "appscripts/" + mValues.get(position).optString("img_url")).into(holder.mItemPic);

            // Swaps the row between the selected and unselected drawables on press, release and
            // cancel. Returning true consumes every event, so the row gets no click.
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
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows. Otherwise the count is one more than the data, for example 3
        // items give 4 slots with the footer at position 3.
        return mValues == null ? 0 : mValues.size() == 0 ? 1 : mValues.size() + 1;
    }

    /**
     * Holds the name and thumbnail views of one row, looked up once by id from the mnditem layout.
     */
    public static class ViewHolderItem extends RecyclerView.ViewHolder {
        public final View mView;
        public final RelativeLayout view_container;
        public final TextView mItemName;
        public final ImageView mItemPic;
        public JSONObject mItem;
        LinearLayout mContainer;

        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            view_container = (RelativeLayout) view.findViewById(R.id.container_mndlistitem);
            mItemName = (TextView) view.findViewById(R.id.item_mnd_itemname);
            mItemPic = (ImageView) view.findViewById(R.id.item_mnd_thumbnail);
        }

        @Override
        public String toString() {
            // Appends the shown item name for debug output.
            return super.toString() + " '" + mItemName.getText() + "'";
        }
    }

    /**
     * The footer row; it has nothing to bind.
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
