/*
 * Robolectric tests drive the image picker and the image viewer against a fake media store and a
 * local test backend. The nested provider answers every gallery query with two image paths. The
 * test picks images into the static AppContext.imgPathList, fills that list to its limit of nine,
 * and deletes from a draft in the viewer. It then saves a downloaded post image into the square
 * folder and checks that a camera capture survives the picker being recreated. Every step reads or
 * changes the same shared list, so their order matters.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectedActivityTest {

	/** The gallery: the images the host's media store lists. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Ignores the uri, projection, selection and sort and always returns the same two rows
			// in the DATA column, so grid positions map to a fixed order.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { "/sdcard/DCIM/a.jpg" });
			cursor.addRow(new Object[] { "/sdcard/DCIM/b.jpg" });
			return cursor;
		}

		/** The media scanner's answer for a file handed to another app: no content uri. */
		public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
		/**
		 * The remaining operations are stubs that do nothing, because the picker only reads the
		 * gallery.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void pickUpToNineViewDeleteFromDraftAndSaveAPostImage() throws Exception {
		Backend backend = Backend.start();
		// Registered before the activity is built, so the activity's first gallery query already
		// sees the two rows.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// imgPathList is static and can hold paths from earlier tests, and the assertion below
		// compares the whole list.
		AppContext.imgPathList.clear();
		ImageSelectedActivity select = Robolectric.buildActivity(ImageSelectedActivity.class).setup().get();
		GridView grid = (GridView) select.findViewById(R.id.gv_imageselect);
		for (int position : new int[] { 1, 2 }) {
			// Position 0 is not a gallery image (the last section shows it opens the camera), so
			// positions 1 and 2 map to cursor rows 0 and 1, a.jpg and b.jpg.
			grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		}
		assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"), AppContext.imgPathList);

		// the draft is full at 9
		for (int i = 0; i < 7; i++) {
			AppContext.imgPathList.add("/sdcard/x" + i + ".jpg");
		}
		// Trace: a and b plus x0..x6 gives 9; removing b gives 8; adding x7 brings it back to 9.
		// The list is now a, x0..x6, x7, and b is not in it.
		AppContext.imgPathList.remove("/sdcard/DCIM/b.jpg");
		AppContext.imgPathList.add("/sdcard/x7.jpg");
		// Position 2 is b.jpg, which is no longer picked, so this click is an attempt to add a
		// tenth image and must be refused.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		assertEquals("最多上传9张图片！", ShadowToast.getTextOfLatestToast());
		assertEquals(9, AppContext.imgPathList.size());

		// viewing the draft: delete removes the shown image
		ImageScanActivity draft = Robolectric.buildActivity(ImageScanActivity.class, new Intent()
				.putExtra("type", "type_public_image").putExtra("position", 0)
				.putStringArrayListExtra("imglist", new ArrayList<>(AppContext.imgPathList))).setup().get();
		draft.findViewById(R.id.tv_imgscan_button).performClick();
		// Deleting the image at position 0 removes a.jpg: 9 becomes 8, x0 moves to the front, and
		// the pager shows page 1 of 8.
		assertEquals(8, AppContext.imgPathList.size());
		assertEquals("/sdcard/x0.jpg", AppContext.imgPathList.get(0));
		assertEquals("1/8", ((TextView) draft.findViewById(R.id.tv_imgscan_page)).getText().toString());
		// No assertion follows; rotating the shown image only has to complete without an
		// exception.
		draft.findViewById(R.id.tv_imgscan_rotate).performClick();

		// a post's image is saved into the square folder
		String url = backend.store("square-files.example", "p.png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		ImageScanActivity post = Robolectric.buildActivity(ImageScanActivity.class, new Intent()
				.putExtra("type", "type_postlist_image").putExtra("position", 0)
				.putStringArrayListExtra("imglist", new ArrayList<>(Arrays.asList(url)))).setup().get();
		post.findViewById(R.id.tv_imgscan_button).performClick();
		// Waits for either outcome, so a failed save shows up as the clearer assertion below and
		// not as a timeout.
		waitFor(() -> ShadowToast.getTextOfLatestToast().equals("您可以在手机相册中查看") || ShadowToast.getTextOfLatestToast().equals("保存失败"));
		assertEquals("您可以在手机相册中查看", ShadowToast.getTextOfLatestToast());
		// The downloaded image is written as a .jpg into AppConfig.SQUARE_IMAGE, and exactly one
		// such file must be there.
		assertEquals(1, new File(AppConfig.SQUARE_IMAGE).listFiles(f -> f.getName().endsWith(".jpg")).length);

		// the screen is recreated while the camera is open; the capture is still its file
		ActivityController<ImageSelectedActivity> camera = Robolectric.buildActivity(ImageSelectedActivity.class).setup();
		AppContext.imgPathList.clear();
		grid = (GridView) camera.get().findViewById(R.id.gv_imageselect);
		// Clicking position 0 starts the camera, so the activity must keep the path of the capture
		// file it handed to the camera.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The result with request code 1 is delivered to the recreated instance, so the capture
		// path has to survive recreation through saved state.
		shadowOf(camera.recreate().get()).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(1, AppContext.imgPathList.size());
		assertTrue(String.valueOf(AppContext.imgPathList.get(0)).endsWith(".jpg"));
		// Cleared again at the end because the static list would otherwise carry these paths into
		// other tests.
		AppContext.imgPathList.clear(); // the shared pick list outlives this test
	}
}
