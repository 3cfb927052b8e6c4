/*
 * Holds two static lookup tables that are filled once, when the class loads: a list of display
 * entries, each tagged with one of the category constants, and a map from Android package names to
 * short app keys. An instance only pairs a resource id with an app name.
 */
package com.gartetor.app;

import java.util.ArrayList;
import java.util.HashMap;

public class AppInfo {
	/**
	 * Category codes stored in AppData.type; the table below uses only CHAT and MAIL.
	 */
	public static final int PHONE = 1;
	public static final int MAIL = 2;
	public static final int CHAT = 3;
	public static final int EVENT = 4;
	
	private static ArrayList<AppData> appData;
	private static HashMap<String, String> appMap;
	static {
		appData = new ArrayList<AppInfo.AppData>();
		// Every entry is created with resId 0, and list order is insertion order.
		appData.add(new AppData(CHAT, 0, "qq"));
		appData.add(new AppData(CHAT, 0, "mm"));
		appData.add(new AppData(CHAT, 0, "skype"));
		appData.add(new AppData(CHAT, 0, "weibo"));
		appData.add(new AppData(CHAT, 0, "tweibo"));
		appData.add(new AppData(CHAT, 0, "facebook"));
		appData.add(new AppData(CHAT, 0, "twitter"));
		appData.add(new AppData(CHAT, 0, "whatsapp"));
		appData.add(new AppData(CHAT, 0, "message"));
		appData.add(new AppData(MAIL, 0, "mail"));
		appData.add(new AppData(MAIL, 0, "gmail"));
		// Keys need not be unique across packages: both com.android.mms and
		// com.google.android.talk map to "message".
		appMap = new HashMap<String, String>();
		appMap.put("com.tencent.mobileqq", "qq");
		appMap.put("com.tencent.mm", "mm");
		appMap.put("com.skype.rover", "skype");
		appMap.put("com.sina.weibo", "weibo");
		appMap.put("com.tencent.WBlog", "tblog");
		appMap.put("com.facebook.katana", "facebook");
		appMap.put("com.twitter.android", "twitter");
		appMap.put("com.whatsapp", "whatsapp");
		appMap.put("com.android.mms", "message");
		appMap.put("com.google.android.talk", "message");
		appMap.put("com.android.email", "mail");
		appMap.put("com.google.android.gm","gmail");
	}

	public static class AppData {
		public int type;
		public int resId;
		public String dispName;
		public AppData(int type, int resId, String dispName) {
			super();
			this.type = type;
			this.resId = resId;
			this.dispName = dispName;
		}
	}
	
	public String appName;
	public int resId;
	public AppInfo(int resId, String appName) {
		super();
		this.resId = resId;
		this.appName = appName;
	}
}
