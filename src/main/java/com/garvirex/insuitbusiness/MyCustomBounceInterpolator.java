/*
 * Bounce easing curve; the login screen uses it for the button press animation.
 */
package com.garvirex.insuitbusiness;

import android.view.animation.Interpolator;

public class MyCustomBounceInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float ratio) {
        // end points are returned unchanged, everything between overshoots and settles
        if (ratio != 0.0f && ratio != 1.0f) {
            float p = 0.6f;
            float frequency = 8.482301f;
            // Damped sine that shrinks by 2^(-10·ratio) around 1; at ratio 0.5 it gives about
            // 0.975.
            ratio = (float) Math.pow(2.0, -10.0f * ratio) * (float) Math.sin((ratio - p / 5.0f) * frequency / p) + 1.0f;
        }
        return ratio;
    }
}
