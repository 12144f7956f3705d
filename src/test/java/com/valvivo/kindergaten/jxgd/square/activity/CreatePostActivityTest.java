/*
 * Tests CreatePostActivity with UploadPostService against the local backend: a picture post, a
 * video post and a failed upload. The activity checks its fields, starts the service with the
 * post, and finishes once the service has published. Each test runs the started intent through a
 * ServiceController itself and reads the result back as the newest feed post. The picture paths
 * come from the shared static AppContext.imgPathList, which publishing leaves empty.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.SquareTests;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;
import com.valvivo.kindergaten.jxgd.square.service.UploadPostService;
import com.valvivo.kindergaten.jxgd.square.upyun.UpYunUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import backend.Backend;
import org.greenrobot.eventbus.EventBus;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreatePostActivityTest {

	@Test
	public void picturePostIsUploadedAndPublishedEmptyOneRefused() throws Exception {
		Backend.start();
		SquareTests.login(7);
		AppContext.getInstance().uploadFrom = "post";
		File picture = new File(AppContext.getInstance().getCacheDir(), "p1.jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3, 4 });
		// The same file is listed twice, so the post should carry two uploaded urls.
		AppContext.imgPathList.add(picture.getPath());
		AppContext.imgPathList.add(picture.getPath());
		ActivityController<CreatePostActivity> controller = Robolectric.buildActivity(CreatePostActivity.class,
				new Intent().putExtra("file_type", 2)).setup();
		CreatePostActivity activity = controller.get();

		activity.findViewById(R.id.tv_createpost_sure).performClick();
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
		// An empty title is refused before anything is uploaded, so no service intent is queued.
		assertNull(shadowOf(activity).getNextStartedService());

		((EditText) activity.findViewById(R.id.et_createpost_title)).setText("春游");
		((EditText) activity.findViewById(R.id.et_createpost_content)).setText("今天去了公园");
		activity.findViewById(R.id.tv_createpost_sure).performClick();
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(UploadPostService.class.getName(), service.getComponent().getClassName());
		ServiceController<UploadPostService> upload = Robolectric.buildService(UploadPostService.class, service).create();
		// the first picture finishes before the upload thread gets to wait for it
		synchronized (UpYunUtil.class) {
			upload.startCommand(0, 1);
			// The wait runs while this thread still holds the class lock, and it returns once the
			// service counts one finished picture.
			waitFor(() -> uploaded(upload.get()) == 1);
		}
		waitFor(activity::isFinishing);

		Posts post = SquareTests.newest();
		assertEquals("春游", post.getTitle());
		assertEquals(2, post.getFile_type());
		assertTrue(post.getFile_url(), post.getFile_url().startsWith("http://square-files.example/files/"));
		// The urls are joined by commas, one for each listed path.
		assertEquals(2, post.getFile_url().split(",").length);
		assertTrue(AppContext.imgPathList.isEmpty());
		upload.destroy();
		controller.pause().stop().destroy();
	}

	@Test
	public void aFailedUploadClosesItsProgressWithoutAskingToCancel() {
		AppContext.getInstance().uploadFrom = "post";
		ActivityController<CreatePostActivity> controller = Robolectric.buildActivity(CreatePostActivity.class,
				new Intent().putExtra("file_type", 2)).setup();
		// Events 59 and then 46 go out on the default bus; idling the main looper then runs any
		// handlers queued for it.
		EventBus.getDefault().post(new AppEvent(59));
		EventBus.getDefault().post(new AppEvent(46));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
		// Every dialog shown so far must be closed, including any progress dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing()); // no 是否取消发布？ for an upload that already failed
		}
		controller.pause().stop().destroy();
	}

	/** The number of pictures the upload service has been told are done. */
	private static int uploaded(UploadPostService service) {
		try {
			// The private field is read by reflection, and a renamed field becomes an
			// AssertionError rather than a silent zero.
			Field done = UploadPostService.class.getDeclaredField("imgsPathList");
			done.setAccessible(true);
			return ((List<?>) done.get(service)).size();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void videoPostGoesThroughQiniu() throws Exception {
		Backend.start();
		SquareTests.login(7);
		AppContext.getInstance().uploadFrom = "post";
		File video = new File(AppContext.getInstance().getCacheDir(), "v.mp4");
		// 2048 zero bytes give the service a non-empty file to send.
		Files.write(video.toPath(), new byte[2048]);
		ActivityController<CreatePostActivity> controller = Robolectric.buildActivity(CreatePostActivity.class,
				new Intent().putExtra("file_type", 3).putExtra("media_url", video.getPath())).setup();
		CreatePostActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.et_createpost_title)).setText("运动会");
		((EditText) activity.findViewById(R.id.et_createpost_content)).setText("接力跑");
		activity.findViewById(R.id.tv_createpost_sure).performClick();
		// The service intent may arrive after the click returns, so the test peeks until it is
		// there and only then takes it.
		waitFor(() -> shadowOf(activity).peekNextStartedService() != null);
		ServiceController<UploadPostService> upload = Robolectric.buildService(UploadPostService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
		waitFor(activity::isFinishing);
		Posts post = SquareTests.newest();
		assertEquals(3, post.getFile_type());
		// Video lands on a different host than pictures, which go under
		// square-files.example/files/.
		assertTrue(post.getFile_url(), post.getFile_url().startsWith("http://media-cdn.example/"));
		upload.destroy();
		// The service and the screen are destroyed so neither is left running after the test.
		controller.pause().stop().destroy();
	}
}
