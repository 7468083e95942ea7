/*
 * Shows the installed app's version name on a support screen, with a back button that finishes the
 * activity.
 */
package com.fennetra.tmzs.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennetra.tmzs.R;

/*
 *    技术支持
 */


public class AboutSupportActivity extends PublicActivity{
	
	private Button as_btn_back;
	private TextView as_version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initUtil(this, this);
		setContentView(R.layout.aboutsupport);
		init();
	}
	private void init(){
		
		as_btn_back = (Button)findViewById(R.id.as_btn_back_);
		as_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		as_version = (TextView) findViewById(R.id.as_version_);
		// Starts empty so the TextView shows blank text if the lookup throws
		// NameNotFoundException. The package name is a literal, so a version appears only when it
		// matches the installed package.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo("com.fennetra.tmzs",0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		as_version.setText(version);
		
	}
}
