/*
 * Places every child that is not GONE at equal angles on a circle centred in the layout, starting
 * at the top and going clockwise. The radius is half the width minus half the first child's
 * measured height. The centre and radius are stored in protected fields so subclasses can read
 * them. INVISIBLE children still take a slot.
 */
package com.gartetor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class RingLayout extends FrameLayout {

	protected float mCenterX;
	protected float mCenterY;
	protected float mRadius;

	public RingLayout(Context context) {
		super(context);
	}

	public RingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Reads child 0 without a check, so the layout needs at least one child; the +1 rounds up,
		// so a height of 41 gives 21.
		int _childRadius = (getChildAt(0).getMeasuredHeight() + 1) / 2;

		mCenterX = (r - l) / 2f;
		mCenterY = (b - t) / 2f;
		mRadius = mCenterX - _childRadius;
		Log.v("ringlog", String.format("(%d %d %d %d),(%f,%f,%f)", l,t,r,b,mCenterX, mCenterY,mRadius));

		final int _count = getChildCount();
		int _number = 0;

		for (int i = 0; i < _count; i++) {
			if (getChildAt(i).getVisibility() != GONE) {
				_number++;
			}
		}
		if(_number > 0) {
			// For example, four visible children give π/2, placing them at 0, 90, 180 and 270
			// degrees.
			final float _angle = (float) (Math.PI * 2f / _number);
			_number = 0;
			for (int i = 0; i < _count; i++) {
				final View _view = getChildAt(i);
				if (_view.getVisibility() != GONE) {
					locateChildView(_view, _number * _angle);
					_number++;
				}
			}
		}
	}

	private void locateChildView(final View child, final float angel) {
		// Sine gives the sideways offset and cosine the upward one, so angle 0 is straight up; at
		// π/2 with radius 100, the child centre sits 100 px right of centre.
		final float v = mRadius * (float) Math.sin(angel);
		final float h = mRadius * (float) Math.cos(angel);
		final int _childHW = child.getMeasuredWidth() / 2;
		final int _childHH = child.getMeasuredHeight() / 2;
		int left = Math.round(mCenterX + v);
		int top = Math.round(mCenterY - h);
		// Half sizes use integer division, so a child 41 px wide is laid out 40 px wide.
		child.layout(left -_childHW,top - _childHH,left + _childHW, top + _childHH);
	}
}
