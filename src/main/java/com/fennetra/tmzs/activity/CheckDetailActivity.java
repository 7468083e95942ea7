/*
 * Lists the check values of one inspection report. The report ID, product code and batch come in
 * the launching intent, and a MyThread worker sends all three to the check value service. The
 * handler then shows the returned rows through CheckDetailAdapter, while "check_model_name" from
 * the intent only sets the title. The worker fills checkDetailEntry before posting OK; onPause and
 * onStop raise its stop flag so a late reply is dropped, and onResume then fetches again. Back, by
 * button or key, removes the screen from SysApplication and finishes it.
 */
package com.fennetra.tmzs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.CheckDetailEntry;
import com.fennetra.tmzs.adapter.CheckDetailAdapter;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.util.CustomerHttpClient;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.NetWorkUtil;
import com.fennetra.tmzs.util.SysApplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class CheckDetailActivity extends PublicActivity {

	private ListView cd_list;
	private Button cd_btn_back;
	private TextView cd_title;

	/**
	 * Keeps the three query values from the intent and, after a 200 reply, the parsed rows that
	 * the adapter shows.
	 */
	private CheckDetailEntry checkDetailEntry;

	public MyThread myThread = null;
	/**
	 * With isFirstToast, the no-network toast appears on the first try and later only if over
	 * Constant.LENGTH milliseconds have passed since the last one.
	 */
	private long currentToast = System.currentTimeMillis();
	private boolean isFirstToast = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkdetail);
		super.initUtil(CheckDetailActivity.this, this);
		init();
		threadStart();
	}

	private void init() {
		cd_list = (ListView) findViewById(R.id.cd_list_);
		cd_title = (TextView) findViewById(R.id.cf_title_);
		cd_btn_back = (Button) findViewById(R.id.cd_btn_back_);

		checkDetailEntry = new CheckDetailEntry();

		// The extras must hold "productCode", "check_report_guid", "batch" and "check_model_name".
		Bundle bundle = getIntent().getExtras();
		checkDetailEntry.setProductCode(bundle.getString("productCode"));
		checkDetailEntry.setCheck_report_guid(bundle
				.getString("check_report_guid"));
		checkDetailEntry.setBatch(bundle.getString("batch"));
		cd_title.setText(bundle.getString("check_model_name"));

		cd_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SysApplication.getSysAppInstance().removeActivity();
				finish();
			}
		});

		cd_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});

	}

	private void threadStart() {
		if (NetWorkUtil.checkNet(this)) {
			// The handler closes this loading dialog in each of its OK, ERROR and STOP cases.
			showDialog(Constant.LOADINGDIALOG);
			myThread = new MyThread();
			myThread.start();
		} else {
			if (System.currentTimeMillis() - currentToast > Constant.LENGTH || isFirstToast) {
				// 判断网络有问题的Toast
				Toast.makeText(CheckDetailActivity.this, R.string.net_work,
						Toast.LENGTH_SHORT).show();
				currentToast = System.currentTimeMillis();
				isFirstToast = false;
			}
		}
	}

	/**
	 * Runs on the worker and sends the three entry values as query parameters. The map holds
	 * "result" with the body or, on a RuntimeException from the client, "httpState" with its
	 * message.
	 */
	public Map<String, String> getJsonData() {
		Map<String, String> jsonMap = new HashMap<String, String>();

		BasicNameValuePair checkReportGuidPar = new BasicNameValuePair(
				"check_report_guid", checkDetailEntry.getCheck_report_guid());
		BasicNameValuePair productCodePar = new BasicNameValuePair(
				"productCode", checkDetailEntry.getProductCode());
		BasicNameValuePair batchPar = new BasicNameValuePair("batch",
				checkDetailEntry.getBatch());
		String jsonStr = null;
		try {
			jsonStr = CustomerHttpClient.get(
					"http://webapi.chinatrace.org/api/checkValue", checkReportGuidPar,
					productCodePar, batchPar);
			jsonMap.put("result", jsonStr);
		} catch (RuntimeException e) {
			String httpState = e.getMessage();
			jsonMap.put("httpState", httpState);
		}
		return jsonMap;

	}

	public void initListView(CheckDetailEntry entry) {
		CheckDetailAdapter adapter = new CheckDetailAdapter(
				CheckDetailActivity.this, entry);
		cd_list.setAdapter(adapter);
	}

	/**
	 * stop is volatile since the main thread sets it while this thread reads it, once, after the
	 * request; a set flag drops the reply, and STOP then only closes the dialog.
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

							// 500 and 501 both become a toast, "invalid" being swapped for a fixed
							// message; a reply without "c" or "d", or with another "c", toasts it too.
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
									LinkedList<Map<String, String>> linkedList = new LinkedList<Map<String, String>>();
									// d is read as a JSON array with one list row per element;
									// this happens on the worker so the handler finds the list
									// ready.
									linkedList = JsonUtil.parseJsonDataArray(d);

									checkDetailEntry.setLinkedList(linkedList);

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
	 * Created with the activity on the main thread, so handleMessage runs there and may update the
	 * list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.OK:
				dialogIsShowing(Constant.LOADINGDIALOG);
				initListView(checkDetailEntry);
				break;
			case Constant.ERROR:
				dialogIsShowing(Constant.LOADINGDIALOG);
				Toast.makeText(CheckDetailActivity.this, msg.obj.toString(),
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
	 * Only a thread still alive is flagged, so a finished one keeps stop false and onResume leaves
	 * it alone.
	 */
	public void stopThread() {
		if (myThread != null && myThread.isAlive()) {
			myThread.stop = true;
		}
	}

	/**
	 * Back is consumed on key down so the default handling does not finish the screen; onKeyUp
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
