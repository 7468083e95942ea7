/*
 * Carries product scan state: strings for product code, batch, scan, data, barCode, dataForBarcode
 * and batch_catch, plus two boolean flags, all through bare accessors with no validation.
 */
package com.fennetra.tmzs.activity.bean;

public class ProductInfoEntry {
	private String productCode;
	private String batch;
	private String scan;
	private String data;
	private String barCode;
	private String dataForBarcode;
	/**
	 * Read through isProductCode() and written through setProductCode(boolean); Java picks between
	 * that overload and setProductCode(String) by argument type, so passing a boolean sets this
	 * flag, not the productCode string.
	 */
	private boolean isProductCode;
	/**
	 * Starts false, like isProductCode, until its setter runs.
	 */
	private boolean isSixNine;
	private String batch_catch;
	
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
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

	public void setScan(String scan) {
		this.scan = scan;
	}

	public String getScan() {
		return scan;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getDataForBarcode() {
		return dataForBarcode;
	}

	public void setDataForBarcode(String dataForBarcode) {
		this.dataForBarcode = dataForBarcode;
	}

	public String getBatch_catch() {
		return batch_catch;
	}

	public void setBatch_catch(String batch_catch) {
		this.batch_catch = batch_catch;
	}

	public boolean isProductCode() {
		return isProductCode;
	}

	public void setProductCode(boolean isProductCode) {
		this.isProductCode = isProductCode;
	}

	public boolean isSixNine() {
		return isSixNine;
	}

	public void setSixNine(boolean isSixNine) {
		this.isSixNine = isSixNine;
	}

}
