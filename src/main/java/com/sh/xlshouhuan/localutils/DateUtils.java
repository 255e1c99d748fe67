/*
 * Turns instants and calendar days into the numbers and strings the app shows and stores, all
 * through Calendar and SimpleDateFormat in the default zone at the time of each call. Day methods
 * first normalise through getTodayNYR, so a day start passes through unchanged and any other
 * instant is cut to its midnight. parseDayString and getAge build on that, and getThedayBeginDate
 * steps by calendar days rather than 24-hour blocks. Formatters and calendars are created per
 * call, so no state is shared between callers.
 */
package com.sh.xlshouhuan.localutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day and time helpers. A day is its local start (00:00:00.000); a null day means today. Times
 * in seconds are seconds since 1970 (UTC). Weeks start on Sunday.
 */
public class DateUtils {

	public static int currentTimeSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** "HH:mm" of the local wall clock at that second. */
	public static String getFormart_HH_MM(long seconds) {
		// The hour shown is the one in the default zone.
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(seconds * 1000));
	}

	/** "yyyy-MM-dd" of the day. */
	public static String getTodayNYR2Str(Date day) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(getTodayNYR(day));
	}

	/** The start of the day. */
	public static Date getTodayNYR(Date day) {
		Calendar c = Calendar.getInstance();
		if (day != null) {
			c.setTime(day);
		}
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** "yyyy-MM-dd" (or "yyyy-M-d") to the start of that day; null when it is not a date. */
	public static Date parseDayString(String text) {
		if (text == null) {
			return null;
		}
		// One-letter M and d still read two-digit fields, so "2015-03-30" and "2015-3-30" both
		// parse. Strict mode rejects dates such as 2015-02-30, and empty text fails to parse and
		// gives null.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.US);
		format.setLenient(false);
		try {
			return getTodayNYR(format.parse(text.trim()));
		} catch (ParseException e) {
			return null;
		}
	}

	/** The start of the day that is days after the given one (before it when negative). */
	public static Date getThedayBeginDate(Date day, long days) {
		Calendar c = Calendar.getInstance();
		c.setTime(getTodayNYR(day));
		// Adding calendar days keeps the wall-clock midnight, so across the 23-hour day of a
		// summer-time change the result is still 00:00. Adding 48 hours to 28 March 2015 in Berlin
		// would instead land at 01:00.
		c.add(Calendar.DAY_OF_MONTH, (int) days);
		return c.getTime();
	}

	/** 1 for Sunday to 7 for Saturday. */
	public static int getDayOfWeek(Date day) {
		// Unlike getTodayNYR, this method has no handling that reads a null day as today.
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Weeks start on Sunday and belong to the year of their Sunday: week 1 is the first week
	 * whose Sunday falls in the year, and the days before it are in the last week of the year
	 * before. So 31 December is always in its year's last week, the next week is week 1.
	 */
	public static int getWeekOfYear(Date day) {
		Calendar c = Calendar.getInstance();
		c.setTime(getTodayNYR(day));
		// Steps back to the week's Sunday (SUNDAY is 1, so a Saturday, 7, goes back six days) and
		// numbers weeks by that Sunday's day of year. For example, 2 January 2016 goes back to 27
		// December 2015, day 361, giving 360 / 7 + 1 = 52.
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		return (c.get(Calendar.DAY_OF_YEAR) - 1) / 7 + 1;
	}

	/** 1 for 1 January. */
	public static int getDayOfYear(Date day) {
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		return c.get(Calendar.DAY_OF_YEAR);
	}

	/** 1 for January to 12 for December. */
	public static int getMonthOfYear(Date day) {
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		return c.get(Calendar.MONTH) + 1;
	}

	/** The month's number as text. */
	public static String getZW(int month) {
		return String.valueOf(month);
	}

	/** Full years since a "yyyy-MM-dd" birthday; 0 when there is none. */
	public static int getAge(String birthday) {
		Date born = parseDayString(birthday);
		if (born == null) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		Calendar b = Calendar.getInstance();
		b.setTime(born);
		int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		// Takes off a year when this year's birthday has not come yet: born 20 May 2000, on 19 May
		// 2015 the age is 15 - 1 = 14. A birthday in the future ends below zero and is raised to
		// 0.
		if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == b.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return Math.max(0, age);
	}

	/** "yyyy-MM-dd HH:mm:ss" of now. */
	public static String getNowTime() {
		return DateUtil2.formatNow();
	}
}
