/*
 * Builds and shows the privacy-policy dialog as soon as it is constructed, with the text loaded
 * from a bundled HTML asset into a WebView. Config records whether the user has agreed. Once that
 * is set, the agree and not-agree buttons are hidden and the dialog only displays the text. A
 * listener set after construction still receives the button callbacks, because they run only on a
 * later click.
 */
package com.gartetor.app;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.gartetor.R;
import com.gartetor.bluetooth.Config;

public class PrivacyPolicyDialog {

	private AlertDialog alertDialog;
	private PrivacyPolicyListener privacyPolicyListener;
	private Context context;
	
	public interface PrivacyPolicyListener{
		void agree();
		void notAgree();
	}
	
	public void setPrivacyPolicyListener(
			PrivacyPolicyListener privacyPolicyListener) {
		this.privacyPolicyListener = privacyPolicyListener;
	}
	
	public PrivacyPolicyDialog(Context context){
		final Config mConfig=new Config(context);
		final View view=LayoutInflater.from(context).inflate(R.layout.privacy_policy_dialog, null);
		WebView webView=view.findViewById(R.id.web_privacy_content);
		webView.loadUrl("file:////android_asset/privacypolicy_simple.html");
		alertDialog=new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).create();
		alertDialog.show();
		// Set after show(), because AlertDialog installs its own layout when first shown and would
		// replace a view set earlier.
		alertDialog.setContentView(view);
	    if(mConfig.checkPrivacypolicy()){
			view.findViewById(R.id.onclick_agree).setVisibility(View.GONE);
			view.findViewById(R.id.onclick_not_agree).setVisibility(View.GONE);
	    }
    	view.findViewById(R.id.onclick_agree).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acceptance is stored before the dialog closes and before the listener runs, so
				// the listener already sees the agreed state.
				mConfig.agreePrivacypolicy();
				alertDialog.dismiss();
				if(privacyPolicyListener!=null){
					privacyPolicyListener.agree();
				}
			}
		});
    	
    	view.findViewById(R.id.onclick_not_agree).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is stored here, so the buttons appear again the next time the dialog is
				// built.
				alertDialog.dismiss();
				if(privacyPolicyListener!=null){
					privacyPolicyListener.notAgree();
				}
			}
		});
    	
	}
}
