/*
 * Pairs an alerm guid with its text in a plain getter and setter holder; neither value is checked
 * or formatted.
 */
package com.fennetra.tmzs.activity.bean;

/**
 * Both the guid and the text are null until set.
 */
public class AlermDetailEntry {
	private String alermGuid;
	private String data;

	public String getAlermGuid() {
		return alermGuid;
	}

	public void setAlermGuid(String alermGuid) {
		this.alermGuid = alermGuid;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
