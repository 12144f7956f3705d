package com.valvivo.kindergaten.jxgd.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

	@Test
	@SuppressWarnings("unchecked")
	public void manifestReceiverNotifiesListenersOnConnectivityChange() throws Exception {
		Field field = NetworkMonitor.class.getDeclaredField("mListenerList");
		field.setAccessible(true);
		List<NetworkMonitor.OnNetworkChangedListener> list = (List<NetworkMonitor.OnNetworkChangedListener>) field.get(null);
		final int[] calls = { 0 };
		list.add(null);
		list.add(() -> calls[0]++);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(1, calls[0]);
		list.clear();
	}
}
