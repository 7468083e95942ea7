/*
 * Carries one complaint form: the submitter's name and contact, the complaint text and type, the
 * area code, and the product's batch and barcode. Every field is a String read and written through
 * plain accessors with no validation, so empty or null values pass through unchanged.
 */
package com.fennetra.tmzs.activity.bean;

public class SuggestionEntry {
	private String name;		//姓名
	private String contact;		//联系方式
	private String feedback;	//投诉内容
	private String complainType;	//投诉类型
	private String areaCode;	//地域
	private String batch;		//批次
	private String barcode;		//条码

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getComplainType() {
		return complainType;
	}

	public void setComplainType(String complainType) {
		this.complainType = complainType;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
}
