/*
 * Uploads the media attached to a comment, red packet or post in the background and reports the
 * result over EventBus. onStartCommand accepts one request at a time and passes the file list or
 * path to uploadFiles. Images go one by one on a worker thread that waits on the UpYunUtil.class
 * monitor after each upload. onEventMainThread wakes it on each type 62 success and collects the
 * returned URLs in imgsPathList. When the batch is complete, or when a video (37) or audio (63)
 * success arrives, updateState posts a type 60 event with the URLs. A failure (46) or cancel (72)
 * goes through uploadCancel, and both paths return uploadState to 0.
 */
package com.valvivo.kindergaten.jxgd.square.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.upyun.UpYunUtil;
import com.valvivo.kindergaten.jxgd.util.AppConfig;
import com.valvivo.kindergaten.jxgd.util.BitmapUtil;
import com.valvivo.kindergaten.jxgd.util.FileUtils;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.kindergaten.jxgd.util.UploadVideoUtils;
import com.valvivo.core.log.UtilsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 上传动态后台服务
 *
 */
public class UploadPostService extends Service {
    /**
     * Guards against overlapping uploads: onStartCommand sets it to 1, and only updateState or
     * uploadCancel sets it back to 0.
     */
    private int uploadState = 0;//0:未上传 1:上传中
    /**
     * Kept for uploadCancel, which picks its cancel path from it: 2 and 5 are image batches, 3 is
     * video, 4 is audio.
     */
    private int filetype;
    /**
     * Remote URLs of the images uploaded so far, in order of success. Its size is compared with
     * AppContext.imgPathList to tell when a batch is done, and uploadFiles creates it afresh for
     * each image batch.
     */
    private List<String> imgsPathList;
    /**
     * The image worker runs only while this is true; releseThread clears it under the same monitor
     * the worker waits on.
     */
    private boolean isLoop;
    private String from;//上传来源

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so no binder is offered.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Avoids registering twice if the service is created again while still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; in that case nothing is uploaded.
        if (intent != null) {
            Log.e("UploadPostService", "onStartCommand");
            // A start that arrives while an upload runs only shows a toast, so the new request is
            // dropped rather than queued.
            if (uploadState == 0) {
                uploadState = 1;
                from= AppContext.getInstance().uploadFrom;
                if ("comment".equals(from)||"redbag".equals(from)||"post".equals(from)){
                    filetype = intent.getIntExtra("filetype", -1);
                    String fileurl="";
                    // Images come from the shared AppContext.imgPathList, joined into one string;
                    // video and audio take the path from the intent. Any other filetype leaves
                    // fileurl empty.
                    switch (filetype) {
                        case 2:
                        case 5:
                            fileurl = StringUtils.getListString(AppContext.imgPathList);
                            break;
                        case 3://视频
                        case 4://音频
                            fileurl = intent.getStringExtra("file_url");
                            break;
                    }
                    uploadStart(filetype,fileurl);
                }

            }else{
                Toast.makeText(AppContext.getInstance(),"正在上传",Toast.LENGTH_SHORT).show();
            }
        }
        return START_STICKY;
    }

    /**
     * 开始上传之前的准备
     */
    private void uploadStart(int filetype,String fileurl) {
        uploadFiles(filetype,fileurl);
        // Posted after uploadFiles returns, by which time the image worker thread may already be
        // uploading.
        EventBus.getDefault().post(new AppEvent(59));//通知开始上传
    }

    /**
     * 上传
     */
    private void uploadFiles(int filetype,String fileurl) {
        UpYunUtil util=new UpYunUtil(filetype);
        switch (filetype) {
            case 2:
            case 5://多图
                isLoop=true;
                imgsPathList=new ArrayList<String>();
                // If the shared list is empty, it is refilled from the comma-separated fileurl, so
                // "a.jpg,b.jpg" gives two entries.
                if (AppContext.imgPathList.size()==0){
                    String[] urls=fileurl.split(",");
                    Collections.addAll(AppContext.imgPathList,urls);
                }
                util.setImgListSize();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 逐张上传，每张上传后阻塞，直到收到上传成功或取消的唤醒
                        for (int i=0;i<AppContext.imgPathList.size();i=util.getCount()){
                            String path=AppContext.imgPathList.get(i);
                            // The compressed copy is uploaded instead of the original.
                            path=BitmapUtil.getCompressImagePath(path);//压缩
                            Log.e("UploadPostService","开始上传第"+(i+1)+"张");
                            util.upload(path);
                            synchronized (UpYunUtil.class){
                                try {
                                    Log.e("UploadPostService","线程阻塞");
                                    // Blocks this worker until onEventMainThread (type 62) or
                                    // releseThread calls notify on the same UpYunUtil.class
                                    // monitor; wait and notify must share that lock object or the
                                    // thread never resumes. An image that already finished (its
                                    // count is up) or a cancel that came first is not waited for.
                                    while (isLoop && util.getCount() == i) {
                                        UpYunUtil.class.wait();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // After a cancel the loop ends without uploading the remaining images.
                            if (!isLoop){
                                break;
                            }
                        }
                    }
                }).start();
                break;
            case 3:
                // The video result arrives later as a type 37 or 46 event; a missing file is only
                // logged.
                File uploadFile = new File(fileurl);
                if (uploadFile.exists()) {
                    Toast.makeText(this,"开始上传",Toast.LENGTH_SHORT).show();
                    Log.i("qiniu", "开始上传。。。。,path = "+fileurl);
                    UploadVideoUtils.upload(uploadFile);
                }else{
                    Log.i("qiniu", "uploadFile is null 。。。。");
                }
                break;
            case 4:
                // Audio goes in a single call, and its success arrives as a type 63 event.
                util.upload(fileurl);
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(AppEvent event) {
        int type = event.getType();
        switch (type) {
            case 62://图片上传成功
                String url = (String) event.getParams().get("square_image_upyun_urls");
                // With three images, the third type 62 event brings the size to 3, which equals
                // the shared list's size, so the batch finishes below.
                imgsPathList.add(url);
                Log.e("UploadPostService","第"+imgsPathList.size()+"张上传成功");
                synchronized (UpYunUtil.class){
                    Log.e("UploadPostService","线程唤醒，传下一张");
                    // Wakes the worker that is waiting after this image so it can move on to the
                    // next one.
                    UpYunUtil.class.notify();
                }
                if (imgsPathList.size()==AppContext.imgPathList.size()){//上传完毕
                    String file_url= StringUtils.getListString(imgsPathList);
                    // Clears the shared list so the next image upload refills it instead of
                    // reusing old paths.
                    AppContext.imgPathList.clear();
                    FileUtils.deleSDFolder(new File(AppConfig.SQUARE_IMAGE_COMPRESS));
                    updateState(file_url);
                }
                break;
            case 37: {//视频上传成功
                String file_url = (String) event.getParams().get("square_video_cc_url");
                Log.e("video_url:", file_url);
                updateState(file_url);
                break;
            }
            case 63: {//音频上传成功
                String file_url = (String) event.getParams().get("square_audio_upyun_url");
                Log.e("audio_url:", file_url);
                updateState(file_url);
                break;
            }
            // There is no break here, so a failure also runs the cancel path below.
            case 46://上传失败
                UtilsLog.e("UploadPostService","receive upload exception");
            case 72://上传取消
                UtilsLog.e("UploadPostService","receive upload cancel");
                uploadCancel();
                break;

        }
    }

    /**
     * 上传成功
     */
    private void updateState(String file_url) {
        // Only these sources are told that the upload finished, but the state is reset for every
        // source.
        if ("comment".equals(from)||"redbag".equals(from)||"post".equals(from)) {
            Map<Object, Object> params = new HashMap<Object, Object>();
            params.put("file_url", file_url);
            EventBus.getDefault().post(new AppEvent(60, params));//上传完毕，通知继续后续流程
        }
        uploadState = 0;
    }

    /**
     * 上传取消
     */
    private void uploadCancel(){
        UtilsLog.e("UploadPostService","do upload cancel");
        // Audio has no cancel call of its own; like every other case, it only gets uploadState
        // reset.
        switch (filetype) {
            case 2:
            case 5://多图
                UtilsLog.e("UploadPostService","do images upload cancel");
                releseThread();
                break;
            case 3:
                UtilsLog.e("UploadPostService","do video upload cancel");
                UploadVideoUtils.cancel();
                break;
            case 4:
                UtilsLog.e("UploadPostService","do audio upload cancel");
                break;
        }
        uploadState = 0;
    }


    @Override
    public void onDestroy() {
        UtilsLog.e("UploadPostService","onDestroy");
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**唤醒线程，销毁线程**/
    private void releseThread(){
        synchronized (UpYunUtil.class){
            Log.e("UploadPostService","线程唤醒,销毁");
            // Both steps happen inside the lock, so the woken worker sees isLoop false once it
            // takes the monitor back and breaks out.
            UpYunUtil.class.notify();
            isLoop=false;
        }
    }
}
