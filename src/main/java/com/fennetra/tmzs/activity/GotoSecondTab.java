/*
 * When created, opens QueryActivity as a child under the id "QueryActivity" through
 * startChildActivity; dispatchKeyEvent only forwards to the parent class.
 */
package com.fennetra.tmzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fennetra.tmzs.activity.util.TabGroupActivity;

public class GotoSecondTab extends TabGroupActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity("QueryActivity", new Intent(this, QueryActivity.class));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		return super.dispatchKeyEvent(event);

	}
}
