/*
 * Fragment screen where a user types a cash amount on an on-screen numpad and sends it to the
 * server as the company's registered cash. onCreateView binds the views, reads the company id and
 * currency code from preferences, and wires each key through doNumpad or doClear. It then calls
 * getRegister to fetch the last registered value. Every key rewrites the amount field, and the
 * CurrencyTextWatcher attached to it turns the remaining digits into a formatted amount in cents.
 * The done button passes the formatted text to sendRegister, which on success updates the main
 * menu's cash text and pops this fragment off the back stack.
 */
package com.garvirex.insuitbusiness;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.NumberFormat;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_CashRegister extends Fragment {

    /**
     * Views are looked up once in onCreateView and kept, so the touch listeners and the network
     * callbacks can change them later.
     */
    TextView mDonebtn,n1,n2,n3,n4,n5,n6,n7,n8,n9,n0,nPoint,nClear;
    EditText mCurrency;
    TextView mCurrencyCode,lastval,lastvalhint;
    ImageView act_bghelper,bghelper,btn_back;
    View view;
    /**
     * cpid and currency are read from preferences in onCreateView; last_value holds the init_solde
     * returned by getRegister.
     */
    String cpid,currency,last_value;
    char[] charr;
    public Fragment_CashRegister() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_cashregister, null);
        MainActivity.UI_STATE = Utils.VAR_STATE_MAIN_FRAG;
        mCurrency = (EditText)view.findViewById(R.id.numpad_currencyshower);
        // The watcher is attached before any text is set, so every later setText from the keys,
        // the clear key and the last-value shortcut goes through its formatting.
        mCurrency.addTextChangedListener(new CurrencyTextWatcher());
        mCurrencyCode = (TextView)view.findViewById(R.id.numpad_currencycode);
        mDonebtn = (TextView)view.findViewById(R.id.cashregister_donebtn);
        lastval=(TextView)view.findViewById(R.id.numpad_lastval);
        lastvalhint=(TextView)view.findViewById(R.id.numpad_lastvalhint);
        act_bghelper = (ImageView)view.findViewById(R.id.cashregister_actbghelper);
        bghelper = (ImageView)view.findViewById(R.id.numpad_bghelper);
        btn_back = (ImageView)view.findViewById(R.id.cashregister_backbtn);
        cpid=Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_ID);
        currency=Utils.getStringFromPref(getActivity(), Utils.VAR_COMPANY_CURRENCY);
        mCurrencyCode.setText(currency);
        // Consuming every touch keeps the user from placing a cursor or raising the soft keyboard
        // on the field. The amount then changes only through the numpad keys and the last-value
        // shortcut.
        mCurrency.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        // An empty click listener still makes the view clickable, so taps on it are consumed here
        // and do not reach views behind it.
        act_bghelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Returning true claims the gesture from ACTION_DOWN on, which is what makes the later
        // ACTION_UP arrive here to pop the fragment.
        btn_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        btn_back.startAnimation(anim);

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



        // Currency.getInstance throws IllegalArgumentException if the stored company currency is
        // not a valid ISO 4217 code once upper-cased (the company's code comes in lower case, e.g.
        // "eur"), and NullPointerException if it is null. Either one aborts onCreateView.
        Currency companyCurrency = Currency.getInstance(currency.toUpperCase());

        // With no case in the switch, this listener does nothing but return true, so every touch
        // on this background view is consumed and does not pass through it.
        bghelper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()){
                }

                return true;
            }
        });

        n1 = (TextView)view.findViewById(R.id.numpad_n1);
        n2 = (TextView)view.findViewById(R.id.numpad_n2);
        n3 = (TextView)view.findViewById(R.id.numpad_n3);
        n4 = (TextView)view.findViewById(R.id.numpad_n4);
        n5 = (TextView)view.findViewById(R.id.numpad_n5);
        n6 = (TextView)view.findViewById(R.id.numpad_n6);
        n7 = (TextView)view.findViewById(R.id.numpad_n7);
        n8 = (TextView)view.findViewById(R.id.numpad_n8);
        n9 = (TextView)view.findViewById(R.id.numpad_n9);
        n0 = (TextView)view.findViewById(R.id.numpad_n0);
        nClear = (TextView)view.findViewById(R.id.numpad_neraser);
        nPoint = (TextView)view.findViewById(R.id.numpad_npoint);

        // The digit keys and the point key share one handler. The point adds nothing the watcher
        // keeps, because it is stripped as a non-digit: after 0.15, pressing it gives "015." and
        // the field still shows 0.15.
        doNumpad(n1,"1");
        doNumpad(n2,"2");
        doNumpad(n3,"3");
        doNumpad(n4,"4");
        doNumpad(n5,"5");
        doNumpad(n6,"6");
        doNumpad(n7,"7");
        doNumpad(n8,"8");
        doNumpad(n9,"9");
        doNumpad(n0,"0");
        doNumpad(nPoint,".");



        mDonebtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce_large);
                        // setDuration(350) overrides whatever duration the animation resource
                        // sets.
                        anim.setDuration(350);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        mDonebtn.startAnimation(anim);

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // The text is sent exactly as shown in the field, as CurrencyTextWatcher
                        // formatted it, and is placed into the URL format as given.
                        sendRegister(cpid,String.valueOf(mCurrency.getText()));
                        break;
                    }
                }
                return true;
            }
        });
        doClear(nClear);

        // A long press empties the field, and the watcher finds no digits and clears it. The
        // ACTION_UP that follows still reaches doClear and removes nothing from the empty text.
        nClear.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                mCurrency.setText("");

                return true;
            }
        });

        // Called last, after every view its callback changes has been looked up.
        getRegister(cpid);
        return view;
    }

    /**
     * Gives a key a pressed look on ACTION_DOWN and restores it on ACTION_UP or ACTION_CANCEL.
     * Only ACTION_UP types the value, so a gesture cancelled by the system leaves the amount
     * untouched.
     */
    private void doNumpad(final TextView tview, final String value){
        tview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()){

                    case MotionEvent.ACTION_DOWN:{
                        tview.setTextColor(Color.parseColor("#ffffff"));
                        tview.setBackgroundResource(R.drawable.bg_numpad_active);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        tview.setTextColor(getActivity().getResources().getColor(R.color.light_black));
                        tview.setBackgroundResource(R.drawable.bg_numpad_deactivated);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        tview.setTextColor(getActivity().getResources().getColor(R.color.light_black));
                        // Each key press first removes any "," and "." already in the field and
                        // then appends the key's value; CurrencyTextWatcher then reads the digits
                        // as cents, so "0.15" followed by "2" becomes "1.52".
                        String newval = String.valueOf(mCurrency.getText()).replace(",","").replace(".","") + value;
                        // With grouping separators the same holds: a field showing 1,234.56
                        // followed by 7 gives 1234567, which the watcher reads as 12345.67.
                        mCurrency.setText(newval);
                        tview.setBackgroundResource(R.drawable.bg_numpad_deactivated);
                        break;
                    }
                }

                return true;
            }
        });
    }

    /**
     * Backspace key: drops the last character of the shown text and lets the watcher reformat what
     * is left. When the text ends in a digit, one press removes the last cent digit, so 1.52
     * becomes "1.5", read as 0.15. The listener returns false so the view's own touch handling
     * still runs, which is what lets the long-click listener set in onCreateView fire.
     */
    private void doClear(final TextView tview){
        tview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        tview.setTextColor(Color.parseColor("#ffffff"));
                        tview.setBackgroundResource(R.drawable.bg_numpad_active);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        tview.setTextColor(getActivity().getResources().getColor(R.color.light_black));
                        tview.setBackgroundResource(R.drawable.bg_numpad_deactivated);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        tview.setTextColor(getActivity().getResources().getColor(R.color.light_black));
                        String text = mCurrency.getText().toString();
                        if(text.length() > 0){
                            text = text.substring(0, text.length() - 1);
                        }
                        mCurrency.setText(text);
                        tview.setBackgroundResource(R.drawable.bg_numpad_deactivated);
                        break;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Sends the amount as a GET request built from Utils.URL_REGISTER_CASH with "1", the company
     * id and the shown text as its three arguments. Volley delivers the reply to the listeners
     * below on the main thread.
     */
    private void sendRegister(String cpid,final String value){
        String url = String.format(Utils.URL_REGISTER_CASH,"1",cpid,value);
        Log.d("sendRegister",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        try{
                            JSONObject jobject = new JSONObject(response);
                            String responstr = jobject.optString("response");
                            // Only a JSON body whose response field is "1" counts as success. A
                            // missing field makes optString return an empty string, which falls
                            // through to the failure toast; a body that is not JSON is only
                            // logged.
                            if(responstr.equals("1")){
                                Utils.showToast("Cash Registered");
                                // Writes the formatted amount into the main menu's static text
                                // view, so that screen shows the new value once this fragment is
                                // popped.
                                Fragment_MainMenu.cashregistertxt.setText(value);

                                    Handler handle = new Handler();
                                    // The 500 ms delay gives the toast time to appear before the
                                    // fragment is popped. A screen the user has left by then is
                                    // not popped again.
                                    handle.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isAdded()) return;
                                            getActivity().getSupportFragmentManager().popBackStack();

                                        }
                                    },500);


                            }else {
                                Utils.showToast("Cannot connect");
                            }
                        }catch (JSONException e){
                            Log.e("JSONERROR: ",e.toString());
                            e.printStackTrace();
                        }


                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors are only printed: the user sees no toast and the
                        // fragment stays open.
                        System.out.println("Something went wrong!");
                        error.printStackTrace();

                    }
                });

        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the last registered amount from Utils.URL_GET_REGCASH with "1" and the company id.
     * Only a response of "1" shows init_solde and makes that text tappable. Otherwise, and on
     * errors, the last-value views keep their layout content and get no touch handler.
     */
    private void getRegister(String cpid){
        String url = String.format(Utils.URL_GET_REGCASH,"1",cpid);
        Log.d("getRegister",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        try{
                            JSONObject jobject = new JSONObject(response);
                            String responstr = jobject.optString("response");
                            if(responstr.equals("1")){

                                // optString returns an empty string when init_solde is absent, so
                                // the view then shows nothing.
                                last_value= jobject.optString("init_solde");
                                lastvalhint.setText("tap to input last value  ");
                                lastval.setText(last_value);

                                lastval.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()){
                                            case MotionEvent.ACTION_DOWN:{
                                                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce_large);
                                                anim.setDuration(350);
                                                anim.setInterpolator(new MyCustomBounceInterpolator());
                                                lastval.startAnimation(anim);
                                                break;
                                            }
                                            case MotionEvent.ACTION_UP:{

                                                // Separators are removed so the watcher reads every
                                                // digit as cents: 125.50 becomes 12550, which is
                                                // formatted back as 125.50.
                                                String formated = lastval.getText().toString().replace(",", "").replace(".", "");
                                                mCurrency.setText(formated);
                                                break;
                                            }
                                        }
                                        return true;
                                    }
                                });
                            }
                        }catch (JSONException e){
                            Log.e("JSONERROR: ",e.toString());
                            e.printStackTrace();
                        }


                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Something went wrong!");
                        error.printStackTrace();

                    }
                });

        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Reformats the amount field after every change. It keeps only the digits, reads them as cents
     * and writes the currency-formatted result back in place.
     */
    class CurrencyTextWatcher implements TextWatcher {

        /**
         * Set while afterTextChanged rewrites the text. s.replace and s.clear fire
         * afterTextChanged again, and the nested call sees the flag and returns without formatting
         * a second time.
         */
        boolean mEditing;

        public CurrencyTextWatcher() {
            mEditing = false;
        }

        public synchronized void afterTextChanged(Editable s) {
            if(!mEditing) {
                mEditing = true;

                String digits = s.toString().replaceAll("\\D", "");
                // NumberFormat.getCurrencyInstance() takes its symbol, separators and decimal
                // places from the device's default locale.
                NumberFormat nf = NumberFormat.getCurrencyInstance();
                try{
                    // The digits 152 give 1.52. A field left with no digits makes parseDouble
                    // throw NumberFormatException, and the catch empties the field.
                    String formatted = nf.format(Double.parseDouble(digits)/100);
                    s.replace(0, s.length(), formatted);
                } catch (NumberFormatException nfe) {
                    s.clear();
                }

                mEditing = false;
            }
        }

        /**
         * Left empty as TextWatcher requires; all the work happens in afterTextChanged.
         */
        public void  beforeTextChanged(CharSequence s, int start, int count, int after){

        }

        public void  onTextChanged(CharSequence s, int start, int before, int count){

        }

    }






    }
