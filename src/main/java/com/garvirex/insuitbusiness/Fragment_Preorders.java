/*
 * Runs the pre-orders screen with three lists. Incoming answers are split between topData (rows
 * whose b_seen is "3" or "2") and rightData, and running pre-orders fill leftData. Between
 * onResume and onPause, mPoll calls refresh every 5000 ms, and getList skips any answer whose data
 * text equals lastIncoming or lastRunning. Row listeners open dialogs whose buttons call
 * sendAction, which on success runs an optional callback and refreshes both requests at once. The
 * pause flag is read in onCreateView and changed by the toggle, both through getPause.
 */
package com.garvirex.insuitbusiness;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.garvirex.insuitbusiness.adapters.Adapter_LeftPreorders;
import com.garvirex.insuitbusiness.adapters.Adapter_LeftPreorders_Top;
import com.garvirex.insuitbusiness.adapters.Adapter_RemovableItems_Preorders;
import com.garvirex.insuitbusiness.adapters.Adapter_RightPreorders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pre-orders tab: the incoming pre-orders on the right (accept as asked, propose more time,
 * decline), on the left those waiting for the customer's answer to more time and the running ones
 * with their countdowns (details: notify the customer, finish), and the pause toggle.
 */
public class Fragment_Preorders extends Fragment {

    View view;
    LayoutInflater mInflater;
    ImageView bghelper;
    TextView btn_pause;
    RecyclerView mTopList, mLeftList, mRightList;
    /**
     * topData and rightData are both filled from the single incoming answer; leftData comes from
     * the running answer.
     */
    ArrayList<JSONObject> topData, leftData, rightData;
    Adapter_LeftPreorders_Top mTopAdap;
    Adapter_LeftPreorders mLeftAdap;
    Adapter_RightPreorders mRightAdap;
    String cpid;
    /**
     * Starts false, so a tap before checkPause answers sends "1".
     */
    boolean paused = false;
    // the last answers shown, so an unchanged poll does not rebind the rows (each bind asks for the
    // remaining time again)
    String lastIncoming = "", lastRunning = "";
    /**
     * Created with the fragment, so mPoll can be posted as soon as onResume runs.
     */
    Handler mHandler = new Handler();
    /**
     * Refreshes and then re-posts itself every 5000 ms until onPause removes the pending post.
     */
    Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            refresh();
            mHandler.postDelayed(mPoll, 5000);
        }
    };

    /**
     * Shared by the top and left adapters; a tap on either kind of row opens the same details
     * dialog.
     */
    OnLeftListInteractionListener mLeftListener = new OnLeftListInteractionListener() {
        @Override
        public void onLeftListInteractionListener(JSONObject item, int pos) {
            openDetailsDialog(item);
        }
    };
    // The countdowns never ask for a refresh: a refresh rebinds the rows and restarts them.
    OnLeftOnSortListener mSortListener = new OnLeftOnSortListener() {
        @Override
        public void onLeftSort(JSONObject item, int pos) {
        }
    };
    /**
     * Only the top adapter gets this; true sends the pre-order straight away with no dialog, false
     * only tells the user that the customer has not answered yet.
     */
    OnLeftAcceptedListener mAcceptedListener = new OnLeftAcceptedListener() {
        @Override
        public void onLeftAccept(JSONObject item, int pos, boolean b) {
            if (b)
                sendAction(String.format(Utils.URL_SEND_PREORDER, "1", item.optString("b_ordernr"), item.optString("b_user_id")), null);
            else
                Utils.showToast(getString(R.string.txt_waitinguserconf));
        }
    };
    OnRightListInteractionListener mRightListener = new OnRightListInteractionListener() {
        @Override
        public void onRightListInteractionListener(JSONObject item, int pos, boolean b) {
            // true opens the time dialog (accept as asked or propose more time), false opens the
            // decline confirmation.
            if (b)
                openTimeDialog(item);
            else
                openDeclineDialog(item);
        }
    };

    public Fragment_Preorders() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root layout parameters are not resolved
        // against the container.
        view = inflater.inflate(R.layout.fragment_preorders, null);
        MainActivity.UI_STATE = Utils.VAR_STATE_MAIN;
        mInflater = inflater;
        cpid = Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_ID);

        bghelper = (ImageView) view.findViewById(R.id.preorders_bghelper);
        // Returning true consumes every touch on this background view so it does not fall through
        // to views below.
        bghelper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        topData = new ArrayList<>();
        leftData = new ArrayList<>();
        rightData = new ArrayList<>();
        mTopList = (RecyclerView) view.findViewById(R.id.preorders_toplist);
        mLeftList = (RecyclerView) view.findViewById(R.id.preorders_leftlist);
        mRightList = (RecyclerView) view.findViewById(R.id.preorders_rightlist);
        // The top and left adapters share the detail and sort listeners; only the top one can
        // accept through mAcceptedListener.
        mTopAdap = new Adapter_LeftPreorders_Top(topData, mLeftListener, mSortListener, mAcceptedListener);
        mLeftAdap = new Adapter_LeftPreorders(leftData, mLeftListener, mSortListener);
        mRightAdap = new Adapter_RightPreorders(rightData, mRightListener);
        mTopList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLeftList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRightList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mTopList.setAdapter(mTopAdap);
        mLeftList.setAdapter(mLeftAdap);
        mRightList.setAdapter(mRightAdap);

        btn_pause = (TextView) view.findViewById(R.id.preorders_pausebtn);
        doButton(btn_pause, new Runnable() {
            @Override
            public void run() {
                // Sends the opposite of the current flag; the label changes only when getPause
                // reads the server's answer.
                sendPause(paused ? "0" : "1");
            }
        });
        // Read once when the view is built; the 5 s poll does not include it.
        checkPause();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting without delay gives an immediate first refresh on resume.
        mHandler.post(mPoll);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops future polls only; answers to requests already queued still arrive and are
        // filtered by isAdded.
        mHandler.removeCallbacks(mPoll);
    }

    /** Fetches the incoming pre-orders and the running ones; lists change only when the answer did. */
    private void refresh() {
        // Two independent requests; the incoming answer feeds top and right, the running answer
        // feeds left, and they may arrive in either order.
        getList(String.format(Utils.URL_GET_PREORDER, "1", cpid), false);
        getList(String.format(Utils.URL_GET_LEFTPREORDER, "1", cpid), true);
    }

    private void getList(String url, final boolean running) {
        Log.d("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Detached fragments drop the answer, since the views and getString need
                        // it attached.
                        if (!isAdded())
                            return;
                        try {
                            JSONObject resp = new JSONObject(response);
                            if (resp.optString("response").equals("1")) {
                                JSONArray arr = resp.optJSONArray("data");
                                if (running) {
                                    // An unchanged answer returns before touching the lists, so no
                                    // adapter is notified and the rows keep their countdowns.
                                    if (arr.toString().equals(lastRunning))
                                        return;
                                    lastRunning = arr.toString();
                                    leftData.clear();
                                    for (int i = 0; i < arr.length(); i++)
                                        leftData.add(arr.optJSONObject(i));
                                    mLeftAdap.notifyDataSetChanged();
                                } else {
                                    if (arr.toString().equals(lastIncoming))
                                        return;
                                    lastIncoming = arr.toString();
                                    // Both lists are cleared together because one incoming answer
                                    // is split between them.
                                    topData.clear();
                                    rightData.clear();
                                    // b_seen "3" waits for the customer's answer to more time, "2" has it
                                    for (int i = 0; i < arr.length(); i++) {
                                        String seen = arr.optJSONObject(i).optString("b_seen");
                                        // Example: rows with b_seen "3", "1" and "2" send the
                                        // first and third to topData and the second to rightData;
                                        // any other value, a missing one included, goes to
                                        // rightData.
                                        if (seen.equals("3") || seen.equals("2"))
                                            topData.add(arr.optJSONObject(i));
                                        else
                                            rightData.add(arr.optJSONObject(i));
                                    }
                                    // Both adapters are notified because a row can move from the
                                    // right list to the top one between answers.
                                    mTopAdap.notifyDataSetChanged();
                                    mRightAdap.notifyDataSetChanged();
                                }
                            } else
                                Utils.showToast(getString(R.string.txt_connectionproblem));
                        } catch (JSONException e) {
                            // A malformed answer is logged; the lists keep their previous rows and
                            // the last text is unchanged.
                            Log.e("JSONERROR: ", e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Poll failures are only printed; the next poll retries.
                System.out.println("Something went wrong!");
                error.printStackTrace();
            }
        });
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /** One action on a pre-order; when the backend takes it, runs done (if any) and refreshes the lists. */
    private void sendAction(String url, final Runnable done) {
        Log.d("url", url);
        // Every action is a GET whose answer is judged by its "success" field.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded())
                            return;
                        try {
                            JSONObject resp = new JSONObject(response);
                            if (resp.optString("success").equals("1")) {
                                // done runs only on success and before the refresh; callers that
                                // need no extra step pass null.
                                if (done != null)
                                    done.run();
                                // Refreshing at once moves the acted-on pre-order between lists
                                // without waiting for the next poll.
                                refresh();
                            } else
                                Utils.showToast(getString(R.string.txt_connectionproblem));
                        } catch (JSONException e) {
                            Log.e("JSONERROR: ", e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures of actions are only printed, with no toast.
                System.out.println("Something went wrong!");
                error.printStackTrace();
            }
        });
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void checkPause() {
        // The read answer signals success with "response".
        getPause(String.format(Utils.URL_GET_PREORDER_PAUSE, "1", cpid), "response");
    }

    private void sendPause(String value) {
        // value is "0" or "1"; the change answer signals success with "success" instead.
        getPause(String.format(Utils.URL_PAUSE_PREORDER, "1", cpid, value), "success");
    }

    /** Reads the pause flag from the answer and shows it on the toggle. */
    private void getPause(String url, final String okkey) {
        Log.d("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded())
                            return;
                        try {
                            JSONObject resp = new JSONObject(response);
                            if (resp.optString(okkey).equals("1")) {
                                // Only the exact text "1" counts as paused; for example
                                // {"response":"1","pause":"1"} sets paused true and the paused
                                // label.
                                paused = resp.optString("pause").equals("1");
                                btn_pause.setText(paused ? R.string.txt_preorderspaused : R.string.txt_preordersactive);
                            } else
                                Utils.showToast(getString(R.string.txt_connectionproblem));
                        } catch (JSONException e) {
                            Log.e("JSONERROR: ", e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();
            }
        });
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /** Accept an incoming pre-order as the customer asked, or propose more time. */
    private void openTimeDialog(final JSONObject item) {
        // Offers accepting as asked, adding 5, 10, 20 or 30 minutes, or cancelling.
        final Dialog builder = new Dialog(getActivity());
        final View dialog = mInflater.inflate(R.layout.util_dialog_preorder_time, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);
        // Read once when the dialog opens; every button sends these values.
        final String ordernr = item.optString("b_ordernr");
        final String userid = item.optString("b_user_id");
        ((TextView) dialog.findViewById(R.id.preordertime_title)).setText(getString(R.string.txt_preorderdoublepoint) + " " + ordernr);

        doButton(dialog.findViewById(R.id.preordertime_asis), new Runnable() {
            @Override
            public void run() {
                sendAction(String.format(Utils.URL_SEND_PREORDER, "1", ordernr, userid), null);
                // Dismissed right after queuing, without waiting for the answer.
                builder.dismiss();
            }
        });
        // ids and extras are parallel arrays: index i pairs a button with its minutes, so both
        // must keep the same length and order.
        int[] ids = {R.id.preordertime_min5, R.id.preordertime_min10, R.id.preordertime_min20, R.id.preordertime_min30};
        final String[] extras = {"5", "10", "20", "30"};
        for (int i = 0; i < ids.length; i++) {
            // A final copy for each pass, because the anonymous Runnable cannot capture the
            // changing loop index.
            final String extra = extras[i];
            doButton(dialog.findViewById(ids[i]), new Runnable() {
                @Override
                public void run() {
                    // Sends the extra minutes, order number, company id, the customer's
                    // arrival_time and user id, then closes the dialog.
                    sendAction(String.format(Utils.URL_GET_EXTRAPREORDER, "1", extra, ordernr, cpid, item.optString("arrival_time"), userid), null);
                    builder.dismiss();
                }
            });
        }
        doButton(dialog.findViewById(R.id.preordertime_cancelbtn), new Runnable() {
            @Override
            public void run() {
                // Cancel closes the dialog without any request.
                builder.dismiss();
            }
        });
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }

    /**
     * Confirms declining an incoming pre-order, titled with its order number.
     */
    private void openDeclineDialog(final JSONObject item) {
        final Dialog builder = new Dialog(getActivity());
        View dialog = mInflater.inflate(R.layout.util_alertdialog_simple, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);
        ((TextView) dialog.findViewById(R.id.simpledialog_title)).setText(getString(R.string.txt_preorderdoublepoint) + " " + item.optString("b_ordernr"));
        ((TextView) dialog.findViewById(R.id.simpledialog_message)).setText(R.string.txt_declinepreorder);
        TextView btn_cancel = (TextView) dialog.findViewById(R.id.simpledialog_cancel);
        TextView btn_done = (TextView) dialog.findViewById(R.id.simpledialog_donebtn);
        btn_cancel.setText(R.string.txt_backbtn);
        btn_done.setText(R.string.txt_declinepreorderbtn);

        doButton(btn_cancel, new Runnable() {
            @Override
            public void run() {
                builder.dismiss();
            }
        });
        doButton(btn_done, new Runnable() {
            @Override
            public void run() {
                sendAction(String.format(Utils.URL_DECLINE_PREORDER, "1", item.optString("b_ordernr"), item.optString("b_user_id")), null);
                // The dialog closes as soon as the request is queued; a failure answer shows only
                // a toast.
                builder.dismiss();
            }
        });
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }

    /** A running pre-order: its lines; notify the customer, or finish it. */
    private void openDetailsDialog(final JSONObject item) {
        // Shows a running pre-order's lines with buttons to notify the customer or finish it.
        final Dialog builder = new Dialog(getActivity());
        View dialog = mInflater.inflate(R.layout.util_dialog_preorder_details, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);
        final String ordernr = item.optString("b_ordernr");
        final String userid = item.optString("b_user_id");
        ((TextView) dialog.findViewById(R.id.preorderdialog_title)).setText(getString(R.string.txt_preorderdoublepoint) + " " + ordernr);

        ArrayList<JSONObject> lines = new ArrayList<>();
        JSONArray arr = item.optJSONArray("items");
        // A missing items array leaves the line list empty.
        if (arr != null)
            for (int i = 0; i < arr.length(); i++)
                lines.add(arr.optJSONObject(i));
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.preorderdialog_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter needs a listener, but this one ignores removals.
        list.setAdapter(new Adapter_RemovableItems_Preorders(getActivity(), lines, new RemovableItemsDialogListener() {
            @Override
            public void onRemovableItemListener(int pos, String o_id) {
            }
        }));

        doButton(dialog.findViewById(R.id.preorderdialog_cancelbtn), new Runnable() {
            @Override
            public void run() {
                builder.dismiss();
            }
        });
        doButton(dialog.findViewById(R.id.preorderdialog_notifybtn), new Runnable() {
            @Override
            public void run() {
                // The dialog stays open after notify; the toast confirms only a success answer,
                // through the done callback.
                sendAction(String.format(Utils.URL_NOTIFY_USER_PRE, "1", ordernr, userid), new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast(getString(R.string.txt_customernotified));
                    }
                });
            }
        });
        doButton(dialog.findViewById(R.id.preorderdialog_finishbtn), new Runnable() {
            @Override
            public void run() {
                sendAction(String.format(Utils.URL_CLOSE_PREORDER, "1", ordernr, userid), null);
                // Finishing closes the dialog at once; the refresh after success removes the row.
                builder.dismiss();
            }
        });
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }

    /** Bounces the button when pressed and runs the action when released. */
    private void doButton(final View btn, final Runnable action) {
        // Returning true on ACTION_DOWN keeps the gesture on this view, so ACTION_UP runs the
        // action even if the finger moved off; other actions, cancel included, do nothing.
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        // Replaces the interpolator loaded from the button_bounce resource.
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

    public interface OnLeftListInteractionListener {
        void onLeftListInteractionListener(JSONObject item, int pos);
    }

    public interface OnLeftOnSortListener {
        void onLeftSort(JSONObject item, int pos);
    }

    /**
     * b is true when the row can be sent now and false while the customer has not answered.
     */
    public interface OnLeftAcceptedListener {
        void onLeftAccept(JSONObject item, int pos, boolean b);
    }

    public interface OnRightListInteractionListener {
        void onRightListInteractionListener(JSONObject item, int pos, boolean b);
    }

    /**
     * Used by the details dialog's adapter; the implementation here ignores it.
     */
    public interface RemovableItemsDialogListener {
        void onRemovableItemListener(int pos, String o_id);
    }
}
