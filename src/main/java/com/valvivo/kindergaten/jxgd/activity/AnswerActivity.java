/*
 * Lets the user write a comment with text and, at most, one kind of attachment: images, an audio
 * clip or a video. The comment is then either sent to the server for a book reading guide or
 * posted back to the calling screen as an event. The chosen kind is kept in currentType and the
 * attachment path in file_url, and onResume calls initChoices to show the matching panel from
 * those two values. When there is an attachment, publishing first starts UploadPostService. Events
 * 45, 46, 59 and 60 then drive the progress dialog, and on 60 sendParamsAndPublish sends the
 * comment with the uploaded URL. Images live in the shared static AppContext.imgPathList, which
 * this screen empties on delete and in onDestroy.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupai.android.app.QupaiDraftManager;
import com.duanqu.qupai.editor.EditorResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.activity.classvideo.VideoPlayActivity;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.activity.AudioRecordActivity;
import com.valvivo.kindergaten.jxgd.square.activity.ImageScanActivity;
import com.valvivo.kindergaten.jxgd.square.adapter.PostImageAdapter;
import com.valvivo.kindergaten.jxgd.square.adapter.TextAndPicAdapter;
import com.valvivo.kindergaten.jxgd.square.service.UploadPostService;
import com.valvivo.kindergaten.jxgd.square.zhy.imageloader.ImageFolderActivity;
import com.valvivo.kindergaten.jxgd.util.AppConfig;
import com.valvivo.kindergaten.jxgd.util.AudioPlayUtil;
import com.valvivo.kindergaten.jxgd.util.EmojiParseUtil;
import com.valvivo.kindergaten.jxgd.util.MediaUtil;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.util.ViewUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AnswerActivity extends BaseActivity {
	@ViewInject(R.id.navigation_left_btn)
	ImageView btn_left;
	@ViewInject(R.id.navigation_title)
	TextView tv_title;
	@ViewInject(R.id.tv_comment_publish_sure)
	TextView tv_sure;

	@ViewInject(R.id.tv_comment_publish_sb)
	TextView tv_nickname;
	@ViewInject(R.id.et_comment_publish_content)
	EditText et_comment;
	// 图片展示区
	@ViewInject(R.id.gv_comment_images)
	GridView gv_images;
	// 音频展示区
	@ViewInject(R.id.layout_comment_audio)
	RelativeLayout layout_audio;
	@ViewInject(R.id.tv_comment_audioduration)
	TextView tv_duration;
	@ViewInject(R.id.iv_comment_soundhide)
	ImageView iv_audiohide;
	@ViewInject(R.id.iv_comment_soundlevel)
	ImageView iv_audiolevel;
	// 视频展示区
	@ViewInject(R.id.layout_comment_video)
	RelativeLayout layout_video;
	@ViewInject(R.id.iv_comment_video)
	ImageView iv_video;
	@ViewInject(R.id.iv_comment_videoplay)
	ImageView iv_videoplay;
	// 类型选择区
	@ViewInject(R.id.gv_comment_type)
	GridView gv_types;

	@ViewInject(R.id.iv_comment_delete_choice)
	ImageView iv_delete;

	/**
	 * Path of the chosen attachment, or for images the string built from the whole image list in
	 * showImages. An empty string means a text-only comment, and after event 60 it holds the URL
	 * returned by the upload.
	 */
	private String file_url = "";
	/**
	 * Audio length in whole seconds as text, set only by event 58.
	 */
	private String file_length = "";

	// 当前的类型（1文字、2图片、3视频、4语音）
	private int currentType;

	/**
	 * Wraps the shared AppContext.imgPathList, so paths added by the album or camera show after
	 * notifyDataSetChanged in showImages.
	 */
	private PostImageAdapter imageAdapter;

	/**
	 * "CALL_FROM_BOOKLIST" sends the comment to the server and "CALL_FROM_POST" hands it back by
	 * event. Any other value makes sendParamsAndPublish do nothing.
	 */
	private String callFrom;

	/**
	 * Output file given to the camera, read back when request 1 returns.
	 */
	private String imgPath;

	/**
	 * Only read for the book list; -1 means the extra was missing.
	 */
	private int readGuideId;

	private String contents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		UtilsLog.i("ReplyActivity", "onCreate");
		ViewUtils.inject(this);
		// EventBus throws if the same subscriber registers twice, so registration is checked
		// first.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		UtilsLog.i("ReplyActivity", "onResume");
		// Pickers report back through the shared image list or event 58 rather than always through
		// results, so the panels are rebuilt on every return to this screen.
		initChoices();
	}

	private void init() {

		callFrom = getIntent().getStringExtra("CALL_FROM");
		// Marks this screen as the owner of upload events; the handlers for 45, 46 and 60 ignore
		// them when another value is set.
		AppContext.getInstance().uploadFrom = "comment";
		btn_left.setVisibility(View.VISIBLE);

		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_title.setText("评论");

		tv_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				publishComment();
			}
		});

		List<Integer> picList = new ArrayList<Integer>();
		picList.add(R.drawable.square_icon_comment_images);
		picList.add(R.drawable.square_icon_comment_audio);
		picList.add(R.drawable.square_icon_comment_video);

		List<String> textList = new ArrayList<String>();
		textList.add("发图片");
		textList.add("发音频");
		textList.add("发视频");

		TextAndPicAdapter adapter = new TextAndPicAdapter(this, picList,
				textList);
		gv_types.setAdapter(adapter);
		gv_types.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid positions map to type codes: 0 to 2 (images), 1 to 4 (audio), 2 to 3
				// (video). The type is set before the picker opens, so initChoices shows the right
				// panel on return.
				switch (position) {
				case 0:
					currentType = 2;
					showImageSelect();
					break;
				case 1:
					currentType = 4;
					openActivity(AudioRecordActivity.class);
					break;
				case 2:
					currentType = 3;
					final CharSequence[] items = { "录制视频", "本地视频" };
					showDialogItems(items, "选择视频文件",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									if (item == 0) {
										toQupaiRecordPage();
									} else {
										Intent intent = new Intent(
												AnswerActivity.this,
												VideoSelectedActivity.class);
										intent.putExtra("intent_from",
												"AnswerActivity");
										// Request code 2 matches the onActivityResult branch that
										// reads the "fileurl" extra.
										startActivityForResult(intent, 2);
									}
								}
							});
					break;

				}
			}
		});

		imageAdapter = new PostImageAdapter(this, AppContext.imgPathList);
		gv_images.setAdapter(imageAdapter);
		gv_images.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击最后一个且图片小于9张的情况下点开相册或拍照
				if (position == gv_images.getCount() - 1
						&& AppContext.imgPathList.size() < 9) {
					showImageSelect();
				} else {
					// 点击图片浏览图片的大图浏览
					Intent intent = new Intent(AnswerActivity.this,
							ImageScanActivity.class);
					intent.putExtra("type", "type_public_image");
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("imglist",
							AppContext.imgPathList);
					startActivity(intent);
				}

			}
		});
		layout_audio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles playback. The level animation runs while playing and is stopped here or
				// by the handler on message 1929 or 273.
				if (AudioPlayUtil.getInstance().isPlaying()) {
					AudioPlayUtil.getInstance().pausePlay();
					((AnimationDrawable) iv_audiolevel.getDrawable()).stop();
				} else {
					initMediaPlayer();
					iv_audiohide.setVisibility(View.GONE);
					((AnimationDrawable) iv_audiolevel.getDrawable()).start();
				}
			}
		});
		iv_videoplay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AnswerActivity.this,
						VideoPlayActivity.class);
				intent.putExtra("isLocalPlay", true);
				// file_url is a local path here, hence isLocalPlay.
				intent.putExtra("media_url", file_url);
				startActivity(intent);
			}
		});
		iv_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets to text only: panels hidden, path cleared, type 1 and the shared image
				// list emptied.
				showTypes();
				file_url = "";
				currentType = 1;
				AppContext.imgPathList.clear();
			}
		});
		// A book list comment cannot be sent without a guide id, so a missing id shows a toast and
		// leaves.
		if ("CALL_FROM_BOOKLIST".equals(callFrom)) {
			tv_nickname.setVisibility(View.GONE);
			readGuideId = getIntent().getIntExtra("readguide_id", -1);
			if (readGuideId == -1) {
				UtilsLog.e("ReplyActivity", "readGuideId = -1");
				showToast("获取指引id失败，请重新打开网页尝试");
				onBackPressed();
			}
		} else if ("CALL_FROM_POST".equals(callFrom)) {
			int touid = getIntent().getIntExtra("touid", -1);
			String toNickname = getIntent().getStringExtra("toNickname");
			// A touid of 0 hides the reply target; any other value, including a missing -1, shows
			// "#nickname#".
			if (touid == 0) {
				tv_nickname.setVisibility(View.GONE);
			} else {
				tv_nickname.setVisibility(View.VISIBLE);
				tv_nickname.setText("#" + toNickname + "#");
			}
		}
	}

	// 跳转到趣拍录制页面
	private void toQupaiRecordPage() {
		// Request code 10001 is matched in onActivityResult, which reads the recorder's
		// EditorResult.
		ViewUtil.getInstance().startRecordActivity(this, 10001);
	}

	private void showImageSelect() {
		final CharSequence[] items = { "相册", "拍照" };
		showDialogItems(items, "选择图片", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					AppContext.getInstance().imgSelectFrom = "image";
					Intent intent = new Intent(AnswerActivity.this,
							ImageFolderActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// The camera writes to a timestamped .jpg under SQUARE_IMAGE, so the directory
					// is created first. imgPath keeps the path for the result handler.
					File imgDir = new File(AppConfig.SQUARE_IMAGE);
					if (!imgDir.exists()) {
						imgDir.mkdirs();
					}
					File out = new File(AppConfig.SQUARE_IMAGE
							+ System.currentTimeMillis() + ".jpg");
					Uri uri1 = Uri.fromFile(out);
					// 获取拍照后未压缩的原图片路径
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
					imgPath = out.getAbsolutePath();
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	/**
	 * Created while the activity is being built, so it runs on the main thread and may touch the
	 * views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1929:
				((AnimationDrawable) iv_audiolevel.getDrawable()).stop();
				iv_audiohide.setVisibility(View.VISIBLE);
				showToast("播放结束");
				break;
			// 273 is sent when the clip cannot be played, so the animation is reset as at the end.
			case 273:
				((AnimationDrawable) iv_audiolevel.getDrawable()).stop();
				iv_audiohide.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * If initPlay throws, a toast is shown and 273 is sent so the animation resets as for a failed
	 * clip.
	 */
	private void initMediaPlayer() {
		try {
			AudioPlayUtil.getInstance().initPlay(file_url, handler);
		} catch (Exception e) {
			e.printStackTrace();
			showToast("文件不存在");
			handler.sendEmptyMessage(273);
		}
	}

	/**
	 * 发布评论
	 */
	private void publishComment() {

		// There are three routes. With no file it is text only and needs non-empty text. A video
		// first fetches an upload token into QN_TOKEN and then starts the service. Images and
		// audio start the service at once. In both upload cases the final send waits for event 60.
		contents = et_comment.getText().toString().trim();
		if ("".equals(file_url)) {
			// Forced to 1 so a type picked without a file is sent as text.
			currentType = 1;
			if ("".equals(contents)) {
				showToast("还没有内容呢");
			} else {
				sendParamsAndPublish();
			}
		} else if (currentType == 3) {
			showLoadingDialog("正在处理");
			AppServer.getInstance().getQINIUToken(
					new OnAppRequestListener() {

						@Override
						public void onAppRequest(int code, String message, Object obj) {
							cancelLoadingDialog();
							if (code == 0) {
								String result = (String) obj;
								// A null or empty token counts as a failed upload even when code
								// is 0.
								if (result == null || "".equals(result)) {
									showToast("上传失败");
								} else {
									AppContext.getInstance().QN_TOKEN = result;

									Intent service = new Intent(
											AnswerActivity.this,
											UploadPostService.class);
									service.putExtra("filetype", currentType);
									service.putExtra("file_url", file_url);
									startService(service);
								}
							} else {
								showToast("上传失败");
							}
						}

						
					});
		} else {
			Intent service = new Intent(this, UploadPostService.class);
			service.putExtra("filetype", currentType);
			service.putExtra("file_url", file_url);
			startService(service);
		}
	}

	private void sendParamsAndPublish() {
		// The book list path calls the server with a listener that holds the activity weakly. The
		// post path posts event 72 with the fields and closes, leaving the caller to send them.
		if ("CALL_FROM_BOOKLIST".equals(callFrom)) {

			showLoadingDialog("发布中...");

			// Emoji conversion is applied only on the book list path.
			contents = EmojiParseUtil.parseEmoji(contents);
			AppServer.getInstance().bookReadguideCreatecomment(readGuideId,
					contents, currentType, file_url, file_length,
					new MCreateCommentRequestListener(this));
		} else if ("CALL_FROM_POST".equals(callFrom)) {
			Map<Object, Object> params = new HashMap<Object, Object>();
			params.put("filetype", currentType);
			params.put("contents", contents);
			params.put("file_url", file_url);
			params.put("file_length", file_length);
			EventBus.getDefault().post(new AppEvent(72, params));
			onBackPressed();
		}
	}

	private void initChoices() {
		// Without a file the type falls back to 1, except for images (2). For images file_url is
		// rebuilt from the list in showImages, so after picking images type 2 with an empty path
		// still shows the grid.
		if ("".equals(file_url)) {
			if (currentType != 2)
				currentType = 1;
		}
		switch (currentType) {
		case 1:
			showTypes();
			break;
		case 2:
			showImages();
			break;
		case 3:
			showVideo();
			break;
		case 4:
			showAudio();
			break;
		default:
			break;
		}
	}

	private void showTypes() {
		iv_delete.setVisibility(View.GONE);
		gv_images.setVisibility(View.GONE);
		layout_audio.setVisibility(View.GONE);
		layout_video.setVisibility(View.GONE);
		gv_types.setVisibility(View.VISIBLE);
	}

	private void showImages() {
		layout_audio.setVisibility(View.GONE);
		layout_video.setVisibility(View.GONE);
		gv_types.setVisibility(View.GONE);
		gv_images.setVisibility(View.VISIBLE);
		iv_delete.setVisibility(View.VISIBLE);

		// Rebuilt on every show so that file_url tracks images added since the last visit.
		file_url = StringUtils.getListString(AppContext.imgPathList);
		imageAdapter.notifyDataSetChanged();

	}

	private void showAudio() {
		layout_video.setVisibility(View.GONE);
		gv_types.setVisibility(View.GONE);
		gv_images.setVisibility(View.GONE);
		layout_audio.setVisibility(View.VISIBLE);
		iv_delete.setVisibility(View.VISIBLE);
	}

	private void showVideo() {
		gv_types.setVisibility(View.GONE);
		gv_images.setVisibility(View.GONE);
		layout_audio.setVisibility(View.GONE);
		layout_video.setVisibility(View.VISIBLE);
		iv_delete.setVisibility(View.VISIBLE);

		// ThumbnailUtils returns null when the video cannot be decoded, which leaves the image
		// view empty.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file_url, MediaStore.Images.Thumbnails.MINI_KIND);
		iv_video.setImageBitmap(bitmap);
	}

	
	
	@Override
	public void onEventMainThread(AppEvent event) {
		// Event codes used here: 45 upload progress, 46 network failure, 58 audio recorded, 59
		// upload started, 60 upload finished.
		int type = event.getType();
		switch (type) {
		case 45:
			if ("comment".equals(AppContext.getInstance().uploadFrom)) {
				Map<Object, Object> progressParams = event.getParams();
				int progress = (Integer) progressParams.get("square_post_progress");
				setLoadingProgress(progress);
			}
			break;
		case 46:
			if ("comment".equals(AppContext.getInstance().uploadFrom)) {
				dismissProgressLoadingDialog();
				showToast("网络异常，请稍后再试");
			}
	
			break;
		case 58:
			Map<Object, Object> params = event.getParams();
			file_url = (String) params.get("media_url");
			// Duration arrives in milliseconds and integer division drops the fraction; for
			// example 12500 becomes "12".
			file_length = (Integer) params.get("media_duration") / 1000 + "";
			tv_duration.setText(file_length + "秒");
			break;
		case 59:
			// Cancelling the progress dialog asks for confirmation. "Yes" posts event 72 with no
			// parameters and "no" shows the dialog again.
			showProgressLoadingDialog(true);
			setProgressLoadingCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					showCancelUploadDialog("是否取消发布？", "是", "否",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									UtilsLog.e("ReplyActivity", "手动取消上传");
									EventBus.getDefault().post(
											new AppEvent(72));
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									showProgressLoadingDialog(true);
								}
							});
				}
			});
			break;
		
		case 60:
			if ("comment".equals(AppContext.getInstance().uploadFrom)) {
				// The uploaded URL replaces the local path before the comment is sent.
				file_url = (String) event.getParams().get("file_url");
				dismissProgressLoadingDialog();
				sendParamsAndPublish();
			}
			break;
		
		default:
			break;
		}
	}

	/**
	 * Static, and holds the activity only weakly, so a pending request does not keep a closed
	 * screen alive; if the activity is gone the result is dropped.
	 */
	static class MCreateCommentRequestListener implements OnAppRequestListener {
		private WeakReference<Object> reference;

		public MCreateCommentRequestListener(Object object) {
			reference = new WeakReference<Object>(object);
		}

		@Override
		public void onAppRequest(int code, String message, Object obj) {
			AnswerActivity activity = (AnswerActivity) reference.get();
			if (activity != null) {
				if (code == 0) {
					UtilsLog.e("ReplyActivity", "comment success");
					activity.showToast("发布成功");
					Intent intent = new Intent();
					// RESULT_OK with an empty intent tells the caller the comment was published.
					activity.setResult(Activity.RESULT_OK, intent);
					AppManager.getAppManager().finishActivity(activity);
				} else {
					activity.showToast(message);
					UtilsLog.e("ReplyActivity", "comment failed");
				}
				// The loading dialog is closed on both success and failure.
				activity.cancelLoadingDialog();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// The camera gives no path back, so the one saved in showImageSelect is added to
				// the shared list and passed to MediaUtil.checkMedia.
				AppContext.imgPathList.add(imgPath);
				MediaUtil.checkMedia(imgPath);
			}
		} else if (requestCode == 10001) {
			if (resultCode == Activity.RESULT_OK) {
				EditorResult result = new EditorResult(data);
				result.getThumbnail();
				result.getDuration();
				UtilsLog.e("ReplyActivity",
						"趣拍录制成功，路径：" + result.getPath());

				QupaiDraftManager draftManager = new QupaiDraftManager();
				// The recorder draft is deleted once its path has been read.
				draftManager.deleteDraft(data);
				file_url = result.getPath();
				MediaUtil.checkMedia(file_url);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				UtilsLog.e("ReplyActivity", "取消录制");
			} else {
				UtilsLog.e("ReplyActivity", "趣拍录制失败");
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				file_url = data.getStringExtra("fileurl");
				MediaUtil.checkMedia(file_url);
			}
		}
	}

	@Override
	public void onPause() {
		// Playback is paused when leaving so audio does not continue behind another screen.
		if (AudioPlayUtil.getInstance().isPlaying()) {
			AudioPlayUtil.getInstance().pausePlay();
			((AnimationDrawable) iv_audiolevel.getDrawable()).stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		cancelLoadingDialog();
		AudioPlayUtil.getInstance().relese();
		hideSoftInputView();

		// The image list is static and shared, so it is emptied here to let the next comment
		// screen start with no images.
		AppContext.imgPathList.clear();

		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.cancel();
		}

	}

}
