/*
 * Date helpers: the seven dates of the Sunday-starting week around a date, and list-to-array
 * conversion.
 */
package com.gartetor.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Util {
	/** 
     * 根据日期取得所在星期 
     * @param tarDate 
     * @return the seven days of that week, starting on Sunday
     */  
    public static List<Date> dateToWeek(Date tarDate) {  
        // 0-6 表示星期几。  
        int dayForWeek = tarDate.getDay();  
        List<Date> weekDay=new ArrayList<Date>();  
        // A Wednesday (getDay 3) steps back 3 × 86,400,000 ms; every returned Date keeps tarDate's
        // time of day.
        Long sundayDate = tarDate.getTime() - dayForWeek * 24 * 3600000;  
        for(int i=0;i<7;i++){  
        	Date d =new Date();  
            d.setTime(sundayDate + i * 24 * 3600000);
            weekDay.add(i,d);
        }  
        return weekDay;  
    }  
	
	public static String[] listTostr(List<String> dataList) {
		// The presized array is filled in place and returned.
		return dataList.toArray(new String[dataList.size()]);
	}
}
