/*
 * Shows the marketing list as a screen stacked over the main menu. A bouncing back button pops it.
 * Four rows switch to a selected background while pressed and switch back on release or cancel.
 * Three rows open their screens directly in the full-screen container. The fourth asks the server
 * for the company's mnd state and opens Fragment_ShowMnd or Fragment_MenuOfTheDay depending on the
 * reply.
 */
package com.garvirex.insuitbusiness;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

public class Fragment_Marketing  extends Fragment {
    View view;
    ImageView btn_back,bg_helper,act_bghelper;
    RelativeLayout btn_explore,btn_ig,btn_sharemenu,btn_mnd;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_marketing,null);
        // Sets the shared static UI state to the main-fragment value, the same value the dashboard
        // screen uses.
        MainActivity. UI_STATE= Utils.VAR_STATE_MAIN_FRAG;
        btn_back=(ImageView)view.findViewById(R.id.marketing_backbtn);
        bg_helper=(ImageView)view.findViewById(R.id.marketing_bghelper);
        act_bghelper=(ImageView)view.findViewById(R.id.marketing_actbghelper);
        btn_explore=(RelativeLayout)view.findViewById(R.id.marketing_explorebtn);
        btn_ig=(RelativeLayout)view.findViewById(R.id.marketing_sharebtn);
        btn_sharemenu=(RelativeLayout)view.findViewById(R.id.marketing_sharemenubtn);
        btn_mnd=(RelativeLayout)view.findViewById(R.id.marketing_mndbtn);

        // Both helper images are made clickable with empty handlers, so taps on them are consumed
        // and do not reach the main menu underneath.
        act_bghelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        bg_helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        btn_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        btn_back.startAnimation(anim);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Pops the transaction that added this screen from the main menu, which
                        // shows the menu again.
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                }

                // Returning true keeps ACTION_UP coming to this listener after ACTION_DOWN.
                return true;
            }
        });

        btn_explore.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Pressed rows swap to the selected background. Release and cancel both
                        // restore the unselected one, so a cancelled touch opens nothing.
                        btn_explore.setBackgroundResource(R.drawable.listitem_blured_selected);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Added over this screen, which stays underneath. The back stack entry
                        // lets popBackStack remove it.
                        getActivity().getSupportFragmentManager().beginTransaction().add(
                                R.id.m_fullscrecontainer, new Fragment_M_Explore()).addToBackStack(null).commit();
                        btn_explore.setBackgroundResource(R.drawable.listitem_blured_unselected);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        btn_explore.setBackgroundResource(R.drawable.listitem_blured_unselected);
                        break;
                }

                return true;
            }
        });

        btn_ig.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        btn_ig.setBackgroundResource(R.drawable.listitem_blured_selected);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Same row pattern as the explore row, opening Fragment_Shareig.
                        getActivity().getSupportFragmentManager().beginTransaction().add(
                                R.id.m_fullscrecontainer, new Fragment_Shareig()).addToBackStack(null).commit();
                        btn_ig.setBackgroundResource(R.drawable.listitem_blured_unselected);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        btn_ig.setBackgroundResource(R.drawable.listitem_blured_unselected);
                        break;
                }

                return true;
            }
        });

        btn_sharemenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        btn_sharemenu.setBackgroundResource(R.drawable.listitem_blured_selected);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Same row pattern, opening Fragment_Prewidget.
                        getActivity().getSupportFragmentManager().beginTransaction().add(
                                R.id.m_fullscrecontainer, new Fragment_Prewidget()).addToBackStack(null).commit();
                        btn_sharemenu.setBackgroundResource(R.drawable.listitem_blured_unselected);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        btn_sharemenu.setBackgroundResource(R.drawable.listitem_blured_unselected);
                        break;
                }

                return true;
            }
        });

        btn_mnd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        btn_mnd.setBackgroundResource(R.drawable.listitem_blured_selected);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The company id is read fresh from preferences on each release, and each
                        // release sends its own request.
                        String cpid= Utils.getStringFromPref(getActivity(),Utils.VAR_COMPANY_ID);
                        // The next screen opens only when the reply arrives, so the row background
                        // is reset right away while the request is still pending.
                        checkMnd(cpid);
                        btn_mnd.setBackgroundResource(R.drawable.listitem_blured_unselected);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        btn_mnd.setBackgroundResource(R.drawable.listitem_blured_unselected);
                        break;
                }

                return true;
            }
        });
        return view;
    }
    /**
     * Asks the server for the company's mnd state with a Volley GET, built from the URL template,
     * "1" and the company id, then opens one of two screens from the reply.
     */
    private void checkMnd(String cpid){
        String url= String.format(Utils.URL_CHECK_MND,"1",cpid);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        try{
                            JSONObject resp=new JSONObject(response);
                            // Only a response of "1" opens anything. Any other value, or a reply
                            // that fails to parse, leaves the user on this screen.
                            if(resp.optString("response").equals("1")){
                                // mnd "1" opens Fragment_ShowMnd with the returned mnd_id as its
                                // "mnd" argument. For example,
                                // {"response":"1","mnd":"1","mnd_id":"7"} passes "7". Any other
                                // mnd value opens Fragment_MenuOfTheDay with "mnd" set to "0".
                                if(resp.optString("mnd").equals("1")){
                                    Bundle bnd=new Bundle();
                                    bnd.putString("mnd",resp.optString("mnd_id"));
                                    Fragment_ShowMnd frag=new Fragment_ShowMnd();
                                    frag.setArguments(bnd);
                                    // These back stack entries are named "" rather than null;
                                    // popBackStack() still removes the top one.
                                    getActivity().getSupportFragmentManager().beginTransaction().add(
                                            R.id.m_fullscrecontainer,frag).addToBackStack("").commit();
                                }else{
                                    Bundle bnd=new Bundle();
                                    Fragment_MenuOfTheDay frg=new Fragment_MenuOfTheDay();
                                    bnd.putString("mnd","0");
                                    frg.setArguments(bnd);
                                    getActivity().getSupportFragmentManager().beginTransaction().add(
                                            R.id.m_fullscrecontainer,frg).addToBackStack("").commit();
                                }
                            }
                        }catch (Exception e){
                            // Catches every exception, including JSON parse failures, and only
                            // prints it.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request failures are only printed, so the tap then has no visible result.
                error.printStackTrace();
            }
        });
        // Queued on the shared VolleyRequestQue instance; the response listener runs on the main
        // thread, where fragment transactions may be committed.
        VolleyRequestQue.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

}
