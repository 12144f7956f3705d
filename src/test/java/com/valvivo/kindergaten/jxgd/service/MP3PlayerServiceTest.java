/*
 * Drives MP3PlayerService through PlayerHost, which hands each started intent to one service
 * instance and advances the main looper's clock, so a 2000 ms story ends after each two seconds of
 * idling. setUp puts three served stories into the shared AppContext list before every test. send
 * starts the service with a message code and, for a non-negative position, that story's url, index
 * and status. broadcasts then picks the broadcasts of one action from everything the app has sent
 * so far.
 */
package com.valvivo.kindergaten.jxgd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.bean.Story;
import com.valvivo.kindergaten.jxgd.util.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MP3PlayerServiceTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		PlayerHost.start();
		app = RuntimeEnvironment.getApplication();
		List<Story> stories = new ArrayList<Story>();
		for (int n = 1; n <= 3; n++) {
			stories.add(new Story("故事" + n, "", "", "http://media.example/stories/story" + n + ".mp3", "", 2, 0, 0, n, 0));
		}
		AppContext.getInstance().mp3Infos = stories;
	}

	/**
	 * A negative position sends the message code alone; run(0) delivers the intent and runs only
	 * what is already due on the main looper.
	 */
	void send(int msg, int position, int status) {
		Intent intent = new Intent(app, MP3PlayerService.class).putExtra("MSG", msg);
		if (position >= 0) {
			intent.putExtra("url", AppContext.getInstance().mp3Infos.get(position).getUrl()).putExtra("listPosition", position).putExtra("status", status);
		}
		app.startService(intent);
		PlayerHost.run(0);
	}

	List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (i.getAction().equals("com.valvivo.kindergaten.action." + action)) {
				found.add(i);
			}
		}
		return found;
	}

	@Test
	public void bedtimeModeOutlivesPauseAndEndsInSleep() {
		send(1, 1, 4);
		send(3, -1, 0);
		send(4, -1, 0);
		// Story index 1 lasts 2000 ms, so this run ends it and the first update names index 2, the
		// next story.
		PlayerHost.run(2000);
		assertEquals(2, broadcasts("UPDATE_ACTION").get(0).getIntExtra("current", -1));
		assertEquals(0, broadcasts("SLEEP_MODE").size());
		PlayerHost.run(2000);
		assertEquals(1, broadcasts("SLEEP_MODE").size());
		assertTrue(SharedPreferencesHelper.getInstance(app).getLong("time_sleepmode", 0) > 0);
		assertTrue(shadowOf(PlayerHost.service).isStoppedBySelf());
	}

	@Test
	public void randomModeReachesEveryStory() {
		send(1, 0, 2);
		// Forty runs of 2000 ms cover forty story lengths, enough for status 2 to land on each of
		// the three indices.
		for (int i = 0; i < 40; i++) {
			PlayerHost.run(2000);
		}
		Set<Integer> played = new HashSet<Integer>();
		for (Intent i : broadcasts("UPDATE_ACTION")) {
			played.add(i.getIntExtra("current", -1));
		}
		assertEquals(3, played.size());
	}

	@Test
	public void stopLeavesTheStoryStopped() {
		send(1, 0, 3);
		send(2, -1, 0);
		PlayerHost.run(100);
		assertEquals(ShadowMediaPlayer.State.PREPARED, PlayerHost.player().getState());
	}

	@Test
	public void ticksOncePerSecondAfterReplays() {
		send(1, 0, 3);
		send(7, 0, 3);
		// Only ticks after the replay are counted, and 1500 ms holds exactly one whole second.
		shadowOf(app).clearBroadcastIntents();
		PlayerHost.run(1500);
		assertEquals(1, broadcasts("MUSIC_CURRENT").size());
	}
}
