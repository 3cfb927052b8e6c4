/*
 * Stacks an icon child and an optional text child, each centered horizontally and 4 dp apart, and
 * places the stack 9/16 of the way down the spare height. onLayout positions them from their
 * measured sizes; the setters toggle enabled state or swap the icon's image or frame animation.
 * Every method expects a child with id icon.
 */
package com.gartetor.ui2;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gartetor.R;

public class FlatButton extends FrameLayout {

    /**
     * Share of the spare height that goes above the stack: with a 320 px height and a 160 px
     * stack, the icon top is 160 * 0.5625 = 90.
     */
    private static final float RATIO = 1.0f / 16 * 9;

    private static final int DISTANCE = 4;

    public FlatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlatButton(Context context) {
        super(context);
    }

    private int dp2px(int dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 4 dp at density 2.625 gives 10.5 + 0.5, so 11 px.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Positions are recomputed only when this view's own bounds change.
        if (changed) {
            int w = right - left;
            int distance = dp2px(DISTANCE);
            View icon = findViewById(R.id.icon);
            View text = findViewById(R.id.text);
            int total = icon.getMeasuredHeight();
            if (text != null) {
                total += distance + text.getMeasuredHeight();
            }
            int iconTop = (int) ((bottom - top - total) * RATIO);
            int iconLeft = (w - icon.getMeasuredWidth()) / 2;
            icon.layout(iconLeft, iconTop, iconLeft + icon.getMeasuredWidth(), iconTop + icon.getMeasuredHeight());
            int textTop = iconTop + distance + icon.getMeasuredHeight();
            if (text != null) {
                int textLeft = (w - text.getMeasuredWidth()) / 2;
                text.layout(textLeft, textTop, textLeft + text.getMeasuredWidth(), textTop + text.getMeasuredHeight());
            }
        }
    }

    public void setButtonChecked(boolean checked) {
        findViewById(R.id.icon).setEnabled(checked);
        View text = findViewById(R.id.text);
        if (text != null) {
            text.setEnabled(checked);
        }
    }

    public void setImage(int resource) {
        ImageView imageView = findViewById(R.id.icon);
        imageView.setImageResource(resource);
    }

    public void setAnimation(int resource) {
        ImageView imageView = findViewById(R.id.icon);
        imageView.setImageResource(resource);
        // The cast fails unless the resource yields an AnimationDrawable, such as an
        // animation-list.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
    }
}
