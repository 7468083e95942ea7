/*
 * Named node holding a list of this package's own Object beans; the list is null until
 * setObjectList runs.
 */
package com.fennetra.tmzs.activity.bean;

import java.util.List;

public class Group {
	private String name;
	private List<Object> objectList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Object> getObjectList() {
		return objectList;
	}

	public void setObjectList(List<Object> objectList) {
		this.objectList = objectList;
	}
}
