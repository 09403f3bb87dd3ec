/*
 * Animates a RelativeLayout's width from one value to another over a default 350 ms.
 */
package com.garvirex.insuitbusiness;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class ResizeWidthAnimation extends Animation {
    private RelativeLayout mView;
    private float mToWidth;
    private float mFromWidth;
    private float mFromHeight;
    private float mToHeight;

    public ResizeWidthAnimation(RelativeLayout v, float fromWidth, float toWidth) {
        mToWidth = toWidth;
        mFromWidth = fromWidth;
        mView = v;
        setDuration(350);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation: from 100 to 400 at time 0.5 gives 250. The cast to int then
        // truncates any fraction.
        float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
        // The view's layout params must be RelativeLayout.LayoutParams, which means its parent
        // must be a RelativeLayout; otherwise the cast throws.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mView.getLayoutParams();
        p.width = (int) width;
        mView.requestLayout();
    }
}
