/*
 * Lists the records for a product code and opens one in detail. init takes the code from the
 * launching intent, keeps at most its first 14 characters, and stores it in a shared HonestEntry.
 * MyThread sends the code, stores the rows from a "200" reply in the entry, and posts to handler,
 * which binds them to the list through HonestAdapter. Tapping a row opens HonestDetailActivity
 * with that row's "ID". A stop flag raised on pause or stop drops an in-flight reply, and onResume
 * then fetches again.
 */
package com.fennetra.tmzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.HonestEntry;
import com.fennetra.tmzs.adapter.HonestAdapter;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.util.CustomerHttpClient;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.NetWorkUtil;
import com.fennetra.tmzs.util.SysApplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class HonestActivity extends PublicActivity {

	private Button honest_btn_back;

	private ListView honest_list;

	/**
	 * This holds the product code sent by getJsonData and the rows from the last successful reply.
	 * The adapter and the item click listener both read those rows.
	 */
	private HonestEntry honestEntry;

	/**
	 * This is the last fetch thread started, or null if no thread was ever made. onResume reads
	 * its stop flag to decide whether to fetch again.
	 */
	public MyThread myThread = null;

	/**
	 * This holds when the last no-network toast was shown. With isFirstToast, the toast appears at
	 * most once per Constant.LENGTH milliseconds after the first.
	 */
	private long currentToast = System.currentTimeMillis();
	private boolean isFirstToast = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.honest);
		super.initUtil(this, this);
		init();
		// The fetch must follow init, because getJsonData sends the product code that init stores.
		threadStart();
	}

	private void init() {
		honest_list = (ListView) findViewById(R.id.honest_list_);
		honest_btn_back = (Button) findViewById(R.id.honest_btn_back_);

		honestEntry = new HonestEntry();

		Bundle bundle = this.getIntent().getExtras();

		// The extras must hold a non-null "productCode". A 20-character code keeps characters 0 to
		// 13, while a 10-character code is sent unchanged.
		if (bundle.getString("productCode").length() >= 14) {
			honestEntry.setProductCode(bundle.getString("productCode")
					.substring(0, 14));
		} else {
			honestEntry.setProductCode(bundle.getString("productCode"));
		}

		honest_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysApplication.getSysAppInstance().removeActivity();
				HonestActivity.this.finish();
			}
		});

		// Rows only appear after handler's OK case has set an adapter, so by then getLinkedList()
		// holds the rows that HonestAdapter was built from.
		honest_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				LinkedList<Map<String, String>> map1 = honestEntry.getLinkedList();
				// arg2 is the tapped position and is used directly as an index into the stored
				// list, so the list order must match the adapter's row order.
				Map<String, String> map = map1.get(arg2);
				Intent intent = new Intent(HonestActivity.this,
						HonestDetailActivity.class);
				Bundle bundle = new Bundle();
				// HonestDetailActivity reads this extra in its init and sends it as "honestGuid".
				bundle.putString("honestGuid", map.get("ID"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	private void threadStart() {
		// With no network, neither the dialog nor a new thread is made.
		if (NetWorkUtil.checkNet(this)) {
			showDialog(Constant.LOADINGDIALOG);
			myThread = new MyThread();
			myThread.start();
		} else {
			// The first call with no network shows the toast. Later calls within Constant.LENGTH
			// milliseconds of the last shown toast show nothing.
			if (System.currentTimeMillis() - currentToast > Constant.LENGTH|| isFirstToast) {
				Toast.makeText(this, R.string.net_work, Toast.LENGTH_SHORT)
						.show();
				currentToast = System.currentTimeMillis();
				isFirstToast = false;
			}
		}

	}

	/**
	 * This blocks on the HTTP GET, so only MyThread calls it. The map gets "result" on success or
	 * "httpState" with the exception message on a RuntimeException, never both.
	 */
	public Map<String, String> getJsonData() {
		final Map<String, String> map = new HashMap<String, String>();
		final String host = "http://api.codelookup.example/api/honest";
		BasicNameValuePair productCode = new BasicNameValuePair("productCode",
				honestEntry.getProductCode());
		try {
			String result = CustomerHttpClient.get(host, productCode);
			map.put("result", result);
		} catch (RuntimeException e) {
			String httpState = e.getMessage();
			map.put("httpState", httpState);
		}
		return map;
	}

	/**
	 * Each OK message builds a new adapter from the shared entry and replaces the old one, so a
	 * refetch after resume shows only the latest rows.
	 */
	public void initListView(final HonestEntry honestEntry) {
		HonestAdapter honestAdapter = new HonestAdapter(HonestActivity.this,
				honestEntry);
		honest_list.setAdapter(honestAdapter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Both onPause and onStop call this. Calling it twice only sets the flag again.
		stopThread();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopThread();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A reply that a pause or stop dropped is asked for again.
		if (myThread != null && myThread.stop) {
			threadStart();
		}
	}

	/**
	 * Only a live thread is flagged. A finished thread keeps stop false, so onResume will not
	 * refetch after a fetch that completed. The flag is read after the request returns, so a fetch
	 * that is in flight runs to the end and then posts STOP.
	 */
	public void stopThread() {
		if (myThread != null && myThread.isAlive()) {
			myThread.stop = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key press is consumed here and the screen closes on release in onKeyUp, so the
		// default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 捕获返回键
			SysApplication.getSysAppInstance().removeActivity();
			this.finish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String error = "";
			// The handler was created on the UI thread with the activity, so these cases may
			// update the list and show toasts.
			switch (msg.what) {
			case Constant.OK:
				dialogIsShowing(Constant.LOADINGDIALOG);
				initListView(honestEntry);
				break;
			case Constant.STOP:
				dialogIsShowing(Constant.LOADINGDIALOG);
				break;
			case Constant.ERROR:
				error = msg.obj.toString();
				dialogIsShowing(Constant.LOADINGDIALOG);
				Toast.makeText(HonestActivity.this, error,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	class MyThread extends Thread {

		/**
		 * stopThread sets this from the UI thread; volatile lets this thread see the change.
		 */
		volatile boolean stop = false;

		@Override
		public void run() {
			Looper.prepare();
			final Map<String, String> httpMap = getJsonData();
			// This is the only point where the flag is read, so it decides between reporting the
			// reply and posting STOP.
			if (!stop) {
				if (httpMap.containsKey("httpState")) {
					Message message_error = new Message();
					message_error.what = Constant.ERROR;
					message_error.obj = httpMap.get("httpState");
					handler.sendMessage(message_error);
				} else {
					String jsonData = httpMap.get("result");
					if (jsonData != null) {
						Map<String, String> mapJson = JsonUtil.parseJsonData(jsonData);
						// An empty parse result has no status to act on and is treated as a failed
						// read.
						if (!mapJson.isEmpty()) {
							String c = mapJson.get("c");
							String d = mapJson.get("d");
							// Status "500" with "d" equal to "invalid" shows generic text.
							// Otherwise "d" is the message. A reply without "d" or with another
							// status shows the generic text too.
							if ("500".equals(c) && d != null) {
								Message message_error = new Message();
								message_error.what = Constant.ERROR;
								if (d.equals("invalid")) {
									message_error.obj = Constant.EXCEPTION;
								} else {
									message_error.obj = d;
								}
								handler.sendMessage(message_error);
							} else if ("501".equals(c) && d != null) {
								Message message_error = new Message();
								message_error.what = Constant.ERROR;
								message_error.obj = d;
								handler.sendMessage(message_error);
							} else if ("200".equals(c) && d != null) {
								// The rows are stored in the shared entry before OK is posted,
								// because the handler and the adapter take them from honestEntry.
								LinkedList<Map<String, String>> linkedList = JsonUtil.parseJsonDataArray(d);
								honestEntry.setLinkedList(linkedList);
								Message message = new Message();
								message.what = Constant.OK;
								handler.sendMessage(message);
							} else {
								readFailed(handler);
							}
						} else {
							readFailed(handler);
						}
					}
				}
			} else {
				Message message_error = new Message();
				message_error.what = Constant.STOP;
				handler.sendMessage(message_error);
			}
			// Nothing is posted to this thread's looper, so it quits and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

}
