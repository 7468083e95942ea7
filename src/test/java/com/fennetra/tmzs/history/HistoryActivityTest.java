/*
 * Covers the History tab. Lookups made on the query and scan tabs are listed newest first, and
 * reopening a row shows its product without adding a row. Clearing goes through a confirm dialog,
 * and a version 1 database file keeps its rows after the upgrade. The list is read back by
 * building every adapter row and joining its three texts into one string, so a single assertion
 * checks both content and order.
 */
package com.fennetra.tmzs.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.GotoFourthTab;
import com.fennetra.tmzs.activity.HistoryActivity;
import com.fennetra.tmzs.activity.ProductInfoActivity;
import com.fennetra.tmzs.activity.ProductInfoActivityTest;
import com.fennetra.tmzs.activity.ScanditSDKSampleBarcodeActivity;
import com.fennetra.tmzs.activity.TabMainActivity;
import com.fennetra.tmzs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	/**
	 * Switches to the History tab through ProductInfoActivityTest's helper. The cast fails if some
	 * other screen is on top of that tab.
	 */
	private static HistoryActivity history(TabMainActivity main) {
		ProductInfoActivityTest.tab(main, R.id.RadioButton3_);
		return (HistoryActivity) AppHost.shown(main);
	}

	/** The list's rows as "barcode|name|code format". */
	private static String rows(HistoryActivity h) {
		ListView list = (ListView) h.findViewById(R.id.history_list_);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing a null convertView builds a fresh row for each position, so rows that are
			// not laid out on screen are read too.
			View row = list.getAdapter().getView(i, null, list);
			// A ";" goes only between rows, so an empty list gives "" and two rows give
			// "a|b|c;d|e|f".
			sb.append(i == 0 ? "" : ";").append(text(row, R.id.historyitem_barcode_)).append('|')
					.append(text(row, R.id.historyitem_productName_)).append('|')
					.append(text(row, R.id.historyitem_codeFormat_));
		}
		return sb.toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void lookupsAreListedAndReopenWithoutANewRow() {
		TabMainActivity main = AppHost.launch();
		HistoryActivity h = history(main);
		assertEquals("", rows(h));

		ProductInfoActivityTest.query(main, "6901234567892");
		ProductInfoActivityTest.tab(main, R.id.RadioButton2_);
		((ScanditSDKSampleBarcodeActivity) AppHost.shown(main)).didScanBarcode("6901234567908", "EAN13");
		ProductInfoActivityTest.loaded(main);
		// The tab's group starts anew each time the tab is shown (CLEAR_TOP), with a fresh list.
		h = history(main);
		// The scanned 6901234567908 sits above the earlier query 6901234567892, and the
		// code-format column is empty in both rows.
		assertEquals("6901234567908|示例润肤霜（样例数据）|;6901234567892|示例洗发露（样例数据）|", rows(h));

		ListView list = (ListView) h.findViewById(R.id.history_list_);
		// Position 1 is the older row, the queried 6901234567892.
		list.performItemClick(null, 1, 1);
		ProductInfoActivity p = ProductInfoActivityTest.loaded(main);
		// The product screen opens inside the History tab's GotoFourthTab group rather than on the
		// query tab.
		assertTrue(p.getParent() instanceof GotoFourthTab);
		// The 13-digit code is shown in its 14-digit form with a leading 0.
		assertEquals("06901234567892", ProductInfoActivityTest.text(p, R.id.prodi_barcode_));
		p.findViewById(R.id.prodi_btn_back_).performClick();
		AppHost.idleUntil(() -> true);
		// Back returns to the very same HistoryActivity instance. The count stays at 2 because
		// reopening a row did not record another lookup.
		assertSame(h, AppHost.shown(main));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void clearingAsksFirst() {
		TabMainActivity main = AppHost.launch();
		ProductInfoActivityTest.query(main, "6901234567892");
		HistoryActivity h = history(main);
		h.findViewById(R.id.history_clear_).performClick();
		// The newest dialog is the confirmation raised by the clear button.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(h.getString(R.string.alert_clear), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idleUntil(() -> true);
		// Choosing the negative button keeps the single row from the query.
		assertEquals(1, ((ListView) h.findViewById(R.id.history_list_)).getAdapter().getCount());

		h.findViewById(R.id.history_clear_).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> true);
		assertEquals("", rows(h));
	}

	@Test
	public void upgradeFromVersion1KeepsTheRows() {
		Context context = RuntimeEnvironment.getApplication();
		// The file is written before launch, at the database path the app opens, with a
		// four-column table and user_version 1. Launching the app therefore exercises the upgrade
		// from version 1.
		File file = context.getDatabasePath("rctd_tmzs_history.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE tmzs_history (id INTEGER PRIMARY KEY, barcode TEXT, productName TEXT, scanTime INTEGER)");
		db.execSQL("INSERT INTO tmzs_history VALUES (1, '6901234567892', '洗发露', 1000), (2, '6901234567908', '润肤霜', 2000)");
		db.setVersion(1);
		db.close();

		HistoryActivity h = history(AppHost.launch());
		// The row with id 2 and scanTime 2000 comes first, and the code-format column is empty for
		// both upgraded rows.
		assertEquals("6901234567908|润肤霜|;6901234567892|洗发露|", rows(h));
	}
}
