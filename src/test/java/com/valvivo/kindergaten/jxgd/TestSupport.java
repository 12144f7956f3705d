package com.valvivo.kindergaten.jxgd;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Waits for the app's asynchronous work (HTTP threads answering on the main looper). */
public class TestSupport {

	/**
	 * 200 rounds of 50 ms give about a ten-second limit. The looper is drained before each check
	 * so replies posted by worker threads run first.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
