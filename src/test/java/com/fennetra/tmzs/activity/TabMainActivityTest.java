/*
 * Drives the launched TabMainActivity through its five radio buttons and checks the root screen
 * each tab shows. It also checks that a pause and resume with the scan flag unset leaves the
 * selected History tab in place.
 */
package com.fennetra.tmzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.host.AppHost;
import com.fennetra.tmzs.util.UserInfoManager;

@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest {

	@Test
	public void eachTabOpensItsRootScreen() {
		TabMainActivity main = AppHost.launch();
		assertEquals(5, main.getTabHost().getTabWidget().getChildCount());
		// The news tab is the one shown right after launch, before any button is clicked.
		assertTrue(AppHost.shown(main) instanceof RctdNewsActivity);

		// The two arrays pair by index, so clicking buttons[i] must bring up roots[i].
		// RadioButton0_ comes last, so the loop also checks going back to the news tab from
		// another tab.
		int[] buttons = { R.id.RadioButton1_, R.id.RadioButton2_, R.id.RadioButton3_, R.id.RadioButton4_, R.id.RadioButton0_ };
		Class<?>[] roots = { QueryActivity.class, ScanditSDKSampleBarcodeActivity.class, HistoryActivity.class,
				MoreActivity.class, RctdNewsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// An always-true condition makes idleUntil run the main looper exactly once, which
			// lets the tab switch complete before the check.
			AppHost.idleUntil(() -> true);
			// AppHost.shown looks inside an ActivityGroup tab, so this compares the child screen
			// rather than the group that hosts it.
			assertEquals(roots[i], AppHost.shown(main).getClass());
		}
	}

	@Test
	public void resumingAfterAnUnfinishedScanShowsTheTabLeft() {
		TabMainActivity main = AppHost.launch();
		main.findViewById(R.id.RadioButton3_).performClick();
		AppHost.idleUntil(() -> true);
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(main);
		// The flag is cleared between pause and resume, so onResume runs with an unfinished scan.
		// Tab 3 and its History screen must still be current afterwards.
		UserInfoManager.getUIMInstance().setScanFinish(false);
		instrumentation.callActivityOnResume(main);
		assertEquals(3, main.getTabHost().getCurrentTab());
		assertEquals(HistoryActivity.class, AppHost.shown(main).getClass());
	}
}
