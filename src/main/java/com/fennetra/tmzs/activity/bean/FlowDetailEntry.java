/*
 * Carries a list of string-keyed maps plus batch, product code, flowId, data and flowState strings
 * through plain getters and setters, with no checks or derived values.
 */
package com.fennetra.tmzs.activity.bean;

import java.util.LinkedList;
import java.util.Map;

public class FlowDetailEntry {
	/**
	 * Starts null; getLinkedList returns whatever reference setLinkedList stored, so a caller
	 * reading it before it is set must handle null.
	 */
	private LinkedList<Map<String,String>> linkedList;
	private String batch;
	private String productCode;
	private String flowId;
	private String data;
	private String flowState;
	
	public String getFlowState() {
		return flowState;
	}
	public void setFlowState(String flowState) {
		this.flowState = flowState;
	}
	public String getFlowId() {
		return flowId;
	}
	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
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
}
