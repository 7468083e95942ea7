/*
 * Shows the alerts for one product. The product code arrives in the launching intent, and a
 * MyThread worker asks the alert service for that code. The handler on the main thread fills the
 * list once parseData has grouped the rows under date headers for AlermAdapter, and a tap opens
 * AlermDetailActivity for that row's ID. The worker and the UI share alermEntry and the thread's
 * stop flag: onPause and onStop raise the flag, and onResume then fetches again.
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
import com.fennetra.tmzs.activity.bean.AlermEntry;
import com.fennetra.tmzs.adapter.AlermAdapter;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.util.CustomerHttpClient;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.NetWorkUtil;
import com.fennetra.tmzs.util.SysApplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class AlermActivity extends PublicActivity {

	private ListView alerm_list;
	private Button alerm_btn_back;

	// 实体类
	private AlermEntry alermEntry;

	/**
	 * The latest worker; onResume reads its stop flag to decide whether to fetch again.
	 */
	public MyThread myThread = null;
	/**
	 * Together with isFirstToast, limits the no-network toast to the first try and then to tries
	 * more than Constant.LENGTH milliseconds after the last one shown.
	 */
	private long currentToast = System.currentTimeMillis();
	private boolean isFirstToast = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alerm);
		super.initUtil(AlermActivity.this, this);
		init();
		threadStart();

	}

	private void init() {

		alerm_list = (ListView) findViewById(R.id.alerm_list_);

		alerm_btn_back = (Button) findViewById(R.id.alerm_btn_back_);

		alermEntry = new AlermEntry();

		Bundle bundle = new Bundle();
		// The caller must put a "productCode" string in the extras; getJsonData sends it as the
		// query parameter.
		bundle = getIntent().getExtras();
		alermEntry.setProductCode(bundle.getString("productCode"));

		alerm_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SysApplication.getSysAppInstance().removeActivity();
				finish();
			}
		});

		alerm_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				LinkedList<Map<String, String>> listItem = new LinkedList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				// Positions match the grouped list that parseData stores, so arg2 can fall on a
				// date header row, which holds only ALERM_DATE; the extra sent is then null.
				listItem = alermEntry.getLinkedList();
				map = listItem.get(arg2);

				Intent intent = new Intent(AlermActivity.this,
						AlermDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("alermGuid", map.get("ID"));
				intent.putExtras(bundle);
				startActivity(intent);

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
				Toast.makeText(AlermActivity.this, R.string.net_work,
						Toast.LENGTH_SHORT).show();
				currentToast = System.currentTimeMillis();
				isFirstToast = false;
			}
		}

	}

	/**
	 * Called on the worker thread. The map holds either "result" with the reply body or, when the
	 * client throws a RuntimeException, "httpState" with its message, which the worker shows as a
	 * toast.
	 */
	public Map<String, String> getJsonData() {
		Map<String, String> jsonMap = new HashMap<String, String>();
		BasicNameValuePair Param = new BasicNameValuePair("productCode",
				alermEntry.getProductCode());
		String jsonStr = null;
		try {
			jsonStr = CustomerHttpClient.get(
					"http://webapi.chinatrace.org/api/alerm", Param);
			jsonMap.put("result", jsonStr);
		} catch (RuntimeException e) {
			String httpState = e.getMessage();
			jsonMap.put("httpState", httpState);
		}
		return jsonMap;

	}

	/**
	 * Puts a header row holding only ALERM_DATE before each run of equal dates. Rows dated A, A, B
	 * give [header A, row1, row2, header B, row3] and a date list [header A, header B]. Only
	 * neighbouring rows are compared, so a date that comes back later gets a second header.
	 */
	public void parseData(String obj) {
		LinkedList<Map<String, String>> linkedList_parse = new LinkedList<Map<String, String>>();
		LinkedList<Map<String, String>> linkedList_date = new LinkedList<Map<String, String>>();
		LinkedList<Map<String, String>> linkedList = JsonUtil.parseJsonDataArray(obj);

		int size = linkedList.size();
		for (int i = 0; i < size; i++) {
			Map<String, String> map_date = new HashMap<String, String>();
			Map<String, String> map = linkedList.get(i);
			String date = map.get("ALERM_DATE");
			if (i == 0) {
				map_date.put("ALERM_DATE", date);
				linkedList_parse.add(map_date);
				linkedList_parse.add(map);
				linkedList_date.add(map_date);
			} else {

				// The last header carries the previous row's date, so this checks whether the
				// current run goes on.
				Map<String, String> map_temp = linkedList_date.getLast();
				String temp = map_temp.get("ALERM_DATE");

				if (date.equals(temp)) {
					linkedList_parse.add(map);
				} else {
					map_date.put("ALERM_DATE", date);

					linkedList_parse.add(map_date);
					linkedList_parse.add(map);
					linkedList_date.add(map_date);
				}
			}
		}

		// Empty input leaves the grouped list empty, so the parsed empty list is stored and the
		// date list is left as it was.
		if (!linkedList_parse.isEmpty()) {
			alermEntry.setLinkedList(linkedList_parse);
			alermEntry.setLinkedListDate(linkedList_date);

		} else {
			alermEntry.setLinkedList(linkedList);

		}

	}

	public void initListView(AlermEntry entry) {
		AlermAdapter adapter = new AlermAdapter(entry, AlermActivity.this);
		alerm_list.setAdapter(adapter);
	}

	/**
	 * stop is volatile because the main thread sets it and this thread reads it; it is read once,
	 * after the request returns, so a pause during the request drops the reply and only closes the
	 * dialog.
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

							// Codes 500 and 501 both become a 500 toast; a reply without "c" or
							// "d", or with another "c", becomes the read-failure toast.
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
									// The entry is filled here, before OK is sent, so the handler
									// finds the data ready.
									parseData(d);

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
	 * Built on the main thread together with the activity, so handleMessage runs there and may
	 * touch the views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.OK:
				dialogIsShowing(Constant.LOADINGDIALOG);
				initListView(alermEntry);
				break;
			case Constant.ERROR:
				dialogIsShowing(Constant.LOADINGDIALOG);
				Toast.makeText(AlermActivity.this, msg.obj.toString(),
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
	 * Only a thread still alive is flagged, so one that has already finished keeps stop false and
	 * onResume does not fetch again.
	 */
	public void stopThread() {
		if (myThread != null && myThread.isAlive()) {
			myThread.stop = true;
		}
	}

	/**
	 * Back is consumed on key down so the default handling does not finish the screen; onKeyUp
	 * does the closing and also removes the screen from SysApplication.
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
