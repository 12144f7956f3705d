/*
 * Checks the photo upload services end to end against the local backend. Binding a service with an
 * intent starts its upload, and completion shows up as AppEvents that Events collects from the
 * EventBus. photos wraps files as a Photo list with type "1". assertServedBack then demands that
 * each resulting bean is in state 2, is served from the expected host as a JPEG, and has its local
 * copy deleted. The second test swaps the class circle secret so uploads are refused, then
 * restores it and retries.
 */
package com.valvivo.kindergaten.jxgd.service;

import static com.valvivo.kindergaten.jxgd.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.activity.CommonWebAlbumActivityTest;
import com.valvivo.kindergaten.jxgd.activity.CommonWebPhotoActivityTest;
import com.valvivo.kindergaten.jxgd.bean.Photo;
import com.valvivo.kindergaten.jxgd.bean.UpYunBean;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class UploadPhotosServicesTest {

	public static class Events {
		final List<AppEvent> got = new ArrayList<>();

		@Subscribe
		public void on(AppEvent e) {
			got.add(e);
		}

		/**
		 * Counts events of one type whose message what matches; for example, two successes of type
		 * 10 give count(10, 1) == 2.
		 */
		long count(int type, int what) {
			return got.stream().filter(e -> e.getType() == type && e.getMsg().what == what).count();
		}
	}

	static Intent photos(File[] files) {
		ArrayList<Photo> list = new ArrayList<>();
		for (File f : files) {
			list.add(new Photo(f.getAbsolutePath()));
		}
		return new Intent().putExtra("type", "1").putParcelableArrayListExtra("photoList", list);
	}

	static void assertServedBack(List<UpYunBean> list, String host) throws Exception {
		for (UpYunBean bean : list) {
			assertEquals(2, bean.getState());
			assertTrue(bean.getUpyunurl(), bean.getUpyunurl().startsWith("http://" + host + "/files/"));
			// Fetching the url back shows the backend stored the bytes under that address.
			try (InputStream in = new URL(bean.getUpyunurl()).openStream()) {
				assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, in.readNBytes(2)); // the compressed JPEG copy
			}
			assertFalse(new File(bean.getFileurl()).exists()); // the copy went
		}
	}

	@Test
	public void classCircleParentLifeAndAlbumPhotosGoToTheirBuckets() throws Exception {
		Backend.start();
		Events events = new Events();
		EventBus.getDefault().register(events);
		File[] files = CommonWebPhotoActivityTest.makeImages(2);
		// onBind is called directly, so each upload starts without a started-service intent, and
		// both services get the same two files.
		IBinder circle = Robolectric.buildService(UploadClassCirclePhotosService.class).create().get().onBind(photos(files));
		IBinder life = Robolectric.buildService(UploadParentLifePhotosService.class).create().get().onBind(photos(files));
		waitFor(() -> events.count(10, 1) == 2);
		waitFor(() -> events.count(9, 1) == 2);
		// no image type: the album's service sends the originals as they are
		Robolectric.buildService(UploadWebPhotosService.class).create().get().onBind(photos(files));
		waitFor(() -> events.count(13, 1) == 2);
		EventBus.getDefault().unregister(events);

		// The parent life binder exposes its service, whose photo list holds the two bound photos.
		assertEquals(2, ((UploadParentLifePhotosService.MyBinder) life).getService().getPhotos().size());
		assertServedBack(AppContext.getInstance().getUploadClassCircleList(), "classgroup.images.example");
		assertServedBack(AppContext.getInstance().getUploadParentLifeList(), "upload.example");
		assertEquals(2, AppContext.getInstance().getUploadClassCircleList().size());
		assertEquals(2, AppContext.getInstance().getUploadParentLifeList().size());
		// The originals survive all three uploads; only the copies checked in assertServedBack are
		// deleted.
		assertTrue(files[0].exists() && files[1].exists());
	}

	@Test
	public void refusedUploadsAreKeptAndRetried() throws Exception {
		JsonObject otherSecret = new JsonObject();
		otherSecret.addProperty("classgroup", "another secret");
		CommonWebAlbumActivityTest.startBackend("upyunSecrets", otherSecret);
		Events events = new Events();
		EventBus.getDefault().register(events);
		Robolectric.buildService(UploadClassCirclePhotosService.class).create().get()
				.onBind(photos(CommonWebPhotoActivityTest.makeImages(2)));
		// Both refused uploads report what -1 on type 10 before the beans are checked.
		waitFor(() -> events.count(10, -1) == 2);
		List<UpYunBean> list = AppContext.getInstance().getUploadClassCircleList();
		assertEquals(2, list.size());
		for (UpYunBean bean : list) {
			assertEquals(4, bean.getState());
			assertTrue(new File(bean.getFileurl()).exists()); // the copy stays for the retry
		}

		Backend.start(); // the bucket's own secret
		// Type "2" with no photo list makes the new service upload the beans kept in the shared
		// class circle list.
		Robolectric.buildService(UploadClassCirclePhotosService.class).create().get().onBind(new Intent().putExtra("type", "2"));
		waitFor(() -> events.count(10, 1) == 2);
		EventBus.getDefault().unregister(events);
		// There are still two beans, so the retry updated the kept entries instead of appending
		// new ones.
		assertEquals(2, list.size());
		assertServedBack(list, "classgroup.images.example");
	}
}
