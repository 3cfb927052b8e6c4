package com.gartetor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gartetor.R;

/**
 * Bar chart of one month, one bar per day slot. The y labels (ySteps) run from top to bottom and
 * span 0 to maxYValue; the x labels (xMonths) are spread evenly under the bars. start() grows the
 * bars from the percentages given by setAniProgress up to their full height.
 */
public class HistogramView extends View {
    /** Delay between animation frames, in milliseconds. */
    private static final int FRAME_DELAY = 16;

    private String[] xMonths = new String[0];
    private String[] ySteps = new String[0];
    private int[] progress = new int[0];
    /** Per bar, how much of its height is drawn, in percent. */
    private int[] aniProgress = new int[0];
    private int maxYValue = 1;
    private int speed = 1;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            boolean more = false;
            for (int i = 0; i < aniProgress.length; i++) {
                if (aniProgress[i] < 100) {
                    aniProgress[i] = Math.min(100, aniProgress[i] + speed);
                    more = true;
                }
            }
            invalidate();
            if (more)
                postDelayed(this, FRAME_DELAY);
        }
    };

    public HistogramView(Context context) {
        this(context, null);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Labels under the bars, spread evenly from the first bar to the last. */
    public void setxMonths(String[] xMonths) {
        this.xMonths = xMonths;
    }

    /** Labels beside the grid lines, from the top (maxYValue) down to the bottom (0). */
    public void setySteps(String[] ySteps) {
        this.ySteps = ySteps;
    }

    /**
     * Starting percentages of the bars' heights for the next start(); the array is copied, so the
     * caller's stays as given.
     */
    public void setAniProgress(int[] aniProgress) {
        this.aniProgress = aniProgress.clone();
    }

    /** The value drawn at the top of the chart; values above it are cut off there. */
    public void setMaxYValue(int maxYValue) {
        this.maxYValue = maxYValue;
    }

    /** Bar values, one per day slot, in the units of maxYValue. */
    public void setProgress(int[] progress) {
        this.progress = progress;
    }

    /**
     * Grows the bars, raising each by speed percent of its height per frame, so 2 takes 50
     * frames.
     */
    public void start(int speed) {
        this.speed = Math.max(1, speed);
        // One percentage per bar; bars without a starting value start from nothing.
        int[] start = new int[progress.length];
        for (int i = 0; i < start.length && i < aniProgress.length; i++)
            start[i] = aniProgress[i];
        aniProgress = start;
        removeCallbacks(animationStep);
        post(animationStep);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(animationStep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (220 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = 11 * density;
        float left = getPaddingLeft() + 32 * density;
        float right = getWidth() - getPaddingRight() - 8 * density;
        float top = getPaddingTop() + textSize;
        float bottom = getHeight() - getPaddingBottom() - 2 * textSize;
        mPaint.setTextSize(textSize);

        // Grid lines with the y labels, top to bottom.
        mPaint.setStrokeWidth(1);
        for (int i = 0; i < ySteps.length; i++) {
            float y = ySteps.length > 1 ? top + (bottom - top) * i / (ySteps.length - 1) : bottom;
            mPaint.setColor(getResources().getColor(R.color.view_grid_line));
            canvas.drawLine(left, y, right, y, mPaint);
            mPaint.setColor(getResources().getColor(R.color.view_axis_text));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(ySteps[i], left - 4 * density, y + textSize / 3, mPaint);
        }

        if (progress.length == 0)
            return;
        float slot = (right - left) / progress.length;

        // Bars, each in the middle half of its slot.
        mPaint.setColor(getResources().getColor(R.color.view_bar));
        for (int i = 0; i < progress.length; i++) {
            float value = Math.min(progress[i], maxYValue);
            if (value <= 0 || maxYValue <= 0)
                continue;
            int percent = i < aniProgress.length ? aniProgress[i] : 100;
            float height = (bottom - top) * value / maxYValue * percent / 100f;
            float x = left + slot * i + slot / 4;
            canvas.drawRect(x, bottom - height, x + slot / 2, bottom, mPaint);
        }

        // X labels under the bars they name: with 31 bars and 16 labels, every other bar.
        mPaint.setColor(getResources().getColor(R.color.view_axis_text));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xMonths.length; i++) {
            int bar = xMonths.length > 1 ? i * (progress.length - 1) / (xMonths.length - 1) : 0;
            canvas.drawText(xMonths[i], left + slot * bar + slot / 2, bottom + 1.5f * textSize, mPaint);
        }
    }
}
