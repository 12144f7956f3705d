/*
 * Covers the password-reset and phone-change flows. CheckMobilePhoneActivity sends an SMS code to
 * the phone in its intent; a typed code opens IdSafeActivityAmend with that phone and code. The
 * reset page checks the new password's length locally, then relies on the server to check the
 * code. The change-phone dialog compares the old number and the name against the logged-in account
 * before sending a code to the new number. Backend keeps each code it issues, read back with
 * smsCode, and its stored accounts decide the login results checked at the end.
 */
package com.valvivo.kindergaten.jxgd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.TestSupport;
import com.valvivo.kindergaten.jxgd.net.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CheckMobilePhoneActivityTest {

	/**
	 * intent_from selects the caller's flow, and phone is the number the code is sent to.
	 */
	private static CheckMobilePhoneActivity open(String from, String phone) {
		return Robolectric.buildActivity(CheckMobilePhoneActivity.class,
				new Intent().putExtra("intent_from", from).putExtra("phone", phone)).setup().get();
	}

	@Test
	public void sentCodeCountsDownAndTheTypedCodeGoesToThePasswordReset() throws Exception {
		Backend.start();
		CheckMobilePhoneActivity a = open("intent_from_forgetpassword", "13912345678");
		Button send = a.findViewById(R.id.tv_send_bindphone_code);
		send.performClick();
		// A sent code disables the button, and its label counts down.
		TestSupport.waitFor(() -> !send.isEnabled());
		assertTrue(send.getText().toString().endsWith("秒后再试"));
		// the code goes to the phone alone, not back to the app
		Object[] answer = { "" };
		AppServer.getInstance().checkPhoneNew(0, "13912345678", (c, m, o) -> answer[0] = o);
		TestSupport.waitFor(() -> answer[0] == null);

		String sms = Backend.get().smsCode("13912345678");
		((EditText) a.findViewById(R.id.et_check_code)).setText(sms);
		a.findViewById(R.id.btn_next).performClick();
		Intent reset = shadowOf(a).getNextStartedActivity();
		assertEquals(IdSafeActivityAmend.class.getName(), reset.getComponent().getClassName());
		assertEquals("13912345678", reset.getStringExtra("phone"));
		assertEquals(sms, reset.getStringExtra("phonecode"));

		// no phone handed over
		CheckMobilePhoneActivity none = Robolectric.setupActivity(CheckMobilePhoneActivity.class);
		none.findViewById(R.id.btn_next).performClick();
		assertEquals("绑定手机号不正确，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}

	@Test
	public void theIssuedCodeLetsTheResetPageSetANewPassword() throws Exception {
		Backend.start();
		CheckMobilePhoneActivity a = open("intent_from_forgetpassword", "13912345678");
		a.findViewById(R.id.tv_send_bindphone_code).performClick();
		// Waits until Backend has issued a code for this number.
		TestSupport.waitFor(() -> Backend.get().smsCode("13912345678") != null);
		String sms = Backend.get().smsCode("13912345678");
		((EditText) a.findViewById(R.id.et_check_code)).setText(sms);
		a.findViewById(R.id.btn_next).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();

		IdSafeActivityAmend wrong = Robolectric.buildActivity(IdSafeActivityAmend.class, new Intent(next)
				.putExtra("phonecode", sms.equals("000000") ? "111111" : "000000")).setup().get();
		EditText password = wrong.findViewById(R.id.et_new_password);
		// Five characters are refused locally. A longer password reaches the server and fails on
		// the code, leaving the page open.
		password.setText("12345");
		wrong.findViewById(R.id.btn_confirm).performClick();
		assertEquals("密码长度过短，请您重新设置", ShadowToast.getTextOfLatestToast());
		password.setText("new654321");
		wrong.findViewById(R.id.btn_confirm).performClick();
		TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wrong.isFinishing());

		// The unaltered intent carries the issued code, so this reset succeeds and the page
		// finishes.
		IdSafeActivityAmend reset = Robolectric.buildActivity(IdSafeActivityAmend.class, next).setup().get();
		((EditText) reset.findViewById(R.id.et_new_password)).setText("new654321");
		reset.findViewById(R.id.btn_confirm).performClick();
		TestSupport.waitFor(reset::isFinishing);
		int[] login = { -1, -1 };
		// Both logins run at once, and -1 marks a slot with no answer yet. After the reset, the
		// old password returns code 2 and the new one returns 0.
		AppServer.getInstance().loginNew(null, "parent_li", "li123456", "", (c, m, o) -> login[0] = c);
		AppServer.getInstance().loginNew(null, "parent_li", "new654321", "", (c, m, o) -> login[1] = c);
		TestSupport.waitFor(() -> login[0] != -1 && login[1] != -1);
		assertEquals(2, login[0]);
		assertEquals(0, login[1]);
	}

	@Test
	public void changePhoneChecksTheBindingPhoneAndName() throws Exception {
		Backend.start();
		int[] login = { -1 };
		AppServer.getInstance().loginNew(null, "parent_li", "li123456", "", (c, m, o) -> login[0] = c);
		// The change-phone check compares against the logged-in account, so the login must first
		// return 0.
		TestSupport.waitFor(() -> login[0] == 0);
		CheckMobilePhoneActivity a = open("intent_from_LoginActivity", "13912345678");
		a.findViewById(R.id.tv_change_phone).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_input_oldphone)).setText("13912345678");
		((EditText) dialog.findViewById(R.id.et_input_newphone)).setText("13700001111");
		((EditText) dialog.findViewById(R.id.et_input_name)).setText("张三");
		// A name that does not match gives a toast and keeps the dialog open for another try.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("对不起，您输入的资料信息不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.et_input_name)).setText("李华");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(dialog.isShowing());
		// The tip masks the middle four of the new number's eleven digits, keeping the first three
		// and the last four.
		assertEquals("验证码发送至: 137****1111", ((TextView) a.findViewById(R.id.tv_checkcode_tips)).getText().toString());
	}
}
