/*
 * Walks the two-step sign-up in SetPasswordActivity. MainActivity with no account hands off to the
 * phone step, which checks the number and opens the password step. The password step logs in,
 * starts ContactsService and then HuanxinService, stores the account in DbHelper's database and
 * opens MainActivity. A later MainActivity start loads the stored account, the same number is
 * refused as taken, and a wrong password fails login. The second test makes /user/login answer
 * with an error to check the failure path.
 */
package com.valvivo.kindergaten.jxgd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.MainActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.TestSupport;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.service.ContactsService;
import com.valvivo.kindergaten.jxgd.service.HuanxinService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ByPhoneChangeFragmentTest {

	/** Types text into the step's field, presses its button and waits for a toast or a started screen. */
	static Intent submit(Activity a, String text) throws Exception {
		// Resetting first means the wait ends only on a toast from this press.
		// getNextStartedActivity returns null when the press produced only a toast.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.edt_bindphonefragment_phone)).setText(text);
		a.findViewById(R.id.btn_bindphonefragment_bind).performClick();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void signUpLogsInAndTheNextStartLoadsTheAccount() throws Exception {
		Backend.start();
		// With no account, MainActivity finishes and starts the sign-up screen, whose intent the
		// next line takes.
		AppServer.getInstance().setmAccountInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		Activity phoneStep = Robolectric.buildActivity(SetPasswordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		submit(phoneStep, "");
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		// Eight digits fail the format check.
		submit(phoneStep, "12345678");
		assertEquals("手机号码格式不对，请您重新设置", ShadowToast.getTextOfLatestToast());

		Intent toPassword = submit(phoneStep, "13800138000");
		Activity passwordStep = Robolectric.buildActivity(SetPasswordActivity.class, toPassword).setup().get();
		Intent toMain = submit(passwordStep, "abc12345");
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		assertTrue(passwordStep.isFinishing());
		// Both services are started on the application in this order, and each
		// getNextStartedService call consumes one of them.
		assertEquals(ContactsService.class.getName(), shadowOf(passwordStep.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(HuanxinService.class.getName(), shadowOf(passwordStep.getApplication()).getNextStartedService().getComponent().getClassName());
		AccountInfo saved = DbHelper.getDB(passwordStep).findFirst(AccountInfo.class);
		assertEquals("abc12345", saved.getPassword());

		// the next start loads the stored account and stays on the home screen
		AppContext.getInstance().setAccountInfo(null);
		assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
		assertEquals(saved.getUid(), AppContext.getInstance().getAccountInfo().getUid());

		// the phone is now taken; a wrong password is refused
		submit(Robolectric.buildActivity(SetPasswordActivity.class).setup().get(), "13800138000");
		// The same number now counts as already registered.
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		String[] refused = new String[1];
		// The callback runs on another thread. The one-slot array carries its message back, and
		// waitFor polls until it is set.
		AppServer.getInstance().loginNew(main, "13800138000", "wrong1234", "", (code, msg, obj) -> refused[0] = msg);
		TestSupport.waitFor(() -> refused[0] != null);
		assertEquals("密码错误", refused[0]);
	}

	@Test
	public void aFailedLoginAfterSignUpClosesTheLoadingDialog() throws Exception {
		// route replaces the login answer with code 1, so account creation goes through but the
		// login that follows fails.
		Backend.start().route("/user/login", r -> "{\"code\":1,\"msg\":\"服务器忙\"}");
		AppServer.getInstance().setmAccountInfo(null);
		Intent toPassword = submit(Robolectric.buildActivity(SetPasswordActivity.class).setup().get(), "13800138001");
		Activity passwordStep = Robolectric.buildActivity(SetPasswordActivity.class, toPassword).setup().get();
		submit(passwordStep, "abc12345");
		assertEquals("创建失败", ShadowToast.getTextOfLatestToast());
		// The loading dialog must be dismissed on the failure path.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
