/*
 * Exercises VideoPlayActivity and its VideoPlayFragment, with ShadowMediaPlayer supplying each
 * source's duration and a shadowed ConnectivityManager choosing Wi-Fi, mobile data or no network.
 * The start helper remembers the most recent MediaPlayer, so tests can read its position and play
 * state, and keeps the controller so a test can recreate or destroy the screen. The tests cover:
 * rotation keeping one fragment; a timer tick that runs after destroy; play, pause and seek on a
 * local file; a confirm dialog on mobile data; a warning with no network; and a toast for a
 * missing file.
 */
package com.valvivo.core.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvivo.core.R;
import com.valvivo.kindergaten.jxgd.TestSupport;
import com.valvivo.kindergaten.jxgd.TestVideos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

	/**
	 * The create listener sets this each time a MediaPlayer is built, so after a recreation it
	 * refers to the newest player.
	 */
	private MediaPlayer player;
	private ActivityController<VideoPlayActivity> controller;

	/**
	 * All three hooks are installed before setup() so the first player and the first network check
	 * already see them.
	 */
	private VideoPlayActivity start(String url, int networkType) {
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true,
				NetworkInfo.State.CONNECTED));
		// MediaInfo(2000, 0) gives the source a 2000 ms duration and no preparation delay. The
		// seek bar's max of 2000 and the 00:02 time label both follow from this.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
		controller = Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra("url", url)).setup();
		return controller.get();
	}

	@Test
	public void keepsOnePlayerWhenTurnedAndIgnoresALateTick() throws Exception {
		start(TestVideos.make(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.mp4"), 320, 240, 2).getPath(), ConnectivityManager.TYPE_WIFI);
		// recreate() destroys and rebuilds the activity as a rotation does. Exactly one fragment
		// afterwards shows that the restored fragment was not added a second time.
		VideoPlayActivity activity = controller.recreate().get();
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
		TestSupport.waitFor(() -> activity.findViewById(R.id.iv_media_status).isSelected());
		// a network tick already running when the screen closes posts after onDestroy cleared the queue
		Field tick = VideoPlayFragment.class.getDeclaredField("networkInfoTimerTask");
		// The private timer task is read by reflection before destroy. It is then run by hand and
		// the looper idled; the test passes only if neither step throws.
		tick.setAccessible(true);
		TimerTask running = (TimerTask) tick.get(activity.getSupportFragmentManager().getFragments().get(0));
		controller.destroy();
		running.run();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void playsPausesAndSeeksALocalVideo() throws Exception {
		File video = TestVideos.make(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.mp4"), 320, 240, 2);
		VideoPlayActivity activity = start(video.getPath(), ConnectivityManager.TYPE_WIFI);
		View state = activity.findViewById(R.id.iv_media_status);
		TestSupport.waitFor(() -> state.isSelected());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlayout_mediaplayer_controller).getVisibility());
		// 2000 ms formats as minutes and seconds, 00:02.
		assertEquals("00:02", ((TextView) activity.findViewById(R.id.tv_mediaplayer_time)).getText().toString());
		SeekBar seekbar = activity.findViewById(R.id.seekbar_mediaplayer);
		assertEquals(2000, seekbar.getMax());
		// Clicking the selected status view pauses playback and clears its selected state.
		state.performClick();
		assertTrue(!state.isSelected());
		// The listener is called directly with progress 1500 and fromUser true, then
		// onStopTrackingTouch seeks. The player reports 1500 once the looper has run.
		shadowOf(seekbar).getOnSeekBarChangeListener().onProgressChanged(seekbar, 1500, true);
		shadowOf(seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(seekbar);
		TestSupport.waitFor(() -> player.getCurrentPosition() == 1500);
		activity.finish();
	}

	@Test
	public void asksBeforePlayingOnMobileData() throws Exception {
		// A remote URL on TYPE_MOBILE shows a confirm dialog first. Playback starts only after its
		// positive button is pressed.
		VideoPlayActivity activity = start("http://media.example/A-timetree/b.mp4", ConnectivityManager.TYPE_MOBILE);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("继续播放", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> player.isPlaying());
		activity.finish();
	}

	@Test
	public void warnsWithoutANetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		String url = "http://media.example/A-timetree/c.mp4";
		// a stream that never gets ready
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, -1));
		// No active network at all. This test skips start(), so no create listener is set and the
		// player field is not used.
		shadowOf(cm).setActiveNetworkInfo(null);
		VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra("url", url)).setup().get();
		TextView warning = activity.findViewById(R.id.tv_mediaplayer_warning);
		TestSupport.waitFor(() -> warning.getVisibility() == View.VISIBLE);
		assertEquals("网络异常，请稍后再试", warning.getText().toString());
		activity.finish();
	}

	@Test
	public void refusesAMissingFile() {
		// The file is never created. The toast is already there when setup() returns, so no wait
		// is needed.
		start(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.mp4").getPath(), ConnectivityManager.TYPE_WIFI);
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
	}
}
