/*
 * Runs the video picker against a content provider that serves the rows in videos, then taps grid
 * cells and checks which limits are enforced, what the transcode produces and where the activity
 * goes next. Each test writes real videos into the cache directory with TestVideos, lists them,
 * and measures the output with the external ffprobe tool, so the host must have ffprobe on its
 * path. The intent_from extra decides the destination: ClassVideoMainActivity leads to
 * PublicReleaseShowActivity and SquareFragment to CreatePostActivity. Results arrive
 * asynchronously and are awaited with TestSupport.waitFor, and cancellation is observed through
 * the FfmpegUtils log.
 */
package com.valvivo.kindergaten.jxgd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.TestSupport;
import com.valvivo.kindergaten.jxgd.TestVideos;
import com.valvivo.kindergaten.jxgd.square.activity.CreatePostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Picking a local video and transcoding it: the only test class that loads FfmpegUtils' native libraries. */
@RunWith(RobolectricTestRunner.class)
public class VideoSelectedActivityTest {

	/** the device's videos: path, size, duration (ms), width, height */
	static final List<Object[]> videos = new ArrayList<>();

	/**
	 * Answers every query with all rows of videos, whatever the uri, projection or selection, each
	 * with the MIME type video/mp4; the write methods do nothing.
	 */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Column order matches the order of values in each videos entry, with the MIME type
			// last.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
					MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
					MediaStore.Video.Media.MIME_TYPE });
			for (Object[] v : videos) {
				c.addRow(new Object[] { v[0], v[1], v[2], v[3], v[4], "video/mp4" });
			}
			return c;
		}

		/**
		 * Returning true reports the provider as loaded.
		 */
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * The application's cache directory, where each test writes its sample videos.
	 */
	private File dir;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// Registered under the MediaStore authority so that the activity's media queries reach
		// Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		dir = RuntimeEnvironment.getApplication().getCacheDir();
		// videos is static and would otherwise keep the previous test's rows.
		videos.clear();
	}

	/**
	 * Builds the picker for the given source, waits for the grid's adapter and checks how many of
	 * the listed videos it shows.
	 */
	private VideoSelectedActivity pick(String from, int count) throws Exception {
		VideoSelectedActivity activity = Robolectric.buildActivity(VideoSelectedActivity.class,
				new Intent().putExtra("intent_from", from)).setup().get();
		GridView grid = activity.findViewById(R.id.gv_videoselect);
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		assertEquals(count, grid.getAdapter().getCount());
		return activity;
	}

	private static void click(VideoSelectedActivity activity, int position) {
		GridView grid = activity.findViewById(R.id.gv_videoselect);
		// A null view is enough here, because the grid hands the position to its item click
		// listener.
		grid.performItemClick(null, position, 0);
	}

	private static String size(File video) throws Exception {
		// Prints the first video stream's width and height as WIDTHxHEIGHT, for example 640x480,
		// and reads that from the process output.
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
				"-of", "csv=p=0:s=x", video.getPath()).start();
		return new String(p.getInputStream().readAllBytes()).trim();
	}

	@Test
	public void transcodesTheChosenVideoForAClassVideo() throws Exception {
		File video = TestVideos.make(new File(dir, "holiday.mp4"), 720, 540, 2);
		videos.add(new Object[] { video.getPath(), video.length(), 2000, 720, 540 });
		// 600 * 1024 * 1024 bytes is 600 MB, past the 500 MB limit named in the refusal toast.
		videos.add(new Object[] { video.getPath(), 600L * 1024 * 1024, 2000, 720, 540 });
		// A six-minute duration (360000 ms). The grid shows only two of the three rows, and
		// position 1 turns out to be the oversized one, so this row is left out.
		videos.add(new Object[] { video.getPath(), video.length(), 6 * 60 * 1000, 720, 540 });
		VideoSelectedActivity activity = pick("ClassVideoMainActivity", 2);

		click(activity, 1);
		// The oversized video is refused before any transcode, and nothing is started.
		assertEquals("您上传的视频过大，仅支持500M以内", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		click(activity, 0);
		// The transcode finishes asynchronously; the activity finishing marks that the next screen
		// has been started.
		TestSupport.waitFor(activity::isFinishing);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PublicReleaseShowActivity.class.getName(), next.getComponent().getClassName());
		// media_url points at the transcoded output, since its size differs from the 720x540
		// source.
		File out = new File(next.getStringExtra("media_url"));
		// 720x540 (4:3) is brought down to 640x480
		assertEquals("640x480", size(out));
	}

	@Test
	public void smallVideosKeepTheirSizeAndGoToAPost() throws Exception {
		File video = TestVideos.make(new File(dir, "small.mp4"), 320, 240, 1);
		videos.add(new Object[] { video.getPath(), video.length(), 1000, 320, 240 });
		VideoSelectedActivity activity = pick("SquareFragment", 1);
		click(activity, 0);
		TestSupport.waitFor(activity::isFinishing);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreatePostActivity.class.getName(), next.getComponent().getClassName());
		// A post from this source is marked with file_type 3.
		assertEquals(3, next.getIntExtra("file_type", 0));
		// Unlike the 720x540 source in the test above, a 320x240 source keeps its dimensions.
		assertEquals("320x240", size(new File(next.getStringExtra("media_url"))));
	}

	@Test
	public void transcodesAVideoWithoutADuration() throws Exception {
		File video = TestVideos.make(new File(dir, "nameless.mp4"), 320, 240, 1);
		// A zero duration still lets the video be picked and transcoded.
		videos.add(new Object[] { video.getPath(), video.length(), 0, 320, 240 });
		VideoSelectedActivity activity = pick("SquareFragment", 1);
		click(activity, 0);
		TestSupport.waitFor(activity::isFinishing);
		assertEquals(CreatePostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** the messages FfmpegUtils logged that start with the given text */
	private static List<String> logged(String start) {
		// Collects the text after the prefix from each matching log line, in log order.
		List<String> found = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FfmpegUtils")) {
			if (item.msg.startsWith(start)) {
				found.add(item.msg.substring(start.length()));
			}
		}
		return found;
	}

	@Test
	public void cancelStopsTheTranscode() throws Exception {
		// A 60-second 1280x720 clip gives the transcode enough running time to be cancelled
		// midway.
		File video = TestVideos.make(new File(dir, "long.mp4"), 1280, 720, 60, 5);
		videos.add(new Object[] { video.getPath(), video.length(), 60000, 1280, 720 });
		VideoSelectedActivity activity = pick("ClassVideoMainActivity", 1);
		click(activity, 0);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Waiting for a progress log line makes sure the transcode is running before cancel is
		// pressed.
		TestSupport.waitFor(() -> !logged("进度").isEmpty());
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button opens a confirmation dialog; idling lets it show, so it is the
		// latest dialog when its positive button is clicked.
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the cancelled run deletes its output and opens nothing
		TestSupport.waitFor(() -> !logged("取消转码").isEmpty());
		// The output path was logged when the run began, and after cancelling that file no longer
		// exists.
		assertFalse(new File(logged("输出视频路径：").get(0)).exists());
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void reportsWhatItCannotTranscode() throws Exception {
		File spaced = TestVideos.make(new File(dir, "my video.mp4"), 320, 240, 1);
		File broken = new File(dir, "broken.mp4");
		// Three bytes are not a playable video, so transcoding this one fails.
		java.nio.file.Files.write(broken.toPath(), new byte[] { 1, 2, 3 });
		videos.add(new Object[] { spaced.getPath(), spaced.length(), 1000, 320, 240 });
		videos.add(new Object[] { broken.getPath(), broken.length(), 1000, 320, 240 });
		VideoSelectedActivity activity = pick("ClassVideoMainActivity", 2);
		click(activity, 0);
		// A path containing a space is refused with a toast.
		TestSupport.waitFor(() -> "视频路径不能包含空格符".equals(ShadowToast.getTextOfLatestToast()));
		click(activity, 1);
		TestSupport.waitFor(() -> "转码失败".equals(ShadowToast.getTextOfLatestToast()));
		// Neither failure finishes the activity or starts another screen.
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
