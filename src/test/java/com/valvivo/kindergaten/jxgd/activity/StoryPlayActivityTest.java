/*
 * Follows one story from the radio list into the full player and checks play, pause, seek,
 * previous, next, single loop, collect and resume against the shared player run by PlayerHost. The
 * radio is opened with StoryRadioActivityTest's helpers, and each player screen is built from the
 * intent that the radio's bottom bar starts. PlayerHost.run advances playback by the given
 * milliseconds, and run(0) lets a command reach the player before its state is read.
 */
package com.valvivo.kindergaten.jxgd.activity;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.service.PlayerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes bitmap work, such as blurring the cover, run on real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryPlayActivityTest {

	/**
	 * Reads the story title shown on the player screen.
	 */
	static String title(StoryPlayActivity p) {
		return ((TextView) p.findViewById(R.id.tv_play_title)).getText().toString();
	}

	@Test
	public void playerControlsTheStory() throws Exception {
		PlayerHost.start();
		StoryRadioActivity radio = StoryRadioActivityTest.open();
		StoryRadioActivityTest.item((RecyclerView) radio.findViewById(R.id.rcv_radio_list), 1).performClick();
		// 100 ms lets the tapped story (list position 1, 月亮船) start before the player screen is
		// opened.
		PlayerHost.run(100);
		radio.findViewById(R.id.prl_botton_layout).performClick();
		StoryPlayActivity p = Robolectric.buildActivity(StoryPlayActivity.class, shadowOf(radio).getNextStartedActivity()).setup().get();
		assertEquals("月亮船", title(p));
		// the cover's blurred copy becomes the background
		waitFor(() -> p.findViewById(R.id.layout_radio_story).getBackground() instanceof BitmapDrawable);

		// pause, then a seek while paused moves the story and keeps it paused
		p.findViewById(R.id.iv_play_start).performClick();
		PlayerHost.run(0);
		assertEquals(State.PAUSED, PlayerHost.player().getState());
		SeekBar bar = p.findViewById(R.id.pb_play_progress);
		bar.setProgress(1500);
		// setProgress alone does not report a finished drag, so the listener's stop-tracking
		// callback is called by hand to make the seek happen.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		PlayerHost.run(0);
		assertEquals(State.PAUSED, PlayerHost.player().getState());
		// The raw position shows the seek landed at 1500 ms while the state stayed paused.
		assertEquals(1500, PlayerHost.player().getCurrentPositionRaw());
		// resume keeps the place in the list: the next story follows at the end
		p.findViewById(R.id.iv_play_start).performClick();
		// 600 ms of playback from the 1500 ms mark carries past the end of 月亮船, so the next story
		// in the list, 三只小猪, takes over.
		PlayerHost.run(600);
		assertEquals(State.STARTED, PlayerHost.player().getState());
		assertEquals("三只小猪", title(p));

		// previous and next
		p.findViewById(R.id.iv_play_before).performClick();
		PlayerHost.run(100);
		assertEquals("月亮船", title(p));
		p.findViewById(R.id.iv_play_next).performClick();
		PlayerHost.run(100);
		assertEquals("三只小猪", title(p));

		// single mode replays the story at its end
		p.findViewById(R.id.iv_play_loop).performClick();
		assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
		// Two seconds of playback would otherwise move on to another story; in single mode the
		// title and the started state stay the same.
		PlayerHost.run(2000);
		assertEquals("三只小猪", title(p));
		assertEquals(State.STARTED, PlayerHost.player().getState());

		// collect
		p.findViewById(R.id.iv_play_collection).performClick();
		// 三只小猪 sits at index 2 of the app's story list, one after 月亮船 at position 1, so collecting
		// it sets that entry's flag to 1 once the request completes.
		waitFor(() -> AppContext.getInstance().mp3Infos.get(2).getIscollect() == 1);

		// a player opened on a paused story resumes it with one tap
		radio.findViewById(R.id.iv_play_start).performClick();
		PlayerHost.run(0);
		assertEquals(State.PAUSED, PlayerHost.player().getState());
		radio.findViewById(R.id.prl_botton_layout).performClick();
		// q is built fresh from the radio's latest start intent while the story is paused.
		StoryPlayActivity q = Robolectric.buildActivity(StoryPlayActivity.class, shadowOf(radio).getNextStartedActivity()).setup().get();
		q.findViewById(R.id.iv_play_start).performClick();
		PlayerHost.run(0);
		assertEquals(State.STARTED, PlayerHost.player().getState());
	}
}
