/*
 * Loads a list of clock-in rows for the company id stored in preferences and lets the user clock a
 * row in or out, or change its password, through numeric-pad dialogs that post to the server.
 * onAttach creates two listener objects, and onCreateView hands them to the list adapter. The
 * adapter calls them back with a row's JSON, and they open either the clock dialog or the
 * current-password dialog for that row's "w_id". A successful clock request dismisses its dialog
 * and re-runs checkClockin, which refills the shared data list. A confirmed current password
 * chains into a new-password dialog. The proceed button fades the container out and then pops the
 * back stack.
 */
package com.garvirex.insuitbusiness;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvirex.insuitbusiness.adapters.Adapter_Clockin_MainMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Clockin extends Fragment {

    View view;
    LayoutInflater mInflater;
    TextView btn_proceed;
    RelativeLayout mContainer;
    RecyclerView mList;
    /**
     * Rows that back the adapter. The adapter receives this same list instance, so checkClockin
     * refills it in place and never reassigns it; a new list would not be seen by the adapter.
     */
    ArrayList<JSONObject>data;

    Adapter_Clockin_MainMenu mAdap;

    /**
     * Both listeners are assigned in onAttach, which the fragment lifecycle runs before
     * onCreateView, so they are already non-null when they are passed to the adapter constructor.
     */
    ClockinListener mListener;
    ClockinPasswordListener mPasswordListener;
    /**
     * Called with a row's JSON; the implementation in onAttach reads only its "w_id" value.
     */
    public interface ClockinPasswordListener
    {
        void onClockinPasswordListener(JSONObject data);
    }
    /**
     * The clockin flag picks the status sent to the server: true becomes "1" and false becomes "0"
     * (see onAttach).
     */
    public interface ClockinListener {
        void onClockinListener(JSONObject data, boolean clockin);
    }
    /**
     * Company id read from preferences in onCreateView; it is kept so sendClockin can reload the
     * list after a successful clock.
     */
    String cpid;
    /**
     * Its touch listener returns true for every event, so touches that land on it are consumed and
     * never reach the views behind it.
     */
    ImageView bghelper;
    public Fragment_Clockin() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root layout parameters are not resolved
        // against a parent.
        this.view = inflater.inflate(R.layout.fragment_clockin,null);
        mInflater = inflater;
        data = new ArrayList<>();
        mContainer = (RelativeLayout)view.findViewById(R.id.clockin_clockincontainer);
        btn_proceed = (TextView)view.findViewById(R.id.clockin_proceedbtn);
        mList = (RecyclerView)view.findViewById(R.id.clockin_mainlist);
        // The adapter gets the same data list and the listeners built in onAttach, so rows added
        // later by checkClockin show up after notifyDataSetChanged.
        mAdap = new Adapter_Clockin_MainMenu(data,mListener,mPasswordListener);
        bghelper = (ImageView) view.findViewById(R.id.clockin_bghelper);
        bghelper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mList.setAdapter(mAdap);
        // The list request starts before the view is returned. Its response handler checks
        // isAdded, because the reply may arrive after the fragment is gone.
        cpid = Utils.getStringFromPref(getActivity(),Utils.VAR_COMPANY_ID);
        checkClockin(cpid);


        //animation
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(350);
        container.setVisibility(View.VISIBLE);
        container.startAnimation(anim);

        // Returning true consumes the whole gesture. ACTION_DOWN plays the bounce and ACTION_UP
        // starts the fade-out; a cancelled gesture reaches neither branch.
        btn_proceed.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        btn_proceed.startAnimation(anim);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Fade-out from opaque to transparent over 350 ms. Leaving the screen
                        // waits for its end callback, so the fragment is removed only after the
                        // fade has played.
                        Animation a = new AlphaAnimation(1.00f, 0.00f);
                        a.setDuration(350);
                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Without fill-after an AlphaAnimation restores the view's
                                // original alpha when it ends, so hiding the container here keeps
                                // it from flashing back before the pop takes effect.
                                mContainer.setVisibility(View.GONE);
                                getActivity().getSupportFragmentManager().popBackStack();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        mContainer.startAnimation(a);
                        break;

                }
                return true;
            }
        });




        return view;
    }
    /**
     * Fetches rows with a GET request. When the JSON field "response" equals "1", the list is
     * replaced with the entries of the "data" array; any other value shows a toast. optString
     * returns an empty string for a missing field, so a reply without "response" also takes the
     * toast branch.
     */
    private void checkClockin(String cpid)
    {
        // The format receives the literal "1" and then the company id, in that order, so the
        // placeholders in the URL constant must match that order.
        String url = String.format(Utils.URL_CHECK_CLOCKIN,"1",cpid);
        Log.d("url",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,url ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // getString and the adapter need an attached fragment, so a reply that
                        // arrives after detach is dropped.
                        if (!isAdded()) return;
                        try{
                            JSONObject resp = new JSONObject(response);
                            if(resp.optString("response").equals("1"))
                            {
                                JSONArray arr = resp.optJSONArray("data");
                                // Clearing first keeps repeated calls, such as the reload after
                                // each clock, from duplicating rows.
                                data.clear();
                                for(int i=0; i< arr.length();i++)
                                    data.add(arr.optJSONObject(i));
                                // One notify after the whole loop redraws the list once rather
                                // than once per row.
                                mAdap.notifyDataSetChanged();
                            }
                            else
                                Utils.showToast(getString(R.string.txt_connectionproblem));

                        }catch (JSONException e)
                        {
                            // A body that is not valid JSON is only logged, and the list keeps its
                            // previous rows.
                            Log.e("JSONERROR: ", e.toString());
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener(){
            // Network failures are only printed here, with no toast, so the list simply stays as
            // it was.
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();
            }
        });
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    /**
     * Builds a fresh PIN dialog on each call. action is the done-button text; wid and status are
     * captured and passed to sendClockin with the digits typed so far when the button is released.
     */
    private void openClockinDialog(final String action,final String wid,final String status)
    {
        final Dialog builder = new Dialog(getActivity());
        final View dialog = mInflater.inflate(R.layout.util_dialog_clockin,null);
        // Android requires window features to be requested before setContentView, so this call has
        // to come first.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);
        final EditText pwdshow = (EditText)dialog.findViewById(R.id.clockindialog_pwdshower);
        final TextView btn_done = (TextView)dialog.findViewById(R.id.clockindialog_donebtn);
        // Making the field non-focusable and swallowing its touches keeps the soft keyboard from
        // opening, so the only way to edit the text is the on-screen pad.
        pwdshow.setFocusable(false);
        pwdshow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        TextView n1,n2,n3,n4,n5,n6,n7,n8,n9,n0,nEraser;
        n1 = (TextView) dialog.findViewById(R.id.clockinpad_n1);
        n2 = (TextView) dialog.findViewById(R.id.clockinpad_n2);
        n3 = (TextView) dialog.findViewById(R.id.clockinpad_n3);
        n4 = (TextView) dialog.findViewById(R.id.clockinpad_n4);
        n5 = (TextView) dialog.findViewById(R.id.clockinpad_n5);
        n6 = (TextView) dialog.findViewById(R.id.clockinpad_n6);
        n7 = (TextView) dialog.findViewById(R.id.clockinpad_n7);
        n8 = (TextView) dialog.findViewById(R.id.clockinpad_n8);
        n9 = (TextView) dialog.findViewById(R.id.clockinpad_n9);
        n0 = (TextView) dialog.findViewById(R.id.clockinpad_n0);
        nEraser = (TextView) dialog.findViewById(R.id.clockinpad_neraser);
        // Each key appends its own digit; for example, tapping 4, 2, then 7 leaves "427" in the
        // field.
        doNumpad(n1,"1" ,pwdshow);
        doNumpad(n2,"2" ,pwdshow);
        doNumpad(n3,"3" ,pwdshow);
        doNumpad(n4,"4" ,pwdshow);
        doNumpad(n5,"5" ,pwdshow);
        doNumpad(n6,"6" ,pwdshow);
        doNumpad(n7,"7" ,pwdshow);
        doNumpad(n8,"8" ,pwdshow);
        doNumpad(n9,"9" ,pwdshow);
        doNumpad(n0,"0" ,pwdshow);
        // Each tap on the eraser removes only the last character.
        doClear(nEraser,pwdshow);
        nEraser.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                pwdshow.setText("");
                return false;
            }
        });



        btn_done.setText(action);
        // This done button only plays the bounce on press and has no pressed background, unlike
        // the other two dialogs. Every release sends a new request, and the dialog stays open
        // until the server answers "1".
        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction())
                {
                    case  MotionEvent.ACTION_DOWN:
                        animate(btn_done);
                        break;

                    case MotionEvent.ACTION_UP:
                        // The text is read at release time, so the request carries exactly what
                        // the field shows at that moment, which may be an empty string.
                        sendClockin(wid,status,pwdshow.getText().toString(),builder);
                        break;
                }
                return true;
            }
        });
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame behind it.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }
    /**
     * Same numeric-pad dialog as openClockinDialog, but the done button calls checkPwd with wid
     * and the typed digits. The field's hint is set from a string resource.
     */
    private void openCurrentPwdDialog(final String action,final String wid)
    {
        final Dialog builder = new Dialog(getActivity());
        final View dialog = mInflater.inflate(R.layout.util_dialog_clockin,null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);
        final EditText pwdshow = (EditText)dialog.findViewById(R.id.clockindialog_pwdshower);
        final TextView btn_done = (TextView)dialog.findViewById(R.id.clockindialog_donebtn);
        pwdshow.setHint(R.string.txt_enteryurcpw);
        pwdshow.setFocusable(false);
        pwdshow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        TextView n1,n2,n3,n4,n5,n6,n7,n8,n9,n0,nEraser;
        n1 = (TextView) dialog.findViewById(R.id.clockinpad_n1);
        n2 = (TextView) dialog.findViewById(R.id.clockinpad_n2);
        n3 = (TextView) dialog.findViewById(R.id.clockinpad_n3);
        n4 = (TextView) dialog.findViewById(R.id.clockinpad_n4);
        n5 = (TextView) dialog.findViewById(R.id.clockinpad_n5);
        n6 = (TextView) dialog.findViewById(R.id.clockinpad_n6);
        n7 = (TextView) dialog.findViewById(R.id.clockinpad_n7);
        n8 = (TextView) dialog.findViewById(R.id.clockinpad_n8);
        n9 = (TextView) dialog.findViewById(R.id.clockinpad_n9);
        n0 = (TextView) dialog.findViewById(R.id.clockinpad_n0);
        nEraser = (TextView) dialog.findViewById(R.id.clockinpad_neraser);
        doNumpad(n1,"1" ,pwdshow);
        doNumpad(n2,"2" ,pwdshow);
        doNumpad(n3,"3" ,pwdshow);
        doNumpad(n4,"4" ,pwdshow);
        doNumpad(n5,"5" ,pwdshow);
        doNumpad(n6,"6" ,pwdshow);
        doNumpad(n7,"7" ,pwdshow);
        doNumpad(n8,"8" ,pwdshow);
        doNumpad(n9,"9" ,pwdshow);
        doNumpad(n0,"0" ,pwdshow);
        doClear(nEraser,pwdshow);
        nEraser.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                pwdshow.setText("");
                return false;
            }
        });



        btn_done.setText(action);
        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction())
                {
                    // On press the button switches to its clicked background; both release and
                    // cancel switch it back to the unclicked one.
                    case  MotionEvent.ACTION_DOWN:
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_center_clicked);
                        break;

                    case MotionEvent.ACTION_UP:
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_center_unclicked);
                        // The background is restored before the request goes out, so the button
                        // looks idle while the dialog waits for the reply.
                        checkPwd(wid,pwdshow.getText().toString(),builder);
                        break;

                    // Without this branch the button would keep its clicked background when a
                    // gesture is cancelled, for example when a parent view takes over the touch.
                    case MotionEvent.ACTION_CANCEL:
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_center_unclicked);
                        break;
                }
                return true;
            }
        });
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }
    /**
     * Third copy of the numeric-pad dialog, this one with a fixed English hint; releasing the done
     * button sends the typed digits to updatePwd for the same wid.
     */
    private void openUpdatePwdDialog(final String action,final String wid)
    {
        final Dialog builder = new Dialog(getActivity());
        final View dialog = mInflater.inflate(R.layout.util_dialog_clockin,null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);
        final EditText pwdshow = (EditText)dialog.findViewById(R.id.clockindialog_pwdshower);
        final TextView btn_done = (TextView)dialog.findViewById(R.id.clockindialog_donebtn);
        pwdshow.setHint("Enter your new password");
        pwdshow.setFocusable(false);
        pwdshow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        TextView n1,n2,n3,n4,n5,n6,n7,n8,n9,n0,nEraser;
        n1 = (TextView) dialog.findViewById(R.id.clockinpad_n1);
        n2 = (TextView) dialog.findViewById(R.id.clockinpad_n2);
        n3 = (TextView) dialog.findViewById(R.id.clockinpad_n3);
        n4 = (TextView) dialog.findViewById(R.id.clockinpad_n4);
        n5 = (TextView) dialog.findViewById(R.id.clockinpad_n5);
        n6 = (TextView) dialog.findViewById(R.id.clockinpad_n6);
        n7 = (TextView) dialog.findViewById(R.id.clockinpad_n7);
        n8 = (TextView) dialog.findViewById(R.id.clockinpad_n8);
        n9 = (TextView) dialog.findViewById(R.id.clockinpad_n9);
        n0 = (TextView) dialog.findViewById(R.id.clockinpad_n0);
        nEraser = (TextView) dialog.findViewById(R.id.clockinpad_neraser);
        doNumpad(n1,"1" ,pwdshow);
        doNumpad(n2,"2" ,pwdshow);
        doNumpad(n3,"3" ,pwdshow);
        doNumpad(n4,"4" ,pwdshow);
        doNumpad(n5,"5" ,pwdshow);
        doNumpad(n6,"6" ,pwdshow);
        doNumpad(n7,"7" ,pwdshow);
        doNumpad(n8,"8" ,pwdshow);
        doNumpad(n9,"9" ,pwdshow);
        doNumpad(n0,"0" ,pwdshow);
        doClear(nEraser,pwdshow);
        nEraser.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                pwdshow.setText("");
                return false;
            }
        });



        btn_done.setText(action);
        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction())
                {
                    case  MotionEvent.ACTION_DOWN:
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_center_clicked);
                        break;

                    case MotionEvent.ACTION_UP:
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_center_unclicked);
                        // The builder is passed along so updatePwd can dismiss this dialog only
                        // after the server confirms the change.
                        updatePwd(wid,pwdshow.getText().toString(),builder);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_center_unclicked);
                        break;
                }
                return true;
            }
        });
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.show();
    }
    /**
     * Loads the bounce resource and then sets the duration to 350 ms, which replaces whatever
     * duration the resource declares. Only the clock dialog's done button uses it.
     */
    private void animate(View view)
    {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
        anim.setDuration(350);
        anim.setInterpolator(new MyCustomBounceInterpolator());
        view.startAnimation(anim);

    }
    /**
     * Wires one pad key to holder. Press turns the key white on the red active background; release
     * restores the key and appends value; cancel restores the key without appending, so an aborted
     * press adds no digit.
     */
    private void doNumpad(final TextView tview,final String value, final EditText holder)
    {
        tview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        tview.setTextColor(Color.parseColor("#ffffff"));
                        tview.setBackgroundResource(R.drawable.bg_numpad_active_red);
                        break;
                    case MotionEvent.ACTION_UP:
                        tview.setTextColor(getResources().getColor(R.color.light_black));
                        String newval = holder.getText().toString().replace(String.valueOf(holder ) + " ","");
                        // The digit goes at the end of the text; for example, "12" with value "3"
                        // becomes "123".
                        newval = newval + value;
                        holder.setText(newval);
                        tview.setBackgroundResource(R.drawable.bg_numpad_deactivated);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        tview.setTextColor(getResources().getColor(R.color.light_black));
                        tview.setBackgroundResource(R.drawable.bg_numpad_deactivated);
                        break;
                }
                return true;
            }
        });
    }
    /**
     * Wires the eraser key with the same press, release and cancel colouring as doNumpad; on
     * release it removes the last character, so "427" becomes "42".
     */
    private void doClear(final TextView tview, final EditText holder)
    {
        tview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        tview.setTextColor(Color.parseColor("#ffffff"));
                        tview.setBackgroundResource(R.drawable.bg_numpad_active_red);
                        break;
                    case MotionEvent.ACTION_UP:
                        tview.setTextColor(getResources().getColor(R.color.light_black));
                        String lastval = holder.getText().toString();

                        // The length check matters because substring(0, -1) on an empty string
                        // throws StringIndexOutOfBoundsException; with it, an empty field simply
                        // stays empty.
                        if(lastval.length()>0)
                            lastval = lastval.substring(0, lastval.length() - 1);
                        holder.setText(lastval);
                        tview.setBackgroundResource(R.drawable.bg_numpad_deactivated);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        tview.setTextColor(getResources().getColor(R.color.light_black));
                        tview.setBackgroundResource(R.drawable.bg_numpad_deactivated);
                        break;
                }
                return true;
            }
        });
    }
    /**
     * POSTs a clock request whose URL is formatted from the literal "1", wid and status, and sends
     * the typed digits as form field "w_pwd". When "response" equals "1" the dialog closes and the
     * list reloads; otherwise a toast appears and the dialog stays open for another try.
     */
    private void sendClockin(String wid,String status,final String pwd,final Dialog builder)
    {
        String url = String.format(Utils.URL_SEND_CLOCKIN,"1",wid,status);
        Log.d("clocking",url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        System.out.println(response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            if(obj.optString("response").equals("1"))
                            {
                                builder.dismiss();
                                // Reloading through checkClockin refills the shared list, so the
                                // row reflects its new state from the server.
                                checkClockin(cpid);
                            }
                            else
                                Utils.showToast(getString(R.string.txt_cconnectwrong));
                        }catch (JSONException e)
                        {
                            Log.e("JSONERROR: ", e.toString());
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();
                // The error is printed first; the toast needs getString, which requires an
                // attached fragment, so it is skipped after detach.
                if (!isAdded()) return;
                Utils.showToast(getString(R.string.txt_cconnc));
            }
        }){
            // For a POST, Volley encodes this map as the form body, so the typed digits travel in
            // the body and not in the URL.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("w_pwd", pwd);
                return params;
            }
        };
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    /**
     * Verifies the typed digits as "old_pwd" for row wid. "response" equal to "1" opens the
     * new-password dialog, "0" shows the wrong-password toast, and any other value, including an
     * empty string when the field is missing, shows the generic toast.
     */
    private void checkPwd(final String wid,final String pwd,final Dialog builder)
    {
        String url = String.format(Utils.URL_CHECK_PWD,"1",wid);
        Log.d("clocking",url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        System.out.println(response);
                        try {

                            JSONObject resp = new JSONObject(response);
                            if(resp.optString("response").equals("1"))
                            {
                                // The dialog is dismissed only on success, so after a wrong
                                // password it stays open and the user can retry on the same pad.
                                builder.dismiss();
                                // The same wid goes into the new-password dialog, so updatePwd
                                // targets the row whose current password was just checked.
                                openUpdatePwdDialog(getString(R.string.txt_entercpwd),wid);
                            }
                            else if(resp.optString("response").equals("0"))
                                Utils.showToast(getString(R.string.txt_wpwdentered));
                            else
                                Utils.showToast(getString(R.string.txt_cconnc));

                        }catch (JSONException e)
                        {
                            Log.e("JSONERROR: ", e.toString());
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener(){
            // Only printed; the dialog stays open with no message shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("old_pwd", pwd);
                return params;
            }
        };
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the typed digits as "new_pwd" for row wid. Only "response" equal to "1" shows the
     * confirmation toast and closes the dialog; any other reply leaves it open behind a generic
     * toast.
     */
    private void updatePwd(String wid, final String pwd, final Dialog builder)
    {
        String url = String.format(Utils.URL_UPDATE_PWD,"1",wid);
        Log.d("clocking",url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        System.out.println(response);
                        try {

                            JSONObject resp = new JSONObject(response);
                            if(resp.optString("response").equals("1"))
                            {
                                Utils.showToast(getString(R.string.txt_pwdchanged));
                                builder.dismiss();
                            }
                            else
                                Utils.showToast(getString(R.string.txt_cconnc));

                        }catch (JSONException e)
                        {
                            Log.e("JSONERROR: ", e.toString());
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener(){
            // Network failures are only printed, so the dialog stays open and nothing is shown to
            // the user.
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("new_pwd", pwd);
                return params;
            }
        };
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * The fragment manager runs this before onCreateView, which is why the listener fields are
     * ready when the adapter is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mListener = new ClockinListener() {
            @Override
            public void onClockinListener(JSONObject data,boolean clockin) {
                // true opens the dialog with status "1" and false with status "0". The status is
                // passed unchanged into the URL built by sendClockin, and each case gets its own
                // button label.
                if(clockin)
                    openClockinDialog(getString(R.string.txt_ccin),data.optString("w_id"),"1");
                else
                    openClockinDialog(getString(R.string.txt_ccout),data.optString("w_id"),"0");
            }
        };
        mPasswordListener = new ClockinPasswordListener() {
            @Override
            public void onClockinPasswordListener(JSONObject data) {
                // Opens the current-password step first; openUpdatePwdDialog is reached only after
                // checkPwd gets a "1" reply for the same "w_id".
                openCurrentPwdDialog(getString(R.string.txt_eepwdtitle),data.optString("w_id"));
            }
        };
    }
}
