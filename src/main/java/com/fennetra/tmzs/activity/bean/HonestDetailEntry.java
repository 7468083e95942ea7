/*
 * Pairs an honestGuid string with a data string through bare getters and setters; both start null.
 */
package com.fennetra.tmzs.activity.bean;

public class HonestDetailEntry {
	private String honestGuid;
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getHonestGuid() {
		return honestGuid;
	}

	public void setHonestGuid(String honestGuid) {
		this.honestGuid = honestGuid;
	}

}
