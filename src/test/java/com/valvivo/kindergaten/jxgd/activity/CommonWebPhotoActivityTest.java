package com.valvivo.kindergaten.jxgd.activity;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static com.valvivo.kindergaten.jxgd.activity.CommonWebAlbumActivityTest.GW;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.adapter.WebPhotoAdapter;
import com.valvivo.kindergaten.jxgd.bean.Photo;
import com.valvivo.kindergaten.jxgd.bean.WebPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CommonWebPhotoActivityTest {

	/** Local images in the phone's DCIM folder, for the gallery to list. */
	public static File[] makeImages(int n) throws Exception {
		// The gallery lists images from this folder, so they are written here.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		File[] files = new File[n];
		for (int i = 0; i < n; i++) {
			BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			// One pixel differs per image, at (i, i), so no two files have the same bytes. i must
			// stay below 30, the image height.
			img.setRGB(i, i, 0xFF0000);
			ImageIO.write(img, "png", files[i] = new File(dir, "p" + i + ".png"));
		}
		return files;
	}

	static int count(GridView grid) {
		return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
	}

	static void tap(GridView grid, int position) {
		// The position doubles as the item id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** the photo screen of a new album 春游, on a stand-in that serves two photos a page */
	static ActivityController<CommonWebPhotoActivity> openNewAlbum() throws Exception {
		// Lets bindService reach the app's own services under Robolectric. It is set before the
		// screen is built.
		System.setProperty("robolectric.bindRealServices", "true");
		CommonWebAlbumActivityTest.startBackend("pageSize", new JsonPrimitive(2));
		String albumid = CommonWebAlbumActivityTest.createAlbum("春游");
		return Robolectric.buildActivity(CommonWebPhotoActivity.class,
				CommonWebAlbumActivityTest.intentWith(CommonWebPhotoActivity.class, GW + "/album/photos?albumid=" + albumid, "春游", 0)).setup();
	}

	@Test
	public void uploadsFromGalleryPagesViewsAndDeletesPhotos() throws Exception {
		ActivityController<CommonWebPhotoActivity> c = openNewAlbum();
		CommonWebPhotoActivity a = c.get();
		GridView grid = a.findViewById(R.id.classphoto);
		waitFor(() -> count(grid) == 1); // the add tile only

		// add tile → gallery → three images with a description → back through onNewIntent → uploads
		File[] images = makeImages(3);
		tap(grid, 0);
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		GridView gallery = g.findViewById(R.id.gallery_grid);
		for (int i = 0; i < 3; i++) {
			tap(gallery, i);
		}
		((EditText) g.findViewById(R.id.gallery_desc)).setText("春天来了");
		g.findViewById(R.id.right_tv).performClick();
		// The gallery answers the running photo screen, so its intent arrives through the
		// controller's newIntent, not a new build.
		c.newIntent(shadowOf(g).getNextStartedActivity());
		View progress = a.findViewById(R.id.uploadlayout);
		waitFor(() -> progress.getVisibility() == View.GONE); // all three on UpYun
		waitFor(() -> count(grid) == 3); // added to the album, reloaded: add tile and the first page of two
		// Uploading must leave the picked files on disk.
		for (File f : images) {
			assertEquals(true, f.exists());
		}
		// Page two brings the third photo. With the add tile the count goes from 3 to 4.
		a.onFooterRefresh(null);
		waitFor(() -> count(grid) == 4);
		// Grid position 0 is the add tile, so position 2 is the second photo.
		WebPhoto second = (WebPhoto) grid.getAdapter().getItem(2);
		assertEquals("春天来了", second.getTitle());

		// a tap on the second photo opens the viewer on it; its image is served back
		tap(grid, 2);
		Intent viewer = shadowOf(a).getNextStartedActivity();
		ArrayList<String> urls = viewer.getStringArrayListExtra("imglist");
		// The url list leaves out the add tile. Grid position 2 is url index 1, shown below as
		// "2/3".
		assertEquals(second.getFilepath(), urls.get(viewer.getIntExtra("position", -1)));
		PhotoManager_ViewPager v = Robolectric.buildActivity(PhotoManager_ViewPager.class, viewer).setup().get();
		assertEquals("2/3", ((TextView) v.findViewById(R.id.photo_index)).getText().toString());
		try (InputStream in = new URL(second.getFilepath()).openStream()) {
			assertEquals(0xFF, in.read()); // a JPEG copy
		}

		// edit: select a photo, delete, cancel: nothing selected is left
		a.findViewById(R.id.right_tv).performClick();
		tap(grid, 1);
		a.findViewById(R.id.right_tv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The cancel's posted work runs before the selection is checked.
		ShadowLooper.idleMainLooper();
		// getCheckList is static, so a selection left over here would carry into the next edit.
		assertEquals(0, WebPhotoAdapter.getCheckList().size());
		assertEquals(4, count(grid));
		// edit: select the first and third photo (the add tile is not selectable), delete them
		a.findViewById(R.id.right_tv).performClick();
		// Tapping position 0, the add tile, selects nothing even in edit mode.
		tap(grid, 0);
		tap(grid, 1);
		tap(grid, 3);
		a.findViewById(R.id.right_tv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting removes rows without a reload, so the same object for the second photo remains.
		waitFor(() -> count(grid) == 2 && grid.getAdapter().getItem(1) == second);
		a.onHeaderRefresh(null);
		// A reload builds new objects, so the match is by photo id.
		waitFor(() -> count(grid) == 2 && ((WebPhoto) grid.getAdapter().getItem(1)).getPhotoid() == second.getPhotoid());
	}

	@Test
	public void aFailedPhotoFailsTheBatch() throws Exception {
		ActivityController<CommonWebPhotoActivity> c = openNewAlbum();
		// UpYun is busy for the first photo; the other two go up
		Backend.Route upload = Backend.get().routes.get("/conimg");
		// A null answer fails that upload. "p0." matches p0.png only, out of p0 to p2.
		Backend.get().route("/conimg", r -> r.fileNames.get("file").contains("p0.") ? null : upload.handle(r));
		ArrayList<Photo> picked = new ArrayList<>();
		for (File f : makeImages(3)) {
			picked.add(new Photo(f.getAbsolutePath()));
		}
		// The extras are the ones the gallery sends back, so the gallery is skipped.
		c.newIntent(new Intent().putExtra("from_type", "uploadWebPhoto").putParcelableArrayListExtra("photoList", picked));
		// One failed file fails the whole batch, with a single toast.
		waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		c.pause().stop().destroy();
	}
}
