/*
 * Collects a consumer feedback form, validates it on the UI thread and posts it to a feedback web
 * service on a background thread. init wires the fields, buttons and two spinners. A valid submit
 * fills the shared suggestionEntry and calls threadStart, which checks the network and starts
 * MyThread. MyThread posts the request through getJsonData, turns the reply into a Message and
 * hands it to handler, which runs back on the main thread to show the result. onPause and onStop
 * set the thread's stop flag so that a late reply is dropped.
 */
package com.fennetra.tmzs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.SuggestionEntry;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.util.CustomerHttpClient;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 消费者意见反馈
 */
public class SuggestionActivity extends PublicActivity {
	
    private EditText sugg_barcode; //商品条码
    private EditText sugg_batch; // 批次号
    private EditText sugg_feedback; // 问题反馈
    private EditText sugg_name; // 姓名
    private EditText sugg_contact; // 联系方式
    private Spinner sugg_complainType; // 投诉类型
    private Spinner sugg_areaCode; //地域类型
    /**
     * One entry is reused for every submit; the submit handler overwrites all its fields before
     * threadStart, and MyThread reads it later from the worker thread.
     */
    private SuggestionEntry suggestionEntry;
    private Button sugg_reset; // 重置
    private Button sugg_submit; // 提交
    private Button sugg_btn_back; // 返回

	public MyThread myThread = null;
	/**
	 * Time of the last no-network toast, starting at construction, so on its own it would hide a
	 * toast in the first two seconds; isFirstToast covers that case.
	 */
	private long currentToast = System.currentTimeMillis();
	private boolean isFirstToast = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initUtil(this, this);
		setContentView(R.layout.suggestion);
        init();
	}
	
	private void init(){
		suggestionEntry = new SuggestionEntry();
		sugg_barcode = (EditText)findViewById(R.id.sugg_barcode_);
		sugg_batch = (EditText)findViewById(R.id.sugg_batch_);
		sugg_feedback = (EditText)findViewById(R.id.sugg_feedback_);
		sugg_name = (EditText)findViewById(R.id.sugg_name_);
		sugg_contact = (EditText)findViewById(R.id.sugg_contact_);
		sugg_complainType = (Spinner)findViewById(R.id.sugg_complainType_);
		sugg_areaCode = (Spinner)findViewById(R.id.sugg_areaCode_);
		
		sugg_btn_back = (Button)findViewById(R.id.sugg_btn_back_);
		sugg_btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SuggestionActivity.this.finish();
			}
		});
		
		sugg_reset = (Button)findViewById(R.id.sugg_reset_);
		sugg_reset.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only the text fields are cleared; both spinners keep their current selection.
				sugg_barcode.setText("");
				sugg_batch.setText("");
				sugg_feedback.setText("");
				sugg_name.setText("");
				sugg_contact.setText("");
			}
		});
		
		sugg_submit = (Button)findViewById(R.id.sugg_submit_);
		sugg_submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and stop at the first failure with one toast:
				// barcode, batch, feedback, name, contact; nothing is stored or sent unless all
				// pass.
				String barcode = sugg_barcode.getText().toString();
					if(barcode.trim().equals("") || barcode.trim() == "" ){
						Toast.makeText(SuggestionActivity.this, "商品条码不能为空", Toast.LENGTH_SHORT).show();
					}else {
						// Uses the untrimmed length, so " 123456789012" (a space plus 12 digits)
						// passes as 13 characters while the other fields are measured after trim.
						if(barcode.length() != 13){
							Toast.makeText(SuggestionActivity.this, "不是有效的商品条码", Toast.LENGTH_SHORT).show();
						}else {
							String batch = sugg_batch.getText().toString();
							if(batch.trim().equals("") || batch.trim() == ""){
								Toast.makeText(SuggestionActivity.this, "批次号不能为空", Toast.LENGTH_SHORT).show();
							}else {
							    // The limit applies to the trimmed text, but the untrimmed value
							    // is what gets stored, so "  abc  " passes as length 3 and is sent
							    // with its spaces.
							    if(batch.trim().length() > 20){
									Toast.makeText(SuggestionActivity.this, "输入批次号的长度不能超过20个字符", Toast.LENGTH_SHORT).show();
								}else {
									String feedback = sugg_feedback.getText().toString();
									if(feedback.trim().equals("") || feedback.trim() == ""){
										Toast.makeText(SuggestionActivity.this, "问题反馈内容不能为空", Toast.LENGTH_SHORT).show();
									}else {
										if(feedback.trim().length() > 500){
											Toast.makeText(SuggestionActivity.this, "输入问题反馈内容不能超过500个字符", Toast.LENGTH_SHORT).show();
										}else {
											String name = sugg_name.getText().toString();
											if(name.trim().equals("") || name.trim() == ""){
												Toast.makeText(SuggestionActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
											}else {
												if(name.trim().length() > 10){
													Toast.makeText(SuggestionActivity.this, "输入姓名长度不能超过10个字符", Toast.LENGTH_SHORT).show();
												}else {
												String contact = sugg_contact.getText().toString();
												if(contact.trim().equals("") || contact.trim() == ""){
													Toast.makeText(SuggestionActivity.this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
												}else {
													if(contact.trim().length() > 20){
														Toast.makeText(SuggestionActivity.this, "输入联系方式长度不能超过20个字符", Toast.LENGTH_SHORT).show();
													}else {
														suggestionEntry.setBarcode(barcode);
														suggestionEntry.setBatch(batch);
														// Each spinner's adapter holds only Dict items and
														// is non-empty, so a selection exists and the cast
														// holds; the id, not the shown label, is what gets
														// stored and sent.
														suggestionEntry.setComplainType(((Dict)sugg_complainType.getSelectedItem()).getId());
														suggestionEntry.setAreaCode(((Dict)sugg_areaCode.getSelectedItem()).getId());
														System.out.println("ComplainType=" + suggestionEntry.getComplainType());
														System.out.println("AreaCode=" + suggestionEntry.getAreaCode());
														suggestionEntry.setContact(contact);
														suggestionEntry.setFeedback(feedback);
														suggestionEntry.setName(name);
														// Runs only after every check above has passed and
														// all seven fields of suggestionEntry are set.
														threadStart();
													}
												}
												}
											}
										}
									}
								}
							}
						}
				}
			}
		});
		
		// 投诉类型下拉框初始化
		List<Dict> types = new ArrayList<Dict>();
		types.add(new Dict("0","轻微"));
		types.add(new Dict("1","一般"));
		types.add(new Dict("2","严重"));
		// The order of this list is the order shown in the dropdown; the first item is selected by
		// default.
		ArrayAdapter<Dict> arrayAdapterTySpinner = new ArrayAdapter<Dict>(this,
				android.R.layout.simple_spinner_item, types);
		arrayAdapterTySpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sugg_complainType.setAdapter(arrayAdapterTySpinner);
		
			// 地域类型下拉框初始化
			List<Dict> areas = new ArrayList<Dict>();
			areas.add(new Dict("35","福建省"));
			areas.add(new Dict("36","江西省"));
			areas.add(new Dict("33","浙江省"));
			areas.add(new Dict("15","内蒙古自治区"));
			areas.add(new Dict("34","安徽省"));
			areas.add(new Dict("13","河北省"));
			areas.add(new Dict("14","山西省"));
			areas.add(new Dict("11","北京"));
			areas.add(new Dict("37","山东省"));
			areas.add(new Dict("12","天津"));
			areas.add(new Dict("21","辽宁省"));
			areas.add(new Dict("43","湖南省"));
			areas.add(new Dict("42","湖北省"));
			areas.add(new Dict("41","河南省"));
			areas.add(new Dict("82","澳门特别行政区"));
			areas.add(new Dict("64","宁夏回族自治区"));
			areas.add(new Dict("65","新疆维吾尔自治区"));
			areas.add(new Dict("62","甘肃省"));
			areas.add(new Dict("81","香港特别行政区"));
			areas.add(new Dict("63","青海省"));
			areas.add(new Dict("61","陕西省"));
			areas.add(new Dict("45","广西壮族自治区"));
			areas.add(new Dict("44","广东省"));
			areas.add(new Dict("46","海南省"));
			areas.add(new Dict("22","吉林省"));
			areas.add(new Dict("23","黑龙江省"));
			areas.add(new Dict("32","江苏省"));
			areas.add(new Dict("31","上海市"));
			areas.add(new Dict("51","四川省"));
			areas.add(new Dict("52","贵州省"));
			areas.add(new Dict("71","台湾省"));
			areas.add(new Dict("53","云南省"));
			areas.add(new Dict("54","西藏自治区"));
			areas.add(new Dict("50","重庆市"));
			// The list order sets the dropdown order, not the id values; the first entry is the
			// default selection.
			ArrayAdapter<Dict> arrayAdapterAreaSpinner = new ArrayAdapter<Dict>(this,
				android.R.layout.simple_spinner_item, areas);
			arrayAdapterAreaSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sugg_areaCode.setAdapter(arrayAdapterAreaSpinner);
		}
    
	//提交结果处理
    Handler handler = new Handler() {

        // Created in a field initializer on the main thread, so it binds to the main looper and
        // these toasts and dialog calls run on the UI thread even though MyThread sends the
        // messages.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case Constant.ERROR:
                // Every case passes the dialog id that threadStart showed, so the dialog is
                // handled the same way whatever the outcome.
                dialogIsShowing(Constant.SUBMITDIALOG);
                Toast.makeText(SuggestionActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case Constant.OK:
                dialogIsShowing(Constant.SUBMITDIALOG);
                Toast.makeText(SuggestionActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                // On success the back button's listener is reused to finish the activity once the
                // toast is shown.
                sugg_btn_back.performClick();
                break;
            case Constant.STOP:
                dialogIsShowing(Constant.SUBMITDIALOG);
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Without a network no thread starts and no dialog opens. Toasts are throttled to one per two
     * seconds: offline taps at 1 s and 2.5 s after creation show a toast at 1 s (first toast) and
     * skip the one at 2.5 s (1.5 s gap).
     */
    private void threadStart() {
		if(NetWorkUtil.checkNet(SuggestionActivity.this)) {
			showDialog(Constant.SUBMITDIALOG);
			myThread = new MyThread();
			myThread.start();
		} else {
			if (System.currentTimeMillis() - currentToast > 2 * 1000 || isFirstToast) {
				Toast.makeText(SuggestionActivity.this, R.string.net_work, Toast.LENGTH_SHORT).show();
				currentToast = System.currentTimeMillis();
				isFirstToast = false;
			}
		}
	}
	
	/*
	 * 请求反馈接口，获取返回的json数据，封装到Map中
	 */
	public Map<String, String> getJsonData(SuggestionEntry suggestionEntry) {
		// The map gets exactly one key: "result" with the response body when post returns, or
		// "httpState" with the exception message when it throws a RuntimeException; MyThread
		// branches on which key is present.
		Map<String,String> map = new HashMap<String, String>();
		NameValuePair nameValuePair1 = new BasicNameValuePair("u",
				String.valueOf(suggestionEntry.getName()));
		NameValuePair nameValuePair2 = new BasicNameValuePair("contact",
				String.valueOf(suggestionEntry.getContact()));
		NameValuePair nameValuePair3 = new BasicNameValuePair("feedback",
				String.valueOf(suggestionEntry.getFeedback()));
		NameValuePair nameValuePair4 = new BasicNameValuePair("complainType",
				String.valueOf(suggestionEntry.getComplainType()));
		NameValuePair nameValuePair5 = new BasicNameValuePair("areaCode",
				String.valueOf(suggestionEntry.getAreaCode()));
		NameValuePair nameValuePair6 = new BasicNameValuePair("b",
				String.valueOf(suggestionEntry.getBatch()));
		NameValuePair nameValuePair7 = new BasicNameValuePair("t",
				String.valueOf(suggestionEntry.getBarcode()));
		try {
			// All seven fields go in one POST under the parameter names above; this call blocks
			// the calling thread, so it must only run on MyThread.
			String httpStr = CustomerHttpClient.post("http://webapi.feedback-service.example/api/user/feedback",nameValuePair1,nameValuePair2,
					nameValuePair3,nameValuePair4,nameValuePair5,nameValuePair6,nameValuePair7);
			map.put("result", httpStr);
		} catch (RuntimeException e) {
			String httpState = e.getMessage();
			map.put("httpState", httpState);
		}
		return map;
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// onPause has usually set the flag already; setting it again has no further effect.
		stopThread();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopThread();
	}
	
	/**
	 * Only raises the flag; the request already in progress is not interrupted, and MyThread
	 * checks the flag once, after getJsonData returns.
	 */
	public void stopThread(){
		if (myThread != null) {
			myThread.stop = true;
		}
	}
	
	class MyThread extends Thread {
		/**
		 * Volatile because the UI thread writes it in stopThread while this thread reads it.
		 */
		volatile boolean stop = false;
		@Override
		public void run() {
			// Looper.prepare gives this thread its own looper before the request; the quit and
			// loop at the end close it down.
			Looper.prepare();

			final Map<String, String> httpMap = getJsonData(suggestionEntry);
			// A stop during the request drops the whole reply, and only STOP is sent so the
			// handler just closes the dialog.
			if (!stop) {
				if (httpMap.containsKey("httpState")) {
					//发送请求网络错误
					Message message = new Message();
					message.what = Constant.ERROR;
					message.obj = httpMap.get("httpState");
					handler.sendMessage(message);
				} else {
					final String jsonData = httpMap.get("result");
					// If "result" is null no message is sent at all, so the handler gets nothing
					// for this submit.
					if (jsonData != null) {
						final Map<String, String> map = new HashMap<String, String>();
						final Map<String, String> map1 = JsonUtil.parseJsonData(jsonData);
						if (!map1.isEmpty()) {
							// The reply is read as "c" for the status code and "d" for the
							// message; each known code also needs a non-null "d", otherwise the
							// reply goes to readFailed.
							String resultCode = map1.get("c"); // 返回的状态码
							final String data = map1.get("d"); //返回的消息
							System.out.println("data====" +data);
							if ("200".equals(resultCode) && null != data) {
								//提交成功
								Message message = new Message();
								message.what = Constant.OK;
								message.obj = data;
								handler.sendMessage(message);
							} else if ("500".equals(resultCode) && null != data) {
								//提交失败
								Message message = new Message();
								message.what = Constant.ERROR;
								// The reply text "invalid" is not shown; Constant.EXCEPTION is
								// shown instead, while any other 500 message goes to the toast as
								// it is.
								if(data.equals("invalid")){
									message.obj = Constant.EXCEPTION;
								}else{
								message.obj = data;
								}
								handler.sendMessage(message);
							} else if ("501".equals(resultCode) && null != data) {
								//提交失败
								Message message = new Message();
								message.what = Constant.ERROR;
								message.obj = data;
								handler.sendMessage(message);
							} else {
								// Codes other than 200, 500 and 501, or a known code without "d",
								// are all treated as an unreadable reply.
								readFailed(handler);
							}
						} else {
							// An empty parse result, with no "c" or "d" keys, is handled the same
							// way as an unknown code.
							readFailed(handler);
						}
					}
				}
			}else {
				Message message = new Message();
				message.what = Constant.STOP;
				handler.sendMessage(message);
			}
			// Nothing is posted to this thread's looper, so it quits and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
