/*
 * Holds a product code and a list of string-keyed maps with plain accessors.
 */
package com.fennetra.tmzs.activity.bean;

import java.util.LinkedList;
import java.util.Map;

public class HonestEntry {
	/**
	 * Created empty here, so getLinkedList returns a usable list until setLinkedList replaces it,
	 * possibly with null.
	 */
	private LinkedList<Map<String,String>> linkedList = new LinkedList<Map<String, String>>();
	private String productCode;

	public LinkedList<Map<String,String>> getLinkedList() {
		return linkedList;
	}

	public void setLinkedList(LinkedList<Map<String,String>> linkedList) {
		this.linkedList = linkedList;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}


}
