/*
 * Robolectric test of the theme detail screen: AppContext.theme is set first, and the screen reads
 * it. Joining the theme through the screen's private popup opens the create-post screen, and a
 * post published there must be the only post in the theme's list. The test also checks that a
 * recording whose video cannot be copied starts nothing. It then checks that the recreated screen
 * holds a single detail fragment, and that an upload-failure event with no earlier progress is
 * handled without an exception.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.SquareTests;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;
import com.valvivo.kindergaten.jxgd.square.entity.Theme;
import com.valvivo.kindergaten.jxgd.square.fragment.ThemeDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Objects;

import backend.Backend;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {

	@Test
	public void joiningAThemeThroughThePopupPutsThePostInItsList() throws Exception {
		Backend.start();
		SquareTests.login(7);
		// A post outside any theme, so the later count of 1 shows that the list is filtered by
		// theme.
		SquareTests.publish(8, "不在主题里");
		// The screen reads the theme from this static field, so it has to be set before the
		// activity is built.
		AppContext.theme = new Gson().fromJson("{\"themeid\":1,\"title\":\"亲子阅读\"}", Theme.class);
		ActivityController<ThemeDetailActivity> controller = Robolectric.buildActivity(ThemeDetailActivity.class).setup();
		ThemeDetailActivity activity = controller.get();

		// join: the popup opens the post screen, the post goes into theme 1
		activity.findViewById(R.id.tv_themedetail_join).performClick();
		// popupWindow is private, so reflection is the only way to reach the popup's buttons.
		Field f = ThemeDetailActivity.class.getDeclaredField("popupWindow");
		f.setAccessible(true);
		((PopupWindow) f.get(activity)).getContentView().findViewById(R.id.tv_square_picture).performClick();
		Intent create = shadowOf(activity).getNextStartedActivity();
		ActivityController<CreatePostActivity> postScreen = Robolectric.buildActivity(CreatePostActivity.class, create).setup();
		CreatePostActivity post = postScreen.get();
		((EditText) post.findViewById(R.id.et_createpost_title)).setText("绘本推荐");
		((EditText) post.findViewById(R.id.et_createpost_content)).setText("猜猜我有多爱你");
		post.findViewById(R.id.tv_createpost_sure).performClick();
		// The create screen finishes once publishing succeeds, and it is then destroyed as the
		// system would destroy it.
		waitFor(post::isFinishing);
		postScreen.pause().stop().destroy();

		// the publish refreshes the theme's list (event 44): only the theme's post is in it
		ListView list = (ListView) activity.findViewById(R.id.xListView);
		// The new post reaches this list only through the refresh that follows the publish.
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		Posts shown = (Posts) list.getItemAtPosition(list.getHeaderViewsCount());
		assertEquals("绘本推荐", shown.getTitle());
		assertEquals(1, shown.getThemeid());

		// a recording whose video cannot be moved opens no post screen
		String missing = new File(AppContext.getInstance().getCacheDir(), "none.mp4").getPath();
		// Request code 10001 delivers a recording result; its path does not exist, so copying the
		// video fails before any post screen opens.
		activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("path", missing).putExtra("thumbnail", new String[] { missing + ".jpg" }));
		assertEquals("拷贝失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// recreated, the screen holds one detail fragment; an upload failure before any progress is taken
		FragmentManager fragments = controller.recreate().get().getSupportFragmentManager();
		// Null entries can appear in the fragment list after recreation, so they are filtered out
		// before counting.
		assertEquals(1, fragments.getFragments().stream().filter(Objects::nonNull).count());
		((ThemeDetailFragment) fragments.findFragmentById(R.id.layout_themedetail_container)).onEventMainThread(new AppEvent(46));
	}
}
