/*
 * Gathers product code, batch and data strings, three lists of string-keyed maps named check,
 * product and flow, and two flags, one boolean and one int, behind bare accessors with no logic.
 */
package com.fennetra.tmzs.activity.bean;

import java.util.LinkedList;
import java.util.Map;

public class TraceInfoEntry {
	private String productCode;
	private String batch;
	/**
	 * The three lists start null; each getter returns the stored reference, not a copy, so callers
	 * must handle null and their edits reach this bean.
	 */
	private LinkedList<Map<String, String>> linkedList_check;
	private LinkedList<Map<String, String>> linkedList_product;
	private LinkedList<Map<String, String>> linkedList_flow;
	private String data;
	private boolean pc_flag;
	/**
	 * An int, so it reads 0 until set; no range of values is enforced here.
	 */
	private int xx_flag;

	public LinkedList<Map<String, String>> getLinkedList_flow() {
		return linkedList_flow;
	}

	public void setLinkedList_flow(
			LinkedList<Map<String, String>> linkedList_flow) {
		this.linkedList_flow = linkedList_flow;
	}

	public int getXx_flag() {
		return xx_flag;
	}

	public void setXx_flag(int xx_flag) {
		this.xx_flag = xx_flag;
	}

	public boolean isPc_flag() {
		return pc_flag;
	}

	public void setPc_flag(boolean pc_flag) {
		this.pc_flag = pc_flag;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}

	public void setLinkedList_check(
			LinkedList<Map<String, String>> linkedList_check) {
		this.linkedList_check = linkedList_check;
	}

	public LinkedList<Map<String, String>> getLinkedList_check() {
		return linkedList_check;
	}

	public void setLinkedList_product(
			LinkedList<Map<String, String>> linkedList_product) {
		this.linkedList_product = linkedList_product;
	}

	public LinkedList<Map<String, String>> getLinkedList_product() {
		return linkedList_product;
	}
}
