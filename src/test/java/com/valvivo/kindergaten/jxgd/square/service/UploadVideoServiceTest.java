/*
 * Robolectric test of the video upload service against a local test backend. It fetches the upload
 * token into AppContext.QN_TOKEN, writes a 4096-byte video file to the cache, and binds the
 * service with the file path. The nested subscriber collects every AppEvent from the default
 * EventBus. The test waits for the finished event (type 37), checks that a progress event (type
 * 45) came before it, and downloads the reported url to compare its bytes with the file.
 */
package com.valvivo.kindergaten.jxgd.square.service;

import android.content.Intent;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.SquareTests;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadVideoServiceTest {

	/**
	 * Collects every AppEvent posted to the default bus while it is registered; the list is read
	 * only after it is unregistered.
	 */
	public static class Events {
		final List<AppEvent> got = new ArrayList<>();

		@Subscribe
		public void on(AppEvent event) {
			got.add(event);
		}
	}

	@Test
	public void boundServiceUploadsToQiniuWithProgressThenFinished() throws Exception {
		Backend.start();
		SquareTests.login(7);
		// The service uploads with the token stored in QN_TOKEN, so it has to be fetched before
		// the service starts.
		AppServer.getInstance().getQINIUToken((c, m, o) -> AppContext.getInstance().QN_TOKEN = (String) o);
		waitFor(() -> AppContext.getInstance().QN_TOKEN != null);
		byte[] content = new byte[4096];
		Arrays.fill(content, (byte) 7);
		File video = new File(AppContext.getInstance().getCacheDir(), "v.mp4");
		Files.write(video.toPath(), content);
		Events events = new Events();
		EventBus.getDefault().register(events);

		Intent bind = new Intent().putExtra("filePath", video.getPath());
		ServiceController<UploadVideoService> service = Robolectric.buildService(UploadVideoService.class, bind).create();
		// The upload starts on bind, and onBind is called directly with the same intent that holds
		// the file path.
		service.get().onBind(bind);
		// Type 37 is the finished event; since the subscriber is unregistered only after it
		// arrives, every earlier event is already in the list.
		waitFor(() -> events.got.stream().anyMatch(e -> e.getType() == 37));
		EventBus.getDefault().unregister(events);
		service.destroy();
		assertTrue(events.got.stream().anyMatch(e -> e.getType() == 45));
		String url = events.got.stream().filter(e -> e.getType() == 37).findFirst().get().getParams().get("square_video_cc_url").toString();
		assertTrue(url, url.startsWith("http://video.cdn.example/A-timetree/"));
		// The reported url must serve exactly the 4096 bytes that were uploaded.
		assertArrayEquals(content, new URL(url).openStream().readAllBytes());
	}
}
