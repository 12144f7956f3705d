/*
 * Lets the user paste a link from the clipboard, load it in an embedded WebView, take the page
 * title as the post title, and publish it. Publishing first saves a 16:9 snapshot of the rendered
 * page as a JPEG and adds its path to the shared AppContext.imgPathList. A handler message then
 * builds a Posts object and starts UploadPostService with that path list. Upload progress and
 * results are handled as AppEvent types 45, 46, 59 and 60 received through EventBus. Type 60
 * supplies the uploaded file URL, after which onPublish sends the post through SquareViewModel.
 * The webCode field, updated by the WebViewClient callbacks, gates publishing together with the
 * two text fields.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.entity.Posts;
import com.valvivo.kindergaten.jxgd.square.service.UploadPostService;
import com.valvivo.kindergaten.jxgd.square.util.AudioUtil;
import com.valvivo.kindergaten.jxgd.square.util.ClipBoardUtil;
import com.valvivo.kindergaten.jxgd.square.util.WebViewUtil;
import com.valvivo.kindergaten.jxgd.square.viewmodel.SquareViewModel;
import com.valvivo.kindergaten.jxgd.util.AppConfig;
import com.valvivo.kindergaten.jxgd.util.BitmapUtil;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.core.log.UtilsLog;
import com.valvivo.kindergaten.jxgd.widget.SysWebView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class CreateWebLinkPostActivity extends BaseActivity {

    @ViewInject(R.id.navigation_title)
    TextView tvTitle;

    @ViewInject(R.id.navigation_left_btn)
    ImageView btnLeft;

    @ViewInject(R.id.et_weblinkpost_title)
    EditText etTitle;

    @ViewInject(R.id.et_weblinkpost_link)
    EditText etLink;

    @ViewInject(R.id.btn_weblinkpost_publish)
    Button btnPublish;

    @ViewInject(R.id.webview_weblinkpost)
    SysWebView webView;

    /**
     * Built by message 1 and completed by event 60, which replaces its file_url; onPublish sends
     * it, so it must exist before event 60 arrives.
     */
    private Posts post;

    /**
     * Message 1 is queued right after getWebPicture, so it runs after the click handler returns
     * and after the snapshot path has been added to imgPathList.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Joins the local image paths, including the snapshot just saved; the service
                    // receives this string, and the post's file_url is overwritten with the
                    // uploaded URL on event 60.
                    String fileUrl = StringUtils.getListString(AppContext.imgPathList);
                    int uid = AppServer.getInstance().getAccountInfo().getUid();
                    String title = etTitle.getText().toString().trim();
                    String content = etLink.getText().toString().trim();
                    // The fixed values file type 5, theme 0, length "0" and state 1 go to the
                    // Posts constructor as they stand; the same file type is also passed to the
                    // service.
                    int filetype = 5;
                    int themeid = 0;
                    String file_length = "0";
                    int state = 1;
                    // The event handlers act on types 45, 46 and 60 only while this equals "post".
                    AppContext.getInstance().uploadFrom = "post";
                    post = new Posts(uid, title, content, filetype, fileUrl, themeid, file_length, state);
                    Intent service = new Intent(CreateWebLinkPostActivity.this, UploadPostService.class);
                    service.putExtra("filetype", filetype);
                    service.putExtra("file_url", fileUrl);
                    startService(service);
                    // The progress dialog that follows is opened by event 59, not here.
                    cancelLoadingDialog();
                    break;
            }
        }
    };

    /**
     * Holds 10001 after a page finishes loading without error, or the WebView error code of the
     * load; checkContent allows publishing only at 10001, and the value 10000 (set again on each
     * paste) blocks it until a page has loaded.
     */
    private int webCode = 10000;

    /**
     * Views must be injected before init, which uses them; the registration check avoids EventBus
     * rejecting a second register call for the same subscriber.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_web_link_post);
        ViewUtils.inject(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        init();
    }

    private void init() {
        tvTitle.setText("转发链接");
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The custom client keeps navigation inside this WebView and records the load result in
        // webCode and the page title in etTitle.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setDrawingCacheEnabled(true);
        // Publishing stays disabled until onPageFinished runs for a loaded page.
        btnPublish.setClickable(false);
    }

    /**
     * Bound by ViewUtils.inject in onCreate; each case is picked by the clicked view's id.
     */
    @OnClick({R.id.tv_weblinkpost_help, R.id.btn_weblinkpost_copy, R.id.btn_weblinkpost_paste, R.id.btn_weblinkpost_publish, R.id.tv_weblinkpost_help})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_weblinkpost_help://帮助
                String url = "http://m.help.example/app/wxzf/help.html";
                WebViewUtil.getInstance().openWebBrowser(this, url, null);
                break;
            case R.id.btn_weblinkpost_copy://复制链接
                try {
                    Intent intent = new Intent();
                    // Starting an activity whose package is not installed throws, which lands in
                    // the catch below and becomes a toast.
                    ComponentName cmp = new ComponentName("com.tencent.mm",
                            "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    UtilsLog.e("CreateWebLinkPostActivity", "打开微信失败" + e.getMessage());
                    showToast("您还没有安装微信，请安装后再尝试，或者手动打开任意应用复制链接");
                }
                break;
            case R.id.btn_weblinkpost_paste://粘贴链接
                // Clearing the fields, the load state and disabling publish first means a failed or
                // empty paste cannot leave an earlier page's title or link ready to publish.
                etLink.setText("");
                etTitle.setText("");
                webCode = 10000;
                btnPublish.setClickable(false);
                btnPublish.setAlpha(0.3f);
                //从剪切板获取分享链接内容
                String content = ClipBoardUtil.getContent();
                if (content != null) {
                    showLoadingDialog("加载中");
                    etLink.setText(content);
                    webView.loadUrl(content);
                } else {
                    showToast("剪切板没有内容");
                }
                break;
            case R.id.btn_weblinkpost_publish://发布
                // Order matters: validate, save the snapshot, then queue message 1, which reads
                // imgPathList and the two fields.
                if (checkContent()) {
                    showLoadingDialog("处理中");
                    getWebPicture();
                    mHandler.sendEmptyMessage(1);
                }
                break;
        }
    }

    private boolean checkContent() {
        String link = etLink.getText().toString().trim();
        String title = etTitle.getText().toString().trim();
        if ("".equals(link)) {
            showToast("还没有粘贴链接哦");
        } else if (!link.contains("http://") && !link.contains("https://")) {
            showToast("格式不正确，请重新复制链接粘贴");
        } else if ("".equals(title)) {
            showToast("无法解析该链接，请点击粘贴重试");
        } else {
            if (webCode == 10001) {
                return true;
            } else {
                UtilsLog.e("CreateWebLinkPostActivity", "webcode = " + webCode);
                showToast("网页加载失败，请重新粘贴");
            }

        }
        return false;
    }

    @Override
    public void onEventMainThread(AppEvent event) {
        int type = event.getType();
        switch (type) {
            case 45:
                if ("post".equals(AppContext.getInstance().uploadFrom)) {
                    // The cast unboxes the parameter, so a missing "square_post_progress" entry
                    // would throw here.
                    int progress = (Integer) event.getParams().get("square_post_progress");
                    setLoadingProgress(progress);
                }
                break;
            case 46:
                if ("post".equals(AppContext.getInstance().uploadFrom)) {
                    dismissProgressLoadingDialog();
                    showToast("网络异常，请稍后再试");
                }

                break;
            // Unlike the other types, this one is not checked against uploadFrom.
            case 59:
                //开启进度条
                showProgressLoadingDialog(true);
                //当点击取消按钮的时候，弹出取消发布提示
                setProgressLoadingCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Choosing "yes" posts AppEvent 72 to request cancellation; choosing "no"
                        // reopens the progress dialog.
                        showCancelUploadDialog("是否取消发布？", "是", "否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UtilsLog.e("CreateWebLinkPostActivity", "手动取消上传");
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
                    // Swaps the local path list for the uploaded URL before the post is sent.
                    String file_url = (String) event.getParams().get("file_url");
                    post.setFile_url(file_url);
                    dismissProgressLoadingDialog();
                    onPublish();
                }
                break;
        }
    }

    /**
     * 发表
     */
    private void onPublish() {
        // Result code 0 means success: a refresh event 44 is posted and the screen closes. The
        // server message is shown as a toast in every case.
        showLoadingDialog("发布中...");
        SquareViewModel.getInstance().createPost(post, new OnAppRequestListener() {
            @Override
            public void onAppRequest(int code, String message, Object obj) {
                if (code == 0) {
                    HashMap<Object, Object> params = new HashMap<>();
                    params.put("square_refresh_page", "square_refresh_entiresquare_refresh_release");
                    EventBus.getDefault().post(new AppEvent(44, params));
                    // Audio cache is cleared only for file type 4 posts.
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

    /**
     * The WebView's content height only confirms that a page has been laid out. If width or height
     * is zero or less, it returns without saving, and no path is added to imgPathList.
     */
    private void getWebPicture() {
        int width = webView.getWidth();
        int height = webView.getContentHeight();
        if (width <= 0 || height <= 0) {
            UtilsLog.e("CreateWebLinkPostActivity", "截图获取失败");
            return;
        }


        // The canvas is 300 rows taller than 16:9; for a width of 1080 that is 607 + 300 = 907
        // rows.
        Bitmap bmp = Bitmap.createBitmap(width, (int) (width * 9.0 / 16.0) + 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        webView.scrollTo(0, 300);//其实也不是截长图，只是获取webview顶部的网页图像
        webView.draw(canvas);

        // Cropping from row 300 with height width·9/16 drops those 300 extra rows, giving 1080×607
        // in the example above.
        Bitmap bmp1 = Bitmap.createBitmap(bmp, 0, 300, width, (int) (width * 9.0 / 16.0));
        // The millisecond timestamp gives each snapshot its own file name under
        // AppConfig.SQUARE_IMAGE; quality 100 is the highest JPEG setting.
        String output = AppConfig.SQUARE_IMAGE + System.currentTimeMillis() + ".jpg";
        BitmapUtil.saveImageByPath(bmp1, output, 100);
        AppContext.imgPathList.add(output);
        // Both bitmaps are freed once the file is written, since only the saved path is used
        // later.
        bmp1.recycle();
        bmp.recycle();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (view != null) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!url.contains("http://about:blank")) {
                cancelLoadingDialog();
                etTitle.setText(webView.getTitle());
                // An error reported for this load is kept, so checkContent still blocks it.
                if (webCode == 10000) {
                    webCode = 10001;
                }
                // The button is enabled even after an error; checkContent still blocks publishing
                // because webCode keeps the error code.
                btnPublish.setClickable(true);
                btnPublish.setAlpha(1f);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // WebViewClient error codes are negative constants, so they never equal 10000 or
            // 10001.
            if (!failingUrl.contains("http://about:blank")) {
                UtilsLog.e("CreateWebLinkPostActivity",
                        "errorcode = " + errorCode + ",description = " + description + ",failingUrl=" + failingUrl);
                webCode = errorCode;
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
    }
}
