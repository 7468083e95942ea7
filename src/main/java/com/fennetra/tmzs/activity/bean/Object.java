/*
 * Named node carrying two lists, Data and DataDetail, both null until set. Together with Group and
 * Segement it forms a tree: a Segement holds Groups, and a Group holds these Objects.
 */
package com.fennetra.tmzs.activity.bean;

import java.util.List;

/**
 * Inside this package the name Object means this class, not java.lang.Object.
 */
public class Object {
	private String name;
	private List<Data> dataList;
	private List<DataDetail> dataDetailList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Data> getDataList() {
		return dataList;
	}

	public void setDataList(List<Data> dataList) {
		this.dataList = dataList;
	}

	public List<DataDetail> getDataDetailList() {
		return dataDetailList;
	}

	public void setDataDetailList(List<DataDetail> dataDetailList) {
		this.dataDetailList = dataDetailList;
	}
}
