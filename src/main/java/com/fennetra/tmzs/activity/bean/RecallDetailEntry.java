/*
 * Pairs a recallGuid string with a data string through bare getters and setters; both start null.
 */
package com.fennetra.tmzs.activity.bean;

public class RecallDetailEntry {
	private String recallGuid;
	private String data;

	public String getRecallGuid() {
		return recallGuid;
	}

	public void setRecallGuid(String recallGuid) {
		this.recallGuid = recallGuid;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}


}
