/*
 * Starts CommonWebAlbumActivity with a PhotoEvents extra, then checks that the event's title fills
 * the navigation bar and that the left navigation button finishes the screen.
 */
package com.valvivo.core.photo.webgallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.valvivo.core.R;
import com.valvivo.core.photo.webgallery.entity.PhotoEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CommonWebAlbumActivityTest {

	@Test
	public void opensWithItsEventsTitleAndCloses() throws Exception {
		Backend.start();
		PhotoEvents e = new PhotoEvents();
		e.tag = "show";
		e.title = "大一班";
		e.api = "http://gateway.example/album/list?cid=1";
		// The PhotoEvents object travels as a single extra under photoevents, so putExtra must
		// accept it as Serializable or Parcelable.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebAlbumActivity.class).putExtra("photoevents", e);
		CommonWebAlbumActivity a = Robolectric.buildActivity(CommonWebAlbumActivity.class, intent).setup().get();
		assertEquals("大一班", ((TextView) a.findViewById(R.id.navigation_title)).getText().toString());
		a.findViewById(R.id.navigation_left_btn).performClick();
		assertTrue(a.isFinishing());
	}
}
