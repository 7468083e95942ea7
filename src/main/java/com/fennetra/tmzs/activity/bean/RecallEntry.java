/*
 * Holds a product code and two lists of string-keyed maps, linkedList and linkedListDate, through
 * plain accessors; the lists start null.
 */
package com.fennetra.tmzs.activity.bean;

import java.util.LinkedList;
import java.util.Map;

public class RecallEntry {
	private String productCode;
	private LinkedList<Map<String,String>> linkedList;
	private LinkedList<Map<String,String>> linkedListDate;
	
	/**
	 * Returns the stored reference itself, so changes a caller makes to the list are seen here
	 * too.
	 */
	public LinkedList<Map<String, String>> getLinkedListDate() {
		return linkedListDate;
	}
	public void setLinkedListDate(LinkedList<Map<String, String>> linkedListDate) {
		this.linkedListDate = linkedListDate;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public LinkedList<Map<String, String>> getLinkedList() {
		return linkedList;
	}
	public void setLinkedList(LinkedList<Map<String, String>> linkedList) {
		this.linkedList = linkedList;
	}
	
	
}
