/*
 * Holds a product's code, batch and trace_key_guid together with an ordered list of string maps.
 * Only the list has a starting value, empty rather than null, so callers can add to getLinkedList
 * right away.
 */
package com.fennetra.tmzs.activity.bean;

import java.util.LinkedList;
import java.util.Map;

public class ProductDetailEntry {
	private LinkedList<Map<String,String>> linkedList = new LinkedList<Map<String, String>>();
	private String productCode;
	private String trace_key_guid;
	private String batch;

	public LinkedList<Map<String,String>> getLinkedList() {
		return linkedList;
	}

	/**
	 * Replaces the list outright with the one passed in, so a null here is what getLinkedList
	 * returns afterwards.
	 */
	public void setLinkedList(LinkedList<Map<String,String>> linkedList) {
		this.linkedList = linkedList;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getTrace_key_guid() {
		return trace_key_guid;
	}

	public void setTrace_key_guid(String trace_key_guid) {
		this.trace_key_guid = trace_key_guid;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}
}
