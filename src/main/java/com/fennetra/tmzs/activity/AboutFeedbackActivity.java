/*
 * Collects a feedback form, checks it and posts it to a web API on a background thread, then
 * reports the outcome with toasts. The submit listener checks the fields, copies them into
 * aboutFeedbackEntry and calls threadStart. When the network is up, threadStart shows the submit
 * dialog and starts MyThread, which calls getJsonData for the HTTP post and turns the reply into a
 * Message for handler. handler runs on the UI thread, passes the dialog id to dialogIsShowing and
 * shows the text. onPause and onStop set the thread's stop flag, so a reply that arrives later is
 * sent as STOP.
 */
package com.fennetra.tmzs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.AboutFeedbackEntry;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.util.CustomerHttpClient;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.NetWorkUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 *    意见反馈界面
 */



public class AboutFeedbackActivity extends PublicActivity {

	private TextView af_title; // 主题
	private TextView af_feedback; // 内容
	private TextView af_name; // 姓名
	private TextView af_tel; // 电话
	private Button af_btn_back; // 返回
	private Button af_btn_submit; // 提交

	private AboutFeedbackEntry aboutFeedbackEntry;
	/**
	 * Latest worker started by threadStart. It stays null until the first submit made with
	 * network, and stopThread reads it to set its flag.
	 */
	public MyThread myThread = null;
	/**
	 * Time of the last no-network toast. Together with isFirstToast it limits that toast to once
	 * per 2000 ms.
	 */
	private long currentToast = System.currentTimeMillis();
	private boolean isFirstToast = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initUtil(this, this);
		setContentView(R.layout.aboutfeedback);
		init();
	}

	private void init() {

		aboutFeedbackEntry = new AboutFeedbackEntry();
		af_title = (TextView) findViewById(R.id.af_title_);
		af_feedback = (TextView) findViewById(R.id.af_feedback_);
		af_name = (TextView) findViewById(R.id.af_name_);
		af_tel = (TextView) findViewById(R.id.af_tel_);

		af_btn_back = (Button) findViewById(R.id.af_btn_back_);
		af_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		af_btn_submit = (Button) findViewById(R.id.af_btn_submit_);
		af_btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 数据校验
				String strName = null;
				String strTel = null;

				String strTitle = af_title.getText().toString();
				// Checks run in the order title, content, name, phone and stop at the first
				// failure, each with its own toast. Lengths are measured on trimmed text, so a
				// 21-character title is rejected.
				if (strTitle.trim().equals("") || strTitle.trim() == "") {
					Toast.makeText(AboutFeedbackActivity.this, "请输入意见主题",
							Toast.LENGTH_SHORT).show();
				} else {
					if (strTitle.trim().length() > 20) {
						Toast.makeText(AboutFeedbackActivity.this,
								"输入意见主题内容不能超过20个字符",
								Toast.LENGTH_SHORT).show();
					} else {
						String strFeedback = af_feedback.getText().toString();
						if (strFeedback.trim().equals("")
								|| strFeedback.trim() == "") {
							Toast.makeText(AboutFeedbackActivity.this, "请输入意见内容",
									Toast.LENGTH_SHORT).show();
						} else{
							if (strFeedback.trim().length() > 500) {
								Toast.makeText(AboutFeedbackActivity.this,
										"输入意见内容不能超过500个字符",
										Toast.LENGTH_SHORT).show();
							} else{
								strName = af_name.getText().toString();
								// Name and phone are optional. An empty value passes, and only
								// non-empty text longer than 10 characters (name) or 20 (phone) is
								// rejected.
								if (!(strName.trim().equals("") || strName
										.trim() == "")
										&& strName.trim().length() > 10) {
									Toast.makeText(AboutFeedbackActivity.this,
											"输入的姓名长度不能超过10个字符",
											Toast.LENGTH_SHORT).show();
								
								}else{
									strTel = af_tel.getText().toString();
									if(!(strTel.trim().equals("") || strTel
									.trim() == "")
									&& strTel.trim().length() > 20){
									
										Toast.makeText(AboutFeedbackActivity.this,
											"输入的联系方式长度不能超过20个字符",
											Toast.LENGTH_SHORT).show();
									
									}else{
									// 数据装入entry中
									aboutFeedbackEntry.setTitle(af_title
										.getText().toString());
									aboutFeedbackEntry.setContent(af_feedback
										.getText().toString());
									aboutFeedbackEntry.setPerson(af_name.getText()
										.toString());
									aboutFeedbackEntry.setTel(af_tel.getText()
										.toString());
									// The entry holds the untrimmed field text, even though the
									// length checks used trimmed values.
									threadStart();

									}
								}
								
								
							}
							
						}
					}
				}
			}
		});
	}

	private void threadStart() {
		// Without network no dialog or thread is started. The toast shows on the first failure and
		// after that only if more than 2000 ms have passed since the last one: taps at 0, 1500 and
		// 2600 ms give toasts at 0 and 2600.
		boolean resultCheck = NetWorkUtil.checkNet(AboutFeedbackActivity.this);
		if (resultCheck == true) {
			showDialog(Constant.SUBMITDIALOG);
			myThread = new MyThread();
			myThread.start();
		} else {
			if ((System.currentTimeMillis() - currentToast) > 2000L
					|| isFirstToast) {
				Toast.makeText(AboutFeedbackActivity.this, R.string.net_work,
						Toast.LENGTH_SHORT).show();
				currentToast = System.currentTimeMillis();
				isFirstToast = false;
			}
		}

	}

	/**
	 * Created with the activity, so the messages MyThread sends are handled on the UI thread,
	 * where toasts and views may be used.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.OK:
				dialogIsShowing(Constant.SUBMITDIALOG);
				Toast.makeText(AboutFeedbackActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				// Clicking back runs its listener, so a successful submit finishes the activity
				// after the toast.
				af_btn_back.performClick();
				break;
			case Constant.STOP:
				dialogIsShowing(Constant.SUBMITDIALOG);
				break;
			case Constant.ERROR:
				dialogIsShowing(Constant.SUBMITDIALOG);
				Toast.makeText(AboutFeedbackActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// 使用Map获取
	public Map<String, String> getJsonData() {
		// Blocks on the network, so it is called from MyThread. The map holds either result with
		// the response body or httpState with the RuntimeException message from
		// CustomerHttpClient.post.
		Map<String, String> data = new HashMap<String, String>();

		NameValuePair title = new BasicNameValuePair("title",
				aboutFeedbackEntry.getTitle());
		NameValuePair person = new BasicNameValuePair("person",
				aboutFeedbackEntry.getPerson());
		NameValuePair content = new BasicNameValuePair("content",
				aboutFeedbackEntry.getContent());
		NameValuePair tel = new BasicNameValuePair("tel",
				aboutFeedbackEntry.getTel());
		String result;
		System.out.println("Constant_Server.ADVICE_URL=http://webapi.chinatrace.org/api/advice");
		try {
			result = CustomerHttpClient.post("http://webapi.chinatrace.org/api/advice",
					title, person, tel, content);
			data.put("result", result);
		} catch (RuntimeException e) {
			String httpState = e.getMessage();
			data.put("httpState", httpState);
		}

		return data;
	}
	class MyThread extends Thread {
		 /**
		  * Volatile because stopThread writes it on the UI thread while run reads it on this
		  * worker.
		  */
		 volatile boolean stop=false;
		@Override
		public void run() {
			// Gives this worker thread its own Looper before the request runs.
			Looper.prepare();
			Map<String, String> httpMap = getJsonData();
			// The flag is read only after getJsonData returns, so the request itself is never cut
			// short. A stop only replaces the outcome with a STOP message.
			if(!this.stop){
			if (httpMap.containsKey("httpState")) {
				Message msg = new Message();
				msg.what = Constant.ERROR;
				msg.obj = httpMap.get("httpState");
				handler.sendMessage(msg);

			} else {
				String result = httpMap.get("result");
				// When the body is null and there is no httpState, no message is sent, so handler
				// does nothing for this request.
				if (result != null) {
					Map<String, String> jsonMap = JsonUtil.parseJsonData(result);
					// An empty parse, an unlisted code or a missing d sends 500 with the retry
					// message, so dialog 234 is closed.
					if (!jsonMap.isEmpty()) {
						String c = jsonMap.get("c");// 返回码
						String d = jsonMap.get("d"); // 返回数据
						// Server codes 500 and 501 both map to what=Constant.ERROR. For 500, the "invalid"
						// text is swapped for a fixed retry message.
						if ("500".equals(c) && null != d) {
							Message msg = new Message();
							msg.what = Constant.ERROR;
							if (d.equals("invalid")) {
								msg.obj = Constant.EXCEPTION;
							} else {
								msg.obj = d;
							}
							handler.sendMessage(msg);

						} else if ("501".equals(c) && null != d) {
							Message msg = new Message();
							msg.what = Constant.ERROR;
							msg.obj = d;
							handler.sendMessage(msg);

						} else if ("200".equals(c)) {

							if (null != d) {
								// 返回200，表示数据读取成功
								Message msg = new Message();
								msg.what = Constant.OK;
								msg.obj = d;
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
	 * Called from both onPause and onStop. It only sets the flag, so a thread that has already
	 * passed the check still delivers its result.
	 */
	public void stopThread(){
		if(myThread!=null){
		myThread.stop=true;
		}
	
	}
}
