/*
 * Binds a Context to FitManagerService and passes the connection events to two abstract callbacks.
 * Subclasses receive the service object unwrapped from its binder. bindManagerService must run
 * before unbindManagerService, which reuses the context it stored.
 */
package com.gartetor.bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class FitServiceBindWrapper {
	protected Context mContext ;
	private ServiceConnection qfit_connection=new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			// The cast holds only for the binder that FitManagerService returns to a client in the
			// same process.
			serviceConnected(((FitManagerService.ServerBinder)service).getServiceInterface());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceDisconnected();
		}

	};
	/**
	 * Returns bindService's result. The context is kept for the later unbind.
	 */
	public boolean bindManagerService(Context context) {
		mContext=context;
		return mContext.bindService(new Intent(mContext, FitManagerService.class), qfit_connection, Context.BIND_AUTO_CREATE);
	}
	public void unbindManagerService() {
		mContext.unbindService(qfit_connection);
	}

	public abstract void serviceConnected(FitManagerService service);
	
	public abstract void serviceDisconnected();
}
