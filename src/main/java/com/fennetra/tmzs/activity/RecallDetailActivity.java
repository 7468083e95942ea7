/*
 * Shows one recall in detail for the recallGuid passed in the starting intent. A worker thread
 * requests it over HTTP and, on a 200 reply, stores the raw "d" string in recallDetailEntry. The
 * handler on the UI thread then closes the loading dialog, and initView parses that string into a
 * flat map and fills the text views. Pausing or stopping sets the thread's volatile stop flag so a
 * late reply sends STOP instead of data, and resuming after that requests again.
 */
package com.fennetra.tmzs.activity;

import android.content.Intent;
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
import com.fennetra.tmzs.activity.bean.RecallDetailEntry;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.util.CustomerHttpClient;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.NetWorkUtil;
import com.fennetra.tmzs.util.SysApplication;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RecallDetailActivity extends PublicActivity {

	private TextView rd_title_recall;//召回标题
	private TextView rd_product_name;//商品名称
	private TextView rd_product_batch;//商品批次
	private TextView rd_contrator;//联系人
	private TextView rd_phone;//联系电话
	private TextView rd_info;//召回说明
	private TextView rd_company_name;//公司名称
	private TextView rd_date;//日期	
	private Button rd_btn_back;
	
	/**
	 * Shared with the worker: init stores the guid that getJsonData sends, the worker stores the
	 * reply data, and initView reads that data on the UI thread.
	 */
	private RecallDetailEntry recallDetailEntry;
	
	public MyThread myThread = null;
	/**
	 * Time of the last no-network toast. It is set at construction, so isFirstToast lets the first
	 * offline attempt show a toast even though almost no time has passed.
	 */
	private long currentToast = System.currentTimeMillis();
	private boolean isFirstToast = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initUtil(this,this);
		setContentView(R.layout.recalldetail);
		// init must come first, since getJsonData reads the guid that init stores.
		init();
		threadStart();
	}
	
	private void init() {
		recallDetailEntry = new RecallDetailEntry();

		Intent it= this.getIntent();
		Bundle bd = it.getExtras();
		recallDetailEntry.setRecallGuid(bd.getString("recallGuid"));
		rd_title_recall = (TextView) findViewById(R.id.rd_title_recall_);
		rd_date = (TextView) findViewById(R.id.rd_date_);
		rd_product_name = (TextView) findViewById(R.id.rd_product_name_);
		rd_product_batch = (TextView) findViewById(R.id.rd_product_batch_);
		rd_info = (TextView) findViewById(R.id.rd_info_);
		rd_company_name = (TextView) findViewById(R.id.rd_company_name_);
		rd_phone = (TextView) findViewById(R.id.rd_phone_);
		rd_contrator = (TextView) findViewById(R.id.rd_contrator_);
		rd_btn_back = (Button) findViewById(R.id.rd_btn_back_);
		
		rd_btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SysApplication.getSysAppInstance().removeActivity();				
				finish();
			}			
		});
	
	}
	
	private void threadStart(){
		// Only a connected device starts a request; the handler calls dialogIsShowing for this
		// dialog in its OK, STOP and ERROR cases.
		if(NetWorkUtil.checkNet(RecallDetailActivity.this)) {
			showDialog(Constant.LOADINGDIALOG);
			myThread = new MyThread();
			myThread.start();
		}else if(System.currentTimeMillis() - currentToast > Constant.LENGTH || isFirstToast){// 防止重复提示
			Toast.makeText(RecallDetailActivity.this, R.string.net_work, Toast.LENGTH_SHORT).show();
			currentToast = System.currentTimeMillis();
			isFirstToast = false;
		}
	}
	
	/**
	 * Sends one message: 200 when the data is stored, 300 when stopped, 500 with the text in obj; a
	 * reply that is unreadable, has another "c" or no "d" also sends 500. The stop flag is read
	 * once, after the request.
	 */
	class MyThread extends Thread{

		/**
		 * The UI thread sets this in stopThread; volatile makes the write visible to the worker.
		 */
		volatile boolean stop = false;		
		@Override
		public void run() {
			// prepare gives the thread a looper, so Looper.myLooper() at the end is not null.
			Looper.prepare();
			Map<String, String> httpMap = getJsonData();
			if(!stop){
				// httpState exists only when CustomerHttpClient.get threw, and it holds the
				// exception message shown in the toast.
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
							// "c" selects the case and "d" holds the error text or the record; an
							// error text of invalid is replaced by Constant.EXCEPTION.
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
								// The raw string is stored before OK is sent, so it is present
								// when initView parses it on the UI thread.
								recallDetailEntry.setData(dataStr);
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
		// The guid is the only query parameter; a RuntimeException from the call becomes an
		// httpState entry holding its message.
		NameValuePair nv = new BasicNameValuePair("recallGuid", recallDetailEntry.getRecallGuid());
		try{		

			String result = CustomerHttpClient.get("http://webapi.chinatrace.org/api/recallDetail", nv);
			map.put("result", result);
		}catch(RuntimeException e) {
			String error = e.getMessage();
			map.put("httpState", error);
		}
		return map;
	}
	
	public void initView(){
		// A key absent from the reply comes back from the map as null, and the view is given that
		// value as is.
		Map<String, String> map = JsonUtil.parseJsonData(recallDetailEntry.getData());
		
		String title = map.get("RECALL_TITLE");//召回标题
		rd_company_name.setText(map.get("COMPANY_NAME"));
		rd_product_name.setText(map.get("PRODUCT_NAME"));
		rd_product_batch.setText(map.get("RECALL_PRODUCT_BATCH"));
		rd_info.setText(map.get("RECALL_REASON"));
		rd_contrator.setText(map.get("RECALL_CONTRATOR"));
		rd_phone.setText(map.get("RECALL_PHONE"));
		rd_title_recall.setText(title);
		rd_date.setText(map.get("RECALL_DATE"));

	}
	
	/**
	 * Built during construction on the UI thread, so messages from the worker are handled where
	 * views may be changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.OK:
					dialogIsShowing(Constant.LOADINGDIALOG);
					initView();
				break;
			case Constant.STOP:
				dialogIsShowing(Constant.LOADINGDIALOG);
				break;
			case Constant.ERROR:
				dialogIsShowing(Constant.LOADINGDIALOG);
				Toast.makeText(RecallDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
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
	 * Only a live thread is flagged, so a finished request is not repeated by onResume.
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
		// Back is consumed on press; onKeyUp handles it on release.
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
