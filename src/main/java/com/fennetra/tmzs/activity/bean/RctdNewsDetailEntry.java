/*
 * Ties a rctd news id to a map of string fields. The map is stored as the reference passed in and
 * stays null until set.
 */
package com.fennetra.tmzs.activity.bean;

import java.util.Map;

public class RctdNewsDetailEntry {
	private String rctdNewsId;
	private Map<String,String> map;

	public String getRctdNewsId() {
		return rctdNewsId;
	}

	public void setRctdNewsId(String rctdNewsId) {
		this.rctdNewsId = rctdNewsId;
	}

	public Map<String,String> getMap() {
		return map;
	}

	public void setMap(Map<String,String> map) {
		this.map = map;
	}
}
