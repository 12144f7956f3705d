/*
 * Serves two modes chosen by the "type" argument and sharing one input field and one button.
 * Without a type, the field takes a phone number, which is checked locally and then by the server
 * before a password-setting screen opens. With a type, the field takes a password, and the button
 * registers an account from the phone number, code and role passed in, saves it to the local
 * database and logs in. After a successful login it opens the main screen according to role,
 * starts two services and finishes the host activity.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.MainActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.fragment.BaseFragment;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.service.ContactsService;
import com.valvivo.kindergaten.jxgd.service.HuanxinService;
import com.valvivo.kindergaten.jxgd.util.AppUtils;
import com.valvivo.kindergaten.jxgd.util.SharedPreferencesHelper;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.core.log.UtilsLog;

import java.util.Timer;
import java.util.TimerTask;

public class ByPhoneChangeFragment extends BaseFragment implements View.OnClickListener {
	private EditText phoneet;
	private Button btn_next;
	private TextView warn_tv, tv_contact_customer, tv_right;
	private AccountInfo mAccountInfo;
	/**
	 * A null type selects phone mode. Any other value selects password mode, and the value
	 * "regedit" also sets the input type to TYPE_NULL.
	 */
	private String type = null;
	/**
	 * Copied from the arguments only in password mode; stays null in phone mode.
	 */
	private String phonenumber = null;
	private String code = null;
	static int time = 0;
	/**
	 * Defaults to 0 when the argument is absent. In login it picks the main-screen state and the
	 * action code passed to the messaging service.
	 */
	private int role;
	private boolean isshow = false;

	private String TAG = ByPhoneChangeFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.byphonechange, container, false);
		btn_next = (Button) view.findViewById(R.id.btn_bindphonefragment_bind);
		btn_next.setOnClickListener(this);
		phoneet = (EditText) view.findViewById(R.id.edt_bindphonefragment_phone);
		warn_tv = (TextView) view.findViewById(R.id.text_suggest);
		tv_contact_customer = (TextView) view.findViewById(R.id.tv_contact_customer);
		tv_right = (TextView) view.findViewById(R.id.right_tv);

		// Phone mode caps input at 11 characters; password mode replaces this with 12 below.
		phoneet.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });

		// Arguments are required: the bundle is dereferenced with no null check.
		Bundle bundle = getArguments();
		// Replaced by the account the server returns on registration, before login reads its uid.
		mAccountInfo = AppServer.getInstance().getAccountInfo();

		type = bundle.getString("type");
		if (type == null) {

			tv_contact_customer.setVisibility(View.VISIBLE);
			tv_contact_customer.setOnClickListener(this);

		} else {
			phonenumber = bundle.getString("phonenumber");
			code = bundle.getString("code");
			role = bundle.getInt("role", 0);

			// the same input field is reused for entering the password
			phoneet.setHint("6~12位密码");

			warn_tv.setVisibility(View.VISIBLE);
			btn_next.setText("完成注册");

			if (type.equals("regedit")) {
				phoneet.setInputType(InputType.TYPE_NULL);

			} else {
				phoneet.setInputType(InputType.TYPE_CLASS_NUMBER);
			}

			phoneet.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
			phoneet.setFocusable(true);
			phoneet.setFocusableInTouchMode(true);
			phoneet.requestFocus();
			// Forces the soft keyboard open 500 ms after view creation, once the field has been
			// made focusable and has requested focus.
			Timer timers = new Timer();
			timers.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) phoneet.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(phoneet, InputMethodManager.SHOW_FORCED);
				}
			}, 500);

			tv_contact_customer.setVisibility(View.GONE);

		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// Holds the phone number in phone mode and the password in password mode.
		final String phonenum = phoneet.getText().toString();
		switch (v.getId()) {
		case R.id.tv_contact_customer:
			Intent mate_intent = new Intent(getActivity(), Invite_add_Activity.class);
			mate_intent.putExtra("bundle_invite", "reset_password");
			startActivity(mate_intent);
			break;
		case R.id.btn_bindphonefragment_bind:
			if (type == null) {
				// Phone checks run in order: empty, then length outside 6 to 20, then
				// StringUtils.isPhoneNumber. For example, "12345" has length 5 and gets the format
				// message.
				if (phonenum == null || phonenum.length() == 0) {
					showPercentToast("手机号码不能为空", 6, 19);
					return;
				} else if (phonenum.length() > 20 || phonenum.length() < 6) {
					showPercentToast("手机号码格式不对，请您重新设置", 6, 19);
					return;
				} else {
					if (StringUtils.isPhoneNumber(phonenum)) {
						showLoadingDialog("正在验证...");

						// A result code of 0 means the number is accepted, and the typed number is
						// passed on as the "phone" extra. The loading dialog is cancelled on both
						// outcomes.
						AppServer.getInstance().checkPhone(phonenum, new OnAppRequestListener() {
							@Override
							public void onAppRequest(int code, String message, Object obj) {
								if (code == 0) {
									cancelLoadingDialog();
									Intent i = new Intent(getActivity(), SetPasswordActivity.class);
									i.putExtra("phone", phonenum);
									startActivity(i);
								} else {
									cancelLoadingDialog();
									showPercentToast(message, 6, 19);
								}
							}
						});
					} else {
						showPercentToast("手机号码格式不对，请您重新设置", 6, 19);
					}
					break;
				}
			} else {
				// Only a minimum length of 6 is checked here, and the input filter caps length at
				// 12. For example, "abc12" (5 characters) is rejected and "abc123" passes.
				if (phonenum == null || phonenum.length() == 0) {
					showPercentToast("密码不能为空", 6, 19);
					return;
				} else if (phonenum.length() < 6) {
					showPercentToast("密码长度过短，请您重新设置", 6, 19);
					return;
				} else {
					showLoadingDialog("注册中...");

					// Hides the keyboard before the request so it does not stay over the loading
					// dialog.
					InputMethodManager inputManager = (InputMethodManager) phoneet.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(phoneet.getWindowToken(), 0);
					// Sends the phone number and code from the arguments with the typed password.
					// The callback's code parameter shadows the code field.
					AppServer.getInstance().register(phonenumber, phonenum, role, code, new OnAppRequestListener() {
						@Override
						public void onAppRequest(int code, String message, Object obj) {
							if (code == 0) {
								// Fills in the role, account, password and phone locally on the
								// server's object before saving, so the stored row carries them.
								mAccountInfo = (AccountInfo) obj;
								mAccountInfo.setRole(role);
								mAccountInfo.setAccount(phonenumber);
								mAccountInfo.setPassword(phonenum);
								mAccountInfo.setPhone(phonenumber);

								// A database failure is only printed; login still goes ahead.
								try {
									DbHelper.getDB(getActivity()).save(mAccountInfo);
								} catch (DbException e) {
									e.printStackTrace();
								}
								// Leaves the loading dialog open; login cancels it on either
								// outcome.
								login(phonenumber, phonenum);

							} else {
								cancelLoadingDialog();
								showPercentToast(message, 6, 19);
								// On failure, resets the input type for the mode, clears the field
								// and reopens the keyboard so the user can retry.
								if (type.equals("regedit")) {
									phoneet.setInputType(InputType.TYPE_NULL);

								} else {
									phoneet.setInputType(InputType.TYPE_CLASS_NUMBER);
								}
								phoneet.setText("");
								showSoftInput(phoneet);
							}
						}
					});
					break;
				}
			}
		}
	}

	public void login(final String accout, String password) {
		// The stored client id, or an empty string when none is saved, is sent with the login
		// request.
		String clientId = SharedPreferencesHelper.getInstance(getActivity()).getString("clientid", "");
		SharedPreferencesHelper.getInstance(getActivity()).getString(
				mAccountInfo.getUid() + "$", "0$" + mAccountInfo.getUid());
		AppServer.getInstance().loginNew(getActivity(), accout, password, clientId,
				new com.valvivo.kindergaten.jxgd.net.OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String message, Object obj) {
						// Reads the account from AppServer after login rather than from
						// mAccountInfo.
						final AccountInfo info = AppServer.getInstance().getAccountInfo();
						if (code == 0) {
							// Runs the intents, services and dialog change on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DbHelper.updateDBUtils(AppContext.getInstance().getAccountInfo());

									UtilsLog.i(TAG, "~~~~~~ 登陆成功，更新clintid ~~~~~~");
									AppUtils.upDateClientId(info.getRelationship());

									int action = 0;
									// Role 0 opens the main screen with "createkinder" and action
									// 71, and role 1 uses "createclass" and 73. Any other role
									// opens no main screen, and the action stays 0, but both
									// services still start.
									if (role == 0) {
										Intent a = new Intent(getActivity(), MainActivity.class);
										a.putExtra("servicecreatestate", "createkinder");
										startActivity(a);
										action = 71;
									} else if (role == 1) {
										Intent a = new Intent(getActivity(), MainActivity.class);
										a.putExtra("servicecreatestate", "createclass");
										startActivity(a);
										action = 73;
									}
									Intent it = new Intent(getActivity(), ContactsService.class);
									getActivity().startService(it);

									// The messaging service gets the new uid, password and the
									// action code chosen above.
									Intent serviceIntent = new Intent(getActivity(), HuanxinService.class);
									serviceIntent.putExtra("uid", info.getUid());
									serviceIntent.putExtra("relation", "0");
									serviceIntent.putExtra("password", info.getPassword());
									serviceIntent.putExtra("state", "huanxin_regedit");
									serviceIntent.putExtra("regedit", "updateClient");
									serviceIntent.putExtra("action", action);
									getActivity().startService(serviceIntent);
									cancelLoadingDialog();
									// Finishes the host activity so the registration screens do
									// not stay on the back stack.
									getActivity().finish();
								}
							});

						} else {
							cancelLoadingDialog();
							ShowToast("创建失败");
						}
					}
				});
	}

}
