/*
 * Bound service that uploads a batch of photo files to a form endpoint and reports each file's
 * progress and outcome as events. onBind reads a new list from the intent (type "1") or rebuilds
 * one from failed entries in AppContext's upload list (type "2"), and then uploadThread queues one
 * task per photo on a single-thread executor. Each task may first write a compressed copy, then
 * sendRequest posts the file with policy and signature fields. Its callbacks post code-13 events
 * carrying a Message, add an UpYunBean with the outcome to the shared upload list, and toggle
 * AppConstants.IS_WEB_LOAD. onCreate must run before onBind, because it creates the executor.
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadWebPhotosService extends Service {

    public static String TAG  = "UploadWebPhotosService";

    public List<Photo> getPhotos() {
        return photos;
    }

    /**
     * Current batch: replaced by the intent's list on type "1" and refilled with retry paths on
     * type "2". The success callback reads its size to spot the last position.
     */
    private List<Photo> photos = new ArrayList<>();
    private ExecutorService singleThreadExecutor;
	private String imageType;
	private String type;
	/**
	 * Public static flag that is cleared at the start of every onBind.
	 */
	public static boolean loadFailFlag = false;


    public void onCreate() {
        // Created once per service instance. With a single thread, the compression step and the
        // call that starts each request run one photo at a time, in list order.
        if (singleThreadExecutor == null) {
            singleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        UtilsLog.i(TAG, "start UploadWebPhotosService");
        super.onCreate();
    }

    public IBinder onBind(Intent intent) {
        loadFailFlag = false;
        if (intent.getExtras() != null) {
            UtilsLog.i(TAG, "start UploadThread");
            imageType = intent.getStringExtra("imagetype");
            type = intent.getStringExtra("type");

			// Type "1": a missing or empty "photoList" queues nothing. Otherwise uploadWebsize is
			// set to the photo count.
			if (type != null && type.equals("1")){
				photos = intent.getParcelableArrayListExtra("photoList");
				if (photos != null && photos.size() != 0){
					AppContext.uploadWebsize = photos.size();
					uploadThread(photos,imageType);
				}
			}else if (type != null && type.equals("2")){
				UtilsLog.i(TAG,"重新上传。。。");
				// Type "2": only entries with state 4 (failed) and a non-empty fileurl are
				// retried, and that fileurl becomes the photo path.
				List<UpYunBean> retryList = AppContext.getInstance().getUploadWebList();
				if (photos == null){
					photos = new ArrayList<Photo>();
				}
				photos.clear();
				if (retryList != null && retryList.size() != 0){
					for (int i =0; i <retryList.size();i++){
						UpYunBean bean = retryList.get(i);
						// state 4: upload failed
						if (bean != null && bean.getFileurl() != null && !bean.getFileurl().equals("") && bean.getState() == 4){
							Photo photo = new Photo();
							photo.imgPath = bean.getFileurl();
							photos.add(photo);
							UtilsLog.i(TAG,"添加重新上传的照片："+photo.imgPath);
						}
					}
				}else{
					UtilsLog.i(TAG,"retryList is null");
				}

				if (photos !=null && photos.size() != 0){
					UtilsLog.i(TAG,"retry upload size: "+photos.size());
					// Retry passes imageType "2", which matches neither compression branch. Each
					// stored path, which may already be a compressed copy, is therefore sent as it
					// is.
					StringUtils.resetUploadWebPhotoList();
					uploadThread(photos,"2");
					AppContext.uploadWebsize = photos.size();
				}

			}

        }
        // A binder is returned even when the intent has no extras and nothing is queued.
        return new MyBinder();
    }

   private void uploadThread(final List<Photo> photos,final String imageType){
	   if (photos != null){
		   for (int i = 0; i < photos.size(); i++) {
			   // Copied into a final local so the task can use it. The task reads
			   // photos.get(index) only when it runs, so the list must still hold that index then.
			   final int index = i;
			   singleThreadExecutor.execute(new Runnable() {
				   @Override
				   public void run() {
					   if (imageType != null && imageType.equals("generalPhoto")) {
						   // For the two named image types a compressed copy in the upload folder
						   // is sent. Otherwise the original path is sent. The success callback
						   // deletes the sent file only when it is such a copy, so the original
						   // stays in the third case.
						   sendRequest(index, FileUtils.saveAsCommon(photos.get(index).imgPath, AppConfig.UPLOAD_PATH));
						   UtilsLog.i(TAG, "saveAsCommon UploadThread index = " + index);
					   } else if (imageType != null && imageType.equals("hdPhoto")) {
						   sendRequest(index, FileUtils.saveAsHd(AppContext.getInstance(), photos.get(index).imgPath, AppConfig.UPLOAD_PATH));
						   UtilsLog.i(TAG, "saveAsHd UploadThread index = " + index);
					   } else {
						   UtilsLog.i(TAG, "没有选择压缩，直接上传");
						   sendRequest(index, photos.get(index).imgPath);
					   }
				   }
			   });
		   }

	   }

   }

    /**
     * position is the photo's index in the batch. It is echoed in every event as msg.arg1 and as
     * the event position, so listeners can match each report to a photo.
     */
    public void sendRequest(final int position, final String photo_url) {
        UtilsLog.i(TAG, "sendRequest postion = " + position + "and the url = " + photo_url);
        HttpUtils httpUtils = new HttpUtils();
        // 1000 * 60 = 60000 ms, a 60-second limit for both the connection and socket reads.
        httpUtils.configTimeout(1000 * 60);
        httpUtils.configSoTimeout(1000 * 60);
        RequestParams requestParams;
        try {
            requestParams = getRequestParams(photo_url);
        } catch (Exception e) {
            // When the request parameters cannot be built, the outcome is reported like a network
            // failure: a what = -1 event and a state-4 entry. A later type-2 bind will then retry
            // the path.
            AppConstants.IS_WEB_LOAD = false;
            Message msg = new Message();
            msg.what = -1;
            msg.arg1 = position;
            postEvent(13, msg, position);
			UpYunBean uploadBean = new UpYunBean();
			uploadBean.setState(4);
			uploadBean.setFileurl(photo_url);
			AppContext.getInstance().getUploadWebList().add(uploadBean);
            UtilsLog.i(TAG, "Exception getRequestParams(photo_url), e : " + e.getCause()+e.getMessage());
            return;
        }

        // Uses the same "conimg" key that getRequestParams passes to makePolicy.
        String url = UpYunUtils.getUrl("conimg");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                AppConstants.IS_WEB_LOAD = true;
            }

            @Override
			public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
				// On success the server JSON must hold a "url" field. If parsing fails, no state-2
				// entry is stored, but the copy is still deleted and success is still posted.
				String result = (String) objectResponseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String url = jsonObject.getString("url");
					UpYunBean uploadBean = new UpYunBean();
					uploadBean.setState(2);
					uploadBean.setFileurl(photo_url);
					uploadBean.setUpyunurl("http://photos.example"+url);
					AppContext.getInstance().getUploadWebList().add(uploadBean);

                }catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only a copy in the upload folder goes; an original sent as it is stays on the phone.
                if (photo_url.startsWith(AppConfig.UPLOAD_PATH)) FileUtils.deleteFile(photo_url);
                UtilsLog.i(TAG, "delete photo_url = " + photo_url + "  done");
                // Message codes posted here: 1 success, 2 progress (obj holds the percent), -1
                // failure, 3 cancelled.
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = position;
                // The load flag is cleared only when the photo at the last index succeeds. With
                // three photos, only position 2 clears it.
                if (photos.size() - 1 == position) {
                    AppConstants.IS_WEB_LOAD = false;
                }
                postEvent(13, msg, position);
                UtilsLog.i(TAG, "上传成功 postEvent position = " + position + " msg.what: " + msg.what);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress percent: for 1000 of 3000 bytes, 33.33 is formatted by "##" as "33" and
                // then parsed to 33.
                DecimalFormat df = new DecimalFormat("##");
                int value = Integer.parseInt(df.format((double) current / total * 100));
                Message msg = new Message();
                msg.what = 2;
                msg.obj = value;
                msg.arg1 = position;
                AppConstants.IS_WEB_LOAD = true;
                postEvent(13, msg, position);
            }

            @Override
            public void onFailure(HttpException e, String s) {

                UtilsLog.i(TAG, "Failure e:"+position+" message: "+e.getMessage()+"cause:"+s);
                AppConstants.IS_WEB_LOAD = false;
                Message msg = new Message();
                msg.what = -1;
                msg.arg1 = position;
                postEvent(13, msg, position);
				UpYunBean uploadBean = new UpYunBean();
				uploadBean.setState(4);
				uploadBean.setFileurl(photo_url);
				// The sent path, including a compressed copy (which is not deleted on failure), is
				// kept as state 4 so a type-2 bind can resend it.
				AppContext.getInstance().getUploadWebList().add(uploadBean);
            }

            @Override
            public void onCancelled() {
                // Cancellation posts what = 3 but records no entry, so a type-2 bind does not
                // retry this photo.
                super.onCancelled();
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = position;
                postEvent(13, msg, position);
                UtilsLog.i(TAG, "上传取消！！！ ");
            }
        });

    }

    public RequestParams getRequestParams(String url) {
        RequestParams requestParams = new RequestParams();
        // Save-key template embedded in the policy. The braces are placeholders for the storage
        // service to fill, not Java formatting.
        String SAVE_KEY = "/{year}/{mon}/{day}/{filemd5}{.suffix}";
        File file = new File(url);
        //需要上传的文件路径
        String policy = null;
        try {
            policy = UpYunUtils.makePolicy(SAVE_KEY, UpYunUtils.EXPIRATION, "conimg");
        } catch (UpYunException e) {
            e.printStackTrace();
        }
        // The signature is computed over the policy text followed by "&" and the form secret, so
        // it must be recomputed whenever the policy changes.
        String signature = UpYunUtils.signature(policy + "&YOUR_UPYUN_FORM_API_SECRET");//policy 表单加密并生成 signature
        requestParams.addBodyParameter("policy", policy);
        requestParams.addBodyParameter("signature", signature);
        requestParams.addBodyParameter("file", file);

        return requestParams;
    }

    /**
     * Static so any caller can post upload events. Every call in this service passes type 13.
     */
    public static void postEvent(int type, Message msg, int position) {
        EventBus.getDefault().post(new AppEvent(type, msg, position));
    }

    /**
     * Lets a bound client call getService to reach this instance, for example to read getPhotos.
     */
    public class MyBinder extends Binder {
        public UploadWebPhotosService getService() {
            return UploadWebPhotosService.this;
        }
    }

}
