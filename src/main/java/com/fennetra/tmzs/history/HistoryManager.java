/*
 * Stores and reads history rows in an SQLite table through DBHelper. Each call opens a fresh
 * database and closes it before returning, so no connection is held between calls. Rows carry the
 * barcode, product name, code format and scan time, and buildHistoryItems returns them newest
 * first.
 */
package com.fennetra.tmzs.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描/查询历史记录的读写
 */
public final class HistoryManager {
	/**
	 * The column order matches the cursor indexes 0 to 3 read in buildHistoryItems, so reorder
	 * both together.
	 */
	private static final String[] COLUMNS = { DBHelper.BARCODE_COL, DBHelper.PRODUCTNAME_COL,
			DBHelper.CODEFORMAT_COL, DBHelper.SCANTIME_COL };
	private final Context context;

	public HistoryManager(Context context) {
		this.context = context;
	}

	public void addHistoryItem(HistoryItem item) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.BARCODE_COL, item.getBarcode());
		values.put(DBHelper.PRODUCTNAME_COL, item.getProductName());
		values.put(DBHelper.CODEFORMAT_COL, item.getCodeFormat());
		values.put(DBHelper.SCANTIME_COL, item.getScanTime());
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		try {
			db.insert(DBHelper.TABLE_NAME, null, values);
		} finally {
			db.close();
		}
	}

	/**
	 * 最新的记录在前
	 */
	public List<HistoryItem> buildHistoryItems() {
		List<HistoryItem> items = new ArrayList<HistoryItem>();
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(DBHelper.TABLE_NAME, COLUMNS, null, null, null, null,
					DBHelper.SCANTIME_COL + " DESC, " + DBHelper.ID_COL + " DESC");
			while (cursor.moveToNext()) {
				items.add(new HistoryItem(cursor.getString(0), cursor.getString(1),
						cursor.getString(2), cursor.getLong(3)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return items;
	}

	public void clearHistory() {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		try {
			// A null where clause deletes every row in the table.
			db.delete(DBHelper.TABLE_NAME, null, null);
		} finally {
			db.close();
		}
	}
}
