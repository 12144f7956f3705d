/*
 * Robolectric test of the square feed inside MainActivity against a local test backend. Eleven
 * posts by the logged-in user and one by another user are published. The feed is then paged, liked
 * and cut down by a delete, and the hot, following and my-posts tabs each load their own list.
 * Every step depends on the posts and counts the step before it left, so the order matters.
 * Finally the create popup, reached through reflection, must start the right screen for each kind
 * of post.
 */
package com.valvivo.kindergaten.jxgd.square.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valvivo.kindergaten.jxgd.MainActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.activity.VideoSelectedActivity;
import com.valvivo.kindergaten.jxgd.square.SquareTests;
import com.valvivo.kindergaten.jxgd.square.activity.AudioRecordActivity;
import com.valvivo.kindergaten.jxgd.square.activity.CreatePostActivity;
import com.valvivo.kindergaten.jxgd.square.activity.CreateWebLinkPostActivity;
import com.valvivo.kindergaten.jxgd.square.adapter.PostUsersAdapter;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import backend.Backend;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SquareFragmentTest {

	@Test
	public void feedTabsPagingLikeDeleteAndCreateMenu() throws Exception {
		Backend.start();
		SquareTests.login(7);
		// 11 posts by user 7 and, published last, 1 by user 8: 12 posts in all, and the first page
		// holds 10.
		for (int i = 1; i <= 11; i++) {
			SquareTests.publish(7, "帖" + i);
		}
		SquareTests.publish(8, "别人的帖");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.main_tab_square).performClick();
		ListView list = (ListView) activity.findViewById(R.id.xListView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10);
		Posts first = (Posts) list.getItemAtPosition(list.getHeaderViewsCount());
		// The newest post comes first, so the post published last by user 8 is at the top.
		assertEquals("别人的帖", first.getTitle());

		// next page by nextid
		SquareFragment fragment = null;
		for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof SquareFragment) {
				fragment = (SquareFragment) f;
			}
		}
		// The second page holds the remaining 2 posts, which makes 12.
		fragment.onLoadMore();
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 12);

		// like from the list: count rises in the list and on the server
		SquareTests.row(list, 1).findViewById(R.id.tv_square_postlist_good).performClick();
		waitFor(() -> ((Posts) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).getLikecnt() == 1);

		// delete an own post after the confirm dialog
		Posts own = (Posts) list.getItemAtPosition(list.getHeaderViewsCount() + 1);
		SquareTests.row(list, 1).findViewById(R.id.tv_square_postlist_itemdelete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 11);
		for (int i = 0; i < 11; i++) {
			// Checks that none of the remaining 11 rows is the deleted post.
			assert ((Posts) list.getItemAtPosition(list.getHeaderViewsCount() + i)).getPostid() != own.getPostid();
		}

		// hot tab: the liked post first; mine: only own posts; following: nobody yet
		activity.findViewById(R.id.rbtn_square_hot).performClick();
		// The only liked post was deleted, so every post in the hot tab has 0 likes; the first
		// page still holds 10 of the 11 posts.
		waitFor(() -> list.getCount() > 2 && ((Posts) list.getItemAtPosition(list.getHeaderViewsCount())).getLikecnt() == 0
				&& list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10);
		// a load-more whose answer the next tab switch drops leaves the following tab its own list
		fragment.onLoadMore();
		activity.findViewById(R.id.rbtn_square_focus).performClick();
		// The following tab shows users, not posts, through its own adapter wrapped in the list's
		// header adapter.
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof PostUsersAdapter);
		activity.findViewById(R.id.rbtn_square_mypublish).performClick();
		// Of user 7's 11 posts, 帖11 was deleted, so 10 remain and 帖10 is the newest.
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10
				&& "帖10".equals(((Posts) list.getItemAtPosition(list.getHeaderViewsCount())).getTitle()));

		// the create popup opens the create screens
		activity.findViewById(R.id.iv_square_createpost).performClick();
		// popupWindow is private to the fragment, so reflection is the only way to reach its
		// buttons.
		Field f = SquareFragment.class.getDeclaredField("popupWindow");
		f.setAccessible(true);
		PopupWindow popup = (PopupWindow) f.get(fragment);
		popup.getContentView().findViewById(R.id.tv_square_picture).performClick();
		assertEquals(CreatePostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		popup.getContentView().findViewById(R.id.tv_square_audio).performClick();
		assertEquals(AudioRecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		popup.getContentView().findViewById(R.id.tv_square_weblink).performClick();
		assertEquals(CreateWebLinkPostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		popup.getContentView().findViewById(R.id.tv_square_video).performClick();
		// The video entry first asks through a dialog; choosing item 1 opens the video picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(VideoSelectedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
