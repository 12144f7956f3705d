/*
 * Plays a video through the inherited player screen, handing it the intent's "videoPath" extra
 * under the "url" key, set before the parent's onCreate runs.
 */
package com.valvivo.kindergaten.jxgd.player;

import android.os.Bundle;

/**
 * 播放媒体CDN上的视频：videoPath 交给 core 的视频播放界面
 */
public class PLVideoTextureActivity extends com.valvivo.core.video.player.VideoPlayActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", getIntent().getStringExtra("videoPath"));
		super.onCreate(savedInstanceState);
	}
}
