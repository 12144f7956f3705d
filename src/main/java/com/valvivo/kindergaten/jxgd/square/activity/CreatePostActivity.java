/*
 * Lets the user compose a square post of the kind given by the launching intent's "file_type"
 * extra: 2 for images, 3 for video, 4 for audio. Image paths live in the static
 * AppContext.imgPathList, which the picker and the camera fill, each resume rebuilds the grid
 * from, and a back press clears. publishPost checks the title and content, builds a Posts object,
 * and then either publishes at once (text only) or starts UploadPostService; for video it first
 * fetches a token. Upload events 45, 46, 59 and 60 arrive through EventBus in onEventMainThread,
 * and event 60 hands the uploaded URL to onPublish, which sends the post through SquareViewModel.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.activity.classvideo.VideoPlayActivity;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.adapter.PostImageAdapter;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;
import com.valvivo.kindergaten.jxgd.square.service.UploadPostService;
import com.valvivo.kindergaten.jxgd.square.util.AudioUtil;
import com.valvivo.kindergaten.jxgd.square.util.ViewMeasureUtil;
import com.valvivo.kindergaten.jxgd.square.viewmodel.SquareViewModel;
import com.valvivo.kindergaten.jxgd.square.zhy.imageloader.ImageFolderActivity;
import com.valvivo.kindergaten.jxgd.util.AppConfig;
import com.valvivo.kindergaten.jxgd.util.AudioPlayUtil;
import com.valvivo.kindergaten.jxgd.util.MediaUtil;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.core.log.UtilsLog;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class CreatePostActivity extends BaseActivity {

    @ViewInject(R.id.navigation_title)
    TextView tv_title;

    @ViewInject(R.id.navigation_left_btn)
    ImageView btn_left;

    @ViewInject(R.id.et_createpost_title)
    EditText et_title;

    @ViewInject(R.id.et_createpost_content)
    EditText et_content;

    @ViewInject(R.id.gv_createpost_image)
    GridView gv_image;

    @ViewInject(R.id.layout_createpost_audio)
    RelativeLayout layout_audio;

    @ViewInject(R.id.iv_createpost_audioplay)
    ImageView iv_audioPlay;

    @ViewInject(R.id.tv_createpost_audio_duration)
    TextView tv_audioDuration;

    @ViewInject(R.id.pb_createpost_audio_progress)
    ProgressBar pb_audioProgress;

    @ViewInject(R.id.layout_createpost_video)
    RelativeLayout layout_video;

    @ViewInject(R.id.iv_createpost_video)
    ImageView iv_video;

    /**
     * Read from the intent in init; publishPost rewrites 2 to 1 when no image was chosen.
     */
    private int filetype;

    /**
     * Taken from AppContext.theme when one is set; otherwise it keeps its last value, 0 at first.
     */
    private int themeid;

    /**
     * Built in publishPost (or in the video token callback) and read later by the event 60 handler
     * and by onPublish.
     */
    private Posts post;

    /**
     * A value of 0 is treated as lost account info, and nothing is sent.
     */
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilsLog.i("CreatePostActivity", "onCreate");
        setContentView(R.layout.activity_create_post);
        ViewUtils.inject(this);
        // The camera's file path outlives a recreation while the camera is open.
        if (savedInstanceState != null) {
            imgPath = savedInstanceState.getString("imgPath");
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        uid = AppServer.getInstance().getAccountInfo().getUid();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imgPath", imgPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from the picker or camera rebuilds the grid
        // from AppContext.imgPathList. It also adds one more title watcher and sets the duration
        // text again each time.
        init();
    }


    private void init() {
        btn_left.setVisibility(View.VISIBLE);
        // Reading the extra again on each resume also undoes the switch from 2 to 1 made by an
        // earlier publishPost.
        filetype = getIntent().getIntExtra("file_type", 0);
        UtilsLog.i("CreatePostActivity", "get intent type: " + filetype);
        switch (filetype) {
            case 2:
                tv_title.setText("图文");
                initGridView();
                break;
            case 3:
                tv_title.setText("视频");
                layout_video.setVisibility(View.VISIBLE);
                initVideo();
                break;
            case 4:
                tv_title.setText("音频");
                layout_audio.setVisibility(View.VISIBLE);
                initAudio();
                break;
        }
        // When AppContext.theme is null, themeid is left as it was.
        if(AppContext.theme!=null){
            themeid = AppContext.theme.getThemeid();
        }
        et_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasting 30 characters shows the toast and deletes positions 24 to 30; the
                // deletion fires this watcher again with length 24, which passes.
                int count = s.toString().length();
                if (count > 24) {
                    showToast("标题不能超过24个字！");
                    s.delete(24, s.length());
                }
            }
        });
    }

    private void initGridView() {
        // The adapter wraps the shared list itself, so it shows the paths present at this resume.
        PostImageAdapter adapter = new PostImageAdapter(this, AppContext.imgPathList);
        gv_image.setAdapter(adapter);
        gv_image.setVisibility(View.VISIBLE);
        ViewMeasureUtil.setGridViewHeight(gv_image, 3, 21, this);
        gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The last cell opens the add dialog only while fewer than 9 paths are held; at 9,
                // every cell, the last included, opens the viewer.
                if (position == gv_image.getCount() - 1 && AppContext.imgPathList.size() < 9) {
                    CharSequence[] items = {"相册", "拍照"};
                    showDialogItems(items, "选择图片", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            if (item == 0) {
                                // Marks the image picker as opened from this screen for images.
                                AppContext.getInstance().imgSelectFrom = "image";
                                Intent intent = new Intent(CreatePostActivity.this, ImageFolderActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The directory must exist before the camera writes into it. The
                                // file name is appended straight onto AppConfig.SQUARE_IMAGE, so
                                // that value must end with a path separator for the file to land
                                // inside it.
                                File file_dir = new File(AppConfig.SQUARE_IMAGE);
                                if (!file_dir.exists()) {
                                    file_dir.mkdirs();
                                }
                                File file = new File(AppConfig.SQUARE_IMAGE + System.currentTimeMillis() + ".jpg");
                                Uri uri = Uri.fromFile(file);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                // The path is kept in a field (and in the saved state) because
                                // the camera returns no data when EXTRA_OUTPUT is set.
                                // onActivityResult adds this path when request 111 succeeds.
                                imgPath = file.getAbsolutePath();
                                startActivityForResult(intent, 111);


                            }
                        }
                    });
                } else {
                    // Any other cell opens the viewer at the tapped position, with the whole path
                    // list.
                    Intent intent = new Intent(CreatePostActivity.this, ImageScanActivity.class);
                    intent.putExtra("type", "type_public_image");
                    intent.putExtra("position", position);
                    intent.putStringArrayListExtra("imglist", AppContext.imgPathList);
                    startActivity(intent);
                }
            }
        });
    }

    private String imgPath = "";// 拍照后的照片路径

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture adds nothing; imgPath keeps the unused path until the next capture.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 111:
                    // Android calls onActivityResult before onResume, so the grid rebuilt in init
                    // already shows the new photo.
                    AppContext.imgPathList.add(imgPath);
                    MediaUtil.checkMedia(imgPath);
                    break;
            }
        }
    }


    private void initAudio() {
        // The selected state stands for "playing", and the handler and onPause reset it.
        iv_audioPlay.setSelected(false);
        iv_audioPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting calls initPlay again with the intent's path; unselecting only pauses.
                if (iv_audioPlay.isSelected()) {
                    iv_audioPlay.setSelected(false);
                    AudioPlayUtil.getInstance().pausePlay();
                } else {
                    iv_audioPlay.setSelected(true);
                    initMediaPlayer();
                }

            }
        });
        String textDuration = getIntent().getStringExtra("media_formatduration");
        tv_audioDuration.setText(textDuration);
    }

    /**
     * The handler given to initPlay receives the progress and completion messages handled below.
     * On failure the toast shows and the button returns to its stopped state.
     */
    private void initMediaPlayer() {
        String audioPath = getIntent().getStringExtra("media_url");
        try {
            AudioPlayUtil.getInstance().initPlay(audioPath,handler);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("文件不存在");
            iv_audioPlay.setSelected(false);
        }
    }



    /**
     * Set by initVideo and sent as file_url when a video post is published.
     */
    private String videoPath;

    /**
     * The preview frame comes from the local file named by the "media_url" extra.
     */
    private void initVideo() {
        videoPath = getIntent().getStringExtra("media_url");
        // A full-size frame (kind 0 meant that on older systems; newer ones refuse it). The result
        // may be null if the video can't be read, and the view then shows no image.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

        iv_video.setImageBitmap(bitmap);
    }

    /**
     * ViewUtils.inject in onCreate binds these three views to this method.
     */
    @OnClick({R.id.navigation_left_btn, R.id.tv_createpost_sure, R.id.layout_createpost_video})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_createpost_video:
                // Plays the same local file shown in the preview.
                Intent it = new Intent(this, VideoPlayActivity.class);
                it.putExtra("isLocalPlay", true);
                it.putExtra("media_url", getIntent().getStringExtra("media_url"));
                startActivity(it);
                break;
            case R.id.tv_createpost_sure:
                publishPost();
                break;
            case R.id.navigation_left_btn:
                onBackPressed();
                break;
        }
    }

    /**
     * For 2, 4 and the text-only fallback the post is built synchronously, and the service starts
     * or onPublish runs at the end. For 3, the service is started only from the token callback, so
     * the final branch leaves 3 out.
     */
    private void publishPost() {
        String title = et_title.getText().toString().trim();
        String content = et_content.getText().toString().trim();
        if ("".equals(title)) {
            showToast("标题不能为空！");
        } else if ("".equals(content)) {
            showToast("内容不能为空！");
        } else {
            String file_url = "";
            String file_length = "0";
            // State 1 is the default; state 2 marks a post with no images, which is sent as type
            // 1.
            int state = 1;
            UtilsLog.i("CreatePostActivity", "begin to send post type: " + filetype);
            switch (filetype) {
                case 2:
                    // With an empty list, a post of type 2 becomes a text post that skips the
                    // upload service.
                    if (AppContext.imgPathList.size() == 0) {
                        state = 2;
                        filetype = 1;
                    } else {
                        // The whole path list is packed into one file_url string for the service.
                        file_url = StringUtils.getListString(AppContext.imgPathList);
                    }
                    break;
                case 3:
                    file_url = videoPath;
                    // The anonymous listener can use only final locals, so the values are copied
                    // before the asynchronous token request.
                    final String finalTitle = title;
                    final String finalContent = content;
                    final String finalFile_url = file_url;
                    final String finalFile_length = file_length;
                    final int finalState = state;
                    showLoadingDialog("正在处理");
                    AppServer.getInstance().getQINIUToken(new OnAppRequestListener() {
                        @Override
                        public void onAppRequest(int code, String message, Object obj) {
                            // The loading dialog closes before the code is checked, so it closes
                            // on failure too.
                            cancelLoadingDialog();
                            if (code == 0) {
                                // The token is stored on AppContext before the upload service
                                // starts.
                                AppContext.getInstance().QN_TOKEN = (String) obj;
                                uid = AppServer.getInstance().getAccountInfo().getUid();
                                if (uid == 0) {
                                    showToast("您的用户信息丢失，请重新登录");
                                } else {
                                    // If this callback runs after publishPost has returned, this
                                    // post replaces the one built below.
                                    post = new Posts(uid, finalTitle, finalContent, filetype, finalFile_url, themeid, finalFile_length, finalState);
                                    Intent service = new Intent(CreatePostActivity.this, UploadPostService.class);
                                    service.putExtra("filetype", filetype);
                                    service.putExtra("file_url", finalFile_url);
                                    startService(service);
                                }

                            } else {
                                showToast("上传失败");
                            }
                        }
                    });
                    break;

                case 4:
                    file_url = getIntent().getStringExtra("media_url");
                    // The duration extra is in milliseconds and is cut to whole seconds: 65400
                    // gives "65".
                    file_length = getIntent().getIntExtra("media_duration", 0) / 1000 + "";
                    UtilsLog.i("CreatePostActivity", "send audio url: " + file_url + " file_length: " + file_length + "filetype" + filetype);
                    break;
            }
            // Built for every type; for video the token callback builds its own.
            post = new Posts(uid, title, content, filetype, file_url, themeid, file_length, state);
            uid = AppServer.getInstance().getAccountInfo().getUid();
            if (uid == 0) {
                showToast("您的用户信息丢失，请重新登录");
            } else {
                // Type 1 has no file, so it goes straight to onPublish; 2 and 4 upload first and
                // reach onPublish through event 60.
                if (filetype == 1) {
                    onPublish();
                } else if(filetype !=3) {
                    Intent service = new Intent(this, UploadPostService.class);
                    service.putExtra("filetype", filetype);
                    service.putExtra("file_url", file_url);
                    startService(service);
                }
            }
        }
    }

    /**
     * Created during field setup on the main thread, so its messages run there and may touch the
     * views. What 1110 carries: arg1 is the maximum and arg2 the current position. On 1929 the bar
     * resets and the button returns to stopped.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1110:
                    pb_audioProgress.setMax(msg.arg1);
                    pb_audioProgress.setProgress(msg.arg2);
                    break;
                case 1929:
                    pb_audioProgress.setProgress(0);
                    iv_audioPlay.setSelected(false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onEventMainThread(AppEvent event) {
        int type = event.getType();
        switch (type) {
            case 45:
                // The uploadFrom check ignores upload events started from other screens.
                if ("post".equals(AppContext.getInstance().uploadFrom)) {
                    int progress = (Integer) event.getParams().get(
                            "square_post_progress");
                    setLoadingProgress(progress);
                }
                break;
            case 46:
                if ("post".equals(AppContext.getInstance().uploadFrom)) {
                    dismissProgressLoadingDialog();
                    showToast("网络异常，请稍后再试");
                }
                break;

            case 59:
                // Shows a cancelable progress dialog. Cancelling it asks for confirmation: "yes"
                // posts event 72, and "no" shows the progress dialog again.
                showProgressLoadingDialog(true);
                this.setProgressLoadingCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showCancelUploadDialog("是否取消发布？", "是", "否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UtilsLog.e("CreatePostActivity", "手动取消上传");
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
            case 60:
                if ("post".equals(AppContext.getInstance().uploadFrom)) {
                    // Swaps the local path in the post for the uploaded URL before publishing.
                    String file_url = (String) event.getParams().get("file_url");
                    post.setFile_url(file_url);
                    dismissProgressLoadingDialog();
                    onPublish();
                }
                break;
        }
    }

    /**
     * On code 0 it posts event 44 with the refresh parameter, clears the audio cache for audio
     * posts, and leaves the screen, which also clears the image list. The server message is shown
     * for success and failure alike.
     */
    private void onPublish() {
        showLoadingDialog("发布中...");
        SquareViewModel.getInstance().createPost(post, new OnAppRequestListener() {
            @Override
            public void onAppRequest(int code, String message, Object obj) {
                if (code == 0) {
                    HashMap<Object, Object> params = new HashMap<>();
                    params.put("square_refresh_page", "square_refresh_entiresquare_refresh_release");
                    EventBus.getDefault().post(new AppEvent(44, params));
                    if (post.getFile_type() == 4) {
                        AudioUtil.getInstance().clearCache();
                    }
                    onBackPressed();
                }
                showToast(message);
                cancelLoadingDialog();

            }
        });
    }

    @Override
    public void onPause() {
        // Stops audio when the screen goes to the background and puts the button back to
        // "stopped".
        if (iv_audioPlay.isSelected()) {
            iv_audioPlay.setSelected(false);
            AudioPlayUtil.getInstance().pausePlay();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the shared list here means the next compose screen starts with no images.
        AppContext.imgPathList.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are closed so none stays attached to the destroyed window.
        cancelLoadingDialog();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }
        // Matches the registration in onCreate, so no events reach this destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Releases the shared player used for the preview.
        AudioPlayUtil.getInstance().relese();
        this.hideSoftInputView();
    }

}
