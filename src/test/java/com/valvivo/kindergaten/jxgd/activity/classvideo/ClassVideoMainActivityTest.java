/*
 * Drives the class-video list screen end to end under Robolectric against the local Backend. Each
 * test seeds or changes server data, opens ClassVideoMainActivity through open, and polls the
 * visible rows through shown until the expected count appears. The upload tests chain release,
 * which runs PublicReleaseShowActivity, into upload, which runs the started UploadMainService and
 * the bound UploadClassVideosService by hand, because Robolectric only records started and bound
 * services. Every controller goes into controllers so tearDown destroys it. Before each test,
 * setUp logs in uid 7 as role 1 and reports an active Wi-Fi connection.
 */
package com.valvivo.kindergaten.jxgd.activity.classvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.view.View;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.TestSupport;
import com.valvivo.kindergaten.jxgd.TestVideos;
import com.valvivo.kindergaten.jxgd.activity.EditActivity;
import com.valvivo.kindergaten.jxgd.activity.PublicReleaseShowActivity;
import com.valvivo.kindergaten.jxgd.activity.VideoSelectedActivity;
import com.valvivo.kindergaten.jxgd.adapter.ClassVideoMainAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.CcVideoMapping;
import com.valvivo.kindergaten.jxgd.bean.VideoBean;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.player.PLVideoTextureActivity;
import com.valvivo.kindergaten.jxgd.service.UploadClassVideosService;
import com.valvivo.kindergaten.jxgd.service.UploadMainService;
import com.valvivo.kindergaten.jxgd.widget.xlist.XListViewHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ClassVideoMainActivityTest {

	/**
	 * Robolectric's application, used for system services, for the cache directory that holds
	 * generated videos, and for the shadow that records started services and bindings.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Called before the account and screens are set up, so the requests they make have the
		// test server to reach.
		Backend.start();
		app = RuntimeEnvironment.getApplication();
		// Role 1 is the account that sees the upload button; parentsCannotUpload switches the same
		// shared account to 2 to hide it.
		AccountInfo teacher = new AccountInfo();
		teacher.setUid(7);
		teacher.setRole(1);
		AppServer.getInstance().setmAccountInfo(teacher);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is reported so that code checking connectivity sees the device
		// online.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Screens and services started here are destroyed after each test, so none stays on the event bus. */
	private final List<Object> controllers = new ArrayList<>();

	@After
	public void tearDown() {
		// Anything that is not an ActivityController is cast to ServiceController, since only
		// those two kinds are ever added.
		for (Object c : controllers) {
			if (c instanceof ActivityController) {
				((ActivityController<?>) c).destroy();
			} else {
				((ServiceController<?>) c).destroy();
			}
		}
	}

	/**
	 * setup() takes the screen through create, start and resume for class cid, passed as the
	 * intent_cid extra, and the controller is kept for teardown.
	 */
	private ClassVideoMainActivity open(int cid) {
		ActivityController<ClassVideoMainActivity> c = Robolectric.buildActivity(ClassVideoMainActivity.class,
				new Intent().putExtra("intent_cid", cid)).setup();
		controllers.add(c);
		return c.get();
	}

	/** The rows the list screen shows. */
	private static List<VideoBean> shown(ClassVideoMainActivity activity) {
		// The list wraps its adapter in a HeaderViewListAdapter, so items are read from the
		// wrapped adapter, where index 0 is the first video.
		ListView lv = activity.findViewById(R.id.class_video_listview);
		// Null means the first page has not arrived yet; callers check for null before they read
		// the size.
		if (lv.getAdapter() == null) {
			return null;
		}
		ListAdapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<VideoBean> list = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			list.add((VideoBean) adapter.getItem(i));
		}
		return list;
	}

	@Test
	public void pagesPlaysRenamesAndDeletes() throws Exception {
		// Eleven videos make one full page of ten plus one on the next page. Only the newest,
		// number 11, uses the CDN host, so the two player routes can be told apart.
		for (int i = 1; i <= 11; i++) {
			String url = (i == 11 ? "http://media.cdn.example/A-timetree/" : "http://media.example/A-timetree/") + i + ".mp4";
			boolean[] done = new boolean[1];
			// createVideo is called for uid 7 and class 5. The flag is set only on code 0, so the
			// wait ends only once the server has accepted the video.
			AppServer.getInstance().createVideo(7, 5, url, "视频" + i, (code, msg, obj) -> done[0] = code == 0);
			TestSupport.waitFor(() -> done[0]);
		}
		ClassVideoMainActivity activity = open(5);
		// The first page holds ten rows, newest first, so row 0 is video 11.
		TestSupport.waitFor(() -> shown(activity) != null && shown(activity).size() == 10);
		assertEquals("视频11", shown(activity).get(0).getTitle());
		// the first answer ends the list's "正在加载..." header
		ListView lv = activity.findViewById(R.id.class_video_listview);
		// Raw adapter position 0 is the header view; a visible height of 0 means the header has
		// collapsed.
		assertEquals(0, ((XListViewHeader) lv.getAdapter().getView(0, null, lv)).getVisibleHeight());
		// onLoadMore requests the next page, which appends the one remaining video: 10 + 1 = 11
		// rows.
		activity.onLoadMore();
		TestSupport.waitFor(() -> shown(activity).size() == 11);

		// media-CDN urls play in PLVideoTextureActivity, the others in VideoPlayActivity
		lv.performItemClick(null, 1, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PLVideoTextureActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://media.cdn.example/A-timetree/11.mp4", play.getStringExtra("videoPath"));
		lv.performItemClick(null, 2, 0);
		play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://media.example/A-timetree/10.mp4", play.getStringExtra("videoId"));

		// rename through EditActivity
		activity.deleteVideo(1, shown(activity).get(1));
		clickItem(0);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("视频10", edit.getStringExtra("text"));
		// The result is delivered the way EditActivity returns it: the new title in edittext and
		// the row index in clickposition. The row is then polled until the renamed title shows.
		shadowOf(activity).receiveResult(edit, EditActivity.RESULT_EDIT, new Intent().putExtra("edittext", "运动会").putExtra("clickposition", 1));
		TestSupport.waitFor(() -> "运动会".equals(shown(activity).get(1).getTitle()));

		// delete after the confirmation
		String deleted = shown(activity).get(0).getVideoid();
		activity.deleteVideo(0, shown(activity).get(0));
		// Item 1 of the options dialog asks for confirmation, and the positive button of the
		// dialog that follows sends the delete: 11 − 1 = 10 rows.
		clickItem(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> shown(activity).size() == 10);

		// the server kept both changes
		ClassVideoMainActivity again = open(5);
		TestSupport.waitFor(() -> shown(again) != null && shown(again).size() == 10);
		assertEquals("运动会", shown(again).get(0).getTitle());
		for (VideoBean v : shown(again)) {
			assertEquals(false, v.getVideoid().equals(deleted));
		}
	}

	@Test
	public void parentsCannotUpload() {
		// The role is changed on the shared account before the screen is built, so the screen
		// starts with role 2.
		AppServer.getInstance().getAccountInfo().setRole(2);
		ClassVideoMainActivity activity = open(1);
		assertEquals(View.GONE, activity.findViewById(R.id.right_tv).getVisibility());
	}

	@Test
	public void uploadsAVideoAndListsIt() throws Exception {
		ClassVideoMainActivity activity = open(1);
		// Class 1 starts with one video in the test server's data.
		TestSupport.waitFor(() -> shown(activity) != null && shown(activity).size() == 1);
		// the CC video's cover comes from the server and is kept in the mapping table
		TestSupport.waitFor(() -> ccCover("B0A1C2D3E4F5A6B7") != null);
		assertEquals("http://media.example/cc/B0A1C2D3E4F5A6B7.jpg", ccCover("B0A1C2D3E4F5A6B7"));
		// "传视频" → "本地视频" picks a local video for this screen
		activity.findViewById(R.id.right_tv).performClick();
		// Item 1 of the upload menu is the local-video choice, and intent_from tells the picker
		// which screen asked for it.
		clickItem(1);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoSelectedActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("ClassVideoMainActivity", pick.getStringExtra("intent_from"));

		// a video over Qiniu's 512 KB threshold goes up in blocks
		File video = TestVideos.make(new File(app.getCacheDir(), "class.mp4"), 640, 480, 3);
		assertEquals(true, video.length() > 512 * 1024);

		// The order matters: release starts UploadMainService, and upload then takes that start
		// from the application's recorded queue.
		release(video, "元旦联欢");
		upload(video);

		// One existing video plus one uploaded video gives 2 rows, with the new one first.
		TestSupport.waitFor(() -> shown(activity).size() == 2);
		VideoBean added = shown(activity).get(0);
		assertEquals("元旦联欢", added.getTitle());
		assertEquals(3, added.getVideotype());
		// Progress at 100 with the progress row hidden shows that the screen saw the upload
		// finish.
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.pb_square_upload)).getProgress());
		assertEquals(View.GONE, activity.findViewById(R.id.upload_video_progress_rl).getVisibility());
		// Downloading filename and comparing bytes proves that every block arrived and was joined
		// in order.
		try (InputStream in = new URL(added.getFilename()).openStream()) {
			assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
		}
		// its thumbnail is a frame the media host cuts from it
		try (InputStream in = new URL(added.getFilename() + "?vframe/jpg/offset/1").openStream()) {
			byte[] jpg = in.readAllBytes();
			assertEquals((byte) 0xFF, jpg[0]);
			assertEquals((byte) 0xD8, jpg[1]);
		}
	}

	/** PublicReleaseShowActivity: a title for the video, then the upload service starts */
	private void release(File video, String title) throws Exception {
		// The release screen receives intent_type video and the file path as media_url. Polling
		// isFinishing waits for the publish step before the started service is read.
		PublicReleaseShowActivity release = Robolectric.buildActivity(PublicReleaseShowActivity.class,
				new Intent().putExtra("intent_type", "video").putExtra("media_url", video.getPath())).setup().get();
		((EditText) release.findViewById(R.id.et_release_title)).setText(title);
		release.findViewById(R.id.btn_release).performClick();
		TestSupport.waitFor(release::isFinishing);
	}

	/** The host runs the started upload service; it posts event 39, and the list screen binds the Qiniu upload service. */
	private ServiceController<UploadMainService> upload(File video) {
		// Robolectric only records services started through the application, so the first recorded
		// start is run by hand with flags 0 and startId 1.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UploadMainService.class.getName(), start.getComponent().getClassName());
		ServiceController<UploadMainService> main = Robolectric.buildService(UploadMainService.class, start).create().startCommand(0, 1);
		controllers.add(main);
		// The next recorded start carries the file path for the block uploader, which the list
		// screen binds to.
		Intent bind = shadowOf(app).getNextStartedService();
		assertEquals(UploadClassVideosService.class.getName(), bind.getComponent().getClassName());
		assertEquals(video.getPath(), bind.getStringExtra("filePath"));
		// Index 0 is the screen's binding. It is handed the uploader's binder so that the screen's
		// connection code runs as it would on a device.
		ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
		ServiceController<UploadClassVideosService> uploader = Robolectric.buildService(UploadClassVideosService.class, bind).create();
		controllers.add(uploader);
		connection.onServiceConnected(new ComponentName(app, UploadClassVideosService.class), uploader.get().onBind(bind));
		// The controller is returned so callers can watch the service, for example to see whether
		// it stopped itself.
		return main;
	}

	@Test
	public void aRefusedRegistrationIsKeptAndSentAgain() throws Exception {
		ClassVideoMainActivity activity = open(1);
		TestSupport.waitFor(() -> shown(activity) != null && shown(activity).size() == 1);
		File video = TestVideos.make(new File(app.getCacheDir(), "small.mp4"), 160, 120, 1);
		release(video, "春游");
		// The real createVideo handler is kept so it can be restored after the forced refusal.
		Backend.Route create = Backend.get().routes.get("/video/createVideo");
		// Every registration now answers code 1, so the file upload completes but the video is not
		// registered on the server.
		Backend.get().route("/video/createVideo", r -> "{\"code\":1,\"msg\":\"服务器忙\"}");
		ServiceController<UploadMainService> service = upload(video);
		TestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		// The refused video stays as a row in the local database with state 2, which gives the
		// later start something to resend.
		assertEquals(2, DbHelper.getDB(app).findFirst(VideoBean.class).getState());
		// the next start registers the uploaded video
		Backend.get().route("/video/createVideo", create);
		// A second start, with startId 2 and no extras, runs against the restored handler, and the
		// list then grows to 2.
		controllers.add(Robolectric.buildService(UploadMainService.class).create().startCommand(0, 2));
		TestSupport.waitFor(() -> shown(activity).size() == 2);
		assertEquals("春游", shown(activity).get(0).getTitle());
	}

	@Test
	public void aRecordingThatCannotBeMovedIsNotPublished() {
		ClassVideoMainActivity activity = open(1);
		// Request code 10001 with RESULT_OK imitates a recording result. The video and thumbnail
		// paths name files that were never created, so copying them fails and no publish screen is
		// started.
		activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("path", app.getCacheDir() + "/gone.mp4")
				.putExtra("thumbnail", new String[] { app.getCacheDir() + "/gone.jpg" }));
		assertEquals("拷贝失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aReusedRowDropsTheCoverItWasLoading() throws Exception {
		Gson gson = new Gson();
		// Row 0 has a plain image cover; row 1 is a type-2 video with filename C1 and no imgurl.
		ClassVideoMainAdapter adapter = new ClassVideoMainAdapter(app, Arrays.asList(
				gson.fromJson("{\"title\":\"旧\",\"imgurl\":\"http://media.example/stories/cover1.png\"}", VideoBean.class),
				gson.fromJson("{\"title\":\"新\",\"filename\":\"C1\",\"videotype\":2}", VideoBean.class)));
		// Row 0's view is passed as convertView for row 1, so the same ImageView is reused while
		// row 0's cover may still be loading.
		ImageView cover = adapter.getView(1, adapter.getView(0, null, null), null).findViewById(R.id.show_imageview);
		Drawable shown = cover.getDrawable();
		// About 1.5 s (30 × 50 ms) of main-looper idling gives a late load of the old cover time
		// to land; the drawable row 1 set must still be there afterwards.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertSame(shown, cover.getDrawable());
	}

	@Test
	public void aRefusedUploadOffersToContinue() throws Exception {
		ClassVideoMainActivity activity = open(1);
		TestSupport.waitFor(() -> shown(activity) != null && shown(activity).size() == 1);
		File video = TestVideos.make(new File(app.getCacheDir(), "small.mp4"), 160, 120, 1);
		release(video, "春游");
		// a token the upload host never gave out
		AppContext.getInstance().QN_TOKEN = "backend:x:" + Base64.getUrlEncoder().encodeToString("{\"scope\":\"timetree\",\"deadline\":1}".getBytes());
		upload(video);
		// The continue control appears instead of a new row, and the list keeps its single
		// original video.
		TestSupport.waitFor(() -> activity.findViewById(R.id.tv_square_upload_continue).getVisibility() == View.VISIBLE);
		assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shown(activity).size());
	}

	private String ccCover(String videoid) {
		try {
			// The lookup is by videoid and returns null until the mapping row exists, which lets
			// waitFor poll it.
			CcVideoMapping m = DbHelper.getDB(app).findFirst(CcVideoMapping.class, WhereBuilder.b("videoid", "=", videoid));
			return m == null ? null : m.getImgurl();
		} catch (DbException e) {
			// A database error fails the test instead of being read as an absent row.
			throw new AssertionError(e);
		}
	}

	private static void clickItem(int which) {
		// This acts on the most recently shown dialog, so call it right after the action that
		// opens one.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		shadowOf(dialog).clickOnItem(which);
	}
}
