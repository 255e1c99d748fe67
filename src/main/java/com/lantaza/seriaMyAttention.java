/*
 * Turns a JSON array text into Person objects. Only id is required; the other fields fall back to
 * empty text or 0.
 */
package com.lantaza;

import com.evnerix.common_util.tlog.TLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The people the user follows, from the data array of the attention list reply.
 */
public class seriaMyAttention {
	/**
	 * An inner class whose fields are set directly by getMyAttention and exposed only through
	 * getters.
	 */
	public class Person {
		private int id;
		private String mark;
		private String header;
		private int indexFatigue;

		public int getId() {
			return id;
		}

		public String getMark() {
			return mark;
		}

		public String getHeader() {
			return header;
		}

		public int getIndexFatigue() {
			return indexFatigue;
		}
	}

	/*
	 * [{"id": 15, "mark": "Dad", "header": "15.jpg", "indexFatigue": 35}]
	 * Returns null when the text is not such an array.
	 */
	public List<Person> getMyAttention(String jsonStr) {
		try {
			JSONArray array = new JSONArray(jsonStr);
			List<Person> persons = new ArrayList<Person>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Person person = new Person();
				// A record without an integer id throws, and the whole call then returns null
				// rather than a partial list.
				person.id = obj.getInt("id");
				// A missing mark gives "", and a numeric one gives its text form.
				person.mark = obj.optString("mark", "");
				person.header = obj.optString("header", "");
				person.indexFatigue = obj.optInt("indexFatigue", 0);
				persons.add(person);
			}
			return persons;
		} catch (JSONException e) {
			TLog.e("", "getMyAttention jsonStr = " + e.toString());
			return null;
		}
	}
}
