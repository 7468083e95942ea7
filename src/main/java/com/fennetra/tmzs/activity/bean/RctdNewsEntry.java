/*
 * Holds a list of string-keyed maps with a refresh flag and a page number, all through bare
 * accessors.
 */
package com.fennetra.tmzs.activity.bean;

import java.util.LinkedList;
import java.util.Map;

public class RctdNewsEntry {
	private boolean isrefresh;
	private int page;
	/**
	 * Package-private, so classes in this package can also reach it directly, bypassing the
	 * setter.
	 */
	LinkedList<Map<String,String>> linkedList;
	public LinkedList<Map<String,String>> getLinkedList() {
		return linkedList;
	}

	public void setLinkedList(LinkedList<Map<String,String>> linkedList) {
		this.linkedList = linkedList;
	}
	public boolean isIsrefresh() {
		return isrefresh;
	}

	public void setIsrefresh(boolean isrefresh) {
		this.isrefresh = isrefresh;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	

}
