/*
 * Shows the recalls for the product code passed in the starting intent. A worker thread fetches
 * them over HTTP, and parseData groups the records into one list with a date header map before
 * each run of records. The handler on the UI thread then closes the loading dialog and binds that
 * list to the ListView through RecallAdapter. The worker and the UI share recallEntry and the
 * volatile stop flag: pausing or stopping the screen sets the flag so a late reply is dropped, and
 * resuming after that starts a new request.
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
import com.fennetra.tmzs.activity.bean.RecallEntry;
import com.fennetra.tmzs.adapter.RecallAdapter;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.util.CustomerHttpClient;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.NetWorkUtil;
import com.fennetra.tmzs.util.SysApplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RecallActivity extends PublicActivity {

	private ListView recall_list;
	private Button recall_btn_back;
	
	/**
	 * Holds the product code that init reads and, after parseData, the grouped list; the worker
	 * thread writes the list and the handler reads it once OK arrives.
	 */
	private RecallEntry recallEntry ;
	
	public MyThread myThread = null;
	/**
	 * Time of the last no-network toast. It is set at construction, so without isFirstToast the
	 * first offline attempt would find a gap near zero and show nothing.
	 */
	private long currentToast = System.currentTimeMillis();
	private boolean isFirstToast = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recall);
		super.initUtil(this,this);
		// init must run before threadStart, because getJsonData reads the product code that init
		// copies into recallEntry.
		init();
		threadStart();	
	}
	
	private void init() {
		recall_list = (ListView) findViewById(R.id.recall_list_);
		recall_btn_back = (Button) findViewById(R.id.recall_btn_back_);
		recallEntry = new RecallEntry();
		Intent it = this.getIntent();
		Bundle bd = it.getExtras();
		recallEntry.setProductCode(bd.getString("productCode"));
		
		recall_btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				SysApplication.getSysAppInstance().removeActivity();				
				finish();
			}
		});
		
		recall_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				LinkedList<Map<String, String>> arr = new LinkedList<Map<String,String>>();
				Map<String, String> map = new HashMap<String, String>();
				// arg2 indexes recallEntry's linked list directly; after grouping, that list holds
				// date header maps ahead of each run of records, so positions count headers too.
				map = recallEntry.getLinkedList().get(arg2);
				Intent intent = new Intent(RecallActivity.this,RecallDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("recallGuid", map.get("ID"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	private void threadStart(){
		// A request starts only when NetWorkUtil reports a connection; otherwise the toast shows
		// the first time and then at most once per Constant.LENGTH milliseconds.
		if(NetWorkUtil.checkNet(RecallActivity.this)) {
			// Every handler branch dismisses dialog 123 through dialogIsShowing(Constant.LOADINGDIALOG).
			showDialog(Constant.LOADINGDIALOG);
			myThread = new MyThread();
			myThread.start();
		}else if(System.currentTimeMillis() - currentToast > Constant.LENGTH || isFirstToast){// 防止重复提示
			Toast.makeText(RecallActivity.this, R.string.net_work, Toast.LENGTH_SHORT).show();
			currentToast = System.currentTimeMillis();
			isFirstToast = false;
		}
	}
	
	/**
	 * Sends one message: 200 when the list is ready, 300 when stopped, 500 with the text in obj; a
	 * reply that is unreadable, has another "c" or no "d" also sends 500. The stop flag is read once,
	 * after the request has returned.
	 */
	class MyThread extends Thread{

		/**
		 * stopThread writes this on the UI thread and run reads it; volatile makes that write
		 * visible to the worker.
		 */
		volatile boolean stop = false;
		@Override
		public void run() {
			// prepare gives this thread a looper, so Looper.myLooper() at the end is not null.
			Looper.prepare();
			Map<String, String> httpMap = getJsonData();
			if(!stop){
				// httpState is present only when CustomerHttpClient.get threw, and it carries the
				// exception message as the toast text.
				if(httpMap.containsKey("httpState")){
					Message msg = new Message();
					msg.what = Constant.ERROR;
					msg.obj = httpMap.get("httpState");
					handler.sendMessage(msg);
				}else{
					String jsonStr = httpMap.get("result");
					if(null != jsonStr){
						Map<String, String> map = JsonUtil.parseJsonData(jsonStr);
						if(!map.isEmpty()){						
							String returnStr = map.get("c");
							String dataStr = map.get("d");
							// Replies are told apart by "c", and "d" carries either the error text
							// or, for 200, the record array; an error text of invalid is replaced
							// by Constant.EXCEPTION before it is shown.
							if("500".equals(returnStr) && null != dataStr){
								Message msg = new Message();		
								msg.what = Constant.ERROR;
								if(dataStr.equals("invalid")) {
									msg.obj = Constant.EXCEPTION;
								}else {
									msg.obj = dataStr;
								}
								handler.sendMessage(msg);
							}else if("501".equals(returnStr) && null != dataStr){
								Message msg = new Message();
								msg.what = Constant.ERROR;
								msg.obj = dataStr;
								handler.sendMessage(msg);
							}else if("200".equals(returnStr) && null != dataStr) {
								// parseData fills recallEntry before OK is sent, so the list is in
								// place when the handler binds it.
								parseData(dataStr);
								Message msg = new Message();
								msg.what = Constant.OK;
								handler.sendMessage(msg);
							}else{
								readFailed(handler);
							}
						}else{
							readFailed(handler);
						}	
					}						
				}				
			}else{
				Message msg = new Message();
				msg.what = Constant.STOP;
				handler.sendMessage(msg);
			}
			// Nothing is posted to this thread's looper, so it quits and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
	
	/*
     * get网络方式请求数据 
     */	
	public Map<String, String> getJsonData(){
		Map<String, String> map = new HashMap<String, String>();
		NameValuePair nv = new BasicNameValuePair("productCode", recallEntry.getProductCode());
		try{		
			// productCode is the only parameter; a RuntimeException from the call becomes an
			// httpState entry instead of escaping the thread.
			String result = CustomerHttpClient.get("http://webapi.chinatrace.org/api/recall", nv);
			map.put("result", result);
		}catch(RuntimeException e) {
			String error = e.getMessage();
			map.put("httpState", error);
		}
		return map;
	}
	/**
	 * Each record's date is compared only with the latest header. Dates A, A, B give [header A,
	 * r1, r2, header B, r3] with two headers in arrListDate, while A, B, A gives three headers,
	 * because a repeated date that is not adjacent opens a new group.
	 */
	public void parseData(String data){
		LinkedList<Map<String, String>> arr = JsonUtil.parseJsonDataArray(data);
		LinkedList<Map<String, String>> arrList = new LinkedList<Map<String, String>>();//大LinkedList标题
		LinkedList<Map<String, String>> arrListDate = new LinkedList<Map<String, String>>();//日期LinkedList
		int arrLength = arr.size();
		for(int i=0;i<arrLength;i++){
			Map<String, String> tMap = arr.get(i);
			String date = tMap.get("RECALL_DATE");//日期		
			
			if(i==0){//加入第一段时间
				Map<String, String> tMapDate = new HashMap<String, String>();
				tMapDate.put("RECALL_DATE", date);
				arrList.add(tMapDate);		
				arrList.add(tMap);
				arrListDate.add(tMapDate);
			}else{
				String dateStr = arrListDate.getLast().get("RECALL_DATE");//获取LinkedLest中最后一段日期		
				if(date.equals(dateStr)==true){
					arrList.add(tMap);
				}else{
					Map<String, String> tMapDate = new HashMap<String, String>();
					tMapDate.put("RECALL_DATE", date);
					arrList.add(tMapDate);		
					arrList.add(tMap);
					arrListDate.add(tMapDate);
				}
			}
		}
		// arrList is empty only when arr is, so the else branch stores that empty list and leaves
		// linkedListDate unset.
		if(arrList.isEmpty() == false){
			recallEntry.setLinkedList(arrList);
			recallEntry.setLinkedListDate(arrListDate);
		}else{
			recallEntry.setLinkedList(arr);
		}
	}
	
	public void initListView(RecallEntry recallEntry){
		RecallAdapter recallAdapter = new RecallAdapter(recallEntry, RecallActivity.this);
		recall_list.setAdapter(recallAdapter);
	}
	
	/**
	 * Created during construction on the UI thread, so it is bound to the main looper and
	 * handleMessage may update views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.OK:
					dialogIsShowing(Constant.LOADINGDIALOG);
					initListView(recallEntry);
				break;
			case Constant.STOP:
				dialogIsShowing(Constant.LOADINGDIALOG);
				break;
			case Constant.ERROR:
				dialogIsShowing(Constant.LOADINGDIALOG);
				Toast.makeText(RecallActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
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
	
	/**
	 * Only a live thread is flagged; a thread that already finished keeps stop false, so onResume
	 * does not repeat a completed request.
	 */
	public void stopThread(){
		if(myThread != null && myThread.isAlive()){
			myThread.stop = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A reply that a pause or stop dropped is asked for again.
		if (myThread != null && myThread.stop) {
			threadStart();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on press so that onKeyUp, on release, is the one place it is handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SysApplication.getSysAppInstance().removeActivity();			
			finish();
			return true;
		} 
		return super.onKeyUp(keyCode, event);
	}

}
