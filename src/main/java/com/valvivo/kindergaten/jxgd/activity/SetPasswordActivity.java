/*
 * Hosts a ByPhoneChangeFragment as the whole content view. Registration arguments are passed only
 * when a phone extra is present; without it the fragment gets an empty bundle. On destroy the
 * activity calls AppManager's finishActivity with itself.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.os.Bundle;

import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;

/**
 * 注册：承载 ByPhoneChangeFragment。带 phone 时为设置密码一步（type、phonenumber、code、role），否则为输入手机号一步
 */
public class SetPasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = new Bundle();
		String phone = getIntent().getStringExtra("phone");
		if (phone != null) {
			args.putString("type", "regedit");
			args.putString("phonenumber", phone);
			args.putString("code", getIntent().getStringExtra("code"));
			// role falls back to 0 when the extra is missing; code is passed as given, even null.
			args.putInt("role", getIntent().getIntExtra("role", 0));
		}
		ByPhoneChangeFragment fragment = new ByPhoneChangeFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
