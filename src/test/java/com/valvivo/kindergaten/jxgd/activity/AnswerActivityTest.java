/*
 * Drives AnswerActivity from two callers. From the book list, a text comment is sent straight to
 * Backend. Photo, video and audio answers instead start UploadPostService, which the upload helper
 * runs by hand until its success toast; the stored comment is then read back from Backend's course
 * comments. From a post, the screen only hands the text back on the EventBus as a type 72 event.
 * setUp signs in as uid 502 before each test, and every screen that open creates is destroyed by
 * tearDown if still alive.
 */
package com.valvivo.kindergaten.jxgd.activity;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.TestVideos;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.activity.AudioRecordActivity;
import com.valvivo.kindergaten.jxgd.square.service.UploadPostService;
import com.valvivo.kindergaten.jxgd.square.zhy.imageloader.ImageFolderActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** Comments on a reading guide (readguide 7) kept by the stand-in, and comments handed back to a post. */
@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {

	@Before
	public void setUp() throws Exception {
		// Backend starts first, then the account is set. Every stored comment must carry the uid
		// 502 set here.
		Backend.start();
		AccountInfo account = new AccountInfo();
		account.setUid(502);
		AppServer.getInstance().setmAccountInfo(account);
	}

	/**
	 * open fills this in opening order. tearDown destroys only screens not yet destroyed, since a
	 * test may close one itself.
	 */
	private final List<ActivityController<AnswerActivity>> opened = new ArrayList<>();

	/** the screens a test leaves are destroyed, as the system does, so they leave the event bus */
	@After
	public void tearDown() {
		for (ActivityController<AnswerActivity> c : opened) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
	}

	private ActivityController<AnswerActivity> open(Intent intent) {
		// setClass points the intent at AnswerActivity whatever component it had, and setup() runs
		// create through resume.
		opened.add(Robolectric.buildActivity(AnswerActivity.class, intent.setClass(AppContext.getInstance(), AnswerActivity.class)).setup());
		return opened.get(opened.size() - 1);
	}

	/** the guide's comments the stand-in keeps, newest first */
	private static List<JsonObject> comments(int readguideid) {
		List<JsonObject> list = new ArrayList<>();
		// The lock keeps the copy consistent with other threads adding to the list. Inserting each
		// match at index 0 reverses the stored order, so get(0) is the newest.
		synchronized (Backend.get().courses.comments) {
			for (JsonObject c : Backend.get().courses.comments) {
				if (c.get("readguideid").getAsInt() == readguideid) {
					list.add(0, c);
				}
			}
		}
		return list;
	}

	/** runs the upload service the screen started until the comment is published */
	private static void upload(Intent service) throws Exception {
		// startCommand(0, 1) delivers the screen's intent with start id 1. The service is
		// destroyed once the success toast appears.
		ServiceController<UploadPostService> s = Robolectric.buildService(UploadPostService.class, service).create().startCommand(0, 1);
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		s.destroy();
	}

	@Test
	public void textCommentIsPostedAndAnEmptyOneRefused() throws Exception {
		AnswerActivity a = open(new Intent().putExtra("CALL_FROM", "CALL_FROM_BOOKLIST").putExtra("readguide_id", 7)).get();
		// An empty field is refused with a toast, and the screen stays open.
		a.tv_sure.performClick();
		assertEquals("还没有内容呢", ShadowToast.getTextOfLatestToast());
		// Leading and trailing spaces are dropped: the stored contents lack them.
		a.et_comment.setText("  孩子很喜欢这本绘本 ");
		a.tv_sure.performClick();
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		JsonObject c = comments(7).get(0);
		assertEquals("孩子很喜欢这本绘本", c.get("contents").getAsString());
		assertEquals(502, c.get("uid").getAsInt());
		// A text-only comment is stored with filetype 1.
		assertEquals(1, c.get("filetype").getAsInt());

		// a page that gave no guide id closes the screen
		a = open(new Intent().putExtra("CALL_FROM", "CALL_FROM_BOOKLIST")).get();
		// Without readguide_id the screen shows this toast during setup and finishes.
		assertEquals("获取指引id失败，请重新打开网页尝试", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void videoCommentGoesThroughQiniu() throws Exception {
		ActivityController<AnswerActivity> controller = open(new Intent().putExtra("CALL_FROM", "CALL_FROM_BOOKLIST").putExtra("readguide_id", 7));
		AnswerActivity a = controller.get();
		// Grid position 2 opens a choice dialog, and its item 1 starts VideoSelectedActivity.
		a.gv_types.performItemClick(null, 2, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoSelectedActivity.class.getName(), pick.getComponent().getClassName());
		File video = TestVideos.make(File.createTempFile("answer", ".mp4"), 160, 120, 1);
		// The picker's result carries the file path under fileurl. Pausing and resuming lets the
		// screen show the chosen video.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("fileurl", video.getAbsolutePath()));
		controller.pause().resume();
		assertEquals(View.VISIBLE, a.layout_video.getVisibility());

		a.tv_sure.performClick();
		// The service is started asynchronously after the click, so the test waits for it before
		// taking it.
		waitFor(() -> shadowOf(a).peekNextStartedService() != null);
		Intent upload = shadowOf(a).getNextStartedService();
		assertEquals(UploadPostService.class.getName(), upload.getComponent().getClassName());
		upload(upload);
		JsonObject c = comments(7).get(0);
		// A video comment is stored with filetype 3. Its URL must serve back exactly as many bytes
		// as the file holds.
		assertEquals(3, c.get("filetype").getAsInt());
		String url = c.get("fileurl").getAsString();
		assertTrue(url, url.startsWith("http://media-cdn.example/A-timetree/"));
		// the stand-in serves the uploaded video back
		assertEquals(video.length(), new URL(url).openStream().readAllBytes().length);
	}

	@Test
	public void photoAndAudioCommentsGoThroughUpYun() throws Exception {
		ActivityController<AnswerActivity> controller = open(new Intent().putExtra("CALL_FROM", "CALL_FROM_BOOKLIST").putExtra("readguide_id", 8));
		AnswerActivity a = controller.get();
		// Grid position 0 with dialog item 0 opens ImageFolderActivity to pick from the album.
		a.gv_types.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(ImageFolderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// the album picker leaves its pick in AppContext.imgPathList (the host's media store is empty)
		File photo = File.createTempFile("answer", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4 });
		AppContext.imgPathList.add(photo.getPath());
		controller.pause().resume();
		// The image grid shows each picked photo plus one extra cell, so the count minus one is
		// the number of photos, here 1.
		assertEquals(1, a.gv_images.getAdapter().getCount() - 1);
		a.tv_sure.performClick();
		upload(shadowOf(a).getNextStartedService());
		JsonObject c = comments(8).get(0);
		// A photo comment is stored with filetype 2.
		assertEquals(2, c.get("filetype").getAsInt());
		assertTrue(c.get("fileurl").getAsString().startsWith("http://square-files.example/files/"));

		// a recording handed over by the recorder (event 58), 12.5 s long
		controller.pause().stop().destroy();
		ShadowToast.reset();
		a = open(new Intent().putExtra("CALL_FROM", "CALL_FROM_BOOKLIST").putExtra("readguide_id", 8)).get();
		// Grid position 1 starts AudioRecordActivity directly, without a dialog.
		a.gv_types.performItemClick(null, 1, 0);
		assertEquals(AudioRecordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		File audio = File.createTempFile("answer", ".amr");
		Files.write(audio.toPath(), new byte[] { 5, 6, 7 });
		Map<Object, Object> recorded = new HashMap<>();
		recorded.put("media_url", audio.getPath());
		recorded.put("media_duration", 12500);
		// Event 58 delivers media_url and media_duration to the open screen.
		EventBus.getDefault().post(new AppEvent(58, recorded));
		a.tv_sure.performClick();
		upload(shadowOf(a).getNextStartedService());
		c = comments(8).get(0);
		assertEquals(4, c.get("filetype").getAsInt());
		// 12500 ms is stored as filelength "12": whole seconds, with the half second dropped.
		assertEquals("12", c.get("filelength").getAsString());
		// The served audio holds the three bytes written above.
		assertEquals(3, new URL(c.get("fileurl").getAsString()).openStream().readAllBytes().length);
		// the closed photo screen no longer hears the upload: no picture comment carries the recording
		for (int i = 0; i < comments(8).size(); i++) {
			JsonObject other = comments(8).get(i);
			assertTrue(other.get("filetype").getAsInt() != 2 || !other.get("fileurl").equals(c.get("fileurl")));
		}
	}

	/**
	 * Collects every AppEvent posted on the default bus while registered, in arrival order, so the
	 * last one is the screen's hand-back.
	 */
	public static class Handed {
		final List<AppEvent> events = new ArrayList<>();

		@Subscribe
		public void on(AppEvent e) {
			events.add(e);
		}
	}

	@Test
	public void postCommentIsHandedBackWithoutARequest() throws Exception {
		Handed handed = new Handed();
		// Registered before the screen opens and unregistered in finally, so a failing assertion
		// does not leave it on the default bus for later tests.
		EventBus.getDefault().register(handed);
		try {
			AnswerActivity a = open(new Intent().putExtra("CALL_FROM", "CALL_FROM_POST").putExtra("touid", 9)
					.putExtra("toNickname", "王老师")).get();
			// The toNickname extra is shown wrapped in # marks.
			assertEquals("#王老师#", a.tv_nickname.getText().toString());
			a.et_comment.setText("谢谢老师");
			a.tv_sure.performClick();
			// The event is read right after the click with no wait, so the hand-back must be
			// posted synchronously. It is type 72 and carries the contents with filetype 1.
			AppEvent e = handed.events.get(handed.events.size() - 1);
			assertEquals(72, e.getType());
			assertEquals("谢谢老师", e.getParams().get("contents"));
			assertEquals(1, e.getParams().get("filetype"));
			assertTrue(a.isFinishing());
			// No toast at all means no publish request was answered.
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			EventBus.getDefault().unregister(handed);
		}
	}
}
