/*
 * Shows one news item in a WebView, looked up by the newsId extra that the list screen passes.
 * threadStart runs MyThread, which fetches the item, stores the parsed fields in
 * rctdNewsDetailEntry through getData, then posts OK, ERROR or STOP to handler on the main thread.
 * OK renders the stored fields with initView. Pausing or stopping flags the worker so its reply is
 * dropped, and onResume asks again.
 */
package com.fennetra.tmzs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.RctdNewsDetailEntry;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.util.CustomerHttpClient;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.NetWorkUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RctdNewsDetailActivity extends PublicActivity
{
 
	private Button rnewsd_btn_back;
	private WebView rnewsd_web;
	private RctdNewsDetailEntry rctdNewsDetailEntry;
	/**
	 * Current worker; its stop flag also tells onResume whether a reply was dropped.
	 */
	public MyThread myThread = null;
	private long currentToast=System.currentTimeMillis();
    private boolean isFirstToast=true;
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.initUtil(this, this);
		setContentView(R.layout.rctdnewsdetail);
		init();
		threadStart();
	}
	
    private void init()
	{
		rctdNewsDetailEntry = new RctdNewsDetailEntry();
		// Requires the newsId extra that RctdNewsActivity puts in the extras bundle.
		String newsId =this.getIntent().getExtras().getString("newsId");
		rctdNewsDetailEntry.setRctdNewsId(newsId);
		rnewsd_btn_back = (Button)findViewById(R.id.rnewsd_btn_back_);
		rnewsd_btn_back.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v)
			{
				finish();
			}
			
		});
		rnewsd_web=(WebView)findViewById(R.id.rnewsd_web_) ;
	}
    
    /**
     * Without network only the throttled toast appears and nothing loads, using the same
     * Constant.LENGTH rule as the list screen.
     */
    private void threadStart()
	{
		if(NetWorkUtil.checkNet(this)==false){
			if(((System.currentTimeMillis()-currentToast)>Constant.LENGTH)||isFirstToast)
			{
				Toast.makeText(RctdNewsDetailActivity.this, R.string.net_work, Toast.LENGTH_SHORT).show();
				currentToast=System.currentTimeMillis();
				isFirstToast=false;
			}
		}
		else{
			showDialog(Constant.LOADINGDIALOG);
			myThread = new MyThread();
			myThread.start();
		}
	}
    
    /**
     * Builds the page from the map stored by getData. Title, source, date and writer are
     * HTML-escaped, while message is inserted unescaped so that its markup renders.
     */
    private void initView(){
    	Map<String,String> map = rctdNewsDetailEntry.getMap();
    	String title=htmlText(map.get("title"));
    	String file_form=htmlText(map.get("file_form"));
    	String create_date=htmlText(map.get("create_date"));
    	String writer=htmlText(map.get("writer"));
    	String message=map.get("message");
    	String contents="<html><body>"+"标题："+title+"<br />"+"来源："+file_form+"&nbsp;&nbsp;&nbsp;"+create_date+"<br />"+"作者："+writer+"<br />"+message+"</body></html>";
    	// No base URL is given, and the text is declared as UTF-8 HTML.
    	rnewsd_web.loadDataWithBaseURL(null,contents,"text/html","utf-8",null);
    }
    
    /**
     * Escapes HTML special characters, so "a<b" becomes "a&lt;b"; null passes through as null.
     */
    private static String htmlText(String text)
    {
    	return text == null ? null : TextUtils.htmlEncode(text);
    }
    
	/**
	 * Returns the same one-key map as the list screen: "result" with the body, or "httpState" with
	 * a RuntimeException message.
	 */
	public Map<String,String> getJsonData(RctdNewsDetailEntry rctdNewsDetailEntry)
	{
		String result = "";
		Map<String ,String> map = new HashMap<String ,String>();
		NameValuePair rctdNewsId = new BasicNameValuePair("rctdNewsId",String.valueOf(rctdNewsDetailEntry.getRctdNewsId()));
		try
		{
			result = CustomerHttpClient.get("http://webapi.newsapp.example/api/rctdNewsDetail", rctdNewsId);
		
			map.put("result", result);
		}
		catch (RuntimeException e)
		{
			String httpState=e.getMessage();
			map.put("httpState",httpState);
		}
		return map;
	}
	
	/**
	 * Runs on the worker thread before the OK message is sent, so initView finds the map already
	 * set.
	 */
	public void getData(String data)
	{
		Map<String ,String> map = JsonUtil.parseJsonData(data);
		rctdNewsDetailEntry.setMap(map);
	}
	
	/**
	 * OK renders the item, STOP only ends the load, and ERROR also shows its text.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what){
				case Constant.OK:
					dialogIsShowing(Constant.LOADINGDIALOG);
					initView();
					break;
				case Constant.STOP:
					dialogIsShowing(Constant.LOADINGDIALOG);
					break;
				case Constant.ERROR:
					dialogIsShowing(Constant.LOADINGDIALOG);
		       		Toast.makeText(RctdNewsDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		       		break;
			}
		}
    	
    };
    
    /**
     * Handles reply codes the same way as the list worker, except that a 200 reply is parsed here
     * and OK carries no payload.
     */
    class MyThread extends Thread
	{
		volatile boolean stop = false;
		public void run()
		{
			Looper.prepare();
			Map<String,String> httpMap=getJsonData(rctdNewsDetailEntry);
			if(stop==false){
				if(httpMap.containsKey("httpState")){
					Message msg = new Message();
		       		msg.what = Constant.ERROR; 
		       		msg.obj= httpMap.get("httpState");
		       		handler.sendMessage(msg);
				}
				else
				{
					 String jsonData = httpMap.get("result");
					 if(jsonData!=null)
					 {
					     Map<String,String> map = JsonUtil.parseJsonData(jsonData);
							if (!map.isEmpty())
							{
					            String code = map.get("c");
					            String data = map.get("d");
					            if ("500".equals(code))
					            {
						       		Message msg = new Message();
						       		msg.what = Constant.ERROR; 
						       		msg.obj = Constant.EXCEPTION;
						       		handler.sendMessage(msg);
					            }
					            else if("501".equals(code) && null != data)
					            {
					            	Message msg = new Message();
					            	msg.what = Constant.ERROR; 
						       		msg.obj = data;
						       		handler.sendMessage(msg);
					            }
					            else if("200".equals(code) && null != data)
					            {
					            	getData(data);
					            	Message msg = new Message();
									msg.what = Constant.OK;
									handler.sendMessage(msg);
					            }
					            else
					            {
					            	readFailed(handler);
					            }
					    	}
							else
							{
								readFailed(handler);
							}
					  }
					}
			}
			else
			{
				Message msg = new Message();
	       		msg.what = Constant.STOP;    		
	       		handler.sendMessage(msg);
			}
			// Nothing is posted to this thread's looper, so it quits and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
    
    protected void onStop()
	{
		super.onStop();
		stopThread();
	}
	
	protected void onPause()
	{
		super.onPause();
		stopThread();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A reply that a pause or stop dropped is asked for again.
		if (myThread != null && myThread.stop)
		{
			threadStart();
		}
	}
	/**
	 * Only a live thread is flagged. If the reply already arrived before the pause, stop stays
	 * false and onResume does not load again.
	 */
	public void stopThread()
	{
		if (myThread != null && myThread.isAlive())
		{
			myThread.stop = true;
		}
	}
}
