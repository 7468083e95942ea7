/*
 * Shows the "more" screen, whose rows open the feedback, about and NFC screens or run a software
 * update check. The check runs on a MyThread worker, which sends the installed version code to the
 * update service, parses the reply and posts OK, ERROR or STOP to the handler. The handler runs on
 * the main thread, clears the update dialog and shows toasts. onPause and onStop raise the
 * worker's stop flag so that a late reply is dropped, and the back key asks before exiting the
 * whole app.
 */
package com.fennetra.tmzs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.util.UpdateManager;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.util.CustomerHttpClient;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.NetWorkUtil;
import com.fennetra.tmzs.util.SysApplication;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

//更多 
public class MoreActivity extends PublicActivity{
	
	/**
	 * Created in init; getJsonData uses it for the version code and the worker uses it for
	 * checkUpdate, so init must run before any update check.
	 */
	private UpdateManager um=null;//软件更新
	
	/**
	 * currentToast starts at construction time, so without isFirstToast a tap made within
	 * Constant.LENGTH of opening the screen would show no toast.
	 */
	private long currentToast=System.currentTimeMillis();
	private boolean isFirstToast=true;//判断是否第一次进来，用来使其第一次必执行弹出提示
	 protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			super.initUtil(this, this);
			this.setContentView(R.layout.more);
			init();
		 }
	 private LinearLayout more_suggestion,more_about,about_update;//意见反馈,关于我们,检查更新
	 private LinearLayout about_NFC;//读取NFc
	 private LinearLayout about_set;
	 private void init(){	
		 um=new UpdateManager(this);
		 more_suggestion=(LinearLayout)this.findViewById(R.id.more_suggestion_);
		 more_about=(LinearLayout)this.findViewById(R.id.more_about_);
		 about_update=(LinearLayout)this.findViewById(R.id.about_update_);
		 about_NFC=(LinearLayout)this.findViewById(R.id.about_NFC_);
		 more_suggestion.setOnClickListener(new View.OnClickListener() {//意见反馈
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(MoreActivity.this,SuggestionActivity.class);
				startActivity(intent);
			}
		});
		 more_about.setOnClickListener(new View.OnClickListener() {//关于我们
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(MoreActivity.this,AboutActivity.class);
				startActivity(intent);
			}
		});
		 // With a network, each tap starts a new MyThread and replaces myThread, so stopThread
		 // only reaches the last thread started.
		 about_update.setOnClickListener(new View.OnClickListener() {//检查更新
			@Override
			public void onClick(View arg0) {
				threadStart();
			}
		 });
		 about_NFC.setOnClickListener(new View.OnClickListener() {//NFC
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(MoreActivity.this,NFCActivity.class);
				startActivity(intent);
				
			}
		});
	 }
	 
	 /**
	  * 软件版本更新检查
	  */private void threadStart() {
				// The dialog is shown before the worker starts because every handler case clears
				// it by this same id.
				if (NetWorkUtil.checkNet(this)) {
					showDialog(Constant.UPDATEDIALOG);
					myThread = new MyThread();
					myThread.start();
				} else {
					//无网络
					if (System.currentTimeMillis() - currentToast > Constant.LENGTH||isFirstToast) {
						Toast.makeText(this, R.string.net_work, Toast.LENGTH_SHORT).show();			
						currentToast = System.currentTimeMillis();
						isFirstToast=false;
					}

				}
			
		}
	
		class MyThread extends Thread {
			/**
			 * volatile, so a write from onPause or onStop on the main thread is seen by the
			 * worker.
			 */
			volatile boolean stop=false;

			@Override
			public void run() {
				Looper.prepare();

				Map<String, String> httpMap =getJsonData();// 用于存储从服务器获取的数据
				// The flag is read only once, after the blocking request returns, so a pause
				// during the request turns any reply into a STOP message.
				if(!stop){
					// The httpState key is present only when the request threw, and the exception
					// message becomes the toast text.
					if (httpMap.containsKey("httpState")) {
						// 如果请求服务器失败后
						Message msg = new Message();
						msg.what = Constant.ERROR;
						msg.obj = httpMap.get("httpState");
						handler.sendMessage(msg);
					}else{
						String jsonData = httpMap.get("result");
						if(jsonData!=null){
							// The reply is read as a JSON object with code "c" and data "d":
							// c="500" with d="invalid" shows Constant.EXCEPTION, c="500" with any
							// other d shows d itself.
							Map<String ,String > map = JsonUtil.parseJsonData(jsonData);
							if (!map.isEmpty()) {
								System.out.println("map.get(c)=="+map.get("c"));
								String code = map.get("c");
								String data = map.get("d");
								if ("500".equals(code) && null != data) {
									Message msg = new Message();
									msg.what = Constant.ERROR;
									if(data.equals("invalid")){//解析json时出现异常时
										msg.obj=Constant.EXCEPTION;
									}else{
										msg.obj = data;
									}
									handler.sendMessage(msg);
								} else if ("200".equals(code)) {
									 if(data!=null){										
										// For code 200, "d" is itself JSON and is parsed into a
										// second map for checkUpdate; the boolean result travels
										// to the handler in msg.obj.
										Map<String ,String > datas=JsonUtil.parseJsonData(data);
										boolean isUpdate=false;
								 		//这里来检测版本是否需要更新
								 		isUpdate=um.checkUpdate(datas);
								 		Message msg = new Message();
								 			msg.what = Constant.OK;
								 			msg.obj=isUpdate;
										handler.sendMessage(msg);
									}else{
										readFailed(handler);
									}
								
								}else{
									// A code other than 500 or 200, a 500 with no data, a 200 with
									// no data, or an empty parse all hand the handler to the
									// inherited readFailed.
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
		
		/**
		 * 根据网络请求后结果，判断展示那种结果
		 */
		Handler handler = new Handler() 
		{
			
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				// The handler is built as a field while the activity is constructed on the main
				// thread, so these cases run on the UI thread; each one first clears the update
				// dialog.
				switch(msg.what)
				{
					case Constant.OK:
						dialogIsShowing(Constant.UPDATEDIALOG);
						// The cast holds because only OK messages carry a Boolean; when it is true
						// this handler does nothing more.
						boolean isUpdate=(Boolean) msg.obj;//有新版本(true) or 无新版本(false)
						//判断是否需要更新
						if(!isUpdate){
							//没有检测到新版本
							Toast.makeText(MoreActivity.this, R.string.soft_update_no, Toast.LENGTH_SHORT).show();
						}
					break;
					case Constant.STOP://用户取消
						dialogIsShowing(Constant.UPDATEDIALOG);
					break;	
					case Constant.ERROR:
						dialogIsShowing(Constant.UPDATEDIALOG);
						Toast.makeText(MoreActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;					
				}
				}
			};
			
			/**
			 * Runs on the worker and turns a RuntimeException into a map entry, so the map holds
			 * either "result" or "httpState"; for example, version code 12 is sent as
			 * productCode=12.
			 */
			public Map<String ,String> getJsonData(){
				Map<String ,String> map=new HashMap<String, String>();
		    	int versionCode = um.getVersionCode(this);
		        String productCode=String.valueOf(versionCode);
		        BasicNameValuePair productCode_ = new BasicNameValuePair("productCode", productCode);  
		        try {
					String result = CustomerHttpClient.get("http://service.example/api/autoUpdate", productCode_);
					map.put("result", result);
				} catch (RuntimeException e) {  
					String httpState = e.getMessage();
					map.put("httpState", httpState);  
				} 
		        return map;
				
			}
		/**
		 * 点击返回键时，提示是否退出应用程序
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			   // Only the back key opens the confirm dialog; every other key goes to the base
			   // class.
			   if(keyCode== KeyEvent.KEYCODE_BACK){	
				   AlertDialog.Builder ab=new AlertDialog.Builder(MoreActivity.this);
		 		   ab.setTitle(R.string.alert_info)
		 		     .setMessage(R.string.exit)
		 		     .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		 	               @Override
		 	              public void onClick(DialogInterface dialog, int which) { 	            	 
		 	           }
		 	         }
		 		     )
		 		     .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		 	               @Override
		 	              public void onClick(DialogInterface dialog, int which) {
		 	            	  // Confirming exits through SysApplication rather than finishing only
		 	            	  // this screen.
		 	            	  SysApplication.getSysAppInstance().exit();
		 	            }
		 	         }
		 		     );
		 	AlertDialog  alert =ab.create();
		 	alert.show();
		 	// Consumed here, so the base class does not also finish the screen under the dialog.
		 	return true;
		}
			return super.onKeyDown(keyCode, event);
		}
		  @Override  
		    protected void onStop() {  
			  super.onStop(); 			  
			  // Both onPause and onStop raise the flag; the second call only sets it again.
			  stopThread();					
		 
		}
		  @Override
		protected void onPause() {
			 super.onPause(); 			  
			  stopThread();				
			
		}
		  /**
		   * The flag is set on the last thread started even if it has already finished; the next
		   * check creates a fresh thread whose flag starts false.
		   */
		  public void stopThread() {
				if (myThread != null) {
					myThread.stop = true;
				}
			}
		public MyThread myThread=null;
}
