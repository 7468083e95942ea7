/*
 * Checks the scan tab's scanner screen. scanner() switches to the scan tab; overlay() takes the
 * picker's overlay, whose first child is a search bar and whose second holds the screen's back
 * button. A typed code and a code passed to didScanBarcode both open the product inside the scan
 * tab. Cancel, BACK and the back button all leave the tabs, and the back button also starts the
 * tab screen again.
 */
package com.fennetra.tmzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.host.AppHost;
import com.mirasense.scanditsdk.ScanditSDKBarcodePicker;

@RunWith(RobolectricTestRunner.class)
public class ScanditSDKSampleBarcodeActivityTest {

	private static ScanditSDKSampleBarcodeActivity scanner(TabMainActivity main) {
		// RadioButton2_ selects the scan tab.
		ProductInfoActivityTest.tab(main, R.id.RadioButton2_);
		return (ScanditSDKSampleBarcodeActivity) AppHost.shown(main);
	}

	/** The picker's overlay: the stand-in's search bar first, then the screen's own back button. */
	private static ViewGroup overlay(ScanditSDKSampleBarcodeActivity s) {
		// The picker is the first child of the content view.
		return ((ScanditSDKBarcodePicker) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0))
				.getOverlayView();
	}

	@Test
	public void typedAndScannedCodesOpenTheProductInTheScanTab() {
		TabMainActivity main = AppHost.launch();
		ScanditSDKSampleBarcodeActivity s = scanner(main);
		// In the bar, child 0 is the text field and child 1 is the button that submits it.
		ViewGroup bar = (ViewGroup) overlay(s).getChildAt(0);
		((EditText) bar.getChildAt(0)).setText("6901234567908");
		bar.getChildAt(1).performClick();
		ProductInfoActivity p = ProductInfoActivityTest.loaded(main);
		// A GotoThirdTab parent means the product opened inside the scan tab's group.
		assertTrue(p.getParent() instanceof GotoThirdTab);
		assertEquals("示例润肤霜（样例数据）", ProductInfoActivityTest.text(p, R.id.prodi_itemName_));
		p.findViewById(R.id.prodi_btn_back_).performClick();
		AppHost.idleUntil(() -> true);
		assertSame(s, AppHost.shown(main));

		// The scanner's callback is called directly, as the picker would call it after a scan.
		s.didScanBarcode("6901234567892", "EAN13");
		p = ProductInfoActivityTest.loaded(main);
		assertEquals("示例洗发露（样例数据）", ProductInfoActivityTest.text(p, R.id.prodi_itemName_));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void cancelAndBackLeaveTheScanner() {
		// The screen's back button lies in the scanner's visible area, above the tab bar; it starts
		// the tab screen anew and closes this one.
		TabMainActivity main = AppHost.launch();
		View back = ((ViewGroup) overlay(scanner(main)).getChildAt(1)).getChildAt(0);
		Rect shown = new Rect();
		assertTrue(back.getGlobalVisibleRect(shown));
		// The height match means the whole button is visible, not just a part of it.
		assertEquals(back.getHeight(), shown.height());
		int[] bar = new int[2];
		main.findViewById(R.id.main_radiogroup_).getLocationOnScreen(bar);
		// The top of the tab bar on screen must lie at or below the button's visible bottom.
		assertTrue(shown.bottom <= bar[1]);
		back.performClick();
		assertEquals(TabMainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		// Cancelling and the BACK key finish the scanner, the tab's root, which closes the tabs.
		main = AppHost.launch();
		// Cancelling finishes the tab host, not only the scanner.
		scanner(main).didCancel();
		assertTrue(main.isFinishing());

		main = AppHost.launch();
		ScanditSDKSampleBarcodeActivity s = scanner(main);
		assertFalse(main.isFinishing());
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
