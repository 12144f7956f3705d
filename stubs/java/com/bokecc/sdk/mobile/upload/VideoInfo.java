// Stand-in for CC video's VideoInfo (video cloud, not rebuilt): the local file of an upload.
package com.bokecc.sdk.mobile.upload;

public class VideoInfo {

	private final String mFilePath;

	public VideoInfo(String filePath) {
		mFilePath = filePath;
	}

	public String getFilePath() {
		return mFilePath;
	}
}
