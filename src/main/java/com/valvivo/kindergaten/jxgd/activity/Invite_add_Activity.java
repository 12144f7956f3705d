/*
 * Placeholder customer-service screen showing one fixed text label with 32-pixel padding on every
 * side.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.BaseActivity;

/**
 * 联系客服（bundle_invite 为来由，如 reset_password）
 */
public class Invite_add_Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setPadding(32, 32, 32, 32);
		tv.setText("联系客服");
		setContentView(tv);
	}
}
