/*
 * Shows the guide screen as a single text view, size 18, with the guide label; it is built in code
 * without a layout.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.BaseActivity;

/**
 * 引导页（首页的跳转目标）
 */
public class WizardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setTextSize(18);
		title.setText("引导");
		setContentView(title);
	}
}
