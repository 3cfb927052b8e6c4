/*
 * Two-segment toggle: it inflates a layout holding a left and a right segment, fills their texts
 * from two custom attributes, and tracks the selected side in flag (0 left, 1 right). A tap on the
 * unselected segment flips flag, swaps the highlight and text colours and tells the listener.
 * setValue forces either state from code and notifies every time. Only the attribute constructor
 * runs init, so the segment fields are filled only when the view is built with attributes, as from
 * a layout file.
 */
package com.gartetor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.R;

public class SwitchButton extends LinearLayout implements View.OnClickListener {

	private TextView t_left;
	private TextView t_right;

	private LinearLayout left;
	private LinearLayout right;
	private OnSwitchChangeListener listener;
	/**
	 * Starts at 0 whatever colours the inflated layout gives the segments; only onClick and
	 * setValue change it.
	 */
	private int flag = 0;
	private Context c;

	public interface OnSwitchChangeListener {
		public void onSwitchChange(int value);
	}

	public SwitchButton(Context context) {
		super(context);
		c = context;
		System.out.println("^^^^^^ SwitchButton(context) newed ^^^^^");

	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		c = context;
		init(context, attrs);
		System.out.println("^^^^^^ SwitchButton(context,attrs) newed ^^^^^^");

	}

	private void init(Context context, AttributeSet attrs) {

		System.out.println("^^^^^ init ^^^^ context is ^^^:" + context
				+ "^^^^attrs is ^^^^:" + attrs);

		LayoutInflater.from(context).inflate(R.layout.layout_switch, this);
		this.left = findViewById(R.id.switch_left);
		this.right = findViewById(R.id.switch_right);
		this.t_left = findViewById(R.id.switch_left_text);
		this.t_right = findViewById(R.id.switch_right_text);

		this.left.setOnClickListener(this);
		this.right.setOnClickListener(this);
		// 获取自定义属性
		TypedArray typedArray = context.obtainStyledAttributes(
				attrs, R.styleable.SwitchButton);
		System.out.println("^^^^ typedArray is ^^^^^:" + typedArray.toString());
		// Indexes 0 and 1 are the first two attributes of the SwitchButton styleable; an attribute
		// left out of the layout yields null text.
		String leftText_str = typedArray.getString(0);
		String rightText_str = typedArray.getString(1);
		System.out
				.println("^^^^^^ leftText_str is ^^^^:" + leftText_str);
		System.out.println("^^^^^^ rightText_str is ^^^:"
				+ rightText_str);
		this.t_left.setText(leftText_str);
		this.t_right.setText(rightText_str);
		// The array must be recycled once read and not touched afterwards.
		typedArray.recycle();
	}

	@Override
	public void onClick(View v) {
		System.out
				.println("^^^^SwitchButton Clicked ^^^^clicked id is ^^^^:"
						+ v.getId());
		switch (v.getId()) {
		case R.id.switch_left:
			// Tapping the side that is already selected changes nothing and sends no callback.
			if (this.flag == 1) {
				System.out
						.println("^^^^^ when flag is 1 clicked ^^^^^");
				this.flag = 0;
				this.left.setBackgroundColor(this.getResources().getColor(
						R.color.ui2_clock_normal));
				this.t_left.setTextColor(this.getResources().getColor(
						R.color.color_white));
				this.right.setBackgroundColor(this.getResources().getColor(
						R.color.color_white));
				this.t_right.setTextColor(this.getResources().getColor(
						R.color.color_black));
				// The listener is optional; the state and colours change even when none is set.
				if (this.listener != null)
					this.listener.onSwitchChange(0);
			}

			break;
		case R.id.switch_right:
			if (this.flag == 0) {
				this.flag = 1;
				this.right.setBackgroundColor(this.getResources().getColor(
						R.color.ui2_clock_normal));
				this.t_right.setTextColor(this.getResources().getColor(
						R.color.color_white));
				this.left.setBackgroundColor(this.getResources().getColor(
						R.color.color_white));
				this.t_left.setTextColor(this.getResources().getColor(
						R.color.color_black));
				if (this.listener != null)
					this.listener.onSwitchChange(1);
			}
			break;
		}
	}

	public void setOnSwitchChangeListener(
			OnSwitchChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike a tap, this notifies the listener even when value equals the current state. Any value
	 * other than 0 or 1 is only logged and leaves state and colours unchanged.
	 */
	public void setValue(int value) {
		System.out
				.println("^^^^^^^ paramInt in SwitchButton is ^^^^^:" + value);
		if (value == 0) {
			this.flag = 0;
			this.left.setBackgroundColor(this.getResources().getColor(
					R.color.ui2_clock_normal));
			this.t_left.setTextColor(this.getResources().getColor(
					R.color.color_white));
			this.right.setBackgroundColor(this.getResources().getColor(
					R.color.color_white));
			this.t_right.setTextColor(this.getResources().getColor(
					R.color.color_black));
			if (this.listener != null)
				this.listener.onSwitchChange(value);

		} else if (value == 1) {
			this.flag = 1;
			this.right.setBackgroundColor(this.getResources().getColor(
					R.color.ui2_clock_normal));
			this.t_right.setTextColor(this.getResources().getColor(
					R.color.color_white));
			this.left.setBackgroundColor(this.getResources().getColor(
					R.color.color_white));
			this.t_left.setTextColor(this.getResources().getColor(
					R.color.color_black));
			if (this.listener != null)
				this.listener.onSwitchChange(value);
		} else {
			System.out
					.println("^^^^^ the SwitchButton got the wrong paramInt value ^^^^^");
		}
	}

	public int getValue() {
		return this.flag;
	}

}
