/*
 * Records microphone audio to a timestamped AMR-NB file in a square_audio cache folder, using one
 * MediaRecorder held by a lazily created singleton. recordAudio first releases any running
 * recorder, and stopRecord or exitRecord end and release it. getAudioMerged returns the last path
 * set, while clearCache deletes every file in the folder and forgets that path.
 */
package com.valvivo.kindergaten.jxgd.square.util;

import android.media.MediaRecorder;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.core.log.UtilsLog;

import java.io.File;

/**
 * 广场录音：MediaRecorder 录成一个 amr 文件
 */
public class AudioUtil {

	private static AudioUtil audioUtil;
	private MediaRecorder recorder;
	private String audioPath;

	public static AudioUtil getInstance() {
		if (audioUtil == null) {
			audioUtil = new AudioUtil();
		}
		return audioUtil;
	}

	private File getCacheDir() {
		File dir = new File(AppContext.getInstance().getCacheDir(), "square_audio");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public void recordAudio() {
		exitRecord();
		// The path is set before recording starts, so it stays set even if the setup below fails.
		audioPath = new File(getCacheDir(), System.currentTimeMillis() + ".amr").getAbsolutePath();
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(audioPath);
			recorder.prepare();
			// MediaRecorder needs source, format, encoder and output file set in this order before
			// prepare and start; any exception lands in the catch, which releases the recorder.
			recorder.start();
		} catch (Exception e) {
			UtilsLog.e("AudioUtil", "record failed: " + e.getMessage());
			exitRecord();
		}
	}

	/** 当前音量，0 到 10 */
	public int getVolumn() {
		if (recorder == null) {
			return 0;
		}
		try {
			// getMaxAmplitude gives the peak since the last call in the range 0 to 32767, so 16384
			// maps to 5.
			return Math.min(10, recorder.getMaxAmplitude() * 10 / 32768);
		} catch (Exception e) {
			return 0;
		}
	}

	public void stopRecord() {
		if (recorder != null) {
			try {
				// stop can throw if no audio was captured; release still runs after the catch, and
				// nulling the field makes later calls no-ops.
				recorder.stop();
			} catch (Exception e) {
				UtilsLog.e("AudioUtil", "stop failed: " + e.getMessage());
			}
			recorder.release();
			recorder = null;
		}
	}

	public void exitRecord() {
		stopRecord();
	}

	/** 录好的音频文件 */
	public String getAudioMerged() {
		return audioPath;
	}

	public void clearCache() {
		File[] files = getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		audioPath = null;
	}
}
