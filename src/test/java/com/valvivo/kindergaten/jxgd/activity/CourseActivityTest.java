/*
 * Tests the course list and course detail screens. The list loads graded course pages, switches
 * grade tabs, keeps a late reply in the tab that asked for it, and retries a failed load from its
 * tip. The detail screen loads a guide page in a WebView and plays video through one of two
 * players. It also shows lesson rows in a second tab. setUp starts the backend and sets uid 501
 * before each test, and the guide URL carries that uid.
 */
package com.valvivo.kindergaten.jxgd.activity;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.activity.classvideo.VideoPlayActivity;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.BookCourse;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.player.PLVideoTextureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Course list and course detail against the stand-in's courses (stubs/data/backend.json). */
@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
		AccountInfo account = new AccountInfo();
		account.setUid(501);
		AppServer.getInstance().setmAccountInfo(account);
	}

	/**
	 * The course list has a header view, so its adapter is a HeaderViewListAdapter, and the
	 * wrapped adapter holds only courses.
	 */
	private static ListAdapter courses(CourseActivity a) {
		return ((HeaderViewListAdapter) a.listview_course.getAdapter()).getWrappedAdapter();
	}

	private static String title(CourseActivity a, int i) {
		return ((BookCourse) courses(a).getItem(i)).getTitle();
	}

	/** taps the list row at position (after the header) and opens the detail screen it starts */
	private static CourseDetailActivity open(CourseActivity a, int position) {
		// The list header takes position 0, so course n sits at position n + 1; the clicked view
		// is passed as null.
		a.listview_course.performItemClick(null, position + 1, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
	}

	/**
	 * Returns the started player's class name and the named extra joined by a space, so one
	 * assertion checks both.
	 */
	private static String startedPlayer(CourseDetailActivity d, String extra) {
		d.findViewById(R.id.iv_btn_play).performClick();
		Intent intent = shadowOf(d).getNextStartedActivity();
		return intent.getComponent().getClassName() + " " + intent.getStringExtra(extra);
	}

	@Test
	public void pagesGradesAndOpensACourse() throws Exception {
		CourseActivity a = Robolectric.buildActivity(CourseActivity.class).setup().get();
		// The small tab is selected at start. Its first page holds 10 courses and the second adds
		// one, so a third load only shows the no-more toast.
		waitFor(() -> courses(a).getCount() == 10);
		assertEquals("认识颜色", title(a, 0));
		a.onLoadMore();
		waitFor(() -> courses(a).getCount() == 11);
		assertEquals("小熊的帽子", title(a, 10));
		a.onLoadMore();
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		// The middle tab loads its own single course. Going back to small shows its 11 courses
		// without a wait, so each tab keeps what it loaded.
		a.findViewById(R.id.rbtn_course_middle).performClick();
		waitFor(() -> courses(a).getCount() == 1);
		assertEquals("好饿的毛毛虫", title(a, 0));
		a.findViewById(R.id.rbtn_course_small).performClick();
		assertEquals(11, courses(a).getCount());
		a.findViewById(R.id.rbtn_course_middle).performClick();

		// a course whose video is not on Qiniu plays as a CC video by id
		CourseDetailActivity d = open(a, 0);
		assertEquals(VideoPlayActivity.class.getName() + " C0A1B2C3D4E5F6A7", startedPlayer(d, "videoId"));
	}

	@Test
	public void aLateReplyStaysInItsTabAndAFailedLoadIsRetried() throws Exception {
		// the middle tab is picked before the small tab's first page has come back
		CourseActivity a = Robolectric.buildActivity(CourseActivity.class).setup().get();
		// Middle and then small are tapped before any reply arrives. The small tab must still end
		// with its 10 courses and the middle tab with its one, whichever reply comes first.
		a.findViewById(R.id.rbtn_course_middle).performClick();
		a.findViewById(R.id.rbtn_course_small).performClick();
		waitFor(() -> courses(a).getCount() == 10);
		a.findViewById(R.id.rbtn_course_middle).performClick();
		waitFor(() -> courses(a).getCount() == 1);
		assertEquals("好饿的毛毛虫", title(a, 0));

		// Removing the route makes the first load fail and show the tip text. Restoring the route
		// and tapping the tip loads the 10 courses and hides the tip.
		Backend.Route route = Backend.get().routes.remove("/book/getBookCourse");
		CourseActivity b = Robolectric.buildActivity(CourseActivity.class).setup().get();
		waitFor(() -> "网络不给力哦".equals(b.tv_tip.getText().toString()));
		Backend.get().route("/book/getBookCourse", route);
		b.layout_tip.performClick();
		waitFor(() -> courses(b).getCount() == 10);
		assertEquals(View.GONE, b.layout_tip.getVisibility());
	}

	@Test
	public void detailShowsGuidePageAndLessonRows() throws Exception {
		CourseActivity a = Robolectric.buildActivity(CourseActivity.class).setup().get();
		waitFor(() -> courses(a).getCount() == 10);
		CourseDetailActivity d = open(a, 0);
		// The guide URL carries the first course's id, 11, and uid 501 from setUp.
		String guide = "http://h5.example/book/guide?courseid=11&uid=501";
		assertEquals(guide, shadowOf(d.webview_detail).getLastLoadedUrl());
		// a guide page that fails keeps its failure tip, and a tap on the tip loads the page again
		WebViewClient client = shadowOf(d.webview_detail).getWebViewClient();
		// An error followed by onPageFinished for the same URL must leave the tip shown. A tap
		// reloads the WebView once, and a later finish with no error hides the tip.
		client.onReceivedError(d.webview_detail, -2, "net::ERR_FAILED", guide);
		client.onPageFinished(d.webview_detail, guide);
		assertEquals("网络不给力哦", d.tv_tip.getText().toString());
		assertEquals(View.VISIBLE, d.layout_tip.getVisibility());
		d.layout_tip.performClick();
		assertEquals(1, shadowOf(d.webview_detail).getReloadInvocations());
		client.onPageFinished(d.webview_detail, guide);
		assertEquals(View.GONE, d.layout_tip.getVisibility());
		// Course 11's video has a path, so it plays in PLVideoTextureActivity by URL, unlike the
		// first test's course, which plays by id.
		assertEquals(PLVideoTextureActivity.class.getName() + " http://qn.video.example/course11.mp4", startedPlayer(d, "videoPath"));

		// The message tab shows the lesson list of five rows: text rows at positions 0 to 3, where
		// row 3 shows index 2, and an image row at position 4.
		d.findViewById(R.id.rbtn_coursedetail_message).performClick();
		ListView rows = d.findViewById(R.id.lv_bookcourse_detal);
		assertEquals(View.VISIBLE, rows.getVisibility());
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(5, rows.getAdapter().getCount());
		String[] texts = { "教学目标", "认识红黄蓝三种颜色", "读一读绘本", "说一说身边的颜色" };
		for (int i = 0; i < texts.length; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals(texts[i], ((TextView) row.findViewById(R.id.tv_text)).getText().toString());
		}
		assertEquals("2", ((TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.tv_index)).getText().toString());
		assertEquals(R.id.iv_image, rows.getAdapter().getView(4, null, rows).findViewById(R.id.iv_image).getId());
	}
}
