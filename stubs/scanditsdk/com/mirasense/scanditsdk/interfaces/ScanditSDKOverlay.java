/*
 * Stand-in for the camera barcode-scanner SDK, written from the app's calls
 * (ScanditSDKSampleBarcodeActivity). It has no camera and checks no licence key.
 */
package com.mirasense.scanditsdk.interfaces;

/**
 * The layer drawn over the camera picture.
 */
public interface ScanditSDKOverlay {

	void addListener(ScanditSDKListener listener);

	void showSearchBar(boolean show);
}
