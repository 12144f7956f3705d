/*
 * Shows the profile screen as a single text view, size 18, holding the profile label; it is built
 * in code with no layout file.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.BaseActivity;

/**
 * 我的资料（首页、锁屏的跳转目标）
 */
public class MeInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setTextSize(18);
		title.setText("我的资料");
		setContentView(title);
	}
}
