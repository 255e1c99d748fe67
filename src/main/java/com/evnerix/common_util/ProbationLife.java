/*
 * Tells whether the current time has reached the fixed trial end.
 */
package com.evnerix.common_util;

import java.util.Calendar;

/**
 * Trial period of this build: it ends on 31 December 2015.
 */
public class ProbationLife {
	/** @return true once the trial has ended. */
	public static boolean checkTimeLife() {
		Calendar end = Calendar.getInstance();
		// clear() zeroes every field, so after set the limit is midnight at the start of that day
		// in the default time zone.
		end.clear();
		end.set(2015, Calendar.DECEMBER, 31);
		return System.currentTimeMillis() >= end.getTimeInMillis();
	}
}
