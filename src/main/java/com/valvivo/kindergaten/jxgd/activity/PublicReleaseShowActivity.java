/*
 * Collects a title for the video at the media_url extra. On release it fetches an upload token,
 * saves a VideoBean with that title and path to the local database, and starts UploadMainService.
 * The token and the source marker video are stored on the AppContext singleton before the service
 * starts. The screen closes only after the save succeeds; any failure shows a toast and leaves the
 * screen open.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.VideoBean;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.service.UploadMainService;
import com.valvivo.core.log.UtilsLog;

/**
 * 发布班级视频：给 media_url 的视频起标题，存为待上传的 VideoBean，由 UploadMainService 上传
 */
public class PublicReleaseShowActivity extends BaseActivity {

	@ViewInject(R.id.left_btn)
	ImageView left_iv;
	@ViewInject(R.id.header_title)
	TextView header_tv;
	@ViewInject(R.id.et_release_title)
	EditText et_title;

	private String mediaUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_release_show);
		// Injection must follow setContentView, because the annotated fields are looked up in the
		// inflated layout; otherwise header_tv, left_iv and et_title stay null.
		ViewUtils.inject(this);
		mediaUrl = getIntent().getStringExtra("media_url");
		header_tv.setText("发布视频");
		header_tv.setVisibility(View.VISIBLE);
		left_iv.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles the back button and the release button; any id other than the back button is treated
	 * as release.
	 */
	@OnClick({ R.id.left_btn, R.id.btn_release })
	public void viewClick(View view) {
		if (view.getId() == R.id.left_btn) {
			finish();
			return;
		}
		final String title = et_title.getText().toString().trim();
		// The text is trimmed first, so a title made only of spaces is rejected too.
		if (title.equals("")) {
			showToast("还没有标题哦");
			return;
		}
		showLoadingDialog("正在处理");
		AppServer.getInstance().getQINIUToken(new OnAppRequestListener() {
			@Override
			public void onAppRequest(int code, String message, Object obj) {
				cancelLoadingDialog();
				// Any nonzero code counts as failure and leaves the screen open, so the user can
				// press release again.
				if (code != 0) {
					showToast("上传失败");
					return;
				}
				// Stored on the shared app context before the service is started, so the value is
				// already in place when the service runs.
				AppContext.getInstance().QN_TOKEN = (String) obj;
				VideoBean video = new VideoBean();
				video.setTitle(title);
				video.setPath(mediaUrl);
				try {
					// A failed save returns before startService, so no upload starts for a video
					// that was not saved.
					DbHelper.getDB(AppContext.getInstance()).save(video);
				} catch (DbException e) {
					UtilsLog.i("PublicReleaseShowActivity", "save VideoBean fail");
					showToast("上传失败");
					return;
				}
				AppContext.getInstance().uploadFrom = "video";
				startService(new Intent(PublicReleaseShowActivity.this, UploadMainService.class));
				finish();
			}
		});
	}
}
