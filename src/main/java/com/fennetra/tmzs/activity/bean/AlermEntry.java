/*
 * Holds a product code and two lists of string-keyed maps, with plain getters and setters and no
 * logic; both lists start null until they are set.
 */
package com.fennetra.tmzs.activity.bean;

import java.util.LinkedList;
import java.util.Map;

public class AlermEntry {
	private String productCode;
	/**
	 * Setters store the given list itself, so later changes to it through any reference show up in
	 * this bean.
	 */
	private LinkedList<Map<String, String>> linkedList;
	private LinkedList<Map<String, String>> linkedListDate;
	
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
