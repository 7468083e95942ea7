/*
 * Holds an Integer id and two strings with bare accessors; dataId is a boxed Integer, so it reads
 * as null, not 0, until set.
 */
package com.fennetra.tmzs.activity.bean;

public class Data {

	private Integer dataId;
	private String str;
	private String dataTime;
	public Integer getDataId() {
		return dataId;
	}
	public void setDataId(Integer dataId) {
		this.dataId = dataId;
	}
	public String getStr() {
		return str;
	}
	public void setStr(String str) {
		this.str = str;
	}
	public String getDataTime() {
		return dataTime;
	}
	public void setDataTime(String dataTime) {
		this.dataTime = dataTime;
	}
	
}
