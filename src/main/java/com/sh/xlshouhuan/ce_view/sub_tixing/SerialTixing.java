/*
 * Serializable holder for a reminder's name, its times and its repeat values, with plain getters
 * and setters.
 */
package com.sh.xlshouhuan.ce_view.sub_tixing;

import java.io.Serializable;

public class SerialTixing implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Defaults to an empty string; both arrays stay null until set, and the getters hand back the
	 * stored arrays themselves.
	 */
	private String tixingName = "";//提醒名称
	private String[] tixingTime;//提醒时间
	private String[] tixingRepeat;//重复
	
	public String getTixingName() {
		return tixingName;
	}
	public void setTixingName(String tixingName) {
		this.tixingName = tixingName;
	}
	public String[] getTixingTime() {
		return tixingTime;
	}
	
	public void setTixingTime(String[] tixingTime) {
		this.tixingTime = tixingTime;
	}
	public String[] getTixingRepeat() {
		return tixingRepeat;
	}
	public void setTixingRepeat(String[] tixingRepeat) {
		this.tixingRepeat = tixingRepeat;
	}
}
