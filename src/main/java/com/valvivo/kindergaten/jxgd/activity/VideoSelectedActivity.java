/*
 * Lets the user pick a local video from a grid, transcodes it with FfmpegUtils and passes the
 * output path on to whichever screen opened this one. onCreate injects the views and calls init,
 * which reads the caller tag from the intent and starts an AsyncTask that loads the video list off
 * the main thread. Tapping a small enough video starts a transcode that reports back to mHandler,
 * and the duration saved at that moment is what progress is scaled against. On success the handler
 * either starts a follow-up activity or sets a result, then finishes.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.ffmpeg.FfmpegUtils;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.square.activity.CreatePostActivity;
import com.valvivo.kindergaten.jxgd.square.adapter.VideoSelectAdapter;
import com.valvivo.kindergaten.jxgd.square.entity.Video;
import com.valvivo.kindergaten.jxgd.square.util.VideoUtil;
import com.valvivo.core.log.UtilsLog;

import java.util.List;

public class VideoSelectedActivity extends BaseActivity {
	/**
	 * These three views are filled by ViewUtils.inject in onCreate, so they are null until that
	 * call and init must run after it.
	 */
	@ViewInject(R.id.navigation_left_btn)
	ImageView btn_left;
	@ViewInject(R.id.navigation_title)
	TextView tv_title;
	@ViewInject(R.id.gv_videoselect)
	GridView gv_videoselect;
	
	private VideoSelectAdapter adapter;
	/**
	 * Caller tag from the "intent_from" extra, matched against fixed screen names on success. It
	 * stays empty without extras and becomes null if the extras lack the key, which is why each
	 * comparison checks for null first.
	 */
	private String fromType="";
	
	/**
	 * Duration of the video most recently sent to transcode; the progress case divides by it.
	 */
	private int duration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_selected);
		ViewUtils.inject(this);
		init();
	}
	
	private void init(){
		if(getIntent()!=null&&getIntent().getExtras()!=null)
			fromType = getIntent().getExtras().getString("intent_from");
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_title.setText("选择视频");
		
		// The loading dialog stays up while the list loads and is closed at the end of
		// onPostExecute on both the null and non-null branches.
		showLoadingDialog("加载中。。。");
		new LocalVideoAsyncTask().execute();
	}
	
	/**
	 * Kept so the click listener can map a grid position back to its Video; the adapter gets this
	 * same list, so positions line up.
	 */
	private  List<Video> videoList;
	class LocalVideoAsyncTask extends AsyncTask<Void, Void, List<Video>>{

		@Override
		protected List<Video> doInBackground(Void... params) {
			return VideoUtil.getInstance().getVideoList();
		}

		@Override
		protected void onPostExecute(List<Video> result) {
			// With a null list no adapter or click listener is set, so the grid stays empty and
			// nothing can be picked.
			if(result==null)
				showToast("没有5分钟内的本地视频");
			else{
				videoList = result;
				adapter = new VideoSelectAdapter(videoList, VideoSelectedActivity.this);
				gv_videoselect.setAdapter(adapter);
				gv_videoselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						UtilsLog.i("VideoSelectedActivity", "点击视频");
							Video video = videoList.get(position);
							// The limit is 1024*1024*500 = 524,288,000; a larger video only gets a
							// toast and no transcode starts.
							if(video.getSize()>1024*1024*500){
								UtilsLog.i("VideoSelectedActivity", "上传的视频过大");
								showToast("您上传的视频过大，仅支持500M以内");
							}else{
								UtilsLog.i("VideoSelectedActivity", "OK");
								UtilsLog.i("VideoSelectedActivity", "开始转码。。。");
								showProgressLoadingDialog(false);
								// Cancelling the progress dialog does not stop the transcode by
								// itself: it opens a confirmation, where the positive button calls
								// cancellTranscode and the negative one shows the progress dialog
								// again.
								setProgressLoadingCancelListener(new DialogInterface.OnCancelListener() {
									
									@Override
									public void onCancel(DialogInterface dialog) {
										UtilsLog.i("VideoSelectedActivity", "取消转码");
										showDialog("是否取消上传？", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												FfmpegUtils.cancellTranscode();
												
											}
										}, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												showProgressLoadingDialog(false);
												
											}
										});
									}
								});
								// Set before transcode starts because the progress messages that
								// follow read it.
								duration = video.getDuration();
								UtilsLog.i("VideoSelectedActivity", "掉jni转码, duration is "+duration+", and path is : "+video.getPath());
								// Results come back as messages on mHandler; it was created on the
								// main thread with the default constructor, so handleMessage runs
								// on the main thread.
								FfmpegUtils.transcode(mHandler, video.getPath(), video.getWidth(),video.getHeight(),video.getType());
							}
					}
				});
			}
			cancelLoadingDialog();
		}
	}
	
	/**
	 * Built only on the first call and then reused, so the message and listeners passed on later
	 * calls are ignored; the single caller always passes the same message.
	 */
	private AlertDialog cancelDialog;
	@Override
	public void showDialog(String message, DialogInterface.OnClickListener mOkOnClickListener,
			DialogInterface.OnClickListener mNoOnClickListener) {
		if (cancelDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(message);
			builder.setPositiveButton("是", mOkOnClickListener);
			builder.setNegativeButton("否", mNoOnClickListener);
			cancelDialog = builder.create();
		}
		cancelDialog.show();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    switch (msg.what) {
		        case FfmpegUtils.TRANSCODE_SUCCESS:
		        	UtilsLog.i("VideoSelectedActivity", "转码成功！"+"fromType is : "+fromType);
		        	// On success msg.obj carries the output file path.
		        	String outFile = (String)msg.obj;
		        	
		        	// SquareFragment and CommonBrowser open CreatePostActivity with file_type 3,
		        	// ClassVideoMainActivity opens PublicReleaseShowActivity, and
		        	// JoinRedbagActivity, AnswerActivity and web_uploadvideo get the path back
		        	// under "fileurl" with RESULT_OK. Any other tag gets neither, yet the activity
		        	// still finishes.
		        	if (fromType != null && fromType.equals("SquareFragment")) {
		        		Intent intent = new Intent(VideoSelectedActivity.this, CreatePostActivity.class);
		        		intent.putExtra("file_type", 3);
		        		intent.putExtra("media_url", outFile);
		        		startActivity(intent);
		        	} else if (fromType != null && fromType.equals("ClassVideoMainActivity")) {
		        		Intent intent = new Intent(VideoSelectedActivity.this,PublicReleaseShowActivity.class);
		        		intent.putExtra("intent_type", "video");
		        		UtilsLog.i("VideoSelectedActivity", "跳转界面PublicReleaseShowActivity，output："+outFile);
		        		intent.putExtra("media_url", outFile);//视频地址
		        		startActivity(intent);
		        	} else if (fromType != null && fromType.equals("JoinRedbagActivity")) {
		        		UtilsLog.i("VideoSelectedActivity", "JoinRedbagActivity 转码成功，准备跳转到发布页 "+outFile);
						Intent callbackIntent = new Intent();
						callbackIntent.putExtra("fileurl", outFile);
						VideoSelectedActivity.this.setResult(RESULT_OK, callbackIntent);
		        	} else if (fromType != null && fromType.equals("CommonBrowser")){
		        		Intent intent = new Intent(VideoSelectedActivity.this, CreatePostActivity.class);
		        		intent.putExtra("file_type", 3);
		        		intent.putExtra("media_url", outFile);
		        		UtilsLog.i("VideoSelectedActivity", "CommonBrowser 转码成功，准备跳转到发布页 "+outFile);
		        		startActivity(intent);
		        	}else if (fromType != null && fromType.equals("AnswerActivity")){
		        		Intent mIntent = new Intent();
		        		mIntent.putExtra("fileurl", outFile);
		        		setResult(RESULT_OK, mIntent);
		        	} else if (fromType != null && fromType.equals("web_uploadvideo")){
		        		Intent mIntent = new Intent();
		        		mIntent.putExtra("fileurl", outFile);
		        		setResult(RESULT_OK, mIntent);
		        	}
		        	// Any result has already been set here, before finish, so the caller receives
		        	// it.
		        	dismissProgressLoadingDialog();
		        	finish();
		            break;
		        case FfmpegUtils.TRANSCODE_PROGRESS:
		            int time = msg.arg1;
		            // Progress arithmetic is integer math and only then widened to double, so the
		            // fraction is truncated: time 30 with duration 120000 gives 30*1000*100/120000
		            // = 25. A video without a duration (0) shows no progress; time*1000*100
		            // overflows int once time passes about 21474.
		            if (duration == 0) break;
		            double schedule = (double) ((time * 1000) * 100 / duration);
		            setLoadingProgress((int)schedule);
		            UtilsLog.i("VideoSelectedActivity", "转码进度："+schedule);
		            break;
		        // On failure msg.obj is the text shown in the toast; the activity stays open so
		        // another video can be chosen.
		        case FfmpegUtils.TRANSCODE_FAILED:
		        	UtilsLog.e("VideoSelectedActivity", "转码失败！");
		        	showToast((String)msg.obj);
		        	dismissProgressLoadingDialog();
		            break;
		        // Any other message code is only logged.
		        default:
		        	UtilsLog.e("VideoSelectedActivity", "转码进度回传");
		            break;
		        }
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UtilsLog.e("VideoSelectedActivity", "onDestroy");
		if(cancelDialog!=null&&cancelDialog.isShowing())
			cancelDialog.cancel();
		// A running transcode is cancelled and pending messages are dropped, so that no success
		// or progress message touches this activity after it is destroyed.
		FfmpegUtils.cancellTranscode();
		mHandler.removeCallbacksAndMessages(null);
	}
}
