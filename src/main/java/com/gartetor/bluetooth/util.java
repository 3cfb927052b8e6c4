/*
 * Shared constants: broadcast action strings, permission request codes and type codes, plus one
 * array helper.
 */
package com.gartetor.bluetooth;

public class util{
	public static final String CAMERA_ON = "com.ixdenix.camrea.on";
	public static final String CAMERA_OFF = "com.ixdenix.camrea.off";
	public static final String CAMERA_TAKE = "com.ixdenix.camrea.take";
	public static final String NEWDAY_UPDATE = "com.smartm.newday.update";

	public final static String BROADCAST_ALARM_TIMER = "com.ixdenix.broadcast.alarm";
	public final static String BROADCAST_PLAN_TIMER = "com.ixdenix.broadcast.plan";
	public static final int PERMISSION_REQUEST_MAIN = 0;
	public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
	public static final int PERMISSION_REQUEST_SCAN = 3;
	public static final int PERMISSION_REQUEST_PLAN = 4;
	public static final int PERMISSION_READ_CONTACTS = 5;
	public static final int PERMISSION_REQUEST_INDEX = 6;
	public static final int PERMISSION_REQUEST_CAMERA = 7;

	/**
	 * Type codes overlap: TYPE_ALL and TYPE_EVENT are both 0, and TYPE_CLOCK and TYPE_CONTACTS are
	 * both 1, so a code means something only within its own group.
	 */
	public final static int TYPE_ALL = 0;
	
	public final static int TYPE_EVENT = 0;	
	public final static int TYPE_CLOCK = 1;
	public final static int TYPE_FILTER = 2;

	public final static int TYPE_CONTACTS = 1;
	/**
	 * True as soon as any element equals exactly 1. An empty array, or one holding only other
	 * values, gives false.
	 */
	public static boolean pickedSomeday(int[] bAday) {
		for (int i = 0; i < bAday.length; i++) {
			if (bAday[i] == 1)
				return true;
		}
		return false;
	}

}
