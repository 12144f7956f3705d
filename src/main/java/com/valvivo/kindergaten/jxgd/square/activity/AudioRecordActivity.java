/*
 * Screen that records a voice clip and hands the result to the feature that opened it. The
 * recordStatus value drives doClick: 2 starts AudioUtil recording and the TimerUtil clock, 3 stops
 * recording once TimerUtil.isSafe allows it, and 1, set by delete, returns the screen to waiting.
 * While recording, a Handler loop about every 10 ms adds elapsed time to TimerUtil and redraws the
 * duration and the volume picture. Confirm routes the merged audio path according to AppContext's
 * uploadFrom. onPause ends a running recording, and onDestroy releases the recorder and clears the
 * timer.
 */
package com.valvivo.kindergaten.jxgd.square.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.receive.AppEvent;
import com.valvivo.kindergaten.jxgd.square.util.AudioUtil;
import com.valvivo.kindergaten.jxgd.square.util.TimerUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AudioRecordActivity extends BaseActivity {
	@ViewInject(R.id.navigation_left_btn)        ImageView btn_left;
	@ViewInject(R.id.navigation_title)           TextView  tv_title;
	@ViewInject(R.id.tv_audiorecord_record)      TextView  tv_record;
	@ViewInject(R.id.tv_audiorecord_duration)    TextView  tv_duration;
	@ViewInject(R.id.iv_audiorecord_voice)       ImageView iv_voice;
	@ViewInject(R.id.iv_audiorecord_record)      ImageView iv_record;

	@ViewInject(R.id.iv_audiorecord_right)       ImageView iv_select;
	@ViewInject(R.id.tv_audiorecord_left)        TextView  tv_delete;
	@ViewInject(R.id.tv_audiorecord_right)       TextView  tv_select;
	@ViewInject(R.id.iv_audiorecord_left)        ImageView iv_delete;

	/**
	 * Starts at 2, so the first tap on the record button begins recording.
	 */
	private int recordStatus = 2;//1:重置 2:等待录制 3:正在录制/录制结束
	/**
	 * Set to TimerUtil.getTimer() times 10 when recording stops. It is sent as media_duration.
	 */
	private int recordDuration;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_record);
		ViewUtils.inject(this);
		init();
	}

    private void init() {
    	btn_left.setVisibility(View.VISIBLE);
    	tv_title.setText("音频");
	}

	@OnClick({R.id.navigation_left_btn,
		      R.id.iv_audiorecord_record,
		      R.id.iv_audiorecord_left,
		      R.id.iv_audiorecord_right})
    public void onClick(View v){
    	switch (v.getId()) {
		case R.id.navigation_left_btn: //返回
			onBackPressed();
			break;
			
		case R.id.iv_audiorecord_record: //录制
			doClick();
			break;
			
		case R.id.iv_audiorecord_left:  //删除
			// Delete acts only when selected, which happens only after recording stops. It resets
			// the timer and runs doClick with status 1, which switches the screen back to status
			// 2.
			if(iv_delete.isSelected()){
				TimerUtil.reset();
				recordStatus = 1;
				doClick();
			}
			break;
			
		case R.id.iv_audiorecord_right:  //确定
			if(iv_select.isSelected()){
				String from = AppContext.getInstance().uploadFrom;
				String audioPath = AudioUtil.getInstance().getAudioMerged();
				String textDuration = tv_duration.getText().toString();
				//根据跳转的页面进行相应的回调
				if("leaveschool".equals(from)){
					Intent backIntent = new Intent();
					backIntent.putExtra("media_url", audioPath);
					setResult(RESULT_OK, backIntent);
				}else if("post".equals(from) || "web".equals(from)){
					Intent intent = new Intent(this, CreatePostActivity.class);
					intent.putExtra("file_type", 4);
					intent.putExtra("media_formatduration", textDuration);
					intent.putExtra("media_duration", recordDuration);
					intent.putExtra("media_url", audioPath);
					startActivity(intent);
				}else if("comment".equals(from) || "redbag".equals(from)){
                    Map<Object,Object> params = new HashMap<>();
                    params.put("media_url", audioPath);
                    params.put("media_duration", recordDuration);
                    EventBus.getDefault().post(new AppEvent(58,params));
				}
				onBackPressed();
			}
			break;
		}
    }

	private void doClick() {
		switch (recordStatus) {
		case 1:  //重置->等待录制
			tv_duration.setVisibility(View.INVISIBLE);
			iv_record.setImageResource(R.drawable.square_icon_audiorecord_record1);
			tv_record.setText("点击录制");
			iv_delete.setVisibility(View.INVISIBLE);
			tv_delete.setVisibility(View.INVISIBLE);
			iv_select.setVisibility(View.INVISIBLE);
			tv_select.setVisibility(View.INVISIBLE);
			recordStatus = 2;
			break;
		case 2:  //等待录制->正在录制
			tv_duration.setVisibility(View.VISIBLE);
			iv_record.setImageResource(R.drawable.square_icon_audiorecord_record2);
			tv_record.setText("正在录制");
			iv_delete.setVisibility(View.VISIBLE);
			// Delete and confirm are shown during recording but stay unselected, so their clicks
			// do nothing until doClick case 3 selects them.
			iv_delete.setSelected(false);
			tv_delete.setVisibility(View.VISIBLE);
			iv_select.setVisibility(View.VISIBLE);
			iv_select.setSelected(false);
			tv_select.setVisibility(View.VISIBLE);
			AudioUtil.getInstance().recordAudio();
			startTimer();
			recordStatus = 3;
			break;
		case 3:  //正在录制->录制结束
			//三秒以上才可以
            if(!TimerUtil.isSafe()) {
                showToast("至少录制3秒");
                break;
            }
            iv_voice.setImageResource(R.drawable.square_icon_audiorecord_voice0);
            iv_record.setImageResource(R.drawable.square_icon_audiorecord_record3);
            tv_record.setText("录制完成");
            iv_delete.setSelected(true);
            iv_select.setSelected(true);
            AudioUtil.getInstance().stopRecord();
            TimerUtil.stop();
            // Read after TimerUtil.stop, so the value matches the duration text last shown.
            recordDuration = TimerUtil.getTimer()*10;
            recordStatus = 3;
            break;
		}
	}
	
	/** 根据录音时间，刷新声音大小*/
	private void startTimer() {
		TimerUtil.start();
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			// Kept inside the runnable between ticks. Each tick adds the real elapsed time, for
			// example 25 ms when a tick runs late, rather than a fixed 10, so main-thread delays
			// do not slow the clock.
			long pre = System.currentTimeMillis();  //上一次的时间
			@Override
			public void run() {
				long now = System.currentTimeMillis(); //当前时间
				// The loop stops rescheduling itself once TimerUtil is stopped, which doClick case
				// 3, onPause and onDestroy all do.
				if(TimerUtil.isRunning()){
					//更新显示时间
					TimerUtil.timerPlus(now-pre);
					pre = now;
					String duration = TimerUtil.getDuration();
					tv_duration.setText(duration);
					//更新状态
					int volumn = AudioUtil.getInstance().getVolumn();
					updateVolumnUI(volumn);
					//循环
					handler.postDelayed(this, 10);
				}
			}
		};
		handler.postDelayed(runnable, 10);
	}
	
	/**
	 *  设置不同音量大小对应的不同声纹图
	 *  @param volumn 音量大小
	 */
	private void updateVolumnUI(int volumn) {
		// Volumes outside 0 to 10 leave the current picture unchanged.
		switch (volumn) {
		case 0:
		    iv_voice.setImageResource(R.drawable.square_icon_audiorecord_voice0);
			 break;
		case 1:
			iv_voice.setImageResource(R.drawable.square_icon_audiorecord_voice1);
	    	break;
		case 2:
			iv_voice.setImageResource(R.drawable.square_icon_audiorecord_voice2);
	    	break;
		case 3:
			iv_voice.setImageResource(R.drawable.square_icon_audiorecord_voice3);
	    	break;
		case 4:
			iv_voice.setImageResource(R.drawable.square_icon_audiorecord_voice4);
	    	break;
		case 5:
			iv_voice.setImageResource(R.drawable.square_icon_audiorecord_voice5);
	    	break;
		case 6:
			iv_voice.setImageResource(R.drawable.square_icon_audiorecord_voice6);
	    	break;
		case 7:
			iv_voice.setImageResource(R.drawable.square_icon_audiorecord_voice7);
	    	break;
		case 8:
			iv_voice.setImageResource(R.drawable.square_icon_audiorecord_voice8);
	    	break;
		case 9:
			iv_voice.setImageResource(R.drawable.square_icon_audiorecord_voice9);
	    	break;
		case 10:
			iv_voice.setImageResource(R.drawable.square_icon_audiorecord_voice10);
	    	break;
		}
	}
	
	@Override
	public void onPause() {
       super.onPause();
       // Only a recording in progress is finished here; waiting or reset screens stay as they are.
       if (recordStatus != 3) {
           return;
       }
       // Repeats the stop steps of doClick case 3 without the isSafe check, so leaving the screen
       // ends even a short clip. The "录制完成" label is not set here.
       iv_voice.setImageResource(R.drawable.square_icon_audiorecord_voice0);
       iv_record.setImageResource(R.drawable.square_icon_audiorecord_record3);
       iv_delete.setSelected(true);
       iv_select.setSelected(true);
       AudioUtil.getInstance().stopRecord();
       TimerUtil.stop();
       recordDuration = TimerUtil.getTimer()*10;
       recordStatus = 3;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping and resetting the shared TimerUtil ensures the next opening of this screen
		// counts from zero.
		AudioUtil.getInstance().exitRecord();
		TimerUtil.stop();
		TimerUtil.reset();
	}

}
