/*
 * Robolectric test at xhdpi of three Utils helpers: picking the smallest found of four indexes,
 * dp-to-pixel scaling and a random index below a bound.
 */
package com.valvivo.kindergaten.jxgd.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	@Config(qualifiers = "xhdpi")
	public void smallestFoundIndexAndDensity() {
		// -1 counts as not found: of -1, 5, 2, -1 the smallest found is 2, and four -1s give -1.
		assertEquals(2, Utils.getIndex(-1, 5, 2, -1));
		assertEquals(3, Utils.getIndex(9, 7, 4, 3));
		assertEquals(-1, Utils.getIndex(-1, -1, -1, -1));
		// xhdpi scales by 2, so 10 dp is 20 px.
		assertEquals(20f, Utils.dpToPixel(RuntimeEnvironment.getApplication(), 10), 0.01f);
		int index = Utils.getRandomIndex(3);
		assertEquals(true, index >= 0 && index < 3);
	}
}
