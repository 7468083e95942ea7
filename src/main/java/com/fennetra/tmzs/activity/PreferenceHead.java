/*
 * A preference row drawn from the preferencehead layout whose back button forwards clicks to a
 * listener set by the caller.
 */
package com.fennetra.tmzs.activity;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;

import com.fennetra.tmzs.R;

public class PreferenceHead extends Preference {

	/**
	 * Null until setOnBackListener is called; clicks before then are ignored.
	 */
	private View.OnClickListener phBackListener;

	public PreferenceHead(Context context) {
		super(context);
		setLayoutResource(R.layout.preferencehead);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		Button ph_back=(Button) view.findViewById(R.id.ph_back_);
		// The listener is looked up at click time, so it may be set before or after the view is
		// bound.
		ph_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(phBackListener != null){
					phBackListener.onClick(v);
				}
			}
		});
	
	}

	public void setOnBackListener(View.OnClickListener OnClickListener) {
		this.phBackListener = OnClickListener;
	}
	
	
}
