/*
 * Exercises the lock-screen message list against the app's local database: it seeds lock-screen
 * and recent-message rows, opens the activity and checks what a double tap and the ignore button
 * leave behind. An event subscriber from HomeFragementTest records the event types posted on the
 * default EventBus while a message is opened. The second test drives the lifecycle through a
 * controller to see that the wake lock taken on a new intent is released on destroy.
 */
package com.valvivo.kindergaten.jxgd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.MessageLockScreen;
import com.valvivo.kindergaten.jxgd.bean.MessageRecent;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.fragment.HomeFragementTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

	@Test
	public void doubleTapOpensAndIgnoreClears() throws Exception {
		DbUtils db = DbHelper.getDB(AppContext.getInstance());
		db.save(new MessageLockScreen(7, "周三晚上家长会", "103", "0", 0, 1, "http://web.example/notice/103", "", "", ""));
		db.save(new MessageLockScreen(1, "周五上午开放日", "102", "16", 1, 2, "", "", "", ""));
		// The recent-message row for sender 16 starts with two unread, and opening that sender's
		// messages must reset it to zero.
		db.save(new Gson().fromJson("{\"action\":1,\"fromId\":16,\"typeid\":1,\"toId\":1,\"newcount\":2}", MessageRecent.class));
		HomeFragementTest.Events events = new HomeFragementTest.Events();
		// Registered before the activity is built, so every event posted while the message is
		// opened is caught.
		EventBus.getDefault().register(events);

		LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview_message);
		assertEquals(2, list.getAdapter().getCount());
		// one tap only hints; a second tap within a second opens the public account's messages
		list.performItemClick(null, 1, 0);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(PublicAccountMessageList.class.getName(), open.getComponent().getClassName());
		assertEquals("16", open.getStringExtra("fromId"));
		// Opening resets the unread count, posts event type 17, closes the lock screen and deletes
		// every stored lock-screen message.
		assertEquals(0, db.findFirst(MessageRecent.class).getNewcount());
		assertTrue(events.types.contains(17));
		assertTrue(activity.isFinishing());
		assertEquals(0, db.findAll(MessageLockScreen.class).size());
		// Unregistered here so the subscriber does not stay on the shared default bus after this
		// part of the test.
		EventBus.getDefault().unregister(events);

		// "忽略" deletes them all
		db.save(new MessageLockScreen(7, "周三晚上家长会", "103", "0", 0, 1, "", "", "", ""));
		// A fresh activity is built over a single new row, so the ignore button has something to
		// delete.
		activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		activity.findViewById(R.id.ignore_message_btn).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(0, db.findAll(MessageLockScreen.class).size());
	}

	@Test
	public void closingSoonAfterANewIntentReleasesTheWakeLock() {
		ActivityController<LockScreenActivity> c = Robolectric.buildActivity(LockScreenActivity.class).setup();
		// A new intent delivered to the running activity is what takes the wake lock read next.
		c.newIntent(new Intent());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Pausing, stopping and destroying right after must leave the lock released.
		c.pause().stop().destroy();
		assertFalse(lock.isHeld());
	}
}
