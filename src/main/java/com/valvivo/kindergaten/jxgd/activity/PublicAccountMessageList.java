/*
 * Shows one text view titled with the intent_title extra when present. Otherwise the title is a
 * label plus the fromId value from the shared Session. Nothing else is loaded.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.util.Session;

/**
 * 公众号的消息列表（首页、通讯录、锁屏的跳转目标）：标题为 intent_title，否则为公众号 fromId（调用方放进 Session 的）
 */
public class PublicAccountMessageList extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setTextSize(18);
		// Session is read only when intent_title is absent, so a caller that passes a title does
		// not need to set fromId.
		title.setText(getIntent().getStringExtra("intent_title") != null ? getIntent().getStringExtra("intent_title") : "公众号消息 " + Session.getSession().get("fromId"));
		setContentView(title);
	}
}
