/*
 * Shows a fixed HTML introduction to the barcode tracing app in a WebView, listing the four kinds
 * of information a barcode lookup returns, with a back button that finishes the activity. initUtil
 * runs before setContentView and init runs after it, because init's findViewById calls need the
 * inflated layout.
 */
package com.fennetra.tmzs.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.fennetra.tmzs.R;

/*
 *    软件简介界面
 */


public class AboutIntroduceActivity extends PublicActivity{
	
	private WebView ai_web;
	private Button ai_btn_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initUtil(this, this);
		setContentView(R.layout.aboutintroduce);
		init();
	}
	
	private void init(){
		ai_btn_back = (Button)findViewById(R.id.ai_btn_back_);
		ai_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		ai_web = (WebView)findViewById(R.id.ai_web_);
		
		String TMZSIntroduce = 
				"<html><body>" +
				"简介：" +
				"<br />" +
				"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;条码追溯是通过条码技术, 解决了计算机应用中数据采集的“瓶颈”，实现了信息的快速、准确获取与传输，有机地联系了各行各业的信息系统，为实物流和信息流的同步提供了技术手段，有效地提高了供应链管理的效率，是电子商务、物流管理现代化等的必要前提。" +
				"<br />" +
				"条码追溯通过商品条码可以获取以下信息:"+
				"<br />" +
				"1.产品信息"+
				"<br />" +
				"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;产品信息包括产品名称,商标名称,产品规格和与产品相关的诚信记录、预警信息、和召回信息，还有相关的产品图片以及证书。"+
				"<br />" +
				"2.企业信息"+
				"<br />" +
				"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;企业信息包括企业名称，地址和产品状态。"+
				"<br />" +
				"3.生产数据"+
				"<br />" +
				"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;生产数据包括追溯要素，数据名称，数据值，数据单位。"+
				"<br />" +
				"4.检验数据"+
				"<br />" +
				"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;检验数据包括检验项，检验值，检验结果。"+
				"</body></html>";
	// The HTML is loaded with an explicit utf-8 encoding so the Chinese text displays as written.
	// Items are split by br tags, and each paragraph is indented with eight &nbsp; entities
	// because HTML collapses ordinary spaces.
	ai_web.loadDataWithBaseURL(null,TMZSIntroduce,"text/html","utf-8",null);
				
		
	
	}
	

	
}
