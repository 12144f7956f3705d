/*
 * Uploads a batch of photos in the background as a bound service, and clients reach the instance
 * through MyBinder. onBind reads the "type" extra to pick the batch. Type "1" takes a photo list
 * from the intent and sends the path returned by FileUtils.saveAsCommon into
 * AppConfig.UPLOAD_PATH. Type "2" rebuilds the list from the shared AppContext upload list,
 * keeping only failed (state 4) entries and sending their stored paths as they are. Each photo is
 * queued on a single-thread executor and sent by sendRequest as a multipart POST with a policy, a
 * signature and the file. Results go into the shared list as state 2 with the remote url, or state
 * 4 on failure. Every stage is reported as an AppEvent of type 9 whose Message has what 1 (done),
 * 2 (progress), -1 (failed) or 3 (cancelled), with arg1 set to the photo index.
 * AppConstants.IS_PARENT_LIFEWORK_LOAD is set while sending and cleared on failure or when the
 * last index succeeds.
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

/**
 * 后台上传父母感受图片
 * 
 */
public class UploadParentLifePhotosService extends Service {

	/**
	 * List of the current batch, exposed to bound clients through getPhotos. Indexes in it are the
	 * positions reported in events, so it is replaced by the intent's list for type "1" and
	 * rebuilt in place for type "2".
	 */
	private List<Photo> photos =new ArrayList<Photo>();
    /**
     * Created once per instance; its single worker runs the queued tasks one after another in the
     * order the loop submits them.
     */
    private ExecutorService singleThreadExecutor;
    
    public List<Photo> getPhotos(){
    	return photos;
    }
    
	@Override
	public void onCreate() {
		if(singleThreadExecutor == null){
			singleThreadExecutor = Executors.newSingleThreadExecutor();
		}
		UtilsLog.i(TAG, "start UploadPhotosService");
		super.onCreate();
	}
	
	/**
	 * "1" means a new batch from the intent and "2" means a retry of earlier failures.
	 */
	private String type;
	@Override
	public IBinder onBind(Intent intent) {
		// Without extras nothing is queued, but a binder is still returned so the client can bind.
		if (intent.getExtras() != null) {
			UtilsLog.i(TAG, "start UploadThread");
			type = intent.getStringExtra("type");
			if(type != null && type.equals("1")){
				// The extra may be absent, leaving photos null; the retry branch recreates the
				// list in that case.
				photos = intent.getParcelableArrayListExtra("photoList");
				if (photos != null && photos.size() != 0) {
					// Publishes the batch size in a shared static so other code can compare it
					// with the results that come back.
					AppContext.uploadparentlifeworksize = photos.size();
					uploadThread(photos,type);
				}
			}else if(type != null && type.equals("2")){
				UtilsLog.i(TAG, "重新上传。。。");
				List<UpYunBean> retryList  = AppContext.getInstance().getUploadParentLifeList();
				if(photos == null){
					photos =new ArrayList<Photo>();
				}
				photos.clear();
				if(retryList != null && retryList.size() !=0){
					for(int i = 0;i<retryList.size();i++){
						UpYunBean bean = retryList.get(i);
						// Only entries marked 4 by the failure paths of sendRequest, and with a
						// nonempty path, are retried; successful state 2 entries are skipped.
						if(bean != null && bean.getFileurl() !=null && !bean.getFileurl().equals("") && bean.getState() == 4){
							Photo photo = new Photo();
							photo.imgPath = bean.getFileurl();
							photos.add(photo);
						}
					}
				}else{
					UtilsLog.i(TAG, "retryList is null");
				}
				
				if(photos != null && photos.size() != 0){
					UtilsLog.i(TAG, "retry upload size: " + photos.size());
					// The shared list is reset before any retry task is queued, because the queued
					// uploads add their own results to that list and a later reset would wipe
					// them.
					StringUtils.resetUploadParentLifeList();
					uploadThread(photos,"2");
					AppContext.uploadparentlifeworksize = photos.size();
				}
			}
		}
		return new MyBinder();
	}

	private void uploadThread(final List<Photo> list,final String imageType) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
                // The loop index is copied into a final local so the anonymous task can use it as
                // the reported position.
                final int index = i;
				singleThreadExecutor.execute(new Runnable() {
					@Override
					public void run() {
                        if(imageType!= null && imageType.equals("1")){
                           // The path returned by saveAsCommon is what gets sent, and onSuccess
                           // deletes it afterwards only when it lies under UPLOAD_PATH.
                           sendRequest(index, FileUtils.saveAsCommon(list.get(index).imgPath, AppConfig.UPLOAD_PATH));
                           UtilsLog.i(TAG, "upload parent life photo index = " + index);
                        }else if(imageType!= null && imageType.equals("2")){
                        	 // Retries send the stored path unchanged, which for type "1" photos
                        	 // is the path saveAsCommon returned earlier.
                        	 sendRequest(index, list.get(index).imgPath);
                        }
                    }
				});
			}
		}
	}

   public static String TAG = UploadParentLifePhotosService.class.getSimpleName();
   public class MyBinder extends Binder{
	    public UploadParentLifePhotosService getService(){
	        return UploadParentLifePhotosService.this;
	    }
   }

   public void sendRequest(final int position, final String photo_url){
       UtilsLog.i(TAG, "sendRequest postion = "+position +"and the url = "+ photo_url );
       HttpUtils httpUtils = new HttpUtils();
       // Connection and socket timeouts are both 60 000 ms.
       httpUtils.configTimeout(60*1000);
       httpUtils.configSoTimeout(60*1000);
       
       RequestParams requestParams = null;
   	
   	   try {
   		UtilsLog.i(TAG, "提交requestParams:" + photo_url);
   			requestParams = getRequestParams(photo_url);
		} catch (Exception e) {
			   AppConstants.IS_PARENT_LIFEWORK_LOAD = false;
			   Message msg =new Message();
	           msg.what = -1;
	           msg.arg1 = position;
	           postEvent(9, msg, position);
	           UpYunBean uploadBean = new UpYunBean();
	           uploadBean.setState(4);
	           uploadBean.setFileurl(photo_url);
	           AppContext.getInstance().getUploadParentLifeList().add(uploadBean);
			UtilsLog.i(TAG, "Exception getRequestParams(photo_url), e : "+e.getCause()+e.getMessage());
			return;
		}
   	
   	   String url = UpYunUtils.getUrl("growthphoto");        
       httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<Object>() {
               @Override
               public void onStart() {
            	   AppConstants.IS_PARENT_LIFEWORK_LOAD = true;
               }
               @Override
               public void onSuccess(ResponseInfo<Object> responseInfo) {
                   // The response body is read as a String, and its JSON "url" field is the remote
                   // path stored in the shared list.
                   String result = (String) responseInfo.result;
                   try {
                         String url = new JSONObject(result).getString("url");                  
                         UpYunBean uploadBean = new UpYunBean();
                         uploadBean.setState(2);
                         uploadBean.setFileurl(photo_url);
                         uploadBean.setUpyunurl("http://upload.example" + url);
                
                         AppContext.getInstance().getUploadParentLifeList().add(uploadBean);
                   } catch (JSONException e) {
                           e.printStackTrace();
                   }
                   //上传成功后删除上传目录里的副本（没能压缩而直接上传的原图保留）
                   if (photo_url.startsWith(AppConfig.UPLOAD_PATH)) FileUtils.deleteFile(photo_url);
                   UtilsLog.i(TAG, "delete photo_url = " + photo_url + "  done");
                   Message msg =new Message();
                   msg.what = 1;
                   msg.arg1 = position;
                   // Only the last index clears the flag; with 3 photos, success at position 2
                   // clears it, while successes at 0 and 1 leave it set.
                   if (photos.size() - 1 == position) {
                	   AppConstants.IS_PARENT_LIFEWORK_LOAD = false;
  				   }
                   postEvent(9, msg, position);
                   UtilsLog.i(TAG, "上传成功 postEvent position = " + position+" msg.what: "+msg.what);
               }

		
		@Override
               public void onLoading(long total, long current, boolean isUploading) {
                   Message msg =new Message();
                   msg.what = 2;
                   // Only the bytes sent so far go out as msg.obj; the total is not forwarded.
                   msg.obj = current;
                   msg.arg1 = position;
                   AppConstants.IS_PARENT_LIFEWORK_LOAD = true;
                   postEvent(9, msg, position);
               }

               @Override
               public void onFailure(HttpException e, String s) {
            	  UtilsLog.i(TAG, "Failure e:" + position + " message: " + e.getMessage() + "cause:" + s); 
            	  AppConstants.IS_PARENT_LIFEWORK_LOAD = false;
                  Message msg =new Message();
                  msg.what = -1;
                  msg.arg1 = position;
                  postEvent(9, msg, position);
                  
                  // The state 4 entry is what makes this photo eligible for a type "2" retry.
                  UpYunBean uploadBean = new UpYunBean();
                  uploadBean.setState(4);
                  uploadBean.setFileurl(photo_url);
                  AppContext.getInstance().getUploadParentLifeList().add(uploadBean);
                 
                  
               }
               @Override
               public void onCancelled() {
                	//上传取消
                        super.onCancelled();
                        // A cancel posts what 3 but adds no entry to the shared list, so cancelled
                        // photos are not picked up by a retry.
                        Message msg = new Message();
                        msg.what =3;
                        msg.arg1 = position;
                        postEvent(9, msg, position);
                        UtilsLog.i(TAG, "上传取消！！！ ");
               }
       });
   }
   
   /**
    * Builds the form body: a policy from the save-key template, UpYunUtils.EXPIRATION and the
    * "growthphoto" bucket name, its signature, and the file itself.
    */
   public RequestParams getRequestParams(String url) {
       RequestParams requestParams = new RequestParams();
       File file = new File(url);
       String SAVE_KEY = "/{year}/{mon}/{day}/{filemd5}{.suffix}";
       String policy = null;
       try {
               policy = UpYunUtils.makePolicy(SAVE_KEY, UpYunUtils.EXPIRATION, "growthphoto");
       } catch (UpYunException e) {
               e.printStackTrace();
       }
       // The signature is computed over the policy and the form key joined by "&".
       String signature = UpYunUtils.signature(policy + "&" + "YOUR_UPYUN_FORM_API_KEY");
       
       requestParams.addBodyParameter("policy", policy);
       requestParams.addBodyParameter("signature", signature);
       requestParams.addBodyParameter("file", file);
       
       return requestParams;
   }
   
   /**
    * Each caller in this class passes type 9; the position is given both here and as msg.arg1.
    */
   public static void postEvent(int type, Message msg,int position){
       EventBus.getDefault().post(new AppEvent(type, msg, position));
   }
}
