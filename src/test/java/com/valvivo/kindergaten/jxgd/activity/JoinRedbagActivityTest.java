/*
 * Tests entering a red bag event with a local video. The screen shows the rule dialog and refuses
 * to publish without an attachment. It takes a video from the picker, hands the entry to
 * UploadPostService, and after the upload opens the jump page with its placeholders filled in. A
 * second test covers an event the server refuses, and a third covers a missing type extra. setUp
 * starts the backend and logs in uid 502 before each test.
 */
package com.valvivo.kindergaten.jxgd.activity;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.square.service.UploadPostService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;

/** Entering the stand-in's video event (eventid 2 of stubs/data/backend.json) with a local video. */
@RunWith(RobolectricTestRunner.class)
public class JoinRedbagActivityTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
		AccountInfo account = new AccountInfo();
		account.setUid(502);
		AppServer.getInstance().setmAccountInfo(account);
	}

	@Test
	public void videoEntryIsUploadedPostedAndOpensTheJumpPage() throws Exception {
		// type 3 with eventid 2 selects the video event. The jumpurl placeholders {postid},
		// {eventid} and {price} are filled after the post, as checked by the pattern below.
		Intent intent = new Intent().putExtra("type", 3).putExtra("eventid", 2)
				.putExtra("rule_url", "http://gateway.example/files/redbag/rule2.png").putExtra("rule_width", 600).putExtra("rule_height", 900)
				.putExtra("jumpurl", "http://gateway.example/event/result?postid={postid}&eventid={eventid}&price={price}");
		ActivityController<JoinRedbagActivity> controller = Robolectric.buildActivity(JoinRedbagActivity.class, intent).setup();
		JoinRedbagActivity join = controller.get();
		// The rule dialog shows on start, and its know button must close it before the form is
		// used.
		Dialog rules = ShadowDialog.getLatestDialog();
		assertTrue(rules.isShowing());
		rules.findViewById(R.id.iv_redbag_know).performClick();
		assertFalse(rules.isShowing());

		join.et_title.setText("小明的亲子操");
		join.et_comment.setText("周末和爸爸一起做操");
		// With a title and comment but no attachment, publishing stops at a toast.
		join.tv_sure.performClick();
		assertEquals("请添加附件内容(图片/音频/视频)", ShadowToast.getTextOfLatestToast());

		// the one kind offered is video; a local video comes back from the picker
		join.gv_types.performItemClick(null, 0, 0);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the chooser opens VideoSelectedActivity. The result's fileurl extra points at
		// a 4096-byte temp file.
		shadowOf(choose).clickOnItem(1);
		Intent pick = shadowOf(join).getNextStartedActivity();
		assertEquals(VideoSelectedActivity.class.getName(), pick.getComponent().getClassName());
		File video = File.createTempFile("entry", ".mp4");
		Files.write(video.toPath(), new byte[4096]);
		shadowOf(join).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("fileurl", video.getAbsolutePath()));
		// A pause and resume cycle runs before the visibility check, which expects the video
		// layout to be shown.
		controller.pause().resume();
		assertEquals(View.VISIBLE, join.layout_video.getVisibility());

		join.tv_sure.performClick();
		// Publishing starts the upload service instead of posting directly. Robolectric only
		// records started services, so the test builds and runs that service itself.
		waitFor(() -> shadowOf(join).peekNextStartedService() != null);
		Intent upload = shadowOf(join).getNextStartedService();
		assertEquals(UploadPostService.class.getName(), upload.getComponent().getClassName());
		// startCommand(0, 1) calls onStartCommand with flags 0 and start id 1.
		ServiceController<UploadPostService> service = Robolectric.buildService(UploadPostService.class, upload).create().startCommand(0, 1);
		waitFor(() -> shadowOf(join).peekNextStartedActivity() != null);
		Intent browser = shadowOf(join).getNextStartedActivity();
		assertEquals(CommonBrowser.class.getName(), browser.getComponent().getClassName());
		String url = browser.getStringExtra("url");
		// postid may be any number, while eventid must be 2 and price 8.00.
		assertTrue(url, url.matches("http://gateway.example/event/result\\?postid=\\d+&eventid=2&price=8.00"));
		assertTrue(join.isFinishing());
		// the closed screen leaves the event bus, so it cannot answer the next entry's upload
		controller.destroy();
		assertFalse(EventBus.getDefault().isRegistered(join));
		service.destroy(); // a finished upload service leaves the event bus too

		// the entry earns the event's red bag, waiting for the check, in the wallet
		MyRedbagActivity wallet = Robolectric.buildActivity(MyRedbagActivity.class).setup().get();
		// The wallet list becomes visible once its answer arrives, and the count text then reads
		// 7.
		waitFor(() -> wallet.listView.getVisibility() == View.VISIBLE);
		assertEquals("共收到7个红包", wallet.tv_luckmoney_detail.getText().toString());
	}

	@Test
	public void aRefusedEntryEndsThePublishingDialog() throws Exception {
		// an event the server no longer has
		ActivityController<JoinRedbagActivity> controller = Robolectric.buildActivity(JoinRedbagActivity.class,
				new Intent().putExtra("type", 3).putExtra("eventid", 99)).setup();
		JoinRedbagActivity join = controller.get();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_redbag_know).performClick();
		join.et_title.setText("小明的亲子操");
		join.et_comment.setText("周末和爸爸一起做操");
		join.gv_types.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File video = File.createTempFile("entry", ".mp4");
		Files.write(video.toPath(), new byte[4096]);
		shadowOf(join).receiveResult(shadowOf(join).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("fileurl", video.getAbsolutePath()));
		controller.pause().resume();
		join.tv_sure.performClick();
		waitFor(() -> shadowOf(join).peekNextStartedService() != null);
		ServiceController<UploadPostService> service = Robolectric.buildService(UploadPostService.class, shadowOf(join).getNextStartedService()).create().startCommand(0, 1);
		// The refusal arrives as the 活动不存在 toast, and every dialog shown so far must be closed by
		// then.
		waitFor(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing()); // neither the publishing dialog nor a 是否取消发布？ for the finished upload
		}
		service.destroy();
		controller.pause().stop().destroy();
	}

	@Test
	public void withoutTypeTheScreenCloses() {
		// Without the type extra the screen finishes during setup.
		ActivityController<JoinRedbagActivity> controller = Robolectric.buildActivity(JoinRedbagActivity.class, new Intent()).setup();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
	}
}
