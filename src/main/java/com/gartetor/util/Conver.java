/*
 * Converts between Date and yyyy-MM-dd text, and tests whether the local time of day falls in a
 * fixed daytime window.
 */
package com.gartetor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Conver {
	public static String ConverToString(Date date){  
		// A new formatter on each call, so no SimpleDateFormat instance is shared between threads.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");  
		return sf.format(date);  
	}  
	
	public static Date ConverToDate(String strDate) throws ParseException{  
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");    
		return sdf.parse(strDate);
	}
	
	public static boolean isCurrentInTimeScope() {
		boolean result = false;
		Calendar ca = Calendar.getInstance();
		final int minute = ca.get(Calendar.HOUR_OF_DAY) * 60 + ca.get(Calendar.MINUTE);// minutes since midnight
		// Inclusive at both ends: 06:00 gives 360 and 18:00 gives 1080, both true, while 18:01
		// gives 1081, false.
		int mid1 = 6 * 60;
		int mid2 = 18 * 60;
		if (minute >= mid1 && minute <= mid2) {// between 06:00 and 18:00
			result = true;
			System.out.println("\u5728\u5916\u56f4\u5185");
		}
		else {
			System.out.println("\u5728\u5916\u56f4\u5916");
		}
		return result;
	}
}
