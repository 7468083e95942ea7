/*
 * Shows one record picked from the list screen, found by the "honestGuid" extra. init stores the
 * guid in a shared HonestDetailEntry and binds the views, and threadStart opens the loading dialog
 * and starts MyThread. The thread sends the guid, keeps the raw "d" text of a "200" reply in the
 * entry and posts OK. handler then calls initView on the UI thread, which parses that text into
 * six fields. A stop flag raised in onPause or onStop drops a reply still in flight, and onResume
 * then fetches again.
 */
package com.fennetra.tmzs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.HonestDetailEntry;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.util.CustomerHttpClient;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.NetWorkUtil;
import com.fennetra.tmzs.util.SysApplication;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class HonestDetailActivity extends PublicActivity {

	/**
	 * This carries the guid to getJsonData and the raw "d" text from the worker thread to
	 * initView.
	 */
	private HonestDetailEntry honestDetailEntry;

	private TextView hd_company_name;
	private TextView hd_product_name;
	private TextView hd_product_batch;
	private TextView hd_info;
	private TextView hd_dep;
	private TextView hd_result;
	private Button	hd_btn_back;

	/**
	 * This is the last fetch thread started, or null while no network has allowed a fetch.
	 * onResume uses its stop flag to decide on a refetch.
	 */
	public MyThread myThread = null;

	/**
	 * This is the time of the last no-network toast. With isFirstToast it keeps that toast to at
	 * most one per Constant.LENGTH milliseconds.
	 */
	private long currentToast = System.currentTimeMillis();
	private boolean isFirstToast = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initUtil(this, this);
		setContentView(R.layout.honestdetail);
		init();
		// The fetch needs the guid that init stores, so init must run first.
		threadStart();
	}
	
	private void init(){
		honestDetailEntry = new HonestDetailEntry();

		// The launching intent must carry extras. HonestActivity puts a row's "ID" under
		// "honestGuid".
		Bundle bundle = this.getIntent().getExtras();
		honestDetailEntry.setHonestGuid(bundle.getString("honestGuid"));
		
		hd_company_name = (TextView) findViewById(R.id.hd_company_name_);
		hd_product_name = (TextView) findViewById(R.id.hd_product_name_);
		hd_product_batch = (TextView) findViewById(R.id.hd_product_batch_);
		hd_info = (TextView) findViewById(R.id.hd_info_);
		hd_dep = (TextView) findViewById(R.id.hd_dep_);
		hd_result = (TextView) findViewById(R.id.hd_result_);
		hd_btn_back = (Button) findViewById(R.id.hd_btn_back_);
		
		// This does the same as releasing the back key in onKeyUp.
		hd_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysApplication.getSysAppInstance().removeActivity();
				HonestDetailActivity.this.finish();
			}
		});
	}
	
	private void threadStart() {
		// With no network there is no dialog and no thread. If myThread is still null, onResume
		// has nothing to retry.
		if (NetWorkUtil.checkNet(this)) {
			showDialog(Constant.LOADINGDIALOG);
			myThread = new MyThread();
			myThread.start();
		} else {
			// The first offline call shows the toast, and later ones only if more than
			// Constant.LENGTH milliseconds have passed since the last shown toast.
			if (System.currentTimeMillis() - currentToast > Constant.LENGTH|| isFirstToast) {
				Toast.makeText(this, R.string.net_work, Toast.LENGTH_SHORT)
						.show();
				currentToast = System.currentTimeMillis();
				isFirstToast = false;
			}
		}
	}

	/**
	 * This blocks on the HTTP GET and runs on MyThread only. The result map holds "result" on
	 * success or "httpState" with a RuntimeException's message, not both.
	 */
	public Map<String, String> getJsonData() {
		final Map<String, String> map = new HashMap<String, String>();
		final String host = "http://api.codelookup.example/api/honestDetail";
		BasicNameValuePair honestGuid = new BasicNameValuePair("honestGuid",
				honestDetailEntry.getHonestGuid());
		try {
			String result = CustomerHttpClient.get(host, honestGuid);
			map.put("result", result);
		} catch (RuntimeException e) {
			String httpState = e.getMessage();
			map.put("httpState", httpState);
		}
		return map;
	}

	/**
	 * The "d" text is parsed here on the UI thread, not in the worker. Each of the six views takes
	 * the value under its HONEST_ key, so a key missing from the reply gives that view a null
	 * value.
	 */
	public void initView() {
		Map<String, String> map = JsonUtil.parseJsonData(honestDetailEntry.getData());
		hd_company_name.setText(map.get("HONEST_COMPANY_NAME"));
		hd_product_name.setText(map.get("HONEST_PRODUCT_NAME"));
		hd_product_batch.setText(map.get("HONEST_PRODUCT_BATCH"));
		hd_info.setText(map.get("HONEST_INFO"));
		hd_result.setText(map.get("HONEST_RESULT"));
		hd_dep.setText(map.get("HONEST_DEP"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onPause and onStop both call this. A second call only sets the flag again.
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
	 * Only a live thread is flagged. If the thread has already ended, stop stays false and
	 * onResume does not fetch again. A flagged thread still finishes its request and then posts
	 * STOP instead of the result.
	 */
	public void stopThread() {
		if (myThread != null && myThread.isAlive()) {
			myThread.stop = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back press is consumed here so the screen closes only on release, in onKeyUp.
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
			// This handler belongs to the UI thread that created the activity, so initView and the
			// toast run where the views may be changed.
			switch (msg.what) {
			case Constant.OK:
				dialogIsShowing(Constant.LOADINGDIALOG);
				initView();
				break;
			case Constant.STOP:
				dialogIsShowing(Constant.LOADINGDIALOG);
				break;
			case Constant.ERROR:
				error = msg.obj.toString();
				dialogIsShowing(Constant.LOADINGDIALOG);
				Toast.makeText(HonestDetailActivity.this, error,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	class MyThread extends Thread {
		/**
		 * This is written by stopThread on the UI thread and read by run; volatile makes the write
		 * visible across threads.
		 */
		volatile boolean stop = false;

		@Override
		public void run() {
			Looper.prepare();
			final Map<String, String> httpMap = getJsonData();
			// The flag is checked once, after the blocking request, so a pause during the request
			// turns its reply into STOP.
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
						// An empty parse result gives no status, so it is treated as a failed
						// read.
						if (!mapJson.isEmpty()) {
							String c = mapJson.get("c");
							String d = mapJson.get("d");
							// "500" with "invalid" shows generic text, other "500" values and
							// "501" show "d", and "200" needs a non-null "d". A reply without "d"
							// or with another status shows the generic text.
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
								// The raw "d" text is stored unparsed before OK is posted, because
								// initView reads and parses it from honestDetailEntry.
								honestDetailEntry.setData(d);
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
