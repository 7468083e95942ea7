/*
 * Stand-in for the camera barcode-scanner SDK, written from the app's calls
 * (ScanditSDKSampleBarcodeActivity). It has no camera and checks no licence key.
 */
package com.mirasense.scanditsdk.interfaces;

/**
 * Receives the scanner's results; the SDK calls these on the UI thread.
 */
public interface ScanditSDKListener {

	void didScanBarcode(String barcode, String symbology);

	void didManualSearch(String entry);

	void didCancel();
}
