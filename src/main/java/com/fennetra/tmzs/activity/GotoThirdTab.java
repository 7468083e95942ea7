/*
 * When created, opens ScanditSDKSampleBarcodeActivity as a child under its own class name as id
 * through startChildActivity; dispatchKeyEvent only forwards to the parent class.
 */
package com.fennetra.tmzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fennetra.tmzs.activity.util.TabGroupActivity;

public class GotoThirdTab extends TabGroupActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity("ScanditSDKSampleBarcodeActivity", new Intent(this,
				ScanditSDKSampleBarcodeActivity.class));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		return super.dispatchKeyEvent(event);

	}
}
