/*
 * Password reset screen. xUtils injects the header and the password field. The confirm button
 * checks the new password locally, then sends it with the phone and phonecode extras to
 * AppServer.resetPassword while a loading dialog shows. On success it toasts and closes; on
 * failure it shows the server's message. It removes itself from the AppManager stack when
 * destroyed.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;

/**
 * 账号安全：验证手机（phone、phonecode）后重置密码的页面
 */
public class IdSafeActivityAmend extends BaseActivity {
	@ViewInject(R.id.header_title)
	TextView tv_head;
	@ViewInject(R.id.et_new_password)
	EditText et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idsafe_amend);
		// Has to follow setContentView, because injection looks up the annotated views in the
		// layout just set.
		ViewUtils.inject(this);
		tv_head.setText("重置密码");
	}

	@OnClick({ R.id.left_btn, R.id.btn_confirm })
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
			return;
		}
		String password = et_password.getText().toString();
		// Empty passwords and passwords under six characters are rejected before any request. The
		// toast sits 6/19 of the screen height from the top.
		if (password.length() == 0) {
			showPercentToast("密码不能为空", 6, 19);
			return;
		} else if (password.length() < 6) {
			showPercentToast("密码长度过短，请您重新设置", 6, 19);
			return;
		}
		showLoadingDialog("正在提交...");
		AppServer.getInstance().resetPassword(getIntent().getStringExtra("phone"),
				getIntent().getStringExtra("phonecode"), password, new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String message, Object obj) {
						// The loading dialog is dismissed first on every reply, success or
						// failure.
						cancelLoadingDialog();
						if (code == 0) {
							showToast("密码重置成功，请用新密码登录");
							finish();
						} else {
							// Non-zero code: the server message is shown and the screen stays open
							// for another try.
							showToast(message);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
