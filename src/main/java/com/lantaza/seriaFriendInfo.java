/*
 * Parses a JSON reply holding weekly step totals and weekly sleep figures into two lists, each
 * kept in ascending year-and-week order. The constructor reads the stepWeek array and then the
 * sleepWeek array, and passes every entry to an insertion method that finds its sorted position. A
 * JSONException stops parsing where it occurs, leaving whatever entries were already added.
 */
package com.lantaza;

import com.evnerix.common_util.tlog.TLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class seriaFriendInfo {
	/**
	 * One week of steps. valueStep comes from the JSON key "value".
	 */
	public class stepWeekInfo {
		public int year;
		public int week;
		public int valueStep;
	}
	/**
	 * One week of sleep. deep comes from the JSON key "value", while light and aweek keep their
	 * own keys.
	 */
	public class sleepWeekInfo{
		public int year;
		public int week;
		public int  deep;
		public int  light;
		public int  aweek;
	}
	public List<stepWeekInfo> 		stepWeekInfoList 	= new ArrayList<stepWeekInfo>();
	public List<sleepWeekInfo> 		sleepWeekInfoList 	= new ArrayList<sleepWeekInfo>();
	/*
	 * { 
“stepWeek”: [ 
{ 
“week”: 1,
“year”: 1980,
“value”: 12345 
}, 
{ 
“week”: 3, 
“year”: 1980, 
“value”: 12345 
} 
], 
“sleepWeek”: [ 
{ 
“week”: 1, 
“year”: 1980, 
“value”: 7, 
“light”: 5, 
“aweek”: 6 
}, 
{ 
“week”: 2, 
“year”: 1980, 
“value”: 7, 
“light”: 5, 
“aweek”: 6 
} 
] 
}
	 */
	public seriaFriendInfo(String jsonStr){
		TLog.e("","new_yyyymm jsonStr = "+jsonStr);
		JSONObject 	jsonObj 	= null;
		try {
			jsonObj 	= new JSONObject(jsonStr);
			// getJSONArray throws when the key is missing. The catch then leaves both lists empty.
			JSONArray 	stepObjArray = jsonObj.getJSONArray("stepWeek");
			for(int i = 0; i < stepObjArray.length(); i++){
				JSONObject 	temp 			= (JSONObject) stepObjArray.get(i);
				stepWeekInfo step 			= new stepWeekInfo();
				step.year 					= temp.getInt("year");
				step.week 					= temp.getInt("week");
				step.valueStep 				= temp.getInt("value");
				
				addToStepWeekInfoList(step);
			}
			// If this key is missing, the step list stays filled and the sleep list stays empty.
			JSONArray 	sleepObjArray = jsonObj.getJSONArray("sleepWeek");
			for(int i = 0; i < sleepObjArray.length(); i++){
				JSONObject 		temp 		= (JSONObject) sleepObjArray.get(i);
				sleepWeekInfo 	sleep 		= new sleepWeekInfo();
				sleep.year 					= temp.getInt("year");
				sleep.week 					= temp.getInt("week");
				// The sleep entry's "value" key holds the deep figure.
				sleep.deep 					= temp.getInt("value");
				sleep.light 				= temp.getInt("light");
				sleep.aweek 				= temp.getInt("aweek");
				
				addToSleepWeekInfoList(sleep);
			}
			
		} catch (JSONException e) {
			// Failures are only printed; the object stays usable with partial lists.
			e.printStackTrace();
		}
		
	}
	// inserts keeping the list sorted by year and week
	private void addToStepWeekInfoList(stepWeekInfo step){

		String _week 		= ""+step.week;
		if(step.week < 10){
			_week 			= "0"+step.week;
		}
		// Zero-padding then parsing gives back the same week number, so the key is year*100+week.
		// Week 3 of 1980 gives 198003.
		int new_yyyymm 		= step.year*100+Integer.parseInt(_week);
		int old_yyyymm 		= 0;
		String old_week 	= "";
		int insert 			= 0;
		// The scan stops at the first entry with a larger key. Inserting 198002 into [198001,
		// 198003] stops at index 1.
		for(insert = 0; insert < stepWeekInfoList.size(); insert ++){
			old_week 		= ""+stepWeekInfoList.get(insert).week;
			if(stepWeekInfoList.get(insert).week < 10){
				old_week 	= "0"+stepWeekInfoList.get(insert).week;
			}
			old_yyyymm 	= stepWeekInfoList.get(insert).year*100+Integer.parseInt(old_week);
			TLog.e("","new_yyyymm = "+new_yyyymm+"; old_yyyymm = "+old_yyyymm);
			// Strict comparison means an equal key goes after existing entries, so duplicates keep
			// their arrival order.
			if(new_yyyymm < old_yyyymm){
				break;
			}
		}
		// Every branch inserts at index insert, with appends when that index is at the end.
		if(insert == 0){
			if(stepWeekInfoList.size() > 0){
				stepWeekInfoList.add(0, step);
			}else{
				stepWeekInfoList.add(step);
			}
		}else if(insert == stepWeekInfoList.size()){
			stepWeekInfoList.add(step);
		}else{
			stepWeekInfoList.add(insert, step);
		}
		TLog.e("","new_yyyymm add ok ; insert = "+insert);
	}
	// inserts keeping the list sorted by year and week
	private void addToSleepWeekInfoList(sleepWeekInfo step){

		String _week 		= ""+step.week;
		if(step.week < 10){
			_week 			= "0"+step.week;
		}
		int new_yyyymm 		= step.year*100+Integer.parseInt(_week);
		int old_yyyymm 		= 0;
		String old_week 	= "";
		int insert 			= 0;
		// The same key and ordering rules apply here as for the step list.
		for(insert = 0; insert < sleepWeekInfoList.size(); insert ++){
			old_week 		= ""+sleepWeekInfoList.get(insert).week;
			if(sleepWeekInfoList.get(insert).week < 10){
				old_week 	= "0"+sleepWeekInfoList.get(insert).week;
			}
			old_yyyymm 	= sleepWeekInfoList.get(insert).year*100+Integer.parseInt(old_week);
			// As for steps, an equal key lands after its existing equals.
			if(new_yyyymm < old_yyyymm){
				break;
			}
		}
		if(insert == 0){
			if(sleepWeekInfoList.size() > 0){
				sleepWeekInfoList.add(0, step);
			}else{
				sleepWeekInfoList.add(step);
			}
		}else if(insert == sleepWeekInfoList.size()){
			sleepWeekInfoList.add(step);
		}else{
			sleepWeekInfoList.add(insert, step);
		}
	}
}
