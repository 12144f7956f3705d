/*
 * Lets a user enter one submission for a red-envelope event: a title, some text and one kind of
 * attachment, chosen by the "type" intent extra (2 images, 3 video, 4 audio). Attachments come
 * back three ways: as activity results, through the shared AppContext.imgPathList, and as EventBus
 * events. Each onResume redraws the panel from currentType and file_url. Publishing has two
 * stages: publishComment fetches an upload token and starts UploadPostService with file_url, and
 * when event 60 brings back the uploaded url, onPublish sends a RedBagPost. Setting
 * AppContext.uploadFrom to "redbag" limits which shared upload events this screen reacts to.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupai.android.app.QupaiDraftManager;
import com.google.common.io.Files;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.activity.classvideo.VideoPlayActivity;
import com.valvivo.kindergaten.jxgd.bean.RecordResult;
import com.valvivo.kindergaten.jxgd.bean.RedBagPost;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.activity.AudioRecordActivity;
import com.valvivo.kindergaten.jxgd.square.activity.ImageScanActivity;
import com.valvivo.kindergaten.jxgd.square.activity.ImageSelectedActivity;
import com.valvivo.kindergaten.jxgd.square.adapter.PostImageAdapter;
import com.valvivo.kindergaten.jxgd.square.adapter.TextAndPicAdapter;
import com.valvivo.kindergaten.jxgd.square.service.UploadPostService;
import com.valvivo.kindergaten.jxgd.square.util.WebViewUtil;
import com.valvivo.kindergaten.jxgd.util.AppConfig;
import com.valvivo.kindergaten.jxgd.util.AudioPlayUtil;
import com.valvivo.kindergaten.jxgd.util.FileUtils;
import com.valvivo.kindergaten.jxgd.util.ImageLoadOptions;
import com.valvivo.kindergaten.jxgd.util.MediaUtil;
import com.valvivo.kindergaten.jxgd.util.ScreenSizeHolder;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.util.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 开心领红包页面
 */
public class JoinRedbagActivity extends BaseActivity {

	private static final String PATH = Environment.getExternalStorageDirectory() + "/yey/kindergaten/uploadimg/";

	@ViewInject(R.id.et_join_redbag_title)
	EditText et_title;
	@ViewInject(R.id.et_comment_publish_content)
	EditText et_comment;
	@ViewInject(R.id.gv_comment_type)
	GridView gv_types;
	@ViewInject(R.id.gv_comment_images)
	GridView gv_images;
	@ViewInject(R.id.layout_comment_audio)
	RelativeLayout layout_audio;
	@ViewInject(R.id.iv_redbag_soundlevel)
	ImageView iv_audiolevel;
	@ViewInject(R.id.iv_redbag_soundhide)
	ImageView iv_audiohide;
	@ViewInject(R.id.tv_redbag_audioduration)
	TextView tv_duration;
	@ViewInject(R.id.layout_comment_video)
	RelativeLayout layout_video;
	@ViewInject(R.id.iv_comment_video)
	ImageView iv_video;
	@ViewInject(R.id.iv_comment_videoplay)
	ImageView iv_videoplay;
	@ViewInject(R.id.iv_comment_delete_choice)
	ImageView iv_delete;
	@ViewInject(R.id.tv_join_redbag_rule)
	TextView tv_rule;
	@ViewInject(R.id.tv_comment_publish_sure)
	TextView tv_sure;

	@ViewInject(R.id.navigation_left_btn)
	ImageView btn_left;
	@ViewInject(R.id.navigation_title)
	TextView tv_title;

	private PostImageAdapter imageAdapter;

	/**
	 * Attachment location: one local path for video or audio, a combined string built from
	 * imgPathList for images, and after upload the url from event 60. The empty string means no
	 * attachment, and both publishComment and initChoices test for exactly "".
	 */
	private String file_url = "";
	/**
	 * Audio length in whole seconds, kept as text. Event 58 sets it by integer division of
	 * milliseconds, e.g. 12500 gives "12". It stays "0" for other types and is sent in the
	 * RedBagPost.
	 */
	private String file_length = "0";
	private String title;
	private String contents;
	/**
	 * Read from the "eventid" extra, defaulting to 0, and sent both in the post and in the
	 * jump-page parameters.
	 */
	private int eventid;
	/**
	 * Output path of the camera capture, set before the camera starts so that request code 1 in
	 * onActivityResult can add it to the image list.
	 */
	private String imgPath;

	// 当前类型1.文字，2.图片，3。视频，4.音频
	private int currentType;
	/**
	 * 音乐播放控制
	 */
	private Handler handler = new Handler() {
		// The handler is passed to AudioPlayUtil.initPlay. Message 1929 is treated as end of
		// playback: it stops the level animation, shows the overlay again and toasts; any other
		// code is ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1929:
				((AnimationDrawable) iv_audiolevel.getDrawable()).stop();
				iv_audiohide.setVisibility(View.VISIBLE);
				showToast("播放结束");
				break;
			default:
				break;
			}
		}
	};

	private String TAG = "JoinRedbagActivity";
	/**
	 * Holds the latest rules dialog; each showPullDialog call replaces it, so the "know" button
	 * dismisses the dialog currently shown.
	 */
	private Dialog pullDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_redbag);
		ViewUtils.inject(this);

		// The isRegistered check keeps a repeated register call from being attempted; onDestroy
		// unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after returning from pickers, the camera or recorders, so the visible panel matches
		// the new file_url or image list.
		initChoices();
	}

	private void init() {
		// Marks shared app state so that upload events 45, 46 and 60 are handled here only while
		// this screen's upload is the current one.
		AppContext.getInstance().uploadFrom = "redbag";
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_title.setText("开心领红包");
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishComment();
			}
		});
		// A missing type extra (0) shows a toast and leaves. Any other value builds a types grid
		// with at most one entry; values other than 2, 3 and 4 leave the grid empty.
		final int type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			showToast("error file type!");
			onBackPressed();
		} else {
			List<Integer> picList = new ArrayList<Integer>();
			List<String> textList = new ArrayList<String>();
			switch (type) {
			case 2:
				picList.add(R.drawable.square_icon_comment_images);
				textList.add("发图片");
				break;
			case 3:
				picList.add(R.drawable.square_icon_comment_video);
				textList.add("发视频");
				break;
			case 4:
				picList.add(R.drawable.square_icon_comment_audio);
				textList.add("发音频");
				break;
			}
			TextAndPicAdapter adapter = new TextAndPicAdapter(this, picList, textList);
			gv_types.setAdapter(adapter);
			// Each branch sets currentType before starting a picker, so the next onResume shows
			// the matching panel.
			gv_types.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (type) {
					case 2:
						currentType = 2;
						showImageSelect();
						break;
					case 3:
						currentType = 3;
						CharSequence[] items = { "录制视频", "本地视频" };
						showDialogItems(items, null, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int item) {
								// Item 0 records with the recorder only when isQupaiOk is set,
								// otherwise an alert is shown; the recording returns as request
								// code 10001.
								if (item == 0) {
									if (AppContext.getInstance().isQupaiOk) {
										ViewUtil.getInstance().startRecordActivity(JoinRedbagActivity.this, 10001);
									} else {
										new AlertDialog.Builder(JoinRedbagActivity.this).setTitle("提 示").setMessage("抱歉！您手机版本太低，暂不支持视频功能。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).create().show();
									}
								} else {
									// A local pick returns as request code 10006 with the path in
									// the "fileurl" extra.
									Intent videoSelecteIntent = new Intent(JoinRedbagActivity.this, VideoSelectedActivity.class);
									videoSelecteIntent.putExtra("intent_from", "JoinRedbagActivity");
									startActivityForResult(videoSelecteIntent, 10006);
								}
							}
						});
						break;
					case 4:
						currentType = 4;
						// No result is awaited here; the recorded path and duration arrive later
						// as event 58.
						openActivity(AudioRecordActivity.class);
						break;
					}
				}
			});
			eventid = getIntent().getIntExtra("eventid", 0);

			// The adapter is given AppContext.imgPathList itself, so paths added by the camera or
			// the selector appear once showImages calls notifyDataSetChanged.
			imageAdapter = new PostImageAdapter(this, AppContext.imgPathList);
			gv_images.setAdapter(imageAdapter);
			gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping the last grid position while fewer than nine paths are held opens
					// the picker again. Any other tap, including the last one at nine images,
					// opens the scanner at that position.
					if (position == gv_images.getCount() - 1 && AppContext.imgPathList.size() < 9) {
						showImageSelect();
					} else {
						Intent intent = new Intent(JoinRedbagActivity.this, ImageScanActivity.class);
						intent.putExtra("type", "type_public_image");
						intent.putExtra("position", position);
						intent.putStringArrayListExtra("imglist", AppContext.imgPathList);
						startActivity(intent);
					}
				}
			});

			// Toggles playback: pauses if playing, otherwise starts playback again from file_url.
			// The overlay stays hidden during play until the handler restores it at the end.
			layout_audio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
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

			// Plays file_url as a local file in the video player.
			iv_videoplay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(JoinRedbagActivity.this, VideoPlayActivity.class);
					intent.putExtra("isLocalPlay", true);
					intent.putExtra("media_url", file_url);
					startActivity(intent);
				}
			});

			// Resets to the type grid, clears the url and the shared image list, and pauses any
			// audio. currentType is not changed, but on the next onResume an empty file_url sends
			// non-image types back to type 1.
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTypes();
					file_url = "";
					AppContext.imgPathList.clear();
					if (AudioPlayUtil.getInstance().isPlaying()) {
						AudioPlayUtil.getInstance().pausePlay();
						iv_audiohide.setVisibility(View.VISIBLE);
					}
				}
			});
			final String ruleUrl = getIntent().getStringExtra("rule_url");
			final int ruleWidth = getIntent().getIntExtra("rule_width", 0);
			final int ruleHeight = getIntent().getIntExtra("rule_height", 0);
			// The rules dialog appears once on entry and again on every tap of the rule text.
			showPullDialog(ruleUrl, ruleWidth, ruleHeight);
			tv_rule.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPullDialog(ruleUrl, ruleWidth, ruleHeight);
				}
			});
		}

	}

	/**
	 * "Album" sets imgSelectFrom to "image" and opens the selector without waiting for a result.
	 * "Camera" creates the folder if needed, names the jpg from the current time in milliseconds
	 * and waits for request code 1.
	 */
	private void showImageSelect() {
		CharSequence[] items = { "相册", "拍照" };
		showDialogItems(items, "选择图片", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					AppContext.getInstance().imgSelectFrom = "image";
					Intent intent = new Intent(JoinRedbagActivity.this, ImageSelectedActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File avatarDir = new File(AppConfig.SQUARE_IMAGE);
					if (!avatarDir.exists()) {
						avatarDir.mkdirs();
					}
					File avatarFile = new File(AppConfig.SQUARE_IMAGE + System.currentTimeMillis() + ".jpg");
					Uri uri = Uri.fromFile(avatarFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					imgPath = avatarFile.getAbsolutePath();
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	/**
	 * If initPlay throws, a file-missing toast is shown instead of the exception escaping.
	 */
	private void initMediaPlayer() {
		try {
			AudioPlayUtil.getInstance().initPlay(file_url, handler);
		} catch (Exception e) {
			e.printStackTrace();
			showToast("文件不存在");
		}
	}

	/**
	 * Checks run in order (title, then content, then attachment), and only the first failure is
	 * toasted. Once all three pass, the token is stored in AppContext.QN_TOKEN for the service,
	 * which receives currentType and file_url; upload progress and results return as events.
	 */
	private void publishComment() {
		title = et_title.getText().toString().trim();
		contents = et_comment.getText().toString().trim();
		if ("".equals(title)) {
			showToast("还没有标题哦");
		} else if ("".equals(contents)) {
			showToast("还没有内容哦");
		} else if ("".equals(file_url)) {
			showToast("请添加附件内容(图片/音频/视频)");
		} else {
			showLoadingDialog("正在处理");
			AppServer.getInstance().getQINIUToken(new OnAppRequestListener() {
				@Override
				public void onAppRequest(int stateCode, String message, Object obj) {
					cancelLoadingDialog();
					if (stateCode == 0) {
						AppContext.getInstance().QN_TOKEN = (String) obj;
						Intent service = new Intent(JoinRedbagActivity.this, UploadPostService.class);
						service.putExtra("filetype", currentType);
						service.putExtra("file_url", file_url);
						startService(service);
					} else {
						showToast("上传失败");
					}
				}
			});
		}
	}

	/**
	 * Called only from event 60, after file_url has been replaced by the uploaded url. The
	 * listener holds the activity weakly.
	 */
	private void onPublish() {
		// 掉网关发布
		UtilsLog.e("joinredbag", "掉网关发布");
		RedBagPost redBagPost = new RedBagPost(eventid, 0, title, contents, currentType, file_url, file_length);
		showLoadingDialog("正在发布");
		AppServer.getInstance().createEventPost(redBagPost, new MPublishRequestListener(this));
	}

	/**
	 * An empty file_url with a non-image type falls back to type 1 (the types grid). The image
	 * type is kept even when empty so the image grid stays up. For example, a cancelled video pick
	 * leaves currentType 3 with file_url "", which becomes 1.
	 */
	private void initChoices() {
		if ("".equals(file_url) && currentType != 2) {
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
		}
	}

	private void showTypes() {
		iv_delete.setVisibility(View.GONE);
		gv_images.setVisibility(View.GONE);
		layout_audio.setVisibility(View.GONE);
		layout_video.setVisibility(View.GONE);
		gv_types.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds file_url from the shared image list each time it runs, so additions or removals
	 * made in other screens are picked up.
	 */
	private void showImages() {
		layout_audio.setVisibility(View.GONE);
		layout_video.setVisibility(View.GONE);
		gv_types.setVisibility(View.GONE);
		gv_images.setVisibility(View.VISIBLE);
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

	/**
	 * The thumbnail is regenerated from file_url on every call. ThumbnailUtils returns null when
	 * it cannot decode the file, which leaves the image view empty.
	 */
	private void showVideo() {
		gv_types.setVisibility(View.GONE);
		gv_images.setVisibility(View.GONE);
		layout_audio.setVisibility(View.GONE);
		layout_video.setVisibility(View.VISIBLE);
		iv_delete.setVisibility(View.VISIBLE);
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file_url, MediaStore.Images.Thumbnails.MINI_KIND);
		iv_video.setImageBitmap(bitmap);
	}

	/**
	 * The image takes the full width, and its height keeps the rule image's aspect ratio relative
	 * to 80% of the screen width. For example, a 1080 screen and a 600x900 rule give scale 0.667
	 * and height 864/0.667 ≈ 1296.
	 */
	private void showPullDialog(String ruleUrl, int ruleWidth, int ruleHeight) {
		pullDialog = new Dialog(this, R.style.Dialog_Fullscreen);
		pullDialog.setContentView(R.layout.dialog_active_rules);
		TextView tv_title = (TextView) pullDialog.findViewById(R.id.iv_redbag_title);
		TextView tv_know = (TextView) pullDialog.findViewById(R.id.iv_redbag_know);
		ImageView iv_redbagRule = (ImageView) pullDialog.findViewById(R.id.iv_redbag_rule);

		int screenWidth = ScreenSizeHolder.screenWidth;
		int screenHeight = ScreenSizeHolder.screenHeight;

		float imgScale = ruleWidth * 1.0f / ruleHeight;
		int imgHeight = (int) (screenWidth * 0.8 / imgScale);
		LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, imgHeight);
		iv_redbagRule.setLayoutParams(imgParam);
		ImageSize imageSize = new ImageSize(ruleWidth, ruleHeight);
		ImageLoader.getInstance().displayImage(ruleUrl, iv_redbagRule, ImageLoadOptions.getMessagePublicOptions_view());
		tv_know.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dismiss happens only while the dialog is showing.
				if (pullDialog != null && pullDialog.isShowing()) {
					pullDialog.dismiss();
				}
			}
		});
		pullDialog.show();
	}

	@Override
	public void onEventMainThread(AppEvent appEvent) {
		int eventType = appEvent.getType();
		switch (eventType) {
		case 45:
			if ("redbag".equals(AppContext.getInstance().uploadFrom)) {
				// Upload progress is read as an Integer from the "square_post_progress" parameter.
				int progress = (Integer) appEvent.getParams().get("square_post_progress");
				setLoadingProgress(progress);
			}
			break;
		case 46:
			if ("redbag".equals(AppContext.getInstance().uploadFrom)) {
				dismissProgressLoadingDialog();
				showToast("网络异常，请稍后再试");
			}
			break;
		case 60:
			if ("redbag".equals(AppContext.getInstance().uploadFrom)) {
				// The uploaded url replaces the local path before onPublish builds the post from
				// it.
				file_url = (String) appEvent.getParams().get("file_url");
				dismissProgressLoadingDialog();
				onPublish();
			}
			break;
		case 58:
			// Unlike the upload events, this one is not gated by uploadFrom. It sets the audio
			// path and converts "media_duration" from milliseconds to seconds.
			file_url = (String) appEvent.getParams().get("media_url");
			file_length = "" + ((Integer) appEvent.getParams().get("media_duration")).intValue() / 1000;
			tv_duration.setText(file_length + "秒");
			break;
		case 59:
			// Shows a cancellable progress dialog. Cancelling asks for confirmation: "yes" posts
			// event 72, and "no" shows the progress dialog again.
			showProgressLoadingDialog(true);
			setProgressLoadingCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

					showCancelUploadDialog("是否取消发布？", "是", "否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							UtilsLog.e(TAG, "手动取消上传");
							EventBus.getDefault().post(new AppEvent(72));
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							showProgressLoadingDialog(true);
						}
					});

				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UtilsLog.i(TAG, "resultCode is " + resultCode + ", requestCode " + requestCode);
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				UtilsLog.i(TAG, "拍照成功返回");
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					showToast("SD不可用");
				} else {
					// The photo is added only when external storage is mounted, and checkMedia is
					// then called on the new file.
					AppContext.imgPathList.add(imgPath);
					MediaUtil.checkMedia(imgPath);
				}
				break;
			case 10001:
				UtilsLog.i(TAG, "趣拍回调");
				RecordResult result = new RecordResult(data);
				String videoPath = result.getPath();
				Log.e("video", "videoPath" + videoPath);
				String[] thum = result.getThumbnail();
				Log.e("video", "videoThum" + thum[0]);
				// The recorded video is moved to a new outgoing path. The thumbnail is renamed to
				// the old video path with a ".jpg" suffix. If the move fails, a toast is shown,
				// and without the video at the new path the draft and file_url are left as they are.
				String newVideoPath = FileUtils.newOutgoingFilePath();
				String newThumbPath = videoPath + ".jpg";
				try {
					Files.move(new File(videoPath), new File(newVideoPath));
					Files.move(new File(thum[0]), new File(newThumbPath));
				} catch (IOException e) {
					showToast("拷贝失败");
					e.printStackTrace();
					// Only the destination video is checked, so if the video moved but the
					// thumbnail did not, processing still continues.
					if (!new File(newVideoPath).isFile()) {
						break;
					}
				}
				// The draft is deleted only once the video is at its new path, and file_url then
				// points there.
				QupaiDraftManager draftManager = new QupaiDraftManager();
				draftManager.deleteDraft(data);
				file_url = newVideoPath;
				MediaUtil.checkMedia(file_url);
				break;
			case 10006:
				UtilsLog.i(TAG, "本地转码回调");
				// Missing result data returns early, leaving file_url unchanged.
				if (null == data || null == data.getExtras()) {
					UtilsLog.i(TAG, "传值为空");
					return;
				}
				file_url = data.getExtras().getString("fileurl");
				MediaUtil.checkMedia(file_url);
				break;
			default:
				UtilsLog.i(TAG, "默认 requestCode" + requestCode);
				break;
			}
		}
	}

	@Override
	public void onPause() {
		// Pauses audio when the screen leaves the foreground so it does not keep playing.
		if (AudioPlayUtil.getInstance().isPlaying()) {
			AudioPlayUtil.getInstance().pausePlay();
			((AnimationDrawable) iv_audiolevel.getDrawable()).stop();
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		hideSoftInputView();
		// Clears the shared image list so the next screen using it starts empty;
		// super.onBackPressed has already run by this point.
		AppContext.imgPathList.clear();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from EventBus, closes the dialogs, releases the audio player and removes
		// this activity from AppManager.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.cancel();
		}
		cancelLoadingDialog();
		AudioPlayUtil.getInstance().relese();
		hideSoftInputView();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Holds the activity weakly so a pending request does not keep a finished screen alive. If the
	 * activity is gone, the result is dropped.
	 */
	static class MPublishRequestListener implements OnAppRequestListener {

		private WeakReference<Object> reference = null;

		public MPublishRequestListener(Object object) {
			reference = new WeakReference<Object>(object);
		}

		@Override
		public void onAppRequest(int stateCode, String message, Object obj) {
			JoinRedbagActivity activity = (JoinRedbagActivity) reference.get();
			if (activity != null) {
				activity.cancelLoadingDialog();
				if (stateCode == 0) {
					activity.showToast("发布成功");
					// 跳网页
					String jumpUrl = activity.getIntent().getStringExtra("jumpurl");
					HashMap<String, String> params = new HashMap<String, String>();
					HashMap<String, Object> map = (HashMap<String, Object>) obj;
					params.put("postid", "" + map.get("postid"));
					params.put("eventid", "" + activity.eventid);
					params.put("price", (String) map.get("price"));
					WebViewUtil.getInstance().openWebBrowser(activity, jumpUrl, params);
					activity.onBackPressed();
				} else {
					activity.showToast(message);
				}
			}
		}
	}
}
