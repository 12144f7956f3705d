/*
 * Placeholder screen showing a fixed label followed by the publicid extra, or 0 when the caller
 * passed none.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.BaseActivity;

/**
 * 公众号资料卡（通讯录里未订阅的公众号的跳转目标）
 */
public class ContactsPuacDatacardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setTextSize(18);
		title.setText("公众号资料 " + getIntent().getIntExtra("publicid", 0));
		setContentView(title);
	}
}
