/*
 * Launches MainActivity with Backend running. It checks that AppContext.getInstance() is the
 * Robolectric application and that the main tabs view was inflated.
 */
package com.valvivo.kindergaten.jxgd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsThroughAppContext() throws Exception {
		Backend.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertSame(RuntimeEnvironment.getApplication(), AppContext.getInstance());
		assertNotNull(activity.findViewById(R.id.main_tabs));
	}
}
