/*
 * Checks the story radio list: playing and counting a story, collecting and uncollecting it in the
 * favourites tab, opening the player, and the bedtime mode that plays a chosen number of stories
 * and then locks the radio. The list and favourites load asynchronously from the backend, so every
 * check waits with waitFor or idles the main looper before reading items. open() and item() are
 * package-level so StoryPlayActivityTest can reuse them. setUp starts PlayerHost before each test
 * so playback can be stepped by hand.
 */
package com.valvivo.kindergaten.jxgd.activity;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.service.PlayerHost;
import com.valvivo.kindergaten.jxgd.util.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StoryRadioActivityTest {

	@Before
	public void setUp() throws Exception {
		PlayerHost.start();
	}

	/**
	 * Waits until the adapter exists and holds the four stories the backend returns, so callers
	 * can address positions 0 to 3.
	 */
	static StoryRadioActivity open() throws Exception {
		StoryRadioActivity a = Robolectric.buildActivity(StoryRadioActivity.class).setup().get();
		RecyclerView list = a.findViewById(R.id.rcv_radio_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
		return a;
	}

	/** the list item at position, laid out */
	static View item(RecyclerView list, int position) {
		// Idling the main looper lets the RecyclerView lay out; before that,
		// findViewHolderForAdapterPosition returns null and reading itemView would throw.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void playsCollectsAndOpensThePlayer() throws Exception {
		StoryRadioActivity a = open();
		RecyclerView list = a.findViewById(R.id.rcv_radio_list);
		assertEquals("月亮船", text(item(list, 1), R.id.tv_item_story_title));
		// The click count before the play; the same row reads 31 at the end, once the play has
		// been counted.
		assertEquals("30", text(item(list, 1), R.id.tv_item_story_click));

		// tapping a story plays it through the service and counts the play
		item(list, 1).performClick();
		// The tap goes through the player service, and 100 ms lets it start before the state is
		// checked.
		PlayerHost.run(100);
		assertEquals(ShadowMediaPlayer.State.STARTED, PlayerHost.player().getState());
		// The bottom bar picks up the playing story's title.
		assertEquals("月亮船", text(a.getWindow().getDecorView(), R.id.tv_paly_title));

		// collect: the favourites tab then holds the story
		a.findViewById(R.id.iv_play_collection).performClick();
		// Collecting answers asynchronously, so the toast is awaited before the favourites tab is
		// opened.
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.rbtn_radio_collection).performClick();
		RecyclerView favourites = a.findViewById(R.id.rcv_radio_collectionlist);
		waitFor(() -> favourites.getAdapter() != null && favourites.getAdapter().getItemCount() == 1);
		assertEquals("月亮船", text(item(favourites, 0), R.id.tv_item_story_title));
		// The favourites row shows the story's collect count, which is 1 after this single
		// collect.
		assertEquals("1", text(item(favourites, 0), R.id.tv_item_story_collection));

		// and uncollecting takes it out again
		a.findViewById(R.id.iv_play_collection).performClick();
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// After uncollecting, the favourites list is empty again.
		assertEquals(0, favourites.getAdapter().getItemCount());

		// the bottom bar opens the player on the playing story
		a.findViewById(R.id.prl_botton_layout).performClick();
		Intent player = shadowOf(a).getNextStartedActivity();
		assertEquals(StoryPlayActivity.class.getName(), player.getComponent().getClassName());
		// The intent carries the playing story's list position and its media URL, so the player
		// opens on the same story.
		assertEquals(1, player.getIntExtra("listPosition", -1));
		assertEquals("http://media.example/stories/story2.mp3", player.getStringExtra("url"));

		// the backend counted the play: a new radio shows it
		assertEquals("31", text(item(open().findViewById(R.id.rcv_radio_list), 1), R.id.tv_item_story_click));
	}

	@Test
	public void finishedBedtimeLocksTheRadio() throws Exception {
		StoryRadioActivity a = open();
		// The bedtime tab first shows a dialog that must be confirmed; then four stories are
		// chosen and bedtime is entered.
		a.findViewById(R.id.rbtn_radio_bedtime).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_radio_comfig).performClick();
		a.findViewById(R.id.tv_play_count4).performClick();
		a.findViewById(R.id.btn_into_hedtime).performClick();
		// The app's story list holds four entries once bedtime starts.
		assertEquals(4, AppContext.getInstance().mp3Infos.size());
		Dialog bedtime = ShadowDialog.getLatestDialog();
		// 100 ms starts the first story and 2000 ms more moves on to the second, so the bedtime
		// dialog reads 2/4.
		PlayerHost.run(100);
		PlayerHost.run(2000);
		assertEquals("2/4", text(bedtime.getWindow().getDecorView(), R.id.tv_hedtime_mode_progress));
		// the radio's own controls are refused while bedtime runs
		a.findViewById(R.id.iv_play_next).performClick();
		assertEquals("睡前模式不支持", ShadowToast.getTextOfLatestToast());

		// Three more two-second steps run through the remaining stories and end bedtime.
		PlayerHost.run(2000);
		PlayerHost.run(2000);
		PlayerHost.run(2000);
		// Finishing stores a positive time under time_sleepmode in shared preferences, and the
		// good-night tip replaces the bedtime progress.
		assertTrue(SharedPreferencesHelper.getInstance(a).getLong("time_sleepmode", 0) > 0);
		assertEquals("宝宝晚安了，明天再来吧~", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_hedtime_mode_tip));
		// the open radio is locked too: closing the good-night screen leaves it
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_left).performClick();
		assertTrue(a.isFinishing());

		// a new radio opens locked: only the good-night screen, no stories loaded
		StoryRadioActivity locked = Robolectric.buildActivity(StoryRadioActivity.class).setup().get();
		assertEquals("宝宝晚安了，明天再来吧~", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_hedtime_mode_tip));
		// Half a second of idling gives any load time to run; an adapter that is still null shows
		// no stories were fetched.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertNull(((RecyclerView) locked.findViewById(R.id.rcv_radio_list)).getAdapter());
	}
}
