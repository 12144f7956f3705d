/*
 * Tests the followed-user screens against the local backend. It follows user 8 through
 * SquareViewModel, lists followed users on the square tab, opens one user's posts in
 * FocusPostsActivity, pages that list from its footer, and checks that the screen closes when no
 * uid is given. Posts are published as other users through SquareTests, which signs back in as
 * user 7 afterward. List sizes are counted in rows, which leave out header and footer views.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.MainActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.SquareTests;
import com.valvivo.kindergaten.jxgd.square.entity.PostUser;
import com.valvivo.kindergaten.jxgd.square.fragment.FocusPostsFragment;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;
import com.valvivo.kindergaten.jxgd.square.viewmodel.SquareViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import backend.Backend;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FocusPostsActivityTest {

	/**
	 * A result of -1 means there is no adapter yet, so a wait on a count of 0 or more cannot pass
	 * before the list exists.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void followedUserPostsAndUnfollowFromTheFollowingList() throws Exception {
		Backend.start();
		SquareTests.login(7);
		SquareTests.publish(9, "九号的帖");
		SquareTests.publish(8, "八号的第一帖");
		SquareTests.publish(8, "八号的第二帖");
		int[] code = { -99 };
		// Follows user 8 as user 7; the callback's code 0 marks success.
		SquareViewModel.getInstance().postCreatecollectByuser(8, 1, (c, m, o) -> code[0] = c);
		waitFor(() -> code[0] == 0);
		// The newest post is user 8's second post, and it now reports the follow.
		assertEquals(1, SquareTests.newest().getIscollect());

		// the following tab lists user 8; a row opens that user's posts
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_square).performClick();
		main.findViewById(R.id.rbtn_square_focus).performClick();
		ListView following = (ListView) main.findViewById(R.id.xListView);
		// Waiting on the item type, not only on the adapter, makes sure the following list has
		// loaded.
		waitFor(() -> following.getAdapter() != null && following.getItemAtPosition(following.getHeaderViewsCount()) instanceof PostUser);
		// Only user 8 is followed, so user 9 does not appear.
		assertEquals(1, rows(following));
		SquareTests.row(following, 0).findViewById(R.id.item_square_focus).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(8, open.getIntExtra("uid", 0));

		FocusPostsActivity activity = Robolectric.buildActivity(FocusPostsActivity.class, open).setup().get();
		// The title is the nickname "用户8" that SquareTests.login set while publishing as user 8.
		assertEquals("用户8", ((TextView) activity.findViewById(R.id.navigation_title)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.xListView);
		waitFor(() -> rows(list) == 2);
		// The list is newest first, so the second post heads it.
		assertEquals("八号的第二帖", ((Posts) list.getItemAtPosition(list.getHeaderViewsCount())).getTitle());

		// unfollow from the following list
		SquareTests.row(following, 0).findViewById(R.id.btn_square_focus).performClick();
		waitFor(() -> rows(following) == 0);
		assertEquals(0, SquareTests.newest().getIscollect());
	}

	@Test
	public void pagesOnFromTheFooterAndKeepsOneListWhenRecreated() throws Exception {
		Backend.start();
		SquareTests.login(7);
		for (int i = 1; i <= 11; i++) {
			SquareTests.publish(8, "帖" + i);
		}
		ActivityController<FocusPostsActivity> controller = Robolectric.buildActivity(FocusPostsActivity.class,
				new Intent().putExtra("uid", 8)).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.xListView);
		waitFor(() -> rows(list) == 10);
		// With ten data rows at positions 0 to 9, position 10 is the footer, and clicking it loads
		// the eleventh post.
		SquareTests.row(list, 10).performClick();
		waitFor(() -> rows(list) == 11);
		controller.recreate();
		// Recreating must not add a second fragment on top of the restored one.
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
		controller.pause().stop().destroy();
	}

	@Test
	public void withoutUidTheScreenClosesQuietly() throws Exception {
		ActivityController<FocusPostsActivity> controller = Robolectric.buildActivity(FocusPostsActivity.class).setup();
		assertTrue(controller.get().isFinishing());
		Map<Object, Object> params = new HashMap<>();
		params.put("square_post", new Posts());
		((FocusPostsFragment) controller.get().getSupportFragmentManager().getFragments().get(0)).onEventMainThread(new AppEvent(52, params));
		controller.pause().stop().destroy();
	}
}
