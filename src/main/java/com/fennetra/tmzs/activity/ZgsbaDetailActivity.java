/*
 * Shows record entries, passed in the "keepOnRecord" extra as comma-separated text, as rows of an
 * HTML table in a WebView, with a back button that finishes the screen.
 */
package com.fennetra.tmzs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.fennetra.tmzs.R;

public class ZgsbaDetailActivity extends PublicActivity {

	private Button zgsba_btn_back_;
	private WebView zgsba_web_;
	private String keepOnRecord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.initUtil(this, this);
		
		setContentView(R.layout.zgsbadetail);
		
		init();
	}
	
	private void init() {
		Bundle bundle = getIntent().getExtras(); 
		// initView calls equals on this value, so the extra must be present.
		keepOnRecord = bundle.getString("keepOnRecord");
		zgsba_btn_back_ = (Button)findViewById(R.id.zgsba_btn_back_);
		zgsba_btn_back_.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		zgsba_web_ = (WebView)findViewById(R.id.zgsba_web_);
		
		initView();
	}
	
	// 以逗号分隔的备案记录，每条一行显示在表格中
	private void initView() {
		// An empty string skips loading, leaving the WebView blank.
		if (keepOnRecord.equals("")==false) {
			StringBuffer sb = new StringBuffer();
			
			// split drops trailing empty strings, so "A,B," gives two rows, A and B, while "A,,B"
			// gives three with an empty middle one.
			if (keepOnRecord.indexOf(",")!=-1) {
				String [] kors = keepOnRecord.split(",");
				
				sb.append("<html><body>");
				sb.append("<table>");
				for (int i = 0; i < kors.length; i++) {
					sb.append("<tr>");
					sb.append("<td>");
					// htmlEncode escapes characters such as < and &, so record text is shown as
					// text rather than read as markup.
					sb.append(TextUtils.htmlEncode(kors[i]));
					sb.append("</td></tr>");
				}
				sb.append("</body></html>");
			} else {
				sb.append("<html><body>");
				sb.append("<table>");
				sb.append("<tr>");
				sb.append("<td>");
				sb.append(TextUtils.htmlEncode(keepOnRecord));
				sb.append("</td>");
				sb.append("</tr></body></html>");
			}
			
			zgsba_web_.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
		}
	}
}
