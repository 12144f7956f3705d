/*
 * Runs as a bound Android service that uploads a video file to Qiniu cloud storage and reports its
 * progress, failure or finished video URL as AppEvent posts on the EventBus. Binding with a
 * "filePath" extra starts the upload straight away, using the token held in AppContext. A separate
 * Uploader-based path, reached through the binder, the uploadListener and type-38 events, reports
 * through the same event types. Events carry type 35 with a progress percentage, 36 on failure and
 * 37 with the video id on success. onCreate registers the service on the EventBus, and onDestroy
 * cancels through the binder and unregisters.
 */
package com.valvivo.kindergaten.jxgd.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.sdk.mobile.upload.UploadListener;
import com.bokecc.sdk.mobile.upload.Uploader;
import com.bokecc.sdk.mobile.upload.VideoInfo;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.core.log.UtilsLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UploadClassVideosService extends Service {

    private String TAG = "UploadVideoService";

    private UploadClassVideosService.UploadBinder binder = new UploadClassVideosService.UploadBinder();
    private Uploader uploader;
    private boolean stop;


    @Override
    public IBinder onBind(Intent intent) {
        UtilsLog.e("UploadVideoService", "onBind");

        // With no intent nothing is uploaded, but the caller still gets the binder so it can drive
        // the Uploader.
        if (intent == null) {
            return binder;
        } else {
            String filePath = intent.getStringExtra("filePath");

            String token = AppContext.getInstance().QN_TOKEN;

            // A null path is turned into an empty string only so File can be built; the
            // empty-string check below still rejects it.
            File file = new File(filePath == null ? "" : filePath);
            if (!StringUtils.isEmptyString(filePath) && file.exists() && !StringUtils.isEmptyString(token)) {
                upload(file, token);
            } else {
                // The checks run in the same order as the condition above, so only the first
                // failing reason is logged, and then a single type-36 event is posted.
                if (StringUtils.isEmptyString(filePath)) {
                    UtilsLog.i(TAG, "filePath is empty!");
                } else if (!file.exists()) {
                    UtilsLog.i(TAG, "uploadFile is not exists!");
                }else if (StringUtils.isEmptyString(token)) {
                    UtilsLog.i(TAG, "token is empty!");
                }

                EventBus.getDefault().post(new AppEvent(36));
            }
            // The binder is returned whether or not the upload started, so binding itself never
            // fails here.
            return binder;
        }
    }

    /**
     * Gives bound clients control over the Uploader; both methods do nothing while uploader is
     * null.
     */
    public class UploadBinder extends Binder {
        public void upload() {
            if (uploader != null) {
                // From WAIT the upload is started; from status 300 it is resumed; any other status
                // is left alone.
                if (uploader.getStatus() == Uploader.WAIT)
                    uploader.start();
                else if (uploader.getStatus() == 300)
                    uploader.resume();
            }
        }

        public void cancle() {
            if (uploader != null) {
                uploader.cancel();
                stop = true;
            }
        }
    }


    public void upload(File file, String token) {
        //上传文件

        String appDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Qiniu writes chunk-progress records under this directory so that an interrupted chunked
        // upload can resume.
        String uploadRecorderPth = appDir + File.separator + "chat/videobreak/";
        Recorder qiniuRecorder = null;
        try {
            qiniuRecorder = new FileRecorder(uploadRecorderPth);
        } catch (IOException e) {
            // On failure qiniuRecorder stays null, a type-36 event is posted, and the method still
            // goes on to build the configuration and upload.
            UtilsLog.i(TAG, "new FileRecorder fail, because " + e.getMessage());
            EventBus.getDefault().post(new AppEvent(36));
            e.printStackTrace();
        }
        KeyGenerator qiniuKEY = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                //获取文件绝对路径
                String path = file.getAbsolutePath();
                // Builds the record name from the upload key and the reversed absolute path, e.g.
                // key "k" and path "/a/b.mp4" give "k_._4pm.b/a/".
                return key + "_._" + new StringBuffer(path).reverse();
            }
        };

        // With these sizes a file of 1 MB is above the 512 KB threshold and is sent as four 256 KB
        // chunks, while a 300 KB file goes in a single put.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)  //分块上传时，每块的大小。
                .putThreshhold(512 * 1024)  //大于此大小的文件，分块上传
                .connectTimeout(10) //链接超时
                .responseTimeout(60) //服务器响应超时
                .recorder(qiniuRecorder, qiniuKEY)  //分片上传信息记录器.
                .zone(Zone.zone0)  //七牛上传机房
                .build();
        UploadManager uploadManager = new UploadManager(config);


        String key = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        String ext = ".mp4";
        // The object key is "A-timetree/" followed by the current time to the millisecond in
        // yyyy-MM-dd-HH-mm-ss-SSS form and ".mp4".
        key = "A-timetree/" + sdf.format(new Date()) + ext;

        uploadManager.put(file, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                        UtilsLog.i("qiniu", "上传完成，" + key + ",\r\n " + info + ",\r\n " + res);

                        // Only a response that isOK counts as success; then the public URL is
                        // built from the returned key and posted as a type-37 event.
                        if (info.isOK()) {
                            Map<Object, Object> params = new HashMap<Object, Object>();
                            String videoId = "http://media.example/" + key;
                            UtilsLog.i(TAG, "upload finish, videoid is " + videoId);
                            params.put("event_param_videoid", videoId);
                            EventBus.getDefault().post(new AppEvent(37, params));
                        } else {
                            UtilsLog.i(TAG, "upload complete, but info is not ok");
                            EventBus.getDefault().post(new AppEvent(36));
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {

                            @Override
                            public void progress(String key, double percent) {
                                // percent runs from 0 to 1 and is truncated to a whole percentage,
                                // e.g. 0.457 becomes 45.
                                UtilsLog.i("qiniu", "上传进度： " + key + ": " + percent);
                                Map<Object, Object> params = new HashMap<Object, Object>();
                                params.put("event_param_progress", (int) (percent * 100));
                                params.put("entent_param_type", "video");
                                EventBus.getDefault().post(new AppEvent(35, params));
                                UtilsLog.i("progress", percent + "/100");
                            }

                        }, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        // Always returning false means this Qiniu upload never stops through the
                        // signal; cancle on the binder acts only on the Uploader.
                        return false;
                    }
                }));

    }


    /**
     * Callbacks for the Uploader path that mirror the Qiniu handlers: progress becomes type 35, an
     * exception becomes 36, and FINISH becomes 37.
     */
    public UploadListener uploadListener = new UploadListener() {
        private String videoID = null;
        Intent broadCastIntent = new Intent("cc_upload_action");

        @Override
        public void handleProcess(long uploadedSize, long totalSize,
                                  String videoId) {
            // The id is cached from progress callbacks because handleStatus reports FINISH with a
            // VideoInfo and uses this stored id instead.
            videoID = videoId;
            Map<Object, Object> params = new HashMap<Object, Object>();
            // Multiplying before dividing keeps the long integer division from truncating to zero,
            // e.g. 300 of 1200 bytes gives 25.
            params.put("event_param_progress",  (int) ((100 * uploadedSize) / totalSize));
            params.put("entent_param_type", "video");
            postEvent(35, params);
        }

        @Override
        public void handleException(DreamwinException exception,
                                    int errorCode) {
            UtilsLog.i(TAG, "上传失败： e: " + exception.getMessage() +exception.getCause());
            EventBus.getDefault().post(new AppEvent(36));

        }

        @Override
        public void handleStatus(VideoInfo video,
                                 int status) {
            if (status == Uploader.FINISH) {
                UtilsLog.i(TAG, "Uploader.FINISH");

                Map<Object, Object> params = new HashMap<Object, Object>();
                params.put("event_param_videoid", videoID);
                EventBus.getDefault().post(new AppEvent(37, params));
            } else if (status == Uploader.UPLOAD) {
                UtilsLog.i(TAG, "开始上传。。。");
            }
        }


        @Override
        public void handleCancel(String videoId) {
            UtilsLog.i(TAG, "Uploader video cancel");
        }

    };

    @Override
    public void onCreate() {
        // The check prevents a second registration, which EventBus would otherwise reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onCreate();
    }

    /**
     * Posts from a new thread so the caller is not blocked while subscribers run.
     */
    public void postEvent(final int action, final Map<Object, Object> params ) {
        new Thread(new Runnable() {
            public void run() {
                EventBus.getDefault().post(new AppEvent(action, params));
                System.out.println("PostThreadId:" + Thread.currentThread().getId());
            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppEvent event) {
        int actionID = event.getType();
        switch (actionID) {
            // A type-38 event starts the Uploader on the main thread, if one exists.
            case 38:
                if (uploader != null) {
                    uploader.start();
                }
                break;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (binder != null) {
            // Cancels the Uploader through the binder before unregistering, so the service
            // receives no further type-38 events afterwards.
            binder.cancle();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
