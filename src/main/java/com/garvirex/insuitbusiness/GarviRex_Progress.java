package com.garvirex.insuitbusiness;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The app's busy indicator: start() shows it turning, stop() stops it and hides it.
 */
public class GarviRex_Progress extends ProgressBar {

    private boolean started;

    public GarviRex_Progress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void start() {
        started = true;
        setVisibility(View.VISIBLE);
    }

    public void stop() {
        started = false;
        setVisibility(View.GONE);
    }

    public boolean isStart() {
        return started;
    }
}
