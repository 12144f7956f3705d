/*
 * Drives the web album list screen against the test backend. It lists a class's albums page by
 * page and creates albums through the header button's name dialog. It renames one through
 * EditActivity, deletes one through the row menu, and opens a row's photos or, in module 2,
 * another album list. The static helpers are shared with the photo screen test, which reuses
 * startBackend, intentWith, createAlbum and GW. startBackend must run before createAlbum or any
 * screen is built, because both send requests to the backend it starts.
 */
package com.valvivo.kindergaten.jxgd.activity;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.PhotoEvents;
import com.valvivo.kindergaten.jxgd.bean.WebAlbum;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.widget.xlist.XListViewHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CommonWebAlbumActivityTest {

	/**
	 * Base of every request URL, and the backend answers the paths appended to it, such as
	 * /album/list and /album/create.
	 */
	static final String GW = "http://gateway.example";

	/** The stand-in with one entry of its albums data replaced (a small page size shows paging with a few items). */
	public static void startBackend(String key, JsonElement value) throws Exception {
		// Reads the shared backend data and overrides one key of its albums object, so pageSize 2
		// means a third album needs a second page. The result is written to a temp copy, which
		// leaves the shared file unchanged for other tests.
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/data/backend.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		data.getAsJsonObject("albums").add(key, value);
		File f = File.createTempFile("backend", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		Backend.start(f);
	}

	/**
	 * Builds the "photoevents" extra that the album and photo screens read: tag "show", the list
	 * api, the header title and the module. Module 0 is a class's album list, and module 2 is the
	 * list of classes used in the second test.
	 */
	public static Intent intentWith(Class<?> cls, String api, String title, int module) {
		PhotoEvents e = new PhotoEvents();
		e.setTag("show");
		e.setApi(api);
		e.setTitle(title);
		e.setModule(module);
		return new Intent(Intent.ACTION_VIEW).setClassName("com.valvivo.kindergaten.jxgd", cls.getName()).putExtra("photoevents", e);
	}

	/** Creates an album of class 1 through the app's AppServer and returns its id. */
	public static String createAlbum(String title) throws Exception {
		AtomicReference<String> id = new AtomicReference<>();
		// The callback keeps the returned id only when the code is 0 and stores null otherwise, so
		// the wait below does not end on a failed create.
		AppServer.getInstance().createWebAlbum(GW + "/album/create?cid=1", title, (c, m, o) -> id.set(c == 0 ? (String) o : null));
		waitFor(() -> id.get() != null);
		return id.get();
	}

	static ListAdapter albums(CommonWebAlbumActivity a) {
		ListView list = a.findViewById(R.id.common_webphoto_listview);
		// The list wraps its adapter in a HeaderViewListAdapter for its header and footer, so this
		// unwraps it to count only albums. A null result means the first answer has not arrived
		// yet.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static String name(CommonWebAlbumActivity a, int i) {
		return ((WebAlbum) albums(a).getItem(i)).getAlbumName();
	}

	/** 创建相册: the name dialog's OK */
	static void create(CommonWebAlbumActivity a, String title) {
		// right_tv is the header's create button, and it opens an AlertDialog whose view is the
		// name EditText.
		a.findViewById(R.id.right_tv).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(title);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void listPagesCreatesRenamesDeletesAndOpensAlbums() throws Exception {
		// With two albums a page, three albums need exactly one load-more.
		startBackend("pageSize", new JsonPrimitive(2));
		// the class has no album yet: 创建相册 makes the first
		CommonWebAlbumActivity empty = Robolectric.buildActivity(CommonWebAlbumActivity.class,
				intentWith(CommonWebAlbumActivity.class, GW + "/album/list?cid=1", "大一班", 0)).setup().get();
		// The create button is shown once the list answer arrives, even an empty one, so this
		// waits for that answer.
		waitFor(() -> empty.findViewById(R.id.right_tv).getVisibility() == View.VISIBLE);
		// the empty answer ends the list's "正在加载..." header
		assertEquals(0, ((XListViewHeader) ReflectionHelpers.getField(empty.findViewById(R.id.common_webphoto_listview), "mHeaderView")).getVisibleHeight());
		create(empty, "春游");
		waitFor(() -> albums(empty) != null && albums(empty).getCount() == 1);
		// These two albums go straight through AppServer, so the first screen never sees them. The
		// second screen lists newest first, giving 六一 and 运动会 on page one and 春游 on page two.
		createAlbum("运动会");
		createAlbum("六一");
		CommonWebAlbumActivity a = Robolectric.buildActivity(CommonWebAlbumActivity.class,
				intentWith(CommonWebAlbumActivity.class, GW + "/album/list?cid=1", "大一班", 0)).setup().get();
		ListView list = a.findViewById(R.id.common_webphoto_listview);
		waitFor(() -> albums(a) != null && albums(a).getCount() == 2);
		assertEquals("六一", name(a, 0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.right_tv).getVisibility());
		// load more through the list's footer
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> albums(a).getCount() == 3);
		assertEquals("春游", name(a, 2));

		create(a, "毕业照");
		// Creating an album reloads from the first page, so the count drops back to 2 with the new
		// album on top: 毕业照, then 六一.
		waitFor(() -> albums(a).getCount() == 2 && "毕业照".equals(name(a, 0)));

		// rename the second row through EditActivity
		list.getAdapter().getView(2, null, list).findViewById(R.id.img_delete_video_ll).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals("六一", edit.getStringExtra("text"));
		EditActivity e = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
		((EditText) e.findViewById(R.id.edit_text)).setText("儿童节");
		e.findViewById(R.id.right_tv).performClick();
		assertEquals(EditActivity.RESULT_EDIT, shadowOf(e).getResultCode());
		shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		// After the edit result, the second album (index 1 of the wrapped adapter) carries the new
		// name.
		waitFor(() -> "儿童节".equals(name(a, 1)));

		// delete the first row
		list.getAdapter().getView(1, null, list).findViewById(R.id.img_delete_video_ll).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> albums(a).getCount() == 1 && "儿童节".equals(name(a, 0)));

		// a row opens its photos with the row's show event
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent photos = shadowOf(a).getNextStartedActivity();
		assertEquals(CommonWebPhotoActivity.class.getName(), photos.getComponent().getClassName());
		PhotoEvents show = photos.getParcelableExtra("photoevents");
		assertEquals(GW + "/album/photos?albumid=" + ((WebAlbum) albums(a).getItem(0)).getAlbumid(), show.getApi());
	}

	@Test
	public void moduleTwoRowsOpenAnotherAlbumList() throws Exception {
		Backend.start();
		CommonWebAlbumActivity a = Robolectric.buildActivity(CommonWebAlbumActivity.class,
				intentWith(CommonWebAlbumActivity.class, GW + "/album/classes", "班级相册", 2)).setup().get();
		// In module 2 the backend's classes answer holds two rows, and the create button stays
		// hidden.
		waitFor(() -> albums(a) != null && albums(a).getCount() == 2);
		assertEquals(View.GONE, a.findViewById(R.id.right_tv).getVisibility());
		ListView list = a.findViewById(R.id.common_webphoto_listview);
		// Position 2 is the second class after the header. It opens another album list for cid 2
		// instead of a photo screen, and it starts no second activity.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CommonWebAlbumActivity.class.getName(), next.getComponent().getClassName());
		PhotoEvents show = next.getParcelableExtra("photoevents");
		assertEquals(GW + "/album/list?cid=2", show.getApi());
		assertSame(null, shadowOf(a).getNextStartedActivity());
	}
}
