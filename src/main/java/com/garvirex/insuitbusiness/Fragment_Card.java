/*
 * Shows an order's lines from the fragment arguments, adds up their prices for display, and
 * records a manual card payment on the server once the user confirms it. onCreateView reads the
 * order fields and the JSON line list from the arguments, fills the list adapter, and shows the
 * sum from calculateTotal. Proceed opens openSimpleDialog, whose confirm button turns proceed off
 * and calls sendPayment. The response callback then either pops two back stack entries or turns
 * proceed back on. The dialog inflates with mInflater and calculateTotal needs currency, so both
 * depend on onCreateView having run first.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvirex.insuitbusiness.adapters.Adapter_CardView_List;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the order values copied from the arguments, which sendPayment later puts into the request
 * URL, plus the views the touch listeners and callbacks change.
 */
public class Fragment_Card extends Fragment {

    /**
     * These stay empty strings unless onCreateView finds all four of ordernr, total, tbid and wid
     * in the arguments.
     */
    String ordernr = "";
    String takeaway = "";
    String tbid = "";
    String wid = "";
    String total = "";
    TextView mTotal;

    TextView mDonebtn;

    ImageView btn_back;
    TextView n0,n1,n2,n3,n4,n5,n6,n7,n8,n9,nPoint,nClear;
    LinearLayout mNumpad;
    ImageView bg_helper;
    RelativeLayout btn_explore;


    RecyclerView mList;

    Adapter_CardView_List mListAdap;
    ArrayList<JSONObject> mData;

    LayoutInflater mInflater;

    /**
     * The order lines as JSON objects; it is shared by the list adapter and calculateTotal, so
     * both always show the same lines.
     */
    JSONArray initial_data;
    TextView mReturnMoney,mReturnHint,lastval,lastvalhint, mCurrency;
    RelativeLayout numpad, btn_ig, btn_promote, btn_sharemenu;

    String cpid;
    /**
     * The company currency code from preferences; calculateTotal uses it to choose the price
     * format.
     */
    String currency;

    View view;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.view_cardview, null);

        MainActivity.UI_STATE = Utils.VAR_STATE_MAIN_FRAG_FRAG;

        mInflater = inflater;

        Bundle bnd = getArguments();
        // The four order values are copied only as a group, so a bundle missing any one of them
        // leaves all four empty.
        if(bnd.getString("ordernr")!= null && bnd.getString("total")!= null && bnd.getString("tbid")!= null && bnd.getString("wid")!= null) {
            ordernr = bnd.getString("ordernr");
            total = bnd.getString("total");
            tbid = bnd.getString("tbid");
            wid = bnd.getString("wid");

            // The keys are overwritten and the bundle is written back at setArguments, so a later
            // onCreateView on the same arguments reads empty strings instead of the old order.
            bnd.putString("ordernr", "");
            bnd.putString("total", "");
            bnd.putString("wid", "");
            bnd.putString("tbid", "");
        }
        if(bnd.getString("takeaway") != null){
            takeaway = bnd.getString("takeaway");
        }


        initial_data = new JSONArray();
        // Any data string that does not parse leaves initial_data as an empty array. That includes
        // the empty string written back below, which throws a JSONException that is caught here.
        if(bnd.getString("data") != null){
            try {
                initial_data = new JSONArray(bnd.getString("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bnd.putString("data", "");
        }
        setArguments(bnd);

        btn_back = (ImageView) view.findViewById(R.id.cardview_backbtn);
        mList = (RecyclerView)view.findViewById(R.id.cardview_oderlist);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));

        mListAdap = new Adapter_CardView_List(getActivity(), initial_data);
        mList.setAdapter(mListAdap);

        mTotal = (TextView)view.findViewById(R.id.cardview_price);

        mDonebtn = (TextView)view.findViewById(R.id.card_donebtn);
        mDonebtn.setText("proceed");

        // Button Click Animation
        btn_back.setOnTouchListener(new View.OnTouchListener() {
            // Returning true keeps the later events of the same touch coming to this listener. The
            // bounce plays on press, and the screen is popped when the finger lifts.
            @Override public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Load the bounce animation
                        Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce_large);
                        // Use custom animation interpolator to achieve the bounce effect
                        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                        myAnim.setInterpolator(interpolator);
                        // Animate the button
                        btn_back.startAnimation(myAnim);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                    }
                }
                return true;
            }
        });
        // The same touch pattern as the back button, except that lifting the finger opens the
        // confirmation dialog rather than paying straight away.
        mDonebtn.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Load the bounce animation
                        Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce_large);
                        // Use custom animation interpolator to achieve the bounce effect
                        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
                        myAnim.setInterpolator(interpolator);
                        // Animate the button
                        mDonebtn.startAnimation(myAnim);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        openSimpleDialog(getActivity(), "Card Payment", "Clicking proceed means that the transaction was successful, do you want to continue?" , "cancel", "proceed");
                        break;
                    }
                }
                return true;
            }
        });


        // Currency has to be loaded before calculateTotal runs, because that method reads it to
        // pick the format.
        cpid = Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_ID);
        currency = Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_CURRENCY);

        mListAdap.notifyDataSetChanged();
        calculateTotal(mTotal);

        return view;
    }

    /**
     * Adds up the line prices and writes the result into the given TextView. Lines with
     * should_separate equal to "1" are skipped, and so are lines whose it_price is empty or the
     * text "null".
     */
    private void calculateTotal(TextView view){
        Double totalpr = 0.0;

        for(int i = 0; i< initial_data.length(); i++){
            if(!initial_data.optJSONObject(i).optString("should_separate").equals("1") && !initial_data.optJSONObject(i).optString("it_price").equals("null") && !initial_data.optJSONObject(i).optString("it_price").equals("")) {
                // Only a quantity other than "", "1" or "0" multiplies the price. For example,
                // price "2.50" with quantity "3" adds 7.5, while quantity "0" or "1" adds 2.50
                // once.
                if(!initial_data.optJSONObject(i).optString("it_quantity").equals("") && !initial_data.optJSONObject(i).optString("it_quantity").equals("1") && !initial_data.optJSONObject(i).optString("it_quantity").equals("0")){
                    // it_price must parse as a double and it_quantity as an int, or the parse
                    // throws a NumberFormatException.
                    totalpr += Double.parseDouble(initial_data.optJSONObject(i).optString("it_price")) *Integer.parseInt(initial_data.optJSONObject(i).optString("it_quantity"));
                } else{
                    totalpr += Double.parseDouble(initial_data.optJSONObject(i).optString("it_price"));
                }
            }
        }



        // For USD the double is joined to the text as it stands, so 7.5 shows as "$7.5 USD". Every
        // other code goes through the "###,###.00" pattern, so 1234.5 shows as "1,234.50" followed
        // by the code.
        if(currency.equals("USD")){
            view.setText("$" + totalpr + " " + currency);
        } else {
            DecimalFormat formater = new DecimalFormat("###,###.00");
            view.setText(formater.format(totalpr) +" " + currency);
        }
    }


    /***************************** Communicate With Web ***************************************************************************/
    /******************************************************************************************************************************/

    private void sendPayment(){

        // The format arguments go in the order "1", ordernr, wid, total, tbid, "1", company id.
        // The total sent is the one from the arguments, not the sum shown by calculateTotal.
        String url = String.format(Utils.URL_SEND_MANUALPAYMENT,"1", ordernr, wid, total, tbid,"1", Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_ID));
        Log.e("url", url);
        // A GET request; Volley calls back on the main thread, which is why the listeners below
        // can touch views and the fragment manager directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println( response );

                        Log.e("sendPayment Manual", response);

                        try {
                            JSONObject result = new JSONObject(response);
                            // Success is read only from the response field of the JSON object. A
                            // reply that does not parse as an object is logged in the catch below.
                            if (result.optString("response").equals("1")) {
                                // Two pops take the user back past this screen and the screen
                                // before it. This happens only when the server replies with
                                // response "1", which also clears the table's Pay; any other reply
                                // says the payment failed and leaves the user on this screen. A
                                // screen already left has nothing to pop.
                                Fragment_Manual.shouldPay = false;
                                if (!isAdded()) return;
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().getSupportFragmentManager().popBackStack();

                                if(!takeaway.equals("")){
                                    // navbar_helper fades out and is hidden when the fade
                                    // ends, so it is not left covering the home bar.
                                    Animation animm = new AlphaAnimation(1.0f, 0.0f);
                                    animm.setAnimationListener(new Animation.AnimationListener() {
                                        @Override public void onAnimationStart(Animation animation) {}
                                        @Override public void onAnimationEnd(Animation animation) { MainActivity.navbar_helper.setVisibility(View.GONE); }
                                        @Override public void onAnimationRepeat(Animation animation) {}
                                    });
                                    MainActivity.navbar_helper.startAnimation(animm);
                                    // This runs only when takeaway was passed in with a non-empty
                                    // value.
                                    MainActivity.doHomeBar(getActivity());

                                }
                            } else {
                                // Turning proceed back on lets the user confirm again after a
                                // failed payment.
                                mDonebtn.setEnabled(true);
                                Utils.showToast("Payment failed, please try again");
                            }

                        } catch (JSONException e) {
                            Log.e("JSONERROR: ",e.toString());
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Something went wrong!");
                error.printStackTrace();
                mDonebtn.setEnabled(true);
                Utils.showToast("Payment failed, please try again");
            }
        });

        // The request joins a shared queue; this method returns before any reply arrives.
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }



    /*****************************Dialogs***************************************************************************/


    public void openSimpleDialog(Context context, String txt_title, String txt_message, String txt_cancelbtn, String txt_donebtn) {

        final Dialog builder = new Dialog(context);
        // mInflater comes from onCreateView, so this dialog can only be opened after the view has
        // been created.
        View dialog = mInflater.inflate(R.layout.util_alertdialog_simple, null);


        // A window feature has to be requested before setContentView, so these two calls cannot
        // swap places.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);

        TextView title = (TextView) dialog.findViewById(R.id.simpledialog_title);
        TextView messageview = (TextView) dialog.findViewById(R.id.simpledialog_message);

        final TextView btn_cancel = (TextView) dialog.findViewById(R.id.simpledialog_cancel);
        final TextView btn_done = (TextView) dialog.findViewById(R.id.simpledialog_donebtn);


        title.setText(txt_title);
        messageview.setText(txt_message);
        btn_cancel.setText(txt_cancelbtn);
        btn_done.setText(txt_donebtn);


        // Each button shows its pressed background on ACTION_DOWN and restores it on ACTION_UP or
        // ACTION_CANCEL. It acts only on ACTION_UP, so a touch that is cancelled does nothing.
        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_clicked);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        builder.dismiss();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:{
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        break;
                    }
                }
                // Returning true on ACTION_DOWN is what lets the later UP and CANCEL events reach
                // this listener.
                return true;
            }
        });

        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_clicked);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);



                        // The request is asynchronous. The dialog is dismissed right away, and the
                        // screen is navigated only from the response callback; proceed stays off
                        // until a failed payment turns it on again, so the order is paid once.
                        mDonebtn.setEnabled(false);
                        sendPayment();


                        builder.dismiss();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:{
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        break;
                    }
                }

                return true;
            }
        });


        // The window background is fully transparent (Color.alpha(1) is 0), so the layout's own rounded
        // shape shows without the default dialog frame.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.alpha(1)));
        // The dialog is not cancelable-configured here, so the default Dialog behaviour applies to
        // the back key and to taps outside it.
        builder.show();

    }

}
