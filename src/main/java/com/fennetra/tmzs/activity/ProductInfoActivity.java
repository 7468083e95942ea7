/*
 * Shows the record for one product code. init reads the code, batch and source ("scan", "query" or
 * "history") from the intent extras into productInfoEntry, and threadStart runs MyThread, which
 * fetches the product JSON and posts the outcome to handler on the UI thread. On success, initView
 * parses the JSON into a map, adds a history item for scans and queries, and fills the firm, QS,
 * cosmetic, image, anti-counterfeit and extra-property sections; noItemName and hiddenAll take
 * over when no item name comes back. Tapping the trace area runs MyThreadForTraceData, whose reply
 * reaches handlerForTraceData and opens one of two trace screens. The worker threads and the UI
 * thread share productInfoEntry, and the pause and stop callbacks set a flag so that a late reply
 * becomes a STOP message.
 */
package com.fennetra.tmzs.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.ProductInfoEntry;
import com.fennetra.tmzs.activity.util.GuideGallery;
import com.fennetra.tmzs.adapter.GalleryAdapter;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.history.HistoryItem;
import com.fennetra.tmzs.history.HistoryManager;
import com.fennetra.tmzs.util.CustomerHttpClient;
import com.fennetra.tmzs.util.HttpUtil;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.NetWorkUtil;
import com.fennetra.tmzs.util.StringUtils;
import com.fennetra.tmzs.util.SysApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class ProductInfoActivity extends PublicActivity {
	/**
	 * Holds the request inputs (code, batch, scan source) and both server replies. Worker threads
	 * write the reply text through setData or setDataForBarcode before they post a message, so the
	 * handlers always read a value that is already stored.
	 */
	private ProductInfoEntry productInfoEntry;
	private Button prodi_btn_back;
	private RelativeLayout pi_data;
	public List<String> urls;
	/**
	 * The most recent product fetch. onResume reads its stop flag to decide whether to fetch
	 * again, and stopThread sets that flag.
	 */
	public MyThread myThread = null;
	/**
	 * Together with isFirstToast, this limits the "no network" toast: it shows on the first
	 * failure, and after that only when more than Constant.LENGTH ms have passed since the last
	 * one was shown.
	 */
	private long currentToast = System.currentTimeMillis();
	private boolean isFirstToast = true;

	private TextView prodi_brandName;
	/**
	 * 批次码
	 */
	private LinearLayout barch_code_layout;
	private Spinner batch_code_spinner_;

	private LinearLayout product_imgItem;
	private LinearLayout prodi_all;
	private LinearLayout prodi_firmStatus_linear;
	private LinearLayout prodi_firmHonest;
	private LinearLayout prodi_firmAlerm;
	private LinearLayout prodi_firmRecall;
	private LinearLayout prodi_share;

	private LinearLayout prodi_qs;
	private Intent intent;
	private TextView prodi_no_qs;
	private LinearLayout prodi_no_qs_lila;
	private LinearLayout prodi_cosmetic;
	private TextView prodi_printquality;
	private LinearLayout prodi_no_cosmetic_lila;

	private LinearLayout prodi_tiaoMaWeiZhan_;
	private LinearLayout prodi_chanPinGengDuo_;

	private LinearLayout prodi_no_itemName;

	private LinearLayout prodi_no_batch;

	private LinearLayout product_detail;
	private LinearLayout product_img;
	private LinearLayout product_fangwei;
	private LinearLayout product_anquan;
	private LinearLayout product_code;

	private LinearLayout prodi_ziGongSi_;
	/**
	 * Filled only when the source is "scan". It is copied into the history item that initView adds
	 * for a scan.
	 */
	private String codeFormat = "";
	/**
	 * Code prefix worked out in initView when an item name is present. While it is empty, the
	 * microstation row ignores taps.
	 */
	private String weizhan = "";

	private TextView prodi_firmName;
	private TextView prodi_beian;
	private TextView prodi_firmAddress;
	private TextView prodi_firmStatus;
	private TextView prodi_barcode;
	private TextView prodi_batch;
	private TextView prodi_itemName;
	private TextView prodi_itemSpecification;
	private TextView prodi_codeFormat;
	private TextView prodi_firmHonestCount;
	private TextView prodi_firmAlermCount;
	private LinearLayout prodi_no_brandName_itemSpecification;
	private LinearLayout prodi_no_sixnine;
	private LinearLayout product_Items;
	private LinearLayout prodi_fangweiDetail;
	private LinearLayout prodi_detail_itemName;

	private TextView prodi_no_itemname;
	/**
	 * Taken from the reply's ItemDescription and opened as a URI by the "more about the product"
	 * row. An empty value makes that row do nothing.
	 */
	private String itemDescription = "";
	/**
	 * The raw, comma-separated keepOnRecord value from the reply. It is passed unchanged to
	 * ZgsbaDetailActivity, and its piece count is shown in prodi_beian.
	 */
	private String keepOnRecord = "";
	private TextView prodi_firmRecallCount;
	public GuideGallery prodi_gallery;
	/**
	 * initView stores the decoded loading bitmap here under the key "background_non_load" before
	 * it binds the gallery.
	 */
	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	public boolean timeFlag = true;
	/**
	 * Id of the indicator dot that is currently highlighted. The gallery selection listener turns
	 * this dot back to the plain icon before it highlights the new one.
	 */
	private int preSelImgIndex = 0;

	private TextView prodi_imgsTip;

	private LinearLayout prodi_fangweiImgTitle;
	private LinearLayout prodi_fangweiTip;
	private LinearLayout prodi_fangweiText;
	private HistoryManager historyManager;
	private TextView gengduo;
	private ImageView prodi_beianImg;

	/**
	 * Binds the views and listeners, then starts the product fetch; init must run first because
	 * threadStart reads the scan source and the handler's initView uses the bound views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initUtil(this, this);
		// The layout is inflated with the grandparent activity as context, so this activity must
		// run nested two levels inside parent activities; otherwise getParent() returns null and
		// this call throws.
		View view = LayoutInflater.from(getParent().getParent()).inflate(
				R.layout.productinfo, null);
		setContentView(view);
		init();
		if (userInfoManager.isScan()) {
			threadStart();
		} else {
			threadStart();

		}
		
		
	}

	/**
	 * Copies the intent extras into productInfoEntry, looks up every view and attaches the click
	 * listeners. Nothing is fetched here; the listeners read fields that initView fills in later.
	 */
	private void init() {
		// These flags are set while the screen is open and cleared by the back button and by
		// onDestroy.
		userInfoManager.setSearchStatus(true);
		userInfoManager.setHistoryStatus(true);

		productInfoEntry = new ProductInfoEntry();
		historyManager = new HistoryManager(this);
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must contain "productCode": it is trimmed a few lines below without a null
		// check.
		productInfoEntry.setProductCode(bundle.getString("productCode"));
		if (bundle.getString("scan") != null
				&& bundle.getString("scan").length() > 0) {
			productInfoEntry.setScan(bundle.getString("scan"));
		}
		System.out.println("bundle.getString(productCode)=="
				+ bundle.getString("productCode"));
		// The flag is true only for a trimmed length of exactly 13, so "6901234567892" sets it and
		// a 14-character code leaves it false.
		productInfoEntry.setProductCode(false);
		if (bundle.getString("productCode").trim().length() == 13) {
			productInfoEntry.setProductCode(true);
		}
		productInfoEntry.setBatch(bundle.getString("batch"));
		productInfoEntry.setScan(bundle.getString("scan"));
		// Batch_catch is the batch that the trace request actually sends. It starts equal to the
		// batch, is replaced by the spinner, the batch dialog or the batch text before a trace
		// call, and is reset to the batch after every trace reply.
		productInfoEntry.setBatch_catch(bundle.getString("batch"));
		// getScan() is compared with equals here and in many later places, so the "scan" extra is
		// expected to be present.
		if(productInfoEntry.getScan().equals("scan")){
			codeFormat = bundle.getString("codeFormat");

		}
		prodi_share = (LinearLayout) findViewById(R.id.prodi_share_);

		// 企业信息
		prodi_no_qs = (TextView) findViewById(R.id.prodi_no_qs_);
		prodi_barcode = (TextView) findViewById(R.id.prodi_barcode_);
		// 批次码下拉菜单
		barch_code_layout = (LinearLayout) findViewById(R.id.batch_code);
		batch_code_spinner_ = (Spinner) findViewById(R.id.batch_code_spinner_);
		prodi_batch = (TextView) findViewById(R.id.prodi_batch_);
		prodi_itemName = (TextView) findViewById(R.id.prodi_itemName_);
		prodi_brandName = (TextView) findViewById(R.id.prodi_brandName_);
		prodi_itemSpecification = (TextView) findViewById(R.id.prodi_itemSpecification_);
		prodi_codeFormat = (TextView) findViewById(R.id.prodi_codeFormat_);
		prodi_firmName = (TextView) findViewById(R.id.prodi_firmName_);
		prodi_beian = (TextView) findViewById(R.id.prodi_beian);
		prodi_firmAddress = (TextView) findViewById(R.id.prodi_firmAddress_);
		prodi_firmStatus = (TextView) findViewById(R.id.prodi_firmStatus_);
		prodi_firmHonestCount = (TextView) findViewById(R.id.prodi_firmHonestCount_);
		prodi_firmAlermCount = (TextView) findViewById(R.id.prodi_firmAlermCount_);
		prodi_firmRecallCount = (TextView) findViewById(R.id.prodi_firmRecallCount_);
		prodi_imgsTip = (TextView) findViewById(R.id.prodi_imgsTip_);

		prodi_gallery = (GuideGallery) findViewById(R.id.prodi_gallery_);
		prodi_no_brandName_itemSpecification = (LinearLayout) findViewById(R.id.prodi_no_brandName_itemSpecification_);

		// 商品信息
		prodi_no_qs_lila = (LinearLayout) findViewById(R.id.prodi_no_qs_lila_);
		prodi_no_cosmetic_lila = (LinearLayout) findViewById(R.id.prodi_no_cosmetic_lila_);
		prodi_no_batch = (LinearLayout) findViewById(R.id.prodi_no_batch_);
		prodi_no_itemName = (LinearLayout) findViewById(R.id.prodi_no_itemName_);
		prodi_no_sixnine = (LinearLayout) findViewById(R.id.prodi_no_sixnine_);
		prodi_firmStatus_linear = (LinearLayout) findViewById(R.id.prodi_firmStatus_linear_);
		product_detail = (LinearLayout) findViewById(R.id.product_detail);
		product_img = (LinearLayout) findViewById(R.id.product_img);
		product_fangwei = (LinearLayout) findViewById(R.id.product_fangwei);
		product_anquan = (LinearLayout) findViewById(R.id.product_anquan);
		product_code = (LinearLayout) findViewById(R.id.product_code);
		product_imgItem = (LinearLayout) findViewById(R.id.product_imgItem);
		prodi_all = (LinearLayout) findViewById(R.id.prodi_all);
		prodi_fangweiTip = (LinearLayout) findViewById(R.id.prodi_fangweiTip_);
		product_Items = (LinearLayout) findViewById(R.id.product_Itemes);
		prodi_fangweiDetail = (LinearLayout) findViewById(R.id.prodi_fangweiDetail_);
		prodi_detail_itemName = (LinearLayout) findViewById(R.id.prodi_detail_itemName);
		prodi_fangweiImgTitle = (LinearLayout) findViewById(R.id.prodi_fangweiImgTitle_); 
		prodi_fangweiText = (LinearLayout) findViewById(R.id.prodi_fangweiText);
		// 标题
		prodi_btn_back = (Button) findViewById(R.id.prodi_btn_back_);
		gengduo = (TextView) findViewById(R.id.prodi_gengduo);
		prodi_beianImg = (ImageView) findViewById(R.id.prodi_beianImg);
		// Back clears the search and history flags, removes this activity from SysApplication and
		// finishes, whatever the source of the code.
		prodi_btn_back
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						userInfoManager.setSearchStatus(false);
						userInfoManager.setHistoryStatus(false);
						if (productInfoEntry.getScan().equals("scan")) {
							SysApplication.getSysAppInstance().removeActivity();
							finish();
						} else {
							SysApplication.getSysAppInstance().removeActivity();
							finish();
						}
					}

				});
		pi_data = (RelativeLayout) findViewById(R.id.pi_data_);
		pi_data.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Codes of up to 14 characters are traced by product code plus batch. The
				// spinner's current choice becomes both batch and Batch_catch, but only when the
				// batch row is visible and something is selected; initView hides that row when the
				// reply has no batch_list. For example, a 13-digit code with "A01" selected sends
				// batch "A01".
				if (productInfoEntry.getProductCode().length() <= 14) {
					if (View.GONE != barch_code_layout.getVisibility() && batch_code_spinner_.getSelectedItem() != null) {
						productInfoEntry.setBatch(batch_code_spinner_
								.getSelectedItem().toString());
						productInfoEntry
								.setBatch_catch(batch_code_spinner_
										.getSelectedItem().toString());
						System.out
								.println("---------- dev ------ batch_code_spinner_ is "
										+ batch_code_spinner_.getSelectedItem()
												.toString());
					}
					threadStartForTraceData();
				} else {
					// Codes longer than 14 characters are traced as a whole: the code itself
					// becomes barCode, and the batch shown on screen becomes Batch_catch.
					System.out
							.println("------------ dev --------- threadStartForTraceData2");
					productInfoEntry.setBarCode(productInfoEntry
							.getProductCode().toString());
					productInfoEntry.setBatch_catch(prodi_batch.getText()
							.toString());
					threadStartForTraceData();
				}
			}

		});
		prodi_tiaoMaWeiZhan_ = (LinearLayout) findViewById(R.id.prodi_tiaoMaWeiZhan_);
		prodi_tiaoMaWeiZhan_
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 访问条码微站
						if (!weizhan.equals("")) {
							// The derived prefix is appended as a query parameter to a fixed web
							// address and opened with ACTION_VIEW by whatever app handles it.
							Uri uri = Uri
									.parse("http://apps.gds.org.cn/microstation/index?codenumber="
											+ weizhan);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}

					}

				});

		prodi_chanPinGengDuo_ = (LinearLayout) findViewById(R.id.prodi_chanPinGengDuo_);
		prodi_chanPinGengDuo_
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 产品详情
						if (!itemDescription.equals("")) {
							// The reply's ItemDescription text is used as the URI without any
							// change.
							Uri uri = Uri.parse(itemDescription);
							System.out.println(" --- dev --- itemDescription is "
									+ itemDescription);
							System.out.println(" --- dev --- uri is "
									+ uri.toString());
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}

					}
				});

		prodi_ziGongSi_ = (LinearLayout) findViewById(R.id.prodi_ziGongSi_);
		prodi_ziGongSi_
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 子公司
						if (!keepOnRecord.equals("")) {
							// The whole comma-separated record string is handed over;
							// ZgsbaDetailActivity splits or shows it itself.
							Intent intent = new Intent(ProductInfoActivity.this, ZgsbaDetailActivity.class);
							Bundle b = new Bundle();
							b.putString("keepOnRecord", keepOnRecord);
							intent.putExtras(b);
							startActivity(intent);
						}

					}

				});

		
		
		prodi_firmHonest = (LinearLayout) findViewById(R.id.prodi_firmHonest_);
		prodi_firmHonest
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProductInfoActivity.this,
								HonestActivity.class);
						Bundle b = new Bundle();
						// The honest, alert and recall screens all receive the barcode text joined
						// directly to the batch text, for example "6901234567892" and "A01" give
						// "6901234567892A01". An empty batch leaves just the barcode. initView
						// makes these rows unclickable when the count is "0".
						b.putString("productCode", prodi_barcode.getText()
								.toString() + prodi_batch.getText().toString());
						intent.putExtras(b);
						startActivity(intent);
					}

				});
		prodi_firmAlerm = (LinearLayout) findViewById(R.id.prodi_firmAlerm_);
		prodi_firmAlerm
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProductInfoActivity.this,
								AlermActivity.class);
						Bundle b = new Bundle();
						b.putString("productCode", prodi_barcode.getText()
								.toString() + prodi_batch.getText().toString());
						intent.putExtras(b);
						startActivity(intent);
					}

				});
		prodi_firmRecall = (LinearLayout) findViewById(R.id.prodi_firmRecall_);
		prodi_firmRecall
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProductInfoActivity.this,
								RecallActivity.class);
						Bundle b = new Bundle();
						b.putString("productCode", prodi_barcode.getText()
								.toString() + prodi_batch.getText().toString());
						intent.putExtras(b);
						startActivity(intent);
					}

				});

		// Shares the plain-text summary from shareData through ACTION_SEND. shareData runs at tap
		// time, so it reflects what the views show at that moment.
		prodi_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND,
						Uri.parse("mailto:"));
				intent.addFlags(0x00080000) ;
				intent.putExtra(Intent.EXTRA_SUBJECT, "产品信息分享");
				String shareContent = shareData();
				intent.putExtra(Intent.EXTRA_TEXT, shareContent);
				intent.setType("*/*");
				// With no app able to take the intent, the ActivityNotFoundException is swallowed
				// and the tap does nothing.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
				}
			}

		});
	}

	/**
	 * 发送连接请求
	 */
	private void threadStart() {
		// Runs only when NetWorkUtil reports a connection. The "query", "history" and "scan"
		// sources show LOADINGDIALOGGROUP, and any other source shows LOADINGDIALOG. Each call
		// creates a new MyThread and replaces the reference to the previous one without setting
		// that thread's stop flag.
		if (NetWorkUtil.checkNet(this)) {
			if (productInfoEntry.getScan().equals("query") ||productInfoEntry.getScan().equals("history") 
					|| productInfoEntry.getScan().equals("scan")) {
				showDialog(Constant.LOADINGDIALOGGROUP);
			}else{
				showDialog(Constant.LOADINGDIALOG);
			}			
			myThread = new MyThread();
			myThread.start();
		} else {
			// If the network fails again within Constant.LENGTH ms of the last toast, no new toast
			// is shown.
			if (System.currentTimeMillis() - currentToast > Constant.LENGTH || isFirstToast) {
				Toast.makeText(this, R.string.net_work, Toast.LENGTH_SHORT)
						.show();
				currentToast = System.currentTimeMillis();
				isFirstToast = false;
			}
		}
	}

	/**
	 * Runs on the UI thread. Message 1 comes from ImageTimerTask and moves the gallery to the
	 * posted position. OK, STOP and ERROR come from MyThread and close the loading dialog first;
	 * ERROR also shows msg.obj as a toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				prodi_gallery.setSelection(msg.getData().getInt("pos"));
				break;
			case Constant.OK:
				dialogIsShowing(Constant.LOADINGDIALOGGROUP);
				// MyThread stores the data only for a "200" reply with a non-null body. An empty
				// string or "{}" closes the dialog but fills nothing in.
				if (!productInfoEntry.getData().equals("") && !productInfoEntry.getData().equals("{}")) {
					initView();
				}
				break;
			case Constant.STOP:
				dialogIsShowing(Constant.LOADINGDIALOGGROUP);
				break;
			case Constant.ERROR:
				dialogIsShowing(Constant.LOADINGDIALOGGROUP);
				Toast.makeText(ProductInfoActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Runs on MyThread. The returned map holds exactly one key: "result" with the response body,
	 * or "httpState" with the message of the RuntimeException that CustomerHttpClient threw.
	 * MyThread tells the two cases apart with containsKey. String.valueOf sends a null code as the
	 * text "null".
	 */
	public Map<String, String> getJsonData(ProductInfoEntry productInfoEntry) {
		Map<String, String> map = new HashMap<String, String>();
		String result = "";
		BasicNameValuePair productCodePair = new BasicNameValuePair(
				"productCode", String.valueOf(productInfoEntry.getProductCode()));
		try {
			result = CustomerHttpClient.get(
					"http://webapi.chinatrace.org/api/getProductData", productCodePair);
			System.out.println("result=" + result);
			map.put("result", result);
		} catch (RuntimeException e) {
			String httpState = e.getMessage();
			map.put("httpState", httpState);
		}
		return map;
	}

	/**
	 * Builds the share text in four sections: firm, product, safety and trace. Firm and product
	 * values are read from the text views, so before the reply arrives they hold whatever the
	 * layout shows. Image URLs and QS certificates are taken from the stored JSON, and an entry
	 * without Imageurl appears as "null".
	 */
	public String shareData() {
		String jsonData = productInfoEntry.getData();
		Map<String, String> productCode2Info = new HashMap<String, String>();
		Map<String, String> jsonMap = JsonUtil.parseJsonData(jsonData);
		String shareContent = "企业信息\n";
		// 1.企业信息
		shareContent = shareContent + "企业名称：" + prodi_firmName.getText().toString()+"\n地址：" + prodi_firmAddress.getText().toString()+"\n";
		
		shareContent =  shareContent+"条码状态："+prodi_firmStatus.getText().toString()+"\n";
		
		// 2.产品信息
		shareContent =  shareContent+"产品信息\n";
		
		
		shareContent = shareContent + "商品：" + prodi_itemName.getText().toString()+"\n商品条码："+prodi_barcode.getText().toString()+"\n";
		
		shareContent = shareContent + "产品批号：" + prodi_batch.getText().toString()+"\n商标：" + prodi_brandName.getText().toString()+"\n";
		
		shareContent = shareContent + "规格：" + prodi_itemSpecification.getText().toString()+"\n产品相关图片："+"\n";
		
		if (jsonMap.containsKey("Image")) {
			List<Map<String, String>> list_img = JsonUtil.parseJsonDataArray(jsonMap.get("Image"));
			if (list_img != null && list_img.size() > 0) {
				for (int i=0 ; i<list_img.size() ; i++) {
					Map<String, String> img_data = list_img.get(i);
					String imgUrl = img_data.get("Imageurl");
					shareContent = shareContent + "图片"+(i+1)+":" + imgUrl+"\n";
				}
			}
		}
		
		//3.安全信息
		shareContent = shareContent + "安全信息\n";
		shareContent = shareContent + "预警信息："+" "+prodi_firmAlermCount.getText().toString()+"\n";
		shareContent = shareContent + "召回信息："+" "+prodi_firmRecallCount.getText().toString()+"\n";
		shareContent = shareContent + "诚信记录："+" "+prodi_firmHonestCount.getText().toString()+"\n";
		shareContent = shareContent + "QS证照信息"+"\n";
		
		if (jsonMap.containsKey("QS")) {
			List<Map<String, String>> list_qs = JsonUtil.parseJsonDataArray(jsonMap.get("QS"));
			if (list_qs.size() > 0) {			
				for (int i=0 ; i<list_qs.size() ; i++) {
					Map<String, String> qs_data = list_qs.get(i);
					
					shareContent = shareContent + "QS证照"+(i+1)+":"+"\n";

					shareContent = shareContent + "证书编号："+" "+qs_data.get("QSCertificateSerialNumber")+"\n";
					
					shareContent = shareContent + "证书机构："+" "+qs_data.get("QSCertificationOrganization")+"\n";
					
					shareContent = shareContent + "证书起始日期："+qs_data.get("QSStartDate")+"\n";
					
					shareContent = shareContent +"证书终止日期："+qs_data.get("QSEndDate")+"\n";
	
				}
			}
		}
		
		//4.追溯数据
		shareContent = shareContent + "追溯数据"+"\n";		
		// The trace link depends on the trimmed code length. At 18 or more characters the code
		// goes in the barCode parameter with searchType 0. At 13 or 14 characters it goes in
		// proCode, with searchType 2 when the batch is blank and searchType 1 plus batchNo
		// otherwise. Lengths from 15 to 17, or under 13, add only the heading.
		if(productInfoEntry.getProductCode().trim().length() >= 18){
			shareContent = shareContent + "http://www.chinatrace.org/fcqs/traceQueryItem?proCode=&batchNo=&barCode="+productInfoEntry.getProductCode().toString()+"&searchType=0"+"\n";
		}else if(productInfoEntry.getProductCode().trim().length() == 13 || productInfoEntry.getProductCode().trim().length() == 14){
			if(productInfoEntry.getBatch().trim().length() == 0){
				shareContent = shareContent + "http://www.chinatrace.org/fcqs/icoItems2?proCode="+productInfoEntry.getProductCode().toString()+"&searchType=2"+"\n";
			}else{
				shareContent = shareContent + "http://www.chinatrace.org/fcqs/traceQueryItem?proCode="+productInfoEntry.getProductCode().toString()+"&batchNo="+productInfoEntry.getBatch().toString()+"&barCode=&searchType=1"+"\n";
			}			
		}
		
		System.out.println("shareContent=" + shareContent);
		return shareContent;
	}
	
	/**
	 * Called on the UI thread after an OK message. Order matters here: setSixNine must run before
	 * noItemName, which reads it, and the firm-status text written by noItemName must be in place
	 * before the anti-counterfeit block compares it.
	 */
	protected void initView() {

		String jsonData = productInfoEntry.getData();
		Map<String, String> jsonMap = JsonUtil.parseJsonData(jsonData);
		// 批号下拉菜单
		prodi_barcode.setText(jsonMap.get("productCode"));
		// The barcode text set just above is what the honest, alert and recall clicks and the
		// trace handler send.
		String batchList = jsonMap.get("batch_list");
		System.out.println("--- dev --- initView batchList : "+batchList);
		// The JSON array text is flattened by stripping brackets, quotes and spaces and then
		// splitting on commas. For example, ["A01", "B02"] becomes "A01,B02" and then
		// {"A01","B02"}. An empty array "[]" becomes "", which split returns as one empty entry,
		// so the spinner shows a single blank item. Spaces inside batch values are removed too.
		if (batchList != null) {
			batchList = batchList.replace("[", "");
			batchList = batchList.replace("]", "");
			batchList = batchList.replace("\"", "");
			batchList = batchList.replace(" ", "");
			System.out.println("--- dev --- initView batchList : "+batchList);
			String[] array = batchList.split(",");
			// The adapter uses the grandparent context, as onCreate does for inflation.
			ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(getParent().getParent(),
					android.R.layout.simple_spinner_item, array);
			_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			batch_code_spinner_.setAdapter(_Adapter);
		} else {
			barch_code_layout.setVisibility(View.GONE);
		}
		
		
		// 商品信息
		productInfoEntry.setSixNine(false);
		// The check is on the reply's productCode starting with "069". A 14-character
		// "06901234567892" sets the flag; a 13-digit "6901234567892" does not.
		if (jsonMap.get("productCode") != null && jsonMap.get("productCode").startsWith("069")) {
			productInfoEntry.setSixNine(true);
		}
		String itemName = "";
		// Only the "scan" and "query" sources add a history item, so opening a code from history
		// adds nothing new. Scans keep their codeFormat and queries store an empty one. A blank
		// ItemName is stored as "", and any other name is stored untrimmed.
		if (productInfoEntry.getScan().equals("scan")) {
			HistoryItem historyEntry = new HistoryItem();
			historyEntry.setBarcode(productInfoEntry.getProductCode());

			if (jsonMap.containsKey("ItemName")) {
				itemName = jsonMap.get("ItemName");
				if (itemName.trim().equals("") || itemName.trim() == "") {
					itemName = "";
				}
			}
			historyEntry.setProductName(itemName);
			historyEntry.setScanTime(System.currentTimeMillis());
			historyEntry.setCodeFormat(codeFormat);
			historyManager.addHistoryItem(historyEntry);
		}
		if (productInfoEntry.getScan().equals("query")) {
			HistoryItem itemEntry = new HistoryItem();
			itemEntry.setBarcode(productInfoEntry.getProductCode());

			if (jsonMap.containsKey("ItemName")) {
				itemName = jsonMap.get("ItemName");
				if (itemName.trim().equals("") || itemName.trim() == "") {
					itemName = "";
				}
			}
			itemEntry.setProductName(itemName);
			itemEntry.setCodeFormat("");
			itemEntry.setScanTime(System.currentTimeMillis());
			historyManager.addHistoryItem(itemEntry);
		}

		// The item name counts as present only when it is non-blank and not "无". Otherwise
		// noItemName decides which firm-status message to show and which sections to hide.
		if (jsonMap.containsKey("ItemName")) {
			if (jsonMap.get("ItemName").trim() != ""
					&& !jsonMap.get("ItemName").trim().equals("")
					&& !jsonMap.get("ItemName").trim().equals("无")) {
				if (productInfoEntry.isSixNine()) {
					prodi_no_sixnine.setVisibility(View.VISIBLE);
					prodi_firmStatus
							.setText("经查，该商品条码已在中国物品编码中心注册");
					prodi_firmStatus.setTextColor(getResources().getColor(
							R.color.green));
				}
				prodi_no_itemName.setVisibility(View.VISIBLE);
				prodi_no_brandName_itemSpecification.setVisibility(View.VISIBLE);
				prodi_itemName.setText(jsonMap.get("ItemName"));
				prodi_brandName.setText(jsonMap.get("BrandName"));
				prodi_itemSpecification.setText(jsonMap
						.get("ItemSpecification"));

				// 微站链接
				String barcodes = productInfoEntry.getProductCode();
				// One leading "0" is dropped, and then the prefix length is picked: 10 characters
				// for "6901028", 7 for "690" or "691", 9 for "697", and 8 for anything else. For
				// example, "06901234567892" becomes "6901234567892", which gives "6901234". The
				// code must be at least as long as the chosen prefix.
				if (barcodes.startsWith("0")) {
					barcodes = barcodes.substring(1);
				}
				if (barcodes.startsWith("6901028")) {
					weizhan = barcodes.substring(0, 10);
				} else if (barcodes.startsWith("690")
						|| barcodes.startsWith("691")) {
					weizhan = barcodes.substring(0, 7);
				} else if (barcodes.startsWith("697")) {
					weizhan = barcodes.substring(0, 9);
				} else {
					weizhan = barcodes.substring(0, 8);
				}
			} else {
				// ItemName为空时，几个操作
				noItemName();
			}
		} else {
			// ItemName 不包含
			noItemName();
		}

		prodi_firmName.setText(jsonMap.get("FirmName"));
		prodi_firmAddress.setText(jsonMap.get("FirmAddress"));
		// A value with no comma shows "1". Otherwise the split count is shown, so "a,b,c" gives
		// "[3]条". Trailing empty pieces are dropped by split, so "a,b," counts as 2.
		if (jsonMap.get("keepOnRecord") != null && !jsonMap.get("keepOnRecord").equals("")) {
			keepOnRecord = jsonMap.get("keepOnRecord");
			if (jsonMap.get("keepOnRecord").indexOf(",") == -1) {
				prodi_beian.setText("1");
			} else {
				String[] temp = jsonMap.get("keepOnRecord").split(",");
				prodi_beian.setText("[" + String.valueOf(temp.length) + "]条");
			}
		} else {
			prodi_beian.setText("经查，暂无子公司备案信息");
			prodi_beianImg.setVisibility(View.GONE);
		}

		if (jsonMap.get("ItemDescription") != null && !jsonMap.get("ItemDescription").equals("")) {
			itemDescription = jsonMap.get("ItemDescription");
		} 
		

		// equals is called on each count, so the reply must contain honestCount, alermCount and
		// recallCount. A count of "0" disables the row's click, which overrides the clickable
		// state that setOnClickListener set in init. Other values are shown as "[n条]".
		if (jsonMap.get("honestCount").equals("0")) {
			prodi_firmHonest.setClickable(false);
		} else {
			prodi_firmHonestCount.setText("[" + jsonMap.get("honestCount")+ "条]");
		}
		if (jsonMap.get("alermCount").equals("0")) {
			prodi_firmAlerm.setClickable(false);
		} else {
			prodi_firmAlermCount.setText("[" + jsonMap.get("alermCount") + "条]");
		}
		if (jsonMap.get("recallCount").equals("0")) {
			prodi_firmRecall.setClickable(false);
		} else {
			prodi_firmRecallCount.setText("[" + jsonMap.get("recallCount")+ "条]");
		}

	
		// One productinfo_qs row is inflated and appended to prodi_qs for each certificate, and
		// the container is not cleared first. Each row's listener captures its own four final
		// values and passes them to ProductInfoQSDetail.
		if (jsonMap.containsKey("QS")) {
			List<Map<String, String>> list_qs = JsonUtil.parseJsonDataArray(jsonMap.get("QS"));
			if (list_qs.size() > 0) {
			        LayoutInflater mInflater = LayoutInflater.from(this);
			        prodi_qs = (LinearLayout)findViewById(R.id.prodi_qs_);
					for (int i=0 ; i<list_qs.size() ; i++) {
						// The row is added to the container before its children are looked up, and
						// the lookup is done inside the row so that each row finds its own views.
						LinearLayout productinfo_qs = (LinearLayout) mInflater.inflate(R.layout.productinfo_qs, null);			
						prodi_qs.addView(productinfo_qs);
						TextView piqs_QSCertificateSerialNumber = (TextView) productinfo_qs.findViewById(R.id.piqs_QSCertificateSerialNumber_);
						LinearLayout piqs_linear = (LinearLayout) productinfo_qs.findViewById(R.id.piqs_linear_);
						Map<String, String> qs_data = list_qs.get(i);
						
						final String QSCertificateSerialNumber = qs_data.get("QSCertificateSerialNumber");
						final String QSCertificationOrganization = qs_data.get("QSCertificationOrganization");
						final String QSStartDate = qs_data.get("QSStartDate");
						final String QSEndDate = qs_data.get("QSEndDate");
						
						piqs_QSCertificateSerialNumber.setText(QSCertificateSerialNumber);

						piqs_linear.setOnClickListener(new View.OnClickListener(){

							public void onClick(View v) {
								Intent intent = new Intent(ProductInfoActivity.this, ProductInfoQSDetail.class);
								Bundle bundle = new Bundle();
								bundle.putString("QSCertificateSerialNumber", QSCertificateSerialNumber);
								bundle.putString("QSCertificationOrganization", QSCertificationOrganization);
								bundle.putString("QSStartDate", QSStartDate);
								bundle.putString("QSEndDate", QSEndDate);
								intent.putExtras(bundle);
								startActivity(intent);
							}

						});
					} 

			}else{
				// Both a missing QS key and an empty list show the "no QS" text and hide the list.
				prodi_no_qs.setVisibility(View.VISIBLE);
				prodi_no_qs_lila.setVisibility(View.GONE);
			}
		} else {
			prodi_no_qs.setVisibility(View.VISIBLE);
			prodi_no_qs_lila.setVisibility(View.GONE);
		}

		
		// 化妆品隐藏
		if (jsonMap.containsKey("cosmeticList")) {
			// Cosmetic entries follow the same pattern as QS: one inflated row each, with six
			// captured values passed to ProductInfoCosmeticDetail. An empty list or a missing key
			// hides the whole section.
			List<Map<String, String>> list_cosmetic = JsonUtil.parseJsonDataArray(jsonMap.get("cosmeticList"));
			if (list_cosmetic.size() <= 0) {
				prodi_no_cosmetic_lila.setVisibility(View.GONE);
			}else{
			        LayoutInflater mInflater = LayoutInflater.from(this);
			        prodi_cosmetic = (LinearLayout)findViewById(R.id.prodi_cosmetic_);
					for (int i=0 ; i<list_cosmetic.size() ; i++) {
						LinearLayout productinfo_qs = (LinearLayout) mInflater.inflate(R.layout.productinfo_cosmetic, null);			
						prodi_cosmetic.addView(productinfo_qs);
						TextView piqs_cosmeticName = (TextView) productinfo_qs.findViewById(R.id.piqs_cosmeticName_);
						LinearLayout piqs_linear = (LinearLayout) productinfo_qs.findViewById(R.id.piqs_linear_);
						Map<String, String> cosmetic_data = list_cosmetic.get(i);
						final String cosmeticName = cosmetic_data.get("cosmeticName");
						final String cosmeticId = cosmetic_data.get("cosmeticId");
						final String serialNumber = cosmetic_data.get("serialNumber");
						final String cosmeticContent = cosmetic_data.get("cosmeticContent");
						final String cosmeticExplian = cosmetic_data.get("cosmeticExplian");
						final String recordsDate = cosmetic_data.get("recordsDate");
						
						
						piqs_cosmeticName.setText(cosmeticName);
						piqs_linear.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								Intent intent = new Intent(ProductInfoActivity.this, ProductInfoCosmeticDetail.class);
								Bundle b = new Bundle();
								b.putString("cosmeticName", cosmeticName);
								b.putString("cosmeticId", cosmeticId);
								b.putString("serialNumber", serialNumber);
								b.putString("cosmeticContent", cosmeticContent);
								b.putString("cosmeticExplian", cosmeticExplian);
								b.putString("recordsDate", recordsDate);
								intent.putExtras(b);
								startActivity(intent);
							}

						});
					}
			}			
		} else {
			prodi_no_cosmetic_lila.setVisibility(View.GONE);
		}
		
		//展示图片
		if (jsonMap.containsKey("Image")) {
			// Entries whose Imageurl is null, the text "null" or empty are skipped. urls keeps the
			// usable addresses in order, and images keeps their original positions as text. For
			// example, ["u0", "", "u2"] gives urls [u0,u2] and images ["0","2"].
			Bitmap btpPro = BitmapFactory.decodeResource(getResources(),
					R.drawable.loading);
			imagesCache.put("background_non_load", btpPro);
			prodi_gallery.setImageActivity(this);
			urls = new ArrayList<String>();
			List<String> images = new ArrayList<String>();
			List<Map<String, String>> list_img = JsonUtil.parseJsonDataArray(jsonMap.get("Image")) ;
			if (list_img != null && list_img.size()>0) {
				prodi_imgsTip.setVisibility(View.GONE);
				prodi_gallery.setVisibility(View.VISIBLE);
				for (int i=0 ; i<list_img.size() ; i++) {
					Map<String, String> map_img = list_img.get(i);
					String url = map_img.get("Imageurl");
					// 添加到图库
					if(url != null && !url.equals("null") && !url.equals("")){
						String imgurl = url;
						images.add(String.valueOf(i));
						urls.add(imgurl);
					} else {
						continue;
					}
					
					ImageView localImageView = new ImageView(this);
					// Dot ids are urls.size()-1 at the time each dot is added, so they run 0 to
					// n-1 with no gaps even when entries are skipped. The selection listener
					// depends on this when it looks dots up by index.
					localImageView.setId(urls.size() - 1);
					localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(24, 24);
					localImageView.setLayoutParams(localLayoutParams);
					localImageView.setPadding(5, 5, 5, 5);
					localImageView.setImageResource(R.drawable.ic_focus_select);

					product_Items.addView(localImageView);
					
				}
				
				prodi_gallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int selIndex, long arg3) {
						// Wraps the gallery position into the range of urls, so position 7 with 3
						// images highlights dot 1. The previous dot is reset before the new one is
						// highlighted.
						selIndex %= urls.size();
						ImageView preSelImg = (ImageView) product_Items
								.findViewById(preSelImgIndex);
						preSelImg.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_focus_select));
						ImageView curSelImg = (ImageView) product_Items
								.findViewById(selIndex);
						curSelImg.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_focus));
						preSelImgIndex = selIndex;
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				
			} else {
				prodi_imgsTip.setVisibility(View.VISIBLE);
				prodi_gallery.setVisibility(View.GONE);
			}
			
			// The adapter gets the same two lists, so gallery position i matches urls[i] and dot
			// i.
			GalleryAdapter galleryAdapter = new GalleryAdapter(urls, images,
					this);
			prodi_gallery.setAdapter(galleryAdapter);
		} else {
			prodi_imgsTip.setVisibility(View.VISIBLE);
			prodi_gallery.setVisibility(View.GONE);
		}

		// 防伪
		String productFangWeiStr;
		// This path needs productFangWei to be a non-empty string that is not the text "null". It
		// is parsed as a nested object, and any missing text field shows as "无".
		if (jsonMap.containsKey("productFangWei")
				&& !StringUtils.isEmpty(productFangWeiStr = jsonMap
						.get("productFangWei"))
				&& !productFangWeiStr.equals("null")) {
			// 防伪码信息

			Map<String, String> fw = JsonUtil
					.parseJsonData(jsonMap.get("productFangWei"));
			((TextView) findViewById(R.id.prodi_fangweiLicense_)).setText(StringUtils.null2String(fw.get("fangweiLicense"), "无"));
			((TextView) findViewById(R.id.prodi_fangweiCompany_)).setText(StringUtils.null2String(fw.get("fangweiCompany"), "无"));
			((TextView) findViewById(R.id.prodi_fangweiDes_)).setText(StringUtils.null2String(fw.get("fangweiDes"), "无"));
			// fwTypes is a JSON array of strings that becomes numbered lines with no trailing
			// newline, so ["x","y"] gives "1.x\n2.y".
			String fwTypes = fw.get("fwTypes");
			String fwTypeStr = "";
			if (!StringUtils.isEmpty(fwTypes)) {
				List<String> fwTypeList = JsonUtil.parseJsonDataArray2(fwTypes);
				if (fwTypeList != null && fwTypeList.size() > 0) {
					for (int i = 0; i < fwTypeList.size(); i++) {
						fwTypeStr += (i + 1) + "." + fwTypeList.get(i);
						if(i<(fwTypeList.size()-1)){
							fwTypeStr += "\n";
						}
					}
				}
			}
			((TextView) findViewById(R.id.prodi_fwTypes_)).setText(StringUtils.null2String(fwTypeStr, "无"));
			String fwImg = fw.get("fangweiImg");
			// With no image, the title row is laid out horizontally and shows the "no image" tip.
			// With an image, the row is vertical and shows a loading bitmap until FwImgThread's
			// result reaches handlerForFwImg.
			if (StringUtils.isEmpty(fwImg)) {
				((LinearLayout)findViewById(R.id.prodi_fangweiImgTitle_)).setOrientation(LinearLayout.HORIZONTAL);
				findViewById(R.id.prodi_fangweiImg_).setVisibility(View.GONE);
				findViewById(R.id.prodi_fangweiImgTip_).setVisibility(View.VISIBLE);
			}else{
				ImageView fwImgView = ((ImageView) findViewById(R.id.prodi_fangweiImg_));
				
				fwImgView.setImageBitmap(getBmpLoading());
				fwImgView.setVisibility(View.VISIBLE);
				new FwImgThread(fwImg).start();
				
				((LinearLayout)findViewById(R.id.prodi_fangweiImgTitle_)).setOrientation(LinearLayout.VERTICAL);
				findViewById(R.id.prodi_fangweiImgTip_).setVisibility(View.GONE);
			}
			findViewById(R.id.prodi_fangweiTip_).setVisibility(View.GONE);
			findViewById(R.id.prodi_fangweiDetail_).setVisibility(View.VISIBLE);
		} else {
			// The anti-counterfeit tip appears only when FirmStatus is "有效" and noItemName has not
			// already set the "registered but not reported" firm-status text; a missing or empty
			// FirmStatus leaves the tip as it is.
			findViewById(R.id.prodi_fangweiDetail_).setVisibility(View.GONE);
			if (!StringUtils.isEmpty(jsonMap.get("FirmStatus"))) {
				if (jsonMap.get("FirmStatus").equals("有效")) {
					if (prodi_firmStatus.getText().toString().equals("经查，该厂商识别代码已在中国物品编码中心注册，但编码信息未按规定通报")) {
						findViewById(R.id.prodi_fangweiTip_).setVisibility(View.GONE);
					}else{
						findViewById(R.id.prodi_fangweiTip_).setVisibility(View.VISIBLE);
					}
				}else{
					findViewById(R.id.prodi_fangweiTip_).setVisibility(View.GONE);
				}
			}
		}
		
		String productEx;
		// The extra properties need productEx to be a non-empty JSON array text that is not
		// "null". Each element becomes a vertical row holding "propertyName：propertyValue".
		if(jsonMap.containsKey("productEx") && !StringUtils.isEmpty(productEx = jsonMap
			.get("productEx"))&& !productEx.equals("null")) {
			System.out.println("productEx="+productEx);

			findViewById(R.id.prodi_exTip_).setVisibility(View.VISIBLE);
			LinearLayout prodiExDetailLayout = (LinearLayout)findViewById(R.id.prodi_exDetail_);
			// Clearing the container first means calling initView again rebuilds these rows
			// instead of adding duplicates.
			prodiExDetailLayout.removeAllViews();
			List<Map<String, String>> exList = JsonUtil.parseJsonDataArray(productEx);
			for(int i=0;i<exList.size();i++){
				Map<String, String> exMap = exList.get(i);
				LinearLayout exRow = new LinearLayout(this);
				prodiExDetailLayout.addView(exRow);
				exRow.setOrientation(LinearLayout.VERTICAL);

				LinearLayout exCell1 = new LinearLayout(this);
				exRow.addView(exCell1);
				TextView keyTv = new TextView(this);
				exCell1.addView(keyTv);
				// Widths and text sizes are raw numbers: the key label is 70 px wide and the text
				// is 16 units.
				keyTv.setWidth(70);
				keyTv.setText(exMap.get("propertyName"));
				keyTv.setTextSize(16);
				keyTv.setTextColor(0xff666666);
				TextView tmpTv = new TextView(this);
				exCell1.addView(tmpTv);
				tmpTv.setText("：");
				tmpTv.setTextSize(16);
				tmpTv.setTextColor(0xff666666);
				TextView valueTv = new TextView(this);
				exCell1.addView(valueTv);
				valueTv.setText(exMap.get("propertyValue"));
				valueTv.setTextSize(16);
				valueTv.setTextColor(0xff000000);
				
				// A divider row, 2 px high and as wide as its parent, is added after every entry
				// except the last.
				if(i<exList.size()-1){
					LinearLayout exCell2 = new LinearLayout(this);
					exRow.addView(exCell2);
					LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,2);
					exCell2.setLayoutParams(lps);
					exCell2.setBackgroundResource(R.drawable.panel_line);
				}
			}
			prodiExDetailLayout.setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.prodi_exDetail_).setVisibility(View.GONE);
			findViewById(R.id.prodi_exTip_).setVisibility(View.GONE);
		}
	}
	
	/**
	 * These bitmaps are decoded on first use and cached in these fields for the life of the
	 * activity.
	 */
	private Bitmap bmpLoading = null;
	private Bitmap bmpNoPicture = null;
	/**
	 * Decodes the loading drawable with the inherited context on the first call and returns the
	 * cached bitmap afterwards.
	 */
	private Bitmap getBmpLoading() {
		if(bmpLoading==null){
			bmpLoading = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.loading);
		}
		return bmpLoading;
	}
	/**
	 * getBmpNoPicture is called from FwImgThread, so the first decode happens on that worker
	 * thread.
	 */
	private Bitmap getBmpNoPicture() {
		if(bmpNoPicture==null){
			bmpNoPicture = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.no_picture);
		}
		return bmpNoPicture;
	}
	/**
	 * Downloads one anti-counterfeit image and reports the result to handlerForFwImg. Message 0
	 * carries the bitmap; message 1 means an exception was thrown.
	 */
	private class FwImgThread extends Thread{
		private String imgUrl;
		public FwImgThread(String imgUrl){
			this.imgUrl = imgUrl;
		}
		@Override
		public void run() {
			try {
			    // A null byte array from HttpUtil switches to the no-picture bitmap. Bytes that
			    // BitmapFactory cannot decode give a null bitmap, which clears the image view.
			    byte[] data = HttpUtil.getImageIntoByteArray(imgUrl);
			    Bitmap bitmap = null;
			    if(data!=null){
			    	bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			    }else{
			      	bitmap = getBmpNoPicture();
			    }
				Looper.prepare();
				Message msg = new Message();
				msg.what = 0;
				msg.obj = bitmap;
				handlerForFwImg.sendMessage(msg);
			} catch (Exception e) {
				// This thread runs no looper, so the toast is made on the UI thread.
				handlerForFwImg.sendEmptyMessage(1);
			}
		}
		
		
	};

	/**
	 * Runs on the UI thread. It looks up the image view again each time, because FwImgThread holds
	 * only the URL.
	 */
	Handler handlerForFwImg = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				((ImageView) findViewById(R.id.prodi_fangweiImg_))
					.setImageBitmap((Bitmap)msg.obj);
			}else if(msg.what==1){
				Toast.makeText(getApplicationContext(), "加载图片失败",
						Toast.LENGTH_LONG).show();
			}		
		}
		
	};

	/**
	 * On each run the task waits while timeCondition is false, then posts message 1 with the
	 * position one past the current gallery selection. For example, if item 2 is selected it posts
	 * 3, so the gallery moves forward one step on each run.
	 */
	public class ImageTimerTask extends TimerTask {
		public volatile boolean timeCondition = true;
		int galleryPosition = 0;

		@Override
		public void run() {
			// The loop wakes only when notify is called on this task object and timeCondition has
			// become true. The 100 ms sleep happens before every wait.
			synchronized (this) {
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						wait();
					} catch (InterruptedException e) {
						// Thread.interrupted clears the interrupt flag, and the loop then checks
						// the condition again.
						Thread.interrupted();
					}
				}
			}
			try {
				// The selected position is read from the timer thread, but the move itself is sent
				// to handler so that it happens on the UI thread.
				galleryPosition = prodi_gallery.getSelectedItemPosition() + 1;
				Message msg = new Message();
				Bundle date = new Bundle();
				date.putInt("pos", galleryPosition);
				msg.setData(date);
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 创建线程进行连接
	 */
	class MyThread extends Thread {
		/**
		 * Written by stopThread on the UI thread and read here after the fetch returns, so a flag
		 * set during the request turns the reply into a STOP message.
		 */
		volatile boolean stop = false;

		/**
		 * The reply is JSON with a code in "c" and a body in "d". "500" posts ERROR with
		 * Constant.EXCEPTION when the body is "invalid", or with the body itself otherwise. "501"
		 * posts ERROR with the body. "200" stores the body and posts OK. Any other code, a null
		 * body or an empty map goes to readFailed. A null result posts nothing.
		 */
		public void run() {
			Looper.prepare();
			Map<String, String> map = getJsonData(productInfoEntry);
			if (!stop) {
				if (map.containsKey("httpState")) {
					Message msg = new Message();
					msg.what = Constant.ERROR;
					msg.obj = map.get("httpState");
					handler.sendMessage(msg);
				} else {
					String result = map.get("result");
					if (result != null) {
						Map<String, String> productCode2Code = JsonUtil.parseJsonData(result);
						if (!productCode2Code.isEmpty()) {
							String code = productCode2Code.get("c");
							String data = productCode2Code.get("d");
							if ("500".equals(code) && null != data) {
								Message msg = new Message();
								msg.what = Constant.ERROR;
								if (data.equals("invalid")) {
									msg.obj = Constant.EXCEPTION;
								} else {
									msg.obj = data;
								}
								handler.sendMessage(msg);
							} else if ("501".equals(code) && null != data) {
								Message msg = new Message();
								msg.what = Constant.ERROR;
								msg.obj = data;
								handler.sendMessage(msg);
							} else if ("200".equals(code) && null != data) {
								System.out.println("data===" + data);
								// The data is stored before the message is sent, so handler's
								// initView sees the new reply.
								productInfoEntry.setData(data);
								Message msg = new Message();
								msg.what = Constant.OK;
								handler.sendMessage(msg);
							} else {
								readFailed(handler);
							}
						} else {
							readFailed(handler);
						}
					}
				}
			} else {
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
	protected void onPause() {
		super.onPause();
		// Stopping only marks the thread. The request keeps running, and its result is swapped for
		// a STOP message.
		stopThread();
	}

	@Override
	protected void onResume() {
		super.onResume();
		timeFlag = false;
		// A reply that a pause or stop dropped is asked for again.
		if (myThread != null && myThread.stop) {
			threadStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopThread();
	}

	@Override
	protected void onDestroy() {
		// The flags are cleared before super.onDestroy, the same way the back button clears them.
		userInfoManager.setSearchStatus(false);
		userInfoManager.setHistoryStatus(false);
		super.onDestroy();
	}

	/**
	 * Only a thread that is still alive is marked. A fetch that has already finished keeps stop
	 * false, so onResume does not fetch again. Trace threads are not tracked and are never stopped
	 * here.
	 */
	public void stopThread() {
		if (myThread != null && myThread.isAlive()) {
			myThread.stop = true;
		}
	}

	/**
	 * Consuming the back key on key down stops the default back handling, so onKeyUp can ask for
	 * confirmation instead.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back asks whether to leave the whole app. "确定" calls SysApplication.exit(), and "取消" only
	 * closes the dialog.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = null;
			// When nested, the dialog is built on the parent activity, the same way queryForBatch
			// does it.
			if (getParent() == null) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new AlertDialog.Builder(getParent());
			}
			builder.setTitle(R.string.alert_info)
					.setMessage(R.string.exit)
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SysApplication.getSysAppInstance().exit();
								}
							});
			builder.create().show();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 发送连接请求
	 */
	private void threadStartForTraceData() {
		// Starts a trace request with the current productInfoEntry. The thread is not stored
		// anywhere. No network gives the same rate-limited toast as threadStart, which shares
		// currentToast and isFirstToast with it.
		if (NetWorkUtil.checkNet(this)) {
			MyThreadForTraceData myThreadForTraceData = new MyThreadForTraceData();
			myThreadForTraceData.start();
		} else {
			if (System.currentTimeMillis() - currentToast > Constant.LENGTH || isFirstToast) {
				Toast.makeText(this, R.string.net_work, Toast.LENGTH_SHORT)
						.show();
				currentToast = System.currentTimeMillis();
				isFirstToast = false;
			}
		}
	}

	/**
	 * Runs on the UI thread. OK (code "200") opens TraceInfoActivity with the data, the barcode
	 * text and Batch_catch. OK_ (code "201") opens TraceInfoForBarcodeActivity with the data only.
	 * STOP and ERROR close the dialog, and ERROR also shows a toast.
	 */
	Handler handlerForTraceData = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.OK: {
				dialogIsShowing(Constant.LOADINGDIALOGGROUP);
				Intent intent = new Intent(ProductInfoActivity.this,
						TraceInfoActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("data", productInfoEntry.getDataForBarcode());
				bundle.putString("productCode", prodi_barcode.getText()
						.toString());
				bundle.putString("batch", productInfoEntry.getBatch_catch());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			case Constant.OK_: {
				dialogIsShowing(Constant.LOADINGDIALOGGROUP);
				Intent intent = new Intent(ProductInfoActivity.this,
						TraceInfoForBarcodeActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("data", productInfoEntry.getDataForBarcode());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			case Constant.STOP:
				dialogIsShowing(Constant.LOADINGDIALOGGROUP);
				break;
			case Constant.ERROR:
				dialogIsShowing(Constant.LOADINGDIALOGGROUP);
				Toast.makeText(ProductInfoActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The bundles above are built before this reset, so they carry the batch that was
			// actually requested. Afterwards Batch_catch falls back to the stored batch for the
			// next request.
			productInfoEntry.setBatch_catch(productInfoEntry.getBatch());
		}
	};

	/**
	 * 创建线程进行连接
	 */
	class MyThreadForTraceData extends Thread {
		volatile boolean stop = false;

		/**
		 * Same reply decoding as MyThread, with one more case: code "201" stores the body and
		 * posts OK_. All results go to handlerForTraceData.
		 */
		public void run() {
			Looper.prepare();
			Map<String, String> map = getJsonDataForTraceData(productInfoEntry);
			if (!stop) {
				if (map.containsKey("httpState")) {
					Message msg = new Message();
					msg.what = Constant.ERROR;
					msg.obj = map.get("httpState");
					handlerForTraceData.sendMessage(msg);
				} else {
					String result = map.get("result");
					if (result != null) {
						Map<String, String> productCode2Code = JsonUtil.parseJsonData(result);
						if (!productCode2Code.isEmpty()) {
							String code = productCode2Code.get("c");
							String data = productCode2Code.get("d");
							if ("500".equals(code) && null != data) {
								Message msg = new Message();
								msg.what = Constant.ERROR;
								if (data.equals("invalid")) {
									msg.obj = Constant.EXCEPTION;
								} else {
									msg.obj = data;
								}
								handlerForTraceData.sendMessage(msg);
							} else if ("501".equals(code) && null != data) {
								Message msg = new Message();
								msg.what = Constant.ERROR;
								msg.obj = data;
								handlerForTraceData.sendMessage(msg);
							} else if ("200".equals(code) && null != data) {
								System.out.println("data=====" + data);
								productInfoEntry.setDataForBarcode(data);
								Message msg = new Message();
								msg.what = Constant.OK;
								handlerForTraceData.sendMessage(msg);
							} else if ("201".equals(code) && null != data) {
								// Both "200" and "201" store the body in the same DataForBarcode
								// field. The message code alone tells the handler which screen to
								// open.
								System.out.println("data=====" + data);
								productInfoEntry.setDataForBarcode(data);
								Message msg = new Message();
								msg.what = Constant.OK_;
								handlerForTraceData.sendMessage(msg);
							} else {
								readFailed(handlerForTraceData);
							}
						} else {
							readFailed(handlerForTraceData);
						}
					}
				}
			} else {
				Message msg = new Message();
				msg.what = Constant.STOP;
				handlerForTraceData.sendMessage(msg);
			}
			// Nothing is posted to this thread's looper, so it quits and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Runs on MyThreadForTraceData and sends three parameters: productCode, batch (taken from
	 * Batch_catch, not from the batch) and barCode. It returns the same single-key "result" or
	 * "httpState" map as getJsonData.
	 */
	public Map<String, String> getJsonDataForTraceData(
			ProductInfoEntry productInfoEntry) {
		Map<String, String> map = new HashMap<String, String>();
		String result = "";
		BasicNameValuePair productCode = new BasicNameValuePair("productCode",
				String.valueOf(productInfoEntry.getProductCode()));
		System.out
				.println("---------- dev ------getJsonDataForTraceData productCode = "
						+ productCode);
		// String.valueOf turns a null Batch_catch or barCode into the text "null" rather than
		// leaving the parameter out.
		BasicNameValuePair batch = new BasicNameValuePair("batch",
				String.valueOf(productInfoEntry.getBatch_catch()));

		System.out
				.println("---------- dev ------getJsonDataForTraceData batch = "
						+ batch);
		BasicNameValuePair barCode = new BasicNameValuePair("barCode",
				String.valueOf(productInfoEntry.getBarCode()));
		System.out
				.println("---------- dev ------getJsonDataForTraceData barCode = "
						+ barCode);
		try {
			result = CustomerHttpClient.get("http://webapi.chinatrace.org/api/keyData",
					productCode, batch, barCode);
			map.put("result", result);
		} catch (RuntimeException e) {
			String httpState = e.getMessage();
			map.put("httpState", httpState);
		}
		return map;
	}

	/**
	 * Shows a dialog with the current code filled in and asks for a batch. A blank entry keeps the
	 * dialog open with a toast. A non-blank entry becomes Batch_catch, starts a trace request and
	 * lets the dialog close.
	 */
	public void queryForBatch() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View queryForBatchView = inflater.inflate(R.layout.queryforbatch,
				null);
		final EditText qfb_barcode = (EditText) queryForBatchView
				.findViewById(R.id.qfb_barcode_);
		final EditText qfb_batch = (EditText) queryForBatchView
				.findViewById(R.id.qfb_batch_);
		qfb_barcode.setText(productInfoEntry.getProductCode());
		AlertDialog.Builder builder = null;
		if (getParent() == null) {
			builder = new AlertDialog.Builder(this);
		} else {
			builder = new AlertDialog.Builder(getParent());
		}
		builder.setTitle("请输入批次码").setView(queryForBatchView)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						distoryDialog(dialog);
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The entered text is trimmed before the blank check, so an entry of only
						// spaces is rejected.
						if (qfb_batch.getText().toString().trim().equals("")
								|| qfb_batch.getText().toString().trim() == "") {
							Toast.makeText(ProductInfoActivity.this,
									"请输入批次码~", Toast.LENGTH_SHORT).show();
							keepDialog(dialog);
						} else {
							// The batch is stored untrimmed, so spaces around it are sent as
							// typed.
							productInfoEntry.setBatch_catch(qfb_batch.getText()
									.toString());
							threadStartForTraceData();
							distoryDialog(dialog);
						}
					}
				});
		builder.create().show();
	}

	/**
	 * The field is looked up on the superclass of the dialog's runtime class. Setting mShowing to
	 * false makes the dismiss that follows the button click treat the dialog as already hidden, so
	 * it stays on screen. If reflection fails, the trace is printed and the dialog closes as
	 * usual.
	 */
	private void keepDialog(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为false，表示对话框已关闭
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets mShowing back to true so that the dismiss after the button click really closes the
	 * dialog. Once keepDialog has run on a dialog, this must be called on it before it can close.
	 */
	private void distoryDialog(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为true，使对话框可以正常关闭
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the firm-status message when the item name is missing, based on whether FirmName is
	 * present, on FirmStatus and on the "069" flag. Most outcomes call hiddenAll, so only the firm
	 * area stays visible.
	 */
	public void noItemName() {
		String jsonData = productInfoEntry.getData();
		Map<String, String> productCode2Info = new HashMap<String, String>();
		Map<String, String> jsonMap = JsonUtil.parseJsonData(jsonData);
		prodi_no_brandName_itemSpecification.setVisibility(View.GONE);
		prodi_no_itemName.setVisibility(View.GONE);
		// FirmName counts as present when it is non-blank and not "无". In that case, a reply code
		// that does not start with "069" also hides the status row, the microstation row and the
		// subsidiary row.
		if (jsonMap.get("FirmName") != null
				&& !jsonMap.get("FirmName").trim().equals("")
				&& !jsonMap.get("FirmName").trim().equals("无")) {
			String s = jsonMap.get("productCode");
			if (jsonMap.get("productCode") != null
					&& !jsonMap.get("productCode").startsWith("069")) {
				prodi_firmStatus_linear.setVisibility(View.GONE);
				prodi_tiaoMaWeiZhan_.setVisibility(View.GONE);
				prodi_ziGongSi_.setVisibility(View.GONE);
			}
			// With FirmStatus "有效", "069" codes get the red "registered but not reported" text
			// that initView's anti-counterfeit block looks for later. Other codes only hide the
			// "069" area.
			if (jsonMap.containsKey("FirmStatus")) {
				if (jsonMap.get("FirmStatus").trim().equals("有效")) {
					if (productInfoEntry.isSixNine()) {
						prodi_no_sixnine.setVisibility(View.VISIBLE);
						hiddenAll();
						prodi_firmStatus
								.setText("经查，该厂商识别代码已在中国物品编码中心注册，但编码信息未按规定通报");
						prodi_firmStatus.setTextColor(getResources().getColor(
								R.color.red));
					} else {
						prodi_no_sixnine.setVisibility(View.GONE);

					}

				} else {
					// With any other FirmStatus and a "069" code, the logout date is read as
					// month/day/year. The month is the text before the first slash, the day is the
					// text between the first and last slash, and the year is the four characters
					// after the last slash, so at least four characters must follow it.
					if (productInfoEntry.isSixNine()) {
						prodi_no_sixnine.setVisibility(View.VISIBLE);
						String firmLogoutDate = jsonMap.get("FirmLogoutDate");
						if (firmLogoutDate != null
								&& firmLogoutDate.length() > 0) {
							int firstIndex = firmLogoutDate.indexOf("/");
							int lastIndex = firmLogoutDate.lastIndexOf("/");
							String month = firmLogoutDate.substring(0,
									firstIndex);
							String day = firmLogoutDate.substring(
									firstIndex + 1, lastIndex).trim();
							String year = firmLogoutDate.substring(
									lastIndex + 1, lastIndex + 5).trim();
							String msg = "经查，该厂商识别代码已于" + year + "年" + month
									+ "月" + day + "日注销，请关注产品生产日期";
							prodi_firmStatus.setText(msg);
							prodi_firmStatus.setTextColor(getResources()
									.getColor(R.color.red));
						}

						hiddenAll();

					}
				}
			} else {
				// A firm with no FirmStatus key and a "069" code gets the "not approved" text, but
				// its colour is not changed here.
				if (productInfoEntry.isSixNine()) {
					prodi_no_sixnine.setVisibility(View.VISIBLE);

					hiddenAll();
					prodi_firmStatus
							.setText("经查，该商品条码未经中国物品编码中心核准注册，属违法使用");
				}
			}
		} else {
			// With no usable FirmName, "069" codes get the red "not approved" text and every other
			// code gets the red "no information" text. Both cases hide the detail sections.
			if (productInfoEntry.isSixNine()) {
				prodi_no_sixnine.setVisibility(View.VISIBLE);
				prodi_firmStatus.setText("经查，该商品条码未经中国物品编码中心核准注册，属违法使用");
				hiddenAll();
				prodi_firmStatus.setTextColor(getResources().getColor(
						R.color.red));
			} else {
				prodi_no_sixnine.setVisibility(View.VISIBLE);
				prodi_firmStatus.setText("经查，暂无相关信息");
				hiddenAll();
				prodi_firmStatus.setTextColor(getResources().getColor(
						R.color.red));
			}
		}
	}

	/**
	 * Hides the product detail, image, anti-counterfeit, safety and trace sections and their
	 * sub-parts. The firm name, address and status views are left as they are.
	 */
	public void hiddenAll() {
		product_detail.setVisibility(View.GONE);
		product_fangwei.setVisibility(View.GONE);
		product_img.setVisibility(View.GONE);
		product_anquan.setVisibility(View.GONE);
		pi_data.setVisibility(View.GONE);
		product_imgItem.setVisibility(View.GONE);
		prodi_all.setVisibility(View.GONE);
		prodi_fangweiDetail.setVisibility(View.GONE);
		prodi_detail_itemName.setVisibility(View.GONE);
		prodi_fangweiTip.setVisibility(View.GONE);
		prodi_fangweiImgTitle.setVisibility(View.GONE);
		prodi_fangweiText.setVisibility(View.GONE);

	}
}
