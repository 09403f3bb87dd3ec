/*
 * Takes a cash payment for one order through two taps of the same button. The fragment arguments
 * supply the order number, total, wid and tbid. A custom numpad appends characters to the typed
 * amount, and the first tap of the main button checks that amount against the total and opens a
 * confirm dialog. Confirming computes the change, shows it in place of the numpad and sets canpay,
 * so the next tap sends a GET payment request through the shared Volley queue. A successful reply
 * pops two back-stack entries and resets the home bar, while a failed one re-enables the button
 * for another try.
 */
package com.garvirex.insuitbusiness;

import android.app.Dialog;
import android.content.Context;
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

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Cash extends Fragment{

    ImageView btn_back, bg_helper;
    /**
     * mCurrency is the text the numpad appends to and the one the tendered amount is read from;
     * mTotal shows the formatted order total.
     */
    TextView mDonebtn, mCurrency, mReturnHint;
    TextView mTotal, mReturnMoney, mCurrencyShower;
    View view;
    LayoutInflater mInflater;

    RelativeLayout numpad;
    RelativeLayout btn_promote, btn_ig, btn_explore, btn_sharemenu;

    TextView n1, n2, n3, n4, n5, n6, n7, n8, n9, n0, nPoint, nClear;
    TextView lastval, lastvalhint;
    LinearLayout mNumpad;
    String currency, cpid;

    /**
     * These default to empty strings, so the emptiness checks in onCreateView and the done handler
     * see "" rather than null when the arguments lack a value.
     */
    String ordernr = "";
    String takeaway = "";
    String wid = "";
    String tbid = "";
    String total = "";

    /**
     * False while the amount is being entered. doShowReturn sets it true, and from then on the
     * main button sends the payment instead of validating. Nothing in this fragment sets it back
     * to false.
     */
    boolean canpay = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.view_payview, null);
        MainActivity.UI_STATE = Utils.VAR_STATE_TOPOPBACK;
        mInflater=inflater;

        Bundle bnd = this.getArguments();

        // The four order values are copied only when all four are present. If any is missing, none
        // are copied and total stays "", so proceed only shows "Enter value".
        if(bnd.getString("ordernr") != null && bnd.getString("total")!= null && bnd.getString("wid")!=null && bnd.getString("tbid") != null){
            ordernr = bnd.getString("ordernr");
            total = bnd.getString("total");
            wid = bnd.getString("wid");
            tbid = bnd.getString("tbid");
            // Because the arguments are blanked here, a later onCreateView on this same fragment
            // finds "" rather than null. It still passes the check above and resets these fields
            // to empty strings.
            bnd.putString("tbid", "");
            bnd.putString("ordernr", "");
            bnd.putString("total", "");
            bnd.putString("wid", "");
        }

        // Any non-empty takeaway value makes a successful payment also fade out the navbar helper.
        if(bnd.getString("takeaway") != null){
            takeaway = bnd.getString("takeaway");
        }

        btn_back = (ImageView) view.findViewById(R.id.cash_backbtn);
        mCurrencyShower = (TextView) view.findViewById(R.id.cash_cwshower);
        mTotal = (TextView) view.findViewById(R.id.cash_currencyshower);
        mCurrency = (TextView) view.findViewById(R.id.cash_wshower);
        mNumpad = (LinearLayout) view.findViewById(R.id.cash_numpadcontainer);
        mReturnMoney = (TextView) view.findViewById(R.id.cash_toreturn);
        mReturnHint = (TextView) view.findViewById(R.id.cash_toreturnhint);

        // This pattern has no required integer digit, so 1234.5 prints as "1,234.50" and 0.5
        // prints as ".50".
        DecimalFormat formater = new DecimalFormat("###,###.00");

        mTotal.setHint("Enter Amount");
        // An empty total leaves the "Enter Amount" hint in place.
        if(!total.equals(""))
            mTotal.setText("Total: " + formater.format(Double.parseDouble(total)));

        mDonebtn = (TextView) view.findViewById(R.id.cash_donebtn);

        n1 = (TextView) view.findViewById(R.id.cash_n1);
        n2 = (TextView) view.findViewById(R.id.cash_n2);
        n3 = (TextView) view.findViewById(R.id.cash_n3);
        n4 = (TextView) view.findViewById(R.id.cash_n4);
        n5 = (TextView) view.findViewById(R.id.cash_n5);
        n6 = (TextView) view.findViewById(R.id.cash_n6);
        n7 = (TextView) view.findViewById(R.id.cash_n7);
        n8 = (TextView) view.findViewById(R.id.cash_n8);
        n9 = (TextView) view.findViewById(R.id.cash_n9);
        n0 = (TextView) view.findViewById(R.id.cash_n0);
        nClear = (TextView) view.findViewById(R.id.cash_neraser);
        nPoint = (TextView) view.findViewById(R.id.cash_npoint);

        // Each key appends its literal string; the eraser key is wired separately through doClear.
        doNumpad(n1, "1");
        doNumpad(n2, "2");
        doNumpad(n3, "3");
        doNumpad(n4, "4");
        doNumpad(n5, "5");
        doNumpad(n6, "6");
        doNumpad(n7, "7");
        doNumpad(n8, "8");
        doNumpad(n9, "9");
        doNumpad(n0, "0");
        doNumpad(nPoint, ".");

        // The button starts as "proceed", and the confirm dialog relabels it "pay" once the change
        // is shown.
        mDonebtn.setText("proceed");

        // Consumes every event, and the back stack is popped on release rather than on press.
        btn_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce_large);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        mDonebtn.startAnimation(anim);
                        break;
                    case MotionEvent.ACTION_UP:
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                }
                return true;
            }
        });

        // This handler has two stages keyed on canpay: before confirmation it validates and opens
        // the dialog, and after confirmation it sends the payment.
        mDonebtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce_large);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        mDonebtn.startAnimation(anim);
                        break;
                    case MotionEvent.ACTION_UP:
                        if(!canpay) {

                            // Only total and the typed amount are checked for emptiness; a typed
                            // amount that is no number, such as a lone "." or "1.2.", gets the
                            // same toast from the parse below.
                            if (total.equals("") || total.equals(" ") || mCurrency.getText().toString().equals("") || mCurrency.getText().toString().equals("")) {
                                Utils.showToast("Enter value");
                            } else {
                                double due = Double.parseDouble(total);
                                double tendered;
                                // A break inside the catch leaves the switch, so no dialog opens.
                                try { tendered = Double.parseDouble(mCurrency.getText().toString()); } catch (NumberFormatException e) { Utils.showToast("Enter value"); break; }
                                // Compares the order total with the tendered amount, e.g. total
                                // "12.50" and typed "20" gives due 12.5, tendered 20, so the confirm
                                // dialog opens; typing "10" shows the "cannot pay less" toast
                                // instead.
                                if (due > tendered) {
                                    DecimalFormat formater = new DecimalFormat("###,###.00");
                                    Utils.showToast("You cannot pay less than " + currency+" "+formater.format(Double.parseDouble(total)));
                                } else {
                                    // The typed text, with any currency prefix removed, is the
                                    // tendered amount that the dialog later passes to
                                    // calculateChange.
                                    openSimpleDialog(getActivity(), "Cash Payment", "You are going to make the payment and close this table, do you want to continue?", "cancel", "proceed", mCurrency.getText().toString().replace(currency+" ", ""));
                                }
                            }
                        }else{
                            // The button stays off while the payment is on its way, so a second
                            // tap cannot pay the order twice; a failed payment turns it on again.
                            if(canpay) {
                                mDonebtn.setEnabled(false);
                                sendPayment(ordernr, wid);
                            }
                        }
                        break;
                }
                return true;
            }
        });
        
        // These are read after the listeners are set. Touch events only arrive once onCreateView
        // has returned, so currency is set before any handler uses it.
        cpid = Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_ID);
        currency = Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_CURRENCY);
        mCurrencyShower.setText(currency);
        
        doClear(nClear);
        // A long press empties the whole typed amount in one step.
        nClear.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mCurrency.setText("");
                return true;
            }
        });

        return view;
    }

    /**
     * Wires one numpad key. A pressed key turns white on the active background, and only a release
     * appends value. A touch dragged off the key (ACTION_CANCEL) restores its look without typing.
     */
    private void doNumpad(final TextView tview, final String value){
        tview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        tview.setTextColor(Color.parseColor("#ffffff"));
                        tview.setBackgroundResource(R.drawable.bg_numpad_active);
                        break;
                    case MotionEvent.ACTION_UP:
                        tview.setTextColor(getActivity().getResources().getColor(R.color.light_black));
                        // Spaces are stripped before appending, e.g. "1 2" plus "5" becomes "125".
                        String newval = mCurrency.getText().toString().replace(" ", "") + value;
                        mCurrency.setText(newval);
                        tview.setBackgroundResource(R.drawable.bg_numpad_deactivated);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        tview.setTextColor(getActivity().getResources().getColor(R.color.light_black));
                        tview.setBackgroundResource(R.drawable.bg_numpad_deactivated);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Wires the eraser key with the same press and release colours as the numpad keys.
     */
    private void doClear(final TextView tview){
        tview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        tview.setTextColor(Color.parseColor("#ffffff"));
                        tview.setBackgroundResource(R.drawable.bg_numpad_active);
                        break;
                    case MotionEvent.ACTION_UP:
                        tview.setTextColor(getActivity().getResources().getColor(R.color.light_black));
                        // On release it deletes the last character if the text holds any digit,
                        // e.g. "12.5" becomes "12.". Text with no digit, such as "." or "..", is
                        // emptied at once.
                        if(!mCurrency.getText().toString().equals("")){
                            String txt = mCurrency.getText().toString();
                            if(txt.contains("0")||txt.contains("1")||txt.contains("2")||txt.contains("3")||txt.contains("4")||txt.contains("5")||txt.contains("6")||txt.contains("7")||txt.contains("8")||txt.contains("9"))
                                mCurrency.setText(mCurrency.getText().toString().substring(0, mCurrency.getText().toString().length() - 1));
                            else
                                mCurrency.setText("");
                        }
                        tview.setBackgroundResource(R.drawable.bg_numpad_deactivated);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        tview.setTextColor(getActivity().getResources().getColor(R.color.light_black));
                        tview.setBackgroundResource(R.drawable.bg_numpad_deactivated);
                        break;
                }
                // not consumed, so the long click that clears the field still fires
                return false;
            }
        });
    }

    /**
     * Subtracts the order total from the tendered amount and returns Double's string form, e.g.
     * "20" with total "12.50" gives 7.5 and then "7.5". Both strings must parse as numbers, and
     * the done handler has already parsed them before the dialog opens.
     */
    private String calculateChange(String introduced){
        double toreturn = Double.parseDouble(introduced)-Double.parseDouble(total);
        String therv = String.valueOf(toreturn);
        return therv;
    }

    /**
     * Sends the manual payment as a GET request. The wid parameter hides the field of the same
     * name, while total, tbid and the company id come from fields and preferences.
     */
    private void sendPayment(final String ordenr, String wid){

        // Fills the placeholders of Utils.URL_SEND_MANUALPAYMENT in this order: "1", order number,
        // wid, total, tbid, "0", company id.
        String url = String.format(Utils.URL_SEND_MANUALPAYMENT, "1", ordenr, wid, total, tbid, "0", Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_ID));
        Log.e("url", url);
        // Volley delivers both listeners on the main thread, so they may change views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        System.out.println(response);
                        Log.e("sendPayment Manual", response);
                        try {
                            JSONObject reader = new JSONObject(response);
                            // optString yields "" when the key is absent, so a reply without
                            // "response" takes the failure branch.
                            String resp = reader.optString("response");
                            // On success the table's Pay is cleared and two back-stack entries
                            // are popped, leaving both this screen and the one beneath it; a screen
                            // already left has nothing to pop.
                            if(resp.equals("1")){
                                Fragment_Manual.shouldPay = false;
                                if(!isAdded()) return;
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().getSupportFragmentManager().popBackStack();
                                // For a takeaway order the navbar helper fades out and is then set
                                // GONE when the fade ends, because an AlphaAnimation alone leaves
                                // the view visible.
                                if(!takeaway.equals("")) {
                                    Animation animm = new AlphaAnimation(1.0f, 0.0f);
                                    animm.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            MainActivity.navbar_helper.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    MainActivity.navbar_helper.startAnimation(animm);
                                }
                                // Runs after the pops for both takeaway and table orders.
                                MainActivity.doHomeBar(getActivity());
                            } else {
                                mDonebtn.setEnabled(true);
                                Utils.showToast("Payment failed, please try again");
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON is only logged.
                            Log.e("JSONERROR: ", e.toString());
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Something went wrong!");
                        error.printStackTrace();
                        // Network or HTTP errors re-enable the button so that pay can be tapped
                        // again.
                        mDonebtn.setEnabled(true);
                        Utils.showToast("Payment failed, please try again");
                    }
                });

        // The request is queued on the shared VolleyRequestQue instance; this method returns at
        // once and the listeners run later.
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Shows the cash confirmation dialog; tendered_amount is the amount as typed, used to
     * compute change once the user confirms.
     */
    public void openSimpleDialog(Context context, String txt_title, String txt_message, String txt_cancelbtn, String txt_donebtn, final String tendered_amount) {
        // The dialog layout is inflated with the inflater saved in onCreateView.
        final Dialog builder = new Dialog(context);
        View dialog = mInflater.inflate(R.layout.util_alertdialog_simple, null);
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialog);

        final TextView title = (TextView) dialog.findViewById(R.id.simpledialog_title);
        final TextView messageview = (TextView) dialog.findViewById(R.id.simpledialog_message);
        final TextView btn_cancel = (TextView) dialog.findViewById(R.id.simpledialog_cancel);
        final TextView btn_done = (TextView) dialog.findViewById(R.id.simpledialog_donebtn);

        title.setText(txt_title);
        messageview.setText(txt_message);
        btn_cancel.setText(txt_cancelbtn);
        btn_done.setText(txt_donebtn);

        // Cancel dismisses on release only and leaves the amount and canpay unchanged, so proceed
        // can be tapped again.
        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_right_clicked);
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        builder.dismiss();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        btn_cancel.setBackgroundResource(R.drawable.st_dialog_button_left_unclicked);
                        break;
                }
                return true;
            }
        });

        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_clicked);
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        // Confirming computes and shows the change, and relabels the main
                        // button so the next tap goes to sendPayment.
                        doShowReturn(calculateChange(tendered_amount));
                        mDonebtn.setText("pay");
                        builder.dismiss();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        btn_done.setBackgroundResource(R.drawable.st_dialog_button_right_unclicked);
                        break;
                }
                return true;
            }
        });

        // A transparent window background lets only the inflated layout's own background show.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        builder.show();

    }

    /**
     * Switches the screen to the change view: it sets canpay first, fades the numpad out and the
     * change labels in, then writes the formatted change.
     */
    private void doShowReturn(String toreturn){
        canpay = true;

        // An AlphaAnimation only draws the fade. The end listener sets GONE, because without it
        // the numpad would reappear at full opacity when the 350 ms run finishes.
        final AlphaAnimation anim1 = new AlphaAnimation(1.0f, 0.0f);
        anim1.setDuration(350);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mNumpad.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mNumpad.startAnimation(anim1);

        // One animation object drives both labels, so they fade in together over 350 ms; its end
        // callback does nothing.
        final AlphaAnimation anim2 = new AlphaAnimation(0.0f, 1.0f);
        anim2.setDuration(350);
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The labels are made visible before the fade starts so the animation has something to
        // draw.
        mReturnHint.setVisibility(View.VISIBLE);
        mReturnMoney.setVisibility(View.VISIBLE);

        mReturnHint.startAnimation(anim2);
        mReturnMoney.startAnimation(anim2);

        mReturnHint.setText("return:");
        DecimalFormat formater = new DecimalFormat("###,###.00");
        if(toreturn.equals("")){
            mReturnMoney.setText("No internet connection");
        }else {
            // Formats the change with the currency prefix, e.g. "7.5" becomes the currency
            // followed by " 7.50". An exact payment gives "0.0", which shows as " .00" after the
            // currency.
            mReturnMoney.setText(currency+" " + formater.format(Double.parseDouble(toreturn)));
        }
    }
}
