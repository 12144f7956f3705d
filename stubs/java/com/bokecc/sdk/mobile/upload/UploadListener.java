// Stand-in for CC video's UploadListener (video cloud, not rebuilt): callbacks of an Uploader.
package com.bokecc.sdk.mobile.upload;

import com.bokecc.sdk.mobile.exception.DreamwinException;

public interface UploadListener {

	void handleProcess(long uploadedSize, long totalSize, String videoId);

	void handleException(DreamwinException exception, int errorCode);

	void handleStatus(VideoInfo video, int status);

	void handleCancel(String videoId);
}
