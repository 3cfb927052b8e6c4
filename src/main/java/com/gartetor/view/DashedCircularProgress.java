/*
 * onDraw paints the whole dashed circle in view_track, then an arc in view_progress from the top
 * covering value/max of it. value changes only through reset and through the ValueAnimator that
 * setValue starts, whose frames store the animated value, tell the listener and redraw. setValue,
 * reset and detaching from the window each cancel the running animator, so at most one drives
 * value.
 */
package com.gartetor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gartetor.R;

/**
 * Ring of dashes that fills clockwise from the top as value approaches max. setValue animates
 * the ring from the value shown to the new one and reports each step to OnValueChangeListener.
 */
public class DashedCircularProgress extends View {
    /**
     * Each setValue animation lasts one second, however far it moves.
     */
    private static final long DURATION = 1000;

    private float max = 100;
    private float value = 0;
    private ValueAnimator animator;
    private OnValueChangeListener onValueChangeListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    /**
     * Pixels per dp, scaling the stroke, the dashes and the wanted size.
     */
    private float density;

    public DashedCircularProgress(Context context) {
        this(context, null);
    }

    public DashedCircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        // Half this width is inset in onDraw so the stroke stays inside the view.
        mPaint.setStrokeWidth(12 * density);
        // Dashes and gaps of 3 dp each.
        mPaint.setPathEffect(new DashPathEffect(new float[] { 3 * density, 3 * density }, 0));
    }

    /** Stops any animation and empties the ring. */
    public void reset() {
        if (animator != null)
            animator.cancel();
        value = 0;
        invalidate();
    }

    /** The value of a full ring; values at or above it fill the ring. */
    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    /** Animates the ring from the value shown to value. */
    public void setValue(float value) {
        if (animator != null)
            animator.cancel();
        // Starts from the value shown, which after a cancel is the last animated step, so a new
        // target continues without a jump.
        animator = ValueAnimator.ofFloat(this.value, value);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                DashedCircularProgress.this.value = (Float) animation.getAnimatedValue();
                if (onValueChangeListener != null)
                    onValueChangeListener.onValueChange(DashedCircularProgress.this.value);
                invalidate();
            }
        });
        animator.start();
    }

    public float getValue() {
        return value;
    }

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it no longer redraws this view or calls the listener once
        // detached.
        if (animator != null)
            animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 200 dp is only a wish: resolveSize returns the spec size under EXACTLY and at most it
        // under AT_MOST, so the view may be non-square.
        int wanted = (int) (200 * density);
        int width = resolveSize(wanted, widthMeasureSpec);
        int height = resolveSize(wanted, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth() / 2;
        // The ring fits the smaller side of the padded area: 300 by 200 px with a 12 px stroke
        // gives radius 100 - 6 = 94.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2 - inset;
        if (radius <= 0)
            return;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mPaint.setColor(getResources().getColor(R.color.view_track));
        canvas.drawArc(oval, 0, 360, false, mPaint);

        // Clamped to 0..1: value 150 with max 100 fills the ring, and max 0 or below draws only
        // the track.
        float fraction = max > 0 ? Math.max(0, Math.min(1, value / max)) : 0;
        if (fraction > 0) {
            mPaint.setColor(getResources().getColor(R.color.view_progress));
            // -90 degrees is the top and the sweep runs clockwise; fraction 0.25 sweeps 90
            // degrees.
            canvas.drawArc(oval, -90, 360 * fraction, false, mPaint);
        }
    }

    public interface OnValueChangeListener {
        /** The value drawn at this step of the animation. */
        void onValueChange(float value);
    }
}
