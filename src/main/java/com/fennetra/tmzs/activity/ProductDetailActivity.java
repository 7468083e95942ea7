/*
 * Shows the attribute list for one product trace key. It reads product code, trace key guid, batch
 * and title from the launching intent's extras, and fetches attribute values on a MyThread worker.
 * The worker stores the parsed list on productDetailEntry and posts OK, so the handler builds the
 * list adapter on the main thread. A pause or stop flags a running worker so its reply is dropped,
 * and onResume then starts a new fetch. Both the back button and the back key remove the activity
 * from SysApplication and finish it.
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
import android.widget.TextView;
import android.widget.Toast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.ProductDetailEntry;
import com.fennetra.tmzs.adapter.ProductDetaiAdapter;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.util.CustomerHttpClient;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.NetWorkUtil;
import com.fennetra.tmzs.util.SysApplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

//产品详情里面的详细属性展示 
public class ProductDetailActivity  extends PublicActivity{
	
	private ListView pd_list;	
	private TextView pd_title;
	private Button pd_btn_back;
	/**
	 * Filled from the extras in init and with the attribute list by the worker; getJsonData and
	 * initListView read it, and the list is set before the OK message is sent.
	 */
	private ProductDetailEntry productDetailEntry;
	
	private long currentToast=System.currentTimeMillis();
	private boolean isFirstToast=true;//判断是否第一次进来，用来使其第一次必执行弹出提示
	 /**
	  * setContentView must precede init for findViewById, and init must precede threadStart
	  * because getJsonData reads the fields init sets.
	  */
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.productdetail);
		super.initUtil(this, this);
		init();
		threadStart();
	 }
	 private void init(){	
		pd_list=(ListView)this.findViewById(R.id.pd_list_);
		pd_title=(TextView)this.findViewById(R.id.pd_title_);
		pd_btn_back=(Button)this.findViewById(R.id.pd_btn_back_);
		productDetailEntry=new ProductDetailEntry();
		Bundle map=new Bundle();
		Intent intent=this.getIntent();
		// The intent must carry extras; a missing key yields null, which is then sent as that
		// request parameter's value.
		map=intent.getExtras();
		productDetailEntry.setProductCode(map.getString("productCode"));
		productDetailEntry.setTrace_key_guid(map.getString("trace_key_guid"));
		productDetailEntry.setBatch(map.getString("batch"));
		// The title comes from the extras, not from the server reply.
		pd_title.setText(map.getString("trace_key_name"));
		pd_btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does the same as releasing the back key in onKeyUp.
				SysApplication.getSysAppInstance().removeActivity();
				 ProductDetailActivity.this.finish();
				 
			}
		});
		
		pd_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
		});
	 }
	 
	

		/**
		 * Called from onCreate and again from onResume when an earlier fetch was dropped.
		 */
		private void threadStart() {			
			if (NetWorkUtil.checkNet(this)) {
				showDialog(Constant.LOADINGDIALOG);
				myThread = new MyThread();
				myThread.start();
			} else {
				// 无网络				
				if (System.currentTimeMillis() - currentToast > Constant.LENGTH||isFirstToast) {
					Toast.makeText(this, R.string.net_work, Toast.LENGTH_SHORT).show();			
					currentToast = System.currentTimeMillis();
					isFirstToast=false;
				}

			}
		
	}
	
		class MyThread extends Thread {
			volatile boolean stop=false;

			@Override
			public void run() {
				Looper.prepare();

				Map<String, String> httpMap =getJsonData();// 用于存储从服务器获取的数据
				// The flag is checked once, after the request returns; a pause during the request
				// sends STOP and discards the reply.
				if(!stop){
					if (httpMap.containsKey("httpState")) {
						// 如果请求服务器失败后
						Message msg = new Message();
						msg.what = Constant.ERROR;
						msg.obj = httpMap.get("httpState");
						handler.sendMessage(msg);
					}else{
						String jsonData = httpMap.get("result");
						if(jsonData!=null){
							Map<String ,String > map = JsonUtil.parseJsonData(jsonData);
							if (!map.isEmpty()) {
								String code = map.get("c");
								String data = map.get("d");
								// A 500 with d="invalid" shows Constant.EXCEPTION, and any other d
								// is shown as it is.
								if ("500".equals(code) && data != null) {
									Message msg = new Message();
									msg.what = Constant.ERROR;
									if(data.equals("invalid")){//解析json时出现异常时
										msg.obj=Constant.EXCEPTION;
									}else{
										msg.obj = data;
									}
									handler.sendMessage(msg);
								} else if ("501".equals(code) && data != null) {
									Message msg = new Message();
									msg.what = Constant.ERROR;
								
										msg.obj = data;
									
									handler.sendMessage(msg);
								
								} else if ("200".equals(code)) {
									 if(data!=null){
										LinkedList<Map<String,String>> linkedList=new LinkedList<Map<String,String>>();
										// For code 200, "d" is a JSON array and each element
										// becomes one map in the list.
										linkedList=JsonUtil.parseJsonDataArray(data);
										productDetailEntry.setLinkedList(linkedList);
										Message msg = new Message();
										msg.what = Constant.OK;//展示属性列表
										handler.sendMessage(msg);
									} else {
										readFailed(handler);
									}
								
								} else {
									// Any other code, a 200 with no data, or an empty parse goes
									// to the inherited readFailed.
									readFailed(handler);
								}
							} else {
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
		
		/**
		 * 根据网络请求后结果，判断展示那种结果
		 */
		Handler handler = new Handler() 
		{
			
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				// Runs on the main thread; each case first clears the loading dialog shown by
				// threadStart.
				switch(msg.what)
				{
					case Constant.OK:
						dialogIsShowing(Constant.LOADINGDIALOG);
						initListView(productDetailEntry);
					break;
					case Constant.STOP://用户取消
						dialogIsShowing(Constant.LOADINGDIALOG);
					break;	
					case Constant.ERROR:
						dialogIsShowing(Constant.LOADINGDIALOG);
						Toast.makeText(ProductDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
					
				}
				}
			};
			
			/**
			 * Runs on the worker and sends trace_key_guid, productCode and batch; a thrown
			 * RuntimeException is stored as "httpState", so the map holds either that or "result".
			 */
			public Map<String ,String> getJsonData(){
				Map<String ,String> map=new HashMap<String, String>();
		    	//获得Json数据值在字符串
		        String trace_key_guid=productDetailEntry.getTrace_key_guid();
		        String productCode=productDetailEntry.getProductCode();
		        String batch=productDetailEntry.getBatch();
		        BasicNameValuePair trace_key_guid_ = new BasicNameValuePair("trace_key_guid", trace_key_guid);  
		        BasicNameValuePair productCode_ = new BasicNameValuePair("productCode", productCode);  
		        BasicNameValuePair batch_ = new BasicNameValuePair("batch", batch);  
		        try {
					String result = CustomerHttpClient.get("http://service.example/api/attribValue", trace_key_guid_,productCode_,batch_);
					map.put("result", result);
				} catch (RuntimeException e) {  
					String httpState = e.getMessage();
					map.put("httpState", httpState);  
				} 
		       
				return map;
				
			}
		 /**
		  * Builds a new adapter on each call, replacing whatever list was shown.
		  */
		 public void initListView(ProductDetailEntry productDetailEntry){
			 ProductDetaiAdapter productDetaiAdapter=new ProductDetaiAdapter(this, productDetailEntry);
			 pd_list.setAdapter(productDetaiAdapter);
		 }
		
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
		  public void stopThread() {
				// The flag is set only on a live thread, so a fetch that already finished is not
				// repeated on resume.
				if (myThread != null && myThread.isAlive()) {
					myThread.stop = true;
				}
			}
		public MyThread myThread=null;
		 /**
		 * 按下返回键时，拦截默认处理
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			   // The press is consumed so that the base class does not act on it; the page closes
			   // on release instead.
			   if(keyCode== KeyEvent.KEYCODE_BACK){			   
			  return true;
		}	
			return super.onKeyDown(keyCode, event);
		}
		/**
		 * 松开返回键时，关闭当前页面
		 */
		public boolean onKeyUp(int keyCode, KeyEvent event) {
				// Only the back key is handled here; other keys get the base class's result.
				boolean ret=true;
			   if(keyCode== KeyEvent.KEYCODE_BACK){
				   SysApplication.getSysAppInstance().removeActivity();
					 this.finish();		
		}	else{
			ret= super.onKeyUp(keyCode, event);
			}
			return ret;
		}
	}
