/*
 * Stand-in for the camera barcode-scanner SDK, written from the app's calls
 * (ScanditSDKSampleBarcodeActivity). It has no camera and checks no licence key.
 */
package com.mirasense.scanditsdk;

import android.content.Context;

/**
 * The picker for devices that cannot run the portrait one; here it is the same view.
 */
public class LegacyPortraitScanditSDKBarcodePicker extends ScanditSDKBarcodePicker {

	public LegacyPortraitScanditSDKBarcodePicker(Context context, Class<?> rawClass, String appKey) {
		super(context, rawClass, appKey, 0);
	}
}
