/*
 * Stand-in for the camera barcode-scanner SDK, written from the app's calls
 * (ScanditSDKSampleBarcodeActivity). It has no camera and checks no licence key.
 */
package com.mirasense.scanditsdk;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirasense.scanditsdk.interfaces.ScanditSDKListener;
import com.mirasense.scanditsdk.interfaces.ScanditSDKOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay with an optional search bar at the top: an EditText and a "搜索" button. The button or
 * the keyboard's search action hands the typed text to every listener's didManualSearch.
 */
public class ScanditSDKOverlayView extends RelativeLayout implements ScanditSDKOverlay {

	private final List<ScanditSDKListener> listeners = new ArrayList<ScanditSDKListener>();
	private final LinearLayout searchBar;
	private final EditText searchText;

	public ScanditSDKOverlayView(Context context) {
		super(context);
		searchBar = new LinearLayout(context);
		searchBar.setOrientation(LinearLayout.HORIZONTAL);
		searchBar.setBackgroundColor(0xFFFFFFFF);
		searchText = new EditText(context);
		searchText.setSingleLine(true);
		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					search();
					return true;
				}
				return false;
			}
		});
		Button searchButton = new Button(context);
		searchButton.setText("搜索");
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
		searchBar.addView(searchText, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		searchBar.addView(searchButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		searchBar.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(searchBar, params);
	}

	@Override
	public void addListener(ScanditSDKListener listener) {
		listeners.add(listener);
	}

	@Override
	public void showSearchBar(boolean show) {
		searchBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void search() {
		String entry = searchText.getText().toString();
		for (ScanditSDKListener listener : new ArrayList<ScanditSDKListener>(listeners)) {
			listener.didManualSearch(entry);
		}
	}
}
