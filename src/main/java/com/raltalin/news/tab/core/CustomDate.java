/*
 * Formats dates and hours as strings. getNowDate, getBeforeDate and getAfterDate format the shared
 * cal field, shifted by whole days, as "yyyyMMdd" and then replace it with a new calendar, so each
 * call starts from the moment of the previous call or construction. getBeforeTime uses its own
 * calendar, and parseDateToOnAirBtn reformats a "yyyyMMdd" string.
 */
package com.raltalin.news.tab.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CustomDate {
	
	private Calendar cal = new GregorianCalendar();

	public String getNowDate(){
		SimpleDateFormat  sdf = new SimpleDateFormat("yyyyMMdd"); 
		
        String fdate = ""+sdf.format(cal.getTime());
        
        cal = new GregorianCalendar();
        return fdate;
		
	}
	
	public String getBeforeDate(int before){ 
		cal.add(Calendar.DATE, -before);
		SimpleDateFormat  sdf = new SimpleDateFormat("yyyyMMdd"); 
		
        String fdate = ""+sdf.format(cal.getTime());
        
        // Without this reset, shifts would stack: two getBeforeDate(1) calls would give two days
        // back.
        cal = new GregorianCalendar();
        return fdate;
		
	}
	
	public String getAfterDate(int after){
		cal.add(Calendar.DATE, after);
		SimpleDateFormat  sdf = new SimpleDateFormat("yyyyMMdd"); 
		
        String fdate = ""+sdf.format(cal.getTime());
        
        cal = new GregorianCalendar();
        return fdate;
		
	}
	
	public String getBeforeTime(int before){
		Calendar cal = new GregorianCalendar();
		// The hour shift crosses midnight: at 01:00, getBeforeTime(3) gives "22".
		cal.add(Calendar.HOUR, -before);
		SimpleDateFormat  adf = new SimpleDateFormat("HH");
		String fdate = ""+adf.format(cal.getTime());
		return fdate;
	}
	
	public String parseDateToOnAirBtn(String d){
	
		SimpleDateFormat  sdf = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat  fsdf = new SimpleDateFormat("yyyy.MM.dd(EEE)");
		Date date;
		// Returned as "" when d fails to parse.
		String fdate="";
		try {
			date = sdf.parse(d);
			fdate = fsdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return fdate;
	}
	
	
	
	
	
}
