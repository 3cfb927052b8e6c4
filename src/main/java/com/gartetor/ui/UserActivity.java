/*
 * Shows the activity_help layout as a static screen with no logic of its own.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.os.Bundle;

import com.gartetor.R;

public class UserActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
