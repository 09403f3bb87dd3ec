/*
 * Shows tables as grid cells whose background, text color and detail text follow each table's
 * tb_status. onBindViewHolder first maps the status string to a look and then sets or clears a
 * touch listener. For any status other than "0", releasing a cell sends that table's tb_id, tb_nr
 * and tb_status to the listener, read from the list at the holder's current adapter position.
 * There is one cell per list entry and no footer.
 */
package com.garvirex.insuitbusiness.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirex.insuitbusiness.GarvirexBusiness;
import com.garvirex.insuitbusiness.MainActivity;
import com.garvirex.insuitbusiness.MyCustomBounceInterpolator;
import com.garvirex.insuitbusiness.R;

import java.util.List;

import org.json.JSONObject;

public class Adapter_Main extends RecyclerView.Adapter<Adapter_Main.ViewHolder> {

    Resources resources;
    /**
     * Starts as the application context, but the constructor replaces it with the context passed
     * in. That context then provides the inflater, the animation and the colors.
     */
    Context mContext = GarvirexBusiness.getContext();
    /**
     * One field shared by all cells; after a bind it holds the code of the last bound cell whose
     * status was 0–5, not the code of any one table.
     */
    int status;
    LayoutInflater mInflater;
    MainActivity.OnTableClickListener mListener;
    /**
     * Table entries in display order, read by the keys tb_nr, tb_status and tb_id.
     */
    List<JSONObject> mData;

    public Adapter_Main(Context context, List<JSONObject> obj, Resources resources, MainActivity.OnTableClickListener listener) {
        mContext = context;
        this.resources = resources;
        mData = obj;
        mInflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // All cells share one layout, so viewType is not consulted.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_table, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (mData != null) {
            // optString turns a missing key into "", which shows an empty name and matches none of
            // the status branches below.
            String tb_name = mData.get(position).optString("tb_nr");
            String tb_status = mData.get(position).optString("tb_status");
            holder.mName.setText(tb_name);
            // "0" gives the deactivated drawable with dark text and no detail; "1" red with
            // txt_neworderss; "2" blue with txt_billrequest; "3" activated with no detail. Any
            // value outside 0–5 changes none of these views, so a recycled holder keeps the look
            // of its previous table.
            if (tb_status.equals("0")) {
                holder.mTable.setBackgroundResource(R.drawable.bg_table_deactivated);
                holder.mName.setTextColor(mContext.getResources().getColor(R.color.light_black));
                holder.mDetails.setText("");
                status = 0;
            } else if (tb_status.equals("1")) {
                holder.mTable.setBackgroundResource(R.drawable.bg_table_red);
                holder.mName.setTextColor(mContext.getResources().getColor(R.color.purewhite));
                holder.mDetails.setText(R.string.txt_neworderss);
                status = 1;
            } else if (tb_status.equals("2")) {
                holder.mTable.setBackgroundResource(R.drawable.bg_table_blue);
                holder.mName.setTextColor(mContext.getResources().getColor(R.color.purewhite));
                holder.mDetails.setText(R.string.txt_billrequest);
                status = 2;
            } else if (tb_status.equals("3")) {
                holder.mTable.setBackgroundResource(R.drawable.bg_table_activated);
                holder.mName.setTextColor(mContext.getResources().getColor(R.color.purewhite));
                holder.mDetails.setText("");
                status = 3;
            }
            // These are separate ifs rather than else-ifs, but because each compares against a
            // different exact string, at most one status branch runs.
            if (tb_status.equals("4")) {
                holder.mTable.setBackgroundResource(R.drawable.bg_table_purple);
                holder.mName.setTextColor(mContext.getResources().getColor(R.color.purewhite));
                holder.mDetails.setText(R.string.txt_manual);
                status = 4;
            }
            if (tb_status.equals("5")) {
                holder.mTable.setBackgroundResource(R.drawable.bg_table_green);
                holder.mName.setTextColor(mContext.getResources().getColor(R.color.purewhite));
                holder.mDetails.setText(R.string.txt_preorder);
                status = 5;
            }

            // Any status other than "0" makes the cell tappable, including values that matched no
            // branch above.
            if (!tb_status.equals("0")) {
                holder.mTable.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent ev) {

                        switch (ev.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.button_bounce);
                                // 350 ms replaces whatever duration the animation resource sets.
                                anim.setDuration(350);
                                anim.setInterpolator(new MyCustomBounceInterpolator());
                                holder.mTable.startAnimation(anim);

                                break;

                            case MotionEvent.ACTION_UP:
                                // Reads the current adapter position at the moment of the touch,
                                // so the tap reports the table shown now. It can be NO_POSITION
                                // (-1) while the list is being changed; such a tap is ignored.
                                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                                    break;
                                }
                                mListener.onTableClickListener(mData.get(holder.getAdapterPosition()).optString("tb_id"),
                                        mData.get(holder.getAdapterPosition()).optString("tb_nr"), mData.get(holder.getAdapterPosition()).optString("tb_status"));
                                break;
                            default:
                                break;
                        }

                        // Returning true consumes every event, so the cell never gets a regular
                        // click.
                        return true;
                    }
                });
            } else {
                // A recycled holder may still carry the listener of an active table
                holder.mTable.setOnTouchListener(null);
            }
        }

    }



    @Override
    public int getItemCount() {
        // One cell per entry, with no extra slot.
        return  mData.size();
    }

    /**
     * Holds one cell's container and its two text views, looked up once by id from the table
     * layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final RelativeLayout mTable;
        public final TextView mName;
        public final TextView mDetails;
        public JSONObject mItem;
        public RelativeLayout mContainer;

        public ViewHolder(View view){
            super(view);
            mView = view;
            mTable = (RelativeLayout) view.findViewById(R.id.main_table);
            mName = (TextView) view.findViewById(R.id.main_tabletxt);
            mDetails = (TextView) view.findViewById(R.id.main_tabledesc);
            // The holder stays recyclable, which is why each bind must reset the look and listener
            // it changes.
            setIsRecyclable(true);
        }
        @Override
        public String toString() {
            // Appends the shown table name for debug output.
            return super.toString() + " '" + mName.getText() + "'";
        }
    }

}
