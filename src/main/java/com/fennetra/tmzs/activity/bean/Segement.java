/*
 * Top level of the bean tree, holding Groups; its name can be set but has no getter.
 */
package com.fennetra.tmzs.activity.bean;

import java.util.List;

public class Segement {
	private String name;
	private List<Group> groupList;

	public void setName(String name) {
		this.name = name;
	}

	public List<Group> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<Group> groupList) {
		this.groupList = groupList;
	}
}
