/*
 * Plays a list of stories through one MediaPlayer in response to start commands, and broadcasts
 * load completion, duration, playback position and index changes. onStart reads the list from
 * AppContext and the url, index, play mode and command code from the intent, then dispatches to
 * play, pause, stop, resume, previous, next or a seek. play prepares the player asynchronously,
 * and PreparedListener then starts it, seeks and hands off to the handler, which broadcasts load
 * completion and then the position once a second. When a track ends, the completion listener picks
 * the next track by the mode in status, which MyReceiver can also change from a control broadcast.
 */
package com.valvivo.kindergaten.jxgd.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.bean.Story;
import com.valvivo.kindergaten.jxgd.util.SharedPreferencesHelper;
import com.valvivo.kindergaten.jxgd.util.Utils;
import com.valvivo.core.log.UtilsLog;

import java.util.List;

@SuppressLint("NewApi")
public class MP3PlayerService extends Service
{
	private MediaPlayer mediaPlayer;
	private List<Story> mp3Infos;
	private String path;
	/**
	 * Command code of the last start intent: 1 play, 2 stop, 3 pause, 4 resume, 5 previous, 6
	 * next, 7 seek, 8 restart position ticks; any other value, including a missing extra (0), does
	 * nothing.
	 */
	private int msg;

	private int currentTime;

	private int duration;
	private boolean isPause;

	private int current = 0;
	/**
	 * Play mode applied at track completion: 1 repeats the track, 2 picks a random one, 3 plays in
	 * order, 4 plays in order and then stops the service; it starts as 3.
	 */
	private int status = 3;

	private MyReceiver myReceiver;

	/**
	 * Message 1 broadcasts the position and reposts itself a second later, so ticks go on until
	 * mediaPlayer is null after onDestroy.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what ==1)
			{
				if (mediaPlayer != null)
				{
					currentTime = mediaPlayer.getCurrentPosition();
					Intent intent = new Intent();
					intent.setAction("com.valvivo.kindergaten.action.MUSIC_CURRENT");
					intent.putExtra("currentTime", currentTime);
					sendBroadcast(intent);
					handler.sendEmptyMessageDelayed(1,1000);
				}
			}
			else if(msg.what == 2)
			{
				UtilsLog.i(TAG,"发送加载完成广播");
				Intent intent = new Intent();
				intent.setAction("com.valvivo.kindergaten.action.MUSIC_LOADING_COMPLETE");
				sendBroadcast(intent);
				// one tick chain at a time: a new prepare replaces the running one
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1,1000);
			}

		}
	};


	private String TAG = "MP3PlayerService";

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d("service", "service created");
		mediaPlayer = new MediaPlayer();
		mp3Infos = AppContext.getInstance().mp3Infos;
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// With an empty list a finished track leaves the player at its end and the index
				// unchanged.
				if (mp3Infos == null || mp3Infos.size() == 0)
					return;
				/** 单曲循环,播放完成后继续播放 **/
				if (status == 1)
				{
					UtilsLog.i(TAG,"单曲循环");
					mediaPlayer.start();

				}
				/** 随机播放 **/
				else if (status == 2)
				{
					UtilsLog.i(TAG,"随机播放");
					// The random pick may repeat the index that just finished.
					current = Utils.getRandomIndex(mp3Infos.size());
					System.out.println("currentIndex ->" + current);
					Intent sendIntent = new Intent("com.valvivo.kindergaten.action.UPDATE_ACTION");
					sendIntent.putExtra("current", current);
					sendBroadcast(sendIntent);
					path = mp3Infos.get(current).getUrl();
					play(0);
				}
				/** 顺序播放 **/
				else if (status == 3)
				{
					current++;
					UtilsLog.i(TAG,"顺序播放");
					// Example with 5 stories: current 3 becomes 4 and story 4 plays; current 4
					// becomes 5, which fails 5 <= 4, so the else branch runs.
					if (current <= mp3Infos.size() - 1)
					{
						Intent sendIntent = new Intent("com.valvivo.kindergaten.action.UPDATE_ACTION");
						sendIntent.putExtra("current", current);
						sendBroadcast(sendIntent);
						path = mp3Infos.get(current).getUrl();
						play(0);
					}
					else
					{
						// At the end of the list the player is only rewound, not started, and the
						// index goes back to 0 and is broadcast.
						mediaPlayer.seekTo(0);
						current = 0;
						Intent sendIntent = new Intent("com.valvivo.kindergaten.action.UPDATE_ACTION");
						sendIntent.putExtra("current", current);
						sendBroadcast(sendIntent);
					}

				}
				/**睡眠模式 **/
				else if (status == 4)
				{
					current++;
					UtilsLog.i(TAG,"睡眠模式");
					if (current <= mp3Infos.size() - 1)
					{
						UtilsLog.i(TAG,"下一首，current : "+current+", mp3Infos.size() is : "+ mp3Infos.size());
						Intent sendIntent = new Intent("com.valvivo.kindergaten.action.UPDATE_ACTION");
						sendIntent.putExtra("current", current);
						sendBroadcast(sendIntent);
						path = mp3Infos.get(current).getUrl();
						play(0);
					}
					else
					{
						mediaPlayer.seekTo(0);
						current = 0;
						UtilsLog.i(TAG,"播放完成，current : "+current+", mp3Infos.size() is : "+ mp3Infos.size());
						long time = System.currentTimeMillis();
						// The finish time is stored under time_sleepmode before the sleep-mode
						// broadcast.
						SharedPreferencesHelper.getInstance(AppContext.getInstance()).setLong("time_sleepmode", time);
						Intent sendIntent = new Intent("com.valvivo.kindergaten.action.SLEEP_MODE");
						sendIntent.putExtra("current", current);
						sendBroadcast(sendIntent); // 播放完成后发送广播
						// stopSelf ends the service, so onDestroy releases the player and
						// unregisters the receiver.
						stopSelf();
					}

				}
			}
		});
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvivo.kindergaten.action.CTL_ACTION");
		registerReceiver(myReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		// Returning null means clients cannot bind; the service is driven only by start intents
		// and broadcasts.
		return null;
	}

	/**
	 * Each start command reloads the list, and the url, index and play mode the intent carries;
	 * an intent without them (pause, resume) keeps the current ones.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		if (intent == null)
			return;

		// The list is read again on each command, so changes to AppContext's list apply from the
		// next command on.
		mp3Infos = AppContext.getInstance().mp3Infos;
		if (intent.hasExtra("url"))
			path = intent.getStringExtra("url");
		current = intent.getIntExtra("listPosition", current);
		msg = intent.getIntExtra("MSG", 0);
		status = intent.getIntExtra("status", status);
		UtilsLog.i(TAG, "onStart, status : "+ status);
		if (msg == 1)
		{
			play(0);
		}
		else if (msg == 3)
		{
			pause();
		}
		else if (msg == 2)
		{
			stop();
		}
		else if (msg == 4)
		{
			resume();
		}
		else if (msg == 5)
		{
			previous();
		}
		else if (msg == 6)
		{
			next();
		}
		else if(msg == 7)
		{
			// A missing progress gives -1. When paused, only the position moves and playback stays
			// paused; otherwise play reloads the track, and PreparedListener seeks only for
			// positive values, so -1 or 0 starts from the beginning.
			currentTime = intent.getIntExtra("progress", -1);
			if (isPause)
				mediaPlayer.seekTo(currentTime);
			else
				play(currentTime);
		}
		else if(msg == 8)
		{
			handler.removeMessages(1);
			// Removing queued ticks first keeps a single once-a-second chain running.
			handler.sendEmptyMessage(1);
		}
		super.onStart(intent, startId);
	}

	/**
	 * Each call resets the player and loads path from scratch, so any play, seek or track change
	 * restarts preparation; any exception is only printed.
	 */
	private void play(int currentTime)
	{
		try
		{
			mediaPlayer.reset();// 把各项参数恢复到初始状态
			UtilsLog.i(TAG,"mediaPlayer.reset() complete");
			mediaPlayer.setDataSource(path);
			UtilsLog.i(TAG,"mediaPlayer.setDataSource(path) complete");
			mediaPlayer.prepareAsync();
			UtilsLog.i(TAG,"mediaPlayer.prepare() complete");
			mediaPlayer.setOnPreparedListener(new PreparedListener(currentTime));
			UtilsLog.i(TAG,"mediaPlayer.setOnPreparedListener complete");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void pause()
	{
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
			// isPause is set only if the player was playing, so resume only restarts a player
			// paused here.
			isPause = true;
		}
	}

	/** 继续播放 **/
	private void resume()
	{
		if (isPause)
		{
			mediaPlayer.start();
			isPause = false;
		}
	}

	/**
	 * Uses the index and url from the last start intent and does not step the index itself;
	 * previous and next differ only in their command codes.
	 */
	private void previous()
	{
		Intent sendIntent = new Intent("com.valvivo.kindergaten.action.UPDATE_ACTION");
		sendIntent.putExtra("current", current);
		sendBroadcast(sendIntent);
		play(0);
	}

	private void next()
	{
		Intent sendIntent = new Intent("com.valvivo.kindergaten.action.UPDATE_ACTION");
		sendIntent.putExtra("current", current);
		sendBroadcast(sendIntent);
		play(0);
	}

	private void stop()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
			try
			{
				// After stop the player must be prepared again before start can play it; the
				// listener of the last play() would start it, so this prepare has none.
				mediaPlayer.setOnPreparedListener(null);
				mediaPlayer.prepareAsync();// 在调用stop后如果需要再次通过start进行播放,需要调用该函数
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (myReceiver != null)
		{
			unregisterReceiver(myReceiver);
		}
	}

	@Override
	public boolean stopService(Intent name) {
		// Sets sleep mode on this instance before stopping the service named by the intent.
		status = 4;
		return super.stopService(name);
	}

	private final class PreparedListener implements MediaPlayer.OnPreparedListener
	{
		/**
		 * Start position in milliseconds; values of 0 or below mean play from the beginning.
		 */
		private int currentTime;

		public PreparedListener(int currentTime)
		{
			this.currentTime = currentTime;
		}

		@Override
		public void onPrepared(MediaPlayer mp)
		{
			mediaPlayer.start();
			// Message 2 makes the handler broadcast load completion and restart the position
			// ticks.
			handler.sendEmptyMessage(2);
			if (currentTime > 0)
			{ // 如果音乐不是从头播放
				mediaPlayer.seekTo(currentTime);
			}
			Intent intent = new Intent();
			intent.setAction("com.valvivo.kindergaten.action.MUSIC_DURATION");
			// Duration is read after start and kept in the field as well as broadcast.
			duration = mediaPlayer.getDuration();
			intent.putExtra("duration", duration);
			sendBroadcast(intent);

		}
	}
	public class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A missing control extra gives -1, which leaves the play mode unchanged.
			int control = intent.getIntExtra("control", -1);
			UtilsLog.i(TAG, "onReceive, status : "+ control);
			switch (control)
			{
			// 单曲循环
			case 1:
				status = 1;
				break;
			// 随机播放
			case 2:
				status = 2;
				break;
			// 顺序播放
			case 3:
				status = 3;
				break;
			case 4:
				status = 4;
				break;
			default:
				break;
			}
			UtilsLog.i(TAG,"接收播放模式 : "+status);
		}
	}

}
