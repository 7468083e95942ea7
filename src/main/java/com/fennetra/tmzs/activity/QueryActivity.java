/*
 * Shows a query form, inside a tab group, that checks a product barcode or trace code and opens
 * ProductInfoActivity as a child of the parent TabGroupActivity. The user taps one of two header
 * panels to pick a mode; the panel listeners write the shared flag field and the query button
 * reads it to pick the validation rules and the bundle contents. The bundle always carries
 * productCode, batch and scan, where scan is "query" for typed input and "scan" for the scan
 * redirect. That redirect runs in both onCreate and onResume whenever the user info manager
 * reports scan mode. The back key asks before exiting the whole application, and onCreateDialog
 * builds the spinner dialogs tracked in the dialog field.
 */
package com.fennetra.tmzs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.QueryEntry;
import com.fennetra.tmzs.activity.util.TabGroupActivity;
import com.fennetra.tmzs.constant.Constant;
import com.fennetra.tmzs.util.SharePreferenceUtil;
import com.fennetra.tmzs.util.SysApplication;
import com.fennetra.tmzs.util.UserInfoManager;

/**
 * 查询界面：输入商品条码或追溯码后跳转到商品信息界面
 * @see ProductInfoActivity
 */
public class QueryActivity extends Activity {
	
	/**
	 * Created in init with a fixed barcode and type true, before any view is looked up.
	 */
	public QueryEntry queryEntry;
	
	private LinearLayout query_barcode_bg;
	private LinearLayout query_productCode_bg;
	private LinearLayout query_bantch_ll;
	private EditText query_barcode;
	private EditText query_batch;
	private Button query_query;
	/**
	 * Starts as "b" so the query button validates product barcodes until a panel is tapped.
	 */
	private String flag = "b"; // b：商品条码；t：追溯码；m：带单品号的商品条码
	private TextView query_title;
	private TextView query_type;
	private TextView tv_code;
	private Button query_btn_back;
	public ProgressDialog dialog;
	public SharePreferenceUtil spUtil;
	public UserInfoManager userInfoManager;
	boolean status = true;

	private LinearLayout query_menrchant_ll;

	/**
	 * Set by init from getParent(), so this screen must be hosted in a TabGroupActivity; every
	 * navigation goes through it.
	 */
	private TabGroupActivity parentSecondActivity = null; // 二级
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first because both init and the scan check below read userInfoManager.
		initUtil(this, this);
		// Must come before init, whose findViewById calls need the inflated layout.
		setContentView(R.layout.query);
		System.out.println("userInfo-iscan"+userInfoManager.isScan());
		init();
		System.out.println("isScan===="+userInfoManager.isScan());
		// In scan mode the form is skipped: product info opens with empty code and batch, and scan
		// set to "scan" rather than "query".
		if (userInfoManager.isScan()) {
			Intent intent = new Intent(QueryActivity.this, ProductInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("productCode", "");
			bundle.putString("batch", "");
			bundle.putString("scan", "scan");
			intent.putExtras(bundle);
			parentSecondActivity.startChildActivity("ProductInfoActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}

	/**
	 * 获取用户信息管理器，并把当前activity登记到应用中
	 * @param ctx
	 * @param activity
	 */
	protected void initUtil(Context ctx, Activity activity){
		userInfoManager = UserInfoManager.getUIMInstance();
		// Registers the screen with the application-wide instance whose exit() the back-key dialog
		// calls.
		SysApplication.getSysAppInstance().addActivity(activity);
	}
	
	private void init() {
		// The parent is stored in the manager both through the setter and by direct field
		// assignment.
		parentSecondActivity = (TabGroupActivity) QueryActivity.this.getParent();
		userInfoManager.setGotoSecondTab(parentSecondActivity);
		userInfoManager.gotoSecondTab = parentSecondActivity;
		queryEntry = new QueryEntry();
		queryEntry.setBarcode("01069012340061001020130801");
		queryEntry.setType(true);
		query_barcode_bg = (LinearLayout) QueryActivity.this.findViewById(R.id.query_barcode_bg_);
		query_productCode_bg = (LinearLayout) QueryActivity.this.findViewById(R.id.query_productCode_bg_);
		query_bantch_ll = (LinearLayout) QueryActivity.this.findViewById(R.id.query_bantch_ll_);
		query_barcode = (EditText) QueryActivity.this.findViewById(R.id.query_barcode_);
		query_batch = (EditText) QueryActivity.this.findViewById(R.id.query_batch_);
		query_title = (TextView) QueryActivity.this.findViewById(R.id.query_title_);
		query_type = (TextView) QueryActivity.this.findViewById(R.id.query_type_);
		tv_code = (TextView) QueryActivity.this.findViewById(R.id.tv_code);
		// Puts the caret at the end of whatever the batch field holds.
		query_batch.setSelection(query_batch.getText().toString().length());
		
		// Product barcode panel: mode "b", both fields cleared, this panel highlighted, the other
		// grayed, labels reset and the batch row hidden.
		query_productCode_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flag = "b";
				query_barcode.setText("");
				query_batch.setText("");
				query_productCode_bg.setBackgroundResource(R.drawable.panel_title);
				query_barcode_bg.setBackgroundResource(R.drawable.panel_title_gray);
				query_type.setText("商品条码");
				tv_code.setText("批次号");
				query_bantch_ll.setVisibility(android.view.View.GONE);

				// 光标移到输入框末尾
				CharSequence text = query_barcode.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});

		// Trace code panel: mode "t"; unlike the other panel it leaves the tv_code label
		// unchanged.
		query_barcode_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flag = "t";
				query_barcode.setText("");
				query_batch.setText("");
				query_barcode_bg.setBackgroundResource(R.drawable.panel_title);
				query_productCode_bg.setBackgroundResource(R.drawable.panel_title_gray);
				query_type.setText("追 溯 码");
				query_bantch_ll.setVisibility(android.view.View.GONE);
				CharSequence text = query_barcode.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		});
		
		query_btn_back = (Button) QueryActivity.this.findViewById(R.id.query_btn_back_);
		query_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				QueryActivity.this.finish();
			}
		});
		
		query_query = (Button) QueryActivity.this.findViewById(R.id.query_query_);
		query_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so input of only spaces counts as empty and is rejected.
				String barcode = query_barcode.getText().toString().trim();
				if (barcode.equals("") || barcode == "") {
					if(flag.equals("t")) {
						Toast.makeText(QueryActivity.this, "追溯码不能为空~", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(QueryActivity.this, "商品条码不能为空~", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				String batch = query_batch.getText().toString().trim();
				// 隐藏软件盘
				InputMethodManager imm = (InputMethodManager) QueryActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden only once the empty check passes, even if a mode check
				// below then rejects the input.
				imm.hideSoftInputFromWindow(query_query.getWindowToken(), 0);

				Intent intent = new Intent(QueryActivity.this, ProductInfoActivity.class);
				Bundle bundle = new Bundle();
				System.out.println("flag: "+flag);
				if (flag.equals("t")) {
					// Needs more than 17 characters and a leading "01": an 18-character code
					// starting "01" passes, a 17-character one does not. The batch is sent empty.
					if (barcode.length() <= 17 || (!barcode.startsWith("01"))) {
						Toast.makeText(QueryActivity.this, "追溯码不存在", Toast.LENGTH_SHORT).show();
						return;
					}
					bundle.putString("productCode", barcode);
					bundle.putString("batch", "");
				} else if (flag.equals("b")) {
					// Only the length is checked, not the prefix. The batch is appended, so with
					// batch "" the productCode equals the barcode; with batch "A1" it becomes
					// barcode + "A1".
					if (barcode.length() != 13) {
						Toast.makeText(QueryActivity.this, "输入以69开头的13位商品条码...", Toast.LENGTH_SHORT).show();
						return;
					}
					bundle.putString("productCode", barcode + batch);
					bundle.putString("batch", batch);
				} else if (flag.equals("m")) {
					if (barcode.length() != 13) {
						Toast.makeText(QueryActivity.this, "输入以69开头的13位商品条码...", Toast.LENGTH_SHORT).show();
						return;
					} else if ("".equals(batch)) {
						Toast.makeText(QueryActivity.this, "单品号不能为空...", Toast.LENGTH_SHORT).show();
						return;
					}
					bundle.putString("productCode", barcode + "01" + batch);
					bundle.putString("batch", batch);
				}
				// Marks typed input, as distinct from the "scan" requests sent by onCreate and
				// onResume.
				bundle.putString("scan", "query");
				intent.putExtras(bundle);

			    // Started through the tab group under the id "ProductInfoActivity", with
			    // FLAG_ACTIVITY_CLEAR_TOP added, so it opens inside this tab.
			    parentSecondActivity.startChildActivity("ProductInfoActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
	}

	
	@Override
	protected void onResume() {
		System.out.println("isScan===="+userInfoManager.isScan());
		// Repeats the scan redirect, so coming back to this screen while scan mode is still set
		// moves on to product info again.
		if (userInfoManager.isScan()) {
			Intent intent = new Intent(QueryActivity.this, ProductInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("productCode", "");
			bundle.putString("batch", "");
			bundle.putString("scan", "scan");
			intent.putExtras(bundle);
			parentSecondActivity.startChildActivity("ProductInfoActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		super.onResume();
	}

	/**
	 * 点击返回按钮弹出退出程序的确认框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog is built on the parent activity rather than this embedded screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle(R.string.alert_info)
					.setMessage(R.string.exit).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						// Does nothing more; the button press itself closes the dialog.
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Ends the whole application, not just this screen.
							SysApplication.getSysAppInstance().exit();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			// Consumed here, so the base class does not also finish the screen under the dialog.
			return true;
		}
		// Keys other than back keep the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// LOADINGDIALOG, SUBMITDIALOG and UPDATEDIALOG give spinners for loading, submitting and
		// checking. LOADINGDIALOGGROUP is built on the parent's context. Any other id returns whatever dialog field was last set, which may
		// be null.
		switch (id) {
		case Constant.LOADINGDIALOG:
			// Each case replaces the dialog field, so it always holds the most recently created
			// dialog, whatever its id.
			dialog = new ProgressDialog(QueryActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在加载，请稍后...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling, for example with the back key, goes through dismissDialog so the
					// activity's record for this id stays consistent.
					QueryActivity.this.dismissDialog(Constant.LOADINGDIALOG);
				}
			});
			break;

		case Constant.SUBMITDIALOG:
			dialog = new ProgressDialog(QueryActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在提交，请稍后...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					QueryActivity.this.dismissDialog(Constant.SUBMITDIALOG);
				}
			});
			break;

		case Constant.UPDATEDIALOG:
			dialog = new ProgressDialog(QueryActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在检查，请稍后...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					QueryActivity.this.dismissDialog(Constant.UPDATEDIALOG);
				}
			});
			break;

		case Constant.LOADINGDIALOGGROUP:
			dialog = new ProgressDialog(getParent());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在加载，请稍后...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					QueryActivity.this.dismissDialog(Constant.LOADINGDIALOGGROUP);
				}
			});
			break;
		}

		return dialog;
	}

	/**
	 * Tests the most recently created dialog, not the one for id, and needs onCreateDialog to have
	 * run at least once so the field is set.
	 */
	public void dialogIsShowing(int id) {
		if (dialog.isShowing()) {
			QueryActivity.this.dismissDialog(id);
		}
	}

}
