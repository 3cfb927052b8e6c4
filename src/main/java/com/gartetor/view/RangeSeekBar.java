package com.gartetor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gartetor.R;

/**
 * Horizontal seek bar with one thumb over a float range (rsb_min to rsb_max, 0 to 100 by
 * default). The thumb is the left end of the selected range and the right end is the maximum.
 * Dragging reports every step through onRangeChanged; releasing reports onStopTrackingTouch.
 */
public class RangeSeekBar extends View {
    private float minValue = 0;
    private float maxValue = 100;
    private float value = 0;
    private OnRangeChangedListener listener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
            minValue = a.getFloat(R.styleable.RangeSeekBar_rsb_min, minValue);
            maxValue = a.getFloat(R.styleable.RangeSeekBar_rsb_max, maxValue);
            a.recycle();
        }
        value = minValue;
    }

    /**
     * Moves the thumb to value, clamped to the range, and reports it with isFromUser false.
     */
    public void setValue(float value) {
        setValueInternal(value, false);
    }

    public float getValue() {
        return value;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private void setValueInternal(float newValue, boolean fromUser) {
        value = Math.max(minValue, Math.min(maxValue, newValue));
        invalidate();
        if (listener != null)
            listener.onRangeChanged(this, value, maxValue, fromUser);
    }

    private float thumbRadius() {
        return 10 * density;
    }

    /** Value under the x coordinate of a touch. */
    private float valueAt(float x) {
        float left = getPaddingLeft() + thumbRadius();
        float width = getWidth() - getPaddingRight() - thumbRadius() - left;
        if (width <= 0)
            return value;
        return minValue + (x - left) / width * (maxValue - minValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (2 * thumbRadius() + 12 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = thumbRadius();
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float fraction = maxValue > minValue ? (value - minValue) / (maxValue - minValue) : 0;
        float thumbX = left + (right - left) * fraction;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(4 * density);
        mPaint.setColor(getResources().getColor(R.color.view_track));
        canvas.drawLine(left, centerY, right, centerY, mPaint);
        mPaint.setColor(getResources().getColor(R.color.view_progress));
        canvas.drawLine(left, centerY, thumbX, centerY, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.view_thumb));
        canvas.drawCircle(thumbX, centerY, radius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                if (listener != null)
                    listener.onStartTrackingTouch(this, true);
                setValueInternal(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setValueInternal(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getAction() == MotionEvent.ACTION_UP)
                    setValueInternal(valueAt(event.getX()), true);
                setPressed(false);
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null)
                    listener.onStopTrackingTouch(this, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnRangeChangedListener {
        /** leftValue is the thumb's value and rightValue the range's maximum. */
        void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

        /** A drag starts; isLeft is true, as the only thumb is the left one. */
        void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

        /** The thumb was released at its final value. */
        void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
    }
}
