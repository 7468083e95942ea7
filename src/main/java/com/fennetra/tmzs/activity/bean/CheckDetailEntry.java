/*
 * Carries one list of string-keyed maps with batch, product code and check_report_guid strings
 * through bare getters and setters; every field stays null until its setter runs.
 */
package com.fennetra.tmzs.activity.bean;

import java.util.LinkedList;
import java.util.Map;

public class CheckDetailEntry {
	private LinkedList<Map<String,String>> linkedList;
	private String batch;
	private String productCode;
	private String check_report_guid;
	
	/**
	 * Returns the same list instance that was set, not a copy, so edits the caller makes change
	 * this bean.
	 */
	public LinkedList<Map<String,String>> getLinkedList() {
		return linkedList;
	}
	public void setLinkedList(LinkedList<Map<String,String>> linkedList) {
		this.linkedList = linkedList;
	}
	public void setBatch(String batch) {
		this.batch = batch;
	}
	public String getBatch() {
		return batch;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setCheck_report_guid(String check_report_guid) {
		this.check_report_guid = check_report_guid;
	}
	public String getCheck_report_guid() {
		return check_report_guid;
	}
	
}
