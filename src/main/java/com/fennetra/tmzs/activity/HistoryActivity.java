/*
 * Shows the stored scan and query history and reloads it from HistoryManager every time the screen
 * resumes. historyItems and the adapter share one List, so refresh empties and refills that list
 * in place instead of replacing it. Tapping a row opens the product screen as a child of the
 * enclosing TabGroupActivity. Clearing asks for confirmation first, and the back key asks whether
 * to leave the whole app.
 */
package com.fennetra.tmzs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.util.TabGroupActivity;
import com.fennetra.tmzs.adapter.HistoryAdapter;
import com.fennetra.tmzs.history.HistoryItem;
import com.fennetra.tmzs.history.HistoryManager;
import com.fennetra.tmzs.util.SysApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录界面：列出查询和扫描过的商品，点击重新打开商品信息界面
 */
public class HistoryActivity extends PublicActivity {

	/**
	 * This is the same instance handed to HistoryAdapter, so it must never be reassigned, or the
	 * adapter would keep showing the old list.
	 */
	private List<HistoryItem> historyItems = new ArrayList<HistoryItem>();
	private HistoryAdapter historyAdapter;
	private HistoryManager historyManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initUtil(this, this);
		setContentView(R.layout.history);
		historyManager = new HistoryManager(this);
		historyAdapter = new HistoryAdapter(historyItems, this);
		ListView history_list = (ListView) findViewById(R.id.history_list_);
		history_list.setAdapter(historyAdapter);
		history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// "history" reopens the product without recording a second row.
				Intent intent = new Intent(HistoryActivity.this, ProductInfoActivity.class);
				Bundle bundle = new Bundle();
				// position indexes historyItems directly because the adapter is backed by this
				// list.
				bundle.putString("productCode", historyItems.get(position).getBarcode());
				bundle.putString("batch", "");
				bundle.putString("scan", "history");
				// The screen is hosted inside a TabGroupActivity, so the cast on getParent throws
				// if this activity is started any other way.
				intent.putExtras(bundle);
				((TabGroupActivity) getParent()).startChildActivity("ProductInfoActivity",
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		((Button) findViewById(R.id.history_btn_back_)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HistoryActivity.this.finish();
			}
		});
		((Button) findViewById(R.id.history_clear_)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on getParent() because this activity's window is embedded in
				// the tab group.
				new AlertDialog.Builder(getParent()).setTitle(R.string.alert_info)
						.setMessage(R.string.alert_clear).setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// clearHistory deletes every row, and refresh then rereads the now
								// empty table so the list empties too.
								historyManager.clearHistory();
								refresh();
							}
						}).create().show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up rows added while another screen was in front.
		refresh();
	}

	/**
	 * Reads the database synchronously on the calling thread, which here is always the UI thread.
	 */
	private void refresh() {
		historyItems.clear();
		historyItems.addAll(historyManager.buildHistoryItems());
		historyAdapter.notifyDataSetChanged();
	}

	/**
	 * 点击返回按钮弹出退出程序的确认框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only BACK opens the exit dialog, but every key, BACK included, is still passed to
		// super.onKeyDown afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(getParent()).setTitle(R.string.alert_info)
					.setMessage(R.string.exit).setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SysApplication.getSysAppInstance().exit();
						}
					}).create().show();
		}
		return super.onKeyDown(keyCode, event);
	}
}
