/*
 * Binds to FitManagerService for the life of the activity: it binds in onCreate and unbinds in
 * onDestroy. The wrapper's callbacks set and clear fit_service. The single button sends a test
 * command through that reference.
 */
package com.gartetor.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.gartetor.R;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;

public class TestActivity extends Activity implements View.OnClickListener {
	private FitManagerService fit_service=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		findViewById(R.id.button1).setOnClickListener(this);
		// The wrapper must exist before binding, and onDestroy uses the same instance to unbind.
		service_wapper = new FitService();
		service_wapper.bindManagerService(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		service_wapper.unbindManagerService();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			// fit_service is set only in serviceConnected and is cleared again on disconnect; until
			// then the tap sends nothing.
			if (fit_service != null) {
				fit_service.sendTestCmd();
			}
			break;

		default:
			break;
		}
	}
	private FitService service_wapper;
	/**
	 * A non-static inner class, so its callbacks can write the activity's fit_service field.
	 */
	private class FitService extends FitServiceBindWrapper {
		@Override
		public void serviceConnected(FitManagerService service) {
			fit_service=service;
		}

		@Override
		public void serviceDisconnected() {
			fit_service=null;
		}

	};
}
