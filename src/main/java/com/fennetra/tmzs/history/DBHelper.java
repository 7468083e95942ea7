/*
 * SQLite helper for the scan-history database. It creates one table holding barcode, product name,
 * code format and scan time, and on a version change rebuilds that table by copying its rows
 * through a temporary table. The non-private table and column names are package-visible, so code
 * in the same package can build queries with the same spellings.
 */
package com.fennetra.tmzs.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DBHelper extends SQLiteOpenHelper{
	private static final int DB_VERSION = 2;
	private static final String DB_NAME = "rctd_tmzs_history.db";
	static final String TABLE_NAME = "tmzs_history";
	/**
	 * Temporary name used only inside onUpgrade; it differs from TABLE_NAME only by the trailing
	 * underscore.
	 */
	static final String TABLE_NAME_CACHE = "tmzs_history_";
	static final String ID_COL = "id";
	static final String BARCODE_COL = "barcode";
	static final String PRODUCTNAME_COL = "productName";
	static final String CODEFORMAT_COL = "codeFormat";
	static final String SCANTIME_COL = "scanTime";
	
	public DBHelper(Context context){
		super(context,DB_NAME,null,DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Schema must stay identical to the CREATE TABLE in onUpgrade. An INTEGER PRIMARY KEY
		// column aliases the SQLite rowid, so id is assigned automatically when an insert omits
		// it.
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + ID_COL + " INTEGER PRIMARY KEY, " 
				+ BARCODE_COL + " TEXT, " + PRODUCTNAME_COL + " TEXT, " + CODEFORMAT_COL + " TEXT, "
				+ SCANTIME_COL + " INTEGER );";
		db.execSQL(sql);
	}
	
	/**
	 * Runs for any upgrade in four steps: rename, recreate, copy, drop. The copy sets codeFormat
	 * to an empty string for every old row and fills columns by position, so the old table must
	 * already have id, barcode, productName and scanTime.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("oldVersion==="+oldVersion);
		System.out.println("newVersion==="+newVersion);
		
		//将原始表改成临时备份表
		db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO "
				+ TABLE_NAME_CACHE);
		//创建最新版本记录表
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + ID_COL + " INTEGER PRIMARY KEY, " 
				+ BARCODE_COL + " TEXT, " + PRODUCTNAME_COL + " TEXT, " + CODEFORMAT_COL + " TEXT, "
				+ SCANTIME_COL + " INTEGER );";
		db.execSQL(sql);
		//将临时备份表数据存入到最新版本记录表当中
		db.execSQL("INSERT INTO " + TABLE_NAME + " SELECT " + ID_COL + ", "
				+ BARCODE_COL + ", " + PRODUCTNAME_COL + ", " + "'', " + SCANTIME_COL
				+ " FROM " + TABLE_NAME_CACHE);
		//删除临时备份表
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CACHE);
	}
}
