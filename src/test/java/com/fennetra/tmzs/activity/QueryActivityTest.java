/*
 * Checks the search tab's query screen. rejects() types a code, presses query, runs the looper
 * once, and asserts both the toast and that the query screen is still the one shown in the tabs.
 * The first test also switches to trace-code input and lets a valid trace code open the product
 * inside the search tab. The second sends BACK and cancels the exit dialog.
 */
package com.fennetra.tmzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class QueryActivityTest {

	private static void rejects(TabMainActivity main, QueryActivity q, String code, String toast) {
		// Reset so a toast from an earlier code cannot match this one.
		ShadowToast.reset();
		((EditText) q.findViewById(R.id.query_barcode_)).setText(code);
		q.findViewById(R.id.query_query_).performClick();
		// A condition that is always true runs the pending looper work once, without waiting for
		// anything.
		AppHost.idleUntil(() -> true);
		// The code is used as the message, so a failure shows which input was accepted.
		assertEquals(code, toast, ShadowToast.getTextOfLatestToast());
		assertSame(q, AppHost.shown(main));
	}

	@Test
	public void wrongCodesAreRejectedAndATraceCodeOpensTheProduct() {
		TabMainActivity main = AppHost.launch();
		ProductInfoActivityTest.tab(main, R.id.RadioButton1_);
		QueryActivity q = (QueryActivity) AppHost.shown(main);
		// Blank input counts as empty.
		rejects(main, q, "  ", "商品条码不能为空~");
		// A 14-digit barcode is rejected by the length rule.
		rejects(main, q, "69012345678921", "输入以69开头的13位商品条码...");

		// This toggle switches to trace-code input, which has its own empty message and its own
		// rules.
		q.findViewById(R.id.query_barcode_bg_).performClick();
		rejects(main, q, "", "追溯码不能为空~");
		// A code that is too short and a code with a different leading pair both get the same
		// not-found toast.
		rejects(main, q, "01069012345678921", "追溯码不存在");
		rejects(main, q, "02069012345678921020130801", "追溯码不存在");
		((EditText) q.findViewById(R.id.query_barcode_)).setText("01069012345678921020130801");
		q.findViewById(R.id.query_query_).performClick();
		ProductInfoActivity p = ProductInfoActivityTest.loaded(main);
		// A GotoSecondTab parent means the product opened within the search tab's group.
		assertTrue(p.getParent() instanceof GotoSecondTab);
		assertEquals("06901234567892", ProductInfoActivityTest.text(p, R.id.prodi_barcode_));
		assertEquals("示例洗发露（样例数据）", ProductInfoActivityTest.text(p, R.id.prodi_itemName_));
	}

	@Test
	public void backOnTheQueryScreenAsksBeforeExiting() {
		TabMainActivity main = AppHost.launch();
		ProductInfoActivityTest.tab(main, R.id.RadioButton1_);
		QueryActivity q = (QueryActivity) AppHost.shown(main);
		// The count before BACK is taken so the new dialog can be found by index.
		int shown = ShadowDialog.getShownDialogs().size();
		q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getShownDialogs().get(shown);
		assertTrue(exit.isShowing());
		assertEquals(q.getString(R.string.exit), shadowOf(exit).getMessage().toString());
		// The negative button dismisses the dialog and leaves the app running on the same screen.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idleUntil(() -> !exit.isShowing());
		assertFalse(main.isFinishing());
		assertSame(q, AppHost.shown(main));
	}
}
