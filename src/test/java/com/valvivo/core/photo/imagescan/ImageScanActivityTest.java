/*
 * Drives ImageScanActivity with an image list, a start position of 1, a type and a save folder,
 * then checks the page counter, the action button's label and what a click on it does. Type 2
 * shows a delete button: each click removes the shown entry, and a back press reports the kept and
 * removed entries in the result intent. Type 1 shows a save button: the shown image, served by
 * Backend, is copied into the folder and its path is broadcast to the media scanner.
 */
package com.valvivo.core.photo.imagescan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.core.R;
import com.valvivo.kindergaten.jxgd.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ImageScanActivityTest {

	/**
	 * Builds the launch intent and runs the activity through create, start and resume. Position 1
	 * selects the second entry, so a three-image list reads 2/3.
	 */
	private ImageScanActivity start(int type, ArrayList<String> images, String dir) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageScanActivity.class)
				.putStringArrayListExtra("imagelist", images).putExtra("position", 1).putExtra("type", type)
				.putExtra("savedir", dir);
		return Robolectric.buildActivity(ImageScanActivity.class, intent).setup().get();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void deletesImagesAndReturnsWhatIsLeft() throws Exception {
		Backend.start();
		ImageScanActivity activity = start(2, new ArrayList<String>(Arrays.asList("a.jpg", "b.jpg", "c.jpg")), null);
		// a local file that cannot be read shows the error art
		TestSupport.waitFor(() -> ((ImageView) activity.findViewById(R.id.photoview)).getDrawable() != null);
		assertEquals("2/3", text(activity, R.id.tv_imgscan_page));
		assertEquals("删除", text(activity, R.id.tv_imgscan_button));
		activity.findViewById(R.id.tv_imgscan_button).performClick();
		// After one delete, the counter keeps position 2 and the total drops from 3 to 2.
		assertEquals("2/2", text(activity, R.id.tv_imgscan_page));
		// The back press is what publishes the result: RESULT_OK, the kept entries under
		// imagelist_left and the removed one under imagelist_delete, both in list order.
		activity.onBackPressed();
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Arrays.asList("a.jpg", "c.jpg"), result.getStringArrayListExtra("imagelist_left"));
		assertEquals(Arrays.asList("b.jpg"), result.getStringArrayListExtra("imagelist_delete"));
	}

	@Test
	public void savesTheShownImageIntoTheFolder() throws Exception {
		Backend b = Backend.start();
		byte[] image = { 1, 2, 3, 4 };
		// store returns the URL that Backend serves the four bytes under. That URL becomes the
		// second entry, the one shown at position 1.
		String url = b.store("photos.example", "b.jpg", image);
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved");
		ImageScanActivity activity = start(1, new ArrayList<String>(Arrays.asList("a.jpg", url)), dir.getPath());
		assertEquals("保存", text(activity, R.id.tv_imgscan_button));
		activity.findViewById(R.id.tv_imgscan_button).performClick();
		TestSupport.waitFor(() -> "您可以在手机相册中查看".equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = dir.listFiles();
		// Exactly one file lands in the folder, and it holds the served bytes unchanged.
		assertEquals(1, saved.length);
		assertArrayEquals(image, Files.readAllBytes(saved[0].toPath()));
		// The saved path must also go out as an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast.
		// findFirst().get() throws, failing the test, if no such broadcast was sent.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
		assertEquals(saved[0].getPath(), scan.getData().getPath());
	}
}
