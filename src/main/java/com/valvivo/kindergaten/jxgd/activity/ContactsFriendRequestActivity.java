/*
 * Placeholder screen whose only content is one TextView with a fixed 18sp title.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.BaseActivity;

/**
 * 好友请求（首页的跳转目标）
 */
public class ContactsFriendRequestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setTextSize(18);
		title.setText("好友请求");
		setContentView(title);
	}
}
