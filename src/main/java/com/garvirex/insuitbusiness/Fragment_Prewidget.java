/*
 * Shows a web page full-screen inside a WebView and offers a back button that returns to the
 * previous fragment. It marks MainActivity's UI state as nested.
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

public class Fragment_Prewidget extends Fragment {

    View view;
    WebView mWview;
    ImageView btn_back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_prewidget, null);
        // Records for MainActivity that this screen is a fragment shown over another fragment.
        MainActivity.UI_STATE = Utils.VAR_STATE_MAIN_FRAG_FRAG;

        btn_back = (ImageView) view.findViewById(R.id.prewidget_backbtn);
        mWview = (WebView) view.findViewById(R.id.prewidget_wview);


        btn_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                // Returning true for every event keeps this view receiving the gesture, so
                // ACTION_UP arrives after ACTION_DOWN. A cancelled touch falls to default and does
                // not pop.
                switch (ev.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce_large);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        btn_back.startAnimation(anim);
                        break;

                    case MotionEvent.ACTION_UP:
                        getActivity().getSupportFragmentManager().popBackStack();

                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        String loadUrl = "https://www.widget-host.example/appscripts/pos/preWidget.php";
        mWview.getSettings().setJavaScriptEnabled(true);
        // Overview mode with a wide viewport fits the page to the screen width.
        mWview.getSettings().setLoadWithOverviewMode(true);
        mWview.getSettings().setUseWideViewPort(true);
        mWview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Caching is disabled, so the page is fetched from the network on every load.
        mWview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWview.setLayerType(WebView.LAYER_TYPE_HARDWARE,null);
        mWview.getSettings().setDomStorageEnabled(true);

        // With a WebViewClient set, links open inside this view instead of an external browser.
        mWview.setWebViewClient(new WebViewClient());
        mWview.loadUrl(loadUrl);





        return view;
    }



}
