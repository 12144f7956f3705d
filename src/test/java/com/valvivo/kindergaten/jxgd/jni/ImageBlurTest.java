package com.valvivo.kindergaten.jxgd.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** All native blur tests stay in this one class: the library loads into one class loader only. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBlurTest {

	@Test
	public void blursArrayAndBitmapInPlace() {
		// one white pixel in the middle of a black 5x1 row spreads over its neighbours
		int[] row = { 0xff000000, 0xff000000, 0xffffffff, 0xff000000, 0xff000000 };
		// With radius 1 each pixel averages itself and one neighbour on each side: 255 / 3 = 85 =
		// 0x55. So both neighbours and the white pixel read 0xff555555, while row[0] reaches only
		// black pixels.
		ImageBlur.blurIntArray(row, 5, 1, 1);
		assertEquals(0xff555555, row[1]);
		assertEquals(0xff555555, row[2]);
		assertEquals(0xff000000, row[0]);

		Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff000000);
		bitmap.setPixel(1, 1, 0xffffffff);
		// On the 3x3 bitmap the centre's box is all nine pixels: 255 / 9 = 28 = 0x1c, hence
		// 0xff1c1c1c.
		ImageBlur.blurBitMap(bitmap, 1);
		int[] pixels = new int[9];
		bitmap.getPixels(pixels, 0, 3, 0, 0, 3, 3);
		// the centre keeps 1/9 of white; a radius under 1 leaves the pixels as they are
		assertEquals(0xff1c1c1c, pixels[4]);
		int[] same = pixels.clone();
		// A radius of 0 is below 1, so the copy must come back unchanged.
		ImageBlur.blurIntArray(same, 3, 3, 0);
		assertArrayEquals(pixels, same);
	}
}
