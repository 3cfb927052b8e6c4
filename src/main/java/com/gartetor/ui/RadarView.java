/*
 * Draws a turning radar sweep: a half-transparent 15-degree wedge followed by a near-opaque
 * 5-degree edge, both filling the view's bounds. An ObjectAnimator moves a "position" value from 0
 * to 1, which setPosition turns into an angle before redrawing. startScan loops one turn every two
 * seconds at constant speed, and stopScan cancels it, leaving the wedge at its last angle.
 */
package com.gartetor.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class RadarView extends View {

    private Paint mPaint = new Paint();
    private RectF mRect = new RectF();

    private float mAngle = 0f;
    /**
     * The animator finds setPosition by reflection from the name "position", so renaming that
     * setter stops the animation.
     */
    private ObjectAnimator mAni = ObjectAnimator.ofFloat(this,"position",0f,1f);

    public RadarView(Context context) {
        super(context);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAlpha(128);
        canvas.drawArc(mRect, mAngle, 15, true, mPaint);
        mPaint.setAlpha(250);
        canvas.drawArc(mRect, mAngle + 15, 5, true, mPaint);
    }

    public void setPosition(float position){
        // For example, position 0.25 gives 90 degrees; drawArc measures clockwise from three
        // o'clock, so the wedge then starts at six o'clock.
        mAngle = 360 * position;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(changed) {
            mRect.top = 0;
            mRect.left = 0;
            // The oval is in the view's own coordinates and spans the whole view; until the first
            // layout it is empty, so nothing is drawn.
            mRect.right = right - left;
            mRect.bottom = bottom - top;
        }
    }

    public void startScan() {
        mAni.setDuration(2000);
        // Infinite repeats with a linear interpolator keep a steady speed across each 2000 ms
        // turn.
        mAni.setRepeatCount(ValueAnimator.INFINITE);
        mAni.setInterpolator(new LinearInterpolator());
        mAni.start();
    }

    public void stopScan(){
        mAni.cancel();
    }
}
