/*
 * Displays the help text resource as HTML in a TextView, with this activity acting as the image
 * getter for img tags.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.gartetor.R;

public class InstructionActivity extends Activity implements Html.ImageGetter {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        TextView instructions = findViewById(R.id.help);
        String html = getResources().getString(R.string.help_content);
        instructions.setText(Html.fromHtml(html,this,null));
	}
	
	@Override
	public Drawable getDrawable(String source) {
		Log.v("jdoe","load img: " + source);
		return null;
	}

}
