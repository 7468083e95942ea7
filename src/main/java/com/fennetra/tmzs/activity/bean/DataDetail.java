/*
 * Pairs an int id with a string; unlike the boxed id in Data, dataDetailId reads 0 until it is
 * set.
 */
package com.fennetra.tmzs.activity.bean;

public class DataDetail {
	private int dataDetailId;
	private String str;

	public int getDataDetailId() {
		return dataDetailId;
	}

	public void setDataDetailId(int dataDetailId) {
		this.dataDetailId = dataDetailId;
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

}
