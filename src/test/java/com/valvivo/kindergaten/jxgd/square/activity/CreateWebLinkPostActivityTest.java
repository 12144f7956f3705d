/*
 * Publishes a web link post. A link on the clipboard is pasted into CreateWebLinkPostActivity and
 * loaded in its WebView, and only a page that loaded without error may be published. The test
 * drives the WebViewClient callbacks by hand through the shadow, then runs the started
 * UploadPostService and reads the newest feed post, whose contents are the link itself.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.square.SquareTests;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;
import com.valvivo.kindergaten.jxgd.square.service.UploadPostService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateWebLinkPostActivityTest {

	@Test
	public void pastedLinkIsLoadedThenPublishedAsType5ThroughTheUploadService() throws Exception {
		Backend.start();
		SquareTests.login(7);
		// The shared picture list is emptied first so no paths from an earlier test are pending.
		AppContext.imgPathList.clear();
		String link = "http://news.example/read.html";
		((ClipboardManager) AppContext.getInstance().getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("link", link));
		ActivityController<CreateWebLinkPostActivity> controller = Robolectric.buildActivity(CreateWebLinkPostActivity.class).setup();
		CreateWebLinkPostActivity activity = controller.get();
		// Pasting reads the clipboard's primary clip and loads it.
		activity.findViewById(R.id.btn_weblinkpost_paste).performClick();
		WebView web = (WebView) activity.findViewById(R.id.webview_weblinkpost);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// a load that fails still finishes its page: it is not published
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", link);
		shadowOf(web).getWebViewClient().onPageFinished(web, link);
		((EditText) activity.findViewById(R.id.et_weblinkpost_title)).setText("好文分享");
		activity.findViewById(R.id.btn_weblinkpost_publish).performClick();
		// The failed load blocks publishing with a toast and starts no service, even though a
		// title is set.
		assertEquals("网页加载失败，请重新粘贴", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).peekNextStartedService());
		// A second paste loads the page again, and this time only onPageFinished follows, so
		// publishing is allowed.
		activity.findViewById(R.id.btn_weblinkpost_paste).performClick();
		shadowOf(web).getWebViewClient().onPageFinished(web, link);
		((EditText) activity.findViewById(R.id.et_weblinkpost_title)).setText("好文分享");

		activity.findViewById(R.id.btn_weblinkpost_publish).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedService() != null);
		Intent service = shadowOf(activity).getNextStartedService();
		// The link post reaches the service as file type 5 in the "filetype" extra.
		assertEquals(5, service.getIntExtra("filetype", 0));
		// Building the service from that intent runs the publish that finishes the screen.
		ServiceController<UploadPostService> upload = Robolectric.buildService(UploadPostService.class, service).create().startCommand(0, 1);
		waitFor(activity::isFinishing);
		Posts post = SquareTests.newest();
		assertEquals(5, post.getFile_type());
		// The post's contents hold the url itself.
		assertEquals(link, post.getContents());
		upload.destroy();
		// the finished screen is destroyed, as the system does, so it leaves the event bus
		controller.pause().stop().destroy();
	}
}
