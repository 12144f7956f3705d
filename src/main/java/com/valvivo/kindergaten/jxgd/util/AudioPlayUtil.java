/*
 * Keeps one shared MediaPlayer and reports playback to the caller's handler: a progress message
 * every 200 ms while playing, then a completion or error message. Calling initPlay again with the
 * same path and the same handler resumes the existing player. Any other pair releases it and
 * prepares a new player asynchronously.
 */
package com.valvivo.kindergaten.jxgd.util;

import android.media.MediaPlayer;
import android.os.Handler;

/**
 * 音频播放：同一地址暂停后再播为续播；通过 handler 发 1110（arg1 总长，arg2 进度）、1929 播完、273 出错
 */
public class AudioPlayUtil {

	private static AudioPlayUtil audioPlayUtil;
	private MediaPlayer player;
	private String path;
	private Handler handler;
	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			// Stops rescheduling itself once playback pauses or ends, so every start or resume
			// must post it again.
			if (player != null && player.isPlaying()) {
				handler.sendMessage(handler.obtainMessage(1110, player.getDuration(), player.getCurrentPosition()));
				handler.postDelayed(this, 200);
			}
		}
	};

	public static AudioPlayUtil getInstance() {
		if (audioPlayUtil == null) {
			audioPlayUtil = new AudioPlayUtil();
		}
		return audioPlayUtil;
	}

	public void initPlay(String audioPath, final Handler handler) throws Exception {
		// Handlers are compared with ==, so a new Handler object forces a fresh load even for the
		// same path.
		if (player != null && audioPath != null && audioPath.equals(path) && this.handler == handler) {
			player.start();
			handler.post(progress);
			return;
		}
		// Releases the old player and cancels its progress posts on the old handler before the
		// fields are overwritten.
		relese();
		this.path = audioPath;
		this.handler = handler;
		player = new MediaPlayer();
		player.setDataSource(audioPath);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				handler.post(progress);
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.sendEmptyMessage(1929);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				handler.sendEmptyMessage(273);
				// Returning true marks the error as handled, so the completion listener does not
				// fire after it.
				return true;
			}
		});
		player.prepareAsync();
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void pausePlay() {
		if (isPlaying()) {
			player.pause();
		}
	}

	public void relese() {
		if (player != null) {
			if (handler != null) {
				handler.removeCallbacks(progress);
			}
			player.release();
			player = null;
			// Clearing path makes the next initPlay load from scratch, even for the same file.
			path = null;
		}
	}
}
