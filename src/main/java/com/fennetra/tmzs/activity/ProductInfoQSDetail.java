/*
 * Shows a food production licence's serial number, issuing body and validity start and end dates,
 * each copied from the launching intent's extras into the layout's text views. It makes no network
 * calls. The back button and the back key both unregister the screen from SysApplication and then
 * finish it.
 */
package com.fennetra.tmzs.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.util.SysApplication;

public class ProductInfoQSDetail extends PublicActivity {
  private Button piqsd_btn_back;//返回按钮
  
  private TextView piqsd_QSCertificateSerialNumber;//企业食品生产许可证号
  private TextView piqsd_QSCertificateSerialNumber_text;//企业食品生产许可证号
  private TextView piqsd_QSCertificationOrganization;//发证机关
  private TextView piqsd_QSStartDate;//证书有效期起始时间
  private TextView piqsd_QSEndDate;//证书有效期截止时间
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.initUtil(this, this);
    this.setContentView(R.layout.productinfo_qs_detail);
    init();
  }
  
  /**
   * 初始化
   */
  private void init(){
    // Extras are read with no null check, so this screen must be started with an extras bundle.
    Bundle bundle = this.getIntent().getExtras();
    
    piqsd_QSCertificateSerialNumber= (TextView)findViewById(R.id.piqsd_QSCertificateSerialNumber_);
    piqsd_QSCertificateSerialNumber_text= (TextView)findViewById(R.id.piqsd_QSCertificateSerialNumber_text_);
    piqsd_QSCertificationOrganization= (TextView)findViewById(R.id.piqsd_QSCertificationOrganization_);
    piqsd_QSStartDate= (TextView)findViewById(R.id.piqsd_QSStartDate_);
    piqsd_QSEndDate= (TextView)findViewById(R.id.piqsd_QSEndDate_);
    
    // The same serial number extra fills two separate views of the layout.
    piqsd_QSCertificateSerialNumber_text.setText(bundle.getString("QSCertificateSerialNumber"));
    
    piqsd_QSCertificateSerialNumber.setText(bundle.getString("QSCertificateSerialNumber"));
    piqsd_QSCertificationOrganization.setText(bundle.getString("QSCertificationOrganization"));
    piqsd_QSStartDate.setText(bundle.getString("QSStartDate"));
    piqsd_QSEndDate.setText(bundle.getString("QSEndDate"));
    
    piqsd_btn_back=(Button)findViewById(R.id.piqsd_btn_back_);
    //返回按钮事件
    piqsd_btn_back.setOnClickListener(new View.OnClickListener(){
      public void onClick(View v){
        SysApplication.getSysAppInstance().removeActivity();
        finish();
      }
    });
  }
  
  //onKeyDown事件
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning true swallows the press; the screen closes on key release instead.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  //onKeyUp事件
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Matches the back button's handler so both exits leave SysApplication in the same state.
    if (keyCode == KeyEvent.KEYCODE_BACK ) {
      SysApplication.getSysAppInstance().removeActivity();
      finish();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }
}
