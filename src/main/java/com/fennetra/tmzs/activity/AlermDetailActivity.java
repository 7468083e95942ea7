/*
 * Shows one alert in detail. The alert ID arrives in the launching intent as "alermGuid", and a
 * MyThread worker fetches that alert from the alert detail service. The worker keeps the reply's
 * "d" string in alermDetailEntry and posts OK, and only then does initView parse it on the main
 * thread and copy its fields into the text views. onPause and onStop raise the worker's stop flag
 * so a late reply is dropped, and onResume then asks again; back, by button or key, removes the
 * screen from SysApplication and finishes it.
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
import com.fennetra.tmzs.activity.bean.AlermDetailEntry;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.util.CustomerHttpClient;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.NetWorkUtil;
import com.fennetra.tmzs.util.SysApplication;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class AlermDetailActivity extends PublicActivity {

	/**
	 * Holds the alert ID from the intent and, after a 200 reply, the raw JSON text of the alert
	 * that initView reads.
	 */
	private AlermDetailEntry alermDetailEntry;
	// UI布局
	private Button ad_btn_back;
	private TextView ad_title_alerm;
	private TextView ad_date;
	private TextView ad_product_name;
	private TextView ad_product_batch;
	private TextView ad_info;
	private TextView ad_dep;
	private TextView ad_layer;
	private TextView ad_product_barcode;

	// 线程
	public MyThread myThread = null;
	/**
	 * With isFirstToast, the no-network toast shows on the first try and afterwards only when more
	 * than Constant.LENGTH milliseconds have passed since the last one.
	 */
	private long currentToast = System.currentTimeMillis();
	private boolean isFirstToast = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initUtil(AlermDetailActivity.this, this);
		setContentView(R.layout.alermdetail);
		init();
		threadStart();
	}

	private void init() {

		alermDetailEntry = new AlermDetailEntry();
		// The extras must carry "alermGuid"; it is sent as the only query parameter.
		Bundle bundle = getIntent().getExtras();
		alermDetailEntry.setAlermGuid(bundle.getString("alermGuid"));

		ad_title_alerm = (TextView) findViewById(R.id.ad_title_alerm_);
		ad_date = (TextView) findViewById(R.id.ad_date_);
		ad_product_name = (TextView) findViewById(R.id.ad_product_name_);
		ad_product_batch = (TextView) findViewById(R.id.ad_product_batch_);
		ad_info = (TextView) findViewById(R.id.ad_info_);
		ad_dep = (TextView) findViewById(R.id.ad_dep_);
		ad_layer = (TextView) findViewById(R.id.ad_layer_);
		ad_product_barcode = (TextView) findViewById(R.id.ad_product_barcode_);
		ad_btn_back = (Button) findViewById(R.id.ad_btn_back_);

		ad_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SysApplication.getSysAppInstance().removeActivity();
				finish();
			}
		});

	}

	private void threadStart() {
		if (NetWorkUtil.checkNet(this)) {
			// Each handler case closes this loading dialog again.
			showDialog(Constant.LOADINGDIALOG);
			myThread = new MyThread();
			myThread.start();
		} else {
			if (System.currentTimeMillis() - currentToast > Constant.LENGTH || isFirstToast) {
				// 判断网络有问题的Toast
				Toast.makeText(AlermDetailActivity.this, R.string.net_work,
						Toast.LENGTH_SHORT).show();
				currentToast = System.currentTimeMillis();
				isFirstToast = false;
			}
		}

	}

	/**
	 * Runs on the worker. The map holds "result" with the reply body or, on a RuntimeException
	 * from the client, "httpState" with the exception message shown in the error toast.
	 */
	public Map<String, String> getJsonData() {
		Map<String, String> jsonMap = new HashMap<String, String>();
		BasicNameValuePair Param = new BasicNameValuePair("alermGuid",
				alermDetailEntry.getAlermGuid());
		String jsonStr = null;
		try {
			jsonStr = CustomerHttpClient.get(
					"http://webapi.chinatrace.org/api/alermDetail", Param);
			jsonMap.put("result", jsonStr);
		} catch (RuntimeException e) {
			String httpState = e.getMessage();
			jsonMap.put("httpState", httpState);
		}
		return jsonMap;

	}

	/**
	 * Runs on the main thread after OK; it parses the stored "d" string as one JSON object and
	 * fills each view from its upper-case key.
	 */
	public void initView() {

		Map<String, String> map = JsonUtil.parseJsonData(alermDetailEntry.getData());
		String title = map.get("ALERM_TITLE");
		ad_product_barcode.setText(map.get("PRODUCT_CODE"));
		ad_product_name.setText(map.get("PRODUCT_NAME"));
		ad_product_batch.setText(map.get("ALERM_PRODUCT_BATCH"));
		String info = map.get("ALERM_INFO");
		ad_info.setText(info);
		ad_layer.setText(map.get("ALERM_LAYER"));
		ad_dep.setText(map.get("ALERM_DEP"));
		ad_title_alerm.setText(title);
		ad_title_alerm.setText(title);
		ad_date.setText(map.get("ALERM_DATE"));

	}

	/**
	 * The volatile stop flag is written by the main thread and read here once, after the request
	 * returns; if it is set, the reply is dropped and STOP only closes the dialog.
	 */
	class MyThread extends Thread {
		volatile boolean stop = false;

		public void run() {
			Looper.prepare();
			Map<String, String> jsonMap = getJsonData();
			if (!stop) {
				if (jsonMap.containsKey("httpState")) {
					Message msg = new Message();
					msg.what = Constant.ERROR;
					msg.obj = jsonMap.get("httpState");
					handler.sendMessage(msg);
				} else {

					String json_str = jsonMap.get("result");

					if (json_str != null) {
						Map<String, String> dataMap = JsonUtil.parseJsonData(json_str);
						if (!dataMap.isEmpty()) {
							String c = dataMap.get("c");
							String d = dataMap.get("d");

							// 500 and 501 both toast, with "invalid" replaced by a fixed message; a
							// reply without "c" or "d", or with another "c", toasts that message too.
							if ("500".equals(c) && d != null) {
								Message msg = new Message();
								msg.what = Constant.ERROR;
								if (d.equals("invalid")) {
									msg.obj = Constant.EXCEPTION;
								} else {
									msg.obj = d;
								}
								handler.sendMessage(msg);
							} else if ("501".equals(c) && d != null) {
								Message msg = new Message();
								msg.what = Constant.ERROR;
								msg.obj = d;
								handler.sendMessage(msg);
							} else if ("200".equals(c)) {
								if (d != null) {
									// Only the raw string is stored here; parsing waits for
									// initView on the main thread.
									alermDetailEntry.setData(d);

									Message msg = new Message();
									msg.what = Constant.OK;
									handler.sendMessage(msg);
								} else {
									readFailed(handler);
								}
							} else {
								readFailed(handler);
							}
						} else {
							readFailed(handler);
						}
					}
				}
			} else {
				Message msg = new Message();
				msg.what = Constant.STOP;
				handler.sendMessage(msg);
			}
			// Nothing is posted to this thread's looper, so it quits and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Created with the activity on the main thread, so its messages are handled where views may be
	 * changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.OK:
				dialogIsShowing(Constant.LOADINGDIALOG);
				initView();
				break;
			case Constant.ERROR:
				dialogIsShowing(Constant.LOADINGDIALOG);
				Toast.makeText(AlermDetailActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case Constant.STOP:
				dialogIsShowing(Constant.LOADINGDIALOG);
				break;
			}
		};
	};

	@Override
	protected void onStop() {
		super.onStop();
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
	 * A thread that already ended is not flagged, so its stop stays false and onResume does not
	 * fetch again.
	 */
	public void stopThread() {
		if (myThread != null && myThread.isAlive()) {
			myThread.stop = true;
		}
	}

	/**
	 * Back is swallowed on key down so the default handling does not finish the screen; onKeyUp
	 * closes it and removes it from SysApplication.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			SysApplication.getSysAppInstance().removeActivity();
			finish();
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}
}
