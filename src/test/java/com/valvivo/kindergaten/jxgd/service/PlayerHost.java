package com.valvivo.kindergaten.jxgd.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.net.AppServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** Test helper: the backend, a signed-in parent, and the host that runs MP3PlayerService on the host's MediaPlayer. */
public class PlayerHost {

	/**
	 * The one running service. It is null before the first started intent and after a stop.
	 */
	public static MP3PlayerService service;
	/** the players the service made, newest last */
	public static final List<ShadowMediaPlayer> players = new ArrayList<>();

	public static void start() throws Exception {
		Backend.start();
		AccountInfo account = new AccountInfo();
		account.setUid(7);
		AppServer.getInstance().setmAccountInfo(account);
		service = null;
		players.clear();
		// Registered before any player exists, so players records every player the service makes,
		// in order.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// a story the backend serves plays 2 s; anything else cannot be opened
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			// story4 is known here too, but it plays only if the backend serves it.
			for (int n = 1; n <= 4; n++) {
				String url = "http://media.example/stories/story" + n + ".mp3";
				if (DataSource.toDataSource(url).equals(ds)) {
					// Duration 2000 ms, no preparation delay. Returning null makes the data source
					// one that cannot be opened.
					return served(url) ? new ShadowMediaPlayer.MediaInfo(2000, 0) : null;
				}
			}
			return null;
		});
	}

	/**
	 * True only for HTTP 200 with a non-empty body. Any exception counts as not served.
	 */
	private static boolean served(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			return c.getResponseCode() == 200 && c.getInputStream().readAllBytes().length > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** hands the intents the app started to the one running service, as the host does */
	public static void forward() {
		// Drains every started intent in order. The service is built on the first intent and
		// reused for the rest.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent intent; (intent = app.getNextStartedService()) != null;) {
			if (service == null) {
				service = Robolectric.buildService(MP3PlayerService.class).create().get();
			}
			service.onStartCommand(intent, 0, 1);
		}
		// A stop request destroys the service, and the next started intent builds a fresh one.
		if (app.getNextStoppedService() != null && service != null) {
			service.onDestroy();
			service = null;
		}
	}

	/** forwards, then lets the host's clock run ms */
	public static void run(long ms) {
		// Forwarding before idling delivers pending intents. Forwarding after it delivers the
		// starts and stops the service asked for while the clock ran.
		forward();
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		forward();
	}

	public static ShadowMediaPlayer player() {
		// Throws IndexOutOfBoundsException when no player has been made yet.
		return players.get(players.size() - 1);
	}
}
