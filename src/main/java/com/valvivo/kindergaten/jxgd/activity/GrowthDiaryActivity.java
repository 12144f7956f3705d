/*
 * Placeholder screen whose only content is one TextView with a fixed 18sp title.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.BaseActivity;

/**
 * 成长档案（首页菜单的跳转目标）
 */
public class GrowthDiaryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setTextSize(18);
		title.setText("成长档案");
		setContentView(title);
	}
}
