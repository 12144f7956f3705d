/*
 * Uploads class-circle photos one at a time on a single background thread, started when a client
 * binds with a type extra. Type "1" takes a parcelable photo list, copies each file into the
 * upload folder and sends the copy; type "2" rebuilds the list from the shared upload list entries
 * in state 4 and sends those files again. sendRequest posts each file with a policy and signature
 * to the url from UpYunUtils, adds each outcome to AppContext's shared upload list as an UpYunBean
 * (state 2 with the returned url, or state 4), and posts an AppEvent with code 10 and the
 * position. AppConstants.IS_CLASSCIRCLE_LOAD goes true when a request starts and false on any
 * failure or when the last position succeeds.
 */
package com.valvivo.kindergaten.jxgd.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.bean.Photo;
import com.valvivo.kindergaten.jxgd.bean.UpYunBean;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.upyun.UpYunException;
import com.valvivo.kindergaten.jxgd.upyun.UpYunUtils;
import com.valvivo.kindergaten.jxgd.util.AppConfig;
import com.valvivo.kindergaten.jxgd.util.AppConstants;
import com.valvivo.kindergaten.jxgd.util.FileUtils;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.core.log.UtilsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadClassCirclePhotosService extends Service {
    /**
     * Photos of the latest bind; onSuccess compares positions against its size to spot the last
     * upload.
     */
    private List<Photo> photos = new ArrayList<Photo>();

    public static String TAG = "UploadClassCirclePhotosService";
    /**
     * Single worker thread, so queued uploads start one at a time in the order of the list.
     */
    private ExecutorService singleThreadExecutor;

    private String type;

    @Override
    public void onCreate() {
        if(singleThreadExecutor == null)
        {
            singleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        UtilsLog.i(TAG, "start UploadPhotosService");
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if(intent.getExtras() != null)
        {
            UtilsLog.i(TAG, "start UploadThread");
            type = intent.getStringExtra("type");
            if(type!=null&&type.equals("1")){
                // Replaces the list with the intent's list, which may be null; a null or empty
                // list starts nothing.
                photos = intent.getParcelableArrayListExtra("photoList");
                if (photos != null && photos.size() != 0)
                {
                    // The shared upload count is set to the number of photos queued.
                    AppContext.uploadclasscirclesize = photos.size();
                    uploadThread(photos,type);
                }
            }else if(type!=null&&type.equals("2")){
                UtilsLog.i(TAG,"重新上传。。。");
                // Only entries with a non-empty file url and state 4 are retried; for entries with
                // states 2, 4, 4 two photos are resent.
                List<UpYunBean> retryList = AppContext.getInstance().getUploadClassCircleList();
                if (photos == null)
                    photos = new ArrayList<Photo>();
                photos.clear();
                if (retryList != null && retryList.size() != 0)
                {
                    for (int i = 0 ; i < retryList.size(); i++)
                    {
                        UpYunBean bean = retryList.get(i);
                        if(bean != null && bean.getFileurl() != null && !bean.getFileurl().equals("") &&
                                bean.getState() == 4) {
                            Photo photo = new Photo();
                            photo.imgPath = bean.getFileurl();
                            photos.add(photo);
                            UtilsLog.i(TAG, "添加重新上传的照片："+photo.imgPath);
                        }
                    }
                }
                else
                {
                    UtilsLog.i(TAG, "retryList is null");
                }
                if (photos != null && photos.size() != 0)
                {
                    UtilsLog.i(TAG, "retry upload size: " + photos.size());
                    // Called only after the retry photos have been copied out of the shared list,
                    // so that list can be reset before the new results are added.
                    StringUtils.resetUploadClassCircleList();
                    uploadThread(photos,"2");
                    AppContext.uploadclasscirclesize = photos.size();
                }
            }
        }
        return new MyBinder();
    }

    public class MyBinder extends Binder
    {
        public UploadClassCirclePhotosService getService()
        {
            return UploadClassCirclePhotosService.this;
        }
    }

    /**
     * Queues one task per index; each task captures its index and the list, so for type "1" the
     * copy is made on the worker thread just before sending.
     */
    private void uploadThread(final List<Photo> list,final String imageType)
    {
        if(list == null)
        {
            UtilsLog.i(TAG, "上传数据为空，直接返回");
            return;
        }
        for (int i = 0; i < list.size() ; i++)
        {
            final int index = i;
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if(imageType!=null&&imageType.equals("1")) {
                        // The path sent is the one saveAsCommon returns for the photo and
                        // AppConfig.UPLOAD_PATH; onSuccess deletes the file only if that path
                        // starts with the upload folder.
                        sendRequest(index, FileUtils.saveAsCommon(list.get(index).imgPath, AppConfig.UPLOAD_PATH));
                        UtilsLog.i(TAG,"upload classcircle photo index = "+ index);
                    }else  if(imageType!=null&&imageType.equals("2")) {
                        // Retries send the stored file path unchanged, with no new copy.
                        sendRequest(index,list.get(index).imgPath);
                    }


                }
            });
        }
    }

    public void sendRequest(final int position, final String photo_url)
    {
        UtilsLog.i(TAG, "sendRequest postion = " + position + "and the url = " + photo_url);
        HttpUtils httpUtils = new HttpUtils();
        // Connection and socket timeouts are both 60 * 1000 = 60000 ms.
        httpUtils.configTimeout(60*1000);
        httpUtils.configSoTimeout(60*1000);



        RequestParams requestParams;
        try {
            requestParams = getRequestParams(photo_url);
        }
        catch (Exception e)
        {
            // A failure to build the request is handled like an HTTP failure: flag cleared, event
            // -1, and a state 4 entry so a later retry includes this file.
            AppConstants.IS_CLASSCIRCLE_LOAD = false;
            Message msg = new Message();
            msg.what = -1;
            msg.arg1 = position;
            postEvent(10, msg, position);
            UpYunBean uploadBean = new UpYunBean();
            uploadBean.setState(4);
            uploadBean.setFileurl(photo_url);
            AppContext.getInstance().getUploadClassCircleList().add(uploadBean);
            UtilsLog.i(TAG,"Exception getRequestParams(photo_url), e : " + e.getCause()+e.getMessage());
            return;
        }
        String url = UpYunUtils.getUrl("classgroup");
        // 发送请求
        httpUtils.send(HttpRequest.HttpMethod.POST,
                url,
                requestParams,
                new RequestCallBack<Object>() {

                    @Override
                    public void onStart() {
                        AppConstants.IS_CLASSCIRCLE_LOAD = true;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                        // If the response has no url field the JSONException is only printed; the
                        // entry is not added, but the copy is still deleted and success is still
                        // posted.
                        String result	=	(String) objectResponseInfo.result;
                        try {
                            JSONObject httpResponse = new JSONObject(result);
                            String url = httpResponse.getString("url");

                            UpYunBean uploadBean = new UpYunBean();
                            uploadBean.setState(2);
                            uploadBean.setFileurl(photo_url);
                            uploadBean.setUpyunurl("http://classgroup.images.example" + url);
                            AppContext.getInstance().getUploadClassCircleList().add(uploadBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The sent copy in the upload folder is deleted after a successful upload,
                        // so a later retry can only use copies that failed. An original sent as it
                        // is (its copy could not be made) stays.
                        if (photo_url.startsWith(AppConfig.UPLOAD_PATH)) FileUtils.deleteFile(photo_url);
                        UtilsLog.i(TAG, "delete photo_url = " + photo_url + "  done");

                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = position;
                        // With 3 photos only position 2 clears the loading flag on success.
                        if(photos.size() - 1 == position)
                        {
                            AppConstants.IS_CLASSCIRCLE_LOAD = false;
                        }
                        // Result codes in msg.what: 1 success, -1 failure, 3 cancelled.
                        postEvent(10, msg, position);
                        UtilsLog.i(TAG,"上传成功 postEvent position = " + position + " msg.what: " + msg.what);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onFailure(HttpException e, String cause) {
                        UtilsLog.i(TAG,"Failure e:" + position  + " message: " +  e.getMessage() + "cause:" + cause);
                        AppConstants.IS_CLASSCIRCLE_LOAD = false;
                        Message msg = new Message();
                        msg.what = -1;
                        msg.arg1 = position;
                        postEvent(10, msg, position);
                        UpYunBean uploadBean = new UpYunBean();
                        uploadBean.setState(4);
                        uploadBean.setFileurl(photo_url);
                        // The state 4 entry is what a type "2" bind later looks for.
                        AppContext.getInstance().getUploadClassCircleList().add(uploadBean);
                    }

                    // A cancelled upload posts code 3 but adds no entry, so a retry does not
                    // include it.
                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        Message msg = new Message();
                        msg.what = 3;
                        msg.arg1 = position;
                        postEvent(10, msg, position);
                        UtilsLog.i(TAG,"上传取消！！！ ");
                    }
                });
    }

    public RequestParams getRequestParams(String url)
    {
        RequestParams requestParams = new RequestParams();
        File file = new File(url);
        //文件路径规则，请求的时候写入
        String SAVE_KEY = "/{year}/{mon}/{day}/{filemd5}{.suffix}";
        String policy = null;
        try {
            // The policy is built from SAVE_KEY, UpYunUtils.EXPIRATION and the bucket name
            // "classgroup"; if makePolicy throws, policy stays null.
            policy = UpYunUtils.makePolicy(SAVE_KEY, UpYunUtils.EXPIRATION, "classgroup");
        } catch (UpYunException e) {
            e.printStackTrace();
        }
        // The signature is computed over the policy, an "&", and the constant string.
        String signature = UpYunUtils.signature(policy + "&" + "UPYUN_FORM_API_SECRET");

        requestParams.addBodyParameter("policy", policy);
        requestParams.addBodyParameter("signature",signature);
        requestParams.addBodyParameter("file",file);
        return requestParams;
    }

    /**
     * Wraps the event code, message and position in an AppEvent on the default EventBus; every
     * caller here passes code 10.
     */
    public static void postEvent(int event,Message msg,int position)
    {
        EventBus.getDefault().post(new AppEvent(event,msg,position));
    }

}
