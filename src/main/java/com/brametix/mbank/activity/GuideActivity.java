/*
 * Shows the guide layout; its start button opens MainActivity and then finishes this screen.
 */
package com.brametix.mbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brametix.mbank.R;

/**
 * 引导页
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.btn_guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// Finishing here removes the guide from the back stack, so Back from MainActivity
				// does not return to it.
				finish();
			}
		});
	}
}
