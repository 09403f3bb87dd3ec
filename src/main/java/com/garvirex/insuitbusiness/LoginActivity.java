/*
 * Shows the login form, or skips it at once when a company username and password are already saved
 * in preferences. If no credentials are saved, the splash overlay fades out and releasing the
 * login button schedules doLogin 1.5 s later. doLogin sends a Volley POST whose response is parsed
 * on the main thread: a valid company record is written to preferences and MainActivity opens. The
 * saved username/password pair is the state that links a successful doLogin to the auto-forward in
 * a later onCreate. A global layout listener lifts the form while the visible window shrinks
 * sharply.
 */
package com.garvirex.insuitbusiness;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {

    RelativeLayout content;
    EditText field_uname, field_pw;
    TextView loginbtn;
    ProgressBar mLoginProg;
    /**
     * Saved company username and password read from preferences in onCreate; both must be
     * non-empty for the form to be skipped.
     */
    String check_uname = "", check_password = "";
    View splash;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Above API 19 the window may draw under the status bar; from API 23 the status bar also
        // becomes transparent and the light-status-bar flag requests dark status icons.
        if (Build.VERSION.SDK_INT > 19) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (Build.VERSION.SDK_INT >= 23) {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }

        content = findViewById(R.id.login_container);

        check_uname = Utils.getStringFromPref(this, Utils.VAR_COMPANY_UNAME);
        check_password = Utils.getStringFromPref(this, Utils.VAR_PASSWORD);

        // Both values are written only by a successful doLogin. Adding the clear-task and new-task
        // flags and then calling finish() leaves MainActivity as the only activity in the task, so
        // Back does not return to this screen.
        if(!check_uname.equals("") && !check_password.equals("")){
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }else{

            field_uname = findViewById(R.id.login_unamefield);
            field_pw = findViewById(R.id.login_pwfield);
            loginbtn = findViewById(R.id.login_loginbtn);
            mLoginProg = findViewById(R.id.lg_loadingbtn);
            splash = findViewById(R.id.login_load);

            // Fades the splash overlay from opaque to invisible over 500 ms, then sets it to GONE
            // so it no longer takes part in layout or covers the form.
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) {
                    splash.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            splash.startAnimation(anim);

            // Returning true consumes every touch, so this listener alone drives the button. A
            // press plays the bounce. A release shows the loading text and calls doLogin 1.5 s
            // later with whatever the fields hold at that moment.
            loginbtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event){
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            AnimateBtn(loginbtn);
                            break;
                        case MotionEvent.ACTION_UP:
                            loginbtn.setText(R.string.txt_loadingggg);
                            new Handler().postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    doLogin(field_uname.getText().toString(), field_pw.getText().toString());
                                }
                            }, 1500);
                            break;
                    }
                    return true;
                }
            });
        }

        // Registered in both branches after content is assigned, so content is set whenever the
        // callback runs.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                // Example: a root height of 2000 px and a visible bottom of 1200 give a difference
                // of 800, above the 300 px threshold, so the form moves up 200 px. When the
                // visible area grows back, the difference drops and the offset returns to 0. The
                // offset is in raw pixels, not dp.
                int heightDiff = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                if (heightDiff > getWindow().getDecorView().getRootView().getHeight() * 0.15) { // if more than 15% of the screen, its probably a keyboard...
                    content.setTranslationY(-200);
                }else{
                    content.setTranslationY(0);
                }
            }
        });
    }

    /**
     * The emptiness check reads the fields directly rather than the arguments. The username is
     * URL-encoded into the address built from Utils.VAR_LOGIN with "1" as the first value. The
     * password is sent only as a form field from getParams.
     */
    private void doLogin(String username, final String password){
        if(!TextUtils.isEmpty(field_uname.getText().toString()) && !TextUtils.isEmpty(field_pw.getText().toString())){
            String url = String.format(Utils.VAR_LOGIN, "1", Uri.encode(username));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            System.out.println(response);
                                try {

                                    JSONObject resp = new JSONObject(response);
                                    // Only a response field equal to "1" counts as success; the
                                    // company record is the first element of the data array.
                                    if(resp.optString("response").equals("1")){
                                        JSONArray arr = resp.optJSONArray("data");
                                        JSONArray waiters = resp.optJSONArray("waiters");
                                        JSONObject _response = arr.optJSONObject(0);

                                        String cname = _response.optString("cp_name");
                                        String cusername = _response.optString("cp_username");
                                        String clogo = _response.optString("cp_logo_url");
                                        String cid = _response.optString("cp_id");
                                        String currency = _response.optString("cp_currency");
                                        String preorders = _response.optString("acc_preorders");

                                        // These four values, and the waiter list when present, are
                                        // written before the record is validated. They stay saved
                                        // even when the check below rejects the login.
                                        Utils.storeStringData(getApplicationContext(), Utils.VAR_COMPANY_NAME, cname);
                                        Utils.storeStringData(getApplicationContext(), Utils.VAR_COMPANY_CURRENCY, currency);
                                        Utils.storeStringData(getApplicationContext(), Utils.VAR_COMPANY_LOGO, clogo);
                                        Utils.storeStringData(getApplicationContext(), Utils.VAR_COMPANY_ID, cid);
                                        if(waiters != null){
                                            Utils.storeStringData(getApplicationContext(), Utils.VAR_WAITER_LIST, waiters.toString());
                                        }

                                        // All six fields must be non-empty for the login to be
                                        // accepted; acc_preorders is checked here but never
                                        // stored.
                                        if(cname.equals("") || cusername.equals("") || clogo.equals("") || cid.equals("") || currency.equals("") || preorders.equals("")){
                                            loginbtn.setText(R.string.txt_loogin);
                                            Utils.showToast(getString(R.string.txt_ccconnecttryagin));
                                        }else{
                                            // Saving the username and password makes the next
                                            // onCreate skip straight to MainActivity. The password
                                            // is read from the field when the response arrives,
                                            // not taken from the request argument.
                                            Utils.storeStringData(getApplicationContext(), Utils.VAR_COMPANY_UNAME, cusername);
                                            Utils.storeStringData(getApplicationContext(), Utils.VAR_PASSWORD, field_pw.getText().toString());
                                            loginbtn.setText(R.string.txt_weelcomee);
                                            // The welcome text stays visible for 1 s before
                                            // MainActivity opens and this activity finishes.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                                    startActivity(i);
                                                    finish();
                                                }
                                            }, 1000);
                                        }
                                    }else{
                                        loginbtn.setText(R.string.txt_loogin);
                                        Utils.showToast(getString(R.string.txt_ccconnecttryagin));
                                    }
                                } catch (JSONException e) {
                                    Log.e("JSONERROR: ", e.toString());
                                    e.printStackTrace();
                                }
                        }
                    }, new Response.ErrorListener() {

                // Network and HTTP failures restore the login label and show the same retry toast
                // as a rejected response.
                @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("Something went wrong!");
                            error.printStackTrace();
                            loginbtn.setText(R.string.txt_loogin);
                            Utils.showToast(getString(R.string.txt_ccconnecttryagin));
                        }
                    }
            ){
                // Volley calls this when it builds the POST body, so the password goes
                // form-encoded in the body while the username is part of the URL.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("password", password);
                    return params;
                }
            };

            // The request goes through the shared queue from VolleyRequestQue; Volley delivers
            // both listeners on the main thread, which is why they can change loginbtn directly.
            VolleyRequestQue.getInstance(this).addToRequestQueue(stringRequest);
        }else{
            Toast.makeText(this, R.string.txt_donotletempyt, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the button_bounce animation and replaces its interpolator with
     * MyCustomBounceInterpolator, so the pressed view overshoots and settles.
     */
    private void AnimateBtn(View view) {
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.button_bounce);
        MyCustomBounceInterpolator interpolator = new MyCustomBounceInterpolator();
        myAnim.setInterpolator(interpolator);
        view.startAnimation(myAnim);
    }
}
