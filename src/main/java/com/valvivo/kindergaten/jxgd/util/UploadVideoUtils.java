/*
 * Uploads one video file to Qiniu storage and reports the result through EventBus AppEvents: 45
 * for progress, 37 for success with a URL built from a fixed CDN prefix and the key, and 46 for
 * failure. Resumable state is kept in a FileRecorder directory, so an interrupted upload of the
 * same file can continue. cancel() sets a volatile flag that the SDK polls through the
 * cancellation signal; upload() clears it at the start, so a cancel made before an upload has no
 * effect on it.
 */
package com.valvivo.kindergaten.jxgd.util;

import com.valvivo.core.log.UtilsLog;
import android.os.Environment;
import android.util.Log;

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

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UploadVideoUtils {

    /**
     * volatile so that a write from cancel() on one thread is seen by the SDK's upload threads on
     * their next poll.
     */
    private static volatile boolean isCancelled = false;

    public static void upload(File file) {

        isCancelled = false;
        //断点续传记录文件夹路径
        String recorderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "chat/videobreak/";

        Recorder recorder = null;
        // If the recorder cannot be created, failure event 46 is posted, but the method continues
        // and passes the null recorder into the configuration below.
        try {
            recorder = new FileRecorder(recorderPath);
        } catch (IOException e) {
            e.printStackTrace();
            UtilsLog.e("UploadVideoUtils", "recorder new failed :" + e.getMessage());
            EventBus.getDefault().post(new AppEvent(46));
        }

        KeyGenerator keyGen = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                // The record key joins the upload key with the reversed absolute path: key "k" and
                // path "/a/b.mp4" give "k_._4pm.b/a/".
                return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
            }
        };

        // Files above 512 KB are sent in 256 KB chunks; the timeouts are in seconds.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)   //设置块大小
                .putThreshhold(512 * 1024)   //设置临界值
                .connectTimeout(10)
                .responseTimeout(60)
                .recorder(recorder, keyGen)   //记录断点续传
                .zone(Zone.zone0)  //设置机房
                .build();
        UploadManager uploadManager = new UploadManager(config);


        // The key is unique to the millisecond, so two uploads that start in the same millisecond
        // get the same key. The format uses the default locale.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(new Date());
        String key = "A-timetree/" + timeStamp + ".mp4";
        // The token is read from a shared AppContext field and must be set before upload() is
        // called.
        String token = AppContext.getInstance().QN_TOKEN;
        //调用put方法上传
        uploadManager.put(file, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            Map<Object, Object> params1 = new HashMap<>();
                            params1.put("square_video_cc_url", "http://media-cdn.example/" + key);
                            EventBus.getDefault().post(new AppEvent(37, params1));
                            UtilsLog.e("UploadVideoUtils", "qiniu上传完成，" + key + ",\r\n " + info + ",\r\n " + res);
                        } else {
                            // A failure posts event 46 only when cancel() was not requested, so a
                            // cancel made by the user produces no failure event.
                            UtilsLog.e("UploadVideoUtils", "info is not ok :");
                            //上传失败
                            if (!isCancelled) {
                                EventBus.getDefault().post(new AppEvent(46));
                            }

                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            // The options set no custom parameters, no MIME type and no CRC check,
                            // and add the progress handler and the cancellation signal.
                            @Override
                            public void progress(String key, double percent) {
                                UtilsLog.e("UploadVideoUtils", "qiniu上传进度： " + key + ": " + percent);
                                Map<Object, Object> params = new HashMap<>();
                                // percent runs from 0.0 to 1.0 and is truncated: 0.456 becomes 45.
                                params.put("square_post_progress", (int) (100 * percent));
                                params.put("square_post_type", 3);
                                EventBus.getDefault().post(new AppEvent(45, params));
                            }
                        }, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        //数据要实时更新
                        return UploadVideoUtils.isCancelled;
                    }
                }));
    }

    /**
     * This only sets the flag; the SDK stops when it next polls the signal, and the completion
     * handler still runs with a non-OK result.
     */
    public static void cancel() {
        isCancelled = true;
        Log.i("qiniu", "取消上传");
    }

}
