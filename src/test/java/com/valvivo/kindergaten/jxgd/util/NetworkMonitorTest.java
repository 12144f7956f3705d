/*
 * Robolectric tests for two network helpers. The first registers a counting listener and a null
 * with NetworkMonitor, sends a connectivity-change broadcast through the application and idles the
 * main looper, expecting one call, then none after both are removed. The second shadows
 * TrafficStats, lets NetSpeedhelper post readings to a main-looper handler, and checks a 0kb/s
 * first reading, a plausible rate after a 2048 KB jump, and silence after stopNetSpeed.
 */
package com.valvivo.kindergaten.jxgd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import com.valvivo.kindergaten.jxgd.TestSupport;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

	@Test
	public void manifestReceiverNotifiesListenersOnConnectivityChange() throws Exception {
		// A one-element array, because the lambda may only capture an effectively final variable
		// but must still raise the count.
		final int[] calls = { 0 };
		NetworkMonitor.OnNetworkChangedListener listener = () -> calls[0]++;
		// Null is added, and later removed, to check that neither call fails the test.
		NetworkMonitor.addOnNetworkChangedListener(null);
		NetworkMonitor.addOnNetworkChangedListener(listener);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is delivered on the main looper, so it must be idled before the count is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, calls[0]);
		NetworkMonitor.removeOnNetworkChangedListener(null);
		NetworkMonitor.removeOnNetworkChangedListener(listener);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		// The count stays at 1: the removed listener missed the second broadcast.
		assertEquals(1, calls[0]);
	}

	/** Counts traffic for the app's uid, so the device totals set below are read. */
	@Implements(TrafficStats.class)
	public static class CountingTrafficStats extends ShadowTrafficStats {
		@Implementation
		protected static long getUidTxBytes(int uid) {
			// Every uid reads as 0 bytes sent under this shadow.
			return 0;
		}
	}

	@Test
	@Config(shadows = CountingTrafficStats.class)
	public void postsTheSpeedEachSecondUntilStopped() throws Exception {
		final List<String> speeds = new ArrayList<String>();
		// Each message is recorded as its what and obj joined by a space, so what 0x111111 with
		// obj "0kb/s" gives "1118481 0kb/s".
		Handler handler = new Handler(Looper.getMainLooper(), msg -> speeds.add(msg.what + " " + msg.obj));
		NetSpeedhelper helper = new NetSpeedhelper();
		// The total holds at this value until the first message, which must report 0kb/s, has
		// arrived.
		ShadowTrafficStats.setTotalTxBytes(1024);
		helper.catchNetSpeed(RuntimeEnvironment.getApplication(), handler);
		TestSupport.waitFor(() -> !speeds.isEmpty());
		ShadowTrafficStats.setTotalTxBytes(1024 + 2048 * 1024); // 2048 KB sent in about a second
		TestSupport.waitFor(() -> !speeds.get(speeds.size() - 1).endsWith(" 0kb/s"));
		helper.stopNetSpeed();
		assertEquals(0x111111 + " 0kb/s", speeds.get(0));
		String last = speeds.get(speeds.size() - 1);
		// The greedy ".* " drops everything up to the last space and "kb/s" goes too: "1118481
		// 2048kb/s" leaves "2048".
		int speed = Integer.parseInt(last.replaceAll(".* |kb/s", ""));
		// 2048 KB read over t seconds gives 2048 / t, so 512 to 8192 allows a gap between 4 s and
		// a quarter second.
		assertTrue(last, speed > 512 && speed < 8192);
		// A message already queued when stopNetSpeed ran is drained first, so it is not taken for
		// a later one.
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		int count = speeds.size();
		// 1200 ms passes before the second idle, so a posting still scheduled after the stop would
		// raise the count.
		Thread.sleep(1200);
		ShadowLooper.idleMainLooper();
		assertEquals(count, speeds.size());
	}
}
