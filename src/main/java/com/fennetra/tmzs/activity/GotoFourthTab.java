/*
 * When created, opens HistoryActivity as a child under the id "HistoryActivity" through
 * startChildActivity; dispatchKeyEvent only forwards to the parent class.
 */
package com.fennetra.tmzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fennetra.tmzs.activity.util.TabGroupActivity;

public class GotoFourthTab extends TabGroupActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity("HistoryActivity", new Intent(this,
				HistoryActivity.class));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		return super.dispatchKeyEvent(event);

	}
}
