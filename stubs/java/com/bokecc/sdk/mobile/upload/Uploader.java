// Stand-in for CC video's Uploader (video cloud, not rebuilt): no network; reports start, the whole file sent under a new video id, then finish.
package com.bokecc.sdk.mobile.upload;

import com.bokecc.sdk.mobile.exception.DreamwinException;

import java.io.File;
import java.util.UUID;

public class Uploader {

	public static final int WAIT = 100;
	public static final int UPLOAD = 200;
	public static final int FINISH = 400;

	private final VideoInfo mVideo;
	private final UploadListener mListener;
	private int mStatus = WAIT;
	private String mVideoId;

	public Uploader(VideoInfo video, UploadListener listener) {
		mVideo = video;
		mListener = listener;
	}

	public int getStatus() {
		return mStatus;
	}

	public void start() {
		File file = new File(mVideo.getFilePath());
		if (!file.isFile()) {
			mStatus = WAIT;
			mListener.handleException(new DreamwinException("文件不存在: " + file), 1);
			return;
		}
		setStatus(UPLOAD);
		mVideoId = UUID.randomUUID().toString().replace("-", "");
		mListener.handleProcess(file.length(), file.length(), mVideoId);
		setStatus(FINISH);
	}

	/**
	 * Starts over under a new video id, rather than continuing a paused upload.
	 */
	public void resume() {
		start();
	}

	public void cancel() {
		mStatus = WAIT;
		mListener.handleCancel(mVideoId);
	}

	private void setStatus(int status) {
		mStatus = status;
		mListener.handleStatus(mVideo, status);
	}
}
