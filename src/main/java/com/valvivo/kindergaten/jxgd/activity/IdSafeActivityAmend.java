package com.valvivo.kindergaten.jxgd.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.util.StringUtils;

/**
 * 账号安全：验证手机（phone、phonecode）后重置密码的页面
 */
public class IdSafeActivityAmend extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setPadding(32, 32, 32, 32);
		tv.setText("重置密码\n已验证手机：" + StringUtils.getHidePhoneNumber(getIntent().getStringExtra("phone")));
		setContentView(tv);
	}
}
