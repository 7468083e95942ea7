/*
 * Plain holder for one scan-history record: the scanned barcode, the product name, the code
 * format, and the scan time as a long, each with a getter and a setter.
 */
package com.fennetra.tmzs.history;

public final class HistoryItem{
	private String barcode;
	private String productName;
	private String codeFormat;
	private long scanTime;
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setScanTime(long scanTime) {
		this.scanTime = scanTime;
	}
	public String getBarcode() {
		return barcode;
	}
	public String getProductName() {
		return productName;
	}
	public long getScanTime() {
		return scanTime;
	}
	public HistoryItem(){
		
	}
	/**
	 * Package-private, so only code in this package can build a filled item this way. Note the
	 * parameter order: barcode, productName, codeFormat, scanTime.
	 */
	HistoryItem(String barcode,String productName,String codeFormat,long scanTime){
		this.barcode=barcode;
		this.productName=productName;
		this.scanTime=scanTime;
		this.codeFormat = codeFormat;
	}
	public String getCodeFormat() {
		return codeFormat;
	}
	public void setCodeFormat(String codeFormat) {
		this.codeFormat = codeFormat;
	}
	
}
