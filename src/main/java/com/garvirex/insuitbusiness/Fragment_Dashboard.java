/*
 * Shows a server web page inside the app. The fragment inflates its layout and starts a progress
 * indicator. It then configures a WebView, loads a fixed page and stops the indicator once the
 * page finishes loading. A bouncing back button pops the fragment back stack on release. Two
 * helper images take clicks so that touches stop at them.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class Fragment_Dashboard extends Fragment {

    View view;
    ImageView backbtn;
    WebView mMainView;
    GarviRex_Progress mPrg;
    ImageView act_helper,bg_helper;
    String loadUrl="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with no parent means layout parameters set on the layout's root in XML are not
        // applied.
        view = inflater.inflate(R.layout.fragment_dashboard, null);
        // Sets the shared static UI state to the main-fragment value while this screen is showing.
        MainActivity.UI_STATE = Utils.VAR_STATE_MAIN_FRAG;
        backbtn=(ImageView)view.findViewById(R.id.dashboard_backbtn);
        mMainView=(WebView)view.findViewById(R.id.dashboard_mainwebview);
        mPrg=(GarviRex_Progress)view.findViewById(R.id.dashboard_prgbar);
        // Started before the page load, so it runs until onPageFinished below stops it.
        mPrg.start();

        act_helper=(ImageView)view.findViewById(R.id.dashboard_bghelper_actionbar);
        bg_helper=(ImageView)view.findViewById(R.id.dashboard_bghelper);

        // A clickable view with an empty handler consumes taps, so they do not reach views behind
        // it.
        act_helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        bg_helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        backbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch(ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        backbtn.startAnimation(anim);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Pops the latest back stack transaction. That removes this fragment when
                        // it was added with addToBackStack, as the main menu does.
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                }

                // Returning true claims the gesture from ACTION_DOWN on. Without that, the
                // ACTION_UP that closes the screen would not reach this listener.
                return true;
            }
        });

        loadUrl="https://www.appservice.example/appscripts/pos/to_dashboard.php?";

        //Load the main website //

        mMainView.getSettings().setJavaScriptEnabled(true);
        mMainView.getSettings().setLoadWithOverviewMode(true);
        mMainView.getSettings().setUseWideViewPort(true);
        mMainView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Every load goes to the network and ignores cached copies.
        mMainView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mMainView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // DOM storage lets the loaded page use localStorage and sessionStorage.
        mMainView.getSettings().setDomStorageEnabled(true);

        //Web View View client//

        mMainView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mPrg.stop();
            }
        });
        mMainView.loadUrl(loadUrl);

        return view;
    }
}
