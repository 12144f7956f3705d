/*
 * Runs MainActivity with its home fragment against the local Backend, logged in as uid 1, kid 1,
 * cid 1 and role 1. The tests check the recent-message list, the top-news banner, the update
 * dialogs, contact sync, the menu tiles and the offline banner. launch builds the activity, titles
 * reads the rows between the list's headers and footers, and tap clicks a row and then idles the
 * main looper for a second. setUp also resets HomeFragement.getNewFlag to 0, the value several
 * tests wait for to see a fetch end; tearDown winds the activity down through pause, stop and
 * destroy.
 */
package com.valvivo.kindergaten.jxgd.fragment;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.MainActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.activity.ClassCircleActivity;
import com.valvivo.kindergaten.jxgd.activity.CommonBrowser;
import com.valvivo.kindergaten.jxgd.activity.GrowthDiaryActivity;
import com.valvivo.kindergaten.jxgd.activity.PublicAccountMessageList;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.CustomBean;
import com.valvivo.kindergaten.jxgd.bean.MainUrlBean;
import com.valvivo.kindergaten.jxgd.bean.MessageNews;
import com.valvivo.kindergaten.jxgd.bean.MessageRecent;
import com.valvivo.kindergaten.jxgd.bean.Msgtypes;
import com.valvivo.kindergaten.jxgd.bean.PublicAccount;
import com.valvivo.kindergaten.jxgd.bean.Teacher;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.miaoqu.resourcemanager.ResourceManager;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.widget.xlist.XListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeFragementTest {

	/**
	 * Kept from Backend.start so tests can edit its data and swap its routes.
	 */
	private Backend backend;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private XListView list;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		AccountInfo info = Backend.GSON.fromJson("{uid:1,kid:1,cid:1,role:1,relationship:1}", AccountInfo.class);
		// DbHelper gets the same account as AppServer before any test reads or seeds the database.
		DbHelper.updateDBUtils(info);
		AppServer.getInstance().setmAccountInfo(info);
		// getNewFlag is static, so a value left by an earlier test would otherwise carry over.
		HomeFragement.getNewFlag = 0;
	}

	@After
	public void tearDown() {
		// Null if the test never reached launch.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Collects the type of every AppEvent posted while it is registered; the test that registers
	 * it also unregisters it.
	 */
	public static class Events {
		public final List<Integer> types = new ArrayList<Integer>();

		@Subscribe
		public void on(AppEvent e) {
			types.add(e.getType());
		}
	}

	private void launch() {
		// setup() brings the activity to the resumed state, so the home fragment's views exist and
		// the list can be found.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		list = activity.findViewById(R.id.home_Message_lv);
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Header and footer rows are skipped so that index 0 is the first message.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((MessageRecent) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	private void tap(int row) {
		// row counts from the first message; adding the header count gives the adapter position.
		int position = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		// One second of looper time lets the click's handlers run before the started activity is
		// read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void messageListFetchesStoresAndRoutes() throws Exception {
		// older messages of the notice's and the chat's conversations, after the newer ones: the rows keep the newest
		backend.data.getAsJsonObject("home").getAsJsonArray("messages").addAll(JsonParser.parseString("[{pmid:106,to:1,kind:'systems',action:7,"
				+ "title:'旧通知',url:'http://web.example/notice/106',date:1796000000000},{pmid:107,to:1,kind:'friends',hxfrom:'t2_0',content:'旧消息',date:1796000000000}]").getAsJsonArray());
		launch();
		waitFor(() -> titles().size() == 4);
		// newest first; the force-update message (action 49) is not shown
		assertEquals(List.of("周三晚上家长会", "周五上午开放日", "明天记得带水彩笔", "秋季如何预防感冒"), titles());
		// the fetched messages were reported read: nothing is new any more
		List<Object> again = new ArrayList<Object>();
		// Called directly on AppServer rather than through the screen, so the list is left
		// unchanged.
		AppServer.getInstance().getNewMessage(1, 1, (code, msg, obj) -> again.add(obj));
		waitFor(() -> again.size() == 1);
		assertTrue(((MessageNews) again.get(0)).getSystems().isEmpty());

		tap(0);
		Intent notice = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonBrowser.class.getName(), notice.getComponent().getClassName());
		// Row 0 is a notice whose url opens in CommonBrowser; it is message 103, not the older 106
		// added above.
		assertEquals("http://web.example/notice/103", notice.getStringExtra("url"));
		tap(1);
		Intent puac = shadowOf(activity).getNextStartedActivity();
		assertEquals(PublicAccountMessageList.class.getName(), puac.getComponent().getClassName());
		// Row 1 is a public-account conversation: fromId 16 is passed as a string extra, and
		// opening it sets the stored newcount to 0.
		assertEquals("16", puac.getStringExtra("fromId"));
		MessageRecent opened = DbHelper.getDB(activity).findFirst(MessageRecent.class,
				WhereBuilder.b("fromId", "=", 16));
		assertEquals(0, opened.getNewcount());

		// long press: "删除会话" removes the row
		int position = list.getHeaderViewsCount() + 2;
		// The long-click listener is called directly with the adapter position of row 2, and
		// confirming the dialog removes that row: 4 → 3.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, titles().size());
		// The stored table also drops to 3 rows, so the delete reached the database and not only
		// the adapter.
		assertEquals(3, DbHelper.getDB(activity).findAll(MessageRecent.class).size());
	}

	@Test
	public void nothingNewRebuildsFromConversations() throws Exception {
		// all read on the server, nothing stored here but a public account
		List<Integer> done = new ArrayList<Integer>();
		// The five seeded messages are marked read first, so the fetch at launch receives nothing
		// new.
		AppServer.getInstance().updateMessageStatus("101,102,103,104,105", 1, 1, 1, (code, msg, obj) -> done.add(code));
		waitFor(() -> done.size() == 1);
		DbHelper.getDB(AppContext.getInstance()).save(new PublicAccount(3, 0, "", "育儿百科", "", 1));
		launch();
		// Two rows appear even though the server has nothing new; they are built from what is
		// stored locally.
		waitFor(() -> titles().size() == 2);
		assertEquals(List.of("周五上午开放日", "秋季如何预防感冒"), titles());
		// with those rows gone, a retry rebuilds them from the stored messages and ends, so later fetches run
		DbHelper.getDB(activity).delete(MessageRecent.class, WhereBuilder.b("action", "=", 1));
		activity.findViewById(R.id.reload_data).performClick();
		// The wait is on the static flag only; the rows themselves are not checked after the
		// retry.
		waitFor(() -> HomeFragement.getNewFlag == 0);
	}

	@Test
	public void nothingNewShowsTheStoredRowsTheTapsOpen() throws Exception {
		List<Integer> done = new ArrayList<Integer>();
		AppServer.getInstance().updateMessageStatus("101,102,103,104,105", 1, 1, 1, (code, msg, obj) -> done.add(code));
		waitFor(() -> done.size() == 1);
		Gson gson = new Gson();
		// The dates 1 and 2 matter only for their order: the date-2 row (action 80) sorts above
		// the date-1 row (action 7).
		DbHelper.getDB(AppContext.getInstance()).save(gson.fromJson("{action:7,toId:1,title:'旧通知',date:1}", MessageRecent.class));
		DbHelper.getDB(AppContext.getInstance()).save(gson.fromJson("{action:80,toId:0,title:'系统公告',date:2}", MessageRecent.class));
		launch();
		waitFor(() -> HomeFragement.getNewFlag == 0);
		assertEquals(List.of("系统公告", "旧通知"), titles());
	}

	@Test
	public void failedFetchShowsRetryAndPullFetchesAgain() throws Exception {
		// The working route is kept so it can be restored before the retry.
		Backend.Route route = backend.routes.get("/msg/getNewMessage");
		backend.route("/msg/getNewMessage", r -> "{\"code\":1,\"msg\":\"服务器忙\"}");
		AppServer.getInstance().getAccountInfo().setRole(2);
		launch();
		// role 2 does not send notices
		assertEquals(View.GONE, activity.findViewById(R.id.right_tv).getVisibility());
		View retry = activity.findViewById(R.id.reload_data_ll);
		// Polled because the refusal arrives asynchronously after launch.
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		backend.route("/msg/getNewMessage", route);
		activity.findViewById(R.id.reload_data).performClick();
		// Once the route is restored, the retry loads the usual 4 rows and hides the retry row.
		waitFor(() -> titles().size() == 4);
		assertEquals(View.GONE, retry.getVisibility());

		// a new message arrives; pulling the list down fetches it
		backend.data.getAsJsonObject("home").getAsJsonArray("messages").add(JsonParser.parseString(
				"{\"pmid\":106,\"to\":1,\"kind\":\"systems\",\"action\":2,\"title\":\"李妈妈请求加您为好友\",\"date\":1797000009000}"));
		// A down event, a move of 390 pixels from y 10 to 400, and an up event make up the list's
		// pull gesture; all three share one timestamp.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		// The friend request (action 2) is dated after all the others, so it lands first: 4 + 1 =
		// 5 rows.
		waitFor(() -> titles().size() == 5);
		assertEquals("李妈妈请求加您为好友", titles().get(0));
	}

	@Test
	public void topNewsBannerAndOptionalUpdate() throws Exception {
		launch();
		TextView title = activity.findViewById(R.id.topnew_title);
		// contentEquals is used because getText returns a CharSequence that need not be a String.
		waitFor(() -> "秋季运动会".contentEquals(title.getText()));
		((View) activity.findViewById(R.id.top_main_view).getParent()).performClick();
		Intent news = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonBrowser.class.getName(), news.getComponent().getClassName());
		assertEquals("http://web.example/news/1", news.getStringExtra("url"));
		// the server's build 2 is newer than the app's versionCode 1: the optional dialog
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void forcedUpdateBlocks() throws Exception {
		// Setting force to 1 on the version data turns the optional dialog into the blocking one.
		backend.data.getAsJsonObject("home").getAsJsonObject("version").addProperty("force", 1);
		launch();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.force_upload_bt).performClick();
		// The update button fires an ACTION_VIEW intent and finishes the activity.
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void contactSyncRefillsTables() throws Exception {
		Events subscriber = new Events();
		// Registered before launch so that no event from the sync is missed.
		EventBus.getDefault().register(subscriber);
		launch();
		// Advances the main looper by two seconds so that delayed main-thread work runs.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		DbUtils db = DbHelper.getDB(activity);
		// Event type 7 together with two Msgtypes rows marks the sync as done; the tables are then
		// checked for 3 public accounts and 1 teacher, and the in-memory contacts must agree.
		waitFor(() -> subscriber.types.contains(7) && count(db, Msgtypes.class) == 2);
		assertEquals(3, count(db, PublicAccount.class));
		assertEquals(1, count(db, Teacher.class));
		assertEquals(3, AppContext.getInstance().getContacts().getPublics().size());
		EventBus.getDefault().unregister(subscriber);
	}

	/**
	 * Returns -1 on any error. That value never equals an asserted count, so a failing query fails
	 * the test without throwing inside waitFor.
	 */
	private static int count(DbUtils db, Class<?> type) {
		try {
			return db.findAll(type).size();
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void menuTilesRewardNoticeAndOfflineBanner() throws Exception {
		DbUtils db = DbHelper.getDB(AppContext.getInstance());
		// Type 1 tiles open a url, whether remote or a page of the local bundle; type 2 opens
		// ClassCircleActivity and type 3 opens GrowthDiaryActivity.
		String[] rows = { "{type:1,title:'成长评估',url:'index.html'}", "{type:1,title:'食谱',url:'http://web.example/food'}",
				"{type:2,title:'班级圈'}", "{type:3,title:'成长档案'}" };
		Gson gson = new Gson();
		for (String row : rows) {
			// The replace touches every opening brace, but each row has only one, so customname
			// menus and an empty ico are added to every row.
			db.save(gson.fromJson(row.replace("{", "{customname:'menus',ico:'',"), CustomBean.class));
		}
		db.save(gson.fromJson("{customname:'reward',title:'开心领红包',url:'http://web.example/reward'}", CustomBean.class));
		MainUrlBean urls = new MainUrlBean();
		// The {uid} placeholder is filled with the account's uid 1 when right_tv is clicked.
		urls.setSend_notice_url("http://web.example/notice/send?uid={uid}");
		db.save(urls);
		launch();

		activity.findViewById(R.id.home_listtable_2).performClick();
		assertEquals("http://web.example/food", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		activity.findViewById(R.id.home_listtable_3).performClick();
		assertEquals(ClassCircleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.home_listtable_4).performClick();
		assertEquals(GrowthDiaryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		((View) activity.findViewById(R.id.reward_title).getParent()).performClick();
		assertEquals("http://web.example/reward", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		activity.findViewById(R.id.right_tv).performClick();
		assertEquals("http://web.example/notice/send?uid=1", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

		// a page of the H5 bundle: the bundled zip is unpacked, the server's newer one downloaded over it
		activity.findViewById(R.id.home_listtable_1).performClick();
		File page = new File(ResourceManager.DIR_RESOURCE + "index.html");
		assertEquals("file://" + page.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		// Waits until the file exists, holds the server's 1.2 content and the resource state
		// reaches 2; the current version then reads 1.2.
		waitFor(() -> page.exists() && read(page).contains("成长评估 1.2")
				&& ResourceManager.getResState() == 2);
		assertEquals(1.2f, ResourceManager.getCurrentVersion(), 0.001f);

		// no network: the offline banner
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network plus a CONNECTIVITY_ACTION broadcast simulates going offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.network_listener_ll).getVisibility());
	}

	/**
	 * An unreadable or missing file reads as empty, so waitFor keeps polling.
	 */
	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
