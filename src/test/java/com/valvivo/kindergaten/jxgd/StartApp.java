/*
 * Starts Backend and MainActivity, following on to the next screen if MainActivity finished and
 * launched one. After about two seconds of main-looper work, it lays the window out at 480x800 and
 * collects the visible texts in tree order. GraphicsMode NATIVE lets the Canvas draw real pixels
 * into the bitmap.
 */
package com.valvivo.kindergaten.jxgd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import backend.Backend;

/** The app's start: the backend stand-in, then MainActivity; prints the screen's texts and saves target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		// Both checks are needed: a screen that finishes without starting another is kept and
		// shown as it is.
		if (activity.isFinishing() && next != null) {
			// the start handed on (no account stored: sign-up)
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		// Twenty rounds of sleeping 100 ms and then idling give background HTTP threads time to
		// answer. Their posted callbacks only run when the main looper is idled.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly the bitmap's 480x800, so draw fills
		// the whole bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("Screen of " + activity.getClass().getSimpleName() + ":" + texts);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}

	/**
	 * Depth-first walk. A view that is not VISIBLE cuts off its whole subtree, and each TextView
	 * with non-empty text adds one indented line.
	 */
	private static void collect(View v, StringBuilder texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
