/*
 * Shows the details of one flow record for a product batch. init copies the product code, batch,
 * flow id and flow state from the launching intent into a shared FlowDetailEntry. threadStart
 * opens a loading dialog and starts MyThread, which calls getJsonData, reads the reply's "c"
 * status and "d" payload, stores any rows in the entry and posts a message to handler. handler
 * runs on the UI thread and fills seven text views through initListView. onPause and onStop raise
 * the thread's stop flag, and onResume starts a new fetch if that flag was raised.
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
import com.fennetra.tmzs.activity.bean.FlowDetailEntry;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.util.CustomerHttpClient;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.NetWorkUtil;
import com.fennetra.tmzs.util.SysApplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class FlowDetailActivity extends PublicActivity {

	private TextView cd_title;
	private Button cd_btn_back;

	private TextView send_name;
	private TextView receive_name;
	private TextView send_area_name;
	private TextView receive_area_name;
	private TextView amount;
	private TextView unit;
	private TextView date;

	/**
	 * init fills this from the intent and getJsonData reads it on the worker thread. The worker
	 * also stores the parsed rows in it before posting OK, and initListView reads them on the UI
	 * thread.
	 */
	private FlowDetailEntry flowDetailEntry;

	/**
	 * This is the last fetch thread started. It stays null if threadStart has only run without a
	 * network, and onResume reads its stop flag to decide whether to fetch again.
	 */
	public MyThread myThread = null;
	
	/**
	 * This holds when the last no-network toast was shown. Together with isFirstToast it keeps
	 * that toast to at most one per Constant.LENGTH milliseconds.
	 */
	private long currentToast = System.currentTimeMillis();
	private boolean isFirstToast = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flowdetail);
		super.initUtil(this, this);
		init();
		// The fetch starts only after init, because getJsonData reads the four request values that
		// init copies into flowDetailEntry.
		threadStart();
	}

	private void init() {
		cd_title = (TextView) findViewById(R.id.cf_title_);
		cd_btn_back = (Button) findViewById(R.id.cd_btn_back_);

		send_name = (TextView) findViewById(R.id.flow_sendName);
		receive_name = (TextView) findViewById(R.id.flow_receviceName);
		send_area_name = (TextView) findViewById(R.id.flow_sendAreaName);
		receive_area_name = (TextView) findViewById(R.id.flow_receiveAreaName);
		amount = (TextView) findViewById(R.id.flow_amount);
		unit = (TextView) findViewById(R.id.flow_unit);
		date = (TextView) findViewById(R.id.flow_saleDate);

		flowDetailEntry = new FlowDetailEntry();

		// The launching intent must carry extras with these keys. "flow_date" is used only for the
		// title and is not sent to the server.
		Bundle bundle = this.getIntent().getExtras();
		flowDetailEntry.setProductCode(bundle.getString("productCode"));
		flowDetailEntry.setBatch(bundle.getString("batch"));
		flowDetailEntry.setFlowId(bundle.getString("flow_id"));
		flowDetailEntry.setFlowState(bundle.getString("flow_state"));

		cd_title.setText(bundle.getString("flow_date"));

		cd_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This does the same as releasing the back key in onKeyUp.
				SysApplication.getSysAppInstance().removeActivity();
				FlowDetailActivity.this.finish();
			}
		});

	}

	private void threadStart() {
		// Without a network, no dialog is opened and no thread is made, so handler gets no message
		// from this call.
		if (NetWorkUtil.checkNet(this)) {
			showDialog(Constant.LOADINGDIALOG);
			myThread = new MyThread();
			myThread.start();
		} else {
			// The first call with no network shows the toast. After that, a call less than
			// Constant.LENGTH milliseconds after the last shown toast stays silent, so repeated
			// resumes do not stack toasts.
			if (System.currentTimeMillis() - currentToast > Constant.LENGTH|| isFirstToast) {
				Toast.makeText(this, R.string.net_work, Toast.LENGTH_SHORT)
						.show();
				currentToast = System.currentTimeMillis();
				isFirstToast = false;
			}
		}

	}

	/**
	 * This runs on the worker thread and blocks for the HTTP GET. On success the body goes under
	 * "result". If the client throws a RuntimeException, its message goes under "httpState"
	 * instead, so the map holds exactly one of the two keys.
	 */
	public Map<String, String> getJsonData() {
		final Map<String, String> map = new HashMap<String, String>();
		final String host = "http://api.codelookup.example/api/flowValue";
		BasicNameValuePair flow_state = new BasicNameValuePair("flow_state",
				flowDetailEntry.getFlowState());
		BasicNameValuePair flow_id = new BasicNameValuePair("flow_id",
				flowDetailEntry.getFlowId());
		BasicNameValuePair productCode = new BasicNameValuePair("productCode",
				flowDetailEntry.getProductCode());
		BasicNameValuePair batch = new BasicNameValuePair("batch",
				flowDetailEntry.getBatch());
		try {
			String result = CustomerHttpClient.get(host, flow_state,
					flow_id, productCode, batch);
			map.put("result", result);
		} catch (RuntimeException e) {
			String httpState = e.getMessage();
			map.put("httpState", httpState);
		}
		return map;
	}

	/**
	 * handler's OK case calls this on the UI thread. Each pass writes the same seven views, so
	 * with three rows the views end up holding the third row's values. A null or empty list leaves
	 * the views unchanged.
	 */
	public void initListView(final FlowDetailEntry flowDetailEntry) {
		LinkedList<Map<String, String>> link = flowDetailEntry.getLinkedList();
		Map<String, String> map = new HashMap<String, String>();
		if (link != null && link.size() > 0) {
			for (int i = 0; i < link.size(); i++) {
				map = link.get(i);
				send_name.setText(map.get("send_name"));
				send_area_name.setText(map.get("send_area_name"));
				receive_name.setText(map.get("receive_name"));
				receive_area_name.setText(map.get("receive_area_name"));
				amount.setText(map.get("amount"));
				unit.setText(map.get("unit"));
				date.setText(map.get("date"));
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This runs in both onPause and onStop. A second call only sets a flag that is already
		// true.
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
	 * This only raises the flag of a thread that is still running. If the thread has already
	 * finished, stop stays false and onResume will not fetch again. The worker reads the flag
	 * once, after its request returns, so the request is not cut short; its result is dropped and
	 * STOP is posted instead.
	 */
	public void stopThread() {
		if (myThread != null && myThread.isAlive()) {
			myThread.stop = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key on press keeps the default back handling from running, and
		// onKeyUp closes the activity when the key is released.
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

	/**
	 * Message codes: 200 means data is ready, 300 means the thread was stopped, and 500 means an
	 * error with its text in obj. Each case calls dialogIsShowing(Constant.LOADINGDIALOG) to close the dialog opened
	 * by showDialog(Constant.LOADINGDIALOG).
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String error = "";
			// The handler is built while the activity is constructed on the UI thread, so these
			// cases run there and may touch the views. The worker thread only posts messages to
			// it.
			switch (msg.what) {
			case Constant.OK:
				dialogIsShowing(Constant.LOADINGDIALOG);
				initListView(flowDetailEntry);
				break;
			case Constant.STOP:
				dialogIsShowing(Constant.LOADINGDIALOG);
				break;
			case Constant.ERROR:
				// obj is the client's exception message, Constant.EXCEPTION or the server's "d"
				// text.
				error = msg.obj.toString();
				dialogIsShowing(Constant.LOADINGDIALOG);
				Toast.makeText(FlowDetailActivity.this, error,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	class MyThread extends Thread {

		/**
		 * stopThread writes this on the UI thread while run reads it here; volatile makes that
		 * write visible to this thread.
		 */
		volatile boolean stop = false;

		@Override
		public void run() {
			Looper.prepare();
			final Map<String, String> httpMap = getJsonData();
			// The flag is checked only after the blocking request. A pause during the request
			// turns any reply into a single STOP message, which only clears the dialog.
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
						// If parsing gives an empty map, neither "c" nor "d" can be read, so the
						// reply counts as a failed read.
						if (!mapJson.isEmpty()) {
							String c = mapJson.get("c");
							String d = mapJson.get("d");
							// "c" is the server status. For "500", a "d" of "invalid" becomes
							// generic text. For "501", "d" is shown as is. For "200", "d" is
							// parsed as an array. A reply without "d" or with another status
							// shows the generic text too.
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
								// The rows are stored in flowDetailEntry before OK is posted,
								// because the handler reads them from there and not from the
								// message.
								LinkedList<Map<String, String>> linkedList = JsonUtil.parseJsonDataArray(d);
								flowDetailEntry.setLinkedList(linkedList);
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
