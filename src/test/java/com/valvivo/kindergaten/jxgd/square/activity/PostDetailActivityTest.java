/*
 * Robolectric tests of the post detail screen against a local test backend, using SquareTests to
 * log in as users and publish posts. Each test reads server state through SquareTests.newest() and
 * SquareViewModel, and checks what the screen's lists and text views show. The tests cover
 * replies, share, likes, follows, the likers list and reply deletion, rendering by post type,
 * reloads while stopped, recreation, a missing post id, and a comment with a picture uploaded
 * through UploadPostService. Screens built through open() are kept in a list and destroyed after
 * each test.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.square.SquareTests;
import com.valvivo.kindergaten.jxgd.square.entity.Comment;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;
import com.valvivo.kindergaten.jxgd.square.fragment.PostDetailFragment;
import com.valvivo.kindergaten.jxgd.square.service.UploadPostService;
import com.valvivo.kindergaten.jxgd.square.viewmodel.SquareViewModel;
import com.valvivo.kindergaten.jxgd.widget.X5WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {

	@Test
	public void replyLikeFollowLikersDeleteReplyAndDeletedPostCloses() throws Exception {
		Backend.start();
		SquareTests.login(7);
		SquareTests.publish(502, "周末去哪");
		Posts post = SquareTests.newest();
		SquareTests.login(502);
		// One-element arrays let the callback lambdas write a result, and -99 marks that no
		// callback has run yet.
		int[] made = { -99 };
		// Sent while user 502 is logged in, so the comment belongs to 502 and user 7 can later
		// reply to it.
		SquareViewModel.getInstance().createComment((c, m, o) -> made[0] = c, new Comment(502, 0, "大家说说"), post.getPostid());
		waitFor(() -> made[0] == 0);
		// The screen is opened as user 7, the post's author, so likes, follows and the reply come
		// from 7.
		SquareTests.login(7);
		PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class,
				new Intent().putExtra("postid", post.getPostid())).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.tv_postdetail_title);
		waitFor(() -> "周末去哪".equals(title.getText().toString()));

		// reply to user 502's comment through the reply bar
		ListView comments = (ListView) activity.findViewById(R.id.xListView_postdetail_comments);
		// The first comment sits right after the header views, so its adapter position equals the
		// header count.
		int row = comments.getHeaderViewsCount();
		// Selecting a comment with no row view opens its reply panel; the reply button then
		// directs the send bar at that comment's author.
		comments.performItemClick(null, row, row);
		activity.findViewById(R.id.btn_postdetail_comment_reply).performClick();
		((EditText) activity.findViewById(R.id.et_postdetail_sendcomment_comment)).setText("去动物园");
		activity.findViewById(R.id.btn_postdetail_sendcomment_send).performClick();
		// Counts only the comment rows: the original comment and the new reply make 2.
		waitFor(() -> comments.getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount() == 2);
		// The reply is appended after the comment it answers, so it sits at row + 1 and targets
		// user 502.
		Comment reply = (Comment) comments.getItemAtPosition(row + 1);
		assertEquals(502, reply.getTouserid());
		assertEquals("李华妈妈", reply.getTonickname());
		assertEquals(2, SquareTests.newest().getCommentcnt());

		// share: the url names the account's role
		AppServer.getInstance().getAccountInfo().setRole(1);
		activity.findViewById(R.id.iv_postdetail_share).performClick();
		assertEquals("share: 周末去哪 / 内容周末去哪 / http://m.portal.example/Square/Info_Detail_View_sgs?role=1&postid=" + post.getPostid(),
				ShadowLog.getLogsForTag("OnekeyShare").get(0).msg);

		// like, follow
		activity.findViewById(R.id.iv_postdetail_good).performClick();
		waitFor(() -> "1".equals(((TextView) activity.findViewById(R.id.tv_postdetail_good)).getText().toString()));
		activity.findViewById(R.id.btn_postdetail_focus).performClick();
		waitFor(() -> "取消关注".equals(((TextView) activity.findViewById(R.id.btn_postdetail_focus)).getText().toString()));
		// Fetched again from the server to check that the like and the follow were stored and not
		// only shown.
		Posts seen = SquareTests.newest();
		assertEquals(1, seen.getLikecnt());
		assertEquals(1, seen.getIscollect());

		// the likers list
		activity.findViewById(R.id.rlayout_postdetail_goods).performClick();
		// Clicking the likers row only records an intent here; the test builds the next screen
		// from that intent itself.
		Intent likers = shadowOf(activity).getNextStartedActivity();
		GoodScanActivity scan = Robolectric.buildActivity(GoodScanActivity.class, likers).setup().get();
		assertEquals("已有1人点赞", ((TextView) scan.findViewById(R.id.navigation_title)).getText().toString());
		// Finished through AppManager so its activity stack does not keep the likers screen.
		AppManager.getAppManager().finishActivity(scan);

		// delete the own reply from its reply panel
		comments.performItemClick(null, row + 1, row + 1);
		activity.findViewById(R.id.btn_postdetail_comment_delete).performClick();
		waitFor(() -> comments.getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount() == 1);
		assertEquals(1, SquareTests.newest().getCommentcnt());

		// a post deleted elsewhere closes the screen on refresh
		int[] code = { -99 };
		// The post is deleted through the view model, not through the screen, so the open screen
		// only learns of it on its next refresh.
		SquareViewModel.getInstance().deletePost(post.getPostid(), (c, m, o) -> code[0] = c);
		waitFor(() -> code[0] == 0);
		((com.valvivo.kindergaten.jxgd.square.fragment.PostDetailFragment) activity.getSupportFragmentManager().getFragments().get(0)).onRefresh();
		// The deleted-post message may appear in the tip view or as a toast, and either one is
		// accepted.
		waitFor(() -> "帖子已被删除".equals(((TextView) activity.findViewById(R.id.tv_tip)).getText().toString())
				|| "帖子已被删除".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// Lets delayed tasks on the main looper run for up to three seconds so the screen can
		// close after its message.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		waitFor(activity::isFinishing);
	}

	@Test
	public void contentByType() throws Exception {
		Backend backend = Backend.start();
		SquareTests.login(7);
		String a = backend.store("square-files.example", "a.jpg", new byte[] { 1 });
		String b = backend.store("square-files.example", "b.jpg", new byte[] { 2 });
		// Trace of the publish arguments: author 8, title, content, type 2, the two file urls
		// joined by a comma, and "0", so the pictures list must show 2 rows.
		SquareTests.publish(8, "两张图", "看图", 2, a + "," + b, "0");
		PostDetailActivity pictures = open(SquareTests.newest());
		ListView list = (ListView) pictures.findViewById(R.id.lv_postdetail_pictures);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		// Type 4 with "5" is an audio post, and its duration is shown as 5 seconds.
		SquareTests.publish(8, "儿歌", "听", 4, backend.store("square-files.example", "s.amr", new byte[] { 3 }), "5");
		PostDetailActivity audio = open(SquareTests.newest());
		waitFor(() -> audio.findViewById(R.id.tv_duration) != null);
		assertEquals("音频：5秒", ((TextView) audio.findViewById(R.id.tv_duration)).getText().toString());

		// Type 5 is a web link post whose content is the url, so the page must load that url in
		// the web view.
		SquareTests.publish(8, "好文", "http://news.example/read.html", 5, a, "0");
		PostDetailActivity web = open(SquareTests.newest());
		X5WebView x5 = (X5WebView) web.findViewById(R.id.webview_postdetail);
		waitFor(() -> web.findViewById(R.id.flayout_webview).getVisibility() == android.view.View.VISIBLE);
		// X5WebView wraps a platform WebView, and the url is read from that WebView's shadow.
		assertEquals("http://news.example/read.html", shadowOf((android.webkit.WebView) x5.getView()).getLastLoadedUrl());
	}

	@Test
	public void audioLoadedInTheBackgroundRecreationAndMissingPost() throws Exception {
		Backend backend = Backend.start();
		SquareTests.login(7);
		SquareTests.publish(8, "儿歌", "听", 4, backend.store("square-files.example", "s.amr", new byte[] { 3 }), "5");
		ActivityController<PostDetailActivity> c = Robolectric.buildActivity(PostDetailActivity.class,
				new Intent().putExtra("postid", SquareTests.newest().getPostid())).setup();
		ListView comments = (ListView) c.get().findViewById(R.id.xListView_postdetail_comments);
		waitFor(() -> c.get().findViewById(R.id.tv_duration) != null);
		// The current adapter is kept so the wait below can tell when the reload has put a new
		// adapter on the list.
		Object shown = comments.getAdapter();
		// the reloaded detail arrives while the screen is in the background
		c.pause().saveInstanceState(new Bundle()).stop();
		((PostDetailFragment) c.get().getSupportFragmentManager().getFragments().get(0)).onRefresh();
		// The reload must reach the list while the screen is stopped, and the audio duration must
		// still be right after the screen resumes.
		waitFor(() -> comments.getAdapter() != shown);
		c.restart().resume();
		assertEquals("音频：5秒", ((TextView) c.get().findViewById(R.id.tv_duration)).getText().toString());

		c.recreate();
		// After recreation only one fragment may be attached, so the restored fragment is not
		// joined by a second copy.
		assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
		waitFor(() -> c.get().findViewById(R.id.tv_duration) != null);
		// One child in the send-comment container means the reply bar was not added a second time
		// on recreation.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.layout_sendcomment_container)).getChildCount());
		c.pause().stop().destroy();
		// Without a postid extra the screen finishes as soon as it is set up.
		assertTrue(Robolectric.buildActivity(PostDetailActivity.class).setup().get().isFinishing());
	}

	@Test
	public void commentWithAPicture() throws Exception {
		Backend.start();
		SquareTests.login(7);
		SquareTests.publish(8, "看图说话");
		Posts post = SquareTests.newest();
		ActivityController<PostDetailActivity> c = Robolectric.buildActivity(PostDetailActivity.class,
				new Intent().putExtra("postid", post.getPostid())).setup();
		PostDetailActivity activity = c.get();
		waitFor(() -> "看图说话".equals(((TextView) activity.findViewById(R.id.tv_postdetail_title)).getText().toString()));
		// pick a picture through the reply bar and come back to the screen
		((GridView) activity.findViewById(R.id.gv_comment_type)).performItemClick(null, 0, 0);
		File picture = new File(AppContext.getInstance().getCacheDir(), "r.jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3, 4 });
		AppContext.imgPathList.add(picture.getPath());
		// Pause and resume bring the screen back, which is when it reads the picked path from
		// imgPathList.
		c.pause().resume();
		((EditText) activity.findViewById(R.id.et_postdetail_sendcomment_comment)).setText("看这张");
		activity.findViewById(R.id.btn_postdetail_sendcomment_send).performClick();
		// Sending a comment with a picture starts UploadPostService; Robolectric only records
		// that, so the test creates the service from that intent and runs it.
		ServiceController<UploadPostService> upload = Robolectric.buildService(UploadPostService.class,
				shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
		ListView comments = (ListView) activity.findViewById(R.id.xListView_postdetail_comments);
		waitFor(() -> comments.getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount() == 1);
		Comment sent = (Comment) comments.getItemAtPosition(comments.getHeaderViewsCount());
		assertEquals("看这张", sent.getContents());
		// The comment's file url must point at the file the upload stored on the test backend.
		assertTrue(sent.getFile_url(), sent.getFile_url().startsWith("http://square-files.example/files/"));
		upload.destroy();
		c.pause().stop().destroy();
	}

	/**
	 * Controllers of the screens open() built, so tearDown can destroy each one.
	 */
	private final List<ActivityController<PostDetailActivity>> opened = new ArrayList<>();

	/** the screens open() opened are destroyed, as the system does: the audio player fragment is one shared instance */
	@After
	public void tearDown() {
		for (ActivityController<PostDetailActivity> c : opened) {
			c.pause().stop().destroy();
		}
	}

	/**
	 * Opens a post's detail screen and waits until the author's name "用户8" is shown, which means
	 * the detail has loaded.
	 */
	private PostDetailActivity open(Posts post) throws Exception {
		opened.add(Robolectric.buildActivity(PostDetailActivity.class, new Intent().putExtra("postid", post.getPostid())).setup());
		PostDetailActivity activity = opened.get(opened.size() - 1).get();
		TextView name = (TextView) activity.findViewById(R.id.tv_postdetail_username);
		waitFor(() -> "用户8".equals(name.getText().toString()));
		return activity;
	}
}
