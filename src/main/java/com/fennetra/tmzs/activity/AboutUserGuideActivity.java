/*
 * Inflates the user-guide layout, lets the base class run its initUtil setup once the layout is
 * set, and wires the single back button so that it only finishes this screen.
 */
package com.fennetra.tmzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fennetra.tmzs.R;

public class AboutUserGuideActivity extends PublicActivity {

	private Button aug_btn_back; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutuserguid);
		super.initUtil(AboutUserGuideActivity.this, this);
		init();
	}
	private void init(){
		aug_btn_back=(Button) findViewById(R.id.aug_btn_back_);
		aug_btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
	}
	
}
