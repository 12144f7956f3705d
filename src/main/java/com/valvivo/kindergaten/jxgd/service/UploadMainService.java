/*
 * Runs one video-upload job per start as a started service that stays registered on the event bus
 * from onCreate to onDestroy. When AppContext.uploadFrom is "video", onStartCommand loads the
 * first VideoBean row from the database. A row in state 2 is registered with the server straight
 * away. Any other row is handed to another subscriber through event 39, with event 35 showing
 * progress at 0. When event 37 returns the video id, the service stores it with state 2 and then
 * calls AppServer.createVideo. The row is deleted and event 43 posted only when that request
 * returns code 0, and the service stops itself after the response either way.
 */
package com.valvivo.kindergaten.jxgd.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.activity.classvideo.ClassVideoMainActivity;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.bean.VideoBean;
import com.valvivo.kindergaten.jxgd.db.DbHelper;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.core.log.UtilsLog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 上传视频的service
 * @Title: UploadMainService.java 
 */
public class UploadMainService extends Service {

	/**
	 * The one row being processed; onStartCommand loads it and updateState later writes into this
	 * same instance, so event 37 only works after a start has loaded it.
	 */
	private VideoBean videoBean;
	
	/**
	 * Copied from AppContext.uploadFrom on each start; only the value "video" starts any work.
	 */
	private String from;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// EventBus throws if the same subscriber registers twice, so the check keeps a repeated
		// registration from failing.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UtilsLog.i(UploadMainService.class.getSimpleName(), "onStartCommand");
		
		// The source is read from AppContext rather than the intent, so a sticky restart with a
		// null intent still gets it.
		from = AppContext.getInstance().uploadFrom;
		UtilsLog.i(UploadMainService.class.getSimpleName(), "onStartCommand, from: "+from);
		
		if(from!=null && from.equals("video")){
			try {
				// findFirst gives null on an empty table; on a DbException the field keeps its
				// earlier value, and uploadVideo does nothing when it is null.
				videoBean = DbHelper.getDB(AppContext.getInstance()).findFirst(VideoBean.class);
			} catch (DbException e) {
				UtilsLog.i(UploadMainService.class.getSimpleName(), "getvideoBean DbException");
				e.printStackTrace();
			}
			uploadVideo();
		}
		// START_STICKY lets the system recreate the service after it is killed, which reruns this
		// method and picks up the stored row again.
		return START_STICKY;
	}
	
	/**
	 * 上传视频
	 */
	private void uploadVideo(){
		UtilsLog.i(UploadMainService.class.getSimpleName(), "uploadVideo, videobean: "+videoBean);
		
		int state;
		// With no row nothing is sent and the service keeps running until something stops it.
		if(videoBean != null) {
			state = videoBean.getState();
			UtilsLog.i(UploadMainService.class.getSimpleName(), "uploadVideo, state: "+state);
			// State 2 is written by updateState after the file upload has returned a video id, so
			// only the server registration is repeated.
			if(state == 2) {
				//可以直接写入后台
				upload2Server(videoBean);
			} else {
				//从头开始上传视频
				UtilsLog.i(UploadMainService.class.getSimpleName(), "上传视频 : "+videoBean.getVideoid());
				String filePath = videoBean.getPath(); //视频path，即在本地的路径
				// The file transfer itself is left to whatever subscriber handles event 39; this
				// service then waits for event 37.
				uploadFiles(1, filePath);
				
				//=======================显示进度条===========
				Map<Object,Object> params = new HashMap<Object, Object>();
				// Progress starts at 0 for type "video"; the key strings must match what the
				// progress subscriber reads.
				params.put("event_param_progress", 0);
				params.put("entent_param_type", "video");
				EventBus.getDefault().post(new AppEvent(35, params));
				//=======================结束显示进度条
			}
		}
	}
	
	/**
	 * 从头开始上传视频或图片
	 * @param filetype 1 为视频，
	 * @param file_url 视频或图片在此设备的路径
	 */
	private void uploadFiles(int filetype, String file_url){
		UtilsLog.i(UploadMainService.class.getSimpleName(), "开始上传...， file_url: "+file_url);
		// Only type 1 posts anything; every other value is ignored.
		switch (filetype) {
		case 1:
			UtilsLog.i(UploadMainService.class.getSimpleName(), "开始上传，绑定服务");
			//通知绑定service上传
			Map<Object, Object> params = new HashMap<Object, Object>();
			params.put("event_param_video_localurl", file_url);
			EventBus.getDefault().post(new AppEvent( 39, params));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 刷新videoid, 写入后台
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AppEvent event) {
		// Runs on the main thread, so updateState and the start of createVideo run there as well.
		switch (event.getType()) {
		case 37:
			String video_Id = (String)event.getParams().get("event_param_videoid");
			UtilsLog.i(UploadMainService.class.getSimpleName(), "收到上传视频成功消息，videoid is "+video_Id);
			
			//=====================上传成功隐藏进度条
			EventBus.getDefault().post(new AppEvent(40));
			//======================
			
			if(video_Id!=null && !video_Id.equals("")){
				updateState(video_Id);
			}
			break;
		case 42:
			UtilsLog.i(UploadMainService.class.getSimpleName(), "停止上传...");
			releseThread();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 保存videoid并把state置为2，然后写入后台
	 * @param video_Id
	 */
	private void updateState(String video_Id){
		// The id is stored before registering so that a failed createVideo does not force the file
		// to be uploaded again.
		videoBean.setVideoid(video_Id); //写入videoid
		videoBean.setState(2); // 把state变为2，以至于如果上传失败，可以不用重新上传
		try {
			// If this update fails, the in-memory bean still goes to createVideo in state 2, but
			// the stored row keeps its old state, so a later start uploads the file again.
			DbHelper.getDB(AppContext.getInstance()).update(videoBean);
		}catch (DbException e) {
			UtilsLog.i(UploadMainService.class.getSimpleName(), "把 state 2 写入数据库失败");
			e.printStackTrace();
		}
		upload2Server(videoBean);
	}
	
	/**
	 * 写入后台
	 * @param videoBean
	 */
	private void upload2Server(VideoBean videoBean){
		if(videoBean !=null){
			String filename = videoBean.getVideoid(); //videoid
			String title = videoBean.getTitle();
			UtilsLog.i(UploadMainService.class.getSimpleName(),"视频上传完毕，将数据写入后台. videoid： "+filename);
			
			AccountInfo accountInfo = AppServer.getInstance().getAccountInfo();
			// Without an account, a nonzero uid and a nonzero cid, no request is sent, the row
			// stays and the service is not stopped.
			if(accountInfo !=null 
					&& accountInfo.getUid() != 0 
					&& ClassVideoMainActivity.cid != 0){
				AppServer.getInstance().createVideo(accountInfo.getUid(), ClassVideoMainActivity.cid, filename, title, new OnAppRequestListener() {
					@Override
					public void onAppRequest(int code, String message, Object obj) {
						//数据库条目清除
						try {
							// Only a registered row is deleted: after a failed createVideo it stays
							// in state 2, and the next start registers it again.
							if (code == 0) DbHelper.getDB(AppContext.getInstance()).delete(videoBean);
						} catch (DbException e) {
							UtilsLog.i(UploadMainService.class.getSimpleName(),"deleteAll VideoBean DbException : "+e.getMessage()+ e.getCause());
							e.printStackTrace();
						}
						
						if(code==0){
							UtilsLog.i(UploadMainService.class.getSimpleName(), "createVideo success");
							EventBus.getDefault().post(new AppEvent(43));
						} else {
							//上传失败
							UtilsLog.i(UploadMainService.class.getSimpleName(), "createVideo fail : "+message);
						}
						// Stopping in both branches ends the job after one attempt; onDestroy then
						// unregisters from the bus.
						UploadMainService.this.stopSelf();
					}
				});
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors the guarded registration so unregistering never runs for a subscriber that is
		// not registered.
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}
	
	
	
	private void releseThread(){
		
	}
	
	

}
