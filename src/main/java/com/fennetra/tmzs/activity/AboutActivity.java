/*
 * Builds the about screen, where each row starts its own activity when tapped and the back button
 * finishes this one. setContentView must run before the open calls, because they look up the rows
 * with findViewById.
 */
package com.fennetra.tmzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennetra.tmzs.R;

/**
 * 关于我们：意见反馈、使用指南、各项介绍和技术支持的入口
 */
public class AboutActivity extends PublicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initUtil(this, this);
		setContentView(R.layout.about);
		open(R.id.about_feedback_, AboutFeedbackActivity.class);
		open(R.id.about_userGuide_, AboutUserGuideActivity.class);
		open(R.id.about_introduce_, AboutIntroduceActivity.class);
		open(R.id.about_tmzs_introduce_, AboutTMZSintroduceActivity.class);
		open(R.id.about_ancc_introduce_, AboutANCCintroduceActivity.class);
		open(R.id.about_support_, AboutSupportActivity.class);
		findViewById(R.id.about_btn_back_).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
	}

	/**
	 * Binds a tap on the view with this id to starting target. It only works after setContentView,
	 * since before then findViewById returns null and the call throws.
	 */
	private void open(int rowId, final Class<?> target) {
		findViewById(rowId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutActivity.this, target));
			}
		});
	}
}
