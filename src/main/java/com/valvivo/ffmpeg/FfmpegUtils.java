/*
 * Runs an FFmpeg command line through native libraries to transcode a video into one fixed file on
 * external storage, reporting to an Android Handler. transcode stores the caller's Handler in a
 * static field, builds the argument array and starts a thread that calls ffmpegcore.
 * updateProgress, transcodeSuccess, transcodeCancel and transcodeFailed post messages to that same
 * Handler, using the what codes declared at the end. Because the Handler and output path are
 * static, a new transcode call replaces the Handler that earlier callbacks would reach.
 */
package com.valvivo.ffmpeg;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valvivo.core.log.UtilsLog;

import java.io.File;

public class FfmpegUtils {
	private static final String TAG = "FfmpegUtils";
	private static final String TEMP_PATH = Environment.getExternalStorageDirectory() + "";
	private static final String OUTPUT = TEMP_PATH + "/aitongshu/temp.mp4";
	private static String output = null;
	private static Handler handler;
	private static Thread mThread;
	private static final int TRANSSIZE = 480;// 以480的质量转码
	/**
	 * Parallel to scales: each entry is 480 high, and the scales value at the same index is its
	 * width divided by 480, for example 640/480 ≈ 1.33.
	 */
	private static String[] sizes = {"480x480","640x480","720x480","800x480","864x480"};
	private static double[] scales = {1,1.33,1.5,1.66,1.77};
	
	/** 转码视频，结果通过callback回调 */
	public static void transcode(Handler callback,String filePath,int videoWidth,int videoHeight,String mime) {
		try {
			handler = callback;
			UtilsLog.e(TAG, "原视频路径：" + filePath);
			// The command is later split on spaces, so a space inside the path would break it into
			// several arguments; this branch posts TRANSCODE_FAILED and starts no thread.
			if(filePath.contains(" ")){//判断视频路径是否有空格
				if(handler != null){
					Message msg = handler.obtainMessage();
					msg.what = TRANSCODE_FAILED;
					msg.obj = "视频路径不能包含空格符";
					handler.sendMessage(msg);
				}
			} else{
				UtilsLog.e(TAG, "原视频尺寸：" + videoWidth + "x" + videoHeight);
				output = OUTPUT;
				File file = new File(output);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				String size = getFitSize(videoWidth, videoHeight);
				UtilsLog.e(TAG, "get size = " + size);
				String cmdline = null;
				// If either side is at most 480, the video keeps its size; otherwise it is scaled
				// to the fitted size at 2500k. For example, 1920x1080 gives a ratio of about 1.78,
				// which maps to 864x480.
				if(videoWidth <= TRANSSIZE || videoHeight <= TRANSSIZE){
					cmdline = "ffmpeg -threads 4 -i " + filePath + " -preset ultrafast " + OUTPUT;
				}else{
					cmdline = "ffmpeg -threads 4 -i " + filePath + " -b 2500k -s " + size + " -preset ultrafast " + OUTPUT;
				}
				UtilsLog.e(TAG, "cmdline = " + cmdline);
				// The argument array is handed over like a C main's arguments, with "ffmpeg" as
				// argv[0] and argc as the array length.
				final String[] argv = cmdline.split(" ");
				final int argc = argv.length;
				mThread = new Thread() {
					public void run() {
						synchronized (this) {
							ffmpegcore(argc, argv);
						}
					}
				};
				mThread.start();
				UtilsLog.e(TAG, "输出视频路径：" + output);
			}

		} catch (Exception e) {
			Log.e(TAG, "转码失败：" + e.getMessage());
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = FfmpegUtils.TRANSCODE_FAILED;
				msg.obj = "转码失败";
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Picks the size whose ratio is nearest the video's width/height, with ties going to the
	 * smaller size. For example, 1280x960 has a ratio of 1.333, which is 0.003 above 1.33 and
	 * 0.167 below 1.5, so the result is 640x480. A height of 0 gives Infinity, and 0x0 gives NaN;
	 * both fail every comparison and fall through to 864x480.
	 */
	private static String getFitSize(int videoWidth,int videoHeight){
		String size = null;
		double ratio = videoWidth*1.0/videoHeight;
		if(ratio <= scales[0]){
			size = sizes[0];
		}else if(ratio < scales[1]){
			if(ratio - scales[0] <= scales[1] - ratio){
				size = sizes[0];
			}else{
				size = sizes[1];
			}
		}else if(ratio < scales[2]){
			if(ratio - scales[1] <= scales[2] - ratio){
				size = sizes[1];
			}else{
				size = sizes[2];
			}
		}else if(ratio < scales[3]){
			if(ratio - scales[2] <= scales[3] - ratio){
				size = sizes[2];
			}else{
				size = sizes[3];
			}
		}else if(ratio < scales[4]){
			if(ratio - scales[3] <= scales[4] - ratio){
				size = sizes[3];
			}else{
				size = sizes[4];
			}
		}else{
			size = sizes[4];
		}
		
		UtilsLog.e(TAG, "转码视频尺寸：" + size);
		return size;
	}

	/**
	 * 删除转码缓存
	 */
	public static void cleanCache(){
		UtilsLog.e(TAG, "cleanCache");
		// Every transcode writes to this same path, so this also removes the last successful
		// result.
		File file = new File(OUTPUT);
		if(file.exists()){
			file.delete();
			UtilsLog.e(TAG, "file has been deleted");
		}
	}

	/** 转码过程中回调进度 */
	public static void updateProgress(int progress) {
		Log.e(TAG, "进度：" + progress);
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = TRANSCODE_PROGRESS;
			msg.arg1 = progress;
			handler.sendMessage(msg);
		}
	}
	
	/** 转码完成 */
	public static void transcodeSuccess() {
		Log.e(TAG, "转码成功！");
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = FfmpegUtils.TRANSCODE_SUCCESS;
			// The message carries the output path in obj, and clearing the handler stops any later
			// callback from reaching this caller.
			msg.obj = output;
			handler.sendMessage(msg);
			handler = null;
		}
	}
	
	/** 转码取消 */
	public static void transcodeCancel() {
		Log.e(TAG, "取消转码");
		cleanCache();
		if(handler != null){
			handler.sendEmptyMessage(TRANSCODE_CANCEL);
			handler = null;
		}
	}
	
	/** 转码失败 */
	public static void transcodeFailed() {
		Log.e(TAG, "转码失败 ！");
		cleanCache();
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = FfmpegUtils.TRANSCODE_FAILED;
			msg.obj = "转码失败";
			handler.sendMessage(msg);
		}
	}

	public static native int cancellTranscode();
    public static native int ffmpegcore(int argc, String argv[]);

    static {
        System.loadLibrary("avutil-54");
        System.loadLibrary("swresample-1");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("swscale-3");
        System.loadLibrary("postproc-53");
        System.loadLibrary("avfilter-5");
        System.loadLibrary("avdevice-56");
        System.loadLibrary("sfftranscoder");
    }

	/**
	 * These what codes tell the caller's Handler which kind of message arrived; for progress
	 * messages, the percentage is carried in arg1.
	 */
	public static final int TRANSCODE_PROGRESS = 512;
	public static final int TRANSCODE_SUCCESS = 513;
	public static final int TRANSCODE_CANCEL = 514;
	public static final int TRANSCODE_FAILED = 515;
}
