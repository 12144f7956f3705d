/*
 * Chooses the address for the core player: media_url when isLocalPlay is true, videoId otherwise.
 */
package com.valvivo.kindergaten.jxgd.activity.classvideo;

import android.content.Intent;
import android.os.Bundle;

/**
 * 播放视频：本地播放 (isLocalPlay) 时播 media_url，否则播 videoId；由 core 的视频播放界面播放
 */
public class VideoPlayActivity extends com.valvivo.core.video.player.VideoPlayActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Written into the launch intent before super.onCreate runs, so the parent already sees
		// the url extra when it starts.
		intent.putExtra("url", intent.getBooleanExtra("isLocalPlay", false) ? intent.getStringExtra("media_url")
				: intent.getStringExtra("videoId"));
		super.onCreate(savedInstanceState);
	}
}
