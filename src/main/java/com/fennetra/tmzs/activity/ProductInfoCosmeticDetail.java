/*
 * Shows one cosmetic record's detail: text fields come straight from the launching intent's
 * extras, and its images are fetched on a worker thread. The flow is threadStart, then
 * MyThread.run calling getJsonData and, on a "200" reply, getImageBitmapList, then a message to
 * handler, which closes the loading dialog and either shows a toast or calls initView. The worker
 * fills bitmapList and imageUrlStrList, which initView reads on the UI thread only after the OK
 * message arrives. Pausing or stopping sets the thread's stop flag so its result is dropped, and
 * onResume starts a fresh request in that case.
 */
package com.fennetra.tmzs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.util.CustomerHttpClient;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.NetWorkUtil;
import com.fennetra.tmzs.util.SysApplication;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class ProductInfoCosmeticDetail extends PublicActivity {
  /**
   * Holds the most recent worker; onResume reads its stop flag to decide whether to request again.
   */
  public MyThread myThread = null;
  private Button piqsd_btn_back;//返回按钮
  private LinearLayout piqs_image_layout;//图片layout
  /**
   * Paired with isFirstToast so the offline toast shows at most once per two seconds.
   */
  private long currentToast = System.currentTimeMillis();//系统时间
  private boolean isFirstToast = true;//首次弹吐丝
  
  private TextView piqsd_cosmeticName_text;//化妆品名称
  private TextView piqsd_cosmeticContent_text;//化妆品内容
  private TextView piqsd_cosmeticExplian_text;//化妆品说明
  private TextView piqsd_serialNumber_text;//序列号
  private TextView piqsd_recordsDate_text;//记录日期
  
  private String cosmeticId ;
  private String cosmeticName ;
  private String serialNumber ;
  private String cosmeticContent ;
  private String cosmeticExplian ;
  private String recordsDate ;
  private String imageListJson = null;
  /**
   * Written by the worker thread and read by initView; entries line up by index with
   * imageUrlStrList.
   */
  private List<Bitmap> bitmapList = null;
  private List<String> imageUrlStrList = null;
  public List<String> urls ; 
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.initUtil(this, this);
    this.setContentView(R.layout.productinfo_cosmetic_detail);
    init();
    threadStart();
  }
  
  /**
   * 初始化
   */
  private void init(){
    // The text views are filled from the extras here, so the screen shows text before any network
    // reply.
    Bundle bundle = this.getIntent().getExtras();
    cosmeticId = bundle.getString("cosmeticId");
    cosmeticName = bundle.getString("cosmeticName");
    serialNumber = bundle.getString("serialNumber");
    cosmeticContent = bundle.getString("cosmeticContent");
    cosmeticExplian = bundle.getString("cosmeticExplian");
    recordsDate = bundle.getString("recordsDate");
    
    piqs_image_layout = (LinearLayout)findViewById(R.id.piqs_cosmeticImages_);
    
    piqsd_cosmeticName_text = (TextView)findViewById(R.id.piqsd_cosmeticName_);
    piqsd_cosmeticContent_text = (TextView)findViewById(R.id.piqsd_cosmeticContent_);
    piqsd_cosmeticExplian_text = (TextView)findViewById(R.id.piqsd_cosmeticExplian_);
    piqsd_serialNumber_text = (TextView)findViewById(R.id.piqsd_serialNumber_);
    piqsd_recordsDate_text = (TextView)findViewById(R.id.piqsd_recordsDate_);
    
    piqsd_cosmeticName_text.setText(bundle.getString("cosmeticName"));
    piqsd_cosmeticContent_text.setText(bundle.getString("cosmeticContent"));
    piqsd_cosmeticExplian_text.setText(bundle.getString("cosmeticExplian"));
    piqsd_serialNumber_text.setText(bundle.getString("serialNumber"));
    piqsd_recordsDate_text.setText(bundle.getString("recordsDate"));
    
    piqsd_btn_back=(Button)findViewById(R.id.piqsd_btn_back_);
    //返回按钮事件
    piqsd_btn_back.setOnClickListener(new View.OnClickListener(){
      public void onClick(View v){
        SysApplication.getSysAppInstance().removeActivity();
        finish();
      }
    });
  }
  
  /**
   * 线程启动
   */
  private void threadStart(){
    // A worker is only started when the network check passes; otherwise nothing is fetched and the
    // dialog is never shown.
    if(NetWorkUtil.checkNet(this)){
      showDialog(Constant.LOADINGDIALOG);
      myThread = new MyThread();
      myThread.start();
    }else{
      // Example: offline attempts at 0 ms and 1500 ms give one toast, since 1500 is not over 2000;
      // a third at 2600 ms shows again.
      if(System.currentTimeMillis()-currentToast > 2000L || isFirstToast){
        Toast.makeText(this, R.string.net_work, Toast.LENGTH_SHORT).show();
        currentToast = System.currentTimeMillis();
        isFirstToast = false;
      }
    }
  }
  
  /**
   * 线程
   */
  class MyThread extends Thread{
      /**
       * Volatile because it is set from the UI thread in stopThread and read on this worker.
       */
      volatile boolean stop=false;//线程停止指示变量
    
      public void run(){
        Looper.prepare();
        // Blocks on the network; stop is only checked after this returns, so a pause cannot cut
        // the request short.
        Map<String,String> httpMap = getJsonData();
        if(!stop){
          // getJsonData puts exactly one of the two keys, so a "httpState" entry means the request
          // threw.
          if(httpMap.containsKey("httpState")){
            Message msg=new Message();
            msg.what=Constant.ERROR;
            msg.obj=httpMap.get("httpState");
            handler.sendMessage(msg);
          }else{
              String jsonData = httpMap.get("result");
              if(null != jsonData){
                Map<String, String> map = JsonUtil.parseJsonData(jsonData);
                if(!map.isEmpty()){
                  String httpCode = map.get("c");
                  String httpData = map.get("d");
                  // A "500" reply whose data is "invalid" shows the app's own Constant.EXCEPTION
                  // text; any other "500" or "501" data is shown to the user as sent.
                  if("500".equals(httpCode) && null != httpData){
                    Message msg = new Message();
                    msg.what  = Constant.ERROR;
                    if(httpData.equals("invalid")){
                      msg.obj = Constant.EXCEPTION;
                    }else{
                      msg.obj= httpData;
                    }
                    handler.sendMessage(msg);
                  }else if("501".equals(httpCode) && null != httpData){
                    Message msg = new Message();
                    msg.what  = Constant.ERROR;
                    msg.obj= httpData;
                    handler.sendMessage(msg);
                  }else if("200".equals(httpCode) && null != httpData){
                    imageListJson = httpData;
                    // Image downloads also run on this worker, before OK is posted, so the dialog
                    // stays up until every image has been tried.
                    bitmapList = getImageBitmapList(imageListJson);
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
          // STOP only closes the dialog; the fetched data, if any, is discarded.
          Message msg =new Message();
          msg.what=Constant.STOP;
          handler.sendMessage(msg);
        }
        // Nothing is posted to this thread's looper, so it quits and the thread ends.
        Looper.myLooper().quit();
        Looper.loop();//让消息循环系统开始工作
      }
  }
  
  /**
   * 获取网络数据
   * @return
   */
  public Map<String, String> getJsonData(){
    // Returns a map with "result" holding the reply body, or "httpState" holding the message of a
    // RuntimeException thrown by the request.
    Map<String, String> Map = new HashMap<String,String>();
    BasicNameValuePair param = new BasicNameValuePair("cosmeticId",cosmeticId);
    try{
      String result = CustomerHttpClient.get("http://webapi.chinatrace.org/api/cosmetic",param);
      System.out.println("cosmetic images are : " + result);
      Map.put("result", result);
    }catch(RuntimeException e){
      String httpState = e.getMessage();
      Map.put("httpState", httpState);
    } 
    return Map;
  }
  
  /**
   * 把 图片 路径 转化为 bitmap 并生成显示列表图片。并做成显示联接。
   * 出错的图片会被跳过。
   * @param imageJson  json
   * @return List<Bitmap> 
   */
  public List<Bitmap> getImageBitmapList(String imageJson){
    // Reads the "imageUriList" array from the reply data and, for each usable "imageUri",
    // downloads its thumbnail. Entries that are null, the text "null" or empty are skipped, as is
    // any one that throws while loading.
    List<Bitmap>bitmapList = new ArrayList<Bitmap>();
    String urlStr = null;
    //把json串放到map中
    Map<String,String> httpMap = JsonUtil.parseJsonData(imageJson);
    String imageUrlListJson  =httpMap.get("imageUriList");
    LinkedList<Map<String,String>>imageMapList = JsonUtil
        .parseJsonDataArray(imageUrlListJson);
    if(null != imageMapList && imageMapList.size()>0){
      imageUrlStrList = new ArrayList<String>();
      for(int i = 0;i<imageMapList.size();i++){
        Map<String,String>imageMap = new HashMap<String,String>();
        imageMap = imageMapList.get(i);
        String imageUrl = imageMap.get("imageUri");
        if(null != imageUrl && !imageUrl.equals("null") && !imageUrl.equals("")){
          //加载缩略图
          try {
            // The thumbnail address is downloaded, but the full-size address is what gets stored
            // for the click action.
            urlStr =getThumbnail("http://chinatrace.org"+imageUrl);
            URL url=new URL(urlStr);
              BitmapFactory.Options options = new BitmapFactory.Options();
              InputStream in = url.openStream();
              Bitmap bt = BitmapFactory.decodeStream(in, null, options);
              in.close();
              // Both lists are appended only after the decode and close succeed, so indexes stay
              // paired for initView.
              bitmapList.add(bt);
              imageUrlStrList.add("http://chinatrace.org"+imageUrl);
          }catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return bitmapList;
  }
  
  
  /**
   * 初始化图片联接界面
   * 
   */
  public void initView(){
    //图片显示出来 并 添加上联接
    if(null != bitmapList && bitmapList.size()>0){
      // Each image gets its own wrapper layout whose id is the loop index, starting at 0.
      for(int i = 0;i<bitmapList.size();i++){
        final String imgurl = imageUrlStrList.get(i);
        LinearLayout ll_horizontal=new LinearLayout(this);  
        ll_horizontal.setId(i);
        piqs_image_layout.addView(ll_horizontal);  
        final ImageView localImageView = new ImageView(this);
        localImageView.setImageBitmap(bitmapList.get(i)); 
        ll_horizontal.addView(localImageView);
        ll_horizontal.setOnClickListener(new View.OnClickListener()  
        {  
            public void onClick(View v)  
            {   
              
              // Opens the full-size image address with ACTION_VIEW, leaving the choice of app to
              // the system.
              Uri uri = Uri.parse(imgurl);  
              System.out.println(" --- ally --- uri is " + uri.toString()); 
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
              startActivity(intent);  
            }  
        }); 
      }
    }
    
  }
  
  /**
   * handler
   */
  Handler handler=new Handler(){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch(msg.what){
        case Constant.ERROR:
          dialogIsShowing(Constant.LOADINGDIALOG);
          // msg.obj is either the exception message, the server's data text or Constant.EXCEPTION.
          Toast.makeText(ProductInfoCosmeticDetail.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
          break;
        case Constant.STOP:
          dialogIsShowing(Constant.LOADINGDIALOG);
          break;
        case Constant.OK:
          dialogIsShowing(Constant.LOADINGDIALOG);
          initView();
          break;
      }
    }
  };
  
  @Override
  protected void onStop() {
    super.onStop();
    // Both onStop and onPause call this, so leaving the screen drops any reply still in flight.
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
   * 线程终止
   */
  public void stopThread(){
    // Only a live thread is flagged, so one that has already finished keeps stop false and
    // onResume does not refetch.
    if(myThread!=null && myThread.isAlive()){
      myThread.stop=true;
    }
  }
  
  //onKeyDown事件
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Consumes the back press so the action happens only on release in onKeyUp.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  //onKeyUp事件
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK ) {
      // Same steps as the back button: unregister from SysApplication, then finish.
      SysApplication.getSysAppInstance().removeActivity();
      finish();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }
  
//图片缩略图
  public String getThumbnail(String picUrl){
    // Inserts "_THUMBNAIL" before the last dot, e.g. "/img/p1.jpg" becomes
    // "/img/p1_THUMBNAIL.jpg". With no dot at all, substring throws, and getImageBitmapList's
    // catch skips that image.
    int perSign = picUrl.lastIndexOf(".");
    String picPrefix = picUrl.substring(0,perSign);
    String picSuffix = picUrl.substring(perSign);
    picUrl = picPrefix+"_THUMBNAIL"+picSuffix;
    return picUrl;
  }
  
}
