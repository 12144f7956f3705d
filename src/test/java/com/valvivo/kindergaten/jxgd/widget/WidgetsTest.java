/*
 * Robolectric test of TipDialog in a real Activity: after show, each setType must put its text in
 * tv_tip, type 1 must start the loading animation on iv_tip, and dismiss must stop it.
 */
package com.valvivo.kindergaten.jxgd.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.kindergaten.jxgd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	@Test
	public void tipDialogShowsEachStateAndStopsTheLoadingAnimation() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TipDialog dialog = new TipDialog(activity);
		dialog.show();
		ImageView iv = (ImageView) dialog.findViewById(R.id.iv_tip);
		TextView tv = (TextView) dialog.findViewById(R.id.tv_tip);
		// Types 2 and 3 set only text here; type 1 comes last so its animation is still running
		// when the dialog is dismissed.
		dialog.setType(2);
		assertEquals("网络不给力哦", tv.getText().toString());
		dialog.setType(3);
		assertEquals("还没有内容哦", tv.getText().toString());
		dialog.setType(1);
		// The drawable is taken after type 1, and the same instance is checked after dismiss.
		AnimationDrawable loading = (AnimationDrawable) iv.getDrawable();
		assertTrue(loading.isRunning());
		assertEquals("努力加载中...", tv.getText().toString());
		dialog.dismiss();
		assertFalse(loading.isRunning());
	}
}
