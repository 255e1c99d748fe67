/*
 * Formats and parses dates with SimpleDateFormat instances cached by pattern in one static map,
 * defaulting to "yyyy-MM-dd HH:mm:ss". A pattern not seen before is compiled once and kept for
 * later calls.
 */
package com.sh.xlshouhuan.localutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DateUtil2 {

	/**
	 * Preloaded with the default pattern and a millisecond pattern. Other patterns are added on
	 * first use and never removed.
	 */
	private static HashMap<String,SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>(3);
	private static String defaultPatten = "yyyy-MM-dd HH:mm:ss" ;
	static
	{
		formatMap.put(defaultPatten, new SimpleDateFormat(defaultPatten));
		formatMap.put("yyyy-MM-dd HH:mm:ss.SSS", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
	}
	private DateUtil2() {
	}

	public static String formatNow() {
		return formatMap.get(defaultPatten).format(Calendar.getInstance().getTime());
	}
	
	
	public static String formatNow(String patten) {
		// The check-then-put creates a formatter only the first time a pattern is used.
		if(formatMap.get(patten) == null)
		{
			formatMap.put(patten, new SimpleDateFormat(patten));
		}
		return formatMap.get(patten).format(Calendar.getInstance().getTime());
	}

	public static String format(Date date) {
		return formatMap.get(defaultPatten).format(date);
	}
	
	
	public static String format(Date date,String patten) {
		if(formatMap.get(patten) == null)
		{
			formatMap.put(patten, new SimpleDateFormat(patten));
		}
		return formatMap.get(patten).format(date);
	}

	/**
	 * Returns null, after printing the stack trace, when the string does not match the default
	 * pattern.
	 */
	public static Date parse(String dateStr) {
		Date date = null;
		try {
			date = formatMap.get(defaultPatten).parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * Follows the same null-on-failure rule as parse(String), but for the given pattern.
	 */
	public static Date parse(String dateStr,String patten) {
		Date date = null;
		try {
			if(formatMap.get(patten) == null)
			{
				formatMap.put(patten, new SimpleDateFormat(patten));
			}
			date = formatMap.get(patten).parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

}
