/*
 * Stand-in for the camera barcode-scanner SDK, written from the app's calls
 * (ScanditSDKSampleBarcodeActivity). It has no camera and checks no licence key.
 */
package com.mirasense.scanditsdk.interfaces;

/**
 * What the app calls on a barcode picker.
 */
public interface ScanditSDK {

	void startScanning();

	void stopScanning();

	ScanditSDKOverlay getOverlayView();

	void setQrEnabled(boolean enabled);

	void setDataMatrixEnabled(boolean enabled);
}
