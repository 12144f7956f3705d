/*
 * Mutable holder for one audio item's playback state: a playing flag, the current progress and its
 * maximum. Being Serializable, it can travel in a Bundle or Intent extra.
 */
package com.valvivo.kindergaten.jxgd.square.entity;

import java.io.Serializable;

/**
 * 音频播放数据类 
 *
 */

public class Audio implements Serializable {
	private boolean isPlay;
	private int audioProgress;
	private int max;

	public boolean isPlay() {
		return isPlay;
	}

	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	public int getAudioProgress() {
		return audioProgress;
	}

	public void setAudioProgress(int audioProgress) {
		this.audioProgress = audioProgress;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

}
