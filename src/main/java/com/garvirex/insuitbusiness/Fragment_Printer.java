/*
 * Shows a printer screen whose back and done buttons both close it by popping the fragment back
 * stack, each with a bounce animation on press. It sets MainActivity's UI state to the
 * main-fragment value.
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
import android.widget.TextView;

public class Fragment_Printer extends Fragment {

    View view;
    ImageView btn_back, bg_helper;
    TextView btn_done;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_printer, null);
        // Tells MainActivity this screen sits at the main fragment level.
        MainActivity.UI_STATE = Utils.VAR_STATE_MAIN_FRAG;

        btn_back = (ImageView) view.findViewById(R.id.printer_backbtn);
        bg_helper = (ImageView) view.findViewById(R.id.printer_bghelper);
        btn_done = (TextView) view.findViewById(R.id.printer_donebtn);

        // Swallows clicks on the background
        bg_helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btn_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                // The animation starts on finger down and the pop happens on finger up; returning
                // true on every event is what lets ACTION_UP be delivered.
                switch (ev.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        btn_back.startAnimation(anim);
                        break;

                    case MotionEvent.ACTION_UP:
                        getActivity().getSupportFragmentManager().popBackStack();

                        break;

                    default:
                        break;
                }
                // Consumes all events, so the back button never triggers a separate click
                // listener.
                return true;
            }
        });

        btn_done.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                // Done behaves exactly like back: a bounce on press and a back-stack pop on
                // release, with nothing saved.
                switch (ev.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.button_bounce);
                        anim.setInterpolator(new MyCustomBounceInterpolator());
                        btn_done.startAnimation(anim);
                        break;

                    case MotionEvent.ACTION_UP:
                        // A cancelled gesture goes to default, so the screen stays open.
                        getActivity().getSupportFragmentManager().popBackStack();

                        break;

                    default:
                        break;
                }
                return true;
            }
        });
        return view;
    }

}
