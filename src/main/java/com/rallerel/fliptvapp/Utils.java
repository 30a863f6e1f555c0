/*
 * Reformats date strings into the d/M/yyyy layout that DATE_FORMAT parses, and counts whole days
 * between two such dates. It also reads the device's ANDROID_ID and formats a count of seconds as
 * time text.
 */
package com.rallerel.fliptvapp;

import android.content.Context;
import android.provider.Settings;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Utils {
	
	
	public final String DATE_FORMAT = "d/M/yyyy";
	 public static String getSystemId(Context context)
	 {
	     return Settings.Secure.getString(context.getContentResolver(),
	             Settings.Secure.ANDROID_ID);
	 }
	 
	 public String getPublishDate(String str) {
		 try {
			 // Keeps only the text before the first space, then reverses its dash-separated parts:
			 // "2019-03-07 10:00:00" becomes "07/03/2019". Any failure, such as fewer than three
			 // parts, is printed and an empty string is returned.
			 StringTokenizer st = new StringTokenizer(str, " ");
			 String date = st.nextToken();
			 
			 String[] dateArray = date.split("-");
			 String newDate = dateArray[2]+"/"+dateArray[1]+"/"+dateArray[0];
			 
			 
			 
			 return newDate;
		 } catch (Exception e) {
			 e.printStackTrace();
			 return "";
		 }
	 }
	 
	 public String getExpiryDate(String str){
		 String renDate = "";
		 // Expects "Month day, year". "March 7, 2019" splits into "March 7" and "2019", then into
		 // month "March" and day "7", which gives "7/3/2019". A missing part throws to the caller.
		 StringTokenizer st = new StringTokenizer(str, ",");
		 String dateValue = st.nextToken();
		 String year = st.nextToken().trim();
		 StringTokenizer dateToken = new StringTokenizer(dateValue, " ");
		 String month = dateToken.nextToken();
		 String date = dateToken.nextToken();
		 
		 int monthIndex = 0;
		 // Month names come from the default locale and are matched ignoring case. A name that
		 // matches none leaves monthIndex at 0.
		 DateFormatSymbols dfs = new DateFormatSymbols();
		 String[] months = dfs.getMonths();
		 for (int i = 0; i < months.length; i++) {
		     if (months[i].equalsIgnoreCase(month)) {
		         monthIndex = i+1;
		         break;
		     }
		 }
		 
		 
		 renDate = date+"/"+monthIndex+"/"+year;
		 
		 
		 return renDate;
	 }
	 
	 public long getDaysBetweenDates(String start, String end) {
		 long difference = 0;
		 SimpleDateFormat dates = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
		 // Read in UTC, where every day is 24 hours long, so a daylight-saving change between the
		 // dates cannot cut a day off.
		 dates.setTimeZone(TimeZone.getTimeZone("UTC"));
			 
			 Date fromDate = null;
			try {
				fromDate = dates.parse(start);
			
			 Date toDate = dates.parse(end);
			  // Example: "1/3/2019" to "8/3/2019" gives 7. An end before the start gives a
			  // negative count, and an unparsable date leaves 0.
			  difference = getUnitBetweenDates(fromDate, toDate, TimeUnit.DAYS);
			
			} catch (ParseException e) {
				e.printStackTrace();
			}
		return difference;
		  
		 
		 
	 }
	 
	 private static long getUnitBetweenDates(Date startDate, Date endDate, TimeUnit unit) {
		    long timeDiff = endDate.getTime() - startDate.getTime();
		    // convert truncates toward zero, so 47 hours counts as 1 day.
		    return unit.convert(timeDiff, TimeUnit.MILLISECONDS);
		}
	 
	 public static String secondsToTimeConversion(int value){
			int h,m,s;
			
			// h ends up as total minutes and m as total hours. For 3725, h is 62, m is 1 and s is
			// 5, shown without padding as "1:2:5".
			h = value / 60;
			m = h / 60;
			s = value - (h * 60);
			
			String videoTime = m +":"+(h - (m*60)) +":"+s;
			
			
			return videoTime;
			
			
			 
		}
	

}
