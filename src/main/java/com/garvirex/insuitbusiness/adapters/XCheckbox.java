/*
 * Draws one circle in onDraw, with its style and colour taken from mChecked. setChecked stores the
 * flag and invalidates the view to trigger a redraw. When the box becomes checked with animate
 * set, the view also scales from half size to full over 200 ms.
 */
package com.garvirex.insuitbusiness.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round check mark: a filled red dot when checked, a grey ring when not. setChecked with
 * animate pops the mark in.
 */
public class XCheckbox extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mChecked;

    public XCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 3 dp to pixels, for example 9 px at density 3.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean animate) {
        mChecked = checked;
        // Unchecking never animates; it only redraws. An animated check starts at half scale so
        // the dot grows into place.
        if (animate && checked) {
            setScaleX(0.5f);
            setScaleY(0.5f);
            animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroked circle reaches half the stroke width beyond its radius, and subtracting the
        // full width keeps the ring inside the view. For example, a 48 px view with a 9 px stroke
        // gives 24 − 9 = 15.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mPaint.getStrokeWidth();
        mPaint.setStyle(mChecked ? Paint.Style.FILL : Paint.Style.STROKE);
        mPaint.setColor(mChecked ? Color.parseColor("#E53935") : Color.parseColor("#9E9E9E"));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
    }
}
