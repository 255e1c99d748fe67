/*
 * The constructor parses a JSON array of daily records and fills two public lists: a step entry
 * (year, date, count) and a sleep entry (year, date, deep, light, aweek) per record. Both lists
 * are filled in one loop, so entry k of each comes from the same record as long as parsing did not
 * stop. Nothing is thrown to the caller: errors are logged and the lists keep what was parsed so
 * far.
 */
package com.lantaza;

import com.evnerix.common_util.tlog.TLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily records from a JSON array, split into one step list and one sleep list.
 */
public class seriaFriendDayInfo {
	/**
	 * A non-static inner class, so its instances are made through an outer instance, as the
	 * constructor does.
	 */
	public class sleepDayInfo{
		public int year;
		public Date 			day;
		public int deep;
		public int light;
		public int aweek;
	}
	public class stepDayInfo {
		public int year;
		public Date 			day;
		public int valueStep;
	}
	/**
	 * Public and mutable; both lists stay empty when the text is not a JSON array.
	 */
	public List<stepDayInfo> 		stepDayInfoList 	= new ArrayList<stepDayInfo>();
	public List<sleepDayInfo> 		sleepDayInfoList 	= new ArrayList<sleepDayInfo>();
	/*
	 *  {
			"id": 2,
			"day": "2014-11-13",
			"keyNum": 100002,
			"sleepDept":  1444,
			"sleepLight": 12314,
			"sleepAweek": 12234
		}
	 */
	public seriaFriendDayInfo(String jsonStr){
		TLog.e("","new_yyyymm jsonStr = "+jsonStr);
		JSONArray 	stepObjArray;
		// A JSONException or ParseException ends parsing. A record that fails after its step entry
		// was added leaves the step list one longer than the sleep list.
		try {
			stepObjArray 	= new JSONArray(jsonStr);
			// Uses the default locale and time zone, so each day is midnight local time of that
			// date.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			TLog.e("","new_yyyymm jsonStr = "+stepObjArray.length());
			// Walks the array from last to first, so both lists hold the records in reverse array
			// order.
			for(int i = stepObjArray.length() -1; i >=0 ; i--){	
				JSONObject 	temp 	= (JSONObject) stepObjArray.get(i);

				stepDayInfo 	step 		= new stepDayInfo();
				// Takes the first four characters of "day" (yyyy-MM-dd), e.g. "2014-11-13" gives
				// 2014.
				step.year 		= Integer.parseInt(temp.getString("day").substring(0, 4));
				// parse ignores text after yyyy-MM-dd, such as a time part. Being lenient, it
				// rolls "2014-13-01" over to January 2015.
				step.day		= format.parse(temp.getString("day"));
				// Each record must carry "step" as well as the three sleep keys.
				step.valueStep 	= temp.getInt("step");
				stepDayInfoList.add(step);
				sleepDayInfo 	sleep 		= new sleepDayInfo();
				// Same year and date as the step entry, computed again from the same string.
				sleep.year 		= Integer.parseInt(temp.getString("day").substring(0, 4));
				sleep.day		= format.parse(temp.getString("day"));
				// getInt also accepts a number given as a string, for example "1444".
				sleep.deep 		= temp.getInt("sleepDept");
				sleep.light		= temp.getInt("sleepLight");
				sleep.aweek		= temp.getInt("sleepAweek");
				sleepDayInfoList.add(sleep);
			}
		} catch (JSONException e) {
			TLog.e("","new_yyyymm jsonStr = "+e.toString());

			e.printStackTrace();
		} catch (ParseException e) {
			TLog.e("","new_yyyymm jsonStr = "+e.toString());

			e.printStackTrace();
		}
		
	}


}
