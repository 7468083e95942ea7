/*
 * Write-only holder: a barcode and a boolean type, with setters but no getters.
 */
package com.fennetra.tmzs.activity.bean;

public class QueryEntry {
	private String barcode;
	private boolean type;

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setType(boolean type) {
		this.type = type;
	}
}
