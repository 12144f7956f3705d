/*
 * Placeholder chat screen whose whole content is one 18sp TextView reading 与, then the nick extra,
 * then 聊天.
 */
package com.valvivo.kindergaten.jxgd.easechat.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.BaseActivity;

/**
 * 与好友聊天（首页、锁屏的跳转目标）：标题为对方的称呼 nick
 */
public class ChatActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setTextSize(18);
		title.setText("与" + getIntent().getStringExtra("nick") + "聊天");
		setContentView(title);
	}
}
