/*
 * Runs the deliveries screen. onCreateView builds two lists on leftData and rightData and wires
 * their row listeners to dialogs; onResume then starts a handler loop that calls refresh every
 * 5000 ms until onPause removes it. refresh sends two Volley GETs, and getDeliveries rebuilds a
 * list only when the answer's JSON text differs from the copy kept in lastLeft or lastRight.
 * Dialog buttons go through sendAction, which on success dismisses the dialog and refreshes at
 * once. The pause toggle's state lives in paused, which is set only from server answers through
 * showPause.
 */
package com.garvirex.insuitbusiness;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvirex.insuitbusiness.adapters.Adapter_AcceptDeliveries;
import com.garvirex.insuitbusiness.adapters.Adapter_RemovableItems_Delivery;
import com.garvirex.insuitbusiness.adapters.Adapter_RightPreorders_Delivery;
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.CircularToggle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The deliveries tab: on the right the deliveries customers ordered, accepted with a preparation
 * time or declined; on the left the accepted ones with their countdown, whose details finish them;
 * on top the toggle that pauses or resumes deliveries. Both lists are read again every 5 s.
 */
public class Fragment_Delivery extends Fragment {

    View view;
    LayoutInflater mInflater;
    ImageView bghelper;
    TextView btn_pause, mEmpty;
    RecyclerView mLeftList, mRightList;
    /**
     * The adapters are built on these two lists, and getDeliveries clears and refills them in
     * place rather than assigning new lists, then notifies the matching adapter.
     */
    ArrayList<JSONObject> leftData, rightData;
    /**
     * Hold the data array text last shown in each list. They start empty, so the first non-empty
     * answer always counts as a change; a missing data array is also kept as "", so repeated
     * missing arrays cause no redraw.
     */
    String lastLeft = "", lastRight = "";
    Adapter_AcceptDeliveries mLeftAdap;
    Adapter_RightPreorders_Delivery mRightAdap;
    OnLeftListInteractionListener mLeftListener;
    OnLeftOnSortListener mSortListener;
    OnRightListInteractionListener mRightListener;
    RemovableItemsDialogListener mRemovableListener;
    /**
     * paused holds the server's "0" or "1" as text and starts at "0", so a tap before checkPause
     * answers asks for "1". selected_time is shared by the open time dialog's toggle listener and
     * its done button, and each openTimeDialog resets it.
     */
    String cpid, paused = "0", selected_time = "";
    /**
     * Created in onCreateView, so onResume and onPause rely on the view having been built first.
     */
    Handler handler;
    Runnable refresher;

    public Fragment_Delivery() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root layout parameters are not resolved
        // against the container.
        view = inflater.inflate(R.layout.fragment_delivery, null);
        MainActivity.UI_STATE = Utils.VAR_STATE_MAIN;
        mInflater = inflater;
        // Read once per view creation; every URL this fragment builds takes it.
        cpid = Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_ID);
        leftData = new ArrayList<>();
        rightData = new ArrayList<>();

        bghelper = (ImageView) view.findViewById(R.id.delivery_bghelper);
        btn_pause = (TextView) view.findViewById(R.id.delivery_pausebtn);
        mEmpty = (TextView) view.findViewById(R.id.delivery_empty);
        mLeftList = (RecyclerView) view.findViewById(R.id.delivery_leftlist);
        mRightList = (RecyclerView) view.findViewById(R.id.delivery_rightlist);

        // Returning true consumes every touch on this background view, so touches do not reach
        // whatever lies beneath it.
        bghelper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        mLeftListener = new OnLeftListInteractionListener() {
            @Override
            public void onLeftListInteractionListener(JSONObject item, int pos) {
                // Rows of the accepted (left) list open the details dialog, where the delivery can
                // be finished.
                openDetailsDialog(item);
            }
        };
        // The countdown rows never call it; a refresh from here would rebind the rows and loop.
        mSortListener = new OnLeftOnSortListener() {
            @Override
            public void onLeftSort(JSONObject item, int pos) {
            }
        };
        mRightListener = new OnRightListInteractionListener() {
            @Override
            public void onRightListInteractionListener(JSONObject item, int pos, boolean b) {
                // b chooses the action: true opens the accept dialog with a preparation time,
                // false opens the decline confirmation.
                if (b)
                    openTimeDialog(item);
                else
                    openDeclineDialog(item);
            }
        };
        // The lines of a delivery are shown, not removed.
        mRemovableListener = new RemovableItemsDialogListener() {
            @Override
            public void onRemovableItemListener(int pos, String o_id) {
            }
        };

        // Each adapter gets the same list instance that getDeliveries later refills, so
        // notifyDataSetChanged shows the new rows.
        mLeftAdap = new Adapter_AcceptDeliveries(leftData, mLeftListener, mSortListener);
        mRightAdap = new Adapter_RightPreorders_Delivery(rightData, mRightListener);
        mLeftList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLeftList.setAdapter(mLeftAdap);
        mRightList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRightList.setAdapter(mRightAdap);

        doButton(btn_pause, new Runnable() {
            @Override
            public void run() {
                // Sends the opposite of the current state; the button's text and colour change
                // only when the server answers, through showPause.
                pauseDelivery(paused.equals("1") ? "0" : "1");
            }
        });
        // The pause flag is read once here and is not part of the 5 s poll.
        checkPause();

        handler = new Handler();
        // Each run refreshes and then re-posts itself, so the chain continues for as long as a
        // post is pending.
        refresher = new Runnable() {
            @Override
            public void run() {
                refresh();
                handler.postDelayed(this, 5000);
            }
        };
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting without delay makes the first refresh happen as soon as the screen resumes
        // rather than 5 s later.
        handler.post(refresher);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes only the pending post; requests already queued can still answer afterwards,
        // which is why every listener checks isAdded.
        handler.removeCallbacks(refresher);
    }

    private void refresh() {
        // The two requests are independent and may answer in either order; each answer updates
        // only its own list, and the empty-state check reads both.
        getDeliveries(String.format(Utils.URL_GET_DELIVERY, "1", cpid), false);
        getDeliveries(String.format(Utils.URL_GET_ACC_DELIVERY, "1", cpid), true);
    }

    /**
     * Fills the incoming (right) or the accepted (left) list; a list that did not change is not
     * redrawn, so the countdowns are not asked for again.
     */
    private void getDeliveries(String url, final boolean accepted) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Answers can arrive after the fragment has been detached; the view fields
                        // and getString need it attached, so such answers are dropped.
                        if (!isAdded())
                            return;
                        try {
                            JSONObject resp = new JSONObject(response);
                            if (resp.optString("response").equals("1")) {
                                JSONArray arr = resp.optJSONArray("data");
                                // A missing data array is treated as "", which compares equal to
                                // the initial last-text values.
                                String text = arr == null ? "" : arr.toString();
                                ArrayList<JSONObject> list = accepted ? leftData : rightData;
                                // Example: two polls returning the same array text leave the list
                                // and its adapter untouched, so the rows are not rebound; only a
                                // differing text clears and refills the list.
                                if (!text.equals(accepted ? lastLeft : lastRight)) {
                                    list.clear();
                                    // The null check lets a missing array clear the list without
                                    // throwing.
                                    for (int i = 0; arr != null && i < arr.length(); i++)
                                        list.add(arr.optJSONObject(i));
                                    if (accepted) {
                                        lastLeft = text;
                                        mLeftAdap.notifyDataSetChanged();
                                    } else {
                                        lastRight = text;
                                        mRightAdap.notifyDataSetChanged();
                                    }
                                }
                                // Recomputed on every successful answer, even an unchanged one, so
                                // the empty message appears only while both lists are empty.
                                mEmpty.setVisibility(leftData.isEmpty() && rightData.isEmpty() ? View.VISIBLE : View.GONE);
                            } else
                                Utils.showToast(getString(R.string.txt_connectionproblem));
                        } catch (JSONException e) {
                            // A malformed answer is only logged; both lists keep what they showed
                            // before.
                            Log.e("JSONERROR: ", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Poll failures are only printed; the next poll 5 s later tries again.
                error.printStackTrace();
            }
        });
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Reads the current pause flag for the toggle; the answer's ok key here is "response".
     */
    private void checkPause() {
        String url = String.format(Utils.URL_GET_DELIVERY_PAUSE, "1", cpid);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded())
                            return;
                        try {
                            JSONObject resp = new JSONObject(response);
                            // Any value other than "1" (missing included) leaves the button as it
                            // is.
                            if (resp.optString("response").equals("1"))
                                showPause(resp.optString("pause"));
                        } catch (JSONException e) {
                            Log.e("JSONERROR: ", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * value is "0" or "1"; the answer's ok key here is "success", unlike checkPause.
     */
    private void pauseDelivery(String value) {
        String url = String.format(Utils.URL_PAUSE_DELIVERY, "1", cpid, value);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded())
                            return;
                        try {
                            JSONObject resp = new JSONObject(response);
                            // The shown state comes from the answer's pause field, not from the
                            // value that was sent.
                            if (resp.optString("success").equals("1"))
                                showPause(resp.optString("pause"));
                            else
                                Utils.showToast(getString(R.string.txt_connectionproblem));
                        } catch (JSONException e) {
                            Log.e("JSONERROR: ", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures toast here, whereas polling failures are only printed.
                Utils.showToast(getString(R.string.txt_connectionproblem));
            }
        });
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Any text other than "1", including "", is shown as active and kept in paused; for example
     * paused "" makes the next tap send "1".
     */
    private void showPause(String pause) {
        paused = pause;
        if (pause.equals("1")) {
            btn_pause.setText(R.string.txt_deliveriespaused);
            btn_pause.setBackgroundColor(getResources().getColor(R.color.light_red));
        } else {
            btn_pause.setText(R.string.txt_deliveriesactive);
            // Active state uses a fixed light grey, paused state the light_red resource.
            btn_pause.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }
    }

    /**
     * Sends one action on a delivery (accept, decline, finish); on success the dialog closes and
     * both lists are read again.
     */
    private void sendAction(String url, final Dialog builder) {
        // The dialog stays open on failure or a network error, so the same button can be pressed
        // again.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded())
                            return;
                        try {
                            JSONObject resp = new JSONObject(response);
                            if (resp.optString("success").equals("1")) {
                                // refresh here runs in addition to the 5 s chain, so the acted-on
                                // delivery moves between lists without waiting for the next poll.
                                builder.dismiss();
                                refresh();
                            } else
                                Utils.showToast(getString(R.string.txt_connectionproblem));
                        } catch (JSONException e) {
                            Log.e("JSONERROR: ", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showToast(getString(R.string.txt_connectionproblem));
            }
        });
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Accepts an incoming delivery with a preparation time picked from toggles.
     */
    private void openTimeDialog(final JSONObject item) {
        final Dialog builder = new Dialog(getActivity());
        View dialog = mInflater.inflate(R.layout.util_dialog_delivery_time, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);
        SingleSelectToggleGroup mtimer = (SingleSelectToggleGroup) dialog.findViewById(R.id.deliverytime_group);
        CircularToggle asked = (CircularToggle) dialog.findViewById(R.id.deliverytime_asked);
        final TextView btn_cancel = (TextView) dialog.findViewById(R.id.deliverytime_cancelbtn);
        final TextView btn_done = (TextView) dialog.findViewById(R.id.deliverytime_donebtn);

        // The first choice is the time the customer was told.
        asked.setText(item.optString("arrival_time"));
        // Set before any toggle is touched, so pressing done straight away sends the customer's
        // arrival_time; the toggle listener only overwrites it.
        selected_time = item.optString("arrival_time");
        // An id other than the four handled keeps the previous selected_time.
        mtimer.setOnCheckedChangeListener(new SingleSelectToggleGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SingleSelectToggleGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.deliverytime_asked) {
                    selected_time = item.optString("arrival_time");
                } else if (checkedId == R.id.min10) {
                    selected_time = "10";
                } else if (checkedId == R.id.min20) {
                    selected_time = "20";
                } else if (checkedId == R.id.min30) {
                    selected_time = "30";
                }
            }
        });

        doButton(btn_cancel, new Runnable() {
            @Override
            public void run() {
                builder.dismiss();
            }
        });
        doButton(btn_done, new Runnable() {
            @Override
            public void run() {
                // Sends the order number, the chosen time and the customer's id; the dialog closes
                // only after the backend reports success.
                sendAction(String.format(Utils.URL_ACCEPT_DELIVERY, "1", item.optString("b_ordernr"), selected_time, item.optString("b_user_id")), builder);
            }
        });
        // Replaces the dialog window's default background with transparency so only the inflated
        // layout is drawn.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }

    /**
     * Confirms declining an incoming delivery, showing its delivery address as the message.
     */
    private void openDeclineDialog(final JSONObject item) {
        final Dialog builder = new Dialog(getActivity());
        View dialog = mInflater.inflate(R.layout.util_alertdialog_simple, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);
        TextView title = (TextView) dialog.findViewById(R.id.simpledialog_title);
        TextView messageview = (TextView) dialog.findViewById(R.id.simpledialog_message);
        final TextView btn_cancel = (TextView) dialog.findViewById(R.id.simpledialog_cancel);
        final TextView btn_done = (TextView) dialog.findViewById(R.id.simpledialog_donebtn);

        title.setText(R.string.txt_declinedelivery);
        messageview.setText(item.optString("delivery_address"));
        btn_cancel.setText(R.string.txt_ccbtn);
        btn_done.setText(R.string.txt_decline);

        doButton(btn_cancel, new Runnable() {
            @Override
            public void run() {
                builder.dismiss();
            }
        });
        doButton(btn_done, new Runnable() {
            @Override
            public void run() {
                // The dialog closes only when sendAction gets a success answer.
                sendAction(String.format(Utils.URL_DECLINE_DELIVERY, "1", item.optString("b_ordernr"), item.optString("b_user_id")), builder);
            }
        });
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }

    /** An accepted delivery: its address and lines, back, or finish it. */
    private void openDetailsDialog(final JSONObject item) {
        // Shows an accepted delivery's order number, address and lines, with a button that
        // finishes it.
        final Dialog builder = new Dialog(getActivity());
        View dialog = mInflater.inflate(R.layout.util_dialog_insidetable_busy, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);
        TextView title = (TextView) dialog.findViewById(R.id.itablebusy_title);
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.itablebusy_mainlist);
        GarviRex_Progress progress = (GarviRex_Progress) dialog.findViewById(R.id.itablebusy_prg);
        final TextView btn_cancel = (TextView) dialog.findViewById(R.id.itablebusy_cancelbtn);
        final TextView btn_done = (TextView) dialog.findViewById(R.id.itablebusy_donebtn);

        title.setText(item.optString("b_ordernr") + " - " + item.optString("delivery_address"));
        // The lines come from the item already in memory, so nothing loads and the progress view
        // is stopped right away.
        progress.stop();
        ArrayList<JSONObject> lines = new ArrayList<>();
        // A missing items array gives an empty list rather than an error.
        JSONArray arr = item.optJSONArray("items");
        for (int i = 0; arr != null && i < arr.length(); i++)
            lines.add(arr.optJSONObject(i));
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // mRemovableListener's callback does nothing, so rows cannot remove lines from here.
        list.setAdapter(new Adapter_RemovableItems_Delivery(getActivity(), lines, mRemovableListener));
        btn_done.setText(R.string.txt_finishdelivery);

        doButton(btn_cancel, new Runnable() {
            @Override
            public void run() {
                builder.dismiss();
            }
        });
        doButton(btn_done, new Runnable() {
            @Override
            public void run() {
                // Finishing sends the order number and customer id; on success the delivery leaves
                // the accepted list at the immediate refresh.
                sendAction(String.format(Utils.URL_CLOSE_DELIVERY, "1", item.optString("b_ordernr"), item.optString("b_user_id")), builder);
            }
        });
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }

    /** Bounces the button when pressed and runs the action when released. */
    private void doButton(final View btn, final Runnable action) {
        // Returning true on ACTION_DOWN makes this view receive the rest of the gesture, so
        // ACTION_UP runs the action even if the finger has moved off the button; ACTION_CANCEL and
        // other actions do nothing.
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        // The custom interpolator replaces whatever interpolator the button_bounce
                        // animation resource sets.
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        btn.startAnimation(anim);
                        break;
                    case MotionEvent.ACTION_UP:
                        action.run();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Called from the accepted-list rows with the row's JSON and position; this fragment uses only
     * the item.
     */
    public interface OnLeftListInteractionListener {
        void onLeftListInteractionListener(JSONObject item, int pos);
    }

    public interface OnLeftOnSortListener {
        void onLeftSort(JSONObject item, int pos);
    }

    /**
     * b is true for accept and false for decline, as mRightListener reads it.
     */
    public interface OnRightListInteractionListener {
        void onRightListInteractionListener(JSONObject item, int pos, boolean b);
    }

    /**
     * The details dialog's adapter takes this; the implementation here ignores its calls.
     */
    public interface RemovableItemsDialogListener {
        void onRemovableItemListener(int pos, String o_id);
    }
}
