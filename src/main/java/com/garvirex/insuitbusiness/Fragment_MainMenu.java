/*
 * Builds the main menu. Each tile gets a touch listener, and most of them bounce the tile and
 * clear its background on press. On release, a tile either stacks a feature screen over the menu
 * in the full-screen container or opens a sign-out confirmation. After wiring the tiles, it reads
 * the company id and currency from preferences and requests the cash register balance. The
 * asynchronous reply fills the static balance text view. Confirming sign-out clears stored data
 * through Utils and restarts the login activity in a fresh task.
 */
package com.garvirex.insuitbusiness;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_MainMenu extends Fragment {
    View view;
    RelativeLayout dashboardbtn,marketingbtn,clockoutbtn,logoutbtn,stockbtn,cashregisterbtn,printerbtn;
    /**
     * Kept from onCreateView so openSimpleDialog can inflate the dialog layout later.
     */
    LayoutInflater mInflater;
    ImageView bghelper;
    ArrayList<JSONObject>data;
    /**
     * Static, so they point at the views from the latest onCreateView. getRegister writes the
     * formatted balance into cashregistertxt.
     */
    public static TextView cashregistertxt,cashregistercurrency;
    /**
     * Currency string read from preferences and shown next to the balance.
     */
    String currency="";
    /**
     * Company id read from preferences and passed into the balance request URL.
     */
    String cpid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, layout parameters on the XML root are not applied.
        view=inflater.inflate(R.layout.fragment_mainmenu,null);
        // Sets the shared static UI state to the main-menu value. Screens opened from here, such
        // as the dashboard and marketing screens, set the main-fragment value instead.
        MainActivity.UI_STATE=Utils.VAR_STATE_MAIN;
        mInflater=inflater;
        stockbtn=(RelativeLayout)view.findViewById(R.id.mainm_stockbtn);
        cashregisterbtn=(RelativeLayout)view.findViewById(R.id.mainm_cashregistertbtn);
        dashboardbtn=(RelativeLayout)view.findViewById(R.id.mainm_dashboardbtn);
        marketingbtn=(RelativeLayout)view.findViewById(R.id.mainm_marketingbtn);
        bghelper=(ImageView)view.findViewById(R.id.mainm_bghelper);
        clockoutbtn=(RelativeLayout)view.findViewById(R.id.mainm_clockoutbtn);
        logoutbtn=(RelativeLayout)view.findViewById(R.id.mainm_signoutbtn);
        printerbtn=(RelativeLayout)view.findViewById(R.id.mainm_printerbtn);
        data=new ArrayList<>();
        cashregistertxt=(TextView)view.findViewById(R.id.mainm_regcash);
        cashregistercurrency=(TextView)view.findViewById(R.id.mainm_regcurrency);
        currency= Utils.getStringFromPref(getActivity(),Utils.VAR_COMPANY_CURRENCY);
        cashregistercurrency.setText(currency);

        // Consuming every touch event stops touches on this background image from reaching views
        // behind it.
        bghelper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return  true;
            }
        });




        // The stock button opens the stock screen on release.
        stockbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        // add rather than replace keeps the menu in place under the new screen.
                        // addToBackStack lets that screen's back button remove it again with
                        // popBackStack.
                        getActivity().getSupportFragmentManager().beginTransaction().add(
                                R.id.m_fullscrecontainer,new Fragment_Stock()).addToBackStack(null).commit();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        break;
                }

                return true;
            }
        });

        cashregisterbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // On press the tile bounces and its background becomes fully transparent
                        // (alpha 00). Release and cancel both restore the translucent white, so
                        // the colour shows the press state.
                        animate(cashregisterbtn);
                        cashregisterbtn.setBackgroundColor(Color.parseColor("#00ffffff"));
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release opens the cash register screen on top of the menu.
                        getActivity().getSupportFragmentManager().beginTransaction().add(
                                R.id.m_fullscrecontainer,new Fragment_CashRegister()).addToBackStack(null).commit();
                        cashregisterbtn.setBackgroundColor(Color.parseColor("#75ffffff"));
                        break;

                    // Cancel, as when a parent takes over the gesture, only restores the colour
                    // and opens nothing.
                    case MotionEvent.ACTION_CANCEL:
                        cashregisterbtn.setBackgroundColor(Color.parseColor("#75ffffff"));
                        break;
                }

                // Returning true claims the gesture from ACTION_DOWN on, which is what delivers
                // the later ACTION_UP and ACTION_CANCEL events to this listener.
                return true;
            }
        });

        dashboardbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // The dashboard tile follows the same press, release and cancel pattern as
                        // the register tile.
                        animate(dashboardbtn);
                        dashboardbtn.setBackgroundColor(Color.parseColor("#00ffffff"));
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release stacks the web dashboard screen, whose back button pops this
                        // transaction.
                        getActivity().getSupportFragmentManager().beginTransaction().add(
                                R.id.m_fullscrecontainer,new Fragment_Dashboard()).addToBackStack(null).commit();
                        dashboardbtn.setBackgroundColor(Color.parseColor("#75ffffff"));
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        dashboardbtn.setBackgroundColor(Color.parseColor("#75ffffff"));
                        break;
                }

                return true;
            }
        });

        marketingbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // The marketing tile uses the same pattern and opens the marketing list
                        // screen.
                        animate(marketingbtn);
                        marketingbtn.setBackgroundColor(Color.parseColor("#00ffffff"));
                        break;
                    case MotionEvent.ACTION_UP:
                        getActivity().getSupportFragmentManager().beginTransaction().add(
                                R.id.m_fullscrecontainer,new Fragment_Marketing()).addToBackStack(null).commit();
                        marketingbtn.setBackgroundColor(Color.parseColor("#75ffffff"));
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        marketingbtn.setBackgroundColor(Color.parseColor("#75ffffff"));
                        break;
                }

                return true;
            }
        });

        // The clock-out button opens the clock-in screen on release.
        clockoutbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        animate(clockoutbtn);
                        clockoutbtn.setBackgroundColor(Color.parseColor("#00ffffff"));
                        break;
                    case MotionEvent.ACTION_UP:
                        getActivity().getSupportFragmentManager().beginTransaction().add(
                                R.id.m_fullscrecontainer,new Fragment_Clockin()).addToBackStack(null).commit();
                        clockoutbtn.setBackgroundColor(Color.parseColor("#75ffffff"));



                        break;

                    case MotionEvent.ACTION_CANCEL:
                        clockoutbtn.setBackgroundColor(Color.parseColor("#75ffffff"));
                        break;
                }

                return true;
            }
        });

        // The sign-out button opens the sign-out confirmation on release.
        logoutbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        animate(logoutbtn);
                        logoutbtn.setBackgroundColor(Color.parseColor("#00ffffff"));
                        break;
                    case MotionEvent.ACTION_UP:
                        // Builds the sign-out dialog from string resources in order: title, hint
                        // message, cancel label, then the confirm label that triggers sign-out.
                        openSimpleDialog(getActivity(), getString(R.string.txt_logout), getString(R.string.txt_logouthint), getString(R.string.txt_ccbtn), getString(R.string.txt_logoutbtn));
                        logoutbtn.setBackgroundColor(Color.parseColor("#75ffffff"));
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        logoutbtn.setBackgroundColor(Color.parseColor("#75ffffff"));
                        break;
                }

                return true;
            }
        });

        printerbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // The printer tile uses the same press, release and cancel pattern,
                        // opening the printer screen.
                        animate(printerbtn);
                        printerbtn.setBackgroundColor(Color.parseColor("#00ffffff"));
                        break;
                    case MotionEvent.ACTION_UP:
                        getActivity().getSupportFragmentManager().beginTransaction().add(
                                R.id.m_fullscrecontainer,new Fragment_Printer()).addToBackStack(null).commit();
                        printerbtn.setBackgroundColor(Color.parseColor("#75ffffff"));
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        printerbtn.setBackgroundColor(Color.parseColor("#75ffffff"));
                        break;
                }

                return true;
            }
        });
        // Read after all listeners are wired; the id goes into the balance request.
        cpid= Utils.getStringFromPref(getActivity(),Utils.VAR_COMPANY_ID);
        // The request runs asynchronously, so this view is returned before the balance arrives.
        // The text keeps its layout default until then.
        getRegister(cpid);
        return view;
    }
    /**
     * Plays the shared bounce animation with its duration forced to 350 ms and the custom bounce
     * interpolator. These values override whatever the animation resource sets.
     */
    private void animate(View view) {
        final Animation anim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.button_bounce);
        anim.setDuration(350);
        anim.setInterpolator(new MyCustomBounceInterpolator());
        view.startAnimation(anim);
    }
    /**
     * Fetches the register balance with a Volley GET and shows it in cashregistertxt. The URL
     * template is filled with "1" and the company id.
     */
    private void getRegister(String cpid){
        String url=String.format(Utils.URL_GET_REGCASH,"1",cpid);
        Log.d("getRegister",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("balance resp", response);
                        try {
                            // A reply that is not valid JSON throws JSONException, which is only
                            // logged, so the balance text stays as it was.
                            JSONObject resp = new JSONObject(response);
                            String t = resp.optString("response");
                            // Any response value other than "1" leaves the balance text unchanged.
                            if (t.equals("1")) {
                                // optString gives "" for a missing key and "null" for a JSON null,
                                // so both count as no balance and show 00.00.
                                if(!resp.optString("init_solde").equals("") && !resp.optString("init_solde").equals("null")) {
                                    // Example: an init_solde of "1234.5" displays as 1,234.50, and
                                    // "0.5" displays as 0.50. Grouping and decimal marks follow
                                    // the device's default locale.
                                    DecimalFormat formater = new DecimalFormat("###,##0.00");
                                    cashregistertxt.setText(formater.format(Double.parseDouble(resp.optString("init_solde").trim())));
                                }else{
                                    cashregistertxt.setText("00.00");
                                }
                            }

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
        // Queued on the shared queue from VolleyRequestQue. Volley delivers responses on the main
        // thread, so the listeners can update views directly.
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    /**
     * Shows a two-button dialog with the given texts: cancel dismisses it, and confirm signs out.
     * The context only creates the Dialog, while inflation uses the inflater kept from
     * onCreateView.
     */
    private void openSimpleDialog(final Context context, final String txt_title, final String txt_message, String txt_cancelbtn, String txt_donebtn){
        final Dialog builder = new Dialog(context);
        View dialog = mInflater.inflate(R.layout.util_alertdialog_simple, null);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.setContentView(dialog);

        final TextView  title= (TextView) dialog.findViewById(R.id.simpledialog_title);
        final TextView messageview= (TextView) dialog.findViewById(R.id.simpledialog_message);
        final  TextView btn_cancel= (TextView) dialog.findViewById(R.id.simpledialog_cancel);
        final TextView btn_done= (TextView) dialog.findViewById(R.id.simpledialog_donebtn);
        title.setText(txt_title);
        messageview.setText(txt_message);
        btn_cancel.setText(txt_cancelbtn);
        btn_done.setText(txt_donebtn);

        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        btn_cancel.startAnimation(anim);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release on cancel only closes the dialog.
                        builder.dismiss();;
                        break;
                }

                return true;
            }
        });
        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        btn_done.startAnimation(anim);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Clears the stored data through Utils before the login screen starts.
                        Utils.deleteData(getActivity());
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // NEW_TASK combined with CLEAR_TASK starts the login activity as the root
                        // of a fresh task. This removes this activity and any others in the task,
                        // so Back cannot return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getActivity().startActivity(intent);
                        // finish() ends this activity explicitly, and the dialog is dismissed
                        // after that call.
                        getActivity().finish();
                        builder.dismiss();
                        break;
                }

                return true;
            }
        });


        // The window background is transparent, so only the layout's own background is drawn behind its
        // shape.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        builder.show();




    }

}
