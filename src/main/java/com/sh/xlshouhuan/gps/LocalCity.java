/*
 * Maps a city name to a fixed id string from a table filled once when the class loads. Each id is
 * stored under every name given for it, lower-cased. Lookups trim and lower-case the name, so case
 * and surrounding spaces do not matter.
 */
package com.sh.xlshouhuan.gps;

import java.util.HashMap;
import java.util.Map;

/**
 * City names to the weather service's city ids, for the larger cities. A name is looked up
 * without its "市", in Chinese or in English.
 */
public class LocalCity {
	private static final Map<String, String> CITY_IDS = new HashMap<String, String>();

	private static void add(String id, String... names) {
		for (String name : names) {
			// Lower-casing leaves Chinese names unchanged; a name given twice keeps the later id.
			CITY_IDS.put(name.toLowerCase(), id);
		}
	}

	static {
		add("101010100", "北京", "Beijing");
		add("101020100", "上海", "Shanghai");
		add("101030100", "天津", "Tianjin");
		add("101040100", "重庆", "Chongqing");
		add("101280101", "广州", "Guangzhou");
		add("101280601", "深圳", "Shenzhen");
		add("101210101", "杭州", "Hangzhou");
		add("101190101", "南京", "Nanjing");
		add("101200101", "武汉", "Wuhan");
		add("101270101", "成都", "Chengdu");
		// Both spellings map to the same id, so "Xi'an" and "xian" are both found.
		add("101110101", "西安", "Xi'an", "Xian");
		add("101070101", "沈阳", "Shenyang");
		add("101120201", "青岛", "Qingdao");
		add("101230201", "厦门", "Xiamen");
		add("101250101", "长沙", "Changsha");
		add("101180101", "郑州", "Zhengzhou");
	}

	/** The city's id, or "" for a city that is not in the table. */
	public static String getCityIdByName(String city) {
		if (city == null) {
			return "";
		}
		// Example: " Beijing " becomes "beijing" and is found, while "北京市" is not, because this
		// method does not remove the suffix.
		String id = CITY_IDS.get(city.trim().toLowerCase());
		return id == null ? "" : id;
	}
}
