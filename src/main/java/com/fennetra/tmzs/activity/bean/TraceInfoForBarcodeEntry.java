/*
 * Groups a status_flag string, a data string and four lists of string-keyed maps, named
 * inspection, supply, logistics and retail infos, behind bare getters and setters with no checks.
 */
package com.fennetra.tmzs.activity.bean;

import java.util.LinkedList;
import java.util.Map;

public class TraceInfoForBarcodeEntry {
	/**
	 * Kept as a String rather than a boolean or number, so any test a caller makes on it compares
	 * string values.
	 */
	private String status_flag;
	/**
	 * Each of the four lists starts null and is stored and returned by reference, so a caller
	 * reading one before it is set gets null, and editing a returned list changes this bean.
	 */
	private LinkedList<Map<String, String>> linkedList_inspectionInfos;
	private LinkedList<Map<String, String>> linkedList_supplyInfos;
	private LinkedList<Map<String, String>> linkedList_logisticsInfos;
	private LinkedList<Map<String, String>> linkedList_retailInfos;
	private String data;

	public String getStatus_flag() {
		return status_flag;
	}

	public void setStatus_flag(String status_flag) {
		this.status_flag = status_flag;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public LinkedList<Map<String, String>> getLinkedList_inspectionInfos() {
		return linkedList_inspectionInfos;
	}

	public void setLinkedList_inspectionInfos(
			LinkedList<Map<String, String>> linkedList_inspectionInfos) {
		this.linkedList_inspectionInfos = linkedList_inspectionInfos;
	}

	public LinkedList<Map<String, String>> getLinkedList_supplyInfos() {
		return linkedList_supplyInfos;
	}

	public void setLinkedList_supplyInfos(
			LinkedList<Map<String, String>> linkedList_supplyInfos) {
		this.linkedList_supplyInfos = linkedList_supplyInfos;
	}

	public LinkedList<Map<String, String>> getLinkedList_logisticsInfos() {
		return linkedList_logisticsInfos;
	}

	public void setLinkedList_logisticsInfos(
			LinkedList<Map<String, String>> linkedList_logisticsInfos) {
		this.linkedList_logisticsInfos = linkedList_logisticsInfos;
	}

	public LinkedList<Map<String, String>> getLinkedList_retailInfos() {
		return linkedList_retailInfos;
	}

	public void setLinkedList_retailInfos(
			LinkedList<Map<String, String>> linkedList_retailInfos) {
		this.linkedList_retailInfos = linkedList_retailInfos;
	}
}
