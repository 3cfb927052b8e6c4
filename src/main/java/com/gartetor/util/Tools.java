/*
 * Static helpers that turn raw bytes, text fields and numbers into values. They cover big-endian
 * 2- and 3-byte unsigned reads, fixed-decimal scaling of the 3-byte reads, rounding, month length
 * and lenient parsing of strings and TextViews. The scaled readers build on get3CharToLong and
 * get3CharToLongFromBytes, and wrong-length arrays or mismatched indexes give 0 rather than an
 * exception.
 */
package com.gartetor.util;

import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;

public class Tools {

	public static int getIntRoundHalfUp(double dataToConvert) {
		BigDecimal bigData, bigDataHalfUp;
		int intData;
		// The exact binary value of the double is rounded half away from zero: 2.5 gives 3, -2.5
		// gives -3.
		bigData = new BigDecimal(dataToConvert);
		bigDataHalfUp = bigData.setScale(0,BigDecimal.ROUND_HALF_UP);
		intData = bigDataHalfUp.intValue();
		return intData;
	}
	
	
	public static int getIntFromString(String str) {
		int intData = 0;
		System.out.println("^^^^^ getIntFromString ^^^^^ str is ^^:" + str);
		if(!str.equalsIgnoreCase(""))
		{
			try{
				intData = Integer.parseInt(str.trim());
			}
			catch(Exception e){
				// Text that does not parse gives 0, as does empty text, so the two cannot be told
				// apart.
				return 0;
			}
			System.out.println("^^^^^ str is not null ^^^^");
		}
		return intData;
	}
	
	
	public static long get3CharToLong(byte[] byData) {
		long longData = 0;
		if(byData.length != 3)
			return 0;
		
		// Masking with 0xff keeps each byte unsigned, so {0x01, 0x02, 0x03} gives 0x010203 = 66051
		// and {0xff, 0xff, 0xff} gives 16777215, never a negative value.
		longData = (((long)byData[0] & 0xff) << 16) | (((long)byData[1] & 0xff) << 8) | ((long)byData[2] & 0xff );
					
		System.out.println("^^^^^ get3CharToLong ^^^^ from ^^:" + Arrays.toString(byData) + "^^^^result longData is ^^^^:" + longData);
		return longData;
	}
	
	public static long get3CharToLongFromBytes(byte[] byData,int startIndex ,int endIndex) {
		long longData = 0;
		
		// Exactly three bytes must be named, startIndex through endIndex, and endIndex must lie
		// inside the array; otherwise the result is 0.
		if(endIndex == (startIndex + 2))//meet endIndex - startIndex = 2 ==> endIndex  = startIndex + 2
		{
			if(endIndex <= (byData.length - 1))
			{
				longData = ((((long)byData[startIndex] & 0xff) << 16) | (((long)byData[(startIndex + 1)] & 0xff) << 8) | ((long)byData[endIndex] & 0xff ));
			}
		}
		return longData;
	}
	
	
	public static double get3CharToDoubleWith2Point(byte[] byData) {
		double doubleData = 0;
		long longData = 0;
		longData = get3CharToLong(byData);
		BigDecimal bigData = new BigDecimal(longData);
		double caculate = 100;
		// Divides by 100 keeping two decimals with banker's rounding, so 66051 becomes 660.51;
		// wrong-length input gives 0.0.
		doubleData = bigData.divide(new BigDecimal(caculate), 2, BigDecimal.ROUND_HALF_EVEN).doubleValue();
		System.out.println("^^^^^ doubleData after get3CharToDoubleWith2Point is ^^^:" + doubleData);
		return doubleData;
	}
	
	public static double get3CharToDoubleWith2PointFromBytes(byte[] byData,int startIndex ,int endIndex) {
		double doubleData = 0;
		long longData = 0;
		longData = get3CharToLongFromBytes(byData,startIndex ,endIndex);
		BigDecimal bigData = new BigDecimal(longData);
		double caculate = 100;
		doubleData = bigData.divide(new BigDecimal(caculate), 2, BigDecimal.ROUND_HALF_EVEN).doubleValue();
		
		return doubleData;
	}
	
	public static double getKcal3CharToDoubleWith1PointFromBytes(byte[] byData,int startIndex ,int endIndex) {
		double doubleData = 0;
		long longData = 0;
		longData = get3CharToLongFromBytes(byData,startIndex ,endIndex);
		BigDecimal bigData = new BigDecimal(longData);
		double caculate = 10;
		// Same 3-byte read scaled by 10 to one decimal, so 66051 becomes 6605.1.
		doubleData = bigData.divide(new BigDecimal(caculate), 1, BigDecimal.ROUND_HALF_EVEN).doubleValue();
		
		return doubleData;
	}


	public static int get2CharToIntFromBytes(byte[] byData,int startIndex) {
		int intData = 0;
		// Needs both startIndex and startIndex+1 inside the array, else 0. The first byte is the
		// high one: {0x01, 0x2c} gives 300.
		if(startIndex + 1 <= (byData.length - 1))
		{
			int firstNum  = (byData[startIndex] & 0xff);
			startIndex += 1;
			int secondNum = (byData[startIndex] & 0xff);
			
			intData = (firstNum << 8) | secondNum ;
		}
		return intData;
	}
	
	
	public static int getMonthMaxDay(String yearMonthString) {
		int maxDayOfMonth = 30;
		int yearInt,monthInt;
		//use yearMonthString to get year and month
		System.out.println("^^^^^^^ getMonthMaxDay in Tools^^^^^ yearMonthString ^^^^^"+yearMonthString);
		// Expects year-month text separated by "-"; the first two parts are parsed as integers.
		String[] yearMonth = yearMonthString.split("-");
		yearInt = Integer.parseInt(yearMonth[0]);
		monthInt = Integer.parseInt(yearMonth[1]);
		Calendar c = Calendar.getInstance();    
		c.set(Calendar.YEAR, yearInt); 
		//here must be supplied 0-11
		c.set(Calendar.MONTH,monthInt - 1);                           
		c.set(Calendar.DATE, 1);
		//roll back from the first day to the last day of the same month
		c.roll(Calendar.DATE, -1);
		maxDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		
		return maxDayOfMonth;
		
	}
	
	public static int getIntValueNullAs0Edit(TextView dataEdit) {
		String str = "0";
		int intData = 0;
		
		str = dataEdit.getText().toString();
		if(!str.equalsIgnoreCase(""))
		{
			try{
				intData = Integer.parseInt(str.trim());
			}
			catch(Exception e){
				// Unparsable text gives 0xffff (65535), while empty text gives 0.
				return 0xffff;
			}
			System.out.println("returned data from getIntValueNullAs0Edit is " + intData);
			return intData;
		}
		else {
			System.out.println("returned data from getIntValueNullAs0Edit is " + intData);
			return intData;
		}
	}
	
	public static long getLongValueNullAs0Edit(TextView dataEdit) {
		String str = "0";
		long longData = 0;
		str = dataEdit.getText().toString();
		if(!str.equalsIgnoreCase(""))
		{
			try{
				longData = Long.parseLong(str.trim());
			}
			catch(Exception e){
				// Unparsable text gives 5000, while empty text gives 0.
				return 5000;
			}
			return longData;
		}
		else {
			return 0;
		}
	}
	
	public static double getDoubleFromFloat(float floatValue) {
		double doubleData = 0;
		System.out.println("^^^^^^ in floatValue is ^^^^^: "+ floatValue);
		// Going through the float's decimal string keeps its short form: 0.1f becomes 0.1, not the
		// widened 0.10000000149011612.
		BigDecimal bigFloat = new BigDecimal(String.valueOf(floatValue));
		doubleData = bigFloat.doubleValue();
		return doubleData;
	}
	
		//bytesToHexString: formats each byte as 0x.., separated by ", "
		public static String bytesToHexString(byte[] src){   
			StringBuilder stringBuilder = new StringBuilder("");   
			// Null or empty input returns null rather than an empty string.
			if (src == null || src.length <= 0) {   
				return null;   
			}   
			for (int i = 0; i < src.length; i++) {   
				int v = src[i] & 0xFF;   
				String hv = Integer.toHexString(v);   
				stringBuilder.append("0x");
				if (hv.length() < 2) {   
					// Single-digit values are zero-padded, so {0x0a, 0xff} gives "0x0a, 0xff, "
					// with a trailing separator.
					stringBuilder.append(0);   
				}
				stringBuilder.append(hv);
				stringBuilder.append(", ");
			}   
			return stringBuilder.toString();   
		}
		
		public static String parseValidNumber(String dataToRemind) {
			String str = dataToRemind;
			// Drops the first four characters of anything longer than four: "12345678" gives
			// "5678", while "1234" comes back unchanged.
			if(str.length() > 4)
				str = str.substring(4, str.length());
			System.out.println("^^^^^^^^ valid number is ^^^^^^^:"+str);
			return str;
		}

}
