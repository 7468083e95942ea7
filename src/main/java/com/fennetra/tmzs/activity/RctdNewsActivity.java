/*
 * Shows a paged news list that loads pages from a web API and opens a detail screen when a row is
 * tapped. Each load runs on a MyThread worker. The worker calls getJsonData, checks the reply code
 * and posts OK, ERROR or STOP to handler, which runs on the main thread and merges the page into
 * rctdNewsEntry through getData. rctdNewsEntry holds the shared state: the page number, whether
 * the load appends (isrefresh), and the rows. A separate worker checks once, at creation, for an
 * app update and reports through handlerForUpdate.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.RctdNewsEntry;
import com.fennetra.tmzs.activity.util.RefreshListViewFooter;
import com.fennetra.tmzs.activity.util.UpdateManager;
import com.fennetra.tmzs.adapter.RctdNewsAdapter;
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

public class RctdNewsActivity extends PublicActivity
{
  
	/**
	 * Shared by the UI listeners, the workers and both handlers: it holds the page number, the
	 * append flag and the rows that the adapter shows.
	 */
	private RctdNewsEntry rctdNewsEntry;
	private RefreshListViewFooter refreshListViewFooter;
    private RctdNewsAdapter adapter;
    private Button rctd_btn_refresh;
    private RelativeLayout rctd_refresh;
	
    /**
     * Latest list worker; stopThread flags it so that its reply is dropped.
     */
    public MyThread myThread = null;
    /**
     * Together with isFirstToast, this throttles the no-network toast: the first one shows at
     * once, and later ones show only when more than Constant.LENGTH milliseconds have passed since
     * the last one.
     */
    private long currentToast=System.currentTimeMillis();
    private boolean isFirstToast=true;
    private UpdateManager um=null;
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.initUtil(this, this);
		setContentView(R.layout.rctdnews);
		// init must come first, because both loads below use the views and the UpdateManager that
		// it sets up.
		init();
		threadStart();
		threadStartForUpdate();
	}

	private void init()
	{
		um=new UpdateManager(this);
		rctdNewsEntry = new RctdNewsEntry();
		// Pages count from 1; the first load replaces the list rather than appending to it.
		rctdNewsEntry.setPage(1);
        rctd_refresh=(RelativeLayout)findViewById(R.id.rctd_refresh_);
        rctd_btn_refresh=(Button)findViewById(R.id.rctd_btn_refresh_);
		refreshListViewFooter = (RefreshListViewFooter)findViewById(R.id.news_list_);
		rctdNewsEntry.setIsrefresh(false);
		refreshListViewFooter.setonRefreshListener(new RefreshListViewFooter.OnRefreshListener()
		{
			// Pull-to-refresh reloads page 1 and replaces the whole list.
			public void onRefresh()
			{
				rctdNewsEntry.setIsrefresh(false);
				rctdNewsEntry.setPage(1);
				threadStart();
			}
		});
		refreshListViewFooter.setonRefreshListenerFooter(new RefreshListViewFooter.OnRefreshListenerFooter()
		{
			// The footer load asks for the next page and appends it. For example, page 2 becomes
			// 3, and it drops back to 2 if the load fails or there is no network.
			public void onRefreshFooter()
			{
				rctdNewsEntry.setIsrefresh(true);
				rctdNewsEntry.setPage(rctdNewsEntry.getPage()+1);
				threadStart();
			}
		});
		
		refreshListViewFooter.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				// Positions from the list are one higher than the row index, so position 1 opens
				// row 0.
				Map<String,String> map = rctdNewsEntry.getLinkedList().get(arg2-1);
				String newsId=map.get("newsId");
				//点击列表项后跳转到新闻详情
				Intent intent = new Intent(RctdNewsActivity.this,RctdNewsDetailActivity.class);
				Bundle bundle = new Bundle();
				// RctdNewsDetailActivity reads this extra under the same key.
				bundle.putString("newsId", newsId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});
		
		// Retry button of the empty-state layout: it hides that layout, shows the list again and
		// reloads page 1.
		rctd_btn_refresh.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v)
			{
				rctd_refresh.setVisibility(View.GONE);
				refreshListViewFooter.setVisibility(View.VISIBLE);
				rctdNewsEntry.setPage(1);
				rctdNewsEntry.setIsrefresh(false);
				threadStart();
			}
			
		});
	}
	
	/**
	 * Starts one page load for the current rctdNewsEntry state. Without network it undoes the load
	 * in place: both refresh indicators stop, an appended page number is stepped back, and if no
	 * adapter was ever set the retry layout replaces the list.
	 */
	private void threadStart()
	{
		if(NetWorkUtil.checkNet(this)==false){
			if(((System.currentTimeMillis()-currentToast)>Constant.LENGTH)||isFirstToast)
			{
				Toast.makeText(RctdNewsActivity.this, R.string.net_work, Toast.LENGTH_SHORT).show();
				currentToast=System.currentTimeMillis();
				isFirstToast=false;
			}
			refreshListViewFooter.onRefreshCompleteFooter();
			refreshListViewFooter.onRefreshComplete();
			if(rctdNewsEntry.isIsrefresh())
			{
				rctdNewsEntry.setPage(rctdNewsEntry.getPage()-1);
			}
			if(refreshListViewFooter.getAdapter()==null)
			{
				rctd_refresh.setVisibility(View.VISIBLE);
				refreshListViewFooter.setVisibility(View.GONE);
			}
		}
		else{
			// Every case in handler passes Constant.LOADINGDIALOG to dialogIsShowing once this
			// load ends.
			showDialog(Constant.LOADINGDIALOG);
			myThread = new MyThread();
			myThread.start();
		}
	}

	/**
	 * Runs on the worker thread. Returns a map with exactly one key: "result" with the reply body,
	 * or "httpState" with the message of a RuntimeException from the request, which the worker
	 * turns into an ERROR message.
	 */
	public Map<String,String> getJsonData(RctdNewsEntry rctdNewsEntry)
	{
		String result = "";
		Map<String ,String> map = new HashMap<String ,String>();
	
		NameValuePair page = new BasicNameValuePair("page",String.valueOf(rctdNewsEntry.getPage()));
		try
		{
			result = CustomerHttpClient.get("http://webapi.newsapp.example/api/rctdNews", page);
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
	 * Called on the main thread with the "d" payload of a 200 reply. In append mode the parsed
	 * rows are added to the existing list, so rctdNewsEntry keeps one growing list; otherwise the
	 * new list replaces it. For example, a 10-row page 2 after a 10-row page 1 gives 20 rows,
	 * while a refresh leaves 10.
	 */
	public void getData(String data)
	{
		Map<String ,String> news = new HashMap<String ,String>();
		LinkedList<Map<String, String>> linkedList = JsonUtil.parseJsonDataArray(data);
		if(rctdNewsEntry.isIsrefresh())
		{
			LinkedList<Map<String, String>> linkedListrf = rctdNewsEntry.getLinkedList();
			for(int i=0;i<linkedList.size();i++)
			{
				news = linkedList.get(i);
				linkedListrf.add(news);
			}
			rctdNewsEntry.setLinkedList(linkedListrf);
		}
		else
		{
			rctdNewsEntry.setLinkedList(linkedList);
		}
		
	}

	
	/**
	 * A new adapter is built after every page-1 load, because getData then swaps in a new list;
	 * appended pages reuse this adapter through notifyDataSetChanged.
	 */
	private void initListView()
	{
		adapter=new RctdNewsAdapter(rctdNewsEntry, this);
		refreshListViewFooter.setAdapter(adapter);

	}
	
	/**
	 * Uses the same network check and toast throttle as threadStart, but without network the
	 * update check is simply skipped.
	 */
	private void threadStartForUpdate()
	{
		if(NetWorkUtil.checkNet(this)==false){
			if(((System.currentTimeMillis()-currentToast)>Constant.LENGTH)||isFirstToast)
			{
				Toast.makeText(RctdNewsActivity.this, R.string.net_work, Toast.LENGTH_SHORT).show();
				currentToast=System.currentTimeMillis();
				isFirstToast=false;
			}
		}
		else{
			MyThreadForUpdate myThreadForUpdate = new MyThreadForUpdate();
			myThreadForUpdate.start();
		}
	}
	
	/**
	 * Update-check request: sends the installed version code from UpdateManager as productCode and
	 * returns the same one-key map as the page request.
	 */
	public Map<String,String> getJsonData()
	{
		String result = "";
		Map<String ,String> map = new HashMap<String ,String>();
		String versionCode=String.valueOf(um.getVersionCode(this));
	    NameValuePair productCode = new BasicNameValuePair("productCode",versionCode);
		try
		{
			result = CustomerHttpClient.get("http://webapi.newsapp.example/api/autoUpdate", productCode);
			System.out.println("result===="+result);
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
	 * Created on the main thread, so update results are shown there. OK carries the Boolean from
	 * UpdateManager.checkUpdate, and false shows the no-update toast.
	 */
	Handler handlerForUpdate = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what){
				case Constant.OK:
					dialogIsShowing(Constant.UPDATEDIALOG);
					boolean is=(Boolean)msg.obj;
					if(is==false)
					{
						Toast.makeText(RctdNewsActivity.this, R.string.soft_update_no, Toast.LENGTH_SHORT).show();
					}
					break;
				case Constant.ERROR:
		       		Toast.makeText(RctdNewsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		       		break;
			}
		}
    	
    };
    
    /**
     * Runs one update check. A 500 reply with data "invalid" reports Constant.EXCEPTION, and other
     * 500 data is shown as it is. A 200 reply's data is parsed as JSON again and handed to
     * checkUpdate; any other code sends nothing.
     */
    class MyThreadForUpdate extends Thread
	{
    	volatile boolean stop = false;
		public void run()
		{
			Looper.prepare();
			Map<String,String> httpMap=getJsonData();
			if(stop==false){
				if(httpMap.containsKey("httpState")){
					Message msg = new Message();
		       		msg.what = Constant.ERROR; 
		       		msg.obj= httpMap.get("httpState");
		       		handlerForUpdate.sendMessage(msg);
				}
				else
				{
					 String jsonData = httpMap.get("result");
					 if(jsonData!=null)
					 {
						 Map<String,String> map = JsonUtil.parseJsonData(jsonData);
						 String code = map.get("c");
			             String data = map.get("d");
			             if ("500".equals(code) && null != data)
			             {
				       		Message msg = new Message();
				       		msg.what = Constant.ERROR; 
				       		if(data.equals("invalid"))
				       		{
				       			msg.obj = Constant.EXCEPTION;
				       		}
				       		else
				       		{
				       			msg.obj = data;
				       		}	       		
				       		handlerForUpdate.sendMessage(msg);
			             }
			             else if("200".equals(code))
			             {
			            	if(data!=null)
			            	{
			            		Map<String,String> datas = JsonUtil.parseJsonData(data);
			            		boolean isUpdate=um.checkUpdate(datas);
			            		Message msg = new Message();
			    				msg.what = Constant.OK;
			    				msg.obj=isUpdate;
			    				handlerForUpdate.sendMessage(msg);
			            	}
			             }
					  }
					}
			}
			else
			{
				Message msg = new Message();
	       		msg.what = Constant.STOP;    		
	       		handlerForUpdate.sendMessage(msg);
			}
			// Nothing is posted to this thread's looper, so it quits and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
    
    /**
     * Main-thread side of the page loads; every case first passes Constant.LOADINGDIALOG to
     * dialogIsShowing.
     */
    Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what){
				case Constant.OK:
					dialogIsShowing(Constant.LOADINGDIALOG);
					getData((String)msg.obj);
					// An appended page only needs the adapter refreshed and the footer spinner
					// stopped; a page-1 load stops the header spinner and binds a new adapter.
					if(rctdNewsEntry.isIsrefresh())
					{
						adapter.notifyDataSetChanged();
						refreshListViewFooter.onRefreshCompleteFooter();
					}
					else
					{
						refreshListViewFooter.onRefreshComplete();
						initListView();
					}
					break;
				// STOP and ERROR roll the load back like the no-network path in threadStart. For
				// example, page 4 requested by the footer returns to 3, so the next footer pull
				// asks for 4 again.
				case Constant.STOP:
					dialogIsShowing(Constant.LOADINGDIALOG);
					refreshListViewFooter.onRefreshCompleteFooter();
					refreshListViewFooter.onRefreshComplete();
					if(rctdNewsEntry.isIsrefresh())
					{
						rctdNewsEntry.setPage(rctdNewsEntry.getPage()-1);
					}
					if(refreshListViewFooter.getAdapter()==null)
					{
						rctd_refresh.setVisibility(View.VISIBLE);
						refreshListViewFooter.setVisibility(View.GONE);
					}
					break;
				case Constant.ERROR:
					dialogIsShowing(Constant.LOADINGDIALOG);
					refreshListViewFooter.onRefreshCompleteFooter();
					refreshListViewFooter.onRefreshComplete();
					if(rctdNewsEntry.isIsrefresh())
					{
						rctdNewsEntry.setPage(rctdNewsEntry.getPage()-1);
					}
		       		// The ERROR text is a RuntimeException message, Constant.EXCEPTION, or the
		       		// server's 501 data.
		       		Toast.makeText(RctdNewsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		       		if(refreshListViewFooter.getAdapter()==null)
		       		{
		       			rctd_refresh.setVisibility(View.VISIBLE);
						refreshListViewFooter.setVisibility(View.GONE);
		       		}
		       		break;
			}
		}
    	
    };
    
    /**
     * Fetches one page. The stop flag is read only after the request returns, so a paused screen
     * still waits for the reply but gets STOP instead of the data.
     */
    class MyThread extends Thread
	{
		volatile boolean stop = false;
		public void run()
		{
			Looper.prepare();
			Map<String,String> httpMap=getJsonData(rctdNewsEntry);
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
					            // Reply codes: 500 shows Constant.EXCEPTION, 501 shows the
					            // server's message in d, and 200 passes d on for getData. Any
					            // other code, a missing d, or a reply that parses to an empty map
					            // goes to readFailed.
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
					            	System.out.println("data====="+data);
					            	Message msg = new Message();
									msg.what = Constant.OK;
									msg.obj = data;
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
    
    
    /**
     * The back key is consumed and asks for confirmation; only the positive button calls
     * SysApplication exit, and the negative one just lets the dialog close.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			AlertDialog.Builder builder;
    		builder = new AlertDialog.Builder(RctdNewsActivity.this);
    		builder.setTitle(R.string.alert_info)
    					            .setMessage(R.string.exit)
    					            .setNegativeButton("取消", new DialogInterface.OnClickListener()
    					            {
    									public void onClick(DialogInterface dialog, int which)
    									{
    									}
    								})
    								.setPositiveButton("确定", new DialogInterface.OnClickListener()
    	                         {
    								public void onClick(DialogInterface dialog, int which)
    								{
    									SysApplication.getSysAppInstance().exit();
    								}
    							});
			AlertDialog alert = builder.create();
			alert.show();
			// Returning true keeps the default back handling from finishing the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Both onStop and onPause flag the worker, so a pause alone is enough to drop a reply that
     * arrives while the screen is hidden.
     */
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
	/**
	 * Flags the list worker; stop is volatile, so the write is visible to the running thread.
	 */
	public void stopThread()
	{
		if (myThread != null)
		{
			myThread.stop = true;
		}
	}
}
