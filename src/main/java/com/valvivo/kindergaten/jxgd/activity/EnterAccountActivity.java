/*
 * Starts password recovery from an entered account name. onCreate injects the views, reads an
 * optional prefilled account from the launching intent and calls initView, which sets up the
 * header, input box and an optional help link built from the stored FAQ address. Pressing next
 * asks AppServer for the account's details and, on success, copies them into the shared
 * AccountInfo and the local database. If that info carries a bound phone number,
 * CheckMobilePhoneActivity is opened to verify it; otherwise a dialog points to the help page or
 * to Invite_add_Activity.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.AccountCallBack;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.util.AppUtils;
import com.valvivo.kindergaten.jxgd.util.SharedPreferencesHelper;

public class EnterAccountActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * FAQ address read from preferences in initView; empty means no help link, and it also picks
	 * the dialog's button label.
	 */
	String help_url = "";
	@ViewInject(R.id.left_btn)
	ImageView left_btn;
	@ViewInject(R.id.header_title)
	TextView title_tv;
	@ViewInject(R.id.edittv)
	EditText et;
	@ViewInject(R.id.btn_next_step)
	Button btn_next_step;
	@ViewInject(R.id.tv_tips)
	TextView tv_tips;

	@ViewInject(R.id.tv_forgetaccount_help)
	TextView tv_help;
	/**
	 * Prefilled account from the "edittext" extra; it stays null when the intent has no extras.
	 */
	String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);
		ViewUtils.inject(this);
		if (getIntent().getExtras() != null) {
			text = getIntent().getExtras().getString("edittext");
		}
		initView();
	}

	public void initView() {

		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		tv_tips.setVisibility(View.VISIBLE);
		btn_next_step.setVisibility(View.VISIBLE);
		btn_next_step.setOnClickListener(this);
		title_tv.setText("输入账号");
		et.setInputType(InputType.TYPE_CLASS_TEXT);
		et.setText(text);
		Editable etable = et.getText();
	    // Moves the cursor to the end of the prefilled text so typing appends to it.
	    Selection.setSelection(etable,etable.toString().length());
		// 获取FAQ
		help_url = SharedPreferencesHelper.getInstance(AppContext.getInstance())
				.getString("faqurl", "");
		if (help_url != null && !help_url.equals("")) {
			tv_help.setVisibility(View.VISIBLE);
			tv_help.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The placeholders are written back into the field, so only the first click
					// finds them; later clicks and the dialog's label check see the already
					// substituted address.
					help_url = help_url.replace("{hxuid}", "-1");
					help_url = help_url.replace("{appver}",
							AppUtils.getVersionName(AppContext.getInstance()));
					help_url = help_url.replace("[client]", "1");
					help_url = help_url.replace("{uid}", "-1");
					help_url = help_url.replace("{kid}", "-1");
					help_url = help_url.replace("[cid]", "-1");
					help_url = help_url.replace("{role}", "-1");
					Intent intent = new Intent(EnterAccountActivity.this,
							CommonBrowser.class);
					intent.putExtra("url",
							AppUtils.replaceUnifiedUrl(AppUtils
									.replaceUnifiedUrl(help_url)));
					intent.putExtra("name", "帮助");
					startActivity(intent);
				}
			});
		} else {
			tv_help.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_next_step:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
			}

			// toString never returns null, so only the empty check below can fail, for example
			// when the input is only spaces.
			final String accout = et.getText().toString().trim();
			if (accout == null || accout.equals("")) {
				showToast("请输入登陆账号");
				return;
			}
			// 获取账号绑定的手机号
			showLoadingDialog("请稍后");
			// The reply arrives in the listener, which closes the loading dialog before handling
			// any result code.
			AppServer.getInstance().getUserInfoByAccount(accout,
					new OnAppRequestListener() {
						@Override
						public void onAppRequest(int code, String msg, Object obj) {
							cancelLoadingDialog();
							if (code == 0) {
								AccountCallBack accountCallBack = (AccountCallBack) obj;
								// AppServer's shared AccountInfo is updated in place, so other
								// screens that read it see the looked-up ids afterwards.
								AccountInfo accountInfo = AppServer.getInstance()
										.getAccountInfo();
								// With a null payload nothing is updated or saved, and the phone
								// check below uses whatever the shared AccountInfo already held.
								if (accountCallBack != null) {
									accountInfo.setAccount(accout);
									accountInfo.setUid(accountCallBack.getUid());
									accountInfo.setKid(accountCallBack.getKid());
									accountInfo.setCid(accountCallBack.getCid());
									accountInfo.setRole(accountCallBack.getRole());
									accountInfo.setBindingphone(accountCallBack.getBindingphone());
									AppServer.getInstance().setmAccountInfo(
											accountInfo);
									DbHelper.updateAccountInfo(accountInfo);
								}
								if (accountInfo != null
										&& accountInfo.getBindingphone() != null
										&& !accountInfo.getBindingphone().equals("")) {
									Intent intent = new Intent(
											EnterAccountActivity.this,
											CheckMobilePhoneActivity.class);
									intent.putExtra("intent_from",
											"intent_from_forgetpassword");
									intent.putExtra("phone",
											accountInfo.getBindingphone());
									startActivity(intent);
								} else {
									// The positive label reads "立即前往" when a FAQ address is stored
									// and "联系客服" otherwise, matching the branch its handler takes.
									showDialog(
											"温馨提示",
											"当前账号暂未绑定手机号,无法进行验证,您可前往快捷帮助中心重置密码",
											(help_url != null && !help_url
													.equals("")) ? "立即前往"
													: "联系客服",
											"返回取消", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Rereads the preference into a local that hides the
													// field, so this path gets the raw address without
													// the placeholder substitution done by the help
													// link.
													String help_url = SharedPreferencesHelper
															.getInstance(
																	AppContext
																			.getInstance())
															.getString("faqurl", "");
													if (help_url != null
															&& !help_url
																	.equals("")) {
														Intent intent = new Intent(
																EnterAccountActivity.this,
																CommonBrowser.class);
														intent.putExtra(
																"url",
																AppUtils.replaceUnifiedUrl(help_url));
														intent.putExtra("name",
																"帮助");
														startActivity(intent);
													} else {
														// With no FAQ address stored, opens
														// Invite_add_Activity and passes "reset_password" to
														// it under "bundle_invite".
														Intent mate_intent = new Intent(
																EnterAccountActivity.this,
																Invite_add_Activity.class);
														mate_intent
																.putExtra(
																		"bundle_invite",
																		"reset_password");
														startActivity(mate_intent);
													}
													dialog.dismiss();

												}
											}, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
								}

							} else {
								// Any non-zero code shows the server's message and leaves the user
								// on this screen.
								showToast(msg);
							}
						}
					});
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so analytics can time the visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from AppManager's list once it is destroyed.
		AppManager.getAppManager().finishActivity(this);
	}
}
