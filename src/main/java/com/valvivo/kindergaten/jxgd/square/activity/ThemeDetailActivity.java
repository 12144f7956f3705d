/*
 * Shows a ThemeDetailFragment and a join button that toggles a full-screen popup with picture,
 * audio and video options. Picture opens CreatePostActivity with file_type 2, and audio opens
 * AudioRecordActivity. Video opens a recorder through ViewUtil with request code 10001, but only
 * when AppContext reports isQupaiOk. The recorder's result comes back in onActivityResult. That
 * method moves the video and its first thumbnail to new paths, deletes the recorder draft, and
 * opens CreatePostActivity with file_type 3 and the new video path.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duanqu.qupai.android.app.QupaiDraftManager;
import com.google.common.io.Files;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.RecordResult;
import com.valvivo.kindergaten.jxgd.square.fragment.ThemeDetailFragment;
import com.valvivo.kindergaten.jxgd.util.FileUtils;
import com.valvivo.kindergaten.jxgd.util.MediaUtil;
import com.valvivo.kindergaten.jxgd.util.ViewUtil;

import java.io.File;
import java.io.IOException;

/**
 * 主题详情
 */
public class ThemeDetailActivity extends BaseActivity {

	@ViewInject(R.id.navigation_left_btn)
	ImageView btn_left;

	@ViewInject(R.id.navigation_title)
	TextView tv_title;

	/**
	 * Built on the first join tap and reused afterwards, so its listeners are attached once.
	 */
	private PopupWindow popupWindow;
	private String TAG = "ThemeDetailActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_detail);
		ViewUtils.inject(this);
		init(savedInstanceState);
	}
	
	private void init(Bundle savedInstanceState){
		btn_left.setVisibility(View.VISIBLE);
		tv_title.setText("主题详情");
		// A recreated activity gets its detail fragment back from the fragment manager.
		if (savedInstanceState == null) {
			initFragment();
		}
	}

	private void initFragment() {
		Fragment fragment = new ThemeDetailFragment();
		// commitAllowingStateLoss does not throw when state is already saved; show makes the added
		// fragment visible.
		getSupportFragmentManager().beginTransaction().add(R.id.layout_themedetail_container, fragment).show(fragment).commitAllowingStateLoss();
	}

	@OnClick({ R.id.navigation_left_btn, R.id.tv_themedetail_join })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_left_btn:
			onBackPressed();
			break;
		case R.id.tv_themedetail_join:
			// uploadFrom is set on every join tap, including one that closes the popup.
			showOrClosePopupWindow();
			AppContext.getInstance().uploadFrom = "post";
			break;
		}
	}

	private void showOrClosePopupWindow() {
		if (popupWindow == null) {
			View popupView = View.inflate(this, R.layout.popupwindow_square, null);
			// Fills the screen and is not focusable; taps on view_square_popup_outside close it
			// through their own listener.
			popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

			TextView tv_sendPic = (TextView) popupView.findViewById(R.id.tv_square_picture);
			TextView tv_sendAudio = (TextView) popupView.findViewById(R.id.tv_square_audio);
			TextView tv_sendVideo = (TextView) popupView.findViewById(R.id.tv_square_video);
			View outside = popupView.findViewById(R.id.view_square_popup_outside);

			tv_sendPic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ThemeDetailActivity.this, CreatePostActivity.class);
					intent.putExtra("file_type", 2);
					startActivity(intent);
					popupWindow.dismiss();
				}
			});

			tv_sendAudio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ThemeDetailActivity.this, AudioRecordActivity.class);
					startActivity(intent);
					popupWindow.dismiss();
				}
			});

			tv_sendVideo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppContext.getInstance().isQupaiOk) {
						ViewUtil.getInstance().startRecordActivity(ThemeDetailActivity.this, 10001);
						popupWindow.dismiss();
					} else {
						showToast("您的系统版本太低，无法使用拍摄功能");
					}
					popupWindow.dismiss();
				}
			});

			outside.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
		// A second join tap while the popup is up closes it.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			// Anchored below the title view with no offset.
			popupWindow.showAsDropDown(tv_title, 0, 0);
		}
	}
	
	
	 /**
	  * Every RESULT_OK result is read as a recording, whatever its request code.
	  */
	 @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// record的回调
			if (resultCode == RESULT_OK) {
				RecordResult result = new RecordResult(data);
				String videoPath = result.getPath();
				Log.e("video", "videoPath"+ videoPath);
				// Only thum[0] is used, so the thumbnail array must hold at least one entry.
				String[] thum = result.getThumbnail();
				Log.e("video", "videoThum"+ thum[0]);
				String newVideoPath = FileUtils.newOutgoingFilePath();
				// The thumbnail path comes from the old video path: /x/v.mp4 becomes /x/v.mp4.jpg.
				String newThumbPath = videoPath + ".jpg";
				try {
					// Guava Files.move; if the video move throws, the thumbnail move is never
					// tried.
					Files.move(new File(videoPath), new File(newVideoPath));
					Files.move(new File(thum[0]), new File(newThumbPath));
				} catch (IOException e) {
					showToast("拷贝失败");
					e.printStackTrace();
					// Without the moved video the draft is kept and no post is opened.
					if (!new File(newVideoPath).exists()) {
						return;
					}
				}

				// 获取草稿箱对象
				QupaiDraftManager manager = new QupaiDraftManager();
				// 删除草稿
				manager.deleteDraft(data);
				Intent intent = new Intent(this, CreatePostActivity.class);
				intent.putExtra("file_type", 3);
				intent.putExtra("media_url",newVideoPath);
				startActivity(intent);
				// 手机相册可视化
				MediaUtil.checkMedia(newVideoPath);

			}
		}
}
