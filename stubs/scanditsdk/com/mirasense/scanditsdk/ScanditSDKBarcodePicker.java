/*
 * Stand-in for the camera barcode-scanner SDK, written from the app's calls
 * (ScanditSDKSampleBarcodeActivity). It has no camera and checks no licence key.
 */
package com.mirasense.scanditsdk;

import android.content.Context;
import android.widget.RelativeLayout;

import com.mirasense.scanditsdk.interfaces.ScanditSDK;

/**
 * The picker view. Without a camera it shows only its overlay; start/stopScanning just record
 * the state, and no scans come from it.
 */
public class ScanditSDKBarcodePicker extends RelativeLayout implements ScanditSDK {

	private final ScanditSDKOverlayView overlay;
	private boolean scanning = false;
	private boolean qrEnabled = false;
	private boolean dataMatrixEnabled = false;

	public ScanditSDKBarcodePicker(Context context, Class<?> rawClass, String appKey, int cameraFacing) {
		super(context);
		overlay = new ScanditSDKOverlayView(context);
		addView(overlay, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Always true in this stub, whereas the SDK's method reports whether the device can run the
	 * portrait picker.
	 */
	public static boolean canRunPortraitPicker() {
		return true;
	}

	@Override
	public void startScanning() {
		scanning = true;
	}

	@Override
	public void stopScanning() {
		scanning = false;
	}

	@Override
	public ScanditSDKOverlayView getOverlayView() {
		return overlay;
	}

	@Override
	public void setQrEnabled(boolean enabled) {
		qrEnabled = enabled;
	}

	@Override
	public void setDataMatrixEnabled(boolean enabled) {
		dataMatrixEnabled = enabled;
	}
}
