/*
 * Walks an audio post from recording to publishing. AudioRecordActivity refuses to finish a
 * recording under three seconds, then hands its file and duration to CreatePostActivity, which
 * starts UploadPostService. The test builds that service from the started intent and waits until
 * the post screen finishes, then reads the newest post from the backend feed.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.square.SquareTests;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;
import com.valvivo.kindergaten.jxgd.square.service.UploadPostService;
import com.valvivo.kindergaten.jxgd.square.util.TimerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityTest {

	@Test
	public void recordsAtLeastThreeSecondsThenPublishesTheAudioPost() throws Exception {
		Backend.start();
		SquareTests.login(7);
		AppContext.getInstance().uploadFrom = "post";
		ActivityController<AudioRecordActivity> controller = Robolectric.buildActivity(AudioRecordActivity.class).setup();
		AudioRecordActivity activity = controller.get();
		// leaving the screen before recording does not finish an empty recording
		controller.pause().resume();
		assertFalse(activity.findViewById(R.id.iv_audiorecord_right).isSelected());

		// A second click with no time passed on the timer is refused with the three-second toast.
		activity.findViewById(R.id.iv_audiorecord_record).performClick();
		activity.findViewById(R.id.iv_audiorecord_record).performClick();
		assertEquals("至少录制3秒", ShadowToast.getTextOfLatestToast());
		// Moving TimerUtil on by 3000 ms puts the recording at the minimum, so the third click
		// completes it.
		TimerUtil.timerPlus(3000);
		activity.findViewById(R.id.iv_audiorecord_record).performClick();
		assertEquals("录制完成", ((TextView) activity.findViewById(R.id.tv_audiorecord_record)).getText().toString());
		activity.findViewById(R.id.iv_audiorecord_right).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreatePostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("file_type", 0));
		// The duration extra is in milliseconds and is at least the 3000 ms the timer was moved.
		assertTrue(next.getIntExtra("media_duration", 0) >= 3000);

		// the host's recorder wrote the file; the post screen uploads it and publishes
		Files.write(new File(next.getStringExtra("media_url")).toPath(), new byte[] { 9, 8, 7 });
		ActivityController<CreatePostActivity> postScreen = Robolectric.buildActivity(CreatePostActivity.class, next).setup();
		CreatePostActivity post = postScreen.get();
		// coming back to the post screen shows the duration once
		postScreen.pause().resume();
		// The text must equal the formatted extra exactly, so a duration appended again on resume
		// would fail.
		assertEquals(next.getStringExtra("media_formatduration"), ((TextView) post.findViewById(R.id.tv_createpost_audio_duration)).getText().toString());
		((EditText) post.findViewById(R.id.et_createpost_title)).setText("儿歌");
		((EditText) post.findViewById(R.id.et_createpost_content)).setText("宝宝唱的");
		post.findViewById(R.id.tv_createpost_sure).performClick();
		// The post screen only starts the service; building it from that intent and calling
		// startCommand runs the upload.
		ServiceController<UploadPostService> upload = Robolectric.buildService(UploadPostService.class, shadowOf(post).getNextStartedService()).create().startCommand(0, 1);
		waitFor(post::isFinishing);
		Posts published = SquareTests.newest();
		assertEquals(4, published.getFile_type());
		assertTrue(published.getFile_url().startsWith("http://square-files.example/files/"));
		// file_length is whole seconds by integer division: a 3000 ms recording gives "3", and so
		// does 3999 ms.
		assertEquals(String.valueOf(next.getIntExtra("media_duration", 0) / 1000), published.getFile_length());
		upload.destroy();
		// Both the service and the screen are torn down so neither outlives the test.
		postScreen.pause().stop().destroy();
	}
}
