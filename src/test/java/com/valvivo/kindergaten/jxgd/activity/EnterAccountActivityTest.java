/*
 * Tests the account entry screen's next step. An account with a bound phone goes to the SMS check,
 * and an account without one gets a dialog whose OK opens the FAQ page. An unknown account shows a
 * toast. A phone account is first registered through AppServer, and the FAQ URL with its {uid}
 * placeholder is put in shared preferences before the screen starts.
 */
package com.valvivo.kindergaten.jxgd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.TestSupport;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.util.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class EnterAccountActivityTest {

	@Test
	public void boundPhoneLeadsToSmsCheckElseTheDialogLeadsToHelp() throws Exception {
		Backend.start();
		// Setting the account info to null clears any account left from earlier tests.
		AppServer.getInstance().setmAccountInfo(null);
		int[] made = { -1 };
		AppServer.getInstance().register("13600136000", "pw123456", 0, null, (code, msg, obj) -> made[0] = code);
		TestSupport.waitFor(() -> made[0] == 0);
		// Any activity serves as the Context for the preferences. {uid} is later filled with the
		// looked-up account's uid (501 below), or with -1 from the plain help link.
		SharedPreferencesHelper.getInstance(Robolectric.setupActivity(Invite_add_Activity.class)).setString("faqurl", "http://web.example/faq?uid={uid}");
		EnterAccountActivity a = Robolectric.buildActivity(EnterAccountActivity.class,
				new Intent().putExtra("edittext", "13600136000")).setup().get();

		a.findViewById(R.id.btn_next_step).performClick();
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent check = shadowOf(a).getNextStartedActivity();
		assertEquals(CheckMobilePhoneActivity.class.getName(), check.getComponent().getClassName());
		assertEquals("13600136000", check.getStringExtra("phone"));
		// The looked-up account is saved in the local database.
		AccountInfo saved = DbHelper.getDB(a).findFirst(AccountInfo.class);
		assertNull(saved.getPassword()); // the password is neither sent nor kept

		// teacher_wang (stand-in data) has no phone bound
		((EditText) a.findViewById(R.id.edittv)).setText("teacher_wang");
		a.findViewById(R.id.btn_next_step).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(CommonBrowser.class.getName(), help.getComponent().getClassName());
		assertEquals("http://web.example/faq?uid=501", help.getStringExtra("url"));
		// findFirst now returns the account looked up second, uid 501.
		assertEquals(501, DbHelper.getDB(a).findFirst(AccountInfo.class).getUid());

		a.findViewById(R.id.tv_forgetaccount_help).performClick();
		assertEquals("http://web.example/faq?uid=-1", shadowOf(a).getNextStartedActivity().getStringExtra("url"));

		((EditText) a.findViewById(R.id.edittv)).setText("nobody");
		// An account name the backend does not know ends in a toast instead of a dialog or a new
		// screen.
		a.findViewById(R.id.btn_next_step).performClick();
		TestSupport.waitFor(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
