/*
 * Hosts a barcode scanner as a child of a TabGroupActivity. onCreate builds a full-screen picker,
 * and the listener callbacks pass each scanned or typed code to ProductInfoActivity through that
 * parent. When canRunPortraitPicker is true, the picker gets an overlay back button that opens
 * TabMainActivity. Otherwise a legacy picker is used, with landscape orientation forced and no
 * extra button. Scanning stops in onPause and starts again in onResume, so recognition runs only
 * while the screen is in front.
 */
package com.fennetra.tmzs.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirasense.scanditsdk.LegacyPortraitScanditSDKBarcodePicker;
import com.mirasense.scanditsdk.ScanditSDKBarcodePicker;
import com.mirasense.scanditsdk.interfaces.ScanditSDK;
import com.mirasense.scanditsdk.interfaces.ScanditSDKListener;
import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.util.TabGroupActivity;
import com.fennetra.tmzs.util.SysApplication;
import com.fennetra.tmzs.util.UserInfoManager;

public class ScanditSDKSampleBarcodeActivity extends PublicActivity implements ScanditSDKListener {
	
	/**
	 * Screen size in pixels, read in onCreate before the picker is built.
	 */
	private int width = 0;//取屏幕像素值，宽和高
	private int height = 0;
    //Scandit SDK 的开发者密码
    private static final String sScanditSdkAppKey = "YOUR_SCANDIT_APP_KEY";
     
    private String barcode = "";
    private String symbology = "";
 
    // The main object for recognizing a displaying barcodes.
    private ScanditSDK mBarcodePicker;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The screen size is read before any layout. It later sizes the back button to full width;
    	// the 70 px button sits at the bottom of the picker's overlay, so it fills the bottom strip
    	// of the tab's content area.
    	DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
        super.onCreate(savedInstanceState);
        	// userInfoManager is inherited, not declared here; its scan flag is cleared each time
        	// this screen is created.
        	userInfoManager = UserInfoManager.getUIMInstance();
        	// 初始化工具类
			super.initUtil(this,this);
        	userInfoManager.setScan(false);
        	initializeAndStartBarcodeScanning();
    }
 
    @Override
    protected void onPause() { 
    	// 当页面失去焦点，则取消扫描
    	mBarcodePicker.stopScanning();
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
        // Start scanning again.
        mBarcodePicker.startScanning();
        super.onResume();
    }
    
    /**
     * Both window calls run before setContentView, as Android requires for requestWindowFeature.
     * The picker is then attached in whichever branch fits the device and is set up through the
     * shared ScanditSDK interface.
     */
    public void initializeAndStartBarcodeScanning() {
        
    	    // Switch to full screen.

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // Remove title bar
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    // Only this branch adds the overlay back button; the legacy branch relies on the back key
	    // and didCancel.
	    if (ScanditSDKBarcodePicker.canRunPortraitPicker()) {
	    	ScanditSDKBarcodePicker picker = new ScanditSDKBarcodePicker(this,
	                R.raw.class, sScanditSdkAppKey, 0);
	    	RelativeLayout overlay = picker.getOverlayView();
	    	
	    	// 在界面底部右侧增加返回按钮
	    	RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
	    			RelativeLayout.LayoutParams.WRAP_CONTENT, 
	    			RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	
	    	LinearLayout lLayout = new LinearLayout(this);
	    	lLayout.setOrientation(LinearLayout.VERTICAL);
		    Button prodi_btn_back = new Button(this);
	   	    prodi_btn_back.setText("返回");
	   	    prodi_btn_back.setWidth(width);
	   	    prodi_btn_back.setHeight(70);
	   	    prodi_btn_back.setBackgroundColor(Color.WHITE);
		    prodi_btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the hardware back key, this button also opens TabMainActivity before
					// finishing.
					SysApplication.getSysAppInstance().removeActivity();
		   			Intent intent = new Intent(ScanditSDKSampleBarcodeActivity.this, TabMainActivity.class);
		   			startActivity(intent);
		   			finish();
				}
		    });
		    lLayout.addView(prodi_btn_back);
	    	overlay.addView(lLayout, rParams);

	    	setContentView(picker);
	    	mBarcodePicker = picker;
	    } else {
	    	// Landscape is forced before the legacy picker is created.
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
	    	LegacyPortraitScanditSDKBarcodePicker picker = new LegacyPortraitScanditSDKBarcodePicker(this, 
	    			R.raw.class, sScanditSdkAppKey);

	    	setContentView(picker);
	    	mBarcodePicker = picker;
	    }

	    /* Add a listener to the overlay view of the scanner */
	    mBarcodePicker.getOverlayView().addListener(this);
	    mBarcodePicker.getOverlayView().showSearchBar(true);//是否显示手动搜索扫码栏
	    mBarcodePicker.setQrEnabled(true);//增加二维码扫描

        mBarcodePicker.setDataMatrixEnabled(true);//增加DM扫描
    }
    
    ////////////////////// Implement ScanditSDKListener ////////////////////
    @Override
    public void didScanBarcode(String barcode, String symbology) {
    	Intent intent = new Intent(this, ProductInfoActivity.class);
	   	Bundle bundle = new Bundle();
	   	bundle.putString("productCode", barcode);
	   	bundle.putString("batch", "");
	   	bundle.putString("scan","scan");//判断是从扫码过来的
	   	bundle.putString("codeFormat", "");
	   	intent.putExtras(bundle);
	   	// This requires the activity to run as a child of a TabGroupActivity. The product screen
	   	// is started through that parent under the id ProductInfoActivity, not as a separate
	   	// activity.
	   	TabGroupActivity parentSecondActivity = (TabGroupActivity)this.getParent();
	   	UserInfoManager userInfoManager = UserInfoManager.getUIMInstance();
	   	userInfoManager.setGotoSecondTab(parentSecondActivity);
	   	userInfoManager.gotoSecondTab = parentSecondActivity;
	   	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   	parentSecondActivity.startChildActivity("ProductInfoActivity",intent);
    }
 
    /** Called when the user enters a code in the search bar.
        @param entry The entered string to search for.
    */
    @Override
    public void didManualSearch(String entry) {
    	// A typed code takes the same path as didScanBarcode, with the entry in place of the
    	// scanned barcode.
    	Intent intent = new Intent(this, ProductInfoActivity.class);
	   	Bundle bundle = new Bundle();
	   	bundle.putString("productCode", entry);
	   	bundle.putString("batch", "");
	   	bundle.putString("scan","scan");//判断是从扫码过来的
	   	bundle.putString("codeFormat", "");
	   	intent.putExtras(bundle);
	   	TabGroupActivity parentSecondActivity = (TabGroupActivity)this.getParent();
	   	UserInfoManager userInfoManager = UserInfoManager.getUIMInstance();
	   	userInfoManager.setGotoSecondTab(parentSecondActivity);
	   	userInfoManager.gotoSecondTab = parentSecondActivity;
	   	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   	parentSecondActivity.startChildActivity("ProductInfoActivity",intent);
    }
 
    /*
     * Called when the scanner is cancelled by the user.
    */
    @Override
    public void didCancel() {
        // Scanning stops before finishing; unlike the back button and key, this path does not call
        // removeActivity.
        mBarcodePicker.stopScanning();
        finish();
    }
	
	/**
	 * back实体键，销毁当前界面
	 */
	@Override
	public void onBackPressed() {
		// The back key removes and finishes the screen without opening TabMainActivity, unlike the
		// overlay button.
		SysApplication.getSysAppInstance().removeActivity();
		finish();
	}
}
