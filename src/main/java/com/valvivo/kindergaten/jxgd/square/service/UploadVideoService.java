/*
 * Uploads a video file in resumable chunks and reports the result as AppEvents. onBind starts an
 * upload at once when the intent carries a file path and AppContext holds a token; otherwise it
 * posts a type 46 failure. Progress is posted as type 45 events, with a percentage and post type
 * 3. Success is posted as a type 37 event carrying a URL built from the storage key. The binder,
 * the listener, the type 56 event handler and onDestroy all work on the shared uploader field.
 */
package com.valvivo.kindergaten.jxgd.square.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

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

public class UploadVideoService extends Service {

	private String TAG = "UploadVideoService";

	/**
	 * The one binder instance returned for every bind.
	 */
	private UploadBinder binder = new UploadBinder();

	/**
	 * Read by the binder, the type 56 handler and onDestroy, each of which checks it for null
	 * first.
	 */
	private Uploader uploader;
	/**
	 * Set to true by cancel once a non-null uploader has been cancelled.
	 */
	private boolean stop;

	@Override
	public IBinder onBind(Intent intent) {
		Log.e("UploadVideoService","onBind");
		// A null intent returns the binder without starting an upload.
		if (intent == null) {
			return binder;
		}
		String filePath = intent.getStringExtra("filePath");
		if (!StringUtils.isEmptyString(filePath)) {
			String token = AppContext.getInstance().QN_TOKEN;
			File uploadFile = new File(filePath);
			// The upload starts only if the file exists and a token is set; otherwise type 46 is
			// posted. An empty filePath skips both and just returns the binder.
			if(!StringUtils.isEmptyString(filePath) && uploadFile.exists() && !StringUtils.isEmptyString(token)){
				upload(uploadFile, token);
			}else {
				EventBus.getDefault().post(new AppEvent(46));

			}
		}

		return binder;
	}



	@Override
	public void onCreate() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		super.onCreate();
	}

	
	public class UploadBinder extends Binder {

		public void upload() {
			Log.e(TAG,"开始上传");
			if (uploader != null) {
				// Starts from WAIT and resumes from status 300; any other status leaves the
				// uploader as it is.
				if (uploader.getStatus() == Uploader.WAIT) {
					uploader.start();
				} else if (uploader.getStatus() == 300) {
					uploader.resume();
				}
			}

		}
		
		public void cancel() {
			if (uploader != null) {
				uploader.cancel();
				stop = true;
			}
		}

	}

	public void upload(File uploadFile,String token) {
		// Chunk progress is recorded under external storage in chat/videobreak/ so an interrupted
		// upload can continue.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "chat/videobreak/";

		Recorder fileRecorder = null;
		try {
			//指定文件记录上传的断点信息
			fileRecorder = new FileRecorder(path);
		} catch (IOException e) {
			// Execution carries on after this, so put below is still called, with a null recorder.
			EventBus.getDefault().post(new AppEvent(46));
			e.printStackTrace();
		}

		KeyGenerator keyGener = new KeyGenerator() {

			@Override
			public String gen(String Key, File file) {

				// 断点记录文件名：key + 反转的文件路径
				return Key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
			}

		};

		// A 1 MB file is over the 512 KB threshold, so it is sent as four chunks of 256 KB.
		Configuration config = new Configuration.Builder().chunkSize(256 * 1024)  // 分片上传时，每片的大小
				.putThreshhold(512 * 1024)  // 启用分片上传阀值
				.connectTimeout(10) // 链接超时，单位秒
				.responseTimeout(60) // 服务器响应超时，单位秒
				.recorder(fileRecorder, keyGener)  // recorder分片上传时，已上传片记录器
				.zone(Zone.zone0) // 设置区域
				.build();

		UploadManager uploadManager = new UploadManager(config);


		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
		Date date = new Date();
		// The key is the timestamp to the millisecond, giving a name like
		// A-timetree/year-month-day-hour-minute-second-millis.mp4.
		final String Key = "A-timetree/" + dateformat.format(date) + ".mp4";

		UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject res) {
				UtilsLog.i("qiniu","上传完成，"+key+",\r\n "+info+",\r\n "+res);
				// Any response that is not OK is reported as the type 46 failure.
				if (info.isOK()){
					Log.i(TAG, "Uploader.FINISH");
					Map<Object, Object> params = new HashMap<Object, Object>();
					//上传的视频的地址
					String videoID ="http://video.cdn.example/"+key;
					params.put("square_video_cc_url", videoID);
					EventBus.getDefault().post(new AppEvent(37, params));//视频上传成功
				} else {
					EventBus.getDefault().post(new AppEvent(46));
				}
			}
		};


		UpProgressHandler upProgressHandler = new UpProgressHandler() {
			@Override
			public void progress(String key, double percent) {
				UtilsLog.i("qiniu", "上传进度： " + key+": " + percent);
				Map<Object, Object> params = new HashMap<Object, Object>();
				// The fraction is scaled to a whole percentage and truncated: 0.456 becomes 45.
				params.put("square_post_progress", (int) (100 * percent));
				params.put("square_post_type", 3);
				EventBus.getDefault().post(new AppEvent(45, params));
				Log.e("progress", percent + "/" + 100);
			}
		};

		UpCancellationSignal upCancellationSignal = new UpCancellationSignal() {
			@Override
			public boolean isCancelled() {
				// Always returns false, so this signal never stops the put.
				return false;
			}
		};

		//调用put方法上传
		uploadManager.put(uploadFile, Key, token, upCompletionHandler, new UploadOptions(null, null, false, upProgressHandler, upCancellationSignal));

	}
	
	/**
	 * Posts the same event types as the put path (45, 37, 46); the videoID saved in handleProcess
	 * is what the finish event carries.
	 */
	public UploadListener uploadListener = new UploadListener() {

		Intent broadCastIntent = new Intent("action_upload_video");
		private String videoID = null;

		@Override
		public void handleException(DreamwinException e, int id) {
			EventBus.getDefault().post(new AppEvent(46));
		}

		@Override
		public void handleStatus(VideoInfo videoInfo, int status) {
			if (status == Uploader.FINISH) {
				Log.i(TAG, "Uploader.FINISH");
				Map<Object, Object> params = new HashMap<Object, Object>();
				params.put("square_video_cc_url", videoID);
				EventBus.getDefault().post(new AppEvent(37, params));//视频上传成功
			} else if (status == Uploader.UPLOAD) {
				Log.i(TAG, "Uploader.UPLOAD");
				// An upload-status broadcast with value 0 is sent when the uploader reports
				// UPLOAD.
				broadCastIntent.putExtra("upload_media_status", 0);
				sendBroadcast(broadCastIntent);
			}
		}

		@Override
		public void handleProcess(long proSize, long maxSize, String videoID) {
			this.videoID = videoID;
			Map<Object, Object> params = new HashMap<Object, Object>();
			// Long arithmetic multiplies before dividing, so 300 of 1200 gives 30000 / 1200 = 25;
			// a maxSize of 0 would throw ArithmeticException.
			params.put("square_post_progress", (int)(100 * proSize / maxSize));
			params.put("square_post_type", 3);
			EventBus.getDefault().post(new AppEvent(45, params));
			Log.e("progress", proSize + "/" + maxSize);

		}

		@Override
		public void handleCancel(String videoId) {
			Log.e(TAG, "uploadCancel");
		}
	};

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AppEvent event) {
		int type = event.getType();
		switch (type) {
			// A type 56 event restarts the current uploader to continue the upload.
			case 56:
				UtilsLog.e(TAG,"续传");
				if (uploader != null) {
					uploader.start();
				}
				break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels through the binder before unregistering; this does nothing when uploader is
		// null.
		binder.cancel();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

}
