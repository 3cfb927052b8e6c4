/*
 * Shows the help menu and routes taps on its entries. The user guide and about entries open their
 * screens, the privacy entry shows a dialog, and act_back or act_select close the activity.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gartetor.R;
import com.gartetor.app.PrivacyPolicyDialog;
import com.gartetor.app.TitleActivity;

public class HelpActivity extends TitleActivity implements View.OnClickListener {
    public void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);

        setContentView(R.layout.help);
        setTitle(R.string.activitytitle_help, this);

        findViewById(R.id.help_feedback).setOnClickListener(this);
        findViewById(R.id.help_user).setOnClickListener(this);
        findViewById(R.id.help_about).setOnClickListener(this);
        findViewById(R.id.help_privacy_policy).setOnClickListener(this);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		    // Feedback is registered for clicks but takes no action.
		    case R.id.help_feedback:
		    	break;
		    case R.id.help_user:
		    	Intent user_intent = new Intent(this ,InstructionActivity.class);
		    	startActivity(user_intent);
		    	break;
		    case R.id.help_about:
		    	Intent about_intent = new Intent(this ,UserActivity.class);
		    	startActivity(about_intent);
		    	break;
		    case R.id.act_back:
		    	finish();
		    	break;
		    case R.id.act_select:
		    	finish();
		    	break;
		    case R.id.help_privacy_policy:
		    	// The dialog object is created here and not stored in a field.
		    	new PrivacyPolicyDialog(this);
		    	break;
		    default:
			    break;
	    	}
    	}
}
