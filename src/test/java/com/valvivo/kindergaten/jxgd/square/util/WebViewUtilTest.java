/*
 * Tests WebViewUtil: its placeholder filling for browser urls, and how it treats calls for a web
 * view that is no longer registered. The url test sets an account with uid 12 on AppServer and
 * checks the intent sent to CommonBrowser.
 */
package com.valvivo.kindergaten.jxgd.square.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.smtt.sdk.WebView;
import com.valvivo.kindergaten.jxgd.activity.CommonBrowser;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.net.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewUtilTest {

	@Test
	public void fillsPlaceholdersAndOpensTheBrowser() {
		AccountInfo account = new AccountInfo();
		account.setUid(12);
		AppServer.getInstance().setmAccountInfo(account);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "5");
		params.put("client", "9");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Trace: [id] and {id} both become 5 from params, {client} becomes 9, [appver] becomes
		// 1.0, and {uid} becomes 12 from the account.
		WebViewUtil.getInstance().openWebBrowser(activity, "http://h5.example/p?id=[id]&b={id}&c={client}&v=[appver]&u={uid}", params);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonBrowser.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://h5.example/p?id=5&b=5&c=9&v=1.0&u=12", intent.getStringExtra("url"));
	}

	@Test
	public void callsForAViewNoLongerRegisteredAreDropped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		long key = WebViewUtil.getInstance().registWebview(new WebView(activity));
		WebViewUtil.getInstance().unRegistWebview(key);
		// The key was removed, so the call is dropped; the test passes as long as it throws
		// nothing.
		WebViewUtil.getInstance().handleCommentBook(key);
	}
}
