package com.fennetra.tmzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest {

	@Test
	public void eachTabOpensItsRootScreen() {
		TabMainActivity main = AppHost.launch();
		assertEquals(5, main.getTabHost().getTabWidget().getChildCount());
		assertTrue(AppHost.shown(main) instanceof RctdNewsActivity);

		int[] buttons = { R.id.RadioButton1_, R.id.RadioButton2_, R.id.RadioButton3_, R.id.RadioButton4_, R.id.RadioButton0_ };
		Class<?>[] roots = { QueryActivity.class, ScanditSDKSampleBarcodeActivity.class, HistoryActivity.class,
				MoreActivity.class, RctdNewsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			AppHost.idleUntil(() -> true);
			assertEquals(roots[i], AppHost.shown(main).getClass());
		}
	}
}
