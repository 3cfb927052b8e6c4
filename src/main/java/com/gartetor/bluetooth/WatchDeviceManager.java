/*
 * Loads the stored device address into the public mAddress when constructed, and saveDevice writes
 * the current mAddress back to Config.
 */
package com.gartetor.bluetooth;

import android.content.Context;

public class WatchDeviceManager{
	
	private Context mContext;
	private Config mConfig;

	public String mAddress;

	public WatchDeviceManager(Context context) {
		mAddress = "";
		mContext=context;
		mConfig=new Config(mContext);
		InitLoad();
	}
	private void InitLoad() {
		mAddress=mConfig.getDeviceDetail();
	}
	public void saveDevice()
	{
		// An empty address is stored as an empty string.
		if(!"".equals(mAddress)){
			mConfig.setDeviceDetail(mAddress);
		}else{
			mConfig.setDeviceDetail("");
		}
	}
}
