package com.valvivo.kindergaten.jxgd;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.valvivo.kindergaten.jxgd.activity.SetPasswordActivity;
import com.valvivo.kindergaten.jxgd.fragment.HomeFragement;

/**
 * 主界面：底部两个页签，首页与广场。没有保存的账号时转到注册（输入手机号）
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (AppContext.getInstance().getAccountInfo() == null) {
			startActivity(new Intent(this, SetPasswordActivity.class));
			finish();
			return;
		}
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.main_container, new HomeFragement(), HomeFragement.TAG).commit();
		}
		((RadioGroup) findViewById(R.id.main_tabs)).check(R.id.main_tab_home);
	}
}
