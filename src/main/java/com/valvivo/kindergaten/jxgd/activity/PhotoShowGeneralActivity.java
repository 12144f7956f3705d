/*
 * Shows a single text view with a photo label followed by the api extra. A missing extra appears
 * as the text null, because it is joined by string concatenation.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.BaseActivity;

/**
 * 按接口地址 api 显示照片（系统消息的跳转目标）
 */
public class PhotoShowGeneralActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setTextSize(18);
		title.setText("照片 " + getIntent().getStringExtra("api"));
		setContentView(title);
	}
}
