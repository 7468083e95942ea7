/*
 * Shows product details for a code passed in through the launch intent. A background thread
 * fetches the product JSON, and the main-thread handler parses it to fill labels, panels and
 * certificate rows and to record a history entry. Tapping the data area starts a second request
 * for trace data, first asking for a batch code in a dialog when one is needed, and opens one of
 * two trace screens depending on the reply code. A Timer task posts gallery messages every five
 * seconds. onPause blocks that task, and a watcher thread started in onCreate releases it after
 * onResume clears timeFlag. The fetched JSON is kept in the shared ProductInfoEntry, which the
 * request threads write and which initView, noItemName and shareData read.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.ProductInfoEntry;
import com.fennetra.tmzs.adapter.GalleryAdapterNFC;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.history.HistoryItem;
import com.fennetra.tmzs.history.HistoryManager;
import com.fennetra.tmzs.util.CustomerHttpClient;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.NetWorkUtil;
import com.fennetra.tmzs.util.SysApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Needs launch extras with productCode and scan, plus batch and, for scan launches, codeFormat. A
 * missing productCode or scan throws in init, because both are trimmed or compared without a null
 * check.
 */
public class ProductInfoNFCActivity extends PublicActivity {

	private LinearLayout prodi_share;
	private TextView prodi_no_qs;
	private TextView prodi_barcode;
	private TextView prodi_batch;
	private TextView prodi_itemName;
	private TextView prodi_brandName;
	private TextView prodi_itemSpecification;
	private TextView prodi_codeFormat;
	private TextView prodi_printquality;
	private TextView prodi_firmName;
	private TextView prodi_firmAddress;
	private TextView prodi_firmStatus;
	private TextView prodi_firmHonestCount;
	private TextView prodi_firmAlermCount;
	private TextView prodi_firmRecallCount;
	private LinearLayout prodi_no_brandName_itemSpecification;
	private LinearLayout prodi_no_qs_lila;
	private LinearLayout prodi_no_batch;
	private LinearLayout prodi_no_itemName;
	private LinearLayout prodi_no_sixnine;
	private Button prodi_btn_back;
	private RelativeLayout pi_data;
	private LinearLayout prodi_firmHonest;
	private LinearLayout prodi_firmAlerm;
	private LinearLayout prodi_firmRecall;
	private LinearLayout prodi_qs;
	private HistoryManager historyManager;

	/**
	 * Holds the most recent product-data request thread. onResume requests again only when this
	 * thread was flagged as stopped.
	 */
	public MyThread myThread = null;
	/**
	 * currentToast and isFirstToast throttle the no-network toast for both request starters. The
	 * first toast always shows; later ones show only once more than Constant.LENGTH milliseconds
	 * have passed since the last one shown.
	 */
	private long currentToast = System.currentTimeMillis();// 提示
	private boolean isFirstToast = true;// 提示
	private TextView prodi_no_itemname;
	private ProductInfoEntry productInfoEntry;
	private Intent intent;
	/**
	 * Filled only for scan launches and empty otherwise. It is shown in the code-format label and
	 * stored in scan history entries.
	 */
	private String codeFormat = "";
	/**
	 * Rebuilt by each initView call from the Image array, keeping only usable url strings.
	 */
	public List<String> urls;
	/**
	 * Holds the loading placeholder bitmap under "background_non_load"; nothing else in this class
	 * adds to it.
	 */
	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	private Thread timeThread = null;
	/**
	 * onResume clears this to ask the watcher thread to release a paused gallery task. The watcher
	 * sets it back to true once it has done so.
	 */
	public boolean timeFlag = true;
	/**
	 * Set only by onDestroy. The watcher checks it once per 1.5 s sleep, so that thread can run
	 * for up to one more sleep after destruction.
	 */
	private boolean isExit = false;
	public ImageTimerTask timeTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initUtil(this, this);
		setContentView(R.layout.productinfonfc);
		// Must exist before the watcher thread starts, because that thread synchronizes on this
		// object.
		timeTask = new ImageTimerTask();
		// The first run comes five seconds after creation and later runs every five seconds. With
		// fixed-rate scheduling, runs delayed while the task is blocked are made up in quick
		// succession once it is released.
		autoGallery.scheduleAtFixedRate(timeTask, 5000, 5000);
		// 周期性唤醒被暂停的定时任务
		timeThread = new Thread() {

			@Override
			public void run() {
				while (!isExit) {
					try {
						// Because of this polling interval, a paused gallery resumes up to 1.5 s
						// after onResume.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// This is the same monitor the task waits on inside run, so notifyAll here
					// reaches a waiting task.
					synchronized (timeTask) {
						if (!timeFlag) {
							// Reset only with the wake-up it asked for, so one asked for after the
							// check is kept for the next round.
							timeFlag = true;
							timeTask.timeCondition = true;
							timeTask.notifyAll();
						}
					}
				}

			}
		};
		timeThread.start();
		// init must run before the request starts, because it fills productInfoEntry, which the
		// request thread reads.
		init();
		// The automatic product request is skipped whenever userInfoManager reports isScan as
		// true.
		if (!userInfoManager.isScan()) {
			threadStart();
		}
	}

	/**
	 * Copies the launch extras into productInfoEntry, binds the views and wires every click
	 * handler. It fetches nothing itself.
	 */
	private void init() {
		// Both status flags stay true while this screen lives; the back button and onDestroy set
		// them back to false.
		userInfoManager.setSearchStatus(true);
		userInfoManager.setHistoryStatus(true);
		productInfoEntry = new ProductInfoEntry();
		historyManager = new HistoryManager(this);
		Bundle bundle_pi = new Bundle();

		intent = getIntent();

		bundle_pi = intent.getExtras();
		productInfoEntry.setProductCode(bundle_pi.getString("productCode"));
		// The boolean overload sets a flag that becomes true only for a trimmed 13-character code
		// beginning with "69". For example, "6901234567892" sets it, while a 14-character code
		// starting "069" does not.
		productInfoEntry.setProductCode(false);
		if (bundle_pi.getString("productCode").trim().length() == 13
				&& bundle_pi.getString("productCode").substring(0, 2)
						.equals("69")) {
			productInfoEntry.setProductCode(true);
		}

		productInfoEntry.setBatch(bundle_pi.getString("batch"));

		productInfoEntry.setScan(bundle_pi.getString("scan"));
		// Batch_catch is the batch the trace request sends. It starts as the launch batch, may be
		// replaced by typed input or the batch label, and handlerForTraceData restores it after
		// every reply.
		productInfoEntry.setBatch_catch(bundle_pi.getString("batch"));
		// Comparing scan with equals throws if the scan extra is missing; codeFormat is read only
		// when scan is "scan".
		if (productInfoEntry.getScan().equals("scan")) {
			codeFormat = bundle_pi.getString("codeFormat");
			System.out.println("codeFormat==scan====" + codeFormat);
		}
		prodi_share = (LinearLayout) findViewById(R.id.prodi_share_);
		prodi_no_qs = (TextView) findViewById(R.id.prodi_no_qs_);
		prodi_barcode = (TextView) findViewById(R.id.prodi_barcode_);
		prodi_batch = (TextView) findViewById(R.id.prodi_batch_);
		prodi_itemName = (TextView) findViewById(R.id.prodi_itemName_);
		prodi_brandName = (TextView) findViewById(R.id.prodi_brandName_);
		prodi_itemSpecification = (TextView) findViewById(R.id.prodi_itemSpecification_);
		prodi_codeFormat = (TextView) findViewById(R.id.prodi_codeFormat_);
		prodi_printquality = (TextView) findViewById(R.id.prodi_printquality_);
		prodi_firmName = (TextView) findViewById(R.id.prodi_firmName_);
		prodi_firmAddress = (TextView) findViewById(R.id.prodi_firmAddress_);
		prodi_firmStatus = (TextView) findViewById(R.id.prodi_firmStatus_);
		prodi_firmHonestCount = (TextView) findViewById(R.id.prodi_firmHonestCount_);
		prodi_firmAlermCount = (TextView) findViewById(R.id.prodi_firmAlermCount_);
		prodi_firmRecallCount = (TextView) findViewById(R.id.prodi_firmRecallCount_);
		prodi_no_brandName_itemSpecification = (LinearLayout) findViewById(R.id.prodi_no_brandName_itemSpecification_);
		prodi_no_qs_lila = (LinearLayout) findViewById(R.id.prodi_no_qs_lila_);
		prodi_no_batch = (LinearLayout) findViewById(R.id.prodi_no_batch_);
		prodi_no_itemName = (LinearLayout) findViewById(R.id.prodi_no_itemName_);
		prodi_no_sixnine = (LinearLayout) findViewById(R.id.prodi_no_sixnine_);
		prodi_btn_back = (Button) findViewById(R.id.prodi_btn_back_);

		if (productInfoEntry.getScan().equals("scan")) {
			prodi_btn_back.setVisibility(Button.INVISIBLE);
		}
		prodi_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The status flags are cleared before leaving, just as onDestroy does.
				userInfoManager.setSearchStatus(false);
				userInfoManager.setHistoryStatus(false);
				if (productInfoEntry.getScan().equals("scan")) {
					SysApplication.getSysAppInstance().removeTwoActivity();
				} else {
					SysApplication.getSysAppInstance().removeActivity();
					finish();
				}
			}
		});

		pi_data = (RelativeLayout) findViewById(R.id.pi_data_);
		pi_data.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Codes of up to 14 characters are queried with an empty barCode and need a batch.
				// For example, a 13-character code with an empty batch opens the batch dialog.
				// Longer codes are sent as barCode together with the batch label text, so a
				// 20-character code goes straight to the request.
				if (productInfoEntry.getProductCode().length() <= 14) {
					productInfoEntry.setBarCode("");
					// Batch_catch must be non-null here, because trim runs before the null test.
					if (!(productInfoEntry.getBatch_catch().trim() == "")
							&& !(productInfoEntry.getBatch_catch().trim()
									.equals(""))
							&& !(productInfoEntry.getBatch_catch().trim() == null)) {
						threadStartForTraceData();
					} else {
						queryForBatch();
					}

				} else {
					productInfoEntry
							.setBarCode(productInfoEntry.getProductCode());
					// The batch label is empty until initView has filled it, so in that case an
					// empty batch is sent.
					productInfoEntry.setBatch_catch(prodi_batch.getText()
							.toString());
					threadStartForTraceData();
				}

			}
		});

		prodi_firmHonest = (LinearLayout) findViewById(R.id.prodi_firmHonest_);
		prodi_firmHonest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The honest, alarm and recall screens all receive the barcode label text, which
				// initView sets to the server's productCode; before that it is empty.
				Intent intent = new Intent(ProductInfoNFCActivity.this,
						HonestActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("productCode", prodi_barcode.getText()
						.toString());
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		prodi_firmAlerm = (LinearLayout) findViewById(R.id.prodi_firmAlerm_);
		prodi_firmAlerm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductInfoNFCActivity.this,
						AlermActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("productCode", prodi_barcode.getText()
						.toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		prodi_firmRecall = (LinearLayout) findViewById(R.id.prodi_firmRecall_);
		prodi_firmRecall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductInfoNFCActivity.this,
						RecallActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("productCode", prodi_barcode.getText()
						.toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		prodi_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setType on an intent clears the data Uri given to the constructor, so receivers
				// are matched by the wildcard type and the extras.
				Intent intent = new Intent(Intent.ACTION_SEND, Uri
						.parse("mailto:"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				intent.putExtra(Intent.EXTRA_SUBJECT, "产品信息分享");
				String shareContent = shareData();
				intent.putExtra(Intent.EXTRA_TEXT, shareContent);
				intent.setType("*/*");
				// If no app can take the share intent, the exception is swallowed and the tap does
				// nothing.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {

				}
			}
		});

	}

	/**
	 * Starts a product request only when the network check passes. The loading dialog shown here
	 * is dismissed by the handler on OK, STOP or ERROR. Each call replaces myThread, so stopThread
	 * reaches only the newest request.
	 */
	private void threadStart() {
		if (NetWorkUtil.checkNet(this)) {
			showDialog(Constant.LOADINGDIALOG);
			myThread = new MyThread();
			myThread.start();
		} else {
			if (System.currentTimeMillis() - currentToast > Constant.LENGTH
					|| isFirstToast) {
				Toast.makeText(this, R.string.net_work, Toast.LENGTH_SHORT)
						.show();
				currentToast = System.currentTimeMillis();
				isFirstToast = false;
			}

		}

	}

	/**
	 * 请求网络数据
	 */
	public Map<String, String> getJsonData(ProductInfoEntry productInfoEntry) {
		// Runs on a request thread and returns a map with one key. That key is "result" holding
		// the body, or "httpState" holding the message of a RuntimeException thrown by
		// CustomerHttpClient.get.
		Map<String, String> map = new HashMap<String, String>();
		// 参数获取
		NameValuePair productCode = new BasicNameValuePair("productCode",
				String.valueOf(productInfoEntry.getProductCode()));
		try {
			String result = CustomerHttpClient.get(
					"http://webapi.chinatrace.org/api/getProductData", productCode);
			map.put("result", result);
		} catch (RuntimeException exception) {
			String httpState = exception.getMessage();
			map.put("httpState", httpState);
		}
		return map;
	}

	/**
	 * 分享信息
	 */
	public String shareData() {

		// Builds the share text from the on-screen labels, so it matches what initView displayed.
		// Image urls and certificates come from the stored JSON; before any data has arrived the
		// labels are empty.
		String data = productInfoEntry.getData();
		Map<String, String> map = JsonUtil.parseJsonData(data);
		int i;
		String shareContent = "企业信息\n";

		shareContent += "企业名称：" + prodi_firmName.getText().toString()
				+ "\n地址：" + prodi_firmAddress.getText().toString() + "\n";

		shareContent += "条码状态：" + prodi_firmStatus.getText().toString() + "\n";

		shareContent += "产品信息\n";

		shareContent += "商品：" + prodi_itemName.getText().toString()
				+ "\n商品条码：" + prodi_barcode.getText().toString() + "\n";

		shareContent += "产品批号：" + prodi_batch.getText().toString()
				+ "\n商标：" + prodi_brandName.getText().toString() + "\n";

		shareContent += "规格："
				+ prodi_itemSpecification.getText().toString()
				+ "\n产品相关图片：" + "\n";

		// Images are numbered from 1, so two entries produce lines for image 1 and image 2. All
		// entries are listed, including ones the gallery filter would skip.
		if (map.containsKey("Image")) {
			List<Map<String, String>> linkedList_img = JsonUtil.parseJsonDataArray(map.get("Image"));
			if (linkedList_img != null) {
				if (linkedList_img.size() > 0) {
					for (i = 0; i < linkedList_img.size(); i++) {
						Map<String, String> map_img = linkedList_img.get(i);
						String imageUrl = map_img.get("Imageurl");
						shareContent += "图片" + (i + 1) + ":" + imageUrl + "\n";
					}
				}
			}

		}
		shareContent += "条码信息" + "\n";

		shareContent += "条码类型： " + prodi_codeFormat.getText().toString()
				+ "\n印刷质量： " + prodi_printquality.getText().toString() + "\n";
		shareContent += "安全信息" + "\n";
		shareContent += "预警信息： " + prodi_firmAlermCount.getText().toString()
				+ "\n召回信息： " + prodi_firmRecallCount.getText().toString() + "\n";
		shareContent += "诚信记录： " + prodi_firmHonestCount.getText().toString()
				+ "\n";
		shareContent += "QS证照信息\n";
		// Each certificate adds its serial number, organization, start date and end date.
		if (map.containsKey("QS")) {
			List<Map<String, String>> linkedList_qs = JsonUtil.parseJsonDataArray(map.get("QS"));
			if (linkedList_qs.size() > 0) {
				for (i = 0; i < linkedList_qs.size(); i++) {

					Map<String, String> qs_data = linkedList_qs.get(i);
					shareContent += "QS证照" + (i + 1) + ":" + "\n";
					shareContent += "证书编号： "
							+ qs_data.get("QSCertificateSerialNumber")
							+ "\n证书机构： "
							+ qs_data.get("QSCertificationOrganization") + "\n";
					shareContent += "证书起始日期："
							+ qs_data.get("QSStartDate") + "\n证书终止日期："
							+ qs_data.get("QSEndDate") + "\n";
				}
			}

		}
		shareContent += "追溯数据" + "\n";
		// The trace link depends on the trimmed code length. A length of 18 or more gives a
		// barCode query, and exactly 13 gives a proCode query. That proCode query includes the
		// launch batch only when the batch is non-empty. Any other length, such as 14, adds no
		// link.
		if (productInfoEntry.getProductCode().trim().length() >= 18) {
			shareContent += "http://www.chinatrace.org/fcqs/traceQueryItem?proCode=&batchNo=&barCode="
					+ productInfoEntry.getProductCode()
					+ "&searchType=0"
					+ "\n";
		} else if (productInfoEntry.getProductCode().trim().length() == 13) {
			if (productInfoEntry.getBatch().trim().length() == 0) {
				shareContent += "http://www.chinatrace.org/fcqs/icoItems2?proCode="
						+ productInfoEntry.getProductCode()
						+ "&searchType=2"
						+ "\n";
			} else {
				shareContent += "http://www.chinatrace.org/fcqs/traceQueryItem?proCode="
						+ productInfoEntry.getProductCode()
						+ "&batchNo="
						+ productInfoEntry.getBatch()
						+ "&barCode=&searchType=1" + "\n";
			}

		}
		return shareContent;
	}

	/**
	 * 数据填充
	 */

	protected void initView() {

		// Called only by the handler on OK when the stored data is neither empty nor "{}". Nothing
		// here clears earlier rows or history, so each call adds another history entry and another
		// set of certificate rows.
		String data = productInfoEntry.getData();


		Map<String, String> map = JsonUtil.parseJsonData(data);

		prodi_barcode.setText(map.get("productCode"));

		productInfoEntry.setSixNine(false);
		prodi_codeFormat.setText(codeFormat);
		// The print-quality label always shows this fixed placeholder.
		prodi_printquality.setText("暂无");
		// sixNine comes from the code returned by the server (14 digits, so a domestic one starts
		// with 069), not the one passed in. The response must contain productCode, batch,
		// honestCount, alermCount and recallCount, since each is dereferenced directly and a
		// missing one throws.
		if (map.get("productCode").trim().startsWith("069")) {
			productInfoEntry.setSixNine(true);
		}
		// The batch label prefers the server batch, then the launch batch, and is otherwise
		// hidden. For example, a server batch of "" with a launch batch of "A1" shows "A1".
		if (!(map.get("batch").trim() == "")
				&& !(map.get("batch").trim().equals(""))) {
			prodi_no_batch.setVisibility(View.VISIBLE);
			prodi_batch.setText(map.get("batch"));
		} else {

			if (!(productInfoEntry.getBatch().trim() == "")
					&& !(productInfoEntry.getBatch().trim().equals(""))) {
				prodi_no_batch.setVisibility(View.VISIBLE);
				prodi_batch.setText(productInfoEntry.getBatch());
			} else {
				prodi_no_batch.setVisibility(View.GONE);
			}

		}
		String productName = "";
		// Scan entries store codeFormat and query entries store an empty one; any other scan value
		// records no history. The product name is empty when ItemName is missing or blank.
		if (productInfoEntry.getScan().equals("scan")) {
			HistoryItem items = new HistoryItem();
			items.setBarcode(productInfoEntry.getProductCode());
			if (map.containsKey("ItemName")) {
				productName = map.get("ItemName");
				if (productName.trim().equals("") || productName.trim() == "") {
					productName = "";
				}
			}
			items.setProductName(productName);
			items.setScanTime(System.currentTimeMillis());

			items.setCodeFormat(codeFormat);
			System.out.println("codeFormat=====123===" + codeFormat);

			historyManager.addHistoryItem(items);
		}
		if (productInfoEntry.getScan().equals("query")) {
			HistoryItem items = new HistoryItem();
			items.setBarcode(productInfoEntry.getProductCode());
			if (map.containsKey("ItemName")) {
				productName = map.get("ItemName");
				if (productName.trim().equals("") || productName.trim() == "") {
					productName = "";
				}
			}
			items.setProductName(productName);
			items.setCodeFormat("");
			items.setScanTime(System.currentTimeMillis());

			historyManager.addHistoryItem(items);
		}

		// When ItemName is missing or blank, noItemName chooses the status message. Otherwise the
		// name panels are shown, along with the registered message in red when sixNine is set.
		if (!map.containsKey("ItemName")) {
			noItemName();
		} else {
			if ((map.get("ItemName").trim() == "")
					|| (map.get("ItemName").trim().equals(""))) {

				noItemName();
			} else {
				if (productInfoEntry.isSixNine() == true) {
					prodi_no_sixnine.setVisibility(View.VISIBLE);
					prodi_firmStatus.setText("经查，该商品条码已在中国物品编码中心注册");
					prodi_firmStatus
							.setTextColor(this.getResources().getColor(
									R.color.red));
				} else {
					prodi_no_sixnine.setVisibility(View.GONE);
				}

				prodi_no_itemName.setVisibility(View.VISIBLE);
				prodi_no_brandName_itemSpecification
						.setVisibility(View.VISIBLE);
				prodi_itemName.setText(map.get("ItemName"));
				prodi_brandName.setText(map.get("BrandName"));
				prodi_itemSpecification.setText(map.get("ItemSpecification"));
			}
		}

		prodi_firmName.setText(map.get("FirmName"));
		prodi_firmAddress.setText(map.get("FirmAddress"));

		// A count of "0" makes its row unclickable and leaves its count label unchanged. Any other
		// value shows, for example, "[3条]" and keeps the row clickable. shareData also reads these
		// labels.
		if (map.get("honestCount").equals("0")) {
			prodi_firmHonest.setClickable(false);
		} else {
			prodi_firmHonestCount.setText("[" + map.get("honestCount") + "条]");
		}
		if (map.get("alermCount").equals("0")) {
			prodi_firmAlerm.setClickable(false);
		} else {
			prodi_firmAlermCount.setText("[" + map.get("alermCount") + "条]");
		}
		if (map.get("recallCount").equals("0")) {
			prodi_firmRecall.setClickable(false);
		} else {
			prodi_firmRecallCount.setText("[" + map.get("recallCount") + "条]");
		}

		// Each certificate inflates one row and appends it to prodi_qs. A missing or empty QS
		// array shows the no-certificate text and hides the list container instead.
		if (map.containsKey("QS")) {
			List<Map<String, String>> linkedList_qs = JsonUtil.parseJsonDataArray(map.get("QS"));
			if (linkedList_qs.size() > 0) {
				LayoutInflater mInflater = LayoutInflater.from(this);
				prodi_qs = (LinearLayout) findViewById(R.id.prodi_qs_);

				for (int i = 0; i < linkedList_qs.size(); i++) {

					LinearLayout productinfo_qs = (LinearLayout) mInflater
							.inflate(R.layout.productinfo_qs, null);

					prodi_qs.addView(productinfo_qs);

					TextView piqs_QSCertificateSerialNumber = (TextView) productinfo_qs
							.findViewById(R.id.piqs_QSCertificateSerialNumber_);
					LinearLayout piqs_linear = (LinearLayout) productinfo_qs
							.findViewById(R.id.piqs_linear_);
					Map<String, String> qs_data = linkedList_qs.get(i);

					// These final locals are captured by the listener below, so each row opens the
					// detail screen with its own certificate's fields.
					final String QSCertificateSerialNumber = qs_data
							.get("QSCertificateSerialNumber");
					final String QSCertificationOrganization = qs_data
							.get("QSCertificationOrganization");
					final String QSStartDate = qs_data.get("QSStartDate");
					final String QSEndDate = qs_data.get("QSEndDate");

					piqs_QSCertificateSerialNumber
							.setText(QSCertificateSerialNumber);

					piqs_linear.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									ProductInfoNFCActivity.this,
									ProductInfoQSDetail.class);
							Bundle bundle = new Bundle();
							bundle.putString("QSCertificateSerialNumber",
									QSCertificateSerialNumber);
							bundle.putString("QSCertificationOrganization",
									QSCertificationOrganization);
							bundle.putString("QSStartDate", QSStartDate);
							bundle.putString("QSEndDate", QSEndDate);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

				}
			} else {
				prodi_no_qs.setVisibility(View.VISIBLE);
				prodi_no_qs_lila.setVisibility(View.GONE);
			}
		} else {
			prodi_no_qs.setVisibility(View.VISIBLE);
			prodi_no_qs_lila.setVisibility(View.GONE);
		}

		// The loading placeholder is cached first, then the url list is rebuilt from the Image
		// array.
		if (map.containsKey("Image")) {
			Bitmap image = BitmapFactory.decodeResource(getResources(),
					R.drawable.loading);
			imagesCache.put("background_non_load", image);

			urls = new ArrayList<String>();
			List<Map<String, String>> linkedList_img = JsonUtil.parseJsonDataArray(map.get("Image"));
			if (linkedList_img != null) {
				if (linkedList_img.size() > 0) {
					for (int i = 0; i < linkedList_img.size(); i++) {
						Map<String, String> map_img = linkedList_img.get(i);
						String imageUrl = map_img.get("Imageurl");
						// Skips entries without a url or whose url is the text "null" or empty.
						if (!(imageUrl == null) && !(imageUrl.equals("null"))
								&& !(imageUrl.equals(""))
								&& !(imageUrl == "")) {
							String url = imageUrl;
							urls.add(url);
						}
					}
				}
			}
			GalleryAdapterNFC adapter = new GalleryAdapterNFC(urls, this);
		}

	}

	/**
	 * The pending request is flagged so its reply becomes STOP, and the gallery task is told to
	 * block.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopThread();
		// The next timer run then waits inside run while holding the Timer thread, until the
		// watcher sets this back to true.
		timeTask.timeCondition = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks the watcher thread to release the gallery task. This also happens on the first
		// resume, when the task was never blocked.
		timeFlag = false;
		// A reply that a pause or stop dropped is asked for again.
		if (myThread != null && myThread.stop) {
			threadStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Flags the request again when the screen is no longer visible. Since the flag stays set,
		// the next onResume sends the request again.
		stopThread();
	}

	@Override
	protected void onDestroy() {
		userInfoManager.setSearchStatus(false);
		userInfoManager.setHistoryStatus(false);
		// Ends the watcher thread and the gallery timer; a gallery run held by onPause is let go so
		// the timer's thread can end.
		isExit = true;
		// Cancelling the Timer stops further scheduling. Setting the condition and notifying lets
		// a run already blocked in wait return.
		autoGallery.cancel();
		synchronized (timeTask) {
			timeTask.timeCondition = true;
			timeTask.notifyAll();
		}
		super.onDestroy();

	}

	/**
	 * 停止线程
	 */
	public void stopThread() {
		// Only a thread still alive is flagged. A request that already finished keeps stop false,
		// so onResume does not repeat it.
		if (myThread != null && myThread.isAlive()) {
			myThread.stop = true;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	Handler handler = new Handler() {
		// Runs on the main thread, since the Handler was created with the activity. Each case that
		// is reached dismisses the loading dialog through dialogIsShowing, and ERROR also shows
		// msg.obj as a toast.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.OK:
				dialogIsShowing(Constant.LOADINGDIALOG);
				if (!productInfoEntry.getData().equals("")
						&& !productInfoEntry.getData().equals("{}")) {
					initView();
				}
				break;
			case Constant.STOP:
				dialogIsShowing(Constant.LOADINGDIALOG);
				break;
			case Constant.ERROR:
				dialogIsShowing(Constant.LOADINGDIALOG);
				Toast.makeText(ProductInfoNFCActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * stop is volatile because the main thread sets it while this worker reads it.
	 */
	class MyThread extends Thread {
		volatile boolean stop = false;

		@Override
		public void run() {
			Looper.prepare();// 让当前线程成为looper线程
			Map<String, String> httpMap = getJsonData(productInfoEntry);
			// stop is checked only once, after the blocking request returns. A pause during the
			// request therefore drops the reply and posts STOP.
			if (!this.stop) {
				if (httpMap.containsKey("httpState")) {
					Message msg = new Message();
					msg.what = Constant.ERROR;
					msg.obj = httpMap.get("httpState");
					handler.sendMessage(msg);
				} else {
					Map<String, String> map = new HashMap<String, String>();
					String jsonData = httpMap.get("result");

					if (jsonData == null) {

					} else {
						map = JsonUtil.parseJsonData(jsonData);
						if (!map.isEmpty()) {
							// The reply is an envelope with a code in "c" and a payload in "d".
							// 500 posts ERROR with Constant.EXCEPTION when d is "invalid", or with
							// d otherwise. 501 posts ERROR with d, and 200 stores d and posts OK.
							// Any other code, or a null d, goes to readFailed.
							String code = map.get("c");
							String data = map.get("d");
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
								// The data is stored before the message is sent, so the handler
								// reads it once it runs.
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

	/**
	 * Uses the same network check and toast throttle as threadStart. The thread is not stored
	 * anywhere, so stopThread and the lifecycle methods never reach it.
	 */
	private void threadStartForTraceData() {
		if (NetWorkUtil.checkNet(this)) {
			showDialog(Constant.LOADINGDIALOG);
			MyThreadForTraceData myThreadForTraceData = new MyThreadForTraceData();
			myThreadForTraceData.start();
		} else {
			if (System.currentTimeMillis() - currentToast > Constant.LENGTH
					|| isFirstToast) {
				Toast.makeText(this, R.string.net_work, Toast.LENGTH_SHORT)
						.show();
				currentToast = System.currentTimeMillis();
				isFirstToast = false;
			}

		}

	}

	/**
	 * Runs on the Timer's thread and posts a message with what 1 and the position under "pos".
	 * galleryPosition stays 0, because nothing in this class changes it.
	 */
	public class ImageTimerTask extends TimerTask {
		public volatile boolean timeCondition = true;
		int galleryPosition = 0;

		@Override
		public void run() {

			// 暂停期间阻塞，直到被重新唤醒
			synchronized (this) {
				// The condition is checked again after every wake, so a notify while the flag is
				// still false goes back to waiting. The 100 ms sleep keeps the monitor held.
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						this.wait();
					} catch (InterruptedException e) {
						// Clears the interrupt status so the loop can go back to waiting.
						Thread.interrupted();
					}
				}

			}
			try {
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
	 * The Timer owns one background thread, which runs timeTask; onDestroy cancels it.
	 */
	Timer autoGallery = new Timer();

	/**
	 * 请求追溯数据
	 */
	public Map<String, String> getJsonDataForTraceData(
			ProductInfoEntry productInfoEntry) {
		// Returns the same one-key map as getJsonData. It sends productCode, the batch from
		// Batch_catch and barCode; for codes of up to 14 characters, barCode is "".
		Map<String, String> map = new HashMap<String, String>();
		// 参数获取
		NameValuePair productCode = new BasicNameValuePair("productCode",
				String.valueOf(productInfoEntry.getProductCode()));

		NameValuePair batch = new BasicNameValuePair("batch",
				String.valueOf(productInfoEntry.getBatch_catch()));
		NameValuePair barCode = new BasicNameValuePair("barCode",
				String.valueOf(productInfoEntry.getBarCode()));
		try {
			String result = CustomerHttpClient.get(
					"http://webapi.chinatrace.org/api/keyData", productCode, batch, barCode);
			map.put("result", result);
		} catch (RuntimeException exception) {
			String httpState = exception.getMessage();
			map.put("httpState", httpState);
		}
		return map;
	}

	/**
	 * 添加批号
	 */

	public void queryForBatch() {
		// Shows a dialog prefilled with the product code. Only the batch field is read back, so
		// edits to the code field are ignored.
		View queryForBatchView = LayoutInflater.from(this).inflate(
				R.layout.queryforbatch, null);
		final EditText qfb_barcode = (EditText) queryForBatchView
				.findViewById(R.id.qfb_barcode_);
		final EditText qfb_batch = (EditText) queryForBatchView
				.findViewById(R.id.qfb_batch_);
		qfb_barcode.setText(productInfoEntry.getProductCode());
		// NFCActivity starts this screen on its own (no parent), so the dialog is built on it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入批次码")
				.setView(queryForBatchView)
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int which) {
								ProductInfoNFCActivity.this.distoryDialog(dialog);
							}
						})
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int which) {
								// A trimmed empty batch keeps the dialog open and shows a toast
								// asking for a batch.
								if (qfb_batch.getText().toString().trim()
										.equals("")
										|| (qfb_batch.getText().toString()
												.trim() == "")) {
									Toast.makeText(ProductInfoNFCActivity.this,
											"请输入批次码~", Toast.LENGTH_SHORT).show();
									// AlertDialog dismisses itself after a button click. With
									// mShowing set to false, that dismiss returns early and the
									// dialog stays visible.
									ProductInfoNFCActivity.this
											.keepDialog(dialog);
								} else {
									// The typed batch is stored before the request starts, because
									// the request thread reads Batch_catch.
									productInfoEntry.setBatch_catch(qfb_batch
											.getText().toString());
									threadStartForTraceData();
									// Setting mShowing back to true lets the automatic dismiss
									// after the click close the dialog.
									ProductInfoNFCActivity.this
											.distoryDialog(dialog);
								}
							}
						});

		final AlertDialog alert = builder.create();
		alert.show();

	}

	// 通过反射修改 mShowing，使对话框在点击按钮后保持显示
	private void keepDialog(DialogInterface dialog) {
		try {
			// mShowing is looked up on the direct superclass, which for the builder's AlertDialog
			// is Dialog. If the lookup fails, the exception is printed and the dialog closes as
			// usual.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);

			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 恢复 mShowing，使对话框可以正常关闭
	private void distoryDialog(DialogInterface dialog) {

		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);

			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows MyThread's protocol with one extra case: 201 stores d and posts OK_. Since no
	 * reference to this thread is kept, stop stays false and a reply is always posted.
	 */
	class MyThreadForTraceData extends Thread {
		volatile boolean stop = false;

		@Override
		public void run() {
			Looper.prepare();// 让当前线程成为looper线程
			Map<String, String> httpMap = getJsonDataForTraceData(productInfoEntry);
			if (!this.stop) {
				if (httpMap.containsKey("httpState")) {
					Message msg = new Message();
					msg.what = Constant.ERROR;
					msg.obj = httpMap.get("httpState");
					handlerForTraceData.sendMessage(msg);
				} else {
					Map<String, String> map = new HashMap<String, String>();
					String jsonData = httpMap.get("result");

					if (jsonData == null) {

					} else {
						map = JsonUtil.parseJsonData(jsonData);
						if (!map.isEmpty()) {
							String code = map.get("c");
							String data = map.get("d");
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
	 * 处理追溯数据请求结果
	 */

	Handler handlerForTraceData = new Handler() {
		// OK opens TraceInfoActivity with the stored data, the barcode label and the batch that
		// was sent. OK_ opens TraceInfoForBarcodeActivity with the data only. STOP and ERROR
		// dismiss the loading dialog, and ERROR also shows a toast.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.OK:
				dialogIsShowing(Constant.LOADINGDIALOG);
				Intent intent = new Intent(ProductInfoNFCActivity.this,
						TraceInfoActivity.class);
				Bundle bundle = new Bundle();

				bundle.putString("data",
						productInfoEntry.getDataForBarcode());
				bundle.putString("productCode", prodi_barcode.getText().toString());
				bundle.putString("batch", productInfoEntry.getBatch_catch());
				intent.putExtras(bundle);
				startActivity(intent);

				break;
			case Constant.OK_:
				dialogIsShowing(Constant.LOADINGDIALOG);
				// Reuses the intent and bundle variables declared in the OK case, which share the
				// switch's scope.
				intent = new Intent(ProductInfoNFCActivity.this,
						TraceInfoForBarcodeActivity.class);
				bundle = new Bundle();

				bundle.putString("data",
						productInfoEntry.getDataForBarcode());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case Constant.STOP:
				dialogIsShowing(Constant.LOADINGDIALOG);
				break;
			case Constant.ERROR:
				dialogIsShowing(Constant.LOADINGDIALOG);
				Toast.makeText(ProductInfoNFCActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// After every reply, errors included, Batch_catch returns to the launch batch, so a
			// typed batch is used only once. For example, with an empty launch batch, typing "B7"
			// sends B7, and the next tap opens the dialog again.
			productInfoEntry.setBatch_catch(productInfoEntry.getBatch());
		}

	};

	/**
	 * 展示商品为空时候的信息
	 */
	public void noItemName() {
		// Picks the status message when the item name is absent. The text is set only for sixNine
		// codes; otherwise the status panel is hidden.
		String data = productInfoEntry.getData();
		Map<String, String> map = JsonUtil.parseJsonData(data);
		prodi_no_brandName_itemSpecification.setVisibility(View.GONE);
		prodi_no_itemName.setVisibility(View.GONE);

		// FirmName must be present in the data, because trim is called on it directly. Blank
		// FirmName, like a missing FirmStatus, gives the unregistered message.
		if (map.get("FirmName").trim().equals("")) {
			if (productInfoEntry.isSixNine() == true) {
				prodi_no_sixnine.setVisibility(View.VISIBLE);
				prodi_firmStatus.setText("该商品条码未经中国物品编码中心核准注册，属违法使用");
				prodi_firmStatus.setTextColor(this.getResources().getColor(
						R.color.red));
			} else {
				prodi_no_sixnine.setVisibility(View.GONE);
			}
		} else {
			if (map.containsKey("FirmStatus")) {
				if (map.get("FirmStatus").trim().equals("有效")) {
					if (productInfoEntry.isSixNine() == true) {
						prodi_no_sixnine.setVisibility(View.VISIBLE);
						prodi_firmStatus.setText("经查，该厂商识别代码已在中国物品编码中心注册，但编码信息未按规定通报");
						prodi_firmStatus.setTextColor(this.getResources()
								.getColor(R.color.red));
					} else {
						prodi_no_sixnine.setVisibility(View.GONE);
					}
				} else {
					if (productInfoEntry.isSixNine() == true) {
						prodi_no_sixnine.setVisibility(View.VISIBLE);
						// FirmLogoutDate is split at its first and last slash, and the day is the
						// two characters after the last slash. With slashes at indexes 4 and 6,
						// the year is characters 0 to 3, the month is character 5 and the day is
						// characters 7 and 8. Fewer than two characters after the last slash
						// throws.
						String firmLogoutDate = map.get("FirmLogoutDate");
						int firstIndex = firmLogoutDate.indexOf("/");
						int lastIndex = firmLogoutDate.lastIndexOf("/");
						String year = firmLogoutDate.substring(0, firstIndex);
						String month = firmLogoutDate.substring(
								firstIndex + 1, lastIndex).trim();
						String day = firmLogoutDate.substring(lastIndex + 1,
								lastIndex + 3).trim();
						String msg = "该厂商识别代码已于" + year + "年" + month + "月"
								+ day + "日注销，请关注产品生产日期";
						prodi_firmStatus.setText(msg);
						prodi_firmStatus.setTextColor(this.getResources()
								.getColor(R.color.red));
					} else {
						prodi_no_sixnine.setVisibility(View.GONE);
					}
				}
			} else {

				if (productInfoEntry.isSixNine() == true) {
					prodi_no_sixnine.setVisibility(View.VISIBLE);
					prodi_firmStatus.setText("该商品条码未经中国物品编码中心核准注册，属违法使用");
					prodi_firmStatus.setTextColor(this.getResources().getColor(
							R.color.red));
				} else {
					prodi_no_sixnine.setVisibility(View.GONE);
				}
			}

		}

	}
}
