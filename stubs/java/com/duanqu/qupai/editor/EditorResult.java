// Stand-in for Qupai's EditorResult (camera recorder, not rebuilt): reads a recording's extras "path", "thumbnail", "duration".
package com.duanqu.qupai.editor;

import android.content.Intent;

public class EditorResult {

	private final Intent mData;

	public EditorResult(Intent data) {
		mData = data;
	}

	public String getPath() {
		return mData.getStringExtra("path");
	}

	public String[] getThumbnail() {
		return mData.getStringArrayExtra("thumbnail");
	}

	public long getDuration() {
		return mData.getLongExtra("duration", 0);
	}
}
